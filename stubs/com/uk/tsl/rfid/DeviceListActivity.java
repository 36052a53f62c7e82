/*
 * Stand-in for the TSL Bluetooth RFID reader SDK's reader picker (a device SDK; not served): lists
 * the paired Bluetooth devices; a tap returns RESULT_OK with the device's address in
 * EXTRA_DEVICE_ADDRESS.
 */
package com.uk.tsl.rfid;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends Activity {
    private static final String TAG = "DeviceListActivity";
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private final List<BluetoothDevice> mDevices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select a reader");
        setResult(RESULT_CANCELED);

        List<String> labels = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter != null) {
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    mDevices.add(device);
                    String name = device.getName();
                    labels.add((name != null ? name + "\n" : "") + device.getAddress());
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Paired devices not readable: " + e);
        }

        if (mDevices.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setPadding(32, 32, 32, 32);
            empty.setText("No paired readers. Pair the reader in the Bluetooth settings first.");
            setContentView(empty);
            return;
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, mDevices.get(position).getAddress()));
                finish();
            }
        });
        setContentView(list);
    }
}
