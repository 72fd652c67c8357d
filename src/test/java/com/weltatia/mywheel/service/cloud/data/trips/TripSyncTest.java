/*
 * Checks trip sync against the rig's CloudServer; rig.events counts posted events, and the waits
 * poll those counts. One test rides and finishes a trip, waits for the upload event, then expects
 * the stored row marked synced and the server listing exactly that trip with details. Another
 * stores two unsynced trips through the data store, with five and zero earlier tries, then runs
 * the offline sync. It expects only the tried trip kept, marked RETRY_LATER with its count at six,
 * and nothing uploaded. The last seeds 25 server trips, enough for the list to have a next page,
 * and expects all 25 downloaded.
 */
package com.weltatia.mywheel.service.cloud.data.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.TripsRig;
import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.service.cloud.models.TripSummary;
import com.weltatia.mywheel.ui.trips.IResultFinallyHandler;

import java.util.Date;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job: trip sync, uploading finished trips and downloading the rider's trips. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class TripSyncTest {

    private TripsRig rig;

    @After
    public void end() {
        if (rig != null) {
            rig.stop();
        }
    }

    @Test
    public void aFinishedTripIsUploadedAndMarkedSynced() throws Exception {
        rig = new TripsRig();
        Trip ride = rig.rideAndFinish();

        // The upload event is the point after which the stored row and the server list are read.
        TripsRig.waitFor(() -> rig.events.count(TripSyncer.TripUploadedEvent.class) > 0);
        Trip stored = rig.storedTrips().get(0);
        assertEquals(ride.id, stored.id);
        assertEquals(TripSyncer.SyncStatus.SYNCED, stored.getSyncStatus());
        assertTrue(stored.isTripSynced);
        // The server list holds one trip, with the ridden trip's id and its details filled in.
        List<TripSummary> onServer = Arrays.asList(rig.serverTrips().results);
        assertEquals(1, onServer.size());
        assertEquals(ride.id, onServer.get(0).id);
        assertNotNull(onServer.get(0).details);
    }

    @Test
    public void aTripPastTheRetryLimitWaitsAndATripTooShortToKeepIsDroppedUnsent() throws Exception {
        rig = new TripsRig();
        Trip tired = store(rig, 5);
        Trip empty = store(rig, 0);
        // Counts sync-complete events already posted before this sync, so the wait below looks for
        // a new one.
        int syncs = rig.events.count(TripSyncer.TripSyncCompleteEvent.class);

        rig.syncer().loadAndSyncOfflineTrips();

        TripsRig.waitFor(() -> rig.events.count(TripSyncer.TripSyncCompleteEvent.class) > syncs);
        List<Trip> stored = rig.storedTrips();
        assertEquals(1, stored.size());
        assertEquals(tired.id, stored.get(0).id);
        // Five earlier tries plus this sync give a try count of 6. The trip stays stored for a
        // later retry, while the trip with no tries and no points is gone.
        assertEquals(TripSyncer.SyncStatus.RETRY_LATER, stored.get(0).getSyncStatus());
        assertEquals(6, stored.get(0).getTryCount());
        // The server count is 0, so neither trip was sent.
        assertEquals(0, rig.serverTrips().count);
        // With no trips on the server, the sync ends once
        TripsRig.idle(2);
        // After two more idle seconds the count is still exactly one above the baseline, so this
        // sync completed once and no second completion followed.
        assertEquals(syncs + 1, rig.events.count(TripSyncer.TripSyncCompleteEvent.class));
    }

    @Test
    public void theRidersTripsAreDownloadedPageByPageWhenTheCountsDiffer() throws Exception {
        rig = new TripsRig();
        for (int i = 0; i < 25; i++) {
            // Start times run from one to 25 hours back, one hour apart, so every trip is
            // distinct.
            rig.serverTrip(System.currentTimeMillis() - (i + 1) * 3600000L, 10, 1.0 + i);
        }
        // A non-null next link shows the server splits the 25 trips into pages, so downloading all
        // of them needs more than one page.
        assertTrue(rig.serverTrips().next != null);

        rig.downloadTrips();

        assertEquals(25, rig.storedTrips().size());
        assertEquals(TripSyncer.SyncStatus.SYNCED, rig.storedTrips().get(0).getSyncStatus());
    }

    /** A trip left unsynced on the phone, with no points, after the given number of sync tries. */
    private static Trip store(TripsRig rig, int tries) {
        Trip trip = new Trip(UUID.randomUUID());
        trip.user_id = rig.userId();
        trip.start = new Date();
        // Sets the earlier sync tries directly, with no failed uploads needed.
        trip.tryCount = tries;
        // The handler swallows results and errors and counts only onFinally, so this waits for the
        // create to finish either way. A failed create shows up only in later assertions.
        final AtomicInteger done = new AtomicInteger();
        rig.dataStore().createTrip(trip, TripSyncer.SyncStatus.UNSYNCED, new IResultFinallyHandler<Trip>() {
            @Override public void handleResult(Trip t) { }
            @Override public void handleException(Exception e) { }
            @Override public void onFinally() { done.incrementAndGet(); }
        });
        TripsRig.waitFor(() -> done.get() == 1);
        return trip;
    }
}
