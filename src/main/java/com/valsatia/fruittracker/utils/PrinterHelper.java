/*
 * Prints a bitmap or a raw string on a paired Bluetooth printer. Each print call first picks a
 * printer through selectPrinter, which asks the user only when more than one paired device passes
 * the printer class check. It then hands a connection to connectAndPrint. That method opens the
 * connection on a background AsyncTask, checks printer status and runs the chosen Print callback.
 * It reports the outcome as a string, which onPostExecute turns into a toast or an error dialog.
 * The progress dialog is kept in a field so the result handler can dismiss it.
 */
package com.valsatia.fruittracker.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import java.util.ArrayList;
import java.util.Set;

public class PrinterHelper {

    /**
     * Context used for dialogs and activities; its application context must be a FruitTrackerApp,
     * or the constructor's cast fails.
     */
    private Context c;
    private FruitTrackerApp app;
    private ProgressDialog progressDialog;

    public PrinterHelper(Context c) {
        this.c = c;
        this.app = (FruitTrackerApp) c.getApplicationContext();
    }

    /**
     * Internal callback from selectPrinter to the print methods, carrying an unopened connection.
     */
    interface PrinterSelected {
        void onPrinterSelected(Connection conn);
    }

    /**
     * Holds both print routines; connectAndPrint calls the Link-OS overload when that printer form
     * can be created, and the plain one otherwise.
     */
    interface Print {
        void doPrint(ZebraPrinter printer) throws ConnectionException;
        void doPrint(ZebraPrinterLinkOs linkOsPrinter) throws ConnectionException ;
    }

