/*
 * Pushes locally stored event logs to the cloud in up to three asynchronous stages per log: fetch
 * an upload URL, upload the log body to that URL, then create its summary through the API.
 * Progress flags are saved to the DataStore after stages, so a later sync can resume where an
 * earlier one stopped. Syncs start from Otto bus events (user change, network reconnect, trip
 * finalized after a wheel fault) or from direct calls to syncEvents. A CountDownLatch sized to the
 * number of logs is counted down once per log on success or failure. A background thread waits on
 * it, clears mIsSyncing and reports the failure count to the optional handler.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;

import retrofit2.Response;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.WheelFaultHandler;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.IAndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.api_client.SpCallback;
import com.weltatia.mywheel.service.cloud.data.trips.TripSyncer;
import com.weltatia.mywheel.service.cloud.models.EventLog;
import com.weltatia.mywheel.service.cloud.models.EventLogS3Upload;
import com.weltatia.mywheel.service.cloud.models.EventLogSummary;
import com.weltatia.mywheel.service.cloud.models.S3UploadUrl;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.phone.NetworkMonitor;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Uploads locally stored event logs to S3 and creates their summaries in the API
 */
@Singleton
public class EventSyncer {

    public static final int MIN_EVENTS_PER_BUNDLE = 100;
    public static final String PENDING_SUMMARY_FILENAME = "pending_eventlog_summarys";
    private static final String LOG_TAG = EventSyncer.class.getSimpleName();
    /**
     * Set from NewUserEvent; while it is null, syncEvents returns without doing anything.
     */
    protected User mCurrentUser;
    /**
     * Guards against overlapping syncs. It is set under the monitor in syncEvents and cleared when
     * the db load fails or finds nothing, or when the latch waiter finishes.
     */
    protected boolean mIsSyncing = false;
    /**
     * Raised by any wheel fault and cleared on the next trip finalization, so only a trip with at
     * least one fault triggers the offline-only sync.
     */
    protected boolean mFaultedDuringTrip = false;
    public Context mContext;
    public Bus mBus;
    public DataStore mDataStore;
    public IAndroidApiClient mAndroidApiClient;
    /**
     * Number of logs whose upload chain failed in the current sync. It is reset at sync start and
     * read by the latch waiter to choose the handler outcome.
     */
    private int mNumFailures = 0;

    @Inject
    public EventSyncer(Context context, Bus bus, DataStore dataStore, AndroidApiClient androidApiClient) {
        mContext = context;
        mBus = bus;
        mDataStore = dataStore;
        mAndroidApiClient = androidApiClient;
        // Registering here lets Otto deliver the @Subscribe events below to this instance as soon
        // as it is built.
        mBus.register(this);
    }

    @Subscribe
    public void onUserChange(SpUserManager.NewUserEvent event) {
        mCurrentUser = event.getUser();
        syncEvents(false, null);
    }

    @Subscribe
    public void onNetworkChange(NetworkMonitor.NetworkChangeEvent event) {
        if (event.isConnected()) {
            syncEvents(false, null);
        }
    }

    /**
     * Runs the offline-only sync only when a fault was seen since the last finalized trip, then
     * clears the flag either way.
     */
    @Subscribe
    public void onTripFinalized(TripSyncer.TripFinalizedEvent event) {
        if (mFaultedDuringTrip) {
            syncEvents(true, null);
        }
        mFaultedDuringTrip = false;
    }

    @Subscribe
    public void onWheelFault(WheelFaultHandler.WheelFaultEvent e) {
        mFaultedDuringTrip = true;
    }

    public void syncEvents(final boolean offlineOnly, final IResultHandler<Void> handler) {
        // The check-and-set is synchronized so two triggers arriving together cannot both start a
        // sync; the later one returns without calling its handler.
        synchronized (this) {
            if (mIsSyncing || mCurrentUser == null) {
                return;
            } else {
                mIsSyncing = true;
                mNumFailures = 0;
            }
        }

        IResultHandler<List<EventLog>> eventLogHandler = new IResultHandler<List<EventLog>>() {
            @Override
            public void handleResult(List<EventLog> eventLogs) {
                // On an empty list, or when the db load fails, the sync ends here and the caller's
                // handler is never called.
                if (eventLogs.size() == 0) {
                    // Nothing to upload
                    mIsSyncing = false;
                } else {
                    SpLog.i(LOG_TAG, "Found " + eventLogs.size() + " eventlogs, starting upload");
                    startEventUpload(eventLogs, handler);
                }
            }

            @Override
            public void handleException(Exception e) {
                mIsSyncing = false;
                SpLog.i(LOG_TAG, "Failed to load events from db", e);
            }
        };

        // offlineOnly picks which DataStore query supplies the logs; both report back to the same
        // eventLogHandler.
        if (offlineOnly) {
            mDataStore.getOfflineEventLogs(eventLogHandler);
        } else {
            mDataStore.getOfflineFullEventLogs(eventLogHandler);
        }
    }

