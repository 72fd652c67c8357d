/*
 * Serializable accumulator for a group of trips: total duration, total distance and trip count,
 * all starting at zero, with value-based equals and hashCode over those three fields.
 */
package com.weltatia.mywheel.service.cloud.data.trips;

import java.io.Serializable;

public class TripTotal implements Serializable {

    public long duration = 0;
    public double distance = 0;
    public int numberOfTrips = 0;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Boxing lets Long.hashCode and Double.hashCode fold the 64-bit values into an int. The
        // prime-31 mixing makes the hash depend on which field holds which value.
        result = prime * result + ((Long) duration).hashCode();
        result = prime * result + ((Double) distance).hashCode();
        result = prime * result + numberOfTrips;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TripTotal other = (TripTotal) obj;
        // Checks the integral fields before the distance, and compares the double with plain ==.
        if (duration != other.duration)
            return false;
        if (numberOfTrips != other.numberOfTrips)
            return false;
        if (distance != other.distance)
            return false;
        return true;
    }

}
