/*
 * Builds three line-chart series (wheel power, rider power, speed) from a trip's data points off
 * the UI thread, then on the UI thread installs them into charts bound from a root view,
 * configures them and reports the outcome through the result handler. The constructor binds the
 * views and clears the charts, doInBackground fills the LineData fields, and onPostExecute reads
 * them. If the trip or its points are null, the constructor stops early and doInBackground then
 * reports failure. Dragging any chart shifts the other two to match, maps the first visible x
 * index to a trip point, moves a single map marker there and updates the three value labels.
 * mCurrentIndex, mMarker and userScrolled are shared by all three drag listeners and moveToPoint.
 */
package com.weltatia.mywheel.sharedui.trips;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.utils.FillFormatter;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.trips.MapInfo;
import com.weltatia.mywheel.service.cloud.models.GeoPoint;
import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.service.cloud.models.TripDataPoint;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.sharedui.common.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTask to make calculations and populate the graph view for the Trip Activity
 */

public class PopulateTripGraphAsync extends AsyncTask<Void, Void, Void> {

    private static final String LOG_TAG = PopulateTripGraphAsync.class.getSimpleName();

    /**
     * Set to false in doInBackground when there are fewer than two points, which makes
     * onPostExecute report false instead of drawing.
     */
    private boolean mCanLoadTrip = true;
    /**
     * Lets the drag listeners send the analytics event at most once per task, whichever chart is
     * dragged first.
     */
    private boolean userScrolled = false;
    private List<TripDataPoint> mPoints;
    private LineData mWheelPowerLineData;
    private LineData mRiderPowerLineData;
    private LineData mSpeedLineData;
    private Fragment mFragment;
    private IResultHandler<Boolean> mHandler;
    private MapboxMap mMap;
    private Marker mMarker;
    private Trip mTrip;
    private Activity mActivity;
    /**
     * Trip point index last shown on the map; a drag that lands on the same index returns early
     * without updating the marker or the labels.
     */
    private int mCurrentIndex = 0;
    private TripCardValues mCardValues;

    @Bind(R.id.card_trip_summary_wheel_power_chart)
    LineChart mWheelPower;
    @Bind(R.id.card_trip_summary_rider_power_chart)
    LineChart mRiderPower;
    @Bind(R.id.card_trip_summary_speed_chart)
    LineChart mSpeed;
    @Bind(R.id.card_trip_summary_rider_power_value)
    TextView mRiderPowerValue;
    @Bind(R.id.card_trip_summary_wheel_power_value)
    TextView mWheelPowerValue;
    @Bind(R.id.card_trip_summary_speed_value)
    TextView mSpeedValue;

    /**
     * Returns 0 as the fill line position, so filled areas are drawn down to the y = 0 baseline
     * rather than to the chart's minimum.
     */
    @SuppressWarnings("ConstantNamingConvention")
    private final FillFormatter mFillFormatter = new FillFormatter() {
        @Override
        public float getFillLinePosition(LineDataSet dataSet, LineData dataProvider,
                                                      float chartMaxY, float chartMinY) {
            return 0;
        }
    };

