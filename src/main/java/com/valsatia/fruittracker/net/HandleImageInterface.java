/*
 * Callback receiving a downloaded Bitmap, which may be null.
 */
package com.valsatia.fruittracker.net;

import android.graphics.Bitmap;

public interface HandleImageInterface {
    void handleImage(Bitmap result);
}
