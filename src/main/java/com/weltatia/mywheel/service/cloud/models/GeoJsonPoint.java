/*
 * Builds a GeoJSON Point from a GeoPoint, putting longitude before latitude in coordinates as
 * GeoJSON requires.
 */
package com.weltatia.mywheel.service.cloud.models;

import java.io.Serializable;
import java.util.ArrayList;

public class GeoJsonPoint implements Serializable {

    public final String type = "Point";
    public final ArrayList<Double> coordinates = new ArrayList<>();

    public GeoJsonPoint(GeoPoint geoPoint) {
        coordinates.add(geoPoint.getLongitude());
        coordinates.add(geoPoint.getLatitude());
    }

}
