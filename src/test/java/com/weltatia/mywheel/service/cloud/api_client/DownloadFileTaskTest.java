/*
 * Exercises DownloadFileTask's failure handling against a JDK HttpServer bound to a free loopback
 * port. One endpoint serves a body whose ETag does not match it and counts its hits; the other
 * answers with a 302 pointing at the first. download() starts the task with the app's context,
 * waits on a flag set by either callback, and hands back the exception. Each test then checks the
 * failure together with how many requests reached the counting endpoint and whether a file was
 * left behind.
 */
package com.weltatia.mywheel.service.cloud.api_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.weltatia.mywheel.service.TripsRig;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The download task's error paths, against a plain local HTTP server that answers what each case
 * needs (a wrong ETag, a redirect other than 303).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadFileTaskTest {

    private HttpServer mServer;
    /**
     * Counts only hits on the checksum endpoint; the redirect endpoint does not touch it, so a
     * followed redirect would show up here.
     */
    private final AtomicInteger mRequests = new AtomicInteger();
    private String mBase;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back once the server has started.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/bad-md5.bin", http -> {
            mRequests.incrementAndGet();
            byte[] body = "firmware".getBytes("US-ASCII");
            http.getResponseHeaders().set("ETag", "\"00000000000000000000000000000000\"");
            http.sendResponseHeaders(200, body.length);
            http.getResponseBody().write(body);
            http.close();
        });
        mServer.createContext("/moved.bin", http -> {
            // mBase is read when a request arrives, after setUp has set it, not when the handler
            // is registered.
            http.getResponseHeaders().set("Location", mBase + "/bad-md5.bin");
            // A length of -1 tells HttpServer the response has no body.
            http.sendResponseHeaders(302, -1);
            http.close();
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void aChecksumThatNeverMatchesFailsAfterItsRetriesAndLeavesNoFile() throws Exception {
        Exception failure = download(mBase + "/bad-md5.bin", true);

        assertTrue(failure != null);
        assertEquals("the first try and 5 retries", 6, mRequests.get());
        // The app's files directory must not hold bad-md5.bin after the failure.
        assertFalse(Arrays.asList(RuntimeEnvironment.getApplication().fileList()).contains("bad-md5.bin"));
    }

    @Test
    public void onlyA303RedirectIsFollowed() throws Exception {
        Exception failure = download(mBase + "/moved.bin", false);

        assertTrue(failure != null);
        // Zero hits means the 302 was not followed to the counting endpoint, yet the task still
        // reported a failure.
        assertEquals(0, mRequests.get());
    }

    /** Runs the task as the app does and returns its failure, or null when it succeeded. */
    private Exception download(String url, boolean checkMd5) throws Exception {
        // One-element arrays let the anonymous handler write results that the enclosing method
        // reads after waiting.
        final Exception[] result = new Exception[1];
        final boolean[] done = new boolean[1];
        DownloadFileTask.newInstance(RuntimeEnvironment.getApplication(), "1.0", null, checkMd5,
                new IResultHandler<DownloadFileTask.FileDownloadCompleteEvent>() {
                    @Override
                    public void handleResult(DownloadFileTask.FileDownloadCompleteEvent event) {
                        done[0] = true;
                    }

                    @Override
                    public void handleException(Exception e) {
                        result[0] = e;
                        done[0] = true;
                    }
                }).execute(url);
        // Blocks, polling, until either callback has set the flag.
        TripsRig.waitFor(() -> done[0]);
        return result[0];
    }
}
