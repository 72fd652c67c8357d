/*
 * Represents a recorded ride: an ORMLite row in the Trips table holding its identity, timing,
 * locations and many summary statistics, plus the sync bookkeeping used to upload it. The
 * bookkeeping fields are transient, so serializers that honour that modifier leave them out, while
 * ORMLite still stores them. The device fields work the other way round: they are filled from the
 * build at construction and are never stored. points and events are held only in memory. A Trip
 * can be built empty for ORMLite, from a local UUID, or from a TripSummary.
 */
package com.weltatia.mywheel.service.cloud.models;

import android.os.Build;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.data.trips.MapInfo;
import com.weltatia.mywheel.service.cloud.data.trips.TripSyncer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@DatabaseTable(tableName = "Trips")
public class Trip {

    /**
     * Column names for queries; they must match the columnName values on the fields below.
     */
    public static final String USER_ID_FIELD_NAME = "userId";
    public static final String START_TIMESTAMP_FIELD_NAME = "start";
    public static final String END_TIMESTAMP_FIELD_NAME = "stop";
    public static final String IS_TRIP_SYNCED = "IS_TRIP_SYNCED";

    public static final String TRIP_LOCAL_ID_FIELD_NAME = "id";
    public static final String IS_UPLOADED_FIELD_NAME = "isUploadedToS3";
    public static final String IS_SUMMARY_UPLOADED_FIELD_NAME = "isSummaryUploaded";
    public static final String UPLOADED_STATUS = "UPLOADED_STATUS";

    /**
     * Not annotated, so not persisted; a trip reloaded from the database gets these values from
     * the current device and app, not from the time it was recorded.
     */
    public String phone_os = "Android";
    public String app_version = "2.14.1";
    public String phone_model = Build.MODEL;
    public String phone_os_version = Build.VERSION.RELEASE;

    /**
     * Transient plus DatabaseField means the value is stored locally but left out by serializers
     * that skip transient fields.
     */
    public
    @DatabaseField(columnName = IS_TRIP_SYNCED)
    transient boolean isTripSynced = false;

    /**
     * When a stored name matches no SyncStatus constant, ORMLite reads it as UNSYNCED; a new trip
     * starts with null here.
     */
    public
    @DatabaseField(columnName = UPLOADED_STATUS, unknownEnumName="UNSYNCED")
    transient TripSyncer.SyncStatus syncStatus;

    public
    @DatabaseField(columnName = IS_UPLOADED_FIELD_NAME)
    transient boolean isUploadedToS3 = false;

    public
    @DatabaseField(columnName = IS_SUMMARY_UPLOADED_FIELD_NAME)
    transient boolean isSummaryUploaded = false;

    /**
     * Stored as a serialized blob, so S3UploadUrl must stay Serializable and its shape must stay
     * compatible with existing rows.
     */
    public
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    transient S3UploadUrl s3UploadUrl;

    public
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    transient MapInfo mapInfo;

    /**
     * Retry counter with no bounds; decrementTryCount can take it below zero.
     */
    public
    @DatabaseField
    transient int tryCount = 0;

    /**
     * Primary key that ORMLite uses to update or delete the row; the Trip(UUID) and TripSummary
     * constructors set it.
     */
    public
    @DatabaseField(columnName = TRIP_LOCAL_ID_FIELD_NAME, id = true, index = true)
    UUID id;

    public
    @DatabaseField
    String user;

    /**
     * canBeNull is false, so inserting a trip without user_id fails in the database; the no-arg
     * and UUID constructors leave it null.
     */
    public
    @DatabaseField(columnName = USER_ID_FIELD_NAME, index = true, canBeNull = false)
    String user_id;

    public
    @DatabaseField(columnName = START_TIMESTAMP_FIELD_NAME)
    Date start;

    public
    @DatabaseField(columnName = END_TIMESTAMP_FIELD_NAME)
    Date stop;

    public
    @DatabaseField
    String wheel;

    public
    @DatabaseField
    String wheel_id;

    public
    @DatabaseField
    String wheel_serial;

    public
    @DatabaseField
    String url;

    /**
     * Stored as serialized blobs, like the other GeoJSON fields.
     */
    public
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    GeoJsonPolygon bounding_box;

    public
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    GeoJsonPoint start_location;

    public
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    GeoJsonPoint stop_location;