    private void selectPrinter(final PrinterSelected onPrinterSelected){
        ArrayList<BluetoothDevice> pairedPrinters = getPairedPrinters();
        // With no matching paired devices nothing prints; the user is only offered the system
        // Bluetooth settings screen.
        if(pairedPrinters.isEmpty()) {
            new AlertDialog.Builder(c)
                    .setTitle("No printers")
                    .setMessage("You do not have any bluetooth printers paired to this device. Please go to your bluetooth settings and pair a printer.")
                    .setPositiveButton("Open bluetooth settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            c.startActivity(new Intent().setAction(Settings.ACTION_BLUETOOTH_SETTINGS));
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if(pairedPrinters.size() == 1){
            // A single match is used without asking.
            onPrinterSelected.onPrinterSelected(new BluetoothConnection(pairedPrinters.get(0).getAddress()));
        } else {
            LayoutInflater inflater = LayoutInflater.from(c);
            View promptsView = inflater.inflate(R.layout.spinner_dialog, null);
            final Spinner spinner = (Spinner) promptsView.findViewById(R.id.spinner);

            //Setting up array adapter to handle Spinner
            spinner.setAdapter(new GenericArrayAdapter(c, R.layout.report_spinner_cell_layout, getPairedPrinters(), new AdapterViewInterface() {
                @Override
                public View getView(View v, Object object) {
                    final BluetoothDevice printer = (BluetoothDevice) object;
                    TextView SpinnerText = (TextView) v.findViewById(R.id.SpinnerText);
                    SpinnerText.setText(printer.getName());
                    return v;
                }
            }));

            TextView instructions = (TextView)promptsView.findViewById(R.id.instructions);
            instructions.setText("Which printer would you like to print with?");


            AlertDialog d = new AlertDialog.Builder(c)
                    .setView(promptsView)
                    .setTitle("Select a printer")
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Print", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The selection is read only when Print is pressed; Cancel just closes
                            // the dialog without calling back.
                            onPrinterSelected.onPrinterSelected(new BluetoothConnection(((BluetoothDevice)spinner.getSelectedItem()).getAddress()));
                            dialog.dismiss();
                        }
                    })
                    .create();

            d.show();
        }
    }

    /**
     * Both print methods share the same flow and differ only in what they send once the printer is
     * ready.
     */
    public void print(final Bitmap bitmap){
        selectPrinter(new PrinterSelected() {
            @Override
            public void onPrinterSelected(Connection conn) {
                connectAndPrint(conn, new Print() {
                    @Override
                    public void doPrint(ZebraPrinter printer) throws ConnectionException {
                        // Both overloads pass the same arguments, wrapping the bitmap for the
                        // printer library.
                        printer.printImage(new ZebraImageAndroid(bitmap), 0, 0, -1, -1, false);
                    }

                    @Override
                    public void doPrint(ZebraPrinterLinkOs linkOsPrinter) throws ConnectionException {
                        linkOsPrinter.printImage(new ZebraImageAndroid(bitmap), 0, 0, -1, -1, false);
                    }
                });
            }
        });
    }

    public void print(final String rawZpl){
        selectPrinter(new PrinterSelected() {
            @Override
            public void onPrinterSelected(Connection conn) {
                connectAndPrint(conn, new Print() {
                    @Override
                    public void doPrint(ZebraPrinter printer) throws ConnectionException {
                        // The string's bytes, in the platform default charset, are written
                        // directly to the open connection without further formatting.
                        printer.getConnection().write(rawZpl.getBytes());
                    }
                    @Override
                    public void doPrint(ZebraPrinterLinkOs linkOsPrinter) throws ConnectionException {
                        linkOsPrinter.getConnection().write(rawZpl.getBytes());
                    }
                });
            }
        });
    }

    /**
     * Must be called on the UI thread, since it shows a dialog and starts an AsyncTask whose
     * result handler touches views.
     */
    private void connectAndPrint(final Connection conn, final Print print){
        // Shown on the caller's thread before the task starts; onPostExecute dismisses it whatever
        // the result.
        progressDialog = ProgressDialog.show(c, "Printing...", "Please wait...");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    conn.open();

                    // Create the printer
                    ZebraPrinter printer = ZebraPrinterFactory.getInstance(conn);

                    // try to get the Link OS factory for Link OS printer commands
                    ZebraPrinterLinkOs linkOsPrinter = ZebraPrinterFactory.createLinkOsPrinter(printer);

                    // Status comes from the Link-OS printer when one was created, which keeps the
                    // status source and the print path consistent.
                    PrinterStatus printerStatus = (linkOsPrinter != null) ? linkOsPrinter.getCurrentStatus() : printer.getCurrentStatus();

                    // Only the first failing condition is reported, checked in the order head
                    // open, paused, media out; an unready printer matching none of them gets the
                    // generic message, and nothing is sent.
                    if (printerStatus.isReadyToPrint) {
                        if (linkOsPrinter != null) {
                            // Print label.
                            print.doPrint(linkOsPrinter);
                        } else {
                            // Print label.
                            print.doPrint(printer);
                        }
                    } else if (printerStatus.isHeadOpen) {
                        return "Printer Head Open";
                    } else if (printerStatus.isPaused) {
                        return "Printer is Paused";
                    }else if (printerStatus.isPaperOut) {
                        return "Printer Media Out";
                    } else {
                        return "Printer is not ready";
                    }
                    conn.close();
                    // The literal Success is the only value onPostExecute treats as a good result.
                    return "Success";
                }catch(Exception e) {
                    e.printStackTrace();
                    app.sendErrorMessage(c, e);
                    // The exception message becomes the result and can be null; either way
                    // onPostExecute shows the error dialog.
                    return e.getMessage();
                } finally{
                    // Runs after every return above, including the early status returns, so the
                    // connection is closed on each path; a close failure is only logged.
                    if (conn != null) {
                        try {
                            conn.close();
                        } catch (ConnectionException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(String result) {
                progressDialog.dismiss();
                // Example: "Printer is Paused" or a null message both lead to the error dialog,
                // with that text as its body.
                if(TextUtils.isEmpty(result) || !result.equals("Success")){
                    Utils.showErrorMessage(c, "Error printing", result, false);

                } else {
                    Toast.makeText(c, "Print successful", Toast.LENGTH_LONG).show();
                }
            }

        }.execute();
    }

    /**
     * Uses the bluetooth major device class to check if the device is a bluetooth printer
     * or not.
     * @param bluetoothDevice
     * @return boolean bluetooth printer
     */
    private boolean isBluetoothPrinter(BluetoothDevice bluetoothDevice) {
        // A device counts as a printer when its major device class equals either of the two values
        // below; other bonded devices are skipped.
        return bluetoothDevice.getBluetoothClass().getMajorDeviceClass() == 0x0600
                || bluetoothDevice.getBluetoothClass().getMajorDeviceClass() == 0x1F00;
    }

    /**
     * Retrieves a ArrayList of bluetooth printers and returns
     * an ArrayList containing paired bluetooth printers.
     * @return ArrayList paired Bluetooth printers
     */
    private ArrayList<BluetoothDevice> getPairedPrinters() {
        // Only bonded devices are considered; discovery of unpaired printers is never started
        // here.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        ArrayList<BluetoothDevice> pairedDevicesList = new ArrayList<BluetoothDevice>();

        for (BluetoothDevice device : pairedDevices) {
            if (isBluetoothPrinter(device)) {
                pairedDevicesList.add(device);
            }
        }
        return pairedDevicesList;
    }
}
