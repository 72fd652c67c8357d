/*
 * Callback carrying either one success value or an Exception.
 */
package com.weltatia.mywheel.service.cloud.api_client;

public interface IResultHandler<T>{
    void handleResult(final T result);
    void handleException(final Exception e);
}
