package com.weltatia.mywheel.service.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.weltatia.mywheel.AppHost;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.cloud.api_client.SpGson;
import com.weltatia.mywheel.service.cloud.models.wheel.FirmwareBuild;
import com.weltatia.mywheel.stubs.cloud.CloudServer;
import com.weltatia.mywheel.ui.settings.SettingsUpdateFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class FirmwareDownloadTest {

    private AppHost mHost;

    @After
    public void stopApp() {
        mHost.stop();
        CloudServer.stop();
    }

    @Test
    public void aFirmwareBinaryIsFetchedThroughTheRedirectAndItsMd5Checked() throws Exception {
        mHost = new AppHost();
        CloudServer.start();
        mHost.run(3000, 30000);
        Application app = RuntimeEnvironment.getApplication();
        SettingsUpdateFragment fragment = new SettingsUpdateFragment();
        ((SpApplication) app).getSpDaggerComponent().inject(fragment);
        FirmwareBuild build = SpGson.getGson().fromJson("{\"part\":\"Bauer\",\"version\":\"2.0.0\",\"encrypted_binary\":"
                + "\"https://wheels.vendor.example/files/firmware/Bauer-2.0.0.bin\"}", FirmwareBuild.class);

        fragment.mFirmwareUpdater.downloadFirmware(build);
        for (int i = 0; i < 300 && build.getSoftwareState() != FirmwareBuild.SoftwareState.DOWNLOADED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(FirmwareBuild.SoftwareState.DOWNLOADED, build.getSoftwareState());
        // The erase command and 32 blocks of 64 bytes
        assertEquals(10 + 2048, app.getFileStreamPath(build.getFileName()).length());
    }
}
