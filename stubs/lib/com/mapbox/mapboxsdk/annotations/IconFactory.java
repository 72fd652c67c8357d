/*
 * Stand-in for the Mapbox Android SDK's IconFactory (com.mapbox.mapboxsdk.annotations). Only the
 * members the app calls: an icon is the drawable resource drawn into a bitmap.
 */
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class IconFactory {

    private static IconFactory sInstance;

    private final Context mContext;

    private IconFactory(Context context) {
        mContext = context;
    }

    public static synchronized IconFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IconFactory(context.getApplicationContext());
        }
        return sInstance;
    }

    @SuppressWarnings("deprecation")
    public Icon fromResource(int resourceId) {
        Drawable drawable = mContext.getResources().getDrawable(resourceId);
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new Icon(bitmap);
    }
}
