/*
 * Shows the wheel's active faults and hazards as swipeable cards, one card for each shared cause
 * and solution text. Once onStart registers it on the Otto bus, each fault or hazard event, and
 * each resume, rebuilds both sets from the injected handlers' maps. It then drops unreported
 * pairs, groups the rest in parseFaultList and hands the groups to a FaultPagerAdapter on the UI
 * thread. An empty result, or a disconnect event, finishes the host activity. mPagerAdapter is
 * created in onCreateView, which runs before onStart lets any event arrive.
 */
package com.weltatia.mywheel.ui.faults;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.WheelFaultHandler;
import com.weltatia.mywheel.service.bluetooth.WheelHazardHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import me.relex.circleindicator.CircleIndicator;

public class FaultFragment extends Fragment {

  /**
   * Set by the Dagger component in onCreate, before onStart registers on mBus.
   */
  @Inject public Bus mBus;
  @Inject public WheelFaultHandler mWheelFaultHandler;
  @Inject public WheelHazardHandler mWheelHazardHandler;
  @Inject public DeviceInfoServiceCollector mDeviceInfoServiceCollector;

  @Bind(R.id.contact_support_fault_screen) public TextView supportText;
  @Bind(R.id.fault_card_number) public TextView cardNumber;
  @Bind(R.id.fault_view_pager) public ViewPager mPager;

  private Activity mActivity;
  private FaultPagerAdapter mPagerAdapter;

  /**
   * Both sets are replaced wholesale on each refresh, so a pair the handler no longer lists
   * disappears from the cards.
   */
  protected Set<UiFault> mActiveFaults = new HashSet<>();
  protected Set<UiFault> mActiveHazards = new HashSet<>();

  public static FaultFragment newInstance() {
    return new FaultFragment();
  }

  @Override public void setArguments(Bundle b) {
    super.setArguments(b);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mActivity = getActivity();
    final CoreServiceActivity coreServiceActivity = (CoreServiceActivity) mActivity;
    // The host must be a CoreServiceActivity or this cast throws ClassCastException.
    coreServiceActivity.getSpDaggerComponent().inject(this);
    // The retained instance keeps its injected fields across configuration changes, so onCreate
    // runs once while onCreateView runs again for each new activity.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
    // Re-read here because a retained fragment can be attached to a new activity after a
    // configuration change.
    mActivity = getActivity();
    final View v = inflater.inflate(R.layout.fault_screen, container, false);
    ButterKnife.bind(this, v);
    setupPager();

    // Lets links in the support text respond to taps.
    supportText.setMovementMethod(LinkMovementMethod.getInstance());
    return v;
  }

  @Override public void onStart() {
    super.onStart();
    // Events reach the subscriber methods only between this register and the unregister in onStop.
    mBus.register(this);
  }

  @Override public void onStop() {
    mBus.unregister(this);
    super.onStop();
  }

  @Override public void onResume() {
    super.onResume();

    // Events posted while stopped were missed, so the handlers' current maps are read again.
    displayFaultsAndHazards();
  }

  @Subscribe public void onWheelUiHazard(WheelHazardHandler.WheelUiHazardEvent event) {
    displayFaultsAndHazards();
  }

  @Subscribe public void onWheelUiFaultEvent(WheelFaultHandler.WheelUiFaultEvent event) {
    displayFaultsAndHazards();
  }

  protected void displayFaultsAndHazards() {

    updateFaults();
    updateHazards();

    // Both sets must be refreshed before combining, or a card would show stale pairs.
    sendFaultsAndHazardsToUi(combineFaultsAndHazards());
  }

