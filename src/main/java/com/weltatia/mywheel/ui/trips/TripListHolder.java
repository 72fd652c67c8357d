/*
 * Shows one trip on a card in the trip list: start time, duration and distance, plus a date line
 * when bound as a header. bindTrip stores the trip in mLocalTrip, which the click listeners set up
 * in the constructor read, so before binding taps and long presses do nothing. A tap saves the
 * adapter position to shared preferences, posts a details request on the bus and reports an event
 * through SegmentUtils, chosen by the trip's position and age. A long press opens a delete dialog
 * that calls TripSyncer and, on the UI thread, hides the progress view and toasts the outcome.
 */
package com.weltatia.mywheel.ui.trips;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.DateUtils;
import com.weltatia.mywheel.service.cloud.data.trips.TripSyncer;
import com.weltatia.mywheel.service.cloud.data.trips.TripUtils;
import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.sharedui.common.UiUtils;
import com.weltatia.mywheel.sharedui.progress.ProgressView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.threeten.bp.ZonedDateTime;

public class TripListHolder extends RecyclerView.ViewHolder {

    protected View mCardContainer;
    private final Bus mBus;
    private final ProgressView mProgressView;
    private final TripSyncer mTripSyncer;
    /**
     * Null until bindTrip runs; both click listeners check it before doing anything.
     */
    private Trip mLocalTrip;
    private final TextView mStartTime;
    private final TextView mDuration;
    private final TextView mLength;
    private final TextView mHeaderDate;
    private final User.Units mUnits;
    private final Activity mActivity;
    private final RecyclerArrayAdapter<Trip, TripListHolder> mAdapter;

