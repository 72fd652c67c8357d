/*
 * Fetches a trip's full point data through IAndroidApiClient and attaches the points and derived
 * map info to the given Trip. It then saves the trip and its points through DataStore before
 * reporting to the handler. mCurrentTripIds holds the ids of trips in flight, so a repeat request
 * for a running trip is ignored with no callback. A DownloadingTripPointsEvent(true) is posted on
 * the bus when a download starts, and (false) when it ends.
 */
package com.weltatia.mywheel.service.cloud.api_client;

import retrofit2.Response;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.trips.MapInfo;
import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.service.cloud.models.TripDataPoint;
import com.weltatia.mywheel.ui.trips.IResultFinallyHandler;

import java.util.ArrayList;
import java.util.List;

public class FullS3TripDownloader {

    /**
     * Bus event telling listeners whether trip points are being downloaded.
     */
    public static class DownloadingTripPointsEvent {
        boolean downloading;

        public DownloadingTripPointsEvent(boolean downloading) {
            this.downloading = downloading;
        }

        public boolean isDownloading() {
            return downloading;
        }
    }

    /**
     * Ids are stored as trip.id.toString(). Each is removed in whichever failure or finally branch
     * ends its request.
     */
    List<String> mCurrentTripIds = new ArrayList<String>();
    public void getFullTrip(final Trip trip, final Bus bus, IAndroidApiClient client, final DataStore dataStore, final IResultHandler<Trip> handler) {
        if (!mCurrentTripIds.contains(trip.id.toString())) {
            mCurrentTripIds.add(trip.id.toString());
            bus.post(new DownloadingTripPointsEvent(true));
            client.getFullTrip(trip.user_id, trip.id, new SpCallback<Trip>(false) {
                @Override
                public void onActualSuccess(final Response<Trip> tripResponse) {
                    final Trip fullTripData = tripResponse.body();
                    trip.mapInfo = MapInfo.generateMapInfo(fullTripData.getPoints());
                    trip.setPoints(fullTripData.getPoints());
                    // The trip is updated first, and points are created only after that succeeds.
                    // The caller hears of success only once the points are stored.
                    dataStore.updateTrip(trip, new IResultHandler<Void>() {
                        @Override
                        public void handleResult(Void result) {
                            dataStore.createPoints(trip.id, trip.getPoints(), new IResultFinallyHandler<List<TripDataPoint>>() {
                                @Override
                                public void handleResult(List<TripDataPoint> result) {
                                    handler.handleResult(trip);
                                }

                                @Override
                                public void handleException(Exception e) {
                                    handler.handleException(e);
                                }

                                @Override
                                public void onFinally() {
                                    // onFinally runs after either outcome of createPoints, so the
                                    // id is cleared and the false event is posted once.
                                    mCurrentTripIds.remove(tripResponse.body().id.toString());
                                    bus.post(new DownloadingTripPointsEvent(false));
                                }
                            });
                        }

                        @Override
                        public void handleException(Exception e) {
                            mCurrentTripIds.remove(trip.id.toString());
                            bus.post(new DownloadingTripPointsEvent(false));
                            handler.handleException(e);
                        }
                    });

                }

                @Override
                public void onActualFailure(Throwable t) {
                    mCurrentTripIds.remove(trip.id.toString());
                    bus.post(new DownloadingTripPointsEvent(false));
                    handler.handleException(new Exception(t));
                }
            });
        }
    }
}
