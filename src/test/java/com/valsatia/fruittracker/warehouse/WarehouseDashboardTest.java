/*
 * Taps each of the first three warehouse dashboard cards and checks which activity each one
 * starts: cart screen, then pallet scanner, then RFID tag linking.
 */
package com.valsatia.fruittracker.warehouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.palletmanagement.PalletScanner;
import com.valsatia.fruittracker.warehouse.devicerfidtaglinker.DeviceRFIDTagLinking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarehouseDashboardTest {

    @Test
    public void eachCardOpensItsScreen() {
        TestSupport.setUp();
        WarehouseDashboard dashboard = Robolectric.setupActivity(WarehouseDashboard.class);
        ListView cards = (ListView) dashboard.findViewById(R.id.cardListView);
        Class<?>[] screens = {CartScreen.class, PalletScanner.class, DeviceRFIDTagLinking.class};
        for (int i = 0; i < screens.length; i++) {
            cards.getChildAt(i).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity started by the card just tapped.
            assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
