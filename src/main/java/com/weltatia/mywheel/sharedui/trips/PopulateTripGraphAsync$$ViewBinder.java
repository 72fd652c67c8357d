/*
 * Looks up the six chart and value views of PopulateTripGraphAsync inside a source view by
 * resource id, casts each one to its field type and assigns it, then sets those same fields back
 * to null on unbind.
 */
package com.weltatia.mywheel.sharedui.trips;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;
import com.weltatia.mywheel.R;

public class PopulateTripGraphAsync$$ViewBinder<T extends PopulateTripGraphAsync> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from source, so all six ids must exist in the
   * layout handed to bind; each quoted string names the field in the error that is raised.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card_trip_summary_wheel_power_chart, "field 'mWheelPower'");
    target.mWheelPower = (LineChart) finder.castView(view, R.id.card_trip_summary_wheel_power_chart, "field 'mWheelPower'");
    view = finder.findRequiredView(source, R.id.card_trip_summary_rider_power_chart, "field 'mRiderPower'");
    target.mRiderPower = (LineChart) finder.castView(view, R.id.card_trip_summary_rider_power_chart, "field 'mRiderPower'");
    view = finder.findRequiredView(source, R.id.card_trip_summary_speed_chart, "field 'mSpeed'");
    target.mSpeed = (LineChart) finder.castView(view, R.id.card_trip_summary_speed_chart, "field 'mSpeed'");
    view = finder.findRequiredView(source, R.id.card_trip_summary_rider_power_value, "field 'mRiderPowerValue'");
    target.mRiderPowerValue = (TextView) finder.castView(view, R.id.card_trip_summary_rider_power_value, "field 'mRiderPowerValue'");
    view = finder.findRequiredView(source, R.id.card_trip_summary_wheel_power_value, "field 'mWheelPowerValue'");
    target.mWheelPowerValue = (TextView) finder.castView(view, R.id.card_trip_summary_wheel_power_value, "field 'mWheelPowerValue'");
    view = finder.findRequiredView(source, R.id.card_trip_summary_speed_value, "field 'mSpeedValue'");
    target.mSpeedValue = (TextView) finder.castView(view, R.id.card_trip_summary_speed_value, "field 'mSpeedValue'");
  }

  /**
   * Clears exactly the fields that bind set, so the target holds no views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mWheelPower = null;
    target.mRiderPower = null;
    target.mSpeed = null;
    target.mRiderPowerValue = null;
    target.mWheelPowerValue = null;
    target.mSpeedValue = null;
  }
}
