/*
 * Checks that picking the second organisation in SwitchOrgs makes it the current org of both the
 * app and the server session and finishes the screen. It also checks that the local Realm cache
 * then holds farm nodes of that org only.
 */
package com.valsatia.fruittracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.valsatia.fruittracker.models.CachedFarmNodeDetailed;
import com.valsatia.fruittracker.utils.FruitTrackerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeSet;

import io.realm.Realm;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SwitchOrgsTest {

    @Test
    public void tappingAnOrganisationSwitchesToItAndItsBlocks() {
        StubServer server = TestSupport.setUp();
        SwitchOrgs screen = Robolectric.buildActivity(SwitchOrgs.class).setup().get();
        ListView list = screen.getListView();
        // The list fills only when the server's organisation list returns, so the test waits for
        // both rows.
        TestSupport.waitFor("the organisations", () -> list.getCount() == 2);
        assertEquals("Valley Orchards\nHillside Packers", TestSupport.texts(list));

        shadowOf(list).performItemClick(1);
        TestSupport.waitFor("the switch", screen::isFinishing);

        assertEquals(2, ((FruitTrackerApp) screen.getApplication()).getCurrentOrgId());
        // Reads the server's first session, and its orgId must also be 2.
        assertEquals(2, server.sessions.values().iterator().next().orgId);
        Realm realm = Realm.getDefaultInstance();
        // TreeSets sort and drop duplicates, so the checks do not depend on Realm's result order
        // or on repeated values.
        TreeSet<String> orgs = new TreeSet<>();
        TreeSet<String> blocks = new TreeSet<>();
        for (CachedFarmNodeDetailed node : realm.where(CachedFarmNodeDetailed.class).findAll()) {
            orgs.add(node.getOrgId());
            blocks.add(node.getFarmNodeName());
        }
        // Closes the instance getDefaultInstance opened, after the values are copied out, since a
        // closed Realm's objects can no longer be read.
        realm.close();
        // Org ids are strings; "[2]" means no node of any other org remains.
        assertEquals("[2]", orgs.toString());
        assertEquals("[Block H1, Hillside Farm, Hillside Packers, Row 1]", blocks.toString());
    }
}
