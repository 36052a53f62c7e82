package com.valsatia.fruittracker.utils;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.util.Arrays;

/**
 * Camera barcode view that remembers whether it is paused, can limit the formats it decodes and
 * can switch between the back and front cameras.
 */
public class FTCompoundBarcodeView extends CompoundBarcodeView {

    // The camera is started by resume(), which the screens call from onResume.
    private boolean paused = true;
    private boolean frontCamera = false;

    public FTCompoundBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void pause() {
        super.pause();
        paused = true;
    }

    @Override
    public void resume() {
        super.resume();
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setBarcodeFormats(BarcodeFormat... formats) {
        getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(Arrays.asList(formats)));
    }

    public void setFrontCamera() {
        useCamera(true);
    }

    public void toggleCamera() {
        useCamera(!frontCamera);
    }

    /**
     * Picks the first camera facing the wanted way; with none, the camera stays as it is. A
     * running camera is restarted so that the change shows at once.
     */
    private void useCamera(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                boolean wasRunning = !paused;
                if (wasRunning) {
                    pause();
                }
                CameraSettings settings = getBarcodeView().getCameraSettings();
                settings.setRequestedCameraId(i);
                getBarcodeView().setCameraSettings(settings);
                frontCamera = front;
                if (wasRunning) {
                    resume();
                }
                return;
            }
        }
    }
}