  @Subscribe
  public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
    switch (event.getState()) {
      case DISCONNECTED:
        // clear faults off ui
        mActiveFaults.clear();
        // An empty list makes sendFaultsAndHazardsToUi finish the activity.
        sendFaultsAndHazardsToUi(new ArrayList<UiFault>());
        break;
    }
  }

  protected void updateHazards() {
    mActiveHazards = new HashSet<>();
    // Each pair in the map becomes one UiFault, and equal pairs collapse because UiFault equality
    // uses only category and fault.
    for (Map.Entry<Integer, Set<Integer>> entry : mWheelHazardHandler.getHazardMap().entrySet()) {
      for (Integer fault : entry.getValue()) {
        mActiveHazards.add(new UiFault(entry.getKey(), fault));
      }
    }
  }

  protected void updateFaults() {
    mActiveFaults = new HashSet<>();
    for (Map.Entry<Integer, Set<Integer>> entry : mWheelFaultHandler.getFaultMap().entrySet()) {
      for (Integer fault : entry.getValue()) {
        mActiveFaults.add(new UiFault(entry.getKey(), fault));
      }
    }
  }

  public List<UiFault> combineFaultsAndHazards() {
    List<UiFault> faults = new ArrayList<>();
    for (UiFault fault : mActiveFaults) {
      // Pairs listed in IGNORED_FAULTS were marked unreported when constructed and are left out
      // here.
      if (fault.reported) {
        faults.add(fault);
      }
    }

    for (UiFault fault : mActiveHazards) {
      if (fault.reported) {
        faults.add(fault);
      }
    }

    return faults;
  }

  public void sendFaultsAndHazardsToUi(final List<UiFault> faults) {
    // Posting through runOnUiThread keeps the view updates on the main thread, whichever thread
    // delivered the event.
    mActivity.runOnUiThread(new Runnable() {
      @Override public void run() {
        if (faults.size() == 0) {
          mActivity.finish();
        } else {
          mPagerAdapter.updatePager(parseFaultList(faults));

          final CircleIndicator indicator =
              (CircleIndicator) mActivity.findViewById(R.id.fault_indicator_custom);
          final RelativeLayout vertLayout =
              (RelativeLayout) mActivity.findViewById(R.id.fault_dots_container);

          // For example, three groups show the dots and a card number built from count 3, while
          // one group hides both.
          if (mPagerAdapter.getCount() == 1) {
            // remove the dots here if there's only one entry
            vertLayout.setVisibility(View.INVISIBLE);
            cardNumber.setVisibility(View.INVISIBLE);
          } else {
            vertLayout.setVisibility(View.VISIBLE);
            cardNumber.setVisibility(View.VISIBLE);
            cardNumber.setText(mActivity.getString(R.string.one_over_x, mPagerAdapter.getCount()));
          }

          // Rebinding after the adapter changes lets the dot count follow getCount.
          indicator.setViewPager(mPager);
        }
      }
    });
  }

  // I want the causes to dictate the grouping
  // List of faults need to be grouped by the human readable cause and solution info
  public Map<String, List<UiFault>> parseFaultList(List<UiFault> faults) {

    // Grouping is by each cause and solution combo, as this is what's going to be displayed to the user
    Map<String, Set<UiFault>> categorizedFaults = new HashMap<>();
    Map<String, List<UiFault>> categorizedFaultsAsList = new HashMap<>();

    // Place each fault in a set
    for (UiFault fault : faults) {
      // Text is looked up only when FAULT_SOLUTION_MAP has the category and the fault. Every other
      // pair gets the shared various-hazard cause and solution, so all unmapped pairs end up on
      // one card. The text is written into the passed UiFault objects, and FaultPagerAdapter reads
      // it from there.
      if (UiFaultMap.FAULT_SOLUTION_MAP.containsKey(fault.category) &&
          UiFaultMap.FAULT_SOLUTION_MAP.get(fault.category).containsKey(fault.fault)) {
        fault.cause =
            mActivity.getString(UiFaultMap.FAULT_CAUSES_MAP.get(fault.category).get(fault.fault));
        fault.solution = mActivity.getString(
            UiFaultMap.FAULT_SOLUTION_MAP.get(fault.category).get(fault.fault));
      } else {
        fault.cause = mActivity.getString(UiFaultMap.VARIOUS_HAZARD_CAUSE);
        fault.solution = mActivity.getString(UiFaultMap.VARIOUS_HAZARD_SOLUTION);
      }
      // The key joins the two strings, so faults with identical cause and solution text share a
      // group even across categories.
      String key = fault.cause + fault.solution;
      if (!categorizedFaults.containsKey(key)) {
        HashSet<UiFault> newSet = new HashSet<>();
        newSet.add(fault);
        categorizedFaults.put(key, newSet);
      } else {
        categorizedFaults.get(key).add(fault);
      }
    }

    // Then put each new list in a list for indexing
    for (String key : categorizedFaults.keySet()) {
      // Copying each set to a list gives the adapter indexable groups; the order inside a group
      // and between groups follows HashSet and HashMap iteration and is unspecified.
      categorizedFaultsAsList.put(key, new ArrayList<>(categorizedFaults.get(key)));
    }
    return categorizedFaultsAsList;
  }

  private void setupPager() {
    // Keeps two pages on either side of the current one alive.
    mPager.setOffscreenPageLimit(2);
    mPagerAdapter = new FaultPagerAdapter(getChildFragmentManager(), mActivity, mDeviceInfoServiceCollector);
    mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // Position is zero-based, so the second of three cards passes 2 and 3.
        cardNumber.setText(
            mActivity.getString(R.string.x_over_x, position + 1, mPagerAdapter.getCount()));
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    mPager.setAdapter(mPagerAdapter);
  }
}
