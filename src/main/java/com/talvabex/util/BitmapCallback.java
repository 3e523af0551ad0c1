/*
 * Receives the result of an asynchronous bitmap load, possibly null.
 */
package com.talvabex.util;

import android.graphics.Bitmap;

public interface BitmapCallback {

    void onBitmapLoaded(Bitmap imageBitmap);
}
