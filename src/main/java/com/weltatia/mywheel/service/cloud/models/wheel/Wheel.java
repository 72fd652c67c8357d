package com.weltatia.mywheel.service.cloud.models.wheel;

import com.weltatia.mywheel.service.cloud.models.GeoJsonPoint;

import java.io.Serializable;
import java.util.List;

/**
 * A wheel as the wheel service lists it, with its components. Kept per user in a PersistenceMap
 * and passed in fragment arguments, so it must stay Serializable. A patch is a new Wheel with
 * only the editable fields set; null fields are left out of the JSON.
 */
public class Wheel implements Serializable {

    public String id;
    public String name;
    public String serial_number;
    /**
     * URL of the owning user, for example .../wheel-api/v2/users/{userId}/; null when unowned.
     */
    public String current_owner;
    public GeoJsonPoint last_position;
    public Double kilometers;
    public Double current_assist_speed_limit;
    public Double max_assist_speed_limit;
    public Double current_power_limit;
    public Double max_power_limit;
    public Double wheel_radius;
    public List<WheelComponent> wheel_components;

    /**
     * Set while local edits wait for the next sync to patch them.
     */
    public boolean hasOfflineChanges;

    public String getName() {
        return name;
    }

    public String getSerialNumber() {
        return serial_number;
    }

    public String getCurrentOwner() {
        return current_owner;
    }

    public Double getMaxAssistSpeedLimit() {
        return max_assist_speed_limit;
    }

    public Double getWheelRadius() {
        return wheel_radius;
    }

    public void setWheelRadius(double wheelRadius) {
        wheel_radius = wheelRadius;
    }

    public WheelComponent getBauerComponent() {
        return getComponent(WheelComponent.BAUER_PART_LABEL);
    }

    public WheelComponent getBleComponent() {
        return getComponent(WheelComponent.BLE_PART_LABEL);
    }

    public WheelComponent getBmsComponent() {
        return getComponent(WheelComponent.BMS_PART_LABEL);
    }

    public WheelComponent getBootLoaderComponent() {
        return getComponent(WheelComponent.BOOTLOADER_PART_LABEL);
    }

    /**
     * The serial of the Bauer (motor controller) component, which certificates are keyed by.
     */
    public String getBauerSerial() {
        WheelComponent bauer = getBauerComponent();
        return bauer == null ? null : bauer.serial_number;
    }

    private WheelComponent getComponent(String part) {
        if (wheel_components != null) {
            for (WheelComponent component : wheel_components) {
                if (part.equals(component.part)) {
                    return component;
                }
            }
        }
        return null;
    }
}
