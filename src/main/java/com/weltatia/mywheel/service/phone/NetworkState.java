/*
 * Connectivity categories; their ordinals are sent as broadcast extras.
 */
package com.weltatia.mywheel.service.phone;

public enum NetworkState {
    NOT_CONNECTED, NOT_WIFI_OR_CELL, CELLULAR_ONLY, WIFI
}
