package com.weltatia.mywheel.service.cloud.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.weltatia.mywheel.service.cloud.api_client.SpGson;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.models.shared.UserUtils;
import com.weltatia.mywheel.service.cloud.models.wheel.FirmwareBuild;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPrefUtilsTest {

    private SharedPrefUtils mPrefs;

    @Before
    public void setUp() {
        mPrefs = new SharedPrefUtils(RuntimeEnvironment.getApplication()
                .getSharedPreferences("test", Context.MODE_PRIVATE));
    }

    @Test
    public void aSavedUserComesBackWithItsAcceptedPolicyAndUnits() {
        User user = SpGson.getGson().fromJson("{\"_id\":\"u1\",\"email\":\"rider@example.com\","
                + "\"units\":\"imperial\",\"createdAt\":\"2026-01-02T03:04:05.000+0000\","
                + "\"privacyPolicy\":{\"accepted\":true,\"modifiedAt\":\"2026-12-01T10:00:00.000+0000\"}}",
                User.class);

        mPrefs.saveUser(user);
        User loaded = mPrefs.getUser();

        assertEquals("u1", loaded.getUserId());
        assertEquals(User.Units.IMPERIAL, loaded.getUnits());
        assertTrue(loaded.getPrivacyPolicy().isAccepted());
        assertEquals(user.getPrivacyPolicy().getModifiedAt(), loaded.getPrivacyPolicy().getModifiedAt());
    }

    @Test
    public void aStoredBuildIsFoundAgainAfterItsStateChanged() {
        FirmwareBuild build = SpGson.getGson().fromJson("{\"part\":\"Bauer\",\"version\":\"2.1.0\","
                + "\"encrypted_binary\":\"https://wheels.vendor.example/files/firmware/Bauer-2.1.0.bin\"}",
                FirmwareBuild.class);
        mPrefs.saveLatestFirmwareUpdates("serial", Arrays.asList(build));
        build.setSoftwareState(FirmwareBuild.SoftwareState.DOWNLOADED);

        List<FirmwareBuild> stored = mPrefs.getLatestFirmwareUpdates("serial");

        assertTrue(stored.contains(build));
        assertEquals(FirmwareBuild.BuildType.BAUER, stored.get(0).getBuildType());
        assertEquals(FirmwareBuild.SoftwareState.AVAILABLE, stored.get(0).getSoftwareState());
        assertEquals("Bauer-2.1.0.bin", stored.get(0).getFileName());
    }

    @Test
    public void aFeatureForGroupsReachesOnlyUsersInOneOfThem() {
        User beta = SpGson.getGson().fromJson("{\"_id\":\"u1\",\"groups\":[\"beta\"]}", User.class);
        User other = SpGson.getGson().fromJson("{\"_id\":\"u2\"}", User.class);

        mPrefs.save("FLAG", "[\"beta\",\"staff\"]");
        assertTrue(UserUtils.userIsInGroupForKey(beta, "FLAG", mPrefs));
        assertFalse(UserUtils.userIsInGroupForKey(other, "FLAG", mPrefs));

        mPrefs.save("FLAG", "true");
        assertTrue(UserUtils.userIsInGroupForKey(other, "FLAG", mPrefs));
        assertFalse(UserUtils.userIsInGroupForKey(beta, "UNSET", mPrefs));
    }
}
