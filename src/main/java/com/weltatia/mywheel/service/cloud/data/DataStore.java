/*
 * Wraps the app's local SQLite database, reached through ORMLite DAOs and raw cursors, for trips,
 * their points, event logs and partner hubs. Most methods run one query or write inside an
 * AsyncTask and report through a result handler on the worker thread. Reads go to a ten-thread
 * pool, and most writes go to a single thread that runs them in submission order. A few methods
 * run on the caller's thread instead, and createTrips blocks there until its queued createTrip
 * inserts signal completion through onFinally. Map loading reads points with raw SQL and falls
 * back to the full-trip downloader, which receives this store, when local points or map info are
 * missing.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.FullS3TripDownloader;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.trips.MapInfo;
import com.weltatia.mywheel.service.cloud.data.trips.TripSyncer;
import com.weltatia.mywheel.service.cloud.models.EventLog;
import com.weltatia.mywheel.service.cloud.models.PartnerHub;
import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.service.cloud.models.TripDataPoint;
import com.weltatia.mywheel.service.cloud.models.WheelDataPoint;
import com.weltatia.mywheel.ui.trips.IResultFinallyHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Under singleton scope, callers using the same injector share one instance. They therefore also
 * share the two executors and the lock that the synchronized blocks take on this object.
 */
@Singleton
public class DataStore {

    private static final String LOG_TAG = DataStore.class.getSimpleName();

    /**
     * Reads run on up to ten threads at once, so two read tasks may finish in either order, and
     * callers must not rely on the order of their callbacks.
     */
    private final ExecutorService mReadExec = Executors.newFixedThreadPool(10);
    /**
     * One thread runs each write task to completion before starting the next, in submission order.
     * For example, a createTrip queued before createPoints for the same trip has inserted its row
     * before any point insert starts.
     */
    private final ExecutorService mWriteExec = Executors.newSingleThreadExecutor();

    /**
     * Handed to the downloader in downloadTripIfNeeded for the remote fetch.
     */
    public AndroidApiClient mAndroidApiClient;

    /**
     * Source of every DAO and raw SQLiteDatabase used below; each task fetches its DAO afresh
     * rather than caching it.
     */
    public OrmLiteDatabaseHelper mOrmLiteDatabaseHelper;
    /**
     * Built here rather than injected; downloadTripIfNeeded calls it with this store as one of its
     * arguments.
     */
    FullS3TripDownloader mFullS3TripDownloader;

    @Inject
    public DataStore(OrmLiteDatabaseHelper helper, AndroidApiClient androidApiClient) {
        mOrmLiteDatabaseHelper = helper;
        this.mAndroidApiClient = androidApiClient;
        this.mFullS3TripDownloader = new FullS3TripDownloader();
    }

    /**
     * Synchronous: runs on the caller's thread and rethrows any SQLException after logging it. A
     * limit or offset of 0 means none is applied, so (0, 0) returns every trip, while (20, 40)
     * returns the 41st to 60th trips.
     */
    List<Trip> getTripsForUser(long limit, long offset) throws SQLException {
        List<Trip> trips;
        try {
            QueryBuilder<Trip, UUID> qb = mOrmLiteDatabaseHelper.getTripDao().queryBuilder();
            if(0 != limit) {
                qb.limit(limit);
            }
            if(0 != offset) {
                qb.offset(offset);
            }

            // The false flag sorts descending, so the most recent start comes first and later
            // pages move back in time.
            qb.orderBy("start", false);
            trips = mOrmLiteDatabaseHelper.getTripDao().query(qb.prepare());
        } catch (SQLException e) {
            SpLog.i(LOG_TAG, "getTripsForUser Exception when attempting to load trips for user: ", e);
            throw e;
        }
        return trips;
    }

    /**
     * Synchronous. A database error yields 0, the same value an empty table gives, and the long
     * count is narrowed to int.
     */
    public Integer getTripsCount() {
        Integer tripsCount = 0;
        try {
            tripsCount = (int) mOrmLiteDatabaseHelper.getTripDao().countOf();
        } catch (SQLException e) {
            SpLog.i(LOG_TAG, "Exception when attempting to load trips for user for count: ", e);
        }
        return tripsCount;
    }

