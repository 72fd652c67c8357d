/*
 * Checks SpUserManager and AndroidApiClient built by hand over a test Bus, the app's
 * SharedPrefUtils and a PersistenceMap of tokens keyed by user id. An anonymous subscriber records
 * consent requests and missing-token events into a list, which each step clears before acting and
 * inspects afterwards. Users are built from JSON so the privacy policy can be given raw, with
 * acceptedMonthsAgo dating it relative to now. fetchUser turns the asynchronous getUser callback
 * into a blocking call that returns the user, or null on failure.
 */
package com.weltatia.mywheel.service.cloud.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.weltatia.mywheel.service.TripsRig;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.SpCallback;
import com.weltatia.mywheel.service.cloud.api_client.SpGson;
import com.weltatia.mywheel.service.cloud.models.account.SpAccountTokenResponse;
import com.weltatia.mywheel.service.cloud.models.shared.ServerResponse;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.phone.NetworkMonitor;
import com.weltatia.mywheel.sharedui.common.BadgeManager;
import com.weltatia.mywheel.stubs.cloud.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Response;

/**
 * The rules the account jobs rest on, on the app's own account classes wired as the component
 * wires them: the privacy policy's age, the tokens kept per user, and their refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountRulesTest {

    private Context mContext;
    private Bus mBus;
    private SharedPrefUtils mPrefs;
    private PersistenceMap<String, SpAccountTokenResponse> mTokens;
    private final List<Object> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // ThreadEnforcer.ANY lets the bus accept posts from any thread, not only the main one.
        mBus = new Bus(ThreadEnforcer.ANY);
        mPrefs = new SharedPrefUtils(mContext.getSharedPreferences("SP_PREFS", Context.MODE_PRIVATE));
        mTokens = new PersistenceMap<>("user_to_token", mContext);
        // Collects both event types in arrival order, so tests can check their count and kind.
        mBus.register(new Object() {
            @Subscribe
            public void onConsent(SpUserManager.UserConsentRequestEvent event) {
                mEvents.add(event);
            }

            @Subscribe
            public void onNoToken(AndroidApiClient.UnableToGetUserTokenEvent event) {
                mEvents.add(event);
            }
        });
    }

    private AndroidApiClient apiClient() {
        return new AndroidApiClient(mContext, mBus, mTokens, mPrefs);
    }

    /**
     * The policy argument is spliced in as raw JSON, so callers pass a whole object literal.
     */
    private static User user(String id, String policy) {
        return SpGson.getGson().fromJson("{\"_id\":\"" + id + "\",\"email\":\"" + id
                + "@example.com\",\"privacyPolicy\":" + policy + "}", User.class);
    }

    private static String acceptedMonthsAgo(int months) {
        Calendar modified = Calendar.getInstance();
        modified.add(Calendar.MONTH, -months);
        // Uses the client's own TIME_FORMAT in Locale.US, so the date is written in the format the
        // client uses.
        return "{\"accepted\":true,\"modifiedAt\":\"" + new SimpleDateFormat(
                AndroidApiClient.TIME_FORMAT, Locale.US).format(modified.getTime()) + "\"}";
    }

    private User fetchUser(AndroidApiClient client) throws Exception {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        client.getUser(new SpCallback<ServerResponse<User>>(true) {
            @Override
            public void onActualSuccess(Response<ServerResponse<User>> response) {
                outcome.set(response.body().getPayload());
            }

            @Override
            public void onActualFailure(Throwable t) {
                outcome.set(t);
            }
        });
        TripsRig.waitFor(() -> outcome.get() != null);
        // Any failure comes back as null rather than being thrown.
        return outcome.get() instanceof User ? (User) outcome.get() : null;
    }

    @Test
    public void privacyPolicy_keptWhenAcceptedWithinAYear_otherwiseConsentIsAskedAndNothingSaved() {
        // A saved user to start with, so a refused one can be seen not to replace it.
        mPrefs.saveUser(user("kept", acceptedMonthsAgo(0)));
        SpUserManager users = new SpUserManager(mContext, apiClient(), new NetworkMonitor(mContext, mBus),
                mBus, mPrefs, new BadgeManager(mPrefs));
        // Drops anything posted while the manager was being built.
        mEvents.clear();

        // Eleven months is within the year, so the user is saved and no consent is asked.
        users.setCurrentUser(user("eleven", acceptedMonthsAgo(11)));
        assertEquals("eleven", mPrefs.getUser().getUserId());
        assertTrue(mEvents.isEmpty());

        // Three policies that must be refused: one accepted 13 months ago, one accepted with no
        // modifiedAt, and one not accepted. The last cuts the first 16 characters,
        // {"accepted":true, off a current acceptance and prefixes {"accepted":false, so only the
        // flag differs.
        String[] refused = {acceptedMonthsAgo(13), "{\"accepted\":true}", "{\"accepted\":false"
                + acceptedMonthsAgo(0).substring(16)};
        for (String policy : refused) {
            mEvents.clear();
            users.setCurrentUser(user("refused", policy));
            // Each refusal keeps "eleven" saved and posts exactly one consent request carrying the
            // refused user.
            assertEquals(policy, "eleven", mPrefs.getUser().getUserId());
            assertEquals(policy, 1, mEvents.size());
            assertEquals(policy, "refused",
                    ((SpUserManager.UserConsentRequestEvent) mEvents.get(0)).getUser().getUserId());
        }
    }

    @Test
    public void tokens_keptPerUser_restoredForTheSavedUser_refreshedWhenRefused_missingOnesAskForSignIn() throws Exception {
        CloudServer cloud = CloudServer.start();
        String ann = cloud.seedUser("rules-ann@example.com", "secret-ann", true, true);
        String bob = cloud.seedUser("rules-bob@example.com", "secret-bob", true, true);
        AndroidApiClient client = apiClient();
        assertEquals(ann, TripsRig.signIn(client::loginViaEmail, "rules-ann@example.com", "secret-ann").getUserId());
        assertEquals(bob, TripsRig.signIn(client::loginViaEmail, "rules-bob@example.com", "secret-bob").getUserId());
        // Each user gets their own stored tokens; Bob's sign-in did not overwrite Ann's.
        assertNotEquals(mTokens.get(ann).access_token, mTokens.get(bob).access_token);

        // Next start, with Ann the saved user: her tokens, not Bob's (the last ones), are used
        User annUser = user(ann, acceptedMonthsAgo(0));
        mPrefs.saveUser(annUser);
        // A new client reads the saved user and uses Ann's tokens, although Bob signed in last.
        assertEquals("rules-ann@example.com", fetchUser(apiClient()).getEmail());

        // An access token the server refuses is refreshed once and the request retried
        SpAccountTokenResponse stale = new SpAccountTokenResponse();
        stale.access_token = "refused";
        stale.refresh_token = mTokens.get(ann).refresh_token;
        mTokens.put(ann, stale);
        AndroidApiClient restarted = apiClient();
        // Announces Ann on the bus, as happens for a new user, so the newly built client picks her
        // up.
        mBus.post(new SpUserManager.NewUserEvent(annUser));
        assertEquals("rules-ann@example.com", fetchUser(restarted).getEmail());
        // The refresh stored a new access token in place of the refused one.
        assertNotEquals("refused", mTokens.get(ann).access_token);

        // A saved user with no tokens has to sign in again
        mTokens.remove(ann);
        mEvents.clear();
        // Building a client for a saved user with no tokens posts exactly one
        // UnableToGetUserTokenEvent.
        apiClient();
        assertEquals(1, mEvents.size());
        assertTrue(mEvents.get(0) instanceof AndroidApiClient.UnableToGetUserTokenEvent);
        // Without tokens the request fails, and no tokens are stored for Ann.
        assertNull(fetchUser(apiClient()));
        assertFalse(mTokens.contains(ann));
    }
}
