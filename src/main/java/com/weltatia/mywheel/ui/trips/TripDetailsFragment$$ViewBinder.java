/*
 * Wires views from a TripDetailsFragment layout into the fragment's fields and click handlers, and
 * later clears those fields. bind looks up each id in the source through the Finder, casts the
 * view when the field's type is narrower than View, and attaches click listeners that call the
 * fragment's handler methods. unbind sets the same twelve fields back to null. bind must run
 * before the fragment touches any of these fields, and after unbind they are null again.
 */
package com.weltatia.mywheel.ui.trips;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class TripDetailsFragment$$ViewBinder<T extends TripDetailsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing view makes findRequiredView fail, and the quoted description, naming the field or
   * method, appears in that error. Every id listed here must therefore exist in whatever view the
   * fragment binds.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.trip_detail_trip_container, "field 'mCardContainer'");
    target.mCardContainer = view;
    view = finder.findRequiredView(source, R.id.trip_details_no_points_container, "field 'mNoPointsContainer'");
    target.mNoPointsContainer = view;
    view = finder.findRequiredView(source, R.id.trip_details_progress_spinner, "field 'mTripLoadingProgress'");
    target.mTripLoadingProgress = view;
    view = finder.findRequiredView(source, R.id.no_gps_data_container_with_gps_off, "field 'mNoGPSDataWithGPSOffContainer'");
    target.mNoGPSDataWithGPSOffContainer = view;
    view = finder.findRequiredView(source, R.id.map_container, "field 'mMapContainer'");
    target.mMapContainer = view;
    view = finder.findRequiredView(source, R.id.trip_details_graph_progress_spinner, "field 'mTripDetailsGraphProgressSpinner'");
    // castView is used only where the field is typed narrower than View, so a widget of the wrong
    // type is reported with its id and field name.
    target.mTripDetailsGraphProgressSpinner = (ProgressBar) finder.castView(view, R.id.trip_details_graph_progress_spinner, "field 'mTripDetailsGraphProgressSpinner'");
    view = finder.findRequiredView(source, R.id.trip_graph_container, "field 'mTripGraphContainer'");
    target.mTripGraphContainer = view;
    view = finder.findRequiredView(source, R.id.progress_text, "field 'progressTextView'");
    target.progressTextView = (TextView) finder.castView(view, R.id.progress_text, "field 'progressTextView'");
    view = finder.findRequiredView(source, R.id.slide_up_permissions_layout, "field 'mPermissionsPanel'");
    target.mPermissionsPanel = view;
    view = finder.findRequiredView(source, R.id.permission_image, "field 'mPermissionImage'");
    target.mPermissionImage = (ImageView) finder.castView(view, R.id.permission_image, "field 'mPermissionImage'");
    view = finder.findRequiredView(source, R.id.permission_message, "field 'mPermissionMessage'");
    target.mPermissionMessage = (TextView) finder.castView(view, R.id.permission_message, "field 'mPermissionMessage'");
    // This id is both a field and a click target, so a single lookup feeds both the cast below and
    // the listener.
    view = finder.findRequiredView(source, R.id.enable_permission_button, "field 'mEnablePermissionButton' and method 'onEnableStoragePermissionsClick'");
    target.mEnablePermissionButton = (Button) finder.castView(view, R.id.enable_permission_button, "field 'mEnablePermissionButton'");
    // DebouncingOnClickListener ignores clicks that follow too quickly after a handled one, so a
    // double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEnableStoragePermissionsClick();
      }
    });
    // The next three ids are click targets only; no field keeps them, which is why unbind has
    // nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.enable_gps_button, "method 'onEnableGPSClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEnableGPSClick();
      }
    });
    view = finder.findRequiredView(source, R.id.back, "method 'onCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancel();
      }
    });
    view = finder.findRequiredView(source, R.id.share_button, "method 'onSharePermissionsClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSharePermissionsClick();
      }
    });
  }

  /**
   * Only the field references are dropped here; the listeners set in bind remain attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.mCardContainer = null;
    target.mNoPointsContainer = null;
    target.mTripLoadingProgress = null;
    target.mNoGPSDataWithGPSOffContainer = null;
    target.mMapContainer = null;
    target.mTripDetailsGraphProgressSpinner = null;
    target.mTripGraphContainer = null;
    target.progressTextView = null;
    target.mPermissionsPanel = null;
    target.mPermissionImage = null;
    target.mPermissionMessage = null;
    target.mEnablePermissionButton = null;
  }
}
