/*
 * Turns the fault groups from FaultFragment.parseFaultList into FaultCardFragment pages.
 * updatePager replaces the group list and notifies the pager. getItemPosition returns
 * POSITION_NONE, so the ViewPager recreates every page and each card is rebuilt from the new
 * groups. getItem takes cause and solution from the first fault of a group, and that text holds
 * for the whole group because groups are keyed on it.
 */
package com.weltatia.mywheel.ui.faults;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.SpUtils;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Manager for the list of {@link FaultCardFragment}. Each page shows one group of faults
 * sharing the same cause and solution.
 */
public class FaultPagerAdapter extends FragmentStatePagerAdapter {

  private Activity mActivity;
  private List<List<UiFault>> mFaultEvents;
  private DeviceInfoServiceCollector mDeviceInfoServiceCollector;

  FaultPagerAdapter(FragmentManager fm, Activity activity, DeviceInfoServiceCollector deviceInfoServiceCollector) {
    super(fm);
    this.mActivity = activity;
    this.mDeviceInfoServiceCollector = deviceInfoServiceCollector;
    mFaultEvents = new ArrayList<>();
  }

  @Override
  public Fragment getItem(int position) {
    // getItem needs at least one group; FaultFragment calls updatePager only with a non-empty
    // fault list.
    if (mFaultEvents.size() == 0) {
      throw new IllegalArgumentException("FaultEvents list is empty");
    }
    if (mFaultEvents.get(position) == null) {
      throw new IllegalArgumentException("No item found at requested position");
    }
    List<UiFault> eventList = mFaultEvents.get(position);
    String code;
    StringBuilder codeString = new StringBuilder();
    String cause = eventList.get(0).cause;
    String solution = eventList.get(0).solution;

    // For example, a group of (3,1) and (3,2) gets the plural label, then dash_separator formatted
    // with 3 and 1, then comma_dash_separator with 3 and 2.
    if (eventList.size() == 1) {
      codeString.append(mActivity.getString(R.string.fault_code));
    } else {
      codeString.append(mActivity.getString(R.string.fault_code_plural));
    }

    for (int i = 0; i < eventList.size(); i++) {
      if (i == 0)
        codeString.append(
            mActivity.getString(R.string.dash_separator, eventList.get(i).category, eventList.get(i).fault));
      else
        codeString.append(
            mActivity.getString(R.string.comma_dash_separator, eventList.get(i).category, eventList.get(i).fault));
    }
    code = codeString.toString();

    // The flag needs a known wheel serial, a firmware version for that serial not below 2.0.0, and
    // a cause equal to the string under category 13, fault 9 in FAULT_CAUSES_MAP.
    final boolean isOverheating = mDeviceInfoServiceCollector.getWheelSerial() != null
        && !SpUtils.versionIsLessThan(
            mDeviceInfoServiceCollector.getFirmwareVersionForSerial(mDeviceInfoServiceCollector.getWheelSerial()),
            "2.0.0")
        && cause.equals(mActivity.getString(UiFaultMap.FAULT_CAUSES_MAP.get(13).get(9)));
    return isOverheating ? FaultCardFragment.newInstance(cause, solution, code, true)
        : FaultCardFragment.newInstance(cause, solution, code, false);
  }

  @Override
  public int getCount() {
    return mFaultEvents.size();
  }

  @Override public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  public void updatePager(Map<String, List<UiFault>> faultGroups) {
    mFaultEvents = new ArrayList<>(faultGroups.values());
    notifyDataSetChanged();
  }
}
