/*
 * Downloads one URL into an app-private file on a background thread and reports the outcome to an
 * IResultHandler, optionally checking the file's MD5 against the server's ETag. onPreExecute takes
 * a partial wake lock. doInBackground follows at most one 303 redirect, streams the body to disk
 * and sets mDidSucceed. onPostExecute releases the lock and calls either handleResult with a
 * FileDownloadCompleteEvent or handleException. The string returned by doInBackground is not read
 * by onPostExecute; only mDidSucceed decides the outcome.
 */
package com.weltatia.mywheel.service.cloud.api_client;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.weltatia.mywheel.service.ServiceUtils;
import com.weltatia.mywheel.service.SpLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FilenameUtils;

public class DownloadFileTask extends AsyncTask<String, Integer, String> {

    private static final String LOG_TAG = DownloadFileTask.class.getSimpleName();
    /**
     * Limit on extra attempts after an MD5 mismatch. Because mRetryCount starts at 0, up to five
     * retries can follow the first try.
     */
    private static final int MAX_RETRY_COUNT = 5;
    private Context mContext;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Written by doInBackground and read by onPostExecute. It stays false on every early return,
     * whether an error or a cancel.
     */
    private boolean mDidSucceed;
    private final boolean mCheckMd5;

    private String mUrl;

    private final String mVersion;
    private String mFileName;
    private IResultHandler<FileDownloadCompleteEvent> mResultHandler;
    private int mRetryCount = 0;

    /**
     * Success payload holding the final file name, which may come from the URL, together with the
     * URL passed to execute and the version given at construction.
     */
    public static class FileDownloadCompleteEvent {
        private final String mFileName;
        private final String mUrl;
        private final String mVersion;

        FileDownloadCompleteEvent(String filename, String url, String version) {
            this.mFileName = filename;
            this.mUrl = url;
            this.mVersion = version;
        }

        public String getFileName() {
            return mFileName;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getVersion() {
            return mVersion;
        }
    }

    // default file name is substring of url
    public static DownloadFileTask newInstance(Context context, String version, String fileName, boolean checkMd5, IResultHandler<FileDownloadCompleteEvent> resultHandler) {
        return new DownloadFileTask(context, version, fileName, checkMd5, resultHandler);
    }

    public DownloadFileTask(Context context, String version, String fileName, boolean checkMd5, IResultHandler<FileDownloadCompleteEvent> resultHandler) {
        this.mDidSucceed = false;
        this.mContext = context;
        this.mVersion = version;
        this.mFileName = fileName;
        this.mCheckMd5 = checkMd5;
        this.mResultHandler = resultHandler;
    }


    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        String error = null;
        String actualHash = "";
        String etagHeaderHash;
        try {
            mUrl = sUrl[0];
            URL url = new URL(mUrl);

            // Set the file name if null
            if (mFileName == null) {
                // For example, a URL ending in /files/app.bin gives the name app.bin.
                mFileName = FilenameUtils.getName(mUrl);
            }


            connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(false); // we handle redirects
            connection.connect();
            // Any status other than 200 or 303 ends the task. A 303 is followed once, using its
            // Location header, and the second response must be 200.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // consider only redirects from 303 (HTTP_SEE_OTHER)
                if (HttpURLConnection.HTTP_SEE_OTHER != connection.getResponseCode()) {
                    error = "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                    return error;
                }

                // get redirect url from "location" header field
                String newUrl = connection.getHeaderField("Location");

                // open the new connnection again
                connection.disconnect();
                connection = (HttpURLConnection) new URL(newUrl).openConnection();
                connection.connect();
            }

            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {

                error = "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
                return error;
            }


            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            // When the header is absent, etagHeaderHash stays null, so a requested MD5 check
            // cannot match.
            String etagHeaderString = connection.getHeaderField("ETag");
            // strip the surrounding quotes from the ETag to get the actual hash
            etagHeaderHash = etagHeaderString == null ? null
                    : etagHeaderString.substring(1, etagHeaderString.length() - 1);

            // download the file
            input = connection.getInputStream();
            // MODE_PRIVATE overwrites an existing file of the same name, so each retry starts from
            // an empty file.
            output = (mContext.openFileOutput(mFileName, mContext.MODE_PRIVATE));

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }

        } catch (Exception e) {
            error = e.toString();
            return error;
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (Exception ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }

        // Compute MD5 checksum for downloaded file, comparing with header

        try {
            // If reading the file fails, actualHash stays empty and the comparison below fails.
            FileInputStream fis = mContext.openFileInput(mFileName);
            actualHash = ServiceUtils.getMD5EncryptedString(fis);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Skip the checksum comparison unless it was requested.
        if (!mCheckMd5) {
            mDidSucceed = true;
            return null;
        }

        if (actualHash.equals(etagHeaderHash)) {
            // Checksum passed
            mDidSucceed = true;
        } else {

            mDidSucceed = false;
            // The mismatched file is deleted before any retry. The recursive call reruns the whole
            // download on the same thread and may set mDidSucceed to true; its return value is
            // dropped.
            mContext.deleteFile(mFileName);
            SpLog.i(LOG_TAG, "Error: md5 hash does not match header for file" + mFileName);

            if (MAX_RETRY_COUNT > mRetryCount) {
                mRetryCount++;
                doInBackground(sUrl);
            }

        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

        if (pm != null) {
            // Released in onPostExecute or onCancelled. The 12-minute timeout frees the lock if
            // neither runs.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire(12 * 60 * 1000L /*12 minutes*/);
        }
    }

    @Override
    protected void onCancelled(String result) {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(String result) {
        mWakeLock.release();
        // We're done, now check to see if we actually downloaded correctly
        if (mDidSucceed) {
            mResultHandler.handleResult(new FileDownloadCompleteEvent(mFileName, mUrl, mVersion));
        } else {
            mResultHandler.handleException(new Exception("Failed to download file: " + mUrl));
        }
    }
}
