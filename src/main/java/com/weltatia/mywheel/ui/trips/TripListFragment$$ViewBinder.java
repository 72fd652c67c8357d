/*
 * Binds the views of the trip list layout to the fields of a TripListFragment and wires the
 * enable-GPS button to the fragment's click method. bind and unbind work as a pair: bind fills
 * every view field from the inflated source, and unbind sets the same fields back to null. Each
 * lookup goes through ButterKnife's Finder. findRequiredView finds a view by id, and castView
 * converts it to the field's declared type.
 */
package com.weltatia.mywheel.ui.trips;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class TripListFragment$$ViewBinder<T extends TripListFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id in source and then assigned to the target. TextView and
   * RecyclerView fields go through castView, while plain View fields take the view as returned.
   * The quoted string names the field or method being bound, so a missing view can be reported by
   * name.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.trip_list, "field 'mTripsRecyclerView'");
    target.mTripsRecyclerView = finder.castView(view, R.id.trip_list, "field 'mTripsRecyclerView'");
    view = finder.findRequiredView(source, R.id.all_trips_summary_trip_number, "field 'mTotalNumberOfTrips'");
    target.mTotalNumberOfTrips = finder.castView(view, R.id.all_trips_summary_trip_number, "field 'mTotalNumberOfTrips'");
    view = finder.findRequiredView(source, R.id.all_trips_summary_trips, "field 'mTrips'");
    target.mTrips = finder.castView(view, R.id.all_trips_summary_trips, "field 'mTrips'");
    view = finder.findRequiredView(source, R.id.all_trips_summary_distance, "field 'mTotalDistance'");
    target.mTotalDistance = finder.castView(view, R.id.all_trips_summary_distance, "field 'mTotalDistance'");
    view = finder.findRequiredView(source, R.id.all_trips_summary_time, "field 'mTotalTime'");
    target.mTotalTime = finder.castView(view, R.id.all_trips_summary_time, "field 'mTotalTime'");
    view = finder.findRequiredView(source, R.id.all_trips_summary_time_units, "field 'mTotalTimeUnits'");
    target.mTotalTimeUnits = finder.castView(view, R.id.all_trips_summary_time_units, "field 'mTotalTimeUnits'");
    view = finder.findRequiredView(source, R.id.all_trips_summary_distance_label, "field 'mTotalDistanceLabel'");
    target.mTotalDistanceLabel = finder.castView(view, R.id.all_trips_summary_distance_label, "field 'mTotalDistanceLabel'");
    view = finder.findRequiredView(source, R.id.trip_card_share_region, "field 'mMapContainer'");
    // The field is typed as a plain View, so no cast is needed.
    target.mMapContainer = view;
    view = finder.findRequiredView(source, R.id.no_gps_data_container_with_gps_off, "field 'mNoGPSDataErrorContainer'");
    target.mNoGPSDataErrorContainer = view;
    view = finder.findRequiredView(source, R.id.trip_no_points_container, "field 'mNoPointsDataContainer'");
    target.mNoPointsDataContainer = view;
    view = finder.findRequiredView(source, R.id.trip_details_progress_spinner, "field 'mTripLoadingProgress'");
    target.mTripLoadingProgress = view;
    view = finder.findRequiredView(source, R.id.not_trips_container, "field 'mNoTripContainer'");
    target.mNoTripContainer = view;
    view = finder.findRequiredView(source, R.id.loading_trips, "field 'mLoadingTripsContainer'");
    target.mLoadingTripsContainer = view;
    view = finder.findRequiredView(source, R.id.trip_list_content_container, "field 'mTripListContainer'");
    target.mTripListContainer = view;
    view = finder.findRequiredView(source, R.id.trip_list_last_trip_text, "field 'mLastTripLabel'");
    target.mLastTripLabel = finder.castView(view, R.id.trip_list_last_trip_text, "field 'mLastTripLabel'");
    // The button is not stored in any field. It only gets a click listener that forwards to the
    // fragment's onEnableGPSClick.
    view = finder.findRequiredView(source, R.id.enable_gps_button, "method 'onEnableGPSClick'");
    // DebouncingOnClickListener collapses rapid repeated clicks, so the handler runs once for a
    // burst of taps instead of opening the GPS prompt several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onEnableGPSClick();
      }
    });
  }

  /**
   * Nulls every field that bind assigned, in the same order, so the fragment holds no view
   * references afterwards. The listener set on the enable-GPS button stays on that view, because
   * no field refers to it.
   */
  @Override public void unbind(T target) {
    target.mTripsRecyclerView = null;
    target.mTotalNumberOfTrips = null;
    target.mTrips = null;
    target.mTotalDistance = null;
    target.mTotalTime = null;
    target.mTotalTimeUnits = null;
    target.mTotalDistanceLabel = null;
    target.mMapContainer = null;
    target.mNoGPSDataErrorContainer = null;
    target.mNoPointsDataContainer = null;
    target.mTripLoadingProgress = null;
    target.mNoTripContainer = null;
    target.mLoadingTripsContainer = null;
    target.mTripListContainer = null;
    target.mLastTripLabel = null;
  }
}
