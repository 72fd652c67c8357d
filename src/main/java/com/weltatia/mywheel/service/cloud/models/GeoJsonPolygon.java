package com.weltatia.mywheel.service.cloud.models;

import java.io.Serializable;
import java.util.ArrayList;

public class GeoJsonPolygon implements Serializable {

    public final String type = "Polygon";
    public final ArrayList<ArrayList<ArrayList<Double>>> coordinates;


    /**
     * Creates geo polygon of format (example):
     * <p/>
     * {
     * "type": "Polygon",
     * "coordinates": [
     * [ [100.0, 0.0], [101.0, 0.0], [101.0, 1.0], [100.0, 1.0], [100.0, 0.0] ]
     * ]
     * }
     *
     * @param southWestCoordinates
     * @param northEastCoordinates
     */
    public GeoJsonPolygon(GeoPoint southWestCoordinates, GeoPoint northEastCoordinates) {
        // Corners: p1 is (SW longitude, NE latitude), p2 the NE corner, p3 (NE longitude, SW
        // latitude), p4 the SW corner.
        ArrayList<Double> p1 = new ArrayList<>();
        ArrayList<Double> p2 = new ArrayList<>();
        ArrayList<Double> p3 = new ArrayList<>();
        ArrayList<Double> p4 = new ArrayList<>();
        p1.add(southWestCoordinates.getLongitude());
        p1.add(northEastCoordinates.getLatitude());

        p2.add(northEastCoordinates.getLongitude());
        p2.add(northEastCoordinates.getLatitude());

        p3.add(northEastCoordinates.getLongitude());
        p3.add(southWestCoordinates.getLatitude());

        p4.add(southWestCoordinates.getLongitude());
        p4.add(southWestCoordinates.getLatitude());

        ArrayList<ArrayList<Double>> l1 = new ArrayList<>();
        ArrayList<ArrayList<ArrayList<Double>>> c = new ArrayList<>();

        l1.add(p1);
        l1.add(p2);
        l1.add(p3);
        l1.add(p4);
        // Repeating p1 closes the ring, since GeoJSON needs equal first and last positions. SW
        // (100, 0) and NE (101, 1) give [100,1], [101,1], [101,0], [100,0], [100,1].
        l1.add(p1);

        c.add(l1);
        this.coordinates = c;
    }

}
