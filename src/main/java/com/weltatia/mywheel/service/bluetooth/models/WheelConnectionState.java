package com.weltatia.mywheel.service.bluetooth.models;

/**
 * Stores possible states of connection to the wheel
 */
public enum WheelConnectionState {
    /**
     * Declared order follows one connect and disconnect cycle.
     */
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
