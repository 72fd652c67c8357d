/*
 * Loads one page of the user's trips from DataStore in the background, using the limit and offset
 * given to newInstance. The result is wrapped so a SQLException reaches the handler as a failure
 * instead of an exception.
 */
package com.weltatia.mywheel.service.cloud.data;

import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.ui.trips.HandlerResponseWrapper;
import com.weltatia.mywheel.ui.trips.IResultFinallyHandler;

import java.sql.SQLException;
import java.util.List;

public class TripsForUserFetchTask
        extends SpFetchTask<HandlerResponseWrapper<List<Trip>>> {

    private DataStore mDataStore;

    private long mLimit;
    private long mOffset;

    public static TripsForUserFetchTask newInstance(DataStore dataStore,
                                                    long limit,
                                                    long offset,
                                                    IResultFinallyHandler<HandlerResponseWrapper<List<Trip>>> handler) {
        TripsForUserFetchTask task = new TripsForUserFetchTask();
        task.setDataStore(dataStore);
        task.setLimit(limit);
        task.setOffset(offset);
        task.setHandler(handler);
        return task;
    }

    private void setLimit(long limit) {
        mLimit = limit;
    }

    public void setOffset(long offset) {
        mOffset = offset;
    }

    public void setDataStore(DataStore data) {
        mDataStore = data;
    }

    @Override
    protected HandlerResponseWrapper<List<Trip>> doInBackground(Void... params) {
        // On success, the wrapper holds the trips and a true flag. On SQLException, the flag is
        // false and no trip list is set, so handlers must check the flag before reading the
        // response.
        HandlerResponseWrapper<List<Trip>> response = new HandlerResponseWrapper<>();
        try {
            // Limit and offset are passed to getTripsForUser unchanged, and any paging rules are
            // DataStore's.
            List<Trip> trips = mDataStore.getTripsForUser(mLimit, mOffset);
            response.setSuccess(true);
            response.setResponse(trips);
        } catch (SQLException e) {
            response.setSuccess(false);
        }

        return response;
    }

    @Override
    protected void onPostExecute(HandlerResponseWrapper<List<Trip>> listHandlerResponseWrapper) {
        super.onPostExecute(listHandlerResponseWrapper);
        // The handler receives the wrapper in both the success and failure cases.
        mHandler.handleResult(listHandlerResponseWrapper);
    }
}
