/*
 * Checks trip recording on a TripsRig with a StandInWheel. It feeds in wheel speeds and GPS fixes,
 * then reads stored trips and points back through the ORM database. The first test starts a trip
 * by speed and expects points that carry the wheel's speed and a GPS position. It then powers the
 * wheel off and expects the trip to pause but stay current. The second test checks that a speed of
 * 7.5 does not start a trip and 12 does, that a minute of still fixes pauses the trip, and that
 * riding again resumes it while points are still stored. Both tests read points through points().
 */
package com.weltatia.mywheel.service.cloud.data.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.TripsRig;
import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.service.cloud.models.TripDataPoint;
import com.weltatia.mywheel.stubs.wheel.StandInWheel;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job: trip recording, from a signed-in rider's connected wheel and the phone's GPS. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class TripRecordingTest {

    private TripsRig rig;

    @After
    public void end() {
        if (rig != null) {
            rig.stop();
        }
    }

    @Test
    public void aRideRecordsGpsAndWheelPointsAndPausesWhenTheWheelDisconnects() throws Exception {
        rig = new TripsRig();
        StandInWheel wheel = rig.connectWheel();

        wheel.setSpeed(15);
        TripsRig.waitFor(() -> rig.recorder().isRecordingTrip());
        // The new trip is the first stored trip, and it starts out unsynced.
        Trip trip = rig.storedTrips().get(0);
        assertEquals(TripSyncer.SyncStatus.UNSYNCED, trip.getSyncStatus());
        TripsRig.waitFor(() -> points(rig, trip).size() > 0);
        rig.gpsFix(55.6761, 12.5683, System.currentTimeMillis());
        // The newest point by time must carry the fix's latitude. Comparing exactly works because
        // both sides come from the same double literal.
        TripsRig.waitFor(() -> points(rig, trip).get(points(rig, trip).size() - 1).latitude == 55.6761);
        // The first stored point holds the wheel's speed of 15, within 0.5.
        assertEquals(15.0, points(rig, trip).get(0).getWheelData().getSpeed(), 0.5);

        wheel.powerOff();
        TripsRig.waitFor(() -> !rig.recorder().isRecordingTrip());
        // Paused, not ended: recording has stopped, but the trip is still in progress and is still
        // the same trip by id.
        assertTrue(rig.recorder().isTripInProgress());
        assertEquals(trip.id, rig.recorder().getCurrentTrip().id);
    }

    @Test
    public void onlyASpeedAboveTheStartSpeedStartsATripAndAMinuteOfGpsAtRestPausesIt() throws Exception {
        rig = new TripsRig();
        StandInWheel wheel = rig.connectWheel();
        // Five idle seconds give a speed of 7.5 time to start a trip if it were high enough.
        wheel.setSpeed(7.5);
        TripsRig.idle(5);
        assertFalse(rig.recorder().isTripInProgress());

        wheel.setSpeed(12);
        TripsRig.waitFor(() -> rig.recorder().isRecordingTrip());
        long t = System.currentTimeMillis();
        // 0.0001 degree of latitude is about 11.1 m, and the fixes are 1000 ms apart, so the wheel
        // moves at about 11 m/s for 70 seconds.
        for (int i = 0; i < 70; i++) {
            // About 11 m a second: well above the pause speed
            rig.gpsFix(55.6761 + i * 0.0001, 12.5683, t + i * 1000L);
        }
        assertTrue(rig.recorder().isRecordingTrip());
        wheel.setSpeed(0);
        // Sixty fixes at 70 to 129 seconds after t make one minute at rest. 55.6831 is 55.6761 +
        // 70 × 0.0001, one step past the last moving fix at 55.6830.
        for (int i = 0; i < 60; i++) {
            rig.gpsFix(55.6831, 12.5683, t + (70 + i) * 1000L);
        }
        assertFalse(rig.recorder().isRecordingTrip());
        assertTrue(rig.recorder().isTripInProgress());

        // Riding again resumes the trip, and it goes on storing the wheel's points
        wheel.setSpeed(12);
        TripsRig.waitFor(() -> rig.recorder().isRecordingTrip());
        // Counting points before and after three idle seconds shows that points are stored again
        // after the resume.
        long stored = points(rig, rig.recorder().getCurrentTrip()).size();
        TripsRig.idle(3);
        assertTrue(points(rig, rig.recorder().getCurrentTrip()).size() > stored);
    }

    /**
     * Returns a trip's points, oldest first, where the point's uuid column equals the trip's id.
     */
    static List<TripDataPoint> points(TripsRig rig, Trip trip) throws Exception {
        return rig.dataStore().mOrmLiteDatabaseHelper.getTripPointDao().queryBuilder()
                .orderBy("time", true).where().eq("uuid", trip.id).query();
    }
}
