/*
 * The activity opens the system picker once, in onCreate, and does all its work in
 * onActivityResult. There the picked picture is decoded in two passes to keep memory low, cut to
 * its centre square and scaled down, then written as a PNG whose file Uri becomes the result.
 * Every failure goes through finishWithFailure, which shows a toast, while a plain cancel finishes
 * quietly.
 */
package com.weltatia.mywheel.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.SpLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick a picture for the avatar and crops it: the centre square, at most
 * AVATAR_SIZE pixels a side. The crop is written to a file in the cache, whose Uri comes back
 * as the result's data with RESULT_OK. A cancelled pick or an unreadable picture gives
 * RESULT_CANCELED.
 */
public class AvatarChanger extends CoreServiceActivity {

    private static final String LOG_TAG = AvatarChanger.class.getSimpleName();

    /**
     * Ties the picker's answer to this launch; onActivityResult ignores results with any other
     * code.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 1;
    private static final int AVATAR_SIZE = 512;
    private static final String CROPPED_AVATAR_FILENAME = "avatar_crop.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // After a configuration change the picker is already open.
        if (savedInstanceState == null) {
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(pickIntent, PICK_IMAGE_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                SpLog.i(LOG_TAG, "No picture picker", e);
                finishWithFailure();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        // A picker can answer RESULT_OK with no Uri, which counts as a cancel, with no toast.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        try {
            Bitmap cropped = cropToSquare(decodePicture(data.getData()));
            // The name is fixed, so each crop overwrites the one before it in the cache.
            File croppedFile = new File(getCacheDir(), CROPPED_AVATAR_FILENAME);
            FileOutputStream out = new FileOutputStream(croppedFile);
            try {
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }

            setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(croppedFile)));
            finish();
        } catch (IOException e) {
            SpLog.i(LOG_TAG, "Unable to crop the picked picture", e);
            finishWithFailure();
        }
    }

    private Bitmap decodePicture(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's size and allocates no pixels.
        options.inJustDecodeBounds = true;
        // openInputStream throws FileNotFoundException, an IOException, so an unreadable Uri also
        // ends in finishWithFailure.
        InputStream stream = getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
        int sampleSize = 1;
        // Doubles the sample size while the next halving would keep the shorter side at
        // AVATAR_SIZE or more: a 3000x4000 picture gets 4, since 3000/8 = 375 is under 512, and
        // decodes to about 750x1000.
        while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= AVATAR_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // The first decode consumed the stream, so it is opened again.
        stream = getContentResolver().openInputStream(uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
        // decodeStream gives null for content it cannot decode; the IOException routes this to the
        // same catch.
        if (bitmap == null) {
            throw new IOException("Not a picture: " + uri);
        }
        return bitmap;
    }

    private static Bitmap cropToSquare(Bitmap picture) {
        int size = Math.min(picture.getWidth(), picture.getHeight());
        // The offsets centre the square: 750x1000 gives a side of 750 starting 125 pixels down.
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - size) / 2,
                (picture.getHeight() - size) / 2, size, size);
        // Smaller pictures are not scaled up, so an avatar can be under AVATAR_SIZE.
        if (size > AVATAR_SIZE) {
            square = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
        }
        return square;
    }

    private void finishWithFailure() {
        Toast.makeText(this, R.string.avatar_change_failure, Toast.LENGTH_LONG).show();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
