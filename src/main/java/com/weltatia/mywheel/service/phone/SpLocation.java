/*
 * Mutable holder for one location fix: position, altitude, speed, accuracy and time.
 * `LocationMonitor` fills one new instance per fix through the setters and hands it to its
 * listener.
 */
package com.weltatia.mywheel.service.phone;

import com.weltatia.mywheel.service.cloud.models.GeoPoint;

import java.util.Date;

public class SpLocation {
    private GeoPoint mLocation;
    private double mAltitude;
    /**
     * Holds km/h when filled by `LocationMonitor`, which converts from metres per second.
     */
    private double mSpeed;
    /**
     * Taken from the platform `Location` accuracy, which is in metres.
     */
    private float mAccuracy;

    /**
     * Transient, so Java serialization skips the fix time.
     */
    private transient Date time;

    public void setLocation(GeoPoint location) {
        mLocation = location;
    }

    public GeoPoint getLocation(){
        return mLocation;
    }

    public void setAltitude(double altitude) {
        mAltitude = altitude;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public void setSpeed(double speed) {
        this.mSpeed = speed;
    }

    public void setAccuracy(float accuracy) {
        mAccuracy = accuracy;
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