    /**
     * The handler is stored before any check, so failure can still be reported through it even
     * when the trip or its points are null.
     */
    @SuppressWarnings("AccessStaticViaInstance")
    public PopulateTripGraphAsync(final Trip trip, final View rootView,
            IResultHandler<Boolean> handler, Fragment fragment, TripCardValues cardValues,
            MapboxMap map, Activity activity) {
        super();
        mHandler = handler;

        // Returning early leaves every field but the handler unset and no views bound.
        if (trip == null) {
            SpLog.i(LOG_TAG, "Trip cannot be null");
            return;
        }

        if (trip.getPoints() == null) {
            SpLog.i(LOG_TAG, "Points cannot be null");
            return;
        }

        this.mTrip = trip;
        mPoints = mTrip.getPoints();
        mFragment = fragment;
        mCardValues = cardValues;
        mMap = map;
        this.mActivity = activity;
        ButterKnife.bind(this, rootView);

        // Clearing is done on the UI thread because chart views may only be touched there, and the
        // views must already be bound at this point.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWheelPower.clear();
                mRiderPower.clear();
                mSpeed.clear();
            }
        });
    }

    /**
     * VISIBLE_POINTS is the width of each chart's visible x window; POINT_PADDING is the number of
     * placeholder positions placed before the first trip point, so graph index i reads trip point
     * i - POINT_PADDING.
     */
    private static final int VISIBLE_POINTS = 60;
    private static final int POINT_PADDING = 31;

    @SuppressWarnings("CollectionDeclaredAsConcreteClass")
    @Override
    protected Void doInBackground(Void... params) {
        // With fewer than two points there is nothing to plot; mCanLoadTrip makes onPostExecute
        // report false.
        if (null == mPoints || 2 > mPoints.size()) {
            SpLog.i(LOG_TAG, "trip has less than 2 points");
            mCanLoadTrip = false;
            return null;
        }

        ArrayList<String> labelsGraph = new ArrayList<>();
        ArrayList<Entry> wheelPower = new ArrayList<>();
        ArrayList<Entry> riderPower = new ArrayList<>();
        ArrayList<Entry> speed = new ArrayList<>();

        // Adds 31 labels, from -31 to -1, that get no entries of their own, so labelsGraph ends up
        // POINT_PADDING longer than each entry list.
        for (int i = -POINT_PADDING; i < 0; i++) {
            labelsGraph.add(String.valueOf(i));
        }

        // MapInfo is generated on demand and cached on the trip because lastValidIndex is read
        // from it just below.
        if (mTrip.mapInfo == null) {
            mTrip.mapInfo = MapInfo.generateMapInfo(mPoints);
        }

        int maxGraphPoint = mTrip.mapInfo.lastValidIndex;


        // Stops at the smaller of the last point index and lastValidIndex, each shifted by
        // POINT_PADDING. Example: 100 points and lastValidIndex 80 give i from 0 to 111.
        for (int i = 0; i < mPoints.size() + POINT_PADDING && i <= maxGraphPoint + POINT_PADDING; i++) {

            // Padding slots and the final position get the placeholder value -4 instead of data.
            // Example with 100 points and lastValidIndex 80: i from 0 to 30 and i = 111 are
            // placeholders, while i from 31 to 110 read trip points 0 to 79.
            if (i < POINT_PADDING ||
                    i == maxGraphPoint + POINT_PADDING ||
                    i == mPoints.size()-1 + POINT_PADDING
                    ) {
                labelsGraph.add(String.valueOf(i));
                wheelPower.add(new Entry(-4, i));
                riderPower.add(new Entry(-4, i));
                speed.add(new Entry(-4, i));
                continue;
            }

            TripDataPoint item = mPoints.get(i - POINT_PADDING);
            // A null value raises an exception here and skips the rest of that point, but its
            // label is already added. If the speed read fails after the two power entries were
            // added, the lists end up with unequal lengths.
            try {
                labelsGraph.add(String.valueOf(i));
                // Battery power is rounded to whole watts and then reduced by scaleWheelPower
                // before it is plotted.
                float wheelPowerY = scaleWheelPower(Math.round(item.getWheelData().getBatteryPower().floatValue()));
                float riderPowerY = item.getWheelData().getRiderPower().floatValue();
                wheelPower.add(new Entry(wheelPowerY, i));
                riderPower.add(new Entry(riderPowerY, i));
                speed.add(new Entry(item.getWheelData().getSpeed().floatValue(), i));
            } catch(Exception e) {
                SpLog.i(LOG_TAG, "Error: unexpected exception when trying to populate trip graph", e);
            }
        }

        // Colours come from the fragment's resources, so data is built only while the fragment is
        // attached; otherwise the LineData fields stay null and nothing is drawn.
        if (mFragment.isAdded()) {
            if (1 <= labelsGraph.size()) {

                LineDataSet wheelDataSet = new LineDataSet(wheelPower, "Wheel Power");
                applyDefaultLineDataSetParams(wheelDataSet);
                wheelDataSet.setColor(mFragment.getResources().getColor(R.color.sp_red));
                wheelDataSet.setFillColor(mFragment.getResources().getColor(R.color.sp_red));
                // LineData is created only when there is more than one entry; otherwise the field
                // stays null and onPostExecute skips that chart.
                if (1 < wheelPower.size()) {
                    mWheelPowerLineData = new LineData(labelsGraph, wheelDataSet);

                }

                LineDataSet riderDataSet = new LineDataSet(riderPower, "Rider Power");
                applyDefaultLineDataSetParams(riderDataSet);
                riderDataSet.setColor(mFragment.getResources().getColor(R.color.rider_power));
                riderDataSet.setFillColor(mFragment.getResources().getColor(R.color.rider_power));
                if (1 < riderPower.size()) {
                    mRiderPowerLineData = new LineData(labelsGraph, riderDataSet);

                }

                LineDataSet speedDataSet = new LineDataSet(speed, "Speed");
                applyDefaultLineDataSetParams(speedDataSet);
                speedDataSet.setColor(mFragment.getResources().getColor(R.color.grey_60));
                speedDataSet.setFillColor(mFragment.getResources().getColor(R.color.grey_60));
                if (1 < speed.size()) {
                    mSpeedLineData = new LineData(labelsGraph, speedDataSet);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // False is reported whatever the fragment state is; true is reported only while the
        // fragment is attached, and nothing is reported otherwise.
        if (!mCanLoadTrip) {
            mHandler.handleResult(false);
        } else if(mFragment.isAdded()) {
            if(mWheelPowerLineData != null) {
                mWheelPower.setFillFormatter(mFillFormatter);
                mWheelPower.setViewPortOffsets(0,0,0,0);
                mWheelPower.setData(mWheelPowerLineData);
                // Each chart receives the other two as the charts to keep aligned while it is
                // dragged.
                applyDefaultChartParams(mWheelPower, mRiderPower, mSpeed);
            }

            if(mRiderPowerLineData != null) {
                mRiderPower.setFillFormatter(mFillFormatter);
                // setScaleY(-1) is the View method that mirrors the whole chart vertically, so the
                // rider power fill appears to grow downward.
                mRiderPower.setScaleY(-1);
                mRiderPower.setViewPortOffsets(0,0,0,0);
                mRiderPower.setData(mRiderPowerLineData);
                applyDefaultChartParams(mRiderPower, mWheelPower, mSpeed);
            }

            if(mSpeedLineData != null) {
                mSpeed.setViewPortOffsets(0,0,0,0);
                mSpeed.setData(mSpeedLineData);
                applyDefaultChartParams(mSpeed, mWheelPower, mRiderPower);
            }


            // All three charts are redrawn, including any whose data stayed null.
            mRiderPower.invalidate();
            mSpeed.invalidate();
            mWheelPower.invalidate();

            mHandler.handleResult(true);
            // Puts the marker on the first trip point that has a location.
            moveToPoint(0);
        }
    }

    /**
     * Installs a drag listener on chart that copies its horizontal position to chart2 and chart3
     * and updates the map and labels. It then turns off axes, legend, zoom and highlighting, which
     * leaves dragging through a VISIBLE_POINTS-wide window as the only interaction.
     */
    private void applyDefaultChartParams(final LineChart chart, final LineChart chart2,
            final LineChart chart3) {
        chart.setOnChartGestureListener(new com.github.mikephil.charting.listener.OnChartGestureListener() {
            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX,
                    float velocityY) {
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            }

            // Of all the gesture callbacks, only translation does any work.
            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                final LineChart[] charts = {chart2, chart3};
                syncCharts(chart, charts);
                // A nonzero lowest visible index is reduced by one and capped at the last point.
                // Example with 100 points: index 40 gives trip index 39, and 150 gives 99.
                int tripPosition = chart.getLowestVisibleXIndex();
                if(tripPosition != 0){
                    tripPosition--;
                }

                if(tripPosition >= mPoints.size()) {
                    tripPosition = mPoints.size()-1;
                }

                // Returning when the index is unchanged skips redundant marker moves and label
                // updates during small drags.
                if(mCurrentIndex == tripPosition) {
                    return;
                } else {
                    mCurrentIndex = tripPosition;
                    moveToPoint(mCurrentIndex);
                }

                int wheelPower = 0;
                int riderPower = 0;
                double speed = 0.0;

                TripDataPoint item = mPoints.get(mCurrentIndex);

                //position may be a buffered padding in the graphs
                if (0 != mCurrentIndex && mCurrentIndex < mPoints.size()) {
                    // Index 0 keeps the zero defaults. A failure partway keeps whatever values
                    // were read before it.
                    try {
                        wheelPower = item.getWheelData().getBatteryPower().intValue();
                        riderPower = item.getWheelData().getRiderPower().intValue();
                        speed = item.getWheelData().getSpeed();
                    } catch (Exception e) {
                        SpLog.i(LOG_TAG, "Found invalid data in trip point", e);
                    }
                }

                // The card's unit setting picks the speed label and is also passed to
                // UiUtils.getConvertedDistance to convert the stored speed.
                String speedUnits = User.Units.METRIC == mCardValues.getUnits() ?
                        mFragment.getString(R.string.kmph) : mFragment.getString(R.string.mph);

                String wattsUnits = mFragment.getString(R.string.watts);

                // Applies the same reduction that was used for the plotted wheel power.
                wheelPower = scaleWheelPower(wheelPower);

                mWheelPowerValue.setText(String.format("%s %s", String.valueOf(wheelPower), wattsUnits));
                mRiderPowerValue.setText(String.format("%s %s", String.valueOf(riderPower), wattsUnits));
                mSpeedValue.setText(String.format("%s %s", UiUtils.getConvertedDistance(speed,
                        mCardValues.getUnits()), speedUnits));

                // userScrolled is shared by the listeners of all three charts, so the analytics
                // event is sent only once per task.
                if (!userScrolled) {
                    userScrolled = true;
                    SegmentUtils.userScrolledTripData(mActivity);
                }
            }
        });

        // Limits each chart to a window of VISIBLE_POINTS x positions at a time.
        chart.setVisibleXRange(VISIBLE_POINTS);
        chart.setHighlightEnabled(false);
        chart.getXAxis().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setDragDecelerationEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setDescription("");
        chart.setDrawGridBackground(false);
        chart.getLegend().setEnabled(false);
    }

    /**
     * Subtracts 5 watts and floors the result at 0; for example, 3 becomes 0 and 120 becomes 115.
     */
    private int scaleWheelPower(int power) {
        power -= 5;

        if (power < 0) {
            power = 0;
        }
        return power;
    }

    /**
     * Gives every series a smoothed, filled cubic line with no point circles and no value labels.
     */
    private static void applyDefaultLineDataSetParams(LineDataSet dataSet) {
        dataSet.setCubicIntensity(0.2f);
        dataSet.setDrawFilled(true);
        dataSet.setDrawCubic(true);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
    }

    /**
     * Method that will be called every time the main graph is updated, this sync all the other
     * graphs to match it.
     * @param chartParent The main graph that was updated
     * @param charts The other 2 graphs that needs to match the main graph
     */
    private void syncCharts(LineChart chartParent, LineChart... charts) {
        // getValues writes the 3x3 matrix as nine floats; only the x scale, x translation and x
        // skew are copied, so each target chart keeps its own vertical values.
        float[] srcVals = new float[9];
        float[] dstVals = new float[9];

        chartParent.getViewPortHandler().getMatrixTouch().getValues(srcVals);
        for (LineChart chart : charts) {
            Matrix tempMatrix = chart.getViewPortHandler().getMatrixTouch();

            tempMatrix.getValues(dstVals);
            dstVals[Matrix.MSCALE_X] = srcVals[Matrix.MSCALE_X];
            dstVals[Matrix.MTRANS_X] = srcVals[Matrix.MTRANS_X];
            dstVals[Matrix.MSKEW_X] = srcVals[Matrix.MSKEW_X];

            tempMatrix.setValues(dstVals);
            // Applies the changed matrix to the target's viewport, and the true argument also
            // redraws it.
            chart.getViewPortHandler().refresh(tempMatrix, chart, true);
        }
    }

    /**
     * Scans forward from graphPosition to the first point that has a location and moves the single
     * marker there, creating the marker on first use. If no point from that index on has a
     * location, the marker stays where it was.
     */
    private void moveToPoint(int graphPosition) {

        GeoPoint point = null;

        for (int index = graphPosition; index < mPoints.size(); index++) {
            TripDataPoint dataPoint = mPoints.get(index);
            point = dataPoint.getLocation();
            if (null != point) {
                break;
            }
        }

        if (null != point) {
            LatLng position = new LatLng(point.getLatitude(), point.getLongitude());
            if (null != mMarker) {
                mMarker.setPosition(position);
            } else {
                mMarker = mMap.addMarker(new MarkerOptions().position(position));
            }
        }
    }

}
