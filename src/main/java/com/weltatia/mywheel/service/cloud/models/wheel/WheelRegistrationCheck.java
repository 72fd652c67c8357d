/*
 * Pairs a wheel serial number and id with a nullable ownable flag.
 */
package com.weltatia.mywheel.service.cloud.models.wheel;

public class WheelRegistrationCheck {
    public String serial_number;
    public String id;
    public Boolean ownable;
}
