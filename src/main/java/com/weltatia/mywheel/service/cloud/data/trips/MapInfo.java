/*
 * Derives map display data for one recorded trip in a single pass. generateMapInfo feeds every
 * point to a CalorieCalculator, tracks the last point with a speed reading, and collects the
 * distinct non-zero locations, then chooses the bounds by how many distinct locations it found.
 * The resulting immutable MapInfo holds the bounds, the first and last locations, the calorie
 * total and a sampling step. getPolyLineOptions separately turns the same points into a route
 * line, and both methods use isZeroOrNull to drop missing coordinates.
 */
package com.weltatia.mywheel.service.cloud.data.trips;

import android.content.Context;

import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.cloud.models.GeoPoint;
import com.weltatia.mywheel.service.cloud.models.TripDataPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MapInfo implements Serializable

{

    public static final double VALID_POINT_TRIGGER_SPEED = 1.3;

    public static MapInfo generateMapInfo(List<TripDataPoint> dataPoints)
    {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        CalorieCalculator calculator = new CalorieCalculator();

        int lastSpeedIndex = 0;
        // Integer division, so 1000 points give a step of 2 and any trip under 400 points gives 0.
        int skipNum = dataPoints.size() / NUM_POINTS_PER_UI_TRIP;

        // A set, so repeated coordinates count once; the branch taken below depends on the number
        // of distinct locations, not on the number of points.
        Set<LatLng> latLngs = new HashSet<>();
        GeoPoint start_location = null;
        GeoPoint stop_location = null;
        GeoPoint p = null;

        for (int i = 0; i < dataPoints.size(); i++)
        {
            TripDataPoint pnt = dataPoints.get(i);
            calculator.addPoint(pnt);
            if (pnt.getWheelData() != null && pnt.getWheelData().getSpeed() != null)
            {
                // Stays 0 when no point carries a speed, which cannot be told apart from only the
                // first point having one.
                lastSpeedIndex = i;
            }
            GeoPoint location = pnt.getLocation();
            if (!isZeroOrNull(location))
            {
                // Always set stop.
                stop_location = new GeoPoint(location.getLongitude(), location.getLatitude());
                latLngs.add(new LatLng(location.getLatitude(), location.getLongitude()));
                // p ends as the last valid location; in the single-location branch every valid
                // location maps to the same LatLng, so p serves as both corners.
                p = location;
                // Only set start if it is NULL.
                if (start_location == null)
                {
                    start_location = new GeoPoint(location.getLongitude(), location.getLatitude());
                }
            }
        }

        // An empty list reaches the last branch with all four points at 0,0, lastValidIndex and
        // skipNum 0, calories 0 and hasLocations false.
        MapInfo mapData;
        if (latLngs.size() > 1)
        {
            ArrayList<LatLng> array = new ArrayList<>(latLngs);
            builder.includes(array);
            LatLngBounds bounds = builder.build();
            // GeoPoint takes longitude before latitude, so the west longitude and south latitude
            // form the south-west corner.
            GeoPoint southwest = new GeoPoint(bounds.getLonWest(), bounds.getLatSouth());
            GeoPoint northeast = new GeoPoint(bounds.getLonEast(), bounds.getLatNorth());
            mapData = new MapInfo(southwest,
                                  northeast,
                                  start_location,
                                  stop_location,
                                  lastSpeedIndex,
                                  skipNum, calculator.getCalories(), true);
        }
        else if (latLngs.size() > 0)
        {
            // With one distinct location the bounds builder is not used; a zero-size box at that
            // point stands in for the bounds.
            mapData = new MapInfo(p, p, start_location, stop_location, lastSpeedIndex, skipNum, calculator.getCalories(), true);
        }
        else
        {
            // No points for the trip.
            mapData = new MapInfo(new GeoPoint(0d, 0d), new GeoPoint(0d, 0d), new GeoPoint(0d, 0d), new GeoPoint(0d, 0d), lastSpeedIndex, skipNum, calculator.getCalories(),
                                  false);
        }
        return mapData;
    }


    private static final int NUM_POINTS_PER_UI_TRIP = 400;

    public final GeoPoint southWest;
    public final GeoPoint northEast;
    public final GeoPoint start_location;
    public final GeoPoint stop_location;
    public final int lastValidIndex;
    public final int skipNum;
    public final Double caloriesBurned;
    /**
     * False only when no point had a usable location, in which case all four GeoPoints are 0,0.
     */
    public final boolean hasLocations;

    public MapInfo(GeoPoint southwestBound, GeoPoint northeastBound, GeoPoint startPoint, GeoPoint stopPoint, int lastSpeedIndex, int skipNum, Double calories, boolean hasLocations)
    {
        southWest = southwestBound;
        northEast = northeastBound;
        start_location = startPoint;
        stop_location = stopPoint;
        lastValidIndex = lastSpeedIndex;
        this.skipNum = skipNum;
        caloriesBurned = calories;
        this.hasLocations = hasLocations;
    }

    public static PolylineOptions getPolyLineOptions(List<TripDataPoint> dataPoints, Context c)
    {
        PolylineOptions options = new PolylineOptions();
        options.color(c.getResources().getColor(R.color.sp_red));
        options.width(2.5f);
        LatLng lastPointPlotted = null;
        for (int i = 0; i < dataPoints.size(); i++)
        {
            LatLng localPoint;
            TripDataPoint point = dataPoints.get(i);
            GeoPoint p = point.getLocation();

            // Points with no fix are skipped without resetting the previously plotted point, so A,
            // missing, A still draws A only once.
            if (isZeroOrNull(p))
            {
                continue;
            }

            localPoint = new LatLng(p.getLatitude(), p.getLongitude());
            // Don't add the same point twice in a row.
            if (!localPoint.equals(lastPointPlotted))
            {
                options.add(localPoint);
            }
            lastPointPlotted = localPoint;

        }
        return options;
    }

    private static boolean isZeroOrNull(GeoPoint point)
    {
        // Only the exact pair 0,0 counts as missing; a point with just one zero coordinate is
        // kept.
        return point == null || (point.getLongitude() == 0d && point.getLatitude() == 0d);
    }
}
