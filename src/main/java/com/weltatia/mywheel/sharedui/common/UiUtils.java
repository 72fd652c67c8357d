/*
 * Static helpers shared by screens. They fade views in and out on the UI thread, pick unit and
 * plural strings, format and round numbers, convert dp to pixels, render a view into a bitmap,
 * hide the keyboard, post toasts, load avatars through CircleTransform and rescale battery
 * readings. Apart from the shared formatters and limits, they keep no state, so they can be called
 * in any order.
 */
package com.weltatia.mywheel.sharedui.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.cloud.data.trips.TripUtils;
import com.weltatia.mywheel.service.cloud.models.shared.User.Units;

import java.text.DecimalFormat;

public class UiUtils {

    private static final double MAX_BATTERY = 100;
    /**
     * Readings are divided by this value, so 95 percent already shows as full.
     */
    private static final double MAX_SCALED_BATTERY = 95;
    private static final int FADE_DURATION_IN_MS = 300;
    private static final DecimalFormat TENTHS_DECIMAL_FORMAT = new DecimalFormat("0.0");
    /**
     * The '#' digits drop trailing zeros, so 3.0 formats as 3 and 3.456 as 3.46.
     */
    private static final DecimalFormat TWO_DECIMAL_FORM = new DecimalFormat("#.##");

    public static void fadeOutView(View v, Activity context){
        fadeOutView(v, context, View.GONE);
    }

    /**
     * Skips views that are already GONE. The animation runs on the UI thread. The alpha property
     * is set to 0 at its start and the requested visibility is applied at its end, so the view
     * stays hidden once the animation's own transformation ends.
     */
    private static void fadeOutView(final View v, final Activity context, final int finalViewState){
        if(View.GONE != v.getVisibility()) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation anim =
                            new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(FADE_DURATION_IN_MS);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            v.setAlpha(0.0f);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            v.setVisibility(finalViewState);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    v.startAnimation(anim);
                }
            });
        }
    }

    public static void fadeInView(final View v, final Activity context){
        // Any view that is not fully opaque is faded in, such as one left at alpha 0 by
        // fadeOutView. A view that is hidden but still at alpha 1 is skipped and keeps its
        // visibility.
        if(1.0f != v.getAlpha()){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation anim =
                            new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(FADE_DURATION_IN_MS);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            v.setAlpha(1.0f);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            v.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    v.startAnimation(anim);
                }
            });
        }
    }

    /**
     * METRIC gives the km string, and every other value, null included, gives miles.
     */
    public static String getStringForDistanceUnits(Units units, Context context){
        if(units == Units.METRIC){
            return context.getString(R.string.km);
        } else {
            return context.getString(R.string.miles);
        }
    }

    public static String getAbrevStringForDistanceUnits(Units units, Context context){
        if(units == Units.METRIC){
            return context.getString(R.string.kilometers_abbrev);
        } else {
            return context.getString(R.string.miles_abbrev);
        }
    }

    public static String getStringForSpeedUnitsForRideScreen(Units units, Context context){
        if(units == Units.METRIC){
            return context.getString(R.string.km_per_hour_ride_screen_abbrev);
        } else {
            return context.getString(R.string.miles_per_hour_ride_screen_abbrev);
        }
    }

    public static String getConvertedDistance(Double distance, Units units){
        // TripUtils does the conversion. The result is shown with one decimal using
        // DecimalFormat's default half-even rounding, so 2.25 becomes 2.2.
        return TENTHS_DECIMAL_FORMAT.format(TripUtils.getConvertedDistanceKmToMiles(distance, units));
    }

    public static String getTwoDecimalStringFromDouble(Double distance){
        return TWO_DECIMAL_FORM.format(distance);
    }

    public static Double roundDoubleToTwoPlaces(Double distance){
        return roundToNDigits(distance, 2);
    }

    /**
     * Adds 1 to the scaled value when its fractional part is at least 0.5, then truncates with an
     * int cast. For example, 2.346 scales to about 234.6, becomes 235.6, truncates to 235 and
     * returns 2.35, while 2.344 gives 234 and returns 2.34.
     */
    private static Double roundToNDigits(Double doubleToRound, int numberOfDigits) {
        double multiplier = Math.pow(10, numberOfDigits);
        double scaledDouble = doubleToRound * multiplier;
        boolean isGreaterThanHalf = (scaledDouble - (int) scaledDouble) >= 0.5;
        scaledDouble = isGreaterThanHalf ? scaledDouble + 1 : scaledDouble;
        return (int) scaledDouble / multiplier ;
    }

    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The view is laid out at its layout params' width and height, not at the bitmap size,
        // before it draws into the ARGB_8888 bitmap, so it must already have layout params.
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);
        return b;
    }

    public static String getPluralMinutes(Long minutes, Context context) {
        // Only exactly 1 uses the singular string. Counts of 0, 2 and above pass the count into
        // the parameterised string.
        return (minutes == 1) ?
                context.getString(R.string.one_minute) :
                context.getString(R.string.minutes_parameter, minutes);
    }

    public static String getPluralHours(Long hours, Context context) {
        return (hours == 1) ?
                context.getString(R.string.one_hour) :
                context.getString(R.string.hours_parameter, hours);
    }

    /**
     * IMPERIAL gives miles, and any other value, null included, gives kilometers. This is the
     * reverse default of getStringForDistanceUnits.
     */
    public static String getUnits(Units units, Context c){
        return units == Units.IMPERIAL ?
                c.getString(R.string.miles) :
                c.getString(R.string.kilometers);
    }

    public static void hideKeyboard(Activity context) {
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = context.getCurrentFocus();
        // With nothing focused, a new unattached View supplies the window token so the hide call
        // can still be made.
        if (currentFocus == null) currentFocus = new View(context);
        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    public static float dpToPx(Context context, float dps){
        Resources r = context.getResources();
        // Uses the context's display metrics and keeps the fractional result.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dps, r.getDisplayMetrics());
    }

    public static int dpToPx(int dp) {
        // Uses the system display metrics rather than an app context, and truncates the result: 3
        // dp at density 2.625 gives 7.875, which is returned as 7.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    public static void toast(Handler handler, final String msg, final Context context){
        // The toast is built and shown on the handler's thread, so callers on a background thread
        // should pass a handler for the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void toast(Handler handler, int msg, Context context){
        // The string resource is resolved on the caller's thread before posting.
        toast(handler, context.getString(msg), context);
    }

    public static void displayAvatar(final ImageView avatar, final String filename,
                                     final Context context) {
        // The context must be an Activity, because the load is posted with runOnUiThread.
        final Activity activity = (Activity)context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null filename loads the placeholder drawable. Otherwise the file is read from
                // the app's private files directory through getFileStreamPath. Both paths go
                // through CircleTransform.
                if (filename != null) {
                    Picasso.with(context)
                            .load(context.getFileStreamPath(filename))
                            .transform(new CircleTransform())
                            .into(avatar);
                } else {
                    Picasso.with(context)
                            .load(R.drawable.profile_placeholder_icon)
                            .transform(new CircleTransform())
                            .into(avatar);
                }
            }
        });
    }

    public static double scaleBatteryPercentage(double pctBattery){
        // Divides by 95, multiplies by 100 and caps the result at 100. For example, 47.5 gives 50,
        // 95 gives 100, and 98 (about 103.2) is capped to 100.
        double scaledPctBattery = (pctBattery/MAX_SCALED_BATTERY)* MAX_BATTERY;
        return MAX_BATTERY < scaledPctBattery ? MAX_BATTERY : scaledPctBattery;
    }
}
