/*
 * Opens the app's SQLite database through ORMLite and manages tables for trips, trip points, wheel
 * points, event logs and partner hubs. On first creation the five tables are built; on a version
 * upgrade all five are dropped and rebuilt, losing stored rows, and DatabaseUpgradeEvent is posted
 * on the bus. Callers get DAOs through getters that fetch each one on first use and keep it in a
 * field. They can also wipe either the four user tables or all five.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.models.EventLog;
import com.weltatia.mywheel.service.cloud.models.PartnerHub;
import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.service.cloud.models.TripDataPoint;
import com.weltatia.mywheel.service.cloud.models.WheelDataPoint;

import java.sql.SQLException;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/* Singleton class for managing the connection to the ORMLite database and providing its DAOs. */
@Singleton
public class OrmLiteDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "cphWheel.db";
    /**
     * Raising this number makes the next open run onUpgrade, which discards all stored data.
     */
    private static final int DATABASE_VERSION = 30;
    private static String LOG_TAG = OrmLiteDatabaseHelper.class.getSimpleName();
    protected Bus mBus;

    private Dao<Trip, UUID> mTripDao;
    private Dao<TripDataPoint, UUID> mTripPointDao;
    private Dao<EventLog, Long> mEventDao;
    private Dao<WheelDataPoint, Long> mWheelPointDao;
    private Dao<PartnerHub, Long> mPartnerDao;

    /**
     * Empty marker posted after an upgrade has rebuilt the tables.
     */
    public static class DatabaseUpgradeEvent {
    }

    @Inject
    public OrmLiteDatabaseHelper(Context context, Bus bus) {
        // A null cursor factory leaves SQLite's default cursors in use.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mBus = bus;
        mBus.register(this);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            SpLog.d(LOG_TAG, "Creating database: " + DATABASE_NAME);
            createTables();
        } catch (SQLException e) {
            SpLog.e(LOG_TAG, "Error: unexpected exception when creating database", e);
            // Wrapped because the override cannot throw a checked SQLException; opening the
            // database then fails with this exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            SpLog.d(LOG_TAG, "Upgrading database: " + DATABASE_NAME + " from version " + oldVersion + " to version " + newVersion);
            // Dropping comes first because createTable issues a plain CREATE TABLE, which fails on
            // a table that already exists.
            dropTables();
            onCreate(sqLiteDatabase, connectionSource);

            // Posted only after the rebuild succeeded, so subscribers see the new empty tables.
            mBus.post(new DatabaseUpgradeEvent());
        } catch (SQLException e) {
            SpLog.e(LOG_TAG, "Error: unexpected exception while attempting to drop databse: ", e);
            throw new RuntimeException(e);
        }
    }

    public void clearAllTables() throws SQLException {
        dropTables();
        createTables();
    }

    /**
     * Leaves the partner hub table and its rows untouched.
     */
    public void clearUserTables() throws SQLException {
        dropUserTables();
        createUserTables();
    }

    public void dropUserTables() throws SQLException{
        // The true flag ignores errors, so dropping a table that does not exist does not throw.
        TableUtils.dropTable(connectionSource, Trip.class, true);
        TableUtils.dropTable(connectionSource, WheelDataPoint.class, true);
        TableUtils.dropTable(connectionSource, TripDataPoint.class, true);
        TableUtils.dropTable(connectionSource, EventLog.class, true);
    }

    public void createUserTables() throws SQLException{
        TableUtils.createTable(connectionSource, Trip.class);
        TableUtils.createTable(connectionSource, WheelDataPoint.class);
        TableUtils.createTable(connectionSource, TripDataPoint.class);
        TableUtils.createTable(connectionSource, EventLog.class);
    }

    public void dropTables() throws SQLException {
        TableUtils.dropTable(connectionSource, Trip.class, true);
        TableUtils.dropTable(connectionSource, WheelDataPoint.class, true);
        TableUtils.dropTable(connectionSource, TripDataPoint.class, true);
        TableUtils.dropTable(connectionSource, EventLog.class, true);
        TableUtils.dropTable(connectionSource, PartnerHub.class, true);
    }

    public void createTables() throws SQLException {
        TableUtils.createTable(connectionSource, Trip.class);
        TableUtils.createTable(connectionSource, WheelDataPoint.class);
        TableUtils.createTable(connectionSource, TripDataPoint.class);
        TableUtils.createTable(connectionSource, EventLog.class);
        TableUtils.createTable(connectionSource, PartnerHub.class);
    }

    @Override
    public void close() {
        super.close();
        // Only the trip DAO field is reset, so the next getTripDao fetches it again; the other DAO
        // fields keep their values.
        mTripDao = null;
    }

    public Dao<Trip, UUID> getTripDao() throws SQLException {
        // Fetched on first use and reused; if getDao throws, the field stays null and the next
        // call tries again.
        if (mTripDao == null) {
            mTripDao = getDao(Trip.class);
        }
        return mTripDao;
    }

    public Dao<TripDataPoint, UUID> getTripPointDao() throws SQLException {
        if (mTripPointDao == null) {
            mTripPointDao = getDao(TripDataPoint.class);
        }
        return mTripPointDao;
    }

    public Dao<EventLog, Long> getEventDao() throws SQLException {
        if (mEventDao == null) {
            mEventDao = getDao(EventLog.class);
        }
        return mEventDao;
    }

    public Dao<WheelDataPoint, Long> getWheelPointDao() throws SQLException {
        if (mWheelPointDao == null) {
            mWheelPointDao = getDao(WheelDataPoint.class);
        }
        return mWheelPointDao;
    }

    public Dao<PartnerHub, Long> getPartnerDao() throws SQLException {
        if (mPartnerDao == null) {
            mPartnerDao = getDao(PartnerHub.class);
        }
        return mPartnerDao;
    }

    public void clearPartnerHubTable() throws SQLException{
        // Deletes every row but keeps the table, unlike the drop-and-create methods.
        TableUtils.clearTable(connectionSource, PartnerHub.class);
    }
}
