/*
 * Static helpers for trip arithmetic: elapsed time between trip timestamps, average speed, and
 * kilometre–mile conversions chosen by the user's unit setting, plus thinning of a point list.
 * Times go through DateUtils.getZoned into threeten ZonedDateTime values. They are then compared
 * as Instants, so time zones cancel out.
 */
package com.weltatia.mywheel.service.cloud.data.trips;

import com.weltatia.mywheel.service.cloud.data.DateUtils;
import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.service.cloud.models.TripDataPoint;
import com.weltatia.mywheel.service.cloud.models.shared.User;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Duration;
import org.threeten.bp.ZonedDateTime;

public class TripUtils {

    public static final double KM_PER_MILE = 1.60934;
    public static final double MILES_PER_KM = 0.621371;

    /**
     * Measures from the first point to the point at index; an empty list or an out-of-range index
     * throws IndexOutOfBoundsException.
     */
    public static long getTripDurationInMinutes(List<TripDataPoint> points, int index) {
        return TripUtils.getDifferenceInMintes(DateUtils.getZoned(points.get(0).getTime()),
                DateUtils.getZoned(points.get(index).getTime()));
    }

    public static long getTripDurationInMinutes(Trip currentTrip) {
        return TripUtils.getDifferenceInMintes(DateUtils.getZoned(currentTrip.start),
                DateUtils.getZoned(currentTrip.getStop()));
    }

    public static long getTripDurationInSeconds(List<TripDataPoint> points, int index) {
        return TripUtils.getDifferenceInSeconds(DateUtils.getZoned(points.get(0).getTime()),
                DateUtils.getZoned(points.get(index).getTime()));
    }

    /**
     * Returns 0 when either time is null. toMinutes truncates toward zero, so 119 seconds gives 1,
     * and a last time before start gives a negative result.
     */
    public static long getDifferenceInMintes(ZonedDateTime start, ZonedDateTime last) {
        if (start != null && last != null) {
            Duration duration = Duration.between(start.toInstant(),
                    last.toInstant());
            return duration.toMinutes();
        }

        return 0;
    }

    public static long getDifferenceInSeconds(ZonedDateTime start, ZonedDateTime last) {
        if (start != null && last != null) {
            Duration duration = Duration.between(start.toInstant(),
                    last.toInstant());
            return duration.getSeconds();
        }

        return 0;
    }

    /**
     * Speed is km per hour before conversion: 10 km over 1800 seconds is 10 / 0.5 = 20 km/h, or
     * about 12.43 mph for IMPERIAL. A zero duration gives Infinity, or NaN when the distance is
     * also zero, rather than an exception.
     */
    public static double getAverageSpeed(double distanceKm, double tripDurationSeconds,
            User.Units units) {
        double speed = distanceKm / (tripDurationSeconds / 60d / 60d);
        return TripUtils.getConvertedDistanceKmToMiles(speed, units);
    }

    public static double getConvertedDistanceKmToMiles(Double distanceKm, User.Units units) {
        if (distanceKm == null) {
            throw new IllegalArgumentException("Unable to convert null distance");
        }
        // Only IMPERIAL converts; any other value, including null units, returns kilometres
        // unchanged.
        return units == User.Units.IMPERIAL ? distanceKm * MILES_PER_KM : distanceKm;
    }

    public static double kilometersToMiles(Double distanceKm) {
        // A null argument fails with NullPointerException while unboxing.
        return distanceKm * TripUtils.MILES_PER_KM;
    }

    /**
     * @param distanceKm
     * @return distance in miles
     */
    public static float kilometersToMiles(float distanceKm) {
        return 0.621371F * distanceKm;
    }

    /**
     * @param distanceMiles
     * @return distance in kilometers
     */
    public static float milesToKilometers(int distanceMiles) {
        return (float) (TripUtils.KM_PER_MILE * distanceMiles);
    }

    /**
     * @param distanceMiles
     * @return distance in kilometers
     */
    public static double milesToKilometers(Double distanceMiles) {
        return (TripUtils.KM_PER_MILE * distanceMiles);
    }

    public static Long getConvertedLongDistance(Long distanceKm, User.Units units) {
        // Unboxing a null Long throws before the null check in getConvertedDistanceKmToMiles is
        // reached. The cast truncates: 10 km in IMPERIAL is 6.21371, which returns 6.
        return (long) getConvertedDistanceKmToMiles(Double.valueOf((double) distanceKm), units);
    }

    /**
     * Keeps every step-th point starting at index 0, where step is input.size() / size. For
     * example, 10 points with size 3 give step 3 and keep indexes 0, 3, 6 and 9, which is four
     * points, so the result can exceed size.
     */
    public static List<TripDataPoint> downSample(List<TripDataPoint> input, int size) {
        List<TripDataPoint> samples = input;
        // A size of zero or one larger than the list returns the input list itself, not a copy.
        if (size > input.size() || size == 0) {
            return samples;
        }
        samples = new ArrayList<>();
        int step = input.size() / size;
        for (int i = 0; i < input.size(); i++) {
            if (i % step == 0) {
                samples.add(input.get(i));
            }
        }
        return samples;
    }

}
