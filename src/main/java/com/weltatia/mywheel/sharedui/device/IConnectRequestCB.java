/*
 * Callback a row uses to ask for a connection to its device.
 */
package com.weltatia.mywheel.sharedui.device;

public interface IConnectRequestCB
{
    void onConnectRequest(SpBluetoothDevice address);
}