    /**
     * Boxed Double fields let a missing statistic stay null instead of 0; getDistance turns a null
     * distance into 0.
     */
    public
    @DatabaseField
    Double distance;

    public
    @DatabaseField
    Double rider_power_max;

    public
    @DatabaseField
    Double rider_power_mean;

    public
    @DatabaseField
    Double motor_current_max;

    public
    @DatabaseField
    Double motor_current_mean;

    public
    @DatabaseField
    Double cassette_rpm_max;

    public
    @DatabaseField
    Double cassette_rpm_mean;

    public
    @DatabaseField
    Double motor_temp_max;

    public
    @DatabaseField
    Double motor_temp_min;

    public
    @DatabaseField
    Double motor_temp_mean;

    public
    @DatabaseField
    Double motor_drive_temp_max;

    public
    @DatabaseField
    Double motor_drive_temp_min;

    public
    @DatabaseField
    Double motor_drive_temp_mean;

    public
    @DatabaseField
    Double rider_torque_max;

    public
    @DatabaseField
    Double rider_torque_mean;

    public
    @DatabaseField
    Double speed_max;

    public
    @DatabaseField
    Double speed_mean;

    public
    @DatabaseField
    Double odometer_max;

    public
    @DatabaseField
    Double power_usage_rate;

    public
    @DatabaseField
    Double battery_voltage_start;

    public
    @DatabaseField
    Double battery_voltage_stop;

    public
    @DatabaseField
    Double battery_voltage_mean;

    public
    @DatabaseField
    Double battery_current_mean;

    public
    @DatabaseField
    Double battery_current_max;

    public
    @DatabaseField
    Double battery_power_start;

    public
    @DatabaseField
    Double battery_power_stop;

    public
    @DatabaseField
    Double battery_power_mean;

    public
    @DatabaseField
    Double battery_cycle_count;

    public
    @DatabaseField
    Double battery_max_cell_temp;

    public
    @DatabaseField
    Double battery_max_cell_temp_mean;

    public
    @DatabaseField
    Double battery_min_cell_temp;

    public
    @DatabaseField
    Double battery_min_cell_temp_mean;

    public
    @DatabaseField
    Double battery_max_cell_voltage;

    public
    @DatabaseField
    Double battery_max_cell_voltage_mean;

    public
    @DatabaseField
    Double battery_min_cell_voltage;

    public
    @DatabaseField
    Double battery_min_cell_voltage_mean;

    /**
     * Not annotated, so raw points are not stored with the row and are null after loading until
     * they are set.
     */
    public List<TripDataPoint> points;

    /**
     * Held only in memory, like points.
     */
    public List<Event> events;

    /**
     * Copies only identity, timing and distance, so every other statistic stays null.
     */
    public Trip(TripSummary tripSummary) {
        // user_id is derived from the summary's user value through AndroidApiClient.getIdFromUrl,
        // while user keeps the original value.
        this.user_id = AndroidApiClient.getIdFromUrl(tripSummary.user);
        this.user = tripSummary.user;
        this.id = tripSummary.id;

        // start and stop must be non-null; converting through epoch milliseconds drops any
        // precision finer than one millisecond.
        this.start = new Date(tripSummary.start.toInstant().toEpochMilli());
        this.stop = new Date(tripSummary.stop.toInstant().toEpochMilli());

        this.distance = tripSummary.distance;

    }

    /**
     * Needed by ORMLite to create instances from rows.
     */
    public Trip() {
    }

    /**
     * Creates a trip identified by a local UUID, with every other field left at its default.
     */
    public Trip(final UUID localId) {
        this.id = localId;
    }

    /**
     * Creates the list lazily so callers can add points without a null check; after
     * setPoints(null), the next call starts a new empty list.
     */
    public List<TripDataPoint> getPoints() {
        if (points == null) {
            points = new ArrayList<>();
        }
        return points;
    }

    public void setPoints(List<TripDataPoint> tripDataPoints) {
        this.points = tripDataPoints;
    }

    public Date getStop() {
        return stop;
    }

    /**
     * Returns 0 if either time is missing. Example: a start at 1,000 ms and a stop at 61,000 ms
     * give 60,000, and a stop before the start gives a negative value.
     */
    public long getDurationInMs() {
        if (start == null || stop == null) {
            return 0;
        }
        return stop.getTime() - start.getTime();
    }

