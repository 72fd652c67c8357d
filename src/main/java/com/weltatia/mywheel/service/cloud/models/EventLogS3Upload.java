/*
 * A plain data object that carries an event log's identifiers, time window, counts and event list
 * together with details of the phone. The phone model and OS release are read from
 * android.os.Build when each instance is created.
 */
package com.weltatia.mywheel.service.cloud.models;

import android.os.Build;

import java.util.List;
import java.util.UUID;

import org.threeten.bp.ZonedDateTime;

public class EventLogS3Upload {

    public UUID id;
    public String user;
    public String user_id;
    public String wheel;
    public String wheel_id;
    public String wheel_serial;
    public String phone_os = "Android";
    /**
     * This is a fixed literal; it is not read from the installed package.
     */
    public String app_version = "2.14.1";
    public String phone_model = Build.MODEL;
    public String phone_os_version = android.os.Build.VERSION.RELEASE;
    public ZonedDateTime start;
    public ZonedDateTime stop;
    public int count;
    public int faults_count;
    public int hazards_count;
    public List<Event> details;

}
