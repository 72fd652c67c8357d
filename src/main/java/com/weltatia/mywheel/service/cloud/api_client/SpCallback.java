package com.weltatia.mywheel.service.cloud.api_client;

import android.os.AsyncTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.Gson;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.models.shared.ServerResponse;

/**
 * Custom callback that implements retrofit's callback interface and includes a boolean
 * extra param that determines whether or not we are wrapping the return type in our standard
 * ServerResponse.class format
 */
public abstract class SpCallback<T> implements Callback<T> {

    private static final String LOG_TAG = SpCallback.class.getSimpleName();

    /**
     * When true, T must be a ServerResponse type, because the wrapped path casts the body to
     * ServerResponse without a check.
     */
    private final boolean mIsWrapped;

    public SpCallback(boolean isWrapped) {
        mIsWrapped = isWrapped;
    }

    /**
     * Only the processing moves to a background thread. onActualSuccess and onActualFailure
     * therefore run inside doInBackground, so any UI work in them needs its own hand-off to the
     * main thread.
     */
    @Override
    public void onResponse(final Call<T> call, final Response<T> response) {
        // sending the response over to an
        // async task so it can be processed on a background thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (mIsWrapped) {
                    handleWrappedResponse(response);
                } else {
                    if (!response.isSuccessful()) {
                        // The message is the value of response.code(), with body()'s toString appended
                        // when body() is non-null; a code() of 404 with a null body() gives just "404".
                        String errorMessage = String.valueOf(response.code());
                        if (response.body() != null) {
                            errorMessage += " " + response.body().toString();
                        }
                        final Throwable exception = new Throwable(errorMessage);
                        onActualFailure(exception);
                    } else {
                        onActualSuccess(response);
                    }
                }
                return null;
            }
        }.execute();

    }

    /**
     * Failures take the same background route, so subclasses see one threading model whatever the
     * outcome.
     */
    @Override
    public void onFailure(final Call<T> call, final Throwable t) {
        // sending the response over to an
        // async task so it can be processed on a background thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                onActualFailure(t);
                return null;
            }
        }.execute();

    }

    private void handleWrappedResponse(Response<T> response) {
        if (response.isSuccessful()) {
            handleWrappedSuccess(response);
        } else {
            // the HTTP code is not in the 200 range
            // handled exactly like an onFailure
            handleWrappedFailure(response);
        }
    }

    private void handleWrappedSuccess(Response<T> response) {
        // the server sends back an HTTP code in the 200 range
        final ServerResponse serverResponse = (ServerResponse) response.body();
        if (serverResponse.isSuccess()) {
            onActualSuccess(response);
        } else {
            // the server sends back an error, even though the HTTP code was successful
            final Throwable error = new Throwable(serverResponse.getCode().getCode() + " " + serverResponse.getMsg());
            onActualFailure(error);
        }
    }

    /**
     * Any exception while reading or parsing the body, such as an empty or non-JSON body or a
     * missing code, lands in the catch, and that exception itself goes to onActualFailure.
     */
    private void handleWrappedFailure(Response<T> response) {
        try {
            final String bodyString = response.errorBody().string();
            final Gson gson = SpGson.getGson();
            final ServerResponse error = gson.fromJson(bodyString, ServerResponse.class);
            // Example message: "Http code: 401 Api code: 1001 - token expired".
            final Throwable throwable = new Throwable("Http code: " + response.code()
                    + " Api code: " + error.getCode().getCode()
                    + " - " + error.getMsg());
            onActualFailure(throwable);
        } catch (Exception e) {
            SpLog.e(LOG_TAG, "Error: unexpected exception when trying to read error body", e);
            onActualFailure(e);
        }
    }

    public abstract void onActualSuccess(Response<T> response);

    public abstract void onActualFailure(Throwable t);
}
