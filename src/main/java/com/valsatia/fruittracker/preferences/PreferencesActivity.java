package com.valsatia.fruittracker.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;
import com.valsatia.fruittracker.warehouse.tagbotlistener.UDPListenerService;

/**
 * Device preferences: autocompletes, notifications, camera, asset tracking, tagbot timings and port.
 * Each change is stored at once in the prefs file the readers use, under their keys and in the
 * types they read, with the same defaults.
 */
public class PreferencesActivity extends AppCompatActivity {

    // Read with getInt by TagBroadcastProcessor.
    private static final String PREFS_BEEP_LIST_DRAIN_SECONDS = "PREFS_BEEP_LIST_DRAIN_SECONDS";
    private static final String PREFS_TABLET_PALLET_PAIR_THRESHOLD_SECONDS = "PREFS_TABLET_PALLET_PAIR_THRESHOLD_SECONDS";

    // How a number field is checked and stored.
    private static final int LONG_AS_STRING = 0;
    private static final int FLOAT_AS_STRING = 1;
    private static final int INT = 2;

    private SharedPreferences prefs;
    private FruitTrackerApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        app = (FruitTrackerApp) getApplicationContext();
        prefs = getSharedPreferences("com.valsatia.fruittracker", Context.MODE_PRIVATE);

        bindCheckBox(R.id.prefAutocompleteHarvest, Utils.PREFS_AUTOCOMPLETE_HARVEST, true);
        bindCheckBox(R.id.prefAutocompletePallet, Utils.PREFS_AUTOCOMPLETE_PALLET, true);
        bindCheckBox(R.id.prefAutocompleteShipping, Utils.PREFS_AUTOCOMPLETE_SHIPPING, true);
        bindCheckBox(R.id.prefPackNotifications, Utils.PREFS_PACK_NOTIFICATIONS, true);
        bindCheckBox(R.id.prefHarvestNotifications, Utils.PREFS_HARVEST_NOTIFICATIONS, true);
        bindCheckBox(R.id.prefStorageNotifications, Utils.PREFS_STORAGE_NOTIFICATIONS, true);
        bindCheckBox(R.id.prefFamousPalletChangeNotifications, Utils.PREFS_FAMOUS_PALLET_CHANGE_NOTIFICATIONS, true);
        bindCheckBox(R.id.prefPlayBeep, Utils.PREFS_PLAY_BEEP, true);
        bindCheckBox(R.id.prefFieldpackUseFrontCamera, Utils.PREFS_FIELDPACK_USE_FRONT_CAMERA, false);
        bindCheckBox(R.id.prefAssetTracking, Utils.PREFS_ASSET_TRACKING, false);

        bindNumber(R.id.prefAssetTrackingInterval, Utils.PREFS_ASSET_TRACKING_INTERVAL,
                prefs.getString(Utils.PREFS_ASSET_TRACKING_INTERVAL, "15"), LONG_AS_STRING);
        bindNumber(R.id.prefAssetTrackingMinDistance, Utils.PREFS_ASSET_TRACKING_MIN_DISTANCE,
                prefs.getString(Utils.PREFS_ASSET_TRACKING_MIN_DISTANCE, "0.0"), FLOAT_AS_STRING);
        bindNumber(R.id.prefBeepListDrainSeconds, PREFS_BEEP_LIST_DRAIN_SECONDS,
                String.valueOf(prefs.getInt(PREFS_BEEP_LIST_DRAIN_SECONDS, 15)), INT);
        bindNumber(R.id.prefTabletPalletPairThresholdSeconds, PREFS_TABLET_PALLET_PAIR_THRESHOLD_SECONDS,
                String.valueOf(prefs.getInt(PREFS_TABLET_PALLET_PAIR_THRESHOLD_SECONDS, 2)), INT);
        bindNumber(R.id.prefTagbotUdpPort, UDPListenerService.PREFS_TAGBOT_UDP_PORT,
                String.valueOf(prefs.getInt(UDPListenerService.PREFS_TAGBOT_UDP_PORT, UDPListenerService.DEFAULT_UDP_PORT)), INT);
    }

    private void bindCheckBox(int viewId, final String key, boolean defaultValue) {
        CheckBox checkBox = (CheckBox) findViewById(viewId);
        checkBox.setChecked(prefs.getBoolean(key, defaultValue));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean(key, isChecked).apply();
                // The tracking service checks the preference every second and stops its location
                // updates by itself when it is off; turning it on makes sure the service runs.
                if (key.equals(Utils.PREFS_ASSET_TRACKING) && isChecked) {
                    app.startAssetTracking(app.getCurrentOrgId(), app.getUserId());
                }
            }
        });
    }

    /**
     * Stores the field's text each time it is a valid number; other text is not stored, so the
     * last valid value stays.
     */
    private void bindNumber(int viewId, final String key, String value, final int type) {
        EditText editText = (EditText) findViewById(viewId);
        editText.setText(value);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                try {
                    if (type == INT) {
                        prefs.edit().putInt(key, Integer.parseInt(text)).apply();
                    } else {
                        if (type == LONG_AS_STRING) {
                            Long.parseLong(text);
                        } else {
                            Float.parseFloat(text);
                        }
                        prefs.edit().putString(key, text).apply();
                    }
                } catch (NumberFormatException e) {
                    // Not a number (yet): the last valid value stays.
                }
            }
        });
    }
}
