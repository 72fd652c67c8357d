/*
 * Persists four badge flags as booleans in SharedPrefUtils, each under its own fixed key, and
 * combines them into two show-badge answers. The wheel-update flag reads as false until saved. The
 * e-braking, tire-size and partner flags read as true until saved, so on a fresh install both
 * badge checks return true until something stores false. Every getter reads storage on each call;
 * no value is cached in this object.
 */
package com.weltatia.mywheel.sharedui.common;

import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BadgeManager {

    /**
     * Stored keys: renaming any of these strings leaves the old saved value behind and makes the
     * getter fall back to its default.
     */
    private static final String CONNECTED_WHEEL_HAS_UPDATE = "connectedWheelHasBauerUpdate_v1";
    private static final String ELECTRONIC_BRAKING_KEY = "ELECTRONIC_BRAKING_KEY";
    private static final String PARTNER_KEY = "partner_key";
    private static final String TIRE_SIZE_KEY = "TIRE_SIZE_KEY";

    public static final String LOG_TAG = BadgeManager.class.getSimpleName();

    public SharedPrefUtils mSharedPrefUtils;

    @Inject
    public BadgeManager(
            final SharedPrefUtils sharedPrefUtils
    ) {
        mSharedPrefUtils = sharedPrefUtils;
    }

    public void setWheelUpdateStatus(boolean wheelUpdateStatus) {
        mSharedPrefUtils.save(CONNECTED_WHEEL_HAS_UPDATE, wheelUpdateStatus);
    }

    /**
     * Returns a boxed Boolean, which the badge checks below unbox when they OR it with the other
     * flags.
     */
    public Boolean getWheelUpdateStatus() {
        return mSharedPrefUtils.getBool(CONNECTED_WHEEL_HAS_UPDATE,
                false);
    }

    public Boolean getEBrakingStatus() {
        return mSharedPrefUtils.getBool(ELECTRONIC_BRAKING_KEY, true);
    }

    public void setEBrakingStatus(boolean enabledEBraking) {
        mSharedPrefUtils.save(ELECTRONIC_BRAKING_KEY, enabledEBraking);
    }

    /**
     * True if any one of three flags is set; for example, update false, e-braking false and tire
     * size true still yields true.
     */
    public boolean shouldShowWheelBadge() {
        return (getWheelUpdateStatus() || getEBrakingStatus() || getTireSizeStatus());
    }

    public boolean getTireSizeStatus() {
        return mSharedPrefUtils.getBool(TIRE_SIZE_KEY, true);
    }

    public void setTireSizeStatus(boolean enabledTireSize) {
        mSharedPrefUtils.save(TIRE_SIZE_KEY, enabledTireSize);
    }

    /**
     * Package-private, and true whenever the wheel badge is true or the partner flag is set.
     */
    boolean shouldShowProfileBadge() {
        return (shouldShowWheelBadge() || getWheelUpdateStatus() || getPartnerLocatorBadgeStatus());
    }

    public void setPartnerLocatorStatus(boolean partnerLocatorEnabled) {
        mSharedPrefUtils.save(PARTNER_KEY, partnerLocatorEnabled);
    }

    public boolean getPartnerLocatorBadgeStatus() {
        return mSharedPrefUtils.getBool(PARTNER_KEY, true);
    }
}
