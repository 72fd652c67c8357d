/*
 * Checks that event logs from a StandInWheel are stored on the phone and uploaded to the
 * CloudServer held by a TripsRig, and that a failed upload is reported. The test connects the
 * wheel and waits for logs in the phone's database. It then runs the syncer's flush through
 * flush() and expects every stored log to be marked uploaded and summarised. Next it stops the
 * server, raises a fault on the wheel so a new log is written, and expects the flush to return an
 * exception naming one failed log. end() stops the rig after each test, and the finally block
 * restarts the server.
 */
package com.weltatia.mywheel.service.cloud.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.TripsRig;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.models.EventLog;
import com.weltatia.mywheel.stubs.cloud.CloudServer;
import com.weltatia.mywheel.stubs.wheel.StandInWheel;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job: the wheel's event logs collected on the phone and uploaded, and a failed upload reported. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class EventLogSyncTest {

    /**
     * Created inside the test, so it is still null in end() if the test fails before that; end()
     * checks for this.
     */
    private TripsRig rig;

    @After
    public void end() {
        if (rig != null) {
            rig.stop();
        }
    }

    @Test
    public void theWheelsEventLogsAreUploadedAndAFailedUploadIsReported() throws Exception {
        rig = new TripsRig();
        rig.connectWheel();
        TripsRig.idle(6);
        // Waits for at least one log, so the loop below checks real rows and cannot pass on an
        // empty list.
        TripsRig.waitFor(() -> logs(rig).size() > 0);

        // Diagnostics' flush, as the rider taps it: upload URL, upload, event log summary
        assertEquals("done", flush(rig));
        for (EventLog log : logs(rig)) {
            assertTrue(log.isUploadedToS3);
            assertTrue(log.isSummaryUploaded);
        }

        // A new fault is logged while the server is away: the flush reports the failed log
        CloudServer.stop();
        // Declared outside the try so the assertions run after finally has restarted the server;
        // if the wait throws, the server still comes back for later tests.
        Object failed;
        try {
            rig.wheel.setStateFlags(StandInWheel.PROCESSING_FAULTS, 1);
            // Waits until the newest log is still unsummarised and mIsSyncing is false, so the
            // flush below is not started while the syncer is busy.
            TripsRig.waitFor(() -> !logs(rig).get(logs(rig).size() - 1).isSummaryUploaded
                    && !rig.eventSyncer().mIsSyncing);
            failed = flush(rig);
        } finally {
            CloudServer.start();
        }
        assertTrue(failed instanceof Exception);
        // The expected text is the event_upload_failed string formatted with 1, the one log whose
        // upload failed.
        assertEquals(rig.app.getString(R.string.event_upload_failed, 1), ((Exception) failed).getMessage());
    }

    private static List<EventLog> logs(TripsRig rig) throws Exception {
        return rig.dataStore().mOrmLiteDatabaseHelper.getEventDao().queryForAll();
    }

    /**
     * Returns the string "done" on success or the Exception passed to handleException. The
     * AtomicReference carries the answer out of the callback, and waitFor polls it until it is no
     * longer null.
     */
    private static Object flush(TripsRig rig) {
        final AtomicReference<Object> answer = new AtomicReference<>();
        rig.eventSyncer().syncEvents(true, new IResultHandler<Void>() {
            @Override public void handleResult(Void v) { answer.set("done"); }
            @Override public void handleException(Exception e) { answer.set(e); }
        });
        TripsRig.waitFor(() -> answer.get() != null);
        return answer.get();
    }
}
