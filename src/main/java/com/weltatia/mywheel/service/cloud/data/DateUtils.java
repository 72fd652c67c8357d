/*
 * Static helpers that turn a java.util.Date into a ThreeTen ZonedDateTime in the device's default
 * zone or into a Calendar, and measure whole days between two Calendars.
 */
package com.weltatia.mywheel.service.cloud.data;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class DateUtils {

    public static ZonedDateTime getZoned(Date date) {
        // A null date yields null rather than throwing.
        return date == null
                ? null
                : Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault());
    }

    public static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    // Date Algorithms
    public static long daysDiff(Calendar c1, Calendar c2) {
        // The argument order does not matter and partial days are dropped: instants 47 hours apart
        // give 1 day.
        return TimeUnit.MILLISECONDS.toDays(Math.abs(c1.getTimeInMillis() - c2.getTimeInMillis()));
    }
}
