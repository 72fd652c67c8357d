/*
 * Unit checks of SpPartnerLocatorFragment's rules on a fragment that is never attached. The tests
 * set its fields directly and call its methods. PartnerHub values are built by a helper that
 * varies only the name, position, and the two offer flags. Covered here: sorting by distance from
 * the search point, the zoom value taken from the nearest distances, PartnerHub.Filter, and the
 * three-entry list of recent searches kept in shared preferences.
 */
package com.weltatia.mywheel.ui.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.common.collect.Collections2;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.models.GeoJsonPoint;
import com.weltatia.mywheel.service.cloud.models.GeoPoint;
import com.weltatia.mywheel.service.cloud.models.PartnerHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the partner locator rests on: nearest first, the zoom radius, the filters, the kept searches. */
@RunWith(RobolectricTestRunner.class)
public class PartnerLocatorRulesTest {

    /**
     * Every other constructor argument is fixed, so only the name, the point, and the test-ride
     * and service flags differ between hubs.
     */
    private static PartnerHub hub(String name, double lat, double lon, boolean testRide, boolean service) {
        GeoPoint point = new GeoPoint();
        point.setLatitude(lat);
        point.setLongitude(lon);
        return new PartnerHub("Location", name, name, "Active", "1 Main St", "Boston", "MA", "02100",
                testRide, service, new GeoJsonPoint(point), null, null, null, name);
    }

    private static List<String> names(List<PartnerHub> hubs) {
        List<String> names = new ArrayList<>();
        for (PartnerHub hub : hubs) {
            names.add(hub.name);
        }
        return names;
    }

    @Test
    public void hubsSortNearestFirstInMilesAndTheZoomFollowsTheSecondNearest() {
        // Never attached to an activity; each field a method reads is assigned by hand first.
        SpPartnerLocatorFragment locator = new SpPartnerLocatorFragment();
        locator.mSearchLocation = new LatLng(42.3736, -71.1097);
        locator.mFilteredPartnerHubList = new ArrayList<>(Arrays.asList(
                hub("Boston", 42.3601, -71.0589, true, true),
                hub("Waltham", 42.3765, -71.2356, true, true),
                hub("Cambridge", 42.3736, -71.1097, true, true)));
        // Cambridge sits on the search point, at distance 0, so it comes first. Boston at about
        // 2.75 miles comes before Waltham.
        locator.updateHubDistancesAndSort();
        assertEquals(Arrays.asList("Cambridge", "Boston", "Waltham"), names(locator.mFilteredPartnerHubList));
        // Boston is 4.43 km (2.75 miles) from Cambridge
        assertEquals(2.75, locator.mFilteredPartnerHubList.get(1).distance, 0.05);
        // With real distances, the zoom value matches Boston's distance, the second entry in the
        // sorted list.
        assertEquals(2.75, locator.findZoomForLocation(), 0.05);

        // Each row is the first hub's distance, the second hub's distance, and the expected zoom,
        // compared exactly: 3 and 70 give 3, 60 and 70 give 50.
        double[][] nearestTwo = {{3, 70, 3}, {60, 70, 50}};
        for (double[] c : nearestTwo) {
            locator.mFilteredPartnerHubList.get(0).distance = c[0];
            locator.mFilteredPartnerHubList.get(1).distance = c[1];
            assertEquals(c[2], locator.findZoomForLocation(), 1e-9);
        }
    }

    @Test
    public void filtersKeepTheShopTypesTheyOffer() {
        // The four hubs cover each combination of the test-ride and service flags.
        List<PartnerHub> hubs = Arrays.asList(hub("retail", 0, 0, true, true), hub("showroom", 0, 0, true, false),
                hub("service", 0, 0, false, true), hub("none", 0, 0, false, false));
        // Filter(true, false) keeps the hubs offering test rides. Filter(false, true) keeps those
        // offering service. Filter(true, true) keeps all four, even the hub offering neither.
        assertEquals(Arrays.asList("retail", "showroom"),
                names(new ArrayList<>(Collections2.filter(hubs, new PartnerHub.Filter(true, false)))));
        assertEquals(Arrays.asList("retail", "service"),
                names(new ArrayList<>(Collections2.filter(hubs, new PartnerHub.Filter(false, true)))));
        assertEquals(Arrays.asList("retail", "showroom", "service", "none"),
                names(new ArrayList<>(Collections2.filter(hubs, new PartnerHub.Filter(true, true)))));
    }

    @Test
    public void keptSearchesAreTheLastThreePlaceNamesMostRecentFirst() {
        SpPartnerLocatorFragment locator = new SpPartnerLocatorFragment();
        // Preferences come from a file named for the test, and the list starts empty, so the kept
        // searches begin with nothing.
        locator.mSharedPrefUtils = new SharedPrefUtils(RuntimeEnvironment.getApplication()
                .getSharedPreferences("searches", Context.MODE_PRIVATE));
        locator.mPreviousSearchesList = new ArrayList<>();
        // The first comma-separated part is dropped and the space after the comma is kept. A
        // two-part name such as the Boston one comes back unchanged.
        assertEquals(" Waltham, MA, United States", locator.getFormattedAddressFromPlaceName("300 Moody St, Waltham, MA, United States"));
        assertEquals("Boston, United States", locator.getFormattedAddressFromPlaceName("Boston, United States"));
        // Trace: a gives [a]; b gives [b,a]; c gives [c,b,a]. Adding b again moves it to the
        // front, giving [b,c,a]. Adding d pushes out the oldest, giving [d,b,c].
        for (String place : new String[] {"a", "b", "c", "b", "d"}) {
            locator.addQueryToPreviousSearchList(place);
        }
        assertEquals(Arrays.asList("d", "b", "c"), locator.mSharedPrefUtils.getPreviousSearches());
    }
}