    /**
     * Exactly one trip is expected for the id. A missing trip reaches the handler as an exception.
     * More than one throws IllegalArgumentException, which is not caught here and does not reach
     * the handler.
     */
    public void getTripForLocalTripId(final UUID localTripId, final IResultHandler<Trip> handler) {
        // Runs on the read pool, so the handler is called on that worker thread, not the main
        // thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    List<Trip> trips;
                    try {
                        trips = mOrmLiteDatabaseHelper.getTripDao().queryForEq("id", localTripId);
                        if(trips.size() > 1) {
                            throw new IllegalArgumentException("Found more than one trip for id: " + localTripId);
                        }
                        if (trips.isEmpty()) {
                            throw new SQLException("No trip for id: " + localTripId);
                        }
                        // With a null handler the result is dropped here. If the query fails
                        // instead, the handler call in the catch below throws
                        // NullPointerException, which the outer catch logs.
                        if (handler != null)
                            handler.handleResult(trips.get(0));
                    } catch (SQLException e) {
                        SpLog.i(LOG_TAG, "Exception when attempting to load points for local id: " + localTripId, e);
                        handler.handleException(e);
                    }
                } catch (NullPointerException e) {
                    // Any NullPointerException in the task body lands here, whether from a null
                    // handler or another null value. It is reported to the crash reporter and
                    // logged, and the handler is not called.
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null in getTripForLocalTripId", e);
                }
                return null;
            }
        }.executeOnExecutor(mReadExec);
    }

    /**
     * Returns trips whose IS_TRIP_SYNCED flag is false, which createTrip sets for every status
     * except SYNCED. Zero for limit or offset means none, as in getTripsForUser. The query has no
     * ORDER BY, so row order is left to the database.
     */
    public void getOfflineTrips(final long limit, final long offset, final IResultFinallyHandler<List<Trip>> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    try {
                        QueryBuilder<Trip, UUID> qb = mOrmLiteDatabaseHelper.getTripDao().queryBuilder();
                        if(0 != limit) {
                            qb.limit(limit);
                        }
                        if(0 != offset) {
                            qb.offset(offset);
                        }

                        qb.where().eq("IS_TRIP_SYNCED", false);

                        List<Trip> trips = mOrmLiteDatabaseHelper.getTripDao().query(qb.prepare());
                        handler.handleResult(trips);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        SpLog.i(LOG_TAG, "Exception when attempting to load offline trips");
                        handler.handleException(e);
                    }
                    // Runs after either the result or the exception callback, so a caller waiting
                    // on onFinally is released on both paths.
                    handler.onFinally();
                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null in getOfflineTrips", e);
                }
                return null;
            }
        }.executeOnExecutor(mReadExec);
    }


    /**
     * Lists trips whose upload status is RETRY_LATER, whatever their IS_TRIP_SYNCED flag. There is
     * no limit or paging, so every such trip is loaded into one list.
     */
    public void getBrokenTrips(final IResultHandler<List<Trip>> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    try {
                        QueryBuilder<Trip, UUID> qb = mOrmLiteDatabaseHelper.getTripDao().queryBuilder();

                        qb.where().eq("UPLOADED_STATUS", TripSyncer.SyncStatus.RETRY_LATER);

                        List<Trip> trips = mOrmLiteDatabaseHelper.getTripDao().query(qb.prepare());
                        handler.handleResult(trips);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        SpLog.i(LOG_TAG, "Exception when attempting to load offline trips");
                        handler.handleException(e);
                    }
                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null in getOfflineTrips", e);
                }
                return null;
            }
        }.executeOnExecutor(mReadExec);
    }

    /**
     * Unfinished means the stop column is null, so a trip with a recorded stop time never appears
     * here, however recent it is. Results come back as one unpaged list on the read pool.
     */
    void getUnfinishedTrips(final IResultHandler<List<Trip>> handler) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    List<Trip> trips;
                    try {
                        QueryBuilder<Trip, UUID> qb = mOrmLiteDatabaseHelper.getTripDao().queryBuilder();
                        qb.where().isNull("stop");
                        trips = mOrmLiteDatabaseHelper.getTripDao().query(qb.prepare());
                        handler.handleResult(trips);
                    } catch (SQLException e) {
                        SpLog.i(LOG_TAG, "Exception when attempting to load unfinished trips for user: ", e);
                        handler.handleException(e);
                    }

                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null int getUnfinishedTrips", e);
                }
                return null;
            }
        }.executeOnExecutor(mReadExec);
    }

    /**
     * Runs on the single write thread, so inserts from several calls happen one after another in
     * call order.
     */
    public void createTrip(final Trip trip, final TripSyncer.SyncStatus syncStatus, final IResultFinallyHandler<Trip> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    try {
                        // Both fields derive from the one status, so they always agree. SYNCED
                        // stores isTripSynced true and any other status stores false, which is the
                        // flag getOfflineTrips filters on.
                        trip.setSyncStatus(syncStatus);
                        trip.isTripSynced = (syncStatus == TripSyncer.SyncStatus.SYNCED);

                        // A failed insert goes only to handleException, and handleResult never
                        // runs for this trip.
                        mOrmLiteDatabaseHelper.getTripDao().create(trip);
                        handler.handleResult(trip);
                    } catch (SQLException e) {
                        handler.handleException(e);
                    }

                    // Reached after success or an SQLException, so onFinally runs once on both
                    // paths. createTrips counts these calls to know when all its inserts are done.
                    handler.onFinally();

                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null in createTrip", e);
                }
                return null;
            }
        }.executeOnExecutor(mWriteExec);
    }

    /**
     * Writes every mapped column of the given object back to its row on the write thread; success
     * is reported as handleResult(null).
     */
    public void updateTrip(final Trip trip, final IResultHandler<Void> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    try {
                        mOrmLiteDatabaseHelper.getTripDao().update(trip);
                        handler.handleResult(null);
                    } catch (SQLException e) {
                        SpLog.i(LOG_TAG, "Exception when updating trip: ", e);
                        handler.handleException(e);
                    }

                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null in updateTrip", e);
                }
                return null;
            }
        }.executeOnExecutor(mWriteExec);
    }

    /**
     * Rebuilds map info from every stored point of the trip and writes it back. It then re-reads
     * the row, so the handler gets what is stored rather than the object passed in. An empty
     * re-read, for a trip no longer stored, reaches the handler as an exception.
     */
    public void generateMapInfoInDB(final Trip trip, final IResultHandler<Trip> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    try {
                        // Points link to their trip through the uuid column, which holds the
                        // trip's id. getAllPointsForTrip and deleteTrip use the same link.
                        QueryBuilder<TripDataPoint, UUID> qb = mOrmLiteDatabaseHelper.getTripPointDao().queryBuilder();
                        qb.where().eq("uuid", trip.id);
                        List<TripDataPoint> tripDataPoints = mOrmLiteDatabaseHelper.getTripPointDao().query(qb.prepare());
                        trip.setPoints(tripDataPoints);
                        // The map info is computed from the full, unsampled point list, so its
                        // cost grows with the trip's point count.
                        trip.setMapInfo(MapInfo.generateMapInfo(tripDataPoints));
                        // The update must come before the re-read below so that the row read back
                        // holds the values just set.
                        mOrmLiteDatabaseHelper.getTripDao().update(trip);

                        // If the id matched more than one row, the first row returned is passed
                        // on; unlike getTripForLocalTripId, no duplicate check is made.
                        List<Trip> trips = mOrmLiteDatabaseHelper.getTripDao().queryForEq("id", trip.id);
                        if (trips.isEmpty()) {
                            throw new SQLException("No trip for id: " + trip.id);
                        }
                        handler.handleResult(trips.get(0));

                    } catch (SQLException e) {
                        SpLog.i(LOG_TAG, "Exception when attempting to generate map info and update trip: ", e);
                        handler.handleException(e);
                    }

                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null in generateMapInfoInDB", e);
                }
                return null;
            }
        }.executeOnExecutor(mReadExec);
    }

    /**
     * Empty input reports handleException(null) at once with no exception object, so handlers must
     * accept a null argument. Otherwise the method blocks the calling thread until every queued
     * createTrip has finished.
     */
    public void createTrips(final List<Trip> trips, final TripSyncer.SyncStatus syncStatus, final IResultHandler<List<Trip>> handler) {
        if (trips.size() == 0) {
            handler.handleException(null);
            return;
        }

        //TODO: optimize tx to create multiple at a time
        try {
            // The latch holds one count per trip, and each createTrip's onFinally lowers it. await
            // therefore returns only after every insert has either succeeded or failed with an
            // SQLException.
            final CountDownLatch latch = new CountDownLatch(trips.size());

            for (Trip trip : trips) {
                // Per-trip results and failures are ignored, so the final handleResult receives
                // the full input list even when some inserts failed. It is not evidence that each
                // row was stored.
                createTrip(trip, syncStatus, new IResultFinallyHandler<Trip>() {
                    @Override
                    public void handleResult(Trip result) {

                    }

                    @Override
                    public void handleException(Exception e) {

                    }

                    @Override
                    public void onFinally() {
                        latch.countDown();
                    }
                });
            }

            try {
                latch.await();
            } catch (InterruptedException e) {
                // On interrupt the wait ends early and the handler is still given the list,
                // possibly before all inserts have run.
                e.printStackTrace();
            }

            handler.handleResult(trips);

        } catch(NullPointerException e) {
            Crashlytics.logException(e);
            SpLog.e(LOG_TAG, "Exception due to handler being null in createTrips", e);
        }
    }

    /* Get the latlongs from db and check if it has reach limit, if it reach just return the trip,
    otherwise, go to Amazon to get the large data points. */

    public void downloadTripIfNeeded(final Trip trip, final Bus bus, final IResultHandler<Trip> handler) {
        //TODO: use bus to send results to unknown activity
        synchronized (this) {
            // Runs on the caller's thread while holding this object's lock, so it is serialized
            // with getSampledPointsForMap and with other calls to itself.
            try {
                // We want to use the latlongs in TripDataPoints table as our determiner,
                // since the trips being loaded all have mapInfo. TripDataPoints with even ids is enough.
                String sql = "SELECT latitude, longitude FROM `TripPoints` WHERE `uuid` = ? AND (id % 2) = 0 "
                        + "ORDER BY `time`";
                SQLiteDatabase database = mOrmLiteDatabaseHelper.getReadableDatabase();
                // The trip id is passed as a bound parameter, as its string form, and compared
                // against the uuid column.
                Cursor cursor = database.rawQuery(sql, new String[]{trip.id.toString()});
                // Both conditions are needed: a trip with points but no map info, or with map info
                // but no even-id points, is downloaded. For example, a trip with map info and
                // stored points of ids 4 and 7 qualifies through point 4 and is returned as it
                // stands.
                if (cursor.getCount() > 0 && trip.mapInfo != null) {
                    cursor.close();
                    handler.handleResult(trip);
                } else { // We have to go to S3
                    // The wrapping handler just forwards both outcomes to the caller's handler.
                    // Whether its callback arrives before or after getFullTrip returns depends on
                    // the downloader.
                    mFullS3TripDownloader.getFullTrip(trip, bus, mAndroidApiClient, this, new IResultHandler<Trip>() {
                        @Override
                        public void handleResult(Trip result) {
                            handler.handleResult(result);
                        }

                        @Override
                        public void handleException(Exception e) {
                            handler.handleException(e);
                        }
                    });
                    // The cursor is only needed for its count, so it is closed on both branches
                    // once the decision is made.
                    cursor.close();
                }
            } catch (Exception e) {
                // Any exception in the block, whether from the query, the downloader call or the
                // caller's handleResult, is passed to the handler.
                SpLog.i(LOG_TAG, "Exception when attempting to load points: ", e);
                handler.handleException(e);
            }
        }
    }

    /**
     * Synchronous and holds this object's lock, so sampling a long trip blocks other callers of
     * the synchronized methods until it ends. It loads every point in time order, keeps every
     * skipNum-th one, and issues a separate wheel query for each row.
     */
    public void getSampledPointsForMap(final Trip trip, final IResultHandler<Trip> handler) {
        synchronized (this) {
            try {
                List<TripDataPoint> tripDataPoints;
                try {

                    // Skip num tells us what is the sample step
                    int skipNum = 1;
                    // A null map info falls back to 1, which keeps every point.
                    if (trip.mapInfo != null) {
                        skipNum = trip.mapInfo.skipNum;
                    }
                    // A stored 0 must not reach the loop: count would climb past it without ever
                    // resetting, so only the first row would be kept.
                    if (skipNum == 0) {
                        skipNum = 1;
                    }

                    // Column order matters: buildTripDataPoint reads indices 0 and 1 as latitude
                    // and longitude, and the loop reads index 2 as the wheel row id.
                    String sql = "SELECT latitude, longitude, wheelDataPoint FROM `TripPoints` WHERE `uuid` = ? "
                            + "ORDER BY `time`";
                    // The same index convention holds for wheel data: battery power, rider power
                    // and speed at indices 0, 1 and 2.
                    String wSql = "SELECT batteryPower, riderPower, speed FROM `WheelPoints` WHERE `id` = ?";
                    SQLiteDatabase database = mOrmLiteDatabaseHelper.getReadableDatabase();
                    Cursor cursor = database.rawQuery(sql, new String[]{trip.id.toString()});

                    // 500 is only the starting capacity; the list grows as needed.
                    tripDataPoints = new ArrayList<>(500);
                    int count = 0;
                    while (cursor.moveToNext()) {

                        try {
                            // Construct a TripData from cursor, but only add every nth point to mapRoute
                            int wheelDataId = cursor.getInt(2);
                            Cursor wCursor = database.rawQuery(wSql, new String[]{String.valueOf(wheelDataId)});
                            wCursor.moveToNext();
                            TripDataPoint tripDataPoint = buildTripDataPoint(cursor, wCursor);
                            wCursor.close();

                            // count cycles from 0 to skipNum minus 1, and a point is kept whenever
                            // count is 0. With skipNum 3 and rows r0 to r7, rows r0, r3 and r6 are
                            // kept.
                            if (count == 0) {
                                tripDataPoints.add(tripDataPoint);
                            }

                            count += 1;
                            if (count == skipNum) {
                                count = 0;
                            }
                        } catch (Exception e) {
                            SpLog.i(LOG_TAG, e.getMessage(), e);
                        }
                    }

                    // This ensure we always add the last point
                    TripDataPoint lastTripDataPoint = new TripDataPoint();
                    // The cursor moves back to its last row to append it. With rows r0 to r7 and
                    // skipNum 3 the list ends r0, r3, r6, r7, while with r0 to r6 row r6 appears
                    // twice. With no rows an empty TripDataPoint is appended, so the list holds at
                    // least one entry.
                    if (cursor.moveToLast()) {
                        Cursor wCursor = database.rawQuery(wSql, new String[]{String.valueOf(cursor.getInt(2))});
                        lastTripDataPoint = buildTripDataPoint(cursor, wCursor);
                        wCursor.close();
                    }

                    tripDataPoints.add(lastTripDataPoint);
                    trip.setPoints(tripDataPoints);
                    cursor.close();
                    // The handler gets the same Trip object that was passed in, with its points
                    // replaced by the sampled list.
                    handler.handleResult(trip);

                } catch (Exception e) {
                    SpLog.i(LOG_TAG, "Exception when attempting to load points: ", e);
                    // With a null handler, the inner catch gets the NullPointerException first.
                    // This call then throws again, the outer catch logs it, and the crash report
                    // line after it is skipped.
                    handler.handleException(e);
                    Crashlytics.logException(e);
                }

            } catch (NullPointerException e) {
                Crashlytics.logException(e);
                SpLog.e(LOG_TAG, "Exception due to handler being null in getSampledPointsForMap", e);
            }
        }
    }

    // Building trip data point manually from the raw point and wheel data cursors.
    private TripDataPoint buildTripDataPoint(Cursor tripCur, Cursor wheelCur) {
        // The trip cursor must already sit on a row. The wheel cursor is moved to its first row
        // here, so its earlier position does not matter.
        TripDataPoint tripDataPoint = new TripDataPoint();
        tripDataPoint.setLatitude(tripCur.getDouble(0));
        tripDataPoint.setLongitude(tripCur.getDouble(1));

        // The column count check passes for the three-column wheel query. moveToFirst fails when
        // no wheel row matched the id, which leaves the point without wheel data instead of
        // raising an error.
        if (wheelCur.getColumnCount() >= 3 && wheelCur.moveToFirst()) {
            WheelDataPoint wheelDataPoint = new WheelDataPoint();
            wheelDataPoint.setBatteryPower(wheelCur.getDouble(0));
            wheelDataPoint.setRiderPower(wheelCur.getDouble(1));
            wheelDataPoint.setSpeed(wheelCur.getDouble(2));
            tripDataPoint.setWheelData(wheelDataPoint);
        }
        return tripDataPoint;
    }

    /**
     * Loads every point linked to the trip on the read pool, with no sampling and no ordering
     * clause, so a long trip's full point set is held in memory.
     */
    public void getAllPointsForTrip(final Trip trip, final IResultHandler<List<TripDataPoint>> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    try {
                        QueryBuilder<TripDataPoint, UUID> qb = mOrmLiteDatabaseHelper.getTripPointDao().queryBuilder();
                        qb.where().eq("uuid", trip.id);
                        List<TripDataPoint> tripDataPoints = mOrmLiteDatabaseHelper.getTripPointDao().query(qb.prepare());
                        handler.handleResult(tripDataPoints);
                    } catch (SQLException e) {
                        SpLog.i(LOG_TAG, "Exception when attempting to load points: ", e);
                        handler.handleException(e);
                    }

                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null in getAllPointsForTrip", e);
                }
                return null;
            }
        }.executeOnExecutor(mReadExec);
    }

    /**
     * The lookup uses the uuid link column, so localDbId is a trip id, not a point id.
     */
    void getLastPointForTrip(final UUID localDbId, final IResultHandler<TripDataPoint> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    List<TripDataPoint> trips;
                    try {
                        QueryBuilder<TripDataPoint, UUID> qb = mOrmLiteDatabaseHelper.getTripPointDao().queryBuilder();
                        // Descending time with limit 1 gives the most recent point. With no
                        // points, the handler gets an exception.
                        qb.limit(1L);
                        qb.orderBy("time", false);
                        qb.where().eq("uuid", localDbId);
                        trips = mOrmLiteDatabaseHelper.getTripPointDao().query(qb.prepare());
                        if(trips.size() > 1) {
                            throw new IllegalArgumentException("get last point returned more then one point");
                        }
                        if (trips.isEmpty()) {
                            throw new SQLException("No points for trip: " + localDbId);
                        }
                        handler.handleResult(trips.get(0));
                    } catch (SQLException e) {
                        SpLog.i(LOG_TAG, "Exception when attempting to load points: ", e);
                        handler.handleException(e);
                    }

                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null in getLastPointForTrip", e);
                }
                return null;
            }
        }.executeOnExecutor(mReadExec);
    }

    /**
     * Single-point insert on the write thread, so it is ordered after any createPoints or trip
     * writes queued before it.
     */
    public void createPoint(final TripDataPoint point, final IResultHandler<TripDataPoint> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    try {
                        // Called before the insert, so whatever it sets on the point is part of
                        // the stored row.
                        point.updateLatLongWithLocation();
                        mOrmLiteDatabaseHelper.getTripPointDao().create(point);
                        handler.handleResult(point);
                    } catch (SQLException e) {
                        SpLog.i(LOG_TAG, "Exception when creating point", e);
                        handler.handleException(e);
                    }

                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null in createPoint", e);
                }
                return null;
            }
        }.executeOnExecutor(mWriteExec);
    }

    /**
     * Every point is stamped with tripId before its insert, overwriting any id it carried. All
     * inserts share one transaction on the writable database.
     */
    public void createPoints(final UUID tripId, final List<TripDataPoint> points, final IResultFinallyHandler<List<TripDataPoint>> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    try {
                        SQLiteDatabase database = mOrmLiteDatabaseHelper.getWritableDatabase();
                        database.beginTransaction();
                        try {
                            for (TripDataPoint point : points) {
                                point.tripId = tripId;
                                point.updateLatLongWithLocation();

                                mOrmLiteDatabaseHelper.getTripPointDao().create(point);
                            }

                            // Must come before endTransaction. Without it, endTransaction rolls
                            // every insert back, as it does when an insert fails.
                            database.setTransactionSuccessful();
                        } finally {
                            // Always runs, so a failed insert leaves the transaction ended,
                            // without commit, before the exception reaches the catch below.
                            database.endTransaction();
                        }

                        // An empty list commits nothing and still reports success with the empty
                        // list.
                        handler.handleResult(points);
                    } catch (SQLException e) {
                        SpLog.i(LOG_TAG, "Exception when creating points", e);
                        handler.handleException(e);
                    }
                    // Runs on both outcomes, so callers can release waits here.
                    handler.onFinally();
                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null in createPoints", e);
                }
                return null;
            }
        }.executeOnExecutor(mWriteExec);
    }

    /**
     * Plain insert on the write thread; the handler gets the same object that was inserted.
     */
    void createEventLog(final EventLog eventLog, final IResultHandler<EventLog> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    try {
                        mOrmLiteDatabaseHelper.getEventDao().create(eventLog);
                        handler.handleResult(eventLog);
                    } catch (SQLException e) {
                        SpLog.i(LOG_TAG, "Exception when creating event", e);
                        handler.handleException(e);
                    }

                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null in createEventLog", e);
                }
                return null;
            }
        }.executeOnExecutor(mWriteExec);
    }

    /**
     * Replaces the table's contents on the write thread: the table is cleared first, then only
     * qualifying hubs are inserted.
     */
    public void createPartnerHubs(final List<PartnerHub> partnerHubs, final IResultHandler<List<PartnerHub>> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    try {
                        // The clear happens even if every hub is later filtered out, so input with
                        // no qualifying hubs leaves the table empty.
                        mOrmLiteDatabaseHelper.clearPartnerHubTable();
                        for(PartnerHub hub : partnerHubs) {
                            // A hub is stored only if its type is exactly "Location", its name,
                            // street address and search string are non-null and non-empty, and its
                            // geometry is non-null. A null type throws NullPointerException here,
                            // which ends in the outer catch with the table already cleared and no
                            // handler call.
                            if (hub.type.equals("Location") && (hub.name != null && !hub.name.isEmpty()) && (hub.streetAddress != null && !hub.streetAddress.isEmpty()) &&
                                    (hub.addressSearchString != null && !hub.addressSearchString.isEmpty()) && (hub.geometry != null)) {
                                // This info has now been serialized and put into the database.
                                mOrmLiteDatabaseHelper.getPartnerDao().create(hub);
                            }
                        }

                        // The handler receives the unfiltered input: three hubs of which only one
                        // qualified still reports all three. Use getPartnerHubs to see what was
                        // stored.
                        handler.handleResult(partnerHubs);
                    } catch (SQLException e) {
                        SpLog.i(LOG_TAG, "Exception when creating partner hubs", e);
                        handler.handleException(e);
                    }

                } catch(NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null in CreatePartnerHubs");
                }
                return null;
            }
        }.executeOnExecutor(mWriteExec);
    }

    /**
     * Returns every stored hub, that is, those that passed createPartnerHubs' filter.
     */
    public void getPartnerHubs(final IResultHandler<List<PartnerHub>> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    List<PartnerHub> partnerHubs;
                    try {
                        partnerHubs = mOrmLiteDatabaseHelper.getPartnerDao().queryForAll();
                        handler.handleResult(partnerHubs);
                    } catch (SQLException e) {
                        SpLog.i(LOG_TAG, "Exception when attempting to load partner hubs: ", e);
                        // This null check covers only the error path; on success, a null handler
                        // throws at handleResult and the outer catch logs it.
                        if (handler != null)
                            handler.handleException(e);
                    }

                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null in getTripsForUser", e);
                }
                return null;
            }
        }.executeOnExecutor(mReadExec);
    }

    /**
     * Writes the whole event log row back on the write thread and returns the same object to the
     * handler.
     */
    public void updateEventLog(final EventLog eventLog, final IResultHandler<EventLog> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    try {
                        mOrmLiteDatabaseHelper.getEventDao().update(eventLog);
                        handler.handleResult(eventLog);
                    } catch (SQLException e) {
                        SpLog.i(LOG_TAG, "Exception when updating event", e);
                        handler.handleException(e);
                    }

                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null in updateEventLog", e);
                }
                return null;
            }
        }.executeOnExecutor(mWriteExec);
    }

    /**
     * Finds at most one log for the wheel, so the handler gets a list of zero or one. No ordering
     * is given, so when several logs match, the database decides which one is returned.
     */
    void getOfflineUnfilledEventLog(final String wheelId, final IResultHandler<List<EventLog>> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    List<EventLog> eventLogs;
                    try {
                        QueryBuilder<EventLog, Long> qb = mOrmLiteDatabaseHelper.getEventDao().queryBuilder();
                        qb.limit(1L);
                        // The three conditions are joined with and: the wheel matches, the summary
                        // is not uploaded, and count is strictly below the minimum. A log at
                        // exactly the minimum falls to getOfflineFullEventLogs instead.
                        qb.where().eq("wheel", wheelId).and().
                                eq("isSummaryUploaded", false).and().
                                lt("count", EventSyncer.MIN_EVENTS_PER_BUNDLE);
                        eventLogs = mOrmLiteDatabaseHelper.getEventDao().query(qb.prepare());
                        handler.handleResult(eventLogs);
                    } catch (SQLException e) {
                        SpLog.i(LOG_TAG, "Exception when getting offline unfilled eventlogs", e);
                        handler.handleException(e);
                    }

                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null in getOfflineUnfilledEventLog", e);
                }
                return null;
            }
        }.executeOnExecutor(mReadExec);
    }

    /**
     * Unlike the unfilled query, this one is not limited to one wheel or one row and returns every
     * match.
     */
    public void getOfflineFullEventLogs(final IResultHandler<List<EventLog>> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    List<EventLog> eventLogs;
                    try {
                        QueryBuilder<EventLog, Long> qb = mOrmLiteDatabaseHelper.getEventDao().queryBuilder();
                        // Logs at or above MIN_EVENTS_PER_BUNDLE count as full. Together with
                        // getOfflineUnfilledEventLog this covers every not-yet-uploaded log.
                        qb.where().ge("count", EventSyncer.MIN_EVENTS_PER_BUNDLE).and().eq("isSummaryUploaded", false);
                        eventLogs = mOrmLiteDatabaseHelper.getEventDao().query(qb.prepare());
                        handler.handleResult(eventLogs);
                    } catch (SQLException e) {
                        SpLog.i(LOG_TAG, "Exception when getting offline full eventlogs", e);
                        handler.handleException(e);
                    }

                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null getOfflineFullEventLogs", e);
                }
                return null;
            }
        }.executeOnExecutor(mReadExec);
    }

    /**
     * Returns every log not yet uploaded, whatever its wheel or count, so it covers both full logs
     * and those below the bundle minimum.
     */
    public void getOfflineEventLogs(final IResultHandler<List<EventLog>> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    List<EventLog> eventLogs;
                    try {
                        QueryBuilder<EventLog, Long> qb = mOrmLiteDatabaseHelper.getEventDao().queryBuilder();
                        qb.where().eq("isSummaryUploaded", false);
                        eventLogs = mOrmLiteDatabaseHelper.getEventDao().query(qb.prepare());
                        handler.handleResult(eventLogs);
                    } catch (SQLException e) {
                        SpLog.i(LOG_TAG, "Exception when getting offline eventlogs", e);
                        handler.handleException(e);
                    }

                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null getOfflineEventLogs", e);
                }
                return null;
            }
        }.executeOnExecutor(mReadExec);
    }

    /**
     * Asynchronous counterpart of the no-argument getTripCount.
     */
    public void getTripCount(final IResultHandler<Long> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    try {
                        QueryBuilder<Trip, UUID> qb = mOrmLiteDatabaseHelper.getTripDao().queryBuilder();
                        // countOf on a builder with no where clause counts every trip row.
                        handler.handleResult(qb.countOf());
                    } catch (SQLException e) {
                        SpLog.i(LOG_TAG, "Exception when getting trip count for userId:", e);
                        handler.handleException(e);
                    }

                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null in getTripCount", e);
                }
                return null;
            }
        }.executeOnExecutor(mReadExec);
    }

    /**
     * Synchronous. An SQLException is logged and 0 returned, which is indistinguishable from an
     * empty table; unlike getTripsCount, the value stays a long.
     */
    Long getTripCount() {
        Long count = 0L;
        try {
            QueryBuilder<Trip, UUID> qb = mOrmLiteDatabaseHelper.getTripDao().queryBuilder();
            count = qb.countOf();
        } catch (SQLException e) {
            SpLog.i(LOG_TAG, "Exception when attempting to load trips for getTripCount: ", e);
        }
        return count;
    }

    /**
     * The comparison is inclusive, so a trip starting exactly at startTime is included. No
     * ordering is applied.
     */
    public void getTripsSince(final Date startTime, final IResultHandler<List<Trip>> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    try {
                        QueryBuilder<Trip, UUID> qb = mOrmLiteDatabaseHelper.getTripDao().queryBuilder();
                        // query() runs the built statement directly, so no separate prepare step
                        // is needed.
                        handler.handleResult(qb.where().ge("start", startTime).query());
                    } catch(SQLException e) {
                        SpLog.i(LOG_TAG, "Exception when getting trips since: " + startTime.toString());
                        handler.handleException(e);
                    }

                } catch(NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null in getTripsSince", e);
                }
                return null;            }
        }.executeOnExecutor(mReadExec);
    }

    /**
     * The trip row is deleted first, then its points. Each delete is a separate statement with no
     * enclosing transaction.
     */
    public void deleteTrip(final UUID tripId, final IResultHandler<Void> handler) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    try {
                        DeleteBuilder<Trip, UUID> db = mOrmLiteDatabaseHelper.getTripDao().deleteBuilder();
                        db.where().eq("id", tripId);
                        int rowsAffected = db.delete();
                        // Success means exactly one row deleted. Zero rows for an unknown id, or
                        // more than one, go to handleException with the count in the message.
                        if (1 == rowsAffected) {
                            handler.handleResult(null);
                        } else {
                            handler.handleException(new Exception("Delete did not effect only 1 row, it deleted: " + rowsAffected));
                        }
                        // Points are deleted whatever the trip delete's row count was, and after
                        // the handler has already been called. For an unknown id, the handler gets
                        // the error and any matching points are still removed.
                        DeleteBuilder<TripDataPoint, UUID> deleteBuilder = mOrmLiteDatabaseHelper.getTripPointDao().deleteBuilder();
                        deleteBuilder.where().eq("uuid", tripId);
                        deleteBuilder.delete();
                    } catch (SQLException e) {
                        SpLog.i(LOG_TAG, "Exception when deleting trip:" + tripId, e);
                        handler.handleException(e);
                    }

                } catch(NullPointerException e) {
                    Crashlytics.logException(e);
                    SpLog.e(LOG_TAG, "Exception due to handler being null in deleteTrip", e);
                }
                return null;
            }
        }.executeOnExecutor(mReadExec);
    }
}
