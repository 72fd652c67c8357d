/*
 * ButterKnife binder for ConnectionFragment. It implements ViewBinder directly, so there is no
 * parent bind to call. bind looks up eight views in the fragment's layout, casts the typed ones
 * and assigns them to the fragment's package-visible fields. It attaches debouncing click
 * listeners that call onEnableBluetooth and onSearchAgain. unbind clears the eight fields; the
 * listeners stay on their views.
 */
package com.weltatia.mywheel.sharedui.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;
import com.victor.loading.rotate.RotateLoading;

public class ConnectionFragment$$ViewBinder<T extends ConnectionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // castView checks the type and reports the field named in the text if the view is not a
    // RecyclerView.
    view = finder.castView(finder.findRequiredView(source, R.id.scan_device_list, "field 'mScanDeviceList'"), R.id.scan_device_list, "field 'mScanDeviceList'");
    target.mScanDeviceList = (RecyclerView) view;
    // A single lookup serves both the button field and its click handler, which is why the text
    // names both.
    view = finder.findRequiredView(source, R.id.enable_bluetooth_button, "field 'mEnableBluetoothButton' and method 'onEnableBluetooth'");
    target.mEnableBluetoothButton = (Button) finder.castView(view, R.id.enable_bluetooth_button, "field 'mEnableBluetoothButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onEnableBluetooth();
        }
      });
    // Same pattern as the Bluetooth button: the field is assigned and the listener is attached to
    // the same view.
    view = finder.findRequiredView(source, R.id.search_for_wheels_button, "field 'mSearchForWheelsButton' and method 'onSearchAgain'");
    target.mSearchForWheelsButton = (Button) finder.castView(view, R.id.search_for_wheels_button, "field 'mSearchForWheelsButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onSearchAgain();
        }
      });
    view = finder.castView(finder.findRequiredView(source, R.id.searching_for_wheels_container, "field 'mScanProgressLayout'"), R.id.searching_for_wheels_container, "field 'mScanProgressLayout'");
    target.mScanProgressLayout = (LinearLayout) view;
    view = finder.castView(finder.findRequiredView(source, R.id.rotating_loading_bar, "field 'mRotatingLoadingBar'"), R.id.rotating_loading_bar, "field 'mRotatingLoadingBar'");
    target.mRotatingLoadingBar = (RotateLoading) view;
    view = finder.castView(finder.findRequiredView(source, R.id.no_wheels_found_text, "field 'mNoWheelsFound'"), R.id.no_wheels_found_text, "field 'mNoWheelsFound'");
    target.mNoWheelsFound = (TextView) view;
    // Containers are kept as plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.enable_bluetooth_container, "field 'mEnableBluetoothContainer'");
    target.mEnableBluetoothContainer = view;
    view = finder.findRequiredView(source, R.id.scan_list_container, "field 'mScanListContainer'");
    target.mScanListContainer = view;
  }

  /**
   * Clears the field references only; the fragment must not touch these views after this call.
   */
  @Override public void unbind(T target) {
    target.mScanDeviceList = null;
    target.mEnableBluetoothButton = null;
    target.mSearchForWheelsButton = null;
    target.mScanProgressLayout = null;
    target.mRotatingLoadingBar = null;
    target.mNoWheelsFound = null;
    target.mEnableBluetoothContainer = null;
    target.mScanListContainer = null;
  }
}
