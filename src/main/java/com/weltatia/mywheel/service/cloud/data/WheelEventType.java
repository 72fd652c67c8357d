/*
 * Lists the kinds of wheel and phone events and gives each one a fixed camelCase string through
 * toString. The constant names stay available through name(), and valueOf still expects those
 * constant names rather than the strings. Code that needs the string form must call toString,
 * directly or through string concatenation, rather than name().
 */
package com.weltatia.mywheel.service.cloud.data;

/**
 * Enum to hold data about the event type.
 */
public enum WheelEventType {
    APP_ENTERED_FOREGROUND,
    APP_ENTERED_BACKGROUND,
    PHONE_GPS_STRENGTH_CHANGED,
    PHONE_NETWORK_CHANGED,
    PHONE_BATTERY_STATE_CHANGED,
    WHEEL_MODE_REQUESTED,
    WHEEL_MODE_CHANGED,
    CONNECTED,
    DISCONNECTED,
    FIRMWARE_UPDATED,
    FIRMWARE_UPDATE_FAILED,
    FAULT_DETECTED,
    HAZARD_DETECTED,
    UNAUTHORIZED_CONNECTION_ATTEMPT,
    WHEEL_AUTHENTICATED_CONNECTION,
    HEALTH_CHECK,
    DETAILED_LOG;

    /**
     * Each of the 17 constants has its own case, so the default branch throws only if a constant
     * is added without a matching case. The string can't be derived from the constant name: most
     * strings gain a wheel or phone prefix, and WHEEL_MODE_CHANGED maps to wheelModeSet.
     */
    @Override
    public String toString() {
        String event;

        switch (this) {
            case APP_ENTERED_FOREGROUND:
                event = "appEnteredForeground";
                break;
            case APP_ENTERED_BACKGROUND:
                event = "appEnteredBackground";
                break;
            case PHONE_GPS_STRENGTH_CHANGED:
                event = "phoneGpsStrengthChanged";
                break;
            case PHONE_NETWORK_CHANGED:
                event = "phoneNetworkChanged";
                break;
            case WHEEL_MODE_REQUESTED:
                event = "wheelModeRequested";
                break;
            case WHEEL_MODE_CHANGED:
                event = "wheelModeSet";
                break;
            case CONNECTED:
                event = "wheelConnected";
                break;
            case DISCONNECTED:
                event = "wheelDisconnected";
                break;
            case FIRMWARE_UPDATED:
                event = "wheelFirmwareUpdated";
                break;
            case FIRMWARE_UPDATE_FAILED:
                event = "wheelFirmwareUpdateFailed";
                break;
            case PHONE_BATTERY_STATE_CHANGED:
                event = "phoneBatteryStateChanged";
                break;
            case FAULT_DETECTED:
                event = "wheelFaultDetected";
                break;
            case HAZARD_DETECTED:
                event = "wheelHazardDetected";
                break;
            case UNAUTHORIZED_CONNECTION_ATTEMPT:
                event = "wheelUnauthorizedConnectionAttempt";
                break;
            case WHEEL_AUTHENTICATED_CONNECTION:
                event = "wheelAuthenticatedConnection";
                break;
            case HEALTH_CHECK:
                event = "wheelHealthCheck";
                break;
            case DETAILED_LOG:
                event = "detailedLog";
                break;
            // Reached only by a constant with no case above. Throwing here makes a missing mapping
            // fail at the first toString call instead of returning null.
            default:
                throw new IllegalStateException("Unrecognized Wheel Event Type");
        }

        return event;
    }
}
