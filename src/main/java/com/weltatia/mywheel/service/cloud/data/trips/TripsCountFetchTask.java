/*
 * Fetch task that reads the stored trip count from DataStore and passes it to an
 * IResultFinallyHandler. It is built through newInstance, which sets both the store and the
 * handler. doInBackground dereferences mDataStore, and onPostExecute calls mHandler, so both must
 * be set before the task runs.
 */
package com.weltatia.mywheel.service.cloud.data.trips;

import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.SpFetchTask;
import com.weltatia.mywheel.ui.trips.IResultFinallyHandler;

public class TripsCountFetchTask extends SpFetchTask<Integer> {

    private DataStore mDataStore;

    public static TripsCountFetchTask newInstance(DataStore dataStore,
            IResultFinallyHandler<Integer> resultFinallyHandler) {
        TripsCountFetchTask tripsCountFetchTask =
                new TripsCountFetchTask();
        tripsCountFetchTask.setDataStore(dataStore);
        tripsCountFetchTask.setHandler(resultFinallyHandler);
        return tripsCountFetchTask;
    }

    public void setDataStore(DataStore dataStore) {
        this.mDataStore = dataStore;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Runs the count query on the task's background path, keeping the DataStore read out of
        // onPostExecute.
        return mDataStore.getTripsCount();
    }

    @Override
    protected void onPostExecute(Integer trips) {
        super.onPostExecute(trips);
        // The count is delivered before onFinally, so a handler can treat onFinally as the last
        // call after the result.
        mHandler.handleResult(trips);
        mHandler.onFinally();
    }
}
