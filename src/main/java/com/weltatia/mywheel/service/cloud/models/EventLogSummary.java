/*
 * A serializable summary of an event log: its id, wheel, time window and three counts, with
 * details kept as one string instead of an event list.
 */
package com.weltatia.mywheel.service.cloud.models;

import java.io.Serializable;
import java.util.UUID;

import org.threeten.bp.ZonedDateTime;

public class EventLogSummary implements Serializable {

    public UUID id;
    public String wheel;
    public ZonedDateTime start;
    public ZonedDateTime stop;
    public int count;
    public int faults_count;
    public int hazards_count;
    public String details;

    /**
     * The camelCase parameters fill snake_case fields. faultsCount and hazardsCount are adjacent
     * ints, so swapping them at a call site still compiles.
     */
    public EventLogSummary(UUID id, String wheel, ZonedDateTime start, ZonedDateTime stop,
            int count, int faultsCount, int hazardsCount, String details) {
        this.id = id;
        this.wheel = wheel;
        this.start = start;
        this.stop = stop;
        this.count = count;
        this.faults_count = faultsCount;
        this.hazards_count = hazardsCount;
        this.details = details;
    }
}
