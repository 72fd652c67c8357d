/*
 * Stand-in for the Mapbox Android SDK's Icon (com.mapbox.mapboxsdk.annotations): a marker's image.
 */
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

public class Icon {

    private final Bitmap mBitmap;

    Icon(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