    public UUID getId() {
        return id;
    }

    public void setStop(Date stop) {
        this.stop = stop;
    }

    public TripSyncer.SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(TripSyncer.SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

	public double getDistance() {
		return distance == null ? 0 : distance;
	}

	/**
	 * Changes only the field, so the trip must be saved again for the new count to persist.
	 */
	public void incrementTryCount() {
        this.tryCount++;
    }

    public void decrementTryCount() {
        this.tryCount--;
    }

    public int getTryCount() {
        return tryCount;
    }

    public void setTryCount(int tryCount) {
        this.tryCount = tryCount;
    }

    public void setMapInfo(MapInfo mapInfo) {
        this.mapInfo = mapInfo;
    }

    /**
     * Prints every field, points and events included, so the output grows with the size of the
     * trip.
     */
    @Override
    public String toString() {
        return "Trip{" +
                "phone_os='" + phone_os + '\'' +
                ", app_version='" + app_version + '\'' +
                ", phone_model='" + phone_model + '\'' +
                ", phone_os_version='" + phone_os_version + '\'' +
                ", isTripSynced=" + isTripSynced +
                ", syncStatus=" + syncStatus +
                ", isUploadedToS3=" + isUploadedToS3 +
                ", isSummaryUploaded=" + isSummaryUploaded +
                ", s3UploadUrl=" + s3UploadUrl +
                ", mapInfo=" + mapInfo +
                ", tryCount=" + tryCount +
                ", id=" + id +
                ", user='" + user + '\'' +
                ", user_id='" + user_id + '\'' +
                ", start=" + start +
                ", stop=" + stop +
                ", wheel='" + wheel + '\'' +
                ", wheel_id='" + wheel_id + '\'' +
                ", wheel_serial='" + wheel_serial + '\'' +
                ", url='" + url + '\'' +
                ", bounding_box=" + bounding_box +
                ", start_location=" + start_location +
                ", stop_location=" + stop_location +
                ", distance=" + distance +
                ", rider_power_max=" + rider_power_max +
                ", rider_power_mean=" + rider_power_mean +
                ", motor_current_max=" + motor_current_max +
                ", motor_current_mean=" + motor_current_mean +
                ", cassette_rpm_max=" + cassette_rpm_max +
                ", cassette_rpm_mean=" + cassette_rpm_mean +
                ", motor_temp_max=" + motor_temp_max +
                ", motor_temp_min=" + motor_temp_min +
                ", motor_temp_mean=" + motor_temp_mean +
                ", motor_drive_temp_max=" + motor_drive_temp_max +
                ", motor_drive_temp_min=" + motor_drive_temp_min +
                ", motor_drive_temp_mean=" + motor_drive_temp_mean +
                ", rider_torque_max=" + rider_torque_max +
                ", rider_torque_mean=" + rider_torque_mean +
                ", speed_max=" + speed_max +
                ", speed_mean=" + speed_mean +
                ", odometer_max=" + odometer_max +
                ", power_usage_rate=" + power_usage_rate +
                ", battery_voltage_start=" + battery_voltage_start +
                ", battery_voltage_stop=" + battery_voltage_stop +
                ", battery_voltage_mean=" + battery_voltage_mean +
                ", battery_current_mean=" + battery_current_mean +
                ", battery_current_max=" + battery_current_max +
                ", battery_power_start=" + battery_power_start +
                ", battery_power_stop=" + battery_power_stop +
                ", battery_power_mean=" + battery_power_mean +
                ", battery_cycle_count=" + battery_cycle_count +
                ", battery_max_cell_temp=" + battery_max_cell_temp +
                ", battery_max_cell_temp_mean=" + battery_max_cell_temp_mean +
                ", battery_min_cell_temp=" + battery_min_cell_temp +
                ", battery_min_cell_temp_mean=" + battery_min_cell_temp_mean +
                ", battery_max_cell_voltage=" + battery_max_cell_voltage +
                ", battery_max_cell_voltage_mean=" + battery_max_cell_voltage_mean +
                ", battery_min_cell_voltage=" + battery_min_cell_voltage +
                ", battery_min_cell_voltage_mean=" + battery_min_cell_voltage_mean +
                ", points=" + points +
                ", events=" + events +
                '}';
    }
}
