/*
 * An OrmLite row keyed by a UUID that groups a user's events for one wheel over a start–stop
 * window. It holds total, fault and hazard counts, optional details text, and two Boolean flags
 * that start false. The column-name constants let queries refer to the user, wheel, count and
 * summary-flag columns without repeating strings.
 */
package com.weltatia.mywheel.service.cloud.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.UUID;

import org.threeten.bp.ZonedDateTime;

public class EventLog {

    public static final String SUMMARY_UPLOADED_FIELD_NAME = "isSummaryUploaded";
    public static final String COUNT_FIELD_NAME = "count";
    public static final String USER_ID_FIELD_NAME = "userId";
    /**
     * The wheel column is named "wheel", matching the field; queries must use this constant rather
     * than a name with an id suffix.
     */
    public static final String WHEEL_ID_FIELD_NAME = "wheel";

    @DatabaseField(id = true)
    public UUID id;

    @DatabaseField(index = true, columnName = USER_ID_FIELD_NAME)
    public String userId;

    @DatabaseField(columnName = WHEEL_ID_FIELD_NAME)
    public String wheel;

    @DatabaseField
    public String wheel_serial;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ZonedDateTime start;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ZonedDateTime stop;

    @DatabaseField(columnName = COUNT_FIELD_NAME)
    public int count;

    @DatabaseField
    public int faults_count;

    @DatabaseField
    public int hazards_count;

    @DatabaseField(canBeNull = true)
    public String details;

    /**
     * Boxed Booleans start at false, so a newly built log stores false rather than null.
     */
    @DatabaseField
    public Boolean isUploadedToS3 = false;

    @DatabaseField(columnName = SUMMARY_UPLOADED_FIELD_NAME)
    public Boolean isSummaryUploaded = false;

    /**
     * The whole event list is one serialized column, not a separate table. It starts empty, so
     * callers can add events without a null check.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<Event> events = new ArrayList<>();

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public transient S3UploadUrl s3UploadUrl;

}
