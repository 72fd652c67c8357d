/*
 * An OrmLite-mapped event row: each @DatabaseField is a column, and time, location and the
 * event-data map are stored as serialized values. Equality and hashing both work on the ordered
 * list from getObjectList. That list covers userId, eventId, tripId, wheelId, time, location, type
 * and event_data, but not the trip string. So two events that differ only in trip compare equal
 * and hash alike.
 */
package com.weltatia.mywheel.service.cloud.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.weltatia.mywheel.service.cloud.models.wheel.ModelUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.threeten.bp.ZonedDateTime;

public class Event implements Serializable {

    /**
     * Column name constant, so queries can filter on the indexed userId column without a
     * hard-coded string.
     */
    public static final String USER_ID_FIELD_NAME = "userId";

    @DatabaseField
    public UUID eventId;

    /**
     * Event's userId
     */
    @DatabaseField(index = true, columnName = USER_ID_FIELD_NAME)
    public String userId;

    @DatabaseField
    public String wheelId;

    @DatabaseField(canBeNull = true)
    public UUID tripId;

    @DatabaseField
    public String trip;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ZonedDateTime time;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public GeoPoint location;

    @DatabaseField
    public String type;

    /**
     * Stored as a single serialized column, so every value placed in the map must itself be
     * Serializable or persisting fails.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public HashMap<String, Serializable> event_data;

    /**
     * OrmLite needs a no-argument constructor to create objects when it reads rows.
     */
    public Event() {
    }

    public Event(String userId, UUID eventId, String wheelId, UUID tripId, String trip,
            ZonedDateTime time,
            GeoPoint location, String type, HashMap<String, Serializable> eventData) {
        super();
        this.eventId = eventId;
        this.userId = userId;
        this.wheelId = wheelId;
        this.tripId = tripId;
        this.trip = trip;
        this.time = time;
        this.location = location;
        this.type = type;
        this.event_data = eventData;
    }

    @Override
    public String toString() {
        // Leaves out tripId and trip.
        return "Event [userId=" + userId + ", eventId="+eventId+", wheelId=" + wheelId + ", time=" + time + ", location=" + location
                + ", type=" + type + ", eventData="
                + event_data + "]";
    }

    /**
     * The order here fixes both the hash and the element-by-element comparison in equals; adding
     * or moving an entry changes both together.
     */
    private List<Object> getObjectList() {
        List<Object> objectList = new ArrayList<>();
        objectList.add(userId);
        objectList.add(eventId);
        objectList.add(tripId);
        objectList.add(wheelId);
        objectList.add(time);
        objectList.add(location);
        objectList.add(type);
        objectList.add(event_data);
        return objectList;
    }

    @Override
    public int hashCode() {
        return ModelUtils.hashCode(getObjectList());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Event other = (Event) obj;
        // deepEquals compares the two lists position by position with each element's equals,
        // descending into nested arrays; null elements match only nulls.
        return Arrays.deepEquals(this.getObjectList().toArray(), other.getObjectList().toArray());
    }

}
