/*
 * Callback that receives each converted location fix from `LocationMonitor`.
 */
package com.weltatia.mywheel.service.phone;

public interface LocationMonitorListener {

    public void onLocationUpdate(SpLocation spLocation);

}
