/*
 * Names the two pages of the root pager: trip list and settings.
 */
package com.weltatia.mywheel.sharedui.common;

public enum RootFragmentType {
    TRIP_LIST, SETTINGS
}