    public TripListHolder(final View itemView,
                          final ProgressView progressView,
                          final Bus bus,
                          final User.Units units,
                          final Activity activity,
                          final RecyclerArrayAdapter<Trip, TripListHolder> adapter,
                          final TripSyncer tripSyncer) {
        super(itemView);
        mBus = bus;
        mProgressView = progressView;
        mUnits = units;
        mActivity = activity;
        mAdapter = adapter;
        mTripSyncer = tripSyncer;
        mStartTime = (TextView) itemView.findViewById(R.id.list_item_trip_time);
        mDuration = (TextView) itemView.findViewById(R.id.list_item_trip_duration);
        mLength = (TextView) itemView.findViewById(R.id.list_item_trip_length);
        mHeaderDate = (TextView) itemView.findViewById(R.id.list_item_trip_header_date);
        mCardContainer = itemView.findViewById(R.id.trip_detail_trip_container);

        // Returning false when no trip is bound leaves the long press unconsumed.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean handled = true;
                if (mLocalTrip == null) {
                    handled = false;
                } else {
                    promptDeleteTrip();
                }
                return handled;
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocalTrip == null) {
                    return;
                }
                // The position is written under a fixed key in private preferences before the
                // details event is posted; apply() writes it asynchronously.
                SharedPreferences.Editor sp = mActivity.getSharedPreferences("SP_PREFS", Context.MODE_PRIVATE).edit();
                sp.putInt("PREF_KEY_TRIP_LIST_POSITION", getAdapterPosition());
                sp.apply();
                // Only the trip id travels on the bus, not the Trip object.
                mBus.post(new TripListFragment.RequestTripDetailsEvent(mLocalTrip.id));
                // Position 0 counts as the most recent trip; any other position, including
                // NO_POSITION (-1) when the holder is not bound to an adapter position, goes to
                // userOpenedPreviousTrip.
                if (getAdapterPosition() == 0) {
                    SegmentUtils.userOpenedMostRecentTripEvent(mActivity);
                } else {
                    userOpenedPreviousTrip();
                }
            }
        });
    }

    protected void userOpenedPreviousTrip() {
       // The day count is bucketed: 0 is same day, and any other value up to 7 (negative ones
       // included) falls in the second bucket. For example, 10 days gives "8 to 14 Days" and 40
       // gives ">31 Days".
       long numberOfDays = DateUtils.daysDiff(Calendar.getInstance(), DateUtils.toCalendar(mLocalTrip.start));
        if (numberOfDays == 0){
            SegmentUtils.userOpenedPreviousTrip("Same Day", mActivity);
        }else if(numberOfDays <= 7){
            SegmentUtils.userOpenedPreviousTrip("1 to 7 Days", mActivity);
        }else if(numberOfDays <= 14){
            SegmentUtils.userOpenedPreviousTrip("8 to 14 Days", mActivity);
        }else if(numberOfDays <= 31){
            SegmentUtils.userOpenedPreviousTrip("15 to 31 Days", mActivity);
        }else{
            SegmentUtils.userOpenedPreviousTrip(">31 Days", mActivity);
        }
    }

    /**
     * bind trip information to card
     * @param trip
     */
    public void bindTrip(Trip trip) {
        // The trip is stored before the text is filled so the click listeners see the same trip
        // the card shows.
        mLocalTrip = trip;
        populateStartTimeText(DateUtils.getZoned(trip.start));
        populateDurationText(TripUtils.getTripDurationInMinutes(trip));
        populateDistance(trip.distance);
    }

    /**
     * Only trip.start is used; position, parent and holder have no effect. The header reads as
     * short month, day and year, with the month named in the locale of the activity's resource
     * configuration.
     */
    public void bindHeader(final Trip trip, final int position, final Fragment parent, @SuppressWarnings("UnusedParameters") final TripListHolder holder) {
        Calendar c = Calendar.getInstance();
        c.setTime(trip.start);
        String monthText = c.getDisplayName(Calendar.MONTH, Calendar.SHORT, mActivity.getResources().getConfiguration().locale);
        int day =c.get(Calendar.DAY_OF_MONTH);
        int year =c.get(Calendar.YEAR);
        mHeaderDate.setText(monthText+" "+day+", "+year);
    }

    /**
     * populates the trip start time text
     */
    private void populateStartTimeText(ZonedDateTime zonedStart) {
        // "hh:mm a" gives a two-digit 12-hour clock with the default locale's AM/PM marker;
        // removeLeadingZero then turns "09:05 AM" into "9:05 AM".
        String formattedStart = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(zonedStart.toInstant().toEpochMilli()));
        formattedStart = removeLeadingZero(formattedStart);
        mStartTime.setText(formattedStart);
    }

    private void populateDurationText(long minutes) {
        // Zero minutes shows the "less than one minute" string; any other count is passed as the
        // format argument of minutes_parameter.
        if (0 == minutes) {
            mDuration.setText(mActivity.getString(R.string.less_than_one_minute));
        } else {
            mDuration.setText(mActivity.getString(R.string.minutes_parameter, minutes));
        }
    }

    private void populateDistance(Double distance) {
        String units = UiUtils.getAbrevStringForDistanceUnits(mUnits, mActivity);
        // A null or exactly zero distance shows the zero_distance string with the unit
        // abbreviation; otherwise the converted value loses a leading '0' and has the abbreviation
        // appended.
        if (null == distance || 0.0 == distance) {
            mLength.setText(mActivity.getString(R.string.zero_distance, units));
        } else {
            String formattedDistance = removeLeadingZero(UiUtils.getConvertedDistance(distance, mUnits));
            mLength.setText(formattedDistance + " " + units);
        }
    }

    private void promptDeleteTrip() {
        // Index 0 is delete and index 1 is cancel; the listener returns only on 1, so any other
        // index deletes.
        final CharSequence[] prompt = {mActivity.getString(R.string.delete_trip), mActivity.getString(R.string.cancel)};

        new AlertDialog.Builder(mActivity).setItems(prompt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@SuppressWarnings("UnusedParameters") final DialogInterface dialog,
                                final int which) {
                if (1 == which) {
                    return;
                } else {
                    // The progress view is shown before the delete call; both result callbacks
                    // hide it.
                    mProgressView.showProgress(mActivity.getString(R.string.deleting_trip));
                    // mLocalTrip is read when the dialog item is chosen, so the trip deleted is
                    // whichever one the holder is bound to at that moment.
                    mTripSyncer.deleteTrip(mLocalTrip, new IResultHandler<Void>() {
                        @Override
                        public void handleResult(Void result) {
                            // runOnUiThread posts the view updates to the UI thread whichever
                            // thread the handler is called on.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressView.hideProgress();
                                    // The toast is given a Handler on the activity's main looper.
                                    UiUtils.toast(new Handler(mActivity.getMainLooper()),
                                            R.string.deleted_trip,
                                            mActivity);
                                }
                            });
                        }

                        @Override
                        public void handleException(Exception e) {
                            // Same UI-thread handoff as the success path, with the failure message
                            // instead.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressView.hideProgress();
                                    UiUtils.toast(new Handler(mActivity.getMainLooper()),
                                            R.string.delete_trip_failed,
                                            mActivity);
                                }
                            });
                        }
                    });
                }
            }
        }).show();
    }

    private static String removeLeadingZero(String string) {
        // An empty string raises StringIndexOutOfBoundsException here. Only one zero is removed,
        // so "00" becomes "0".
        char firstChar = string.charAt(0);
        if ('0' == firstChar) {
            string = string.substring(1);
        }
        return string;
    }
}
