/*
 * Single-method callback that receives a request's outcome as a success flag.
 */
package com.weltatia.mywheel.service.bluetooth;

public interface ILeRequestResultHandler {
    public void handleResult(boolean success);
}
