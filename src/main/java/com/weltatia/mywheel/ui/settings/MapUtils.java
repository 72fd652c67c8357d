/*
 * Gives the great-circle distance in metres between two latitude/longitude points using the
 * haversine formula.
 */
package com.weltatia.mywheel.ui.settings;

import com.weltatia.mywheel.service.cloud.models.GeoPoint;

public class MapUtils {

    public static final int MAP_PADDING = 30;

    public static double haversineDistanceBetween(GeoPoint pointA, GeoPoint pointB) {
        double latDelta = (pointA.getLatitude() - pointB.getLatitude()) * (Math.PI / 180);
        double lngDelta = (pointA.getLongitude() - pointB.getLongitude()) * (Math.PI / 180);
        double a = Math.sin(latDelta / 2) * Math.sin(latDelta / 2) +
                Math.cos(pointA.getLatitude() * (Math.PI / 180)) * Math.cos(pointB.getLatitude() * (Math.PI / 180)) *
                Math.sin(lngDelta / 2) * Math.sin(lngDelta / 2);
        // Example: points one degree of latitude apart give c ≈ 0.017453 radians and about 111,226
        // m.
        double c = 2 * Math.asin(Math.sqrt(a));
        double earthRadius = 6372797.560856d;
        return (earthRadius * c);
    }
}
