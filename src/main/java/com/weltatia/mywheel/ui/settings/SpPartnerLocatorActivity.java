/*
 * Hosts a SpPartnerLocatorFragment in the content panel, with the connection tab, bottom
 * navigation and wheel button hidden. The wheel button and bottom tabs 0 and 2 close the activity,
 * and tab 0 and the wheel button each set a result code first. Back and up both go through
 * onBackPressed, which tries the fragment back stack, then the fragment itself, before finishing.
 * Most of the RootActivity hooks are overridden as empty.
 */
package com.weltatia.mywheel.ui.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import butterknife.OnClick;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.sharedui.common.RootActivity;
import com.weltatia.mywheel.sharedui.common.RootFragmentType;

public class SpPartnerLocatorActivity extends RootActivity {

  public SpPartnerLocatorFragment mSpPartnerLocatorFragment;

  @OnClick(R.id.main_circular_nav_button)
  public void onWheelButtonPress() {
    // finish follows immediately, so the caller receives result code 2 in its onActivityResult.
    setResult(2);
    finish();
  }

  @Override
  public void onServiceConnected() {
    super.onServiceConnected();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    mBottomNav.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
      @Override
      public boolean onTabSelected(int position, boolean wasSelected) {
        // Tab 0 sets HUB_LOCATOR_TRIP_LIST_RESULT and falls through to finish. Tab 2 finishes with
        // whatever result was already set. Every other tab does nothing, yet still reports the
        // selection as handled.
        switch (position) {
          case 0:
            setResult(HUB_LOCATOR_TRIP_LIST_RESULT);
            // falls through to finish
          case 2:
            finish();
            break;
        }
        return true;
      }
    });
    mBottomNav.setCurrentItem(2, false);

    // The fragment is kept in a field because onBackPressed asks it whether it consumed the back
    // press.
    mSpPartnerLocatorFragment = new SpPartnerLocatorFragment();
    getSupportFragmentManager().beginTransaction().replace(R.id.content_panel, mSpPartnerLocatorFragment,
        SpPartnerLocatorFragment.class.getSimpleName())
        .commit();

    // FAB + bottom nav are hidden in this view
    findViewById(R.id.connection_tab).setVisibility(View.GONE);
    findViewById(R.id.bottom_navigation_container).setVisibility(View.GONE);
    findViewById(R.id.wheel_button_container).setVisibility(View.GONE);
  }

  @Override
  protected void setUpInstabug() {
    // In this screen the bug reporter opens on a shake.
    Instabug.changeInvocationEvent(InstabugInvocationEvent.SHAKE);
  }

  @Override
  public void setUpViewPager() {

  }

  @Override
  public void updateConnectionBar() {

  }

  @Override
  public void showProgress(String title) {

  }

  @Override
  public void hideProgress() {

  }

  @Override
  public void changeMainFrag(RootFragmentType fragmentTag) {

  }

  @Override
  public void animateBottomNavOut() {

  }

  @Override
  protected void animateBottomNavIn() {

  }

  @Override
  public void onBackPressed() {
    // The fragment is asked only when nothing was popped from the back stack. The default
    // behaviour runs only when neither the pop nor the fragment handled the press.
    if (!getSupportFragmentManager().popBackStackImmediate() && !mSpPartnerLocatorFragment.evaluateBackPressed()) {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up navigation uses the same back logic, and true is returned for every item, so every menu
    // item counts as handled.
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;
    }
    return true;
  }
}
