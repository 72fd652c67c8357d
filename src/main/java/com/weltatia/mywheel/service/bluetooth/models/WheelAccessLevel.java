/*
 * The three access levels a wheel session can have.
 */
package com.weltatia.mywheel.service.bluetooth.models;

public enum WheelAccessLevel {
    UNAUTHORIZED,
    GUEST,
    OWNER
}
