/*
 * A mutable longitude/latitude pair held in a two-element array addressed through LONGITUDE_INDEX
 * and LATITUDE_INDEX. Equality and hashing both compare the array contents, so two points with the
 * same values are equal whatever array holds them.
 */
package com.weltatia.mywheel.service.cloud.models;

import java.io.Serializable;
import java.util.Arrays;

public class GeoPoint implements Serializable{

	public final static int LONGITUDE_INDEX = 0;
	public final static int LATITUDE_INDEX = 1;
	
	private final String type = "Point";
	/**
	 * Java zero-fills the array, so the no-argument constructor yields the point (0, 0).
	 */
	private double[] coordinates = new double[2];
	
	private static final long serialVersionUID = 1L;

	public GeoPoint() {
		super();
	}
	
	public GeoPoint(double longitude, double latitude) {
		super();
		this.coordinates = new double[] { longitude, latitude };
	}
	
	/**
	 * Stores the caller's array itself. Later edits to that array, to the one getCoordinates
	 * returns, or through the setters, all change this point. An array shorter than two makes
	 * getLatitude throw ArrayIndexOutOfBoundsException.
	 */
	public GeoPoint(double[] coordinates) {
		super();
		this.coordinates = coordinates;
	}

	public double[] getCoordinates() {
		return coordinates;
	}

	public double getLongitude(){
		return coordinates[LONGITUDE_INDEX];
	}
	
	public double getLatitude(){
		return coordinates[LATITUDE_INDEX];
	}
	
	public void setCoordinates(double[] coordinates) {
		this.coordinates = coordinates;
	}

	public void setLatitude(double latitude) {
		this.coordinates[LATITUDE_INDEX] = latitude;
	}

	public void setLongitude(double longitude) {
		this.coordinates[LONGITUDE_INDEX] = longitude;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 17;
		// Arrays.hashCode pairs with the Arrays.equals check in equals, so equal points hash
		// alike. Changing the coordinates of a point already in a hash-based collection changes
		// its hash.
		result = prime * result + Arrays.hashCode(coordinates);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof, unlike a getClass comparison, lets a subclass instance equal a plain
		// GeoPoint with the same coordinates.
		if (!(obj instanceof GeoPoint))
			return false;
		GeoPoint other = (GeoPoint) obj;
		if (!Arrays.equals(coordinates, other.coordinates))
			return false;
		return true;
	}

}
