package com.weltatia.mywheel.service.cloud.data;

import android.os.AsyncTask;

import com.weltatia.mywheel.ui.trips.IResultFinallyHandler;

/**
 * Base {@link android.os.AsyncTask} that tracks whether it is executing and notifies its
 * handler once the task has finished.
 */
public class SpFetchTask<T> extends AsyncTask<Void, Void, T> {
    protected IResultFinallyHandler<T> mHandler;
    protected boolean executing = false;

    @Override
    protected T doInBackground(Void... params) {
        // The base task does no work and yields null. Subclasses override this to fetch.
        return null;
    }

    public void setHandler(IResultFinallyHandler<T> handler) {
        this.mHandler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Set on the main thread before the background work starts, so isExecuting() is true from
        // the moment the task is running.
        executing = true;
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        // The handler must be set before the task finishes, or this throws NullPointerException.
        // The flag is cleared after the handler runs, so isExecuting() is still true inside
        // onFinally(). A cancelled task skips this method, so the flag stays true and the handler
        // is never called.
        mHandler.onFinally();
        executing = false;
    }

    public boolean isExecuting() {
        return executing;
    }
}
