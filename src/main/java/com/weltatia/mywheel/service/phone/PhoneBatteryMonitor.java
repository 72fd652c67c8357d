package com.weltatia.mywheel.service.phone;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import javax.inject.Inject;

/**
 * Reads the phone's battery charge, for the firmware update gate and for trip sensor data.
 */
public class PhoneBatteryMonitor {

    private final Context mContext;

    @Inject
    public PhoneBatteryMonitor(Context context) {
        mContext = context;
    }

    /**
     * Charge in percent (0 to 100) from the sticky battery broadcast; when the system has sent
     * none yet, from BatteryManager's capacity property.
     */
    public int getBatteryPercent() {
        Intent batteryStatus = mContext.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                return level * 100 / scale;
            }
        }
        BatteryManager batteryManager =
                (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
