/*
 * Checks the multi-block and single-block pickers against the org's cached farm nodes. The @Before
 * step logs in with Utils.headlessAuthenticate, waits for the success callback, then puts the
 * nodes from Utils.getFarmNodes("1") into a shared start intent. Each test points that intent at
 * its own activity with setClass, then reads the result code and result intent the picker sets.
 */
package com.valsatia.fruittracker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The block pickers, given the cached blocks of the org as their callers give them. */
@RunWith(RobolectricTestRunner.class)
public class FarmNodeSelectorTest {
    private Intent start;
    /**
     * Set only by the success callback; the wait in fillTheBlockCache reads it, so getFarmNodes is
     * called only after the login has reported success.
     */
    private boolean loggedIn;

    @Before
    public void fillTheBlockCache() {
        TestSupport.setUp();
        Utils.headlessAuthenticate(RuntimeEnvironment.getApplication(), new OnHeadlessAuthenticate() {
            @Override
            public void onAuthenticateSuccess() {
                loggedIn = true;
            }

            @Override
            public void onAuthenticateFail(String errmsg) {
            }
        });
        TestSupport.waitFor("the login", () -> loggedIn);
        start = new Intent().putExtra(Utils.EXTRA_ALL_NODES, Utils.getFarmNodes("1"));
    }

    @Test
    public void selectorReturnsTheTickedBlocks() {
        FarmNodeSelector screen = Robolectric.buildActivity(FarmNodeSelector.class, start.setClass(RuntimeEnvironment.getApplication(), FarmNodeSelector.class)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.farmNodeListView);
        assertTrue(TestSupport.texts(list).startsWith("North Farm\nNorth Farm\n - \nBlock A\nNorth Farm\nApple - Gala\n"));
        ((EditText) screen.findViewById(R.id.farmNodeQuery)).setText("row");
        // Typing "row" narrows the six nodes to two. Positions 0 and 1 of the filtered list are
        // Row 1 and Row 2, which sit at positions 2 and 3 of the full list.
        TestSupport.waitFor("the search", () -> list.getCount() == 2);
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        shadowOf(screen).clickMenuItem(R.id.save);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The selected extra holds only the ticked nodes. The all-nodes extra returns every node
        // with its selected flag, so ticks made on the filtered list must show at full-list
        // indexes 2 and 3 and not at 4.
        assertEquals("Row 1, Row 2", names((ArrayList<FarmNodeObject>) result.getSerializableExtra(Utils.EXTRA_SELECTED_NODES)));
        ArrayList<FarmNodeObject> all = (ArrayList<FarmNodeObject>) result.getSerializableExtra(Utils.EXTRA_ALL_NODES);
        assertEquals(6, all.size());
        assertTrue(all.get(2).getSelected() && all.get(3).getSelected() && !all.get(4).getSelected());
    }

    @Test
    public void singleSelectorReturnsTheTappedBlock() {
        FarmNodeSingleSelector screen = Robolectric.buildActivity(FarmNodeSingleSelector.class, start.setClass(RuntimeEnvironment.getApplication(), FarmNodeSingleSelector.class)).setup().get();
        // A single tap is enough, since the single selector sets its result without a save action;
        // position 5 is Block C.
        shadowOf((ListView) screen.findViewById(R.id.farmNodeListView)).performItemClick(5);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Block C", ((FarmNodeObject) shadowOf(screen).getResultIntent().getSerializableExtra(Utils.EXTRA_SELECTED_NODES)).getFarmNodeName());
    }

    /**
     * Joins node names with ", ", adding the separator only once the builder already holds text;
     * for example, Row 1 then Row 2 gives "Row 1, Row 2".
     */
    private static String names(ArrayList<FarmNodeObject> nodes) {
        StringBuilder sb = new StringBuilder();
        for (FarmNodeObject node : nodes) {
            sb.append(sb.length() == 0 ? "" : ", ").append(node.getFarmNodeName());
        }
        return sb.toString();
    }
}
