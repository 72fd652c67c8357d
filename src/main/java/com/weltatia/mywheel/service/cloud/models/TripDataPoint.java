/*
 * Maps one timestamped point of a trip to a row of the ORMLite "TripPoints" table, holding its
 * trip UUID, position, linked wheel data, serialized sensor data and a version string. The
 * position lives twice: in the persisted latitude/longitude columns and in a GeoPoint field that
 * is not stored. The setters write both copies together. The getters rebuild one copy from the
 * other when it is missing, treating 0.0 as "no value". Because the GeoPoint is not stored, it is
 * null after a row is loaded until a getter or setter rebuilds it.
 */
package com.weltatia.mywheel.service.cloud.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "TripPoints")
public class TripDataPoint {

    /**
     * Identification field name for {@link #id}
     */
    public final static String ID_FIELD_NAME = "id";
    /**
     * Column names are kept as constants so each annotation below refers to one definition of its
     * column.
     */
    public final static String UUID_FIELD_NAME = "uuid";
    public final static String TIME_FIELD_NAME = "time";
    public final static String WHEEL_DATA_POINT = "wheelDataPoint";
    public static final String SENSOR_DATA = "sensorData";

    public static final String BAUER_VERSION = "bauerVersion";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    /**
     * ORMLite assigns this on insert, so it stays 0 for a point that has not been saved yet.
     */
    @DatabaseField(generatedId = true, columnName = ID_FIELD_NAME)
    public long id;

    /**
     * Indexed because every point of a trip shares this value, which makes lookups by trip
     * cheaper.
     */
    @DatabaseField(dataType = DataType.UUID, index = true, columnName = UUID_FIELD_NAME)
    public UUID tripId;

    @DatabaseField(columnName = TIME_FIELD_NAME)
    public Date time;

    /**
     * A value of exactly 0.0 is read as "unset" by getLocation and getLatitude below, not as a
     * real coordinate.
     */
    @DatabaseField(columnName = LATITUDE)
    public double latitude;

    @DatabaseField(columnName = LONGITUDE)
    public double longitude;

    /**
     * Only the WheelDataPoint's id is stored in this column; foreignAutoCreate inserts the wheel
     * data row first when it has no id yet, and foreignAutoRefresh loads it again whenever this
     * row is read.
     */
    @DatabaseField(columnName = WHEEL_DATA_POINT, foreign = true, foreignAutoCreate = true,
            foreignAutoRefresh = true)
    public WheelDataPoint wheelData;

    /**
     * Stored as Java-serialized bytes, so SensorData must be Serializable, and changing its fields
     * can stop older rows from being read back.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = SENSOR_DATA)
    public SensorData sensorData;

    @DatabaseField(columnName = BAUER_VERSION)
    public String bauerVersion;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows.
     */
    public TripDataPoint() {

    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Not a database field, so it is null after loading; getLocation and the coordinate setters
     * recreate it.
     */
    private GeoPoint location;

    /**
     * If both columns are non-zero, setLatitude creates the GeoPoint and setLongitude fills it in.
     * If either one is exactly 0.0, the result is null; for example, latitude 51.5 with longitude
     * 0.0 returns null.
     */
    public GeoPoint getLocation() {
        if (location == null) {
            if (latitude != 0.0 && longitude != 0.0) {
                setLatitude(latitude);
                setLongitude(longitude);
            }
        }
        return location;
    }

    /**
     * The argument must not be null, or the next line throws. The setters below reuse this same
     * GeoPoint, so the columns and location stay in step.
     */
    public void setLocation(GeoPoint location) {
        this.location = location;
        setLatitude(this.location.getLatitude());
        setLongitude(this.location.getLongitude());
    }

    public void setWheelData(WheelDataPoint wheelData) {
        this.wheelData = wheelData;
    }

    public WheelDataPoint getWheelData() {
        return wheelData;
    }

    public SensorData getSensorData() {
        return sensorData;
    }

    public void setSensorData(SensorData sensorData) {
        this.sensorData = sensorData;
    }

    /**
     * A stored 0 counts as missing and is refilled from location when location exists; the refill
     * also writes the value back into location.
     */
    public double getLatitude() {
        if (latitude == 0 && location != null) {
            setLatitude(location.getLatitude());
        }
        return latitude;
    }

    /**
     * Re-copies location into both columns, which is needed after the GeoPoint returned by
     * getLocation has been changed in place, because the columns keep their old values until then.
     */
    public void updateLatLongWithLocation() {
        if (location != null) {
            setLatitude(location.getLatitude());
            setLongitude(location.getLongitude());
        }
    }

    /**
     * Creates the GeoPoint on first use so that a coordinate is never written to the column
     * without also being written to location.
     */
    public void setLatitude(double latitude) {
        if (location == null) {
            location = new GeoPoint();
        }
        location.setLatitude(latitude);
        this.latitude = latitude;
    }

    public double getLongitude() {
        if (longitude == 0 && location != null) {
            setLongitude(location.getLongitude());
        }
        return longitude;
    }

    public void setLongitude(double longitude) {
        if (location == null) {
            location = new GeoPoint();
        }
        location.setLongitude(longitude);
        this.longitude = longitude;
    }

    public void setBauerVersion(String bauerVersion) {
        this.bauerVersion = bauerVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TripDataPoint that = (TripDataPoint) o;

        // Comparing the generated id means the same point compares unequal before and after it is
        // first saved, since id goes from 0 to its assigned value.
        if (id != that.id) return false;
        if (Double.compare(that.latitude, latitude) != 0) return false;
        if (Double.compare(that.longitude, longitude) != 0) return false;
        if (tripId != null ? !tripId.equals(that.tripId) : that.tripId != null) return false;
        if (time != null ? !time.equals(that.time) : that.time != null) return false;
        if (wheelData != null ? !wheelData.equals(that.wheelData) : that.wheelData != null)
            return false;
        if (sensorData != null ? !sensorData.equals(that.sensorData) : that.sensorData != null)
            return false;
        if (bauerVersion != null ? !bauerVersion.equals(that.bauerVersion) : that.bauerVersion != null)
            return false;
        // location is part of equality even though it is not persisted, so whether a getter has
        // already rebuilt it can affect the result.
        return location != null ? location.equals(that.location) : that.location == null;

    }

    /**
     * Leaves out bauerVersion, which still keeps the contract: objects equal under equals also
     * match on every field hashed here.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = (int) (id ^ (id >>> 32));
        result = 31 * result + (tripId != null ? tripId.hashCode() : 0);
        result = 31 * result + (time != null ? time.hashCode() : 0);
        // Folds the 64-bit bit pattern into an int the same way Double.hashCode does.
        temp = Double.doubleToLongBits(latitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (wheelData != null ? wheelData.hashCode() : 0);
        result = 31 * result + (sensorData != null ? sensorData.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TripDataPoint{" +
                "id=" + id +
                ", tripId=" + tripId +
                ", time=" + time +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", wheelData=" + wheelData +
                ", sensorData=" + sensorData +
                ", location=" + location +
                '}';
    }
}
