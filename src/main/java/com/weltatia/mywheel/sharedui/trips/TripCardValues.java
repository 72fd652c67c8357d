package com.weltatia.mywheel.sharedui.trips;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.sharedui.common.UiUtils;

import java.util.Locale;

/**
 * The values of a trip card: distance, duration, average speed and calories, in the card's own
 * text views, with the distance and speed units beside them. Distance and speed are kept in
 * kilometres, so a change of units shows them again converted.
 */
public class TripCardValues {

    private final Context mContext;
    private final TextView mDistance;
    private final TextView mDistanceUnits;
    private final TextView mDuration;
    private final TextView mAverageSpeed;
    private final TextView mSpeedUnits;
    private final TextView mCalories;

    /**
     * Metric until setUnits says otherwise, as in the trips list.
     */
    private User.Units mUnits = User.Units.METRIC;
    private Double mDistanceInKm;
    private Double mAverageSpeedKmh;

    public TripCardValues(View cardContainer, Context context) {
        mContext = context;
        mDistance = (TextView) cardContainer.findViewById(R.id.trip_card_distance);
        mDistanceUnits = (TextView) cardContainer.findViewById(R.id.trip_card_distance_units);
        mDuration = (TextView) cardContainer.findViewById(R.id.trip_card_duration);
        mAverageSpeed = (TextView) cardContainer.findViewById(R.id.trip_card_average_speed);
        mSpeedUnits = (TextView) cardContainer.findViewById(R.id.trip_card_speed_units);
        mCalories = (TextView) cardContainer.findViewById(R.id.trip_card_calories);
        showUnits();
    }

    public User.Units getUnits() {
        return mUnits;
    }

    /**
     * A null value keeps the current units.
     */
    public void setUnits(User.Units units) {
        if (units != null) {
            mUnits = units;
        }
        showUnits();
        showDistance();
        showAverageSpeed();
    }

    public void setDistance(Double distanceInKm) {
        mDistanceInKm = distanceInKm;
        showDistance();
    }

    public void setAverageSpeed(Double averageSpeedKmh) {
        mAverageSpeedKmh = averageSpeedKmh;
        showAverageSpeed();
    }

    /**
     * Shown as hours, minutes and seconds: 3932.4 s gives "1:05:32".
     */
    public void setDuration(Double durationInSeconds) {
        long seconds = durationInSeconds == null ? 0 : durationInSeconds.longValue();
        mDuration.setText(String.format(Locale.US, "%d:%02d:%02d",
                seconds / 3600, (seconds / 60) % 60, seconds % 60));
    }

    /**
     * Rounded to whole calories.
     */
    public void setCalories(Double calories) {
        mCalories.setText(String.valueOf(calories == null ? 0 : Math.round(calories)));
    }

    public String getDistanceText() {
        return mDistance.getText() + " " + mDistanceUnits.getText();
    }

    public String getDurationText() {
        return mDuration.getText().toString();
    }

    public String getAverageSpeedText() {
        return mAverageSpeed.getText() + " " + mSpeedUnits.getText();
    }

    public String getCaloriesText() {
        return mCalories.getText().toString();
    }

    private void showUnits() {
        mDistanceUnits.setText(UiUtils.getAbrevStringForDistanceUnits(mUnits, mContext));
        mSpeedUnits.setText(mUnits == User.Units.METRIC
                ? mContext.getString(R.string.kmph)
                : mContext.getString(R.string.mph));
    }

    private void showDistance() {
        if (mDistanceInKm != null) {
            mDistance.setText(UiUtils.getConvertedDistance(mDistanceInKm, mUnits));
        }
    }

    private void showAverageSpeed() {
        if (mAverageSpeedKmh != null) {
            mAverageSpeed.setText(UiUtils.getConvertedDistance(mAverageSpeedKmh, mUnits));
        }
    }
}
