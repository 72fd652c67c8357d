package com.weltatia.mywheel.sharedui.trips;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.SpLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a trip through the system's share sheet: as a picture of the trip card, or as a line of
 * text made from the card's values.
 */
public class ShareTrips {

    private static final String LOG_TAG = ShareTrips.class.getSimpleName();

    /**
     * The map is drawn by its own renderer, so its snapshot is painted over the map's place in the
     * picture of the card. The picture is saved to the shared Pictures folder, which needs the
     * storage permission, and shared from there. Without a map the card is shared as it draws.
     */
    public static void shareTripCard(final View shareRegion, final Activity activity, MapboxMap mapboxMap) {
        if (mapboxMap == null) {
            shareCardPicture(shareRegion, activity, null);
            return;
        }
        mapboxMap.snapshot(new MapboxMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                shareCardPicture(shareRegion, activity, snapshot);
            }
        });
    }

    public static void shareTripText(Activity activity, TripCardValues tripCardValues) {
        String text = activity.getString(R.string.share_trip_text,
                tripCardValues.getDistanceText(), tripCardValues.getDurationText(),
                tripCardValues.getAverageSpeedText(), tripCardValues.getCaloriesText());

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_trip_title)));
    }

    private static void shareCardPicture(View shareRegion, Activity activity, Bitmap mapSnapshot) {
        Bitmap card = Bitmap.createBitmap(shareRegion.getWidth(), shareRegion.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        shareRegion.draw(canvas);

        View mapView = shareRegion.findViewById(R.id.home_map_container);
        if (mapSnapshot != null && mapView != null) {
            canvas.drawBitmap(mapSnapshot, null, boundsWithin(mapView, shareRegion), null);
        }

        try {
            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            picturesDir.mkdirs();
            File cardFile = new File(picturesDir, "trip_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(cardFile);
            try {
                card.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(cardFile));
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_trip_title)));
        } catch (IOException e) {
            SpLog.e(LOG_TAG, "Unable to save the trip card picture", e);
            Toast.makeText(activity, R.string.share_trip_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The view's rectangle in the coordinates of its ancestor.
     */
    private static Rect boundsWithin(View view, View ancestor) {
        int left = 0;
        int top = 0;
        for (View v = view; v != ancestor; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
