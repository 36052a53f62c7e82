/*
 * Stand-in for the Zebra printer SDK's ZebraImageAndroid (com.zebra.sdk.graphics.internal), part
 * of a device that is absent here. Written from the app's caller: an image to print, made from an
 * Android Bitmap.
 */
package com.zebra.sdk.graphics.internal;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ZebraImageAndroid {

    private final Bitmap mBitmap;

    public ZebraImageAndroid(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * The image as PNG bytes, which is what the stand-in printer is sent.
     */
    public byte[] toPng() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
