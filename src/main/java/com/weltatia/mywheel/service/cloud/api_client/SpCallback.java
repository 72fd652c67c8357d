package com.weltatia.mywheel.service.cloud.api_client;

import android.os.AsyncTask;

import b.b_2;
import b.d;
import b.l;

import com.google.gson.Gson;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.models.shared.ServerResponse;

/**
 * Custom callback that implements retrofit's callback interface and includes a boolean
 * extra param that determines whether or not we are wrapping the return type in our standard
 * ServerResponse.class format
 */
public abstract class SpCallback<T> implements d<T> {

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
    public void onResponse(final b_2<T> call, final l<T> response) {
        // sending the response over to an
        // async task so it can be processed on a background thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (mIsWrapped) {
                    handleWrappedResponse(response);
                } else {
                    if (!response.b()) {
                        // The message is the value of response.a(), with c()'s toString appended
                        // when c() is non-null; an a() of 404 with a null c() gives just "404".
                        String errorMessage = String.valueOf(response.a());
                        if (response.c() != null) {
                            errorMessage += " " + response.c().toString();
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
    public void onFailure(final b_2<T> call, final Throwable t) {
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

    private void handleWrappedResponse(l<T> response) {
        if (response.b()) {
            handleWrappedSuccess(response);
        } else {
            // the HTTP code is not in the 200 range
            // handled exactly like an onFailure
            handleWrappedFailure(response);
        }
    }

    private void handleWrappedSuccess(l<T> response) {
        // the server sends back an HTTP code in the 200 range
        final ServerResponse serverResponse = (ServerResponse) response.c();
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
    private void handleWrappedFailure(l<T> response) {
        try {
            final String bodyString = response.d().f();
            final Gson gson = SpGson.getGson();
            final ServerResponse error = gson.fromJson(bodyString, ServerResponse.class);
            // Example message: "Http code: 401 Api code: 1001 - token expired".
            final Throwable throwable = new Throwable("Http code: " + response.a()
                    + " Api code: " + error.getCode().getCode()
                    + " - " + error.getMsg());
            onActualFailure(throwable);
        } catch (Exception e) {
            SpLog.e(LOG_TAG, "Error: unexpected exception when trying to read error body", e);
            onActualFailure(e);
        }
    }

    public abstract void onActualSuccess(l<T> response);

    public abstract void onActualFailure(Throwable t);
}
