/*
 * Provides a horizontal compound view for looking up pallets by a typed pallet tag, a
 * camera-scanned code, or an EPC passed in by the host. Every lookup builds a RecentScan and
 * reports it through onNewScanReceived on the registered PalletFinderCallbacks. It then posts a
 * NetworkTask to the findPallet endpoint with a single parameter named after the scan type. When
 * the JSON reply's searchStatus is "found" the reply is attached to the scan, and
 * onNewScanProcessed hands the same scan object back to the listener. The camera decoder is armed
 * once at construction and re-armed one second after each read.
 */
package com.valsatia.fruittracker.palletmanagement;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.CollapseListener;
import com.valsatia.fruittracker.utils.FTCompoundBarcodeView;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PalletFinder extends LinearLayout {

    /**
     * These constants are both the request parameter name sent to the server and the scanCodeType
     * saved with each RecentScan, so changing a value changes both the request and how stored
     * scans are labelled in the history.
     */
    public static final String TYPE_EPC = "palletEPC";
    public static final String TYPE_QR_BARCODE = "scanCode";
    public static final String TYPE_TAG = "palletTag";

    private LinearLayout barcodeLayout;
    private EditText manualTagInput;
    private BarcodeCallback onBarcodeScanned;
    private FTCompoundBarcodeView barcodeView;
    /**
     * Receives both the before-request and after-reply notifications; it may be null, in which
     * case lookups still run but nobody is told about them.
     */
    private PalletFinderCallbacks listener;


    /**
     * Every constructor delegates to init, so the view is set up the same way whether it is
     * created in code or inflated from XML.
     */
    public PalletFinder(Context context) {
        super(context);
        init();
    }

    public PalletFinder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PalletFinder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PalletFinder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // is what lets the findViewById calls below and in setupBarcodeScanner resolve them.
        inflater.inflate(R.layout.pallet_finder, this, true);

        manualTagInput = (EditText) findViewById(R.id.manualTagInput);
        barcodeView = (FTCompoundBarcodeView) findViewById(R.id.barcode_scanner);
        barcodeLayout = (LinearLayout) findViewById(R.id.barcodeLayout);

        setSearchButtonListener();
        setupBarcodeScanner();
    }

    /*
    Public methods
     */
    public void findPalletByScanCode(String scanCode) {
        // The current wall-clock time becomes the scan's sort key in the recent-scan history; the
        // result starts null and is filled in only when a found reply arrives.
        RecentScan scan = new RecentScan(scanCode, TYPE_QR_BARCODE, System.currentTimeMillis(), null);
        findPallet(scan);
    }

    public void findPalletByEPC(String palletEPC) {
        RecentScan scan = new RecentScan(palletEPC, TYPE_EPC, System.currentTimeMillis(), null);
        findPallet(scan);
    }

    public void findPalletByPalletTag(String palletTag) {
        RecentScan scan = new RecentScan(palletTag, TYPE_TAG, System.currentTimeMillis(), null);
        findPallet(scan);
    }

    /**
     * The listener hears about the scan before the request is sent, so a host can show progress
     * and list the scan while the network call is still pending.
     */
    private void findPallet(final RecentScan scan) {
        if (listener != null) {
            listener.onNewScanReceived(scan);
        }

        NetworkTask findPallet = new NetworkTask(getContext(), "/croptracker/packing/action/findPallet", new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                JSONObject resultObj;

                try {
                    resultObj = new JSONObject(resultString);
                    // Only a reply whose searchStatus is exactly "found" attaches a result; any
                    // other status leaves the result null, which the host shows as an unknown
                    // item.
                    if (resultObj.has("searchStatus") && resultObj.getString("searchStatus").equals("found")) {
                        scan.setResultObject(resultObj);
                    }

                } catch (Exception e) {
                    ((FruitTrackerApp)getContext().getApplicationContext()).sendErrorMessage(getContext(), e);
                    // A parse failure is reported to the app and the result is marked
                    // unsuccessful, but the scan itself keeps a null result.
                    e.printStackTrace();

                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                // The listener is called without checking the success flag, so hosts must judge
                // the outcome by the scan's result rather than by resultSuccess.
                if (listener != null) {
                    listener.onNewScanProcessed(scan);
                }
            }
        });

        // Set the request parameters and execute the task
        HashMap<String, String> params = new HashMap<>();
        // Example: a typed tag A12 sends the single pair palletTag=A12, and a camera read of XYZ
        // sends scanCode=XYZ.
        params.put(scan.getScanCodeType(), scan.getScanCode());
        findPallet.setNameValuePairs(params);
        findPallet.execute((Void) null);
    }

    /*
    Search and barcode functions
     */

    private void setSearchButtonListener () {
        findViewById(R.id.searchButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is dismissed before the input is checked, so it closes even when
                // the input is rejected.
                imm.hideSoftInputFromWindow(manualTagInput.getWindowToken(), 0);

                String scanCode = manualTagInput.getText().toString();
                // Null or zero-length input shows an error and sends nothing; whitespace-only text
                // is not empty here and is sent as typed.
                if (TextUtils.isEmpty(scanCode)) {
                    Utils.showErrorMessage(getContext(), "Invalid Pallet Tag", "Please enter a valid pallet tag", false);
                } else {
                    findPalletByPalletTag(scanCode);
                }
            }
        });
    }

    /**
     * Adding the callback and initializing the scanner
     */
    private void setupBarcodeScanner() {
        // Ties the camera to the collapsible parent: collapsing it stops the preview and expanding
        // it restarts it.
        Utils.registerCollapsableViewListener(findViewById(R.id.parentLayout), new CollapseListener() {
            @Override
            public void onViewCollapse() {
                barcodeView.pause();
            }

            @Override
            public void onViewExpand() {
                barcodeView.resume();
            }
        });

        onBarcodeScanned = new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // After a read with text, the camera is paused so the same code is not decoded
                // again while the lookup runs; it stays paused until something resumes it, such as
                // a tap or the parent expanding.
                if (result.getText() != null) {
                    String resultStr = result.getText();
                    barcodeView.pause();
                    findPalletByScanCode(resultStr);
                }

                // Wait a second before listening for the next code, to avoid repeat scans.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (barcodeView != null) {
                            barcodeView.decodeSingle(onBarcodeScanned);
                        }
                    }
                }, 1000);
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {}
        };

        // Start reading the QR codes
        barcodeView.setStatusText(getContext().getString(R.string.camera_instructions));
        // This first decodeSingle call arms the decoder; all later arming happens only in the
        // delayed runnable inside the callback.
        barcodeView.decodeSingle(onBarcodeScanned);

        // Pause or resume the camera when it is clicked
        barcodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barcodeView.isPaused()) {
                    barcodeView.resume();
                } else {
                    barcodeView.pause();
                }
            }
        });
    }

    /**
     * The host uses this to decide whether returning to the screen should restart the camera.
     */
    public boolean isViewFinderOpen() {
        return barcodeLayout.getVisibility() == View.VISIBLE;
    }

    public PalletFinderCallbacks getListener() {
        return listener;
    }

    public void setListener(PalletFinderCallbacks listener) {
        this.listener = listener;
    }

    public FTCompoundBarcodeView getBarcodeView() {
        return barcodeView;
    }

    /**
     * A view passed here has no decoder armed and no click listener from init, though the
     * callbacks created in init act on whichever view this field holds when they run.
     */
    public void setBarcodeView(FTCompoundBarcodeView barcodeView) {
        this.barcodeView = barcodeView;
    }
}
