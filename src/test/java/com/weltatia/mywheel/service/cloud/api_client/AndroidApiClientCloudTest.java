package com.weltatia.mywheel.service.cloud.api_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.models.account.SpAccountTokenResponse;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.stubs.cloud.CloudServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's own cloud client, with its own trust code (res/raw/account_weltatia), against the
 * cloud stand-in: signup, then login, then the user read with the new token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidApiClientCloudTest {

    @Test
    public void aNewRiderSignsUpAndComesBackAsTheServersUser() throws Exception {
        CloudServer.start();
        Context context = RuntimeEnvironment.getApplication();
        AndroidApiClient client = new AndroidApiClient(context, new Bus(ThreadEnforcer.ANY),
                new PersistenceMap<String, SpAccountTokenResponse>("tokens", context),
                new SharedPrefUtils(context.getSharedPreferences("test", Context.MODE_PRIVATE)));
        String email = "rider" + System.nanoTime() + "@example.com";

        AtomicReference<Object> outcome = new AtomicReference<>();
        client.registerUser(email, "secret1", new IResultHandler<User>() {
            @Override public void handleResult(User user) {
                outcome.set(user);
            }

            @Override public void handleException(Exception e) {
                outcome.set(e);
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        if (outcome.get() instanceof Exception) {
            throw (Exception) outcome.get();
        }
        User user = (User) outcome.get();
        assertEquals(email, user.email);
        assertFalse(user.isVerified());
        assertTrue(CloudServer.start().lastLink("/email/verify").endsWith("email=" + email.replace("@", "%40")));
    }
}
