/*
 * Speed constants in kilometres per hour, and a test that counts a wheel as slow when its maximum
 * assist speed limit is at or below the EU constant, 25.0.
 */
package com.weltatia.mywheel.sharedui.common;

import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;

public class WheelUtils {

    public static final Double MAX_EU_ALLOWED_WHEEL_SPEED_KPH = 25.0;
    public static final Double MAX_US_ALLOWED_WHEEL_SPEED_KPH = 40.2341308594;
    public static final Double MAX_WHEEL_SPEED_KPH = 32.1869;
    public static final Double MIN_ASSIST_SPEED = 16.0934;

    public static boolean isSlowWheel(Wheel wheel){
        return wheel.getMaxAssistSpeedLimit() <= MAX_EU_ALLOWED_WHEEL_SPEED_KPH;
    }

}
