/*
 * Carries a single current owner value for a wheel.
 */
package com.weltatia.mywheel.service.cloud.models.wheel;

public class WheelOwnerPatch {
    public String current_owner;
}
