package com.weltatia.mywheel.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.SpCallback;
import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.models.ApiV2ListResponse;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.models.account.SpAccountTokenResponse;
import com.weltatia.mywheel.service.cloud.models.account.VerifyEmail;
import com.weltatia.mywheel.service.cloud.models.shared.ServerResponse;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelAccessRequest;
import com.weltatia.mywheel.service.cloud.thirdparty.MyFirebaseInstanceIdService;
import com.weltatia.mywheel.service.cloud.thirdparty.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import retrofit2.Response;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.TripsRig;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.sharedui.common.ConnectionActivity;
import com.weltatia.mywheel.sharedui.common.RideScreenActivity;
import com.weltatia.mywheel.stubs.wheel.StandInWheel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

/**
 * Wheel registration, guest access and push messages, from a signed-in rider on the main screen
 * (ProfileRig: the rider owns MW1000001, or no wheel; MW1000002 is the factory's unowned wheel).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class WheelAccessJobsTest {

    /**
     * Supplies the running method's name to start(), which picks the rig from it.
     */
    @Rule
    public final TestName mName = new TestName();
    private ProfileRig mRig;

    @Before
    public void start() throws Exception {
        String test = mName.getMethodName();
        // A name starting with "anUnverified" gives an unverified rider, and a name containing
        // "WithNoWheel" gives a rider with no wheel. So the registration test gets both, and the
        // access-request test gets a verified rider with no wheel.
        mRig = new ProfileRig(!test.startsWith("anUnverified"), !test.contains("WithNoWheel"));
    }

    @After
    public void stop() {
        mRig.stop();
    }

    @Test
    public void anUnverifiedRiderWithNoWheelRegistersAnUnownedWheelAndRidesItAsOwner() throws Exception {
        // Advertising makes the wheel visible to the connection screen's scan.
        StandInWheel wheel = StandInWheel.create("AA:BB:CC:00:00:15", "MW1000002", "BA1000002");
        wheel.advertise();
        // CONNECT, then the wheel in the list
        mRig.root.findViewById(R.id.main_circular_nav_button).performClick();
        mRig.host.until("the connection screen", () -> mRig.host.front() instanceof ConnectionActivity, 5000);
        RecyclerView found = (RecyclerView) mRig.host.front().findViewById(R.id.scan_device_list);
        mRig.host.until("the wheel listed", () -> found.getChildCount() > 0, 10000);
        found.getChildAt(0).performClick();
        // The first registration attempt also asks for a contact address, which the helper fills
        // in.
        answerRegistration(true);
        mRig.waitFor(() -> dialogTitled(R.string.title_activity_register_wheel) != null);
        // The mail count is taken before the neutral button, so exactly one new mail shows that
        // the button sent the verification link.
        int mails = mRig.cloud.mail().size();
        click(dialogTitled(R.string.title_activity_register_wheel), DialogInterface.BUTTON_NEUTRAL);
        mRig.waitFor(() -> mRig.cloud.mail().size() == mails + 1);

        // Asked again, the address is not. The rider opens the link on another phone, whose app
        // verifies the address with the cloud; on this one, one "Try again" registers
        mRig.service.mSpDeviceConnectionManager.autoConnectToDevice(wheel.getAddress());
        answerRegistration(false);
        mRig.waitFor(() -> dialogTitled(R.string.title_activity_register_wheel) != null);
        String token = Uri.parse(mRig.cloud.lastLink("/email/verify")).getQueryParameter("token");
        AndroidApiClient otherPhone = phone(mRig.email);
        // The verification is done through another client, so this app learns of it only from the
        // cloud when it retries.
        this.<ServerResponse<Object>>await(cb -> otherPhone.verifyEmail(new VerifyEmail(token), cb));
        click(dialogTitled(R.string.title_activity_register_wheel), DialogInterface.BUTTON_POSITIVE);
        mRig.host.until("the ride screen", () -> mRig.host.front() instanceof RideScreenActivity, 20000);
        assertTrue(wheel.getAccessLevel() <= 5);
        // The owner is stored as a resource URL, and the pattern keeps its last path segment with
        // or without a trailing slash. For example, "a/b/42/" becomes "42", which is compared with
        // the signed-in rider's id.
        assertEquals(mRig.userId(), mRig.service.mWheelManager.getWheelForSerial("MW1000002").getCurrentOwner()
                .replaceAll(".*/([^/]+)/?$", "$1"));
    }

    @Test
    public void aNewPushTokenIsSentForTheSignedInRiderAndDroppedOnSignOut() throws Exception {
        // The service is built and its token refresh is called directly, as a refresh from the
        // messaging library would call it.
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        mRig.host.follow(300, 3000);
        // Sent: the pending token is cleared
        mRig.waitFor(() -> "".equals(mRig.service.mSharedPrefUtils.getString("PREF_KEY_FCM_TOKEN", "pending")));
        // The token is read before sign-out, so the wait below proves that sign-out replaced it.
        String token = FirebaseInstanceId.getInstance().getToken();
        mRig.service.mSpUserManager.logOutCurrentUser(null);
        mRig.waitFor(() -> !token.equals(FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void aRiderWithNoWheelAsksTheOwnerApprovesAndTheWheelOpensWithGuestRights() throws Exception {
        String ownerEmail = "owner-" + UUID.randomUUID() + "@example.com";
        mRig.cloud.seedOwner(mRig.cloud.seedUser(ownerEmail, ProfileRig.PASSWORD, true, true), "MW1000002");
        StandInWheel wheel = StandInWheel.create("AA:BB:CC:00:00:16", "MW1000002", "BA1000002");
        wheel.advertise();
        // Connecting to a wheel that another account owns makes the app offer to request access.
        mRig.service.mSpDeviceConnectionManager.autoConnectToDevice(wheel.getAddress());
        mRig.waitFor(() -> dialogTitled(R.string.request_access_question) != null);
        click(dialogTitled(R.string.request_access_question), DialogInterface.BUTTON_POSITIVE);
        mRig.waitFor(() -> dialogTitled(R.string.wheel_access_request) != null);
        AlertDialog ask = dialogTitled(R.string.wheel_access_request);
        fill(ask, R.id.user_name_edit_text, "Gina");
        fill(ask, R.id.email_edit_text, mRig.email);
        click(ask, DialogInterface.BUTTON_POSITIVE);

        // The owner's phone sees the request and approves it
        AndroidApiClient owner = phone(ownerEmail);
        // The owner's first listed request must be the one this rider just sent.
        WheelAccessRequest asked = this.<ApiV2ListResponse<WheelAccessRequest>>await(owner::getWheelAccessRequests).results[0];
        assertEquals(mRig.email, asked.requester_email_address);
        WheelAccessRequest approve = new WheelAccessRequest();
        // A patch carrying only status 2 is the approval.
        approve.status = 2;
        this.<Void>await(cb -> owner.patchWheelAccessRequest(asked.id, approve, cb));

        // Reconnecting makes the wheel authenticate again with the rights the approval granted.
        mRig.service.mSpDeviceConnectionManager.autoConnectToDevice(wheel.getAddress());
        mRig.waitFor(() -> mRig.service.mSpDeviceConnectionManager.isAuthenticated());
        assertEquals(7, wheel.getAccessLevel());
    }

    @Test
    public void aRequestPushShowsThePopupInFrontOtherwiseANotificationWhoseApproveGrantsIt() throws Exception {
        String guestEmail = "guest-" + UUID.randomUUID() + "@example.com";
        mRig.cloud.seedUser(guestEmail, ProfileRig.PASSWORD, true, true);
        // The guest asks for the rider's own wheel, so the push below concerns a request this
        // rider can answer.
        String requestId = askFromGuestPhone(guestEmail);

        NotificationManager notifications = (NotificationManager) mRig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the main screen has focus, the push becomes a popup, and no notification is posted
        // under the request id's hash.
        push(requestId);
        mRig.waitFor(() -> dialogTitled(R.string.wheel_access_request) != null);
        assertEquals(null, shadowOf(notifications).getNotification(requestId.hashCode()));
        click(dialogTitled(R.string.wheel_access_request), DialogInterface.BUTTON_NEUTRAL);

        // The main screen leaves the front: the notification, whose Approve goes to CoreService
        ShadowViewRootImpl window = Shadow.extract(mRig.root.getWindow().getDecorView().getViewRootImpl());
        // Reporting lost focus makes the app treat the main screen as no longer in front, so the
        // next push takes the notification path.
        window.callWindowFocusChanged(false);
        push(requestId);
        mRig.waitFor(() -> shadowOf(notifications).getNotification(requestId.hashCode()) != null);
        Notification notification = shadowOf(notifications).getNotification(requestId.hashCode());
        assertEquals(mRig.app.getString(R.string.approve), notification.actions[0].title.toString());
        // Sending the action's PendingIntent does what tapping Approve would do.
        notification.actions[0].actionIntent.send();
        mRig.host.follow(500, 5000);
        mRig.waitFor(() -> statusOf(requestId) == 2);
        // Once the request is granted, the notification is removed.
        assertEquals(null, shadowOf(notifications).getNotification(requestId.hashCode()));
    }

    @Test
    public void theOwnerDeniesARequestInvitesAGuestAndRevokesItInTheAccessList() throws Exception {
        String askerEmail = "asker-" + UUID.randomUUID() + "@example.com";
        String guestEmail = "guest-" + UUID.randomUUID() + "@example.com";
        mRig.cloud.seedUser(askerEmail, ProfileRig.PASSWORD, true, true);
        mRig.cloud.seedUser(guestEmail, ProfileRig.PASSWORD, true, true);
        String requestId = askFromGuestPhone(askerEmail);
        // The guest access screen needs the wheel on the event, which the rig's open() does not
        // set, so the event is posted here by hand.
        ProfilePresenter.ChangeSettingsFragmentEvent open = new ProfilePresenter.ChangeSettingsFragmentEvent(
                ProfilePresenter.RequestedFragment.YOUR_WHEEL_GUEST_ACCESS);
        open.wheel = mRig.service.mWheelManager.getWheelForSerial(ProfileRig.WHEEL_SERIAL);
        mRig.service.mBus.post(open);
        mRig.waitFor(() -> mRig.shown() instanceof SettingsWheelAccessFragment && mRig.shown().isResumed());
        View screen = mRig.shown().getView();
        RecyclerView requests = (RecyclerView) screen.findViewById(R.id.requested_by_list);
        RecyclerView guests = (RecyclerView) screen.findViewById(R.id.granted_to_list);
        mRig.waitFor(() -> requests.getAdapter().getItemCount() == 1);
        // row() lays the list out first, because otherwise the RecyclerView has no child to tap.
        row(requests).findViewById(R.id.reject_access_button).performClick();
        // A rejection sets status 3 and takes the request off the requested list.
        mRig.waitFor(() -> statusOf(requestId) == 3 && requests.getAdapter().getItemCount() == 0);

        screen.findViewById(R.id.invite_user_button).performClick();
        mRig.waitFor(() -> dialogTitled(R.string.wheel_access_request) != null);
        // The invite dialog uses the same title as the access request dialog.
        AlertDialog invite = dialogTitled(R.string.wheel_access_request);
        fill(invite, R.id.email_edit_text, guestEmail);
        click(invite, DialogInterface.BUTTON_POSITIVE);
        // The guest has an account, so the invitation is granted; the list is fetched again when
        // the network comes back
        mRig.waitFor(() -> mRig.service.mWheelAccessRequestManager.produceCurrentAccessRequests().requests.size() == 2);
        networkComesBack();
        mRig.waitFor(() -> guests.getAdapter().getItemCount() == 1);
        // The rider taps after a moment, once the syncs the network started have ended (a
        // certificates sync empties the stored guests until its guest list comes)
        mRig.host.follow(2000, 5000);
        // Checked again, because a sync may have emptied the list during the pause.
        mRig.waitFor(() -> guests.getAdapter().getItemCount() == 1);
        row(guests).findViewById(R.id.guest_revoke_button).performClick();
        mRig.waitFor(() -> guests.getAdapter().getItemCount() == 0);
    }

    /**
     * The network is dropped and then restored, each time with a connectivity broadcast and an
     * idle, so the app sees a loss followed by a return and refetches.
     */
    private void networkComesBack() {
        ConnectivityManager connectivity = (ConnectivityManager) mRig.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mRig.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        mRig.idle();
        shadowOf(connectivity).setActiveNetworkInfo(up);
        mRig.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        mRig.idle();
    }

    /** The list's first row, laid out as the screen draws it. */
    private static View row(RecyclerView list) {
        // A RecyclerView creates its row views only during layout, so the list is measured and
        // laid out at a fixed 1000 × 2000 before its first child is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(0);
    }

    /** The guest's phone asks for the rider's wheel MW1000001; the id of the request. */
    private String askFromGuestPhone(String guestEmail) throws Exception {
        // The local wheel record is needed for its id, so the helper waits until it has synced.
        mRig.waitFor(() -> mRig.service.mWheelManager.getWheelForSerial(ProfileRig.WHEEL_SERIAL) != null);
        AndroidApiClient guest = phone(guestEmail);
        WheelAccessRequest ask = new WheelAccessRequest();
        // The guest's client builds the wheel's resource URL from that id.
        ask.wheel = guest.getResourcelUrl("wheels", mRig.service.mWheelManager.getWheelForSerial(ProfileRig.WHEEL_SERIAL).id);
        ask.status = 1;
        ask.requester_email_address = guestEmail;
        this.<Void>await(cb -> guest.createWheelAccessRequest(ask, cb));
        // An explicit sync pulls the new request into this app's manager instead of waiting for
        // one.
        mRig.service.mWheelAccessRequestManager.syncRequests();
        mRig.waitFor(() -> mRig.service.mWheelAccessRequestManager.produceCurrentAccessRequests().requests.size() == 1);
        // At this point the request is the only one, so index 0 is its id.
        return mRig.service.mWheelAccessRequestManager.produceCurrentAccessRequests().requests.get(0).id;
    }

    private int statusOf(String requestId) {
        for (WheelAccessRequest r : mRig.service.mWheelAccessRequestManager.produceCurrentAccessRequests().requests) {
            if (r.id.equals(requestId)) {
                return r.status;
            }
        }
        // A return of 0 matches no status the tests wait for, so the waits keep polling until the
        // request appears.
        return 0;
    }

    /** The push service hands the app an access request message, as the run's messaging does. */
    private void push(String requestId) throws Exception {
        // The intent carries the category, alert text and request id the messaging service reads,
        // started as the messaging event would start it.
        mRig.app.startService(new Intent("com.google.firebase.MESSAGING_EVENT")
                .setClass(mRig.app, MyFirebaseMessagingService.class)
                .putExtra("category", MyFirebaseMessagingService.CATEGORY_ACCESS_REQUEST)
                .putExtra("alert", "{\"loc-args\":[\"Gina\",\"MyWheel\"]}")
                .putExtra("wheelAccessRequestId", requestId));
        mRig.host.follow(300, 3000);
    }

    /** Says yes to the registration question and, when asked, confirms a contact address. */
    private void answerRegistration(boolean addressAsked) throws Exception {
        mRig.waitFor(() -> dialogTitled(R.string.register_wheel_question) != null);
        click(dialogTitled(R.string.register_wheel_question), DialogInterface.BUTTON_POSITIVE);
        // The contact dialog must appear exactly when the caller expects it.
        assertEquals(addressAsked, dialogTitled(R.string.confirm_contact) != null);
        if (addressAsked) {
            AlertDialog address = dialogTitled(R.string.confirm_contact);
            fill(address, R.id.settings_you_edit_entry_address1, "1 Main St");
            fill(address, R.id.settings_you_edit_entry_postal_code, "12345");
            fill(address, R.id.settings_you_edit_entry_country, "US");
            fill(address, R.id.settings_you_edit_entry_state, "IL");
            fill(address, R.id.settings_you_edit_entry_phone, "5550100");
            // An empty city is refused: the address stays asked
            click(address, DialogInterface.BUTTON_POSITIVE);
            // The toast shows that the missing city was caught.
            mRig.waitFor(() -> mRig.app.getString(R.string.empty_city).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(address.isShowing());
            fill(address, R.id.settings_you_edit_entry_city, "Springfield");
            click(address, DialogInterface.BUTTON_POSITIVE);
        }
    }

    /** Another rider's phone: the app's own cloud client, signed in as that rider. */
    private AndroidApiClient phone(String email) throws Exception {
        // The bus accepts posts from any thread, because the client's callbacks may arrive off the
        // main thread.
        Bus bus = new Bus(ThreadEnforcer.ANY);
        // Storage is named after the email, so this phone's sign-in token and preferences stay
        // apart from the app's and from other phones'.
        AndroidApiClient client = new AndroidApiClient(mRig.app, bus,
                new PersistenceMap<String, SpAccountTokenResponse>("phone-" + email, mRig.app),
                new SharedPrefUtils(mRig.app.getSharedPreferences("phone-" + email, Context.MODE_PRIVATE)));
        TripsRig.signIn(client::loginViaEmail, email, ProfileRig.PASSWORD);
        return client;
    }

    /** Runs one call of a phone's client and gives its answer's body, failing on an error. */
    private <T> T await(Consumer<SpCallback<T>> call) throws Exception {
        // The slot holds either the Response or the Throwable, and the wait below polls until one
        // of them has arrived.
        AtomicReference<Object> done = new AtomicReference<>();
        call.accept(new SpCallback<T>(false) {
            @Override public void onActualSuccess(Response<T> response) { done.set(response); }
            @Override public void onActualFailure(Throwable e) { done.set(e); }
        });
        mRig.waitFor(() -> done.get() != null);
        // On failure, the assertion message shows the Throwable.
        assertTrue("" + done.get(), done.get() instanceof Response);
        return ((Response<T>) done.get()).body();
    }

    private AlertDialog dialogTitled(int title) {
        // Only showing alert dialogs are considered, the first matching title is returned, and the
        // title is compared as text.
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && mRig.app.getString(title).equals(
                    String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The first idle runs the work the click started.
        mRig.idle();
        // A dialog the click opens takes its buttons' listeners once its first frame has come
        mRig.idle();
    }

    private static void fill(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }
}
