/*
 * Tracks whether a trip is uploaded and has offline changes pending.
 */
package com.weltatia.mywheel.service.cloud.data.trips;

public enum TripApiState
{
    NOT_UPLOADED,
    UPLOADED_WITH_OFFLINE_CHANGES,
    UPLOADED_NO_OFFLINE_CHANGES
}
