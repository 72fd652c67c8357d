package com.weltatia.mywheel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.weltatia.mywheel.AppHost;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.cloud.api_client.SpCallback;
import com.weltatia.mywheel.service.cloud.models.shared.ServerResponse;
import com.weltatia.mywheel.stubs.cloud.CloudServer;
import com.weltatia.mywheel.ui.SplashActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class DeepLinkTest {

    private AppHost mHost;

    @After
    public void stopApp() {
        mHost.stop();
        CloudServer.stop();
    }

    @Test
    public void aPasswordResetLinkGoesFromTheLauncherToItsHandler() throws Exception {
        mHost = new AppHost();
        CloudServer cloud = CloudServer.start();
        cloud.seedUser("reset@example.com", "secret1", true, true);
        List<AppHost.Screen> screens = mHost.run(3000, 30000);
        CoreService core = ((CoreServiceActivity) screens.get(screens.size() - 1).activity).mCoreService;
        // The callback is empty: success is judged by the cloud having sent a link to the
        // change-password path.
        core.mAndroidApiClient.requestPasswordReset("reset@example.com", new SpCallback<ServerResponse<Object>>(true) {
            @Override
            public void onActualSuccess(Response<ServerResponse<Object>> response) {
            }

            @Override
            public void onActualFailure(Throwable t) {
            }
        });
        mHost.until("the reset mail", () -> cloud.lastLink("/password/change") != null, 4000);
        // The screen count before the link, used as the index of the first screen the link opens.
        int before = screens.size();

        // The flag FLAG_ACTIVITY_NEW_TASK is needed because the link is started from outside any
        // activity, as a mail app would start it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(cloud.lastLink("/password/change")))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        screens = mHost.run(link, 3000, 30000);

        // The link enters the app through SplashActivity, the same entry screen as the launcher.
        assertEquals(SplashActivity.class, screens.get(before).activity.getClass());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        // The new-password prompt, which the handler shows only for a valid token
        assertNotNull(prompt.findViewById(R.id.text_entry2));
    }
}