    public void startEventUpload(List<EventLog> eventBundles, final IResultHandler<Void> handler) {
        // Used to determine when to call the finished upload handler
        final CountDownLatch latch = new CountDownLatch(eventBundles.size());

        // The waiter thread is started before any upload begins; the callbacks only count down, so
        // it cannot miss a count.
        finalizeEventSync(latch, handler);

        for (EventLog bundle : eventBundles) {
            // isUploadedToS3 is persisted after a successful S3 upload, so a log left half-done by
            // an earlier sync resumes at the summary step instead of uploading again.
            if (bundle.isUploadedToS3) {
                // Already uploaded to s3, still need to create API event bundle summary if it
                // hasn't been uploaded
                uploadEventLogSummary(bundle, latch);
            } else {
                // First step in upload process, need to get aws upload url
                getUploadUrlForEventLog(bundle, latch);
            }
        }
    }

    public void getUploadUrlForEventLog(final EventLog bundle, final CountDownLatch latch) {
        mAndroidApiClient.getUploadUrl("events", bundle.id, bundle.wheel, new SpCallback<S3UploadUrl>(false) {
            @Override
            public void onActualSuccess(Response<S3UploadUrl> response) {
                bundle.s3UploadUrl = response.body();
                // The S3 object key is kept in details, which uploadEventLogSummary later sends in
                // the summary. The URL and key are saved locally without waiting for the write.
                bundle.details = bundle.s3UploadUrl.key;
                mDataStore.updateEventLog(bundle, null);
                uploadEventLog(bundle, latch);
            }

            @Override
            public void onActualFailure(Throwable e) {
                onIndividualEventBundleSyncFailure("Get url for event bundle failed", e, latch);
            }
        });
    }

    public void uploadEventLog(final EventLog bundle, final CountDownLatch latch) {
        EventLogS3Upload upload = new EventLogS3Upload();
        upload.user_id = bundle.userId;
        upload.user = mAndroidApiClient.getResourcelUrl("users", bundle.userId);
        upload.id = bundle.id;
        upload.wheel = bundle.wheel;
        upload.start = bundle.start;
        upload.stop = bundle.stop;
        upload.count = bundle.count;
        upload.details = bundle.events;
        upload.faults_count = bundle.faults_count;
        upload.hazards_count = bundle.hazards_count;
        upload.wheel_serial = bundle.wheel_serial;

        // The body goes to the URL returned by getUploadUrl, so bundle.s3UploadUrl must already be
        // set before this runs.
        mAndroidApiClient.uploadEventsToS3(bundle.s3UploadUrl.url, upload, new SpCallback<Void>(false) {
            @Override
            public void onActualSuccess(Response<Void> response) {
                bundle.isUploadedToS3 = true;
                mDataStore.updateEventLog(bundle, null);
                uploadEventLogSummary(bundle, latch);
            }

            @Override
            public void onActualFailure(Throwable e) {
                onIndividualEventBundleSyncFailure("Failed to upload eventlog to s3", e, latch);
            }
        });
    }

    public void uploadEventLogSummary(final EventLog bundle, final CountDownLatch latch) {
        // Now that the data is all uploaded to S3, upload the summary
        EventLogSummary summary = new EventLogSummary(bundle.id,
                mAndroidApiClient.getResourcelUrl("wheels", bundle.wheel),
                bundle.start,
                bundle.stop,
                bundle.count,
                bundle.faults_count,
                bundle.hazards_count,
                bundle.details);

        mAndroidApiClient.createEventLogSummary(summary, new SpCallback<Void>(false) {
            @Override
            public void onActualSuccess(Response<Void> result) {
                // The log counts as finished only after the local save of isSummaryUploaded
                // succeeds; a failed save is tallied as a failure even though the API call worked.
                bundle.isSummaryUploaded = true;
                mDataStore.updateEventLog(bundle, new IResultHandler<EventLog>() {
                    @Override
                    public void handleResult(EventLog result) {
                        latch.countDown();
                        SpLog.i(LOG_TAG, "Completed event log upload with id: " + bundle.id);
                    }

                    @Override
                    public void handleException(Exception e) {
                        onIndividualEventBundleSyncFailure("failed to update local eventlog", e, latch);
                    }
                });

            }

            @Override
            public void onActualFailure(Throwable e) {
                onIndividualEventBundleSyncFailure("failed to create summary in api", e, latch);
            }
        });
    }

    protected void finalizeEventSync(final CountDownLatch latch, final IResultHandler<Void> syncHandler) {
        // Wait for the asynchronous upload tasks to finish on a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this helper thread, not the caller, until every log has counted down.
                    latch.await();
                    mIsSyncing = false;
                    SpLog.i(LOG_TAG, "Event sync / clean complete");
                    if (syncHandler != null) {
                        // For example, 5 logs with 2 failed chains report an exception whose
                        // message is event_upload_failed formatted with 2. With no failures the
                        // handler gets null as its result.
                        if (mNumFailures > 0) {
                            syncHandler.handleException(new Exception(mContext.getString(
                                    R.string.event_upload_failed, mNumFailures)));
                        } else {
                            syncHandler.handleResult(null);
                        }
                    }
                } catch (InterruptedException e) {
                    // If interrupted, mIsSyncing stays true and the handler is not called.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shared end point for every failed stage: it tallies the failure and releases this log's
     * latch count so the waiter is not left blocked.
     */
    protected void onIndividualEventBundleSyncFailure(String desc, Throwable t, CountDownLatch latch) {
        mNumFailures++;
        latch.countDown();
        SpLog.i(LOG_TAG, "Failed to sync eventlog: " + desc, t);
    }
}
