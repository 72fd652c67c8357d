package com.weltatia.mywheel;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.weltatia.mywheel.service.TripsRig;
import com.weltatia.mywheel.application.SpApplicationModule;
import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.models.account.SpAccountTokenResponse;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.stubs.cloud.CloudServer;
import com.weltatia.mywheel.service.cloud.api_client.SpCallback;
import com.weltatia.mywheel.service.cloud.models.shared.ServerResponse;
import com.weltatia.mywheel.ui.onboarding.LocationPermissionsRequestActivity;
import com.weltatia.mywheel.ui.onboarding.OnboardingActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import retrofit2.Response;

/**
 * Runs the account jobs through the app's own start (AppHost, the cloud stand-in) and does what a
 * new user does on the screens: taps, types, answers the sign-in services, reads dialogs.
 */
public final class AccountRun {

    private static final long WAIT_MILLIS = 20000;

    public final AppHost host;
    public final CloudServer cloud;

    public AccountRun() throws Exception {
        host = new AppHost();
        cloud = CloudServer.start();
    }

    public void stop() {
        host.stop();
    }

    public void until(String what, BooleanSupplier condition) throws Exception {
        host.until(what, condition, WAIT_MILLIS);
    }

    /** Waits for the activity of that class to be in front, and returns it. */
    public <T extends Activity> T front(final Class<T> screen) throws Exception {
        until(screen.getSimpleName(), () -> screen.isInstance(host.front()));
        return screen.cast(host.front());
    }

    /** Opens the app from the launcher, or through a link when data is given. */
    public void open(Uri data) throws Exception {
        host.start(host.launcherIntent().setData(data));
    }

    /** A new user opens the app: the intro shows. */
    public OnboardingActivity intro() throws Exception {
        open(null);
        final OnboardingActivity onboarding = front(OnboardingActivity.class);
        until("the intro", () -> onboarding.findViewById(R.id.ob_intro_skip_button) != null);
        return onboarding;
    }

    /** A new user opens the app and skips the intro to the login landing page. */
    public OnboardingActivity landing() throws Exception {
        final OnboardingActivity onboarding = intro();
        onboarding.findViewById(R.id.ob_intro_skip_button).performClick();
        until("the login landing page", () -> onboarding.findViewById(R.id.continue_with_email) != null);
        return onboarding;
    }

    /** Taps the view with that id in the activity in front, once it shows. */
    public void tap(final int id) throws Exception {
        until("view " + id, () -> host.front().findViewById(id) != null);
        host.front().findViewById(id).performClick();
    }

    public void type(int id, String text) throws Exception {
        until("field " + id, () -> host.front().findViewById(id) != null);
        ((EditText) host.front().findViewById(id)).setText(text);
    }

    /** Waits for the app to start an intent that none of its screens takes, and takes it. */
    public Intent outside(final Predicate<Intent> which) throws Exception {
        final Intent[] found = new Intent[1];
        until("an outside intent", () -> {
            for (Iterator<Intent> it = host.outsideIntents().iterator(); it.hasNext(); ) {
                Intent intent = it.next();
                if (which.test(intent)) {
                    it.remove();
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public Intent outsideAction(String action) throws Exception {
        return outside(intent -> action.equals(intent.getAction()));
    }

    /** Answers an intent the app started for a result, as the service it asked would. */
    public void answer(Activity from, Intent request, int resultCode, Intent data) throws Exception {
        shadowOf(from).receiveResult(request, resultCode, data);
        host.until("the answer", () -> true, WAIT_MILLIS);
    }

    /** Waits for a dialog of that type to show, and returns it. */
    public <T extends Dialog> T dialog(final Class<T> type) throws Exception {
        until(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /**
     * Signs the user in through the app's own user manager while the intro shows (a step before
     * the job under test), and waits for the app to leave for home.
     */
    public OnboardingActivity signInFromTheIntro(String email, String password) throws Exception {
        OnboardingActivity onboarding = intro();
        TripsRig.signIn(onboarding.mSpUserManager::loginViaEmail, email, password);
        front(LocationPermissionsRequestActivity.class);
        return onboarding;
    }

    /** Has the cloud e-mail a new verification link to the address, and returns it. */
    public Uri verificationLink(OnboardingActivity anyScreen, String email) throws Exception {
        final int before = cloud.mail().size();
        anyScreen.mSpUserManager.mAndroidApiClient.resendVerificationEmail(email,
                new SpCallback<ServerResponse<Object>>(true) {
                    @Override
                    public void onActualSuccess(Response<ServerResponse<Object>> response) {
                    }

                    @Override
                    public void onActualFailure(Throwable t) {
                    }
                });
        until("the verification e-mail", () -> cloud.mail().size() > before);
        return Uri.parse(cloud.lastLink("/email/verify"));
    }

    /** The activity whose window holds the dialog, or null when it was built on no activity. */
    public static Activity activityOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The signed-in user as the app keeps it, or null. */
    public static User currentUser() {
        return prefs().getUser();
    }

    /** The tokens the app keeps for the user. */
    public static SpAccountTokenResponse tokensOf(String userId) {
        return new PersistenceMap<String, SpAccountTokenResponse>(
                SpApplicationModule.USER_TO_TOKEN_FILENAME, RuntimeEnvironment.getApplication()).get(userId);
    }

    /** The HTTP status the cloud answers a GET with that access token. */
    public static int status(String url, String accessToken) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        get.setRequestProperty("Authorization", "Bearer " + accessToken);
        try {
            return get.getResponseCode();
        } finally {
            get.disconnect();
        }
    }

    public static SharedPrefUtils prefs() {
        return new SharedPrefUtils(RuntimeEnvironment.getApplication()
                .getSharedPreferences(SpApplicationModule.PREFS_NAME, Context.MODE_PRIVATE));
    }

    public static void assertSignedIn(String email) {
        assertNotNull("signed in", currentUser());
        org.junit.Assert.assertEquals(email, currentUser().getEmail());
    }
}
