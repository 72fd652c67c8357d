/*
 * Adds an onFinally callback to the generic result handler interface.
 */
package com.weltatia.mywheel.ui.trips;

import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;

public interface IResultFinallyHandler<T> extends IResultHandler<T>{
    void onFinally();
}
