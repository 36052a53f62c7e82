/*
 * Checks that each control on the preferences screen is stored under the key, and in the form,
 * that the code using it reads. One click flips each check box. Numbers are typed into the four
 * text fields, and no save step follows. The test then reads the values back through the classes
 * and keys that use them.
 */
package com.valsatia.fruittracker.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.valsatia.fruittracker.AutoCompletePreferences;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.assettracking.AssetTrackingService;
import com.valsatia.fruittracker.utils.Utils;
import com.valsatia.fruittracker.warehouse.tagbotlistener.TagBroadcastProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    @Test
    public void eachSettingReachesTheCodeThatReadsIt() {
        PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        int[] checkBoxes = {R.id.prefAutocompleteHarvest, R.id.prefAutocompletePallet, R.id.prefAutocompleteShipping,
                R.id.prefPackNotifications, R.id.prefHarvestNotifications, R.id.prefStorageNotifications,
                R.id.prefFamousPalletChangeNotifications, R.id.prefPlayBeep, R.id.prefFieldpackUseFrontCamera, R.id.prefAssetTracking};
        // One click on each check box. The asserted values show which state each one ends in.
        for (int id : checkBoxes) {
            screen.findViewById(id).performClick();
        }
        ((EditText) screen.findViewById(R.id.prefAssetTrackingInterval)).setText("30");
        ((EditText) screen.findViewById(R.id.prefAssetTrackingMinDistance)).setText("2.5");
        ((EditText) screen.findViewById(R.id.prefBeepListDrainSeconds)).setText("20");
        ((EditText) screen.findViewById(R.id.prefTabletPalletPairThresholdSeconds)).setText("4");

        SharedPreferences prefs = TestSupport.prefs();
        AutoCompletePreferences autocomplete = new AutoCompletePreferences(screen);
        // Each autocomplete setting reads false through `AutoCompletePreferences`.
        assertFalse(autocomplete.hasHarvestPref() || autocomplete.hasPalletPref() || autocomplete.hasShipPref());
        assertFalse(Utils.hasNotificationPref("packing", prefs) || Utils.hasNotificationPref("harvest", prefs)
                || Utils.hasNotificationPref("storage", prefs));
        // GCMListener, GoogleCloudMessages, ScanMasters and AssetTrackingService read these keys.
        assertFalse(prefs.getBoolean("PREFS_FAMOUS_PALLET_CHANGE_NOTIFICATIONS", true) || prefs.getBoolean("PREFS_PLAY_BEEP", true));
        assertTrue(prefs.getBoolean("PREFS_FIELDPACK_USE_FRONT_CAMERA", false) && prefs.getBoolean("PREFS_ASSET_TRACKING", false));
        // Turning asset tracking on starts `AssetTrackingService` right away.
        assertEquals(AssetTrackingService.class.getName(),
                shadowOf(screen.getApplication()).getNextStartedService().getComponent().getClassName());
        // These numbers are stored as strings, exactly as typed.
        assertEquals("30", prefs.getString("PREFS_ASSET_TRACKING_INTERVAL", "15"));
        assertEquals("2.5", prefs.getString("PREFS_ASSET_TRACKING_MIN_DISTANCE", "0.0f"));
        TagBroadcastProcessor tagbot = new TagBroadcastProcessor(screen, null);
        // `TagBroadcastProcessor` reads the beep drain and pairing threshold back as ints: "20"
        // and "4" become 20 and 4.
        assertEquals(20, tagbot.getBeepListDrainSeconds());
        assertEquals(4, tagbot.getTabletPalletPairThresholdSeconds());
    }
}
