/*
 * A map from a section name to a map of readings, where each reading must be a Double or an
 * Integer. put and putAll reject any other value type with IllegalStateException. setSensorData
 * checks a single value and stores it under its section, creating the section map when it is
 * missing. The phone helpers use the fixed section phone together with the PHONE_ key constants.
 */
package com.weltatia.mywheel.service.cloud.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SensorData extends HashMap<String, Map<String, Object>> implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String PHONE_SPEED = "speed";
    public static final String PHONE_ALTITUDE = "altitude";
    public static final String PHONE_BATTERYLEVEL = "batteryLevel";
    public static final String PHONE_NETWORK_STATE = "networkState";
    public static final String PHONE_GPS_HORIZONTAL_ACCURACY = "gpsHorizontalAccuracy";

    public static final String PHONE_KEY = "phone";

    /**
     * Checked by exact class through contains, so Float, Long or String values are rejected even
     * when numeric.
     */
    private static final List<Class<?>> allowedClasses = new ArrayList<>();
    static {
        allowedClasses.add(Double.class);
        allowedClasses.add(Integer.class);
    }

    @Override
    public Map<String, Object> put(String key, Map<String, Object> value) {
        // A null section map is accepted, but a null value inside it throws NullPointerException
        // at getClass.
        if (value != null) {
            for (Map.Entry<String, Object> entry : value.entrySet()) {
                if (!allowedClasses.contains(entry.getValue().getClass())) {
                    throw new IllegalStateException("Type of value must be one of: " + allowedClasses.toString());
                }
            }
        }

        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends Map<String, Object>> map) {
        for (Entry<? extends String, ? extends Map<String, Object>> mapEntry : map.entrySet()) {
            put(mapEntry.getKey(), mapEntry.getValue());
        }

    }

    /**
     * Example: setPhoneData(PHONE_SPEED, 4.2) stores {phone: {speed: 4.2}}, while passing 4.2f
     * throws because Float is not allowed.
     */
    public void setPhoneData(String key, Object value) {
        setSensorData(PHONE_KEY, key, value);
    }

    public Object getPhoneData(String key) {
        return getSensorData(PHONE_KEY, key);
    }

    /**
     * value must be non-null. The section map is put back even when it already existed, which also
     * re-checks its other values.
     */
    public void setSensorData(String section, String key, Object value) {
        Map<String, Object> map = get(section);

        if (map == null) {
            map = new HashMap<String, Object>();
        }

        if (!allowedClasses.contains(value.getClass())) {
            throw new IllegalStateException("Type of value must be one of: " + allowedClasses.toString());
        }
        map.put(key, value);
        put(section, map);
    }

    /**
     * Returns null both when the section is missing and when the key is absent.
     */
    public Object getSensorData(String sensor, String key) {
        Map<String, Object> map = get(sensor);

        if (map == null) {
            return null;
        }

        return map.get(key);
    }

}
