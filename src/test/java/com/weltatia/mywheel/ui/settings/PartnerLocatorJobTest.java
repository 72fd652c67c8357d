package com.weltatia.mywheel.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.weltatia.mywheel.AppHost;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.cloud.models.PartnerHub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The partner locator, opened from the profile with the hubs that the start's daily check stored,
 * the rider standing by the Fenway hub (location stand-in) and geocoding from the cloud stand-in,
 * drawn as the start draws it (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class PartnerLocatorJobTest {

    private static final double LAT = 42.3470;
    private static final double LON = -71.0990;

    private ProfileRig rig;
    private View root;
    private SpPartnerLocatorActivity activity;

    @Before public void setUp() throws Exception {
        rig = new ProfileRig();
    }

    @After public void tearDown() {
        rig.stop();
    }

    @Test
    public void hubsNearestFirstFilterSearchCenterOnMeAndAHubsContacts() throws Exception {
        LocationManager locations = (LocationManager) rig.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LON);
        shadowOf(locations).simulateLocation(here);
        click(rig.shown().getView(), R.id.partner_locator_button);
        List<AppHost.Screen> screens = rig.host.follow(2000, 30000);
        activity = (SpPartnerLocatorActivity) screens.get(screens.size() - 1).activity;
        final SpPartnerLocatorFragment locator = activity.mSpPartnerLocatorFragment;
        rig.waitFor(() -> locator.mHubsAreFetched && locator.mPagerAdapter.getCount() > 0);
        root = locator.getView();

        // Markers and cards nearest first; reverse geocoding names where the rider is
        assertEquals(Arrays.asList("Fenway Ride Studio", "Square Wheel Works", "Harbor Cycles", "Waltham Bikes"), names(locator));
        assertEquals(4, ((ViewGroup) root.findViewById(R.id.home_map_container)).getChildCount());
        assertEquals(4, locator.mPagerAdapter.getCount());
        rig.waitFor(() -> locator.mSearchBar.getText().toString().contains("Boston, Massachusetts 02215"));

        // Service only: the showroom leaves the map and the pager
        click(root, R.id.filter_button);
        rig.waitFor(() -> root.findViewById(R.id.cancel_button).isEnabled());
        tap(root.findViewById(R.id.ride_a_wheel_filter));
        click(root, R.id.apply_filter);
        assertEquals(Arrays.asList("Square Wheel Works", "Harbor Cycles", "Waltham Bikes"), names(locator));
        assertEquals(3, locator.mPagerAdapter.getCount());

        // The info button's tooltip opens and closes
        View tooltip = root.findViewById(R.id.education_tooltip);
        click(root, R.id.partner_locator_info);
        assertEquals(View.VISIBLE, tooltip.getVisibility());
        click(root, R.id.education_tooltip_continue);
        rig.waitFor(() -> tooltip.getVisibility() == View.INVISIBLE);

        // Two typed searches far apart move the map and the list there and are kept
        search("Brattle Street Cambridge");
        rig.waitFor(() -> at(locator, 42.3736, -71.1097));
        assertEquals("Square Wheel Works", names(locator).get(0));
        search("Broadway New York");
        rig.waitFor(() -> at(locator, 40.7605, -73.9845));
        assertEquals("Waltham Bikes", names(locator).get(0));
        // The kept searches show, newest first, and hide as the map centres on the rider; one is picked
        locator.mSearchBar.performClick();
        ViewGroup previous = (ViewGroup) root.findViewById(R.id.previous_search_list);
        assertEquals(2, previous.getChildCount());
        click(root, R.id.center_on_me_button);
        rig.waitFor(() -> at(locator, LAT, LON) && previous.getChildCount() == 0);
        locator.mSearchBar.performClick();
        rig.idle(1);
        assertEquals("Cambridge, Massachusetts 02138, United States", ((PreviousSearchContainerView) previous.getChildAt(1)).getText());
        tap(previous.getChildAt(1));
        rig.waitFor(() -> at(locator, 42.3736, -71.1097) && previous.getChildCount() == 0);

        // The nearest hub's card opens its details, whose rows send these intents
        click(root, R.id.center_on_me_button);
        rig.waitFor(() -> at(locator, LAT, LON));
        rig.idle(1);
        tap(((Fragment) locator.mPagerAdapter.instantiateItem(locator.mPager, 0)).getView());
        View details = activity.findViewById(R.id.partner_hub_details);
        ShadowActivity shadow = shadowOf(activity);
        click(details, R.id.phone_number_container);
        assertEquals("tel:617-555-0102", shadow.getNextStartedActivity().getDataString());
        click(details, R.id.email_container);
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("service@square-wheel.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(details, R.id.website_container);
        assertEquals("https://square-wheel.example", shadow.getNextStartedActivity().getDataString());
        rig.idle(1);
        tap(details.findViewById(R.id.get_directions_container));
        Intent directions = shadow.getNextStartedActivity();
        assertEquals("geo:0,0?q=40 Brattle Street Cambridge MA 02138", directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getPackage());

        // Exit in the title row closes them: the cards and the map come back
        tap(root.findViewById(R.id.exit_button));
        View cards = root.findViewById(R.id.hub_pager_section);
        rig.waitFor(() -> details.getHeight() == 0 && cards.getTranslationY() == 0 && cards.getScaleX() == 1);
    }

    /**
     * A rider's tap at the middle of where the view shows, sent to the window: that point must be
     * left in view by the view's parents, and no other view may be drawn over it there.
     */
    private void tap(View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        int x = at[0] + target.getWidth() / 2;
        int y = at[1] + target.getHeight() / 2;
        Rect shown = new Rect();
        assertTrue("clipped: " + target, target.getGlobalVisibleRect(shown) && shown.contains(x, y));
        View top = topmost(target.getRootView(), x, y);
        while (top != target && top.getParent() instanceof View) {
            top = (View) top.getParent();
        }
        assertTrue("covered: " + target, top == target);
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        rig.idle();
    }

    /** The view drawn on top at that point, given in the view's own coordinates. */
    private static View topmost(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float[] point = {x + group.getScrollX() - child.getLeft(), y + group.getScrollY() - child.getTop()};
                Matrix inverse = new Matrix();
                child.getMatrix().invert(inverse);
                inverse.mapPoints(point);
                if (child.getVisibility() == View.VISIBLE && point[0] >= 0 && point[1] >= 0
                        && point[0] < child.getWidth() && point[1] < child.getHeight()) {
                    return topmost(child, point[0], point[1]);
                }
            }
        }
        return view;
    }

    /** A tap on the search bar, the query typed and sent from the keyboard. */
    private void search(String query) {
        root.findViewById(R.id.search_bar).performClick();
        EditText field = (EditText) root.findViewById(R.id.sp_search_bar);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** A tap; the next one waits for the main looper, as the views' click debouncing does. */
    private void click(View in, int id) {
        in.findViewById(id).performClick();
        rig.idle();
    }

    private static List<String> names(SpPartnerLocatorFragment locator) {
        List<String> names = new ArrayList<>();
        for (PartnerHub hub : locator.mFilteredPartnerHubList) {
            names.add(hub.name);
        }
        return names;
    }

    private static boolean at(SpPartnerLocatorFragment locator, double lat, double lon) {
        LatLng target = locator.mMapboxMap.getCameraPosition().target;
        return Math.abs(target.getLatitude() - lat) < 1e-4 && Math.abs(target.getLongitude() - lon) < 1e-4;
    }
}
