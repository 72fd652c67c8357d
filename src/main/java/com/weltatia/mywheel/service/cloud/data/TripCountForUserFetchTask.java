/*
 * Counts the user's trips through DataStore in the background and passes the count to the handler
 * when done. newInstance sets the store and handler before the task is executed.
 */
package com.weltatia.mywheel.service.cloud.data;

import com.weltatia.mywheel.ui.trips.IResultFinallyHandler;

public class TripCountForUserFetchTask extends SpFetchTask<Long> {
    private DataStore mDataStore;

    public static TripCountForUserFetchTask newInstance(DataStore dataStore,
                                                        IResultFinallyHandler<Long> handler) {
        TripCountForUserFetchTask fetchTask = new TripCountForUserFetchTask();
        fetchTask.setDataStore(dataStore);
        fetchTask.setHandler(handler);
        return fetchTask;
    }

    public void setDataStore(DataStore dataStore) {
        mDataStore = dataStore;
    }

    @Override
    protected Long doInBackground(Void... voids) {
        return mDataStore.getTripCount();
    }

    @Override
    protected void onPostExecute(Long tripCount) {
        super.onPostExecute(tripCount);
        // Runs after the superclass's onPostExecute; mHandler is the handler set through
        // setHandler in newInstance.
        mHandler.handleResult(tripCount);
    }
}
