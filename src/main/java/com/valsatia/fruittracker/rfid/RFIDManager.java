package com.valsatia.fruittracker.rfid;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;
import com.uk.tsl.rfid.DeviceListActivity;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;

import java.util.ArrayList;

/**
 * Connects the app-wide AsciiCommander to a Bluetooth reader and forwards scan results to a
 * TagScanInterface. The context must be an Activity for connect() and the menu methods, which cast
 * it.
 */
public class RFIDManager {

   private static final String TAG = "RFIDManager";

   // Intent request codes
   public static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
   /**
    * Request codes must stay distinct. connect() only ever starts the insecure variant.
    */
   private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
   private static final int REQUEST_ENABLE_BT = 3;
   private Context c;
   private TagScanInterface tagScanInterface;
   // Local Bluetooth adapter
   private BluetoothAdapter mBluetoothAdapter = null;
   private BluetoothDevice mDevice = null;
   private InventoryModel mModel;
   private MenuItem mConnectMenuItem;
   private MenuItem mDisconnectMenuItem;
   private boolean showToastForReaderStatusChanges = true;
   /**
    * Shows a toast in response to ascii commander state changes
    */
   private BroadcastReceiver mCommanderMessageReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         Log.d(getClass().getName(), "AsciiCommander state changed - isConnected: " + getCommander().isConnected());
         String connectionStateMsg = intent.getStringExtra("reason_key");
         showToastMessage(context, connectionStateMsg, Toast.LENGTH_SHORT);
      }
   };

   public RFIDManager(Context c, TagScanInterface tagScanInterface) {
      this.c = c;
      this.tagScanInterface = tagScanInterface;
      mModel = new InventoryModel();
   }

   protected AsciiCommander getCommander() {
      // The commander lives on the Application, so a connection outlives any single activity.
      return ((FruitTrackerApp) c.getApplicationContext()).getCommander();
   }

   public boolean showToastForReaderStatusChanges() {
      return showToastForReaderStatusChanges;
   }

   /**
    * Shows or hides the Toast messages related to ascii commander state changes
    *
    * @param showToastForReaderStatusChanges
    */
   public void setShowToastForReaderStatusChanges(boolean showToastForReaderStatusChanges) {
      this.showToastForReaderStatusChanges = showToastForReaderStatusChanges;
   }

   private void showToastMessage(Context c, String message, int toastLength) {
      if (showToastForReaderStatusChanges()) {
         Toast.makeText(c, message, toastLength).show();
      }
   }

   /**
    * Called when the connecting activity close after returning a result
    *
    * @param requestCode The request code
    * @param resultCode  The result code
    * @param data        The intent used to launch the client
    */
   public void onActivityResult(int requestCode, int resultCode, Intent data) {

      final String BLUETOOTH_ERROR = "Bluetooth Error";
      Log.d(TAG, "selectDevice() onActivityResult: " + resultCode + " for request: " + requestCode);
      switch (requestCode) {

         case REQUEST_CONNECT_DEVICE_SECURE:
            // When DeviceListActivity returns a device to connect
            if (resultCode == Activity.RESULT_OK) {
               // init() runs before connecting, so the responder, handler and receiver are in
               // place before the reader reports anything.
               init();
               connectToDevice(data, true);
            }
            break;

         case REQUEST_CONNECT_DEVICE_INSECURE:
            // When DeviceListActivity returns a device to connect
            if (resultCode == Activity.RESULT_OK) {
               init();
               connectToDevice(data, false);
            }
            break;

         case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            if (resultCode != Activity.RESULT_OK) {
               // User did not enable Bluetooth or an error occurred
               Log.d(TAG, "BT not enabled");
               Utils.showErrorMessage(c, BLUETOOTH_ERROR, "Unable to connect to RFID reader - please enable bluetooth.", false);
            }
      }

   }

   /**
    * Relies on mBluetoothAdapter having been set by connect(). It is only reached after connect()
    * launched the device picker.
    */
   private void connectToDevice(Intent deviceData, boolean secure) {
      showToastMessage(c.getApplicationContext(), "Connecting...", Toast.LENGTH_LONG);
      // Get the device MAC address
      String address = deviceData.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
      // Get the BLuetoothDevice object
      mDevice = mBluetoothAdapter.getRemoteDevice(address);
      // Attempt to connect to the device
      if (mDevice != null) {
         getCommander().connect(mDevice);
      } else {
         Log.e(TAG, "Unable to obtain BluetoothDevice!");
      }
   }

   public void connect() {
      final String BLUETOOTH_ERROR = "Bluetooth Error";
      // Get local Bluetooth adapter
      mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      // If the adapter is null, then Bluetooth is not supported
      if (mBluetoothAdapter == null) {
         Utils.showErrorMessage(c, BLUETOOTH_ERROR, "Unable to connect to RFID reader - bluetooth is not available on this device.", false);
         return;
      }
      // Bluetooth being off only produces an error. No enable request is started here.
      if (!mBluetoothAdapter.isEnabled()) {
         Utils.showErrorMessage(c, BLUETOOTH_ERROR, "Unable to connect to RFID reader - please enable bluetooth.", false);
      } else if (getCommander().hasConnectedSuccessfully()) {
         showToastMessage(c.getApplicationContext(), "Connecting...", Toast.LENGTH_SHORT);
         init();
         getCommander().connect(null);
      } else {
         // Launch the DeviceListActivity to see devices and do scan
         Intent serverIntent = new Intent(c, DeviceListActivity.class);
         ((Activity) c).startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_INSECURE);
      }
   }

   private void init() {
      AsciiCommander commander = getCommander();
      commander.removeSynchronousResponder();
      commander.addSynchronousResponder();
      mModel.setCommander(getCommander());
      // A WeakHandler keeps the model from holding this manager alive. Unknown message codes are
      // ignored.
      mModel.setHandler(new WeakHandler<RFIDManager>(this) {

         @Override
         public void handleMessage(Message msg, RFIDManager thisActivity) {
            switch (msg.what) {
               // These codes must match what InventoryModel sends.
               case 3:
                  // The scan has finished; pass on all tags read
                  Log.d(TAG, "SCAN_FINISHED_TAGS");
                  @SuppressWarnings("unchecked") ArrayList<TransponderData> allTags = (ArrayList<TransponderData>) msg.obj;
                  tagScanInterface.onScanFinished(allTags);
                  break;
               case 2:
                  // A single tag has been read
                  TransponderData tag = (TransponderData) msg.obj;
                  tagScanInterface.onTagRead(tag);
                  break;
               case 4:
                  // A barcode has been read
                  String barcode = (String) msg.obj;
                  tagScanInterface.onBarcodeRead(barcode);
                  break;
               case 5:
                  // The reader reported a command error
                  CommandError error = (CommandError) msg.obj;
                  tagScanInterface.onCommandError(error);
                  break;
               default:
                  break;
            }
         }
      });
      // Enabled only after the commander and handler are set, so no message arrives without a
      // handler.
      mModel.setEnabled(true);
      // register the broadcast receiver
      LocalBroadcastManager.getInstance(c).unregisterReceiver(mCommanderMessageReceiver);
      LocalBroadcastManager.getInstance(c).registerReceiver(mCommanderMessageReceiver, new IntentFilter("TSLAsciiCommanderStateChangedNotification"));
   }

   /**
    * Undoes init(): drops the responder, stops broadcasts and detaches the handler.
    */
   public void disconnect() {
      getCommander().removeSynchronousResponder();
      getCommander().disconnect();
      // unregister the broadcast receiver
      LocalBroadcastManager.getInstance(c).unregisterReceiver(mCommanderMessageReceiver);
      mDevice = null;
      mModel.setEnabled(false);
      mModel.setHandler(null);
   }

   public void scan() {
      try {
         mModel.scan();
      } catch (Exception e) {
         // Scan failures are only logged. Callers get no callback.
         e.printStackTrace();
      }
   }

   /**
    * Reads the menu when initialising
    *
    * @param menu The options menu
    * @return Returns true to allow the menu to be displayed
    */
   public boolean onCreateOptionsMenu(Menu menu) {
      ((Activity) c).getMenuInflater().inflate(R.menu.basic_reader_menu, menu);
      mConnectMenuItem = menu.findItem(R.id.insecure_connect_reader_menu_item);
      mDisconnectMenuItem = menu.findItem(R.id.disconnect_reader_menu_item);
      return true;
   }

   /**
    * Called to prepare the menu - called just before display
    *
    * @param menu The menu system
    * @return Returns true if the menu is to be displayed
    */
   public boolean onPrepareOptionsMenu(Menu menu) {
      boolean isConnected = getCommander().isConnected();
      // onCreateOptionsMenu must have run first to set these items.
      mDisconnectMenuItem.setEnabled(isConnected);
      mConnectMenuItem.setEnabled(!isConnected);
      return true;
   }

   /**
    * Called when a menu item is selected
    *
    * @param item The menu item that was selected
    * @return Returns true to indicate that the item click was processed
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case R.id.insecure_connect_reader_menu_item:
            connect();
            break;

         case R.id.disconnect_reader_menu_item:
            disconnect();
            break;
      }
      // Returns true even for items this class does not handle.
      return true;
   }

}
