/*
 * Builds a per-trip summary from a Trip plus values supplied by the caller: the user and wheel
 * identity, start and stop times, and four GeoPoints. The trip supplies the id, the distance, the
 * key of its upload location and a long list of min, max, mean, start and stop statistics, which
 * are copied over one by one. The four points become a bounding-box polygon and two point objects.
 * Field names are in snake_case as they stand.
 */
package com.weltatia.mywheel.service.cloud.models;

import java.util.UUID;

import org.threeten.bp.ZonedDateTime;

public class TripSummary {
    /**
     * Identity, time and geometry fields are final and set once in the constructor.
     */
    public final String user;
    public final UUID id;

    public final String wheel;
    public final String wheel_serial;

    public final ZonedDateTime start;
    public final ZonedDateTime stop;

    /**
     * Copied from the trip as a boxed value, so it may be null.
     */
    public final Double distance;

    /**
     * Holds only the key of the trip's upload URL, not the full URL.
     */
    public final String details;

    public final GeoJsonPolygon bounding_box;
    public final GeoJsonPoint start_location;
    public final GeoJsonPoint stop_location;

    // Summary/stat values, copied from the trip; may be null.
    public Double rider_power_max;
    public Double rider_power_mean;

    public Double motor_current_max;
    public Double motor_current_mean;

    public Double cassette_rpm_max;
    public Double cassette_rpm_mean;

    public Double motor_temp_max;
    public Double motor_temp_min;
    public Double motor_temp_mean;

    public Double motor_drive_temp_max;
    public Double motor_drive_temp_min;
    public Double motor_drive_temp_mean;

    public Double rider_torque_max;
    public Double rider_torque_mean;

    public Double speed_max;
    public Double speed_mean;

    public Double odometer_max;

    public Double power_usage_rate;

    public Double battery_voltage_start;
    public Double battery_voltage_stop;
    public Double battery_voltage_mean;

    public Double battery_current_mean;
    public Double battery_current_max;
    public Double battery_power_start;
    public Double battery_power_stop;
    public Double battery_power_mean;
    public Double battery_cycle_count;
    public Double battery_max_cell_temp;
    public Double battery_max_cell_temp_mean;
    public Double battery_min_cell_temp;
    public Double battery_min_cell_temp_mean;
    public Double battery_max_cell_voltage;
    public Double battery_max_cell_voltage_mean;
    public Double battery_min_cell_voltage;
    public Double battery_min_cell_voltage_mean;

    /**
     * trip and trip.s3UploadUrl must both be non-null, or the constructor throws before any
     * statistic is copied.
     */
    public TripSummary(String user, String wheel, String wheel_serial, ZonedDateTime start, ZonedDateTime stop, GeoPoint southWest, GeoPoint northEast, GeoPoint startPoint, GeoPoint stopPoint, Trip trip) {
        this.user = user;
        this.id = trip.id;
        this.wheel = wheel;
        this.wheel_serial = wheel_serial;
        this.start = start;
        this.stop = stop;
        this.distance = trip.distance;

        this.details = trip.s3UploadUrl.key;

        // The box is built from two opposite corners, the south-west one first, so the argument
        // order matters.
        this.bounding_box = new GeoJsonPolygon(southWest, northEast);
        this.start_location = new GeoJsonPoint(startPoint);
        this.stop_location = new GeoJsonPoint(stopPoint);

        // Boxed Doubles are copied as they are, so a missing statistic on the trip stays null here
        // instead of becoming 0.
        this.rider_power_max = trip.rider_power_max;
        this.rider_power_mean = trip.rider_power_mean;

        this.motor_current_max = trip.motor_current_max;
        this.motor_current_mean = trip.motor_current_mean;

        this.cassette_rpm_max = trip.cassette_rpm_max;
        this.cassette_rpm_mean = trip.cassette_rpm_mean;

        this.motor_temp_max = trip.motor_temp_max;
        this.motor_temp_min = trip.motor_temp_min;
        this.motor_temp_mean = trip.motor_temp_mean;

        this.motor_drive_temp_max = trip.motor_drive_temp_max;
        this.motor_drive_temp_min = trip.motor_drive_temp_min;
        this.motor_drive_temp_mean = trip.motor_drive_temp_mean;

        this.rider_torque_max = trip.rider_torque_max;
        this.rider_torque_mean = trip.rider_torque_mean;

        this.speed_max = trip.speed_max;
        this.speed_mean = trip.speed_mean;

        this.odometer_max = trip.odometer_max;

        this.power_usage_rate = trip.power_usage_rate;

        // Start, stop and mean readings are copied separately; none is derived from another.
        this.battery_voltage_start = trip.battery_voltage_start;
        this.battery_voltage_stop = trip.battery_voltage_stop;
        this.battery_voltage_mean = trip.battery_voltage_mean;

        this.battery_current_mean = trip.battery_current_mean;
        this.battery_current_max = trip.battery_current_max;
        this.battery_power_start = trip.battery_power_start;
        this.battery_power_stop = trip.battery_power_stop;
        this.battery_power_mean = trip.battery_power_mean;
        this.battery_cycle_count = trip.battery_cycle_count;
        this.battery_max_cell_temp = trip.battery_max_cell_temp;
        this.battery_max_cell_temp_mean = trip.battery_max_cell_temp_mean;
        this.battery_min_cell_temp = trip.battery_min_cell_temp;
        this.battery_min_cell_temp_mean = trip.battery_min_cell_temp_mean;
        this.battery_max_cell_voltage = trip.battery_max_cell_voltage;
        this.battery_max_cell_voltage_mean = trip.battery_max_cell_voltage_mean;
        this.battery_min_cell_voltage = trip.battery_min_cell_voltage;
        this.battery_min_cell_voltage_mean = trip.battery_min_cell_voltage_mean;

    }
}
