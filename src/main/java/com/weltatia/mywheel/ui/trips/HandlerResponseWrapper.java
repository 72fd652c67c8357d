package com.weltatia.mywheel.ui.trips;

/**
 * A fetch task's answer: whether the fetch worked and, if it did, what it returned.
 */
public class HandlerResponseWrapper<T> {

    private boolean mSuccess;
    private T mResponse;

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public T getResponse() {
        return mResponse;
    }

    public void setResponse(T response) {
        mResponse = response;
    }
}
