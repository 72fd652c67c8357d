package com.weltatia.mywheel.service.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import retrofit2.Response;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.models.WheelAccessLevel;
import com.weltatia.mywheel.service.bluetooth.models.WheelState;
import com.weltatia.mywheel.service.cloud.api_client.IAndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.SpCallback;
import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.WheelCertificateManager;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelCertificate;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelRegistrationCheck;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.service.phone.NetworkMonitor;
import com.weltatia.mywheel.ui.PopupHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This class is responsible for determining if a connected wheel supports wheel authentication
 * (it checks for the admin auth characteristic while its discovering services). If the wheel
 * supports authentication, this class handles it.
 * <p/>
 * Note on access levels: There are some requests that can't be made until you've authenticated
 * and some written data that will be ignored or the wheel will error if you write to it before
 * you authenticate.
 */
public class WheelAuthManager {
    private static final String LOG_TAG = WheelAuthManager.class.getSimpleName();
    private static final String DID_PROMPT_TO_NAME_WHEEL_MAP_FILENAME = "did_prompt_to_name_wheel";
    private IAndroidApiClient mApiClient;
    protected WheelManager mWheelManager;
    protected Bus mBus;
    protected SpDeviceCommunicationManager mSpDeviceCommunicationManager;
    protected SpDeviceConnectionManager mSpDeviceConnectionManager;
    protected User mCurrentUser;
    protected PersistenceMap<String, HashMap<String, WheelCertificate>> mUserAuthCerts;
    protected PersistenceMap<String, HashMap<String, WheelCertificate>> mUserGuestCerts;
    protected String mBauerSerial;
    protected Context mContext;
    protected NetworkMonitor mNetworkMonitor;
    /**
     * Set when a cert is sent and reset to false when the wheel disconnects. If the access level
     * comes back unauthorized while we are authenticating, the cert was rejected and we reconnect.
     */
    protected boolean mIsAuthenticating = false;
    /**
     * Set when a cert sync is started because no cert was found. It is cleared by the next cert
     * change or by a wheel or cert sync failure.
     */
    protected boolean mWaitingForCertSync = false;
    private boolean mDidDiscoverAdminAuthChar = false;
    private String mWheelAddress;
    private String mWheelSerial;
    private String mWheelName;
    private BluetoothDevice mDevice;
    private boolean mDidSendCert = false;
    private WheelState mLastWheelState;
    private PersistenceMap<String, String> mDidPromptForName;
    /**
     * The access level is kept as the raw int reported by the wheel so it can be posted with
     * access level events; it is converted into a {@link WheelAccessLevel} for comparisons.
     */
    private int mAccessLevelInt;
    /**
     * These are upper bounds compared with <=, so values between them also count; see
     * getAccessLevelEnum.
     */
    private static final int ACCESS_LEVEL_OWNER = 5;
    private static final int ACCESS_LEVEL_GUEST = 7;
    private static final int ACCESS_LEVEL_UNAUTHORIZED = 255;

    public WheelAuthManager(SpDeviceCommunicationManager communicationManager, SpDeviceConnectionManager connectionManager,
                            IAndroidApiClient apiClient, Bus bus, WheelManager wheelManager, Context context,
                            NetworkMonitor networkMonitor,
                            PersistenceMap<String, HashMap<String, WheelCertificate>> userToAuthCerts,
                            PersistenceMap<String, HashMap<String, WheelCertificate>> userToGuestCerts) {
        mSpDeviceCommunicationManager = communicationManager;
        mSpDeviceConnectionManager = connectionManager;
        mApiClient = apiClient;
        mBus = bus;
        mWheelManager = wheelManager;
        mContext = context;
        mNetworkMonitor = networkMonitor;
        mUserAuthCerts = userToAuthCerts;
        mUserGuestCerts = userToGuestCerts;
        // Starting unauthorized lets isAbleToAuthenticate pass once the serials arrive.
        mAccessLevelInt = ACCESS_LEVEL_UNAUTHORIZED;
        mDidPromptForName = new PersistenceMap<>(DID_PROMPT_TO_NAME_WHEEL_MAP_FILENAME, context);
        mBus.register(this);

        handleAccessLevelChange();
    }

    @Subscribe
    public void onWheelStateRead(WheelDataServiceCollector.WheelStateEvent wheelStateEvent) {
        mLastWheelState = wheelStateEvent.getWheelState();
    }

    @Subscribe
    public void onUserChanged(SpUserManager.NewUserEvent newUserEvent) {
        mCurrentUser = newUserEvent.getUser();
    }

    /**
     * When this follows a sync started by authWithWheel and the user's certs (none when the user
     * has no wheel) have no entry for the bauer serial, the wheel's registration is checked
     * instead. In every other case authentication is retried.
     */
    @Subscribe
    public void onUserCertChange(WheelCertificateManager.OwnerCertsChangedEvent event) {
        //Upon getting certs from the server, check to see if there is a cert
        if (mWaitingForCertSync) {
            mWaitingForCertSync = false;
            //If there is no cert for the current connected wheel, check its registration instead
            if (getCertsForCurrentUser() == null ||
                    getCertsForCurrentUser().get(mBauerSerial) == null /* current Wheel is no longer the user's */) {
                checkRegistration(mWheelAddress, mWheelSerial);
                return;
            }
        }

        authWithWheel();
    }

    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent connectionStateEvent) {
        switch (connectionStateEvent.getState()) {
            case DISCONNECTED:
                // The per-connection flags and serials are cleared so isAbleToAuthenticate fails
                // until the next wheel reports its serials again. Address, name and mDevice are
                // kept.
                mDidDiscoverAdminAuthChar = false;
                mDidSendCert = false;
                mIsAuthenticating = false;

                mWheelSerial = null;
                mBauerSerial = null;

                // An event is posted only when the level actually changes, so repeated disconnects
                // don't produce duplicate unauthorized events.
                if (mAccessLevelInt != ACCESS_LEVEL_UNAUTHORIZED) {
                    mAccessLevelInt = ACCESS_LEVEL_UNAUTHORIZED;
                    mBus.post(new AccessLevelEvent(mDevice, getCurrentAccessLevelEnum(), mAccessLevelInt));
                }
                break;
            // This falls through on purpose. CONNECTING stores the device and then records address
            // and name just as CONNECTED does. A CONNECTED event alone leaves mDevice as it was.
            case CONNECTING:
                mDevice = connectionStateEvent.getDevice();
            case CONNECTED:
                mWheelAddress = connectionStateEvent.getDevice().getAddress();
                mWheelName = connectionStateEvent.getDevice().getName();
            default:
                break;
        }
    }

    @Subscribe
    public void onWheelSerialRead(DeviceInfoServiceCollector.WheelSerialDiscoveredEvent wheelSerialDiscoveredEvent) {
        mWheelSerial = wheelSerialDiscoveredEvent.getWheelSerial();
        authWithWheel();
    }

    @Subscribe
    public void onBauerSerialRead(BauerSerialReadEvent bauerSerialReadEvent) {
        mBauerSerial = bauerSerialReadEvent.getBauerSerial();
        authWithWheel();
    }

    @Subscribe
    public void onWheelSyncFailure(WheelManager.WheelSyncFailedEvent event) {
        onSyncFailure();
    }

    @Subscribe
    public void onCertSyncFailure(WheelCertificateManager.CertSyncFailedEvent certSyncFailedEvent) {
        onSyncFailure();
    }

    @Subscribe
    public void onSetWheelNameRequestEvent(FirmwareUpdater.SetWheelNameRequestEvent setWheelNameRequestEvent) {
        setWheelName(setWheelNameRequestEvent.getWheelName());
    }

    /**
     * This supplies the current AccessLevelEvent to the bus. Until the first CONNECTING event,
     * mDevice is null and the event's name and address read as "".
     */
    @Produce
    public AccessLevelEvent produceCurrentAccessLevel() {
        return new AccessLevelEvent(mDevice, getCurrentAccessLevelEnum(), mAccessLevelInt);
    }

    /**
     * This is ignored unless a cert sync was requested for the connected wheel. In that case the
     * user is told and the wheel is disconnected, since it cannot be authenticated without a cert.
     */
    private void onSyncFailure() {
        if (mWaitingForCertSync) {
            mWaitingForCertSync = false;
            mBus.post(new PopupHandler.PopupEvent(null, mContext.getString(R.string.cert_download_failed)));
            mBus.post(new SpDeviceConnectionManager.DisconnectFromConnectedDeviceEvent());
        }
    }

    /**
     * The name must belong to a wheel known by mWheelSerial; otherwise a popup is shown. The name
     * is written as the string's bytes in the platform default charset. wheel.name is assigned
     * before the write completes, and the prompt is marked done only on success.
     */
    public void setWheelName(String wheelName) {
        final Wheel wheel = mWheelManager.getWheelForSerial(mWheelSerial);

        if (wheel == null) {
            mBus.post(new PopupHandler.PopupEvent(null, mContext.getString(R.string.cant_name_wheel_not_connected)));
        } else {

            wheel.name = wheelName;
            mSpDeviceCommunicationManager.requestWrite(SpDeviceManagerProvider.CPHWHEEL_ADMIN_DATA_SERVICE,
                    SpDeviceManagerProvider.CPHWHEEL_ADMIN_CHAR_BLE_NAME, wheel.name.getBytes(),
                    new ILeRequestResultHandler() {
                        @Override
                        public void handleResult(boolean success) {
                            if (success) {
                                mBus.post(new WheelNameChangeEvent(wheel, mWheelAddress));

                                // unit has a name for this wheel - don't prompt again
                                WheelAuthManager.this.didPromptWheelName();
                            }
                        }
                    });
        }
    }

    /**
     * Called from within {@link SpDeviceCommunicationManager} when a new characteristic update arrives
     */
    void handleWheelCharactersticUpdate(UUID characteristicUuid, byte[] data) {
        // Updates from other characteristics are ignored here.
        if (characteristicUuid.equals(SpDeviceManagerProvider.CPHWHEEL_ADMIN_CHAR_ACCESS_LEVEL)) {
            handleBluetoothAccessLevel(data);
        } else if (characteristicUuid.equals(SpDeviceManagerProvider.CPHWHEEL_ADMIN_CHAR_BAUER_SERIAL)) {
            handleBauerSerial(data);
        }
    }

    private void handleBluetoothAccessLevel(byte[] data) {
        // A payload of any length other than one byte is logged and dropped, leaving the stored
        // level unchanged.
        if (1 != data.length) {
            SpLog.e(LOG_TAG, "Error: access level data incorrect size");
        } else {
            int oldAccessLevelInt = mAccessLevelInt;
            // The byte is read unsigned, so 0xFF becomes 255 (UNAUTHORIZED). Read as a signed -1,
            // it would fall under the owner threshold.
            mAccessLevelInt = ByteUtils.unsignedByteToInt(data[0]);

            SpLog.d(LOG_TAG, "old access " + oldAccessLevelInt + " new access " + mAccessLevelInt);

            // This is checked before the change test. If a cert was sent and the wheel still
            // reports a level above guest, the connection is restarted instead of posting an
            // event. Both flags are cleared only by a DISCONNECTED state event.
            if (mDidSendCert && mIsAuthenticating && !isAuthenticated()) {
                // the wheel has rejected the cert we sent, so we reconnect
                SpLog.e(LOG_TAG, "Cert authentication failed");
                mBus.post(new WheelAuthFailureEvent());
                mSpDeviceConnectionManager.reconnectToConnectedDevice();
            } else if (oldAccessLevelInt != mAccessLevelInt) {
                if (isAuthenticated()) {

                }
                handleAccessLevelChange();
            }
        }
    }

    /**
     * This is the entry point for authentication - calling authWithWheel will send an auth cert
     * to the wheel or will prompt registration depending on the wheel's registration status.
     * It should be called any time a characteristic is read that tells you something about whether
     * a user is allowed to authenticate.
     */
    protected void authWithWheel() {
        // This needs the admin auth characteristic, both serials and an unauthorized level.
        // mIsAuthenticating limits each connection to one cert, because it is only cleared on
        // disconnect. The method is called on every serial read and cert change, so these guards
        // absorb the repeated calls.
        if (isAbleToAuthenticate() && !mIsAuthenticating) {

            // FIRST: look up the wheel we know for this bauer serial
            Wheel wheel = mWheelManager.getWheelForBauerSerial(mBauerSerial);

            // Wheel is known but has no owner
            if (wheel != null && (wheel.getCurrentOwner() == null || wheel.getCurrentOwner().isEmpty())) {
                // needs to be registered
                checkRegistration(mWheelAddress, mWheelSerial);
            } else {
                // This is reached both when the bauer serial matches no known wheel and when the
                // known wheel has an owner.
                SpLog.i(LOG_TAG, "Preconditions met, attempting to authenticate");

                SegmentUtils.connectionInitiatedWithAutoconnect(mContext);

                // THIRD: We should send the cert and if not, request a sync
                if (mUserAuthCerts != null && getCertsForCurrentUser() != null) {
                    WheelCertificate c = getCertsForCurrentUser().get(mBauerSerial);
                    if (c != null) {
                        SpLog.i(LOG_TAG, "Certificate found, sending to wheel");
                        mIsAuthenticating = true;
                        sendAuthCertToWheel(c.getCertificate());
                        return;
                    }
                }

                // The wheel needs a cert but we don't have one...
                if (!mNetworkMonitor.isConnected()) {
                    // ...and we're not online. Disconnect the wheel and show a popup
                    mBus.post(new SpDeviceConnectionManager.DisconnectFromConnectedDeviceEvent());
                    mBus.post(new PopupHandler.PopupEvent("", mContext.getString(R.string.need_internet_for_access)));
                } else {
                    // ...and we are online. Sync and wait for the certs
                    mWaitingForCertSync = true;
                    // The outcome arrives as an OwnerCertsChangedEvent or as a sync failure event,
                    // and both clear mWaitingForCertSync.
                    mWheelManager.syncWheels();
                }
            }
        }
    }

    /**
     * Both outcomes end in a disconnect. On success, a registration prompt (ownable) or an access
     * request prompt is posted first; on failure, the error is only logged. The response body is
     * used without a null check, so it must be present.
     */
    protected void checkRegistration(final String wheelAddress, final String wheelSerial) {
        mApiClient.checkWheelRegistration(wheelSerial, new SpCallback<WheelRegistrationCheck>(false) {
            @Override
            public void onActualSuccess(Response<WheelRegistrationCheck> response) {
                WheelRegistrationCheck r = response.body();
                if (r.ownable) {
                    mBus.post(new PromptRegistrationEvent(r.id, wheelAddress));
                } else {
                    mBus.post(new PromptAccessRequestEvent(r.id, wheelAddress));

                }
                mBus.post(new SpDeviceConnectionManager.DisconnectFromConnectedDeviceEvent());
            }

            @Override
            public void onActualFailure(Throwable e) {
                SpLog.i(LOG_TAG, "Unable to check wheel registration", e);
                mBus.post(new SpDeviceConnectionManager.DisconnectFromConnectedDeviceEvent());
            }
        });
    }

    /**
     * The cert arrives hex-encoded and is written as raw bytes to the admin passcode
     * characteristic.
     */
    protected void sendAuthCertToWheel(String hexCertificate) {
        SpLog.i(LOG_TAG, "Cert found, sending to wheel");
        byte[] bytesToSend = ByteUtils.getByteArrayFromHexString(hexCertificate);

        // Pad the byteArray to 20 bytes
        bytesToSend = ByteUtils.getPaddedByteArray(bytesToSend, 20);

        mSpDeviceCommunicationManager.requestWrite(SpDeviceManagerProvider.CPHWHEEL_ADMIN_DATA_SERVICE,
                SpDeviceManagerProvider.CPHWHEEL_ADMIN_CHAR_ADMIN_PASSCODE, bytesToSend, null);
        // This is set as soon as the write is requested, with no result handler.
        // handleBluetoothAccessLevel uses it together with mIsAuthenticating to detect a rejected
        // cert.
        mDidSendCert = true;
    }

    /**
     * Subscribing first means access level changes are received from here on. The flag is set
     * before authWithWheel so that precondition passes, though the call still waits for both
     * serials.
     */
    private void adminAuthCharDiscovered() {
        mSpDeviceCommunicationManager.requestSubscribe(SpDeviceManagerProvider.CPHWHEEL_ADMIN_DATA_SERVICE,
                SpDeviceManagerProvider.CPHWHEEL_ADMIN_CHAR_ACCESS_LEVEL, null);

        // we read the baeur serial just so that we can post it up to the UI so that it
        // can guide users to certificate requests
        readBauerSerial();
        mDidDiscoverAdminAuthChar = true;

        // since this characteristic was just discovered, we can now check for authentication
        authWithWheel();
    }

    /**
     * Called from SpDeviceCommunicationManager - this method starts this authentication
     * manager's internal process tracking the admin auth service.
     * <p/>
     * If admin auth characteristic is found the admin auth manager subscribes to the access level
     * and reads the bauer serial.
     */
    void onAdminServiceFound(BluetoothGattService gattService) {
        BluetoothGattCharacteristic accessLevelChar = gattService.getCharacteristic(
                SpDeviceManagerProvider.CPHWHEEL_ADMIN_CHAR_ACCESS_LEVEL);

        if (accessLevelChar != null) {
            adminAuthCharDiscovered();
        } else {
            wheelHasNoAuthChar();
        }
    }

    /**
     * No cert exchange happens for such a wheel. mDidDiscoverAdminAuthChar stays false, so
     * authWithWheel never reaches its cert path.
     */
    private void wheelHasNoAuthChar() {
        // this wheel doesn't support authenticated access, so everything is owner-access
        mAccessLevelInt = ACCESS_LEVEL_OWNER;
        handleAccessLevelChange();
    }

    /**
     * This is also called from the constructor, where the level is unauthorized and mDevice is
     * null, so nothing is requested or posted then.
     */
    private void handleAccessLevelChange() {
        if (isAuthenticated()) {
            // since we're now authenticated, we don't need the state subscription anymore
            mSpDeviceCommunicationManager.requestUnsubscribe(SpDeviceManagerProvider.CPHWHEEL_ADMIN_DATA_SERVICE,
                    SpDeviceManagerProvider.CPHWHEEL_ADMIN_CHAR_ACCESS_LEVEL, null);

            // we read the bauer serial so that the UI can identify the wheel
            readBauerSerial();
        }

        // we can only post authentication events if we know which wheel/device we're authenticating
        if (mDevice != null) {
            mBus.post(new AccessLevelEvent(mDevice, getCurrentAccessLevelEnum(), mAccessLevelInt));
        }
    }

    private void readBauerSerial() {
        mSpDeviceCommunicationManager.requestRead(SpDeviceManagerProvider.CPHWHEEL_ADMIN_DATA_SERVICE,
                SpDeviceManagerProvider.CPHWHEEL_ADMIN_CHAR_BAUER_SERIAL, null);
    }

    private void handleBauerSerial(byte[] data) {
        // For example, the bytes 'A','B',0,0 give "AB", the text up to the first zero byte. An
        // all-zero reply is accepted only when the last wheel state code is 85.
        if (ByteUtils.isNonZeroData(data) || (mLastWheelState != null && WheelState.APPLICATION_STATE_BOOTLOADING == mLastWheelState.getApplicationStateCode())) {
            // wheel can return incomplete or invalid serial if in invalid state (likely about to reboot)
            // so we do a little sanity check, and reads will be requested again if we get otherwise spurious data
            String bauerSerial = new String(Arrays.copyOfRange(data, 0, ByteUtils.getFirstZeroValueIndex(data)));
            SpLog.i(LOG_TAG, "Read bauer serial: " + bauerSerial);
            // The serial is posted rather than stored directly. onBauerSerialRead in this class
            // receives it, stores it and retries authentication.
            mBus.post(new BauerSerialReadEvent(bauerSerial));
        } else {
            // Another read is requested on every rejected reply, so this repeats until a non-zero
            // serial arrives or the state code becomes 85.
            readBauerSerial();
        }
    }

    private boolean isAuthenticated() {
        return getCurrentAccessLevelEnum() != WheelAccessLevel.UNAUTHORIZED;
    }

    protected boolean isAbleToAuthenticate() {
        return mDidDiscoverAdminAuthChar && mBauerSerial != null &&
                mWheelSerial != null &&
                WheelAccessLevel.UNAUTHORIZED == getCurrentAccessLevelEnum();
    }

    private WheelAccessLevel getCurrentAccessLevelEnum() {
        return getAccessLevelEnum(mAccessLevelInt);
    }

    /**
     * Lower raw values mean more access. Anything up to 5 is OWNER, 6 and 7 are GUEST, and
     * everything above 7 is UNAUTHORIZED, including the 255 used as the reset value. For example,
     * 0 maps to OWNER, 6 to GUEST and 8 to UNAUTHORIZED.
     */
    private static WheelAccessLevel getAccessLevelEnum(int accessLevelInt) {
        return ACCESS_LEVEL_OWNER >= accessLevelInt ? WheelAccessLevel.OWNER :
                ACCESS_LEVEL_GUEST >= accessLevelInt ? WheelAccessLevel.GUEST : WheelAccessLevel.UNAUTHORIZED;
    }

    public boolean shouldPromptToNameConnectedWheel() {
        // prompt only if this user's wheel list contains the connected wheel, the wheel's
        // bluetooth name is still its serial, and we haven't prompted for its name already
        boolean shouldPrompt = false;
        if (mWheelSerial != null) {
            Wheel knownWheel = null;
            // If several wheels share the serial, the last one wins.
            for (Wheel wheel : mWheelManager.getWheelsForCurrentUser(true)) {
                if (wheel.getSerialNumber().equals(mWheelSerial)) {
                    knownWheel = wheel;
                }
            }
            if (knownWheel != null
                && mWheelName != null) {
                shouldPrompt = !mDidPromptForName.contains(knownWheel.getSerialNumber())
                        && mWheelName.equals(mWheelSerial);
            }
        }
        return shouldPrompt;
    }

    public void didPromptWheelName() {
        if (mWheelSerial != null) {
            // The map is used as a set keyed by serial; the value is never read here.
            mDidPromptForName.put(mWheelSerial, mWheelSerial);
        }
    }

    /**
     * Return the Owner Certs for the current user
     */
    public Map<String, WheelCertificate> getCertsForCurrentUser() {
        // Certs are keyed by user id, then by bauer serial. Once a cert map exists, mCurrentUser
        // must be set, or this throws a NullPointerException.
        if (mUserAuthCerts != null) {
            return mUserAuthCerts.get(mCurrentUser.getUserId());
        }
        return null;
    }

    public static class WheelAuthFailureEvent {
    }

    /* package */ static class BauerSerialReadEvent {
        private final String mBauerSerial;

        /* package */ BauerSerialReadEvent(String bauerSerial) {
            mBauerSerial = bauerSerial;
        }

        /* package */ String getBauerSerial() {
            return mBauerSerial;
        }
    }

    /**
     * Event representing a connected wheel's access level.
     */
    public static class AccessLevelEvent {
        private final BluetoothDevice mBluetoothDevice;
        private final WheelAccessLevel mAccessLevel;
        private final int mRawAccessLevel;

        public AccessLevelEvent(BluetoothDevice bluetoothDevice, WheelAccessLevel accessLevel,
                                int rawAccessLevel) {
            mBluetoothDevice = bluetoothDevice;
            mAccessLevel = accessLevel;
            mRawAccessLevel = rawAccessLevel;
        }

        /**
         * @return the {@link WheelAccessLevel} for the connected wheel
         */
        public WheelAccessLevel getAccessLevel() {
            return mAccessLevel;
        }

        /**
         * @return the raw integer value of the connected wheel's {@link WheelAccessLevel}
         */
        public int getRawAccessLevel() {
            return mRawAccessLevel;
        }

        /**
         * @return the wheel's bluetooth "broadcast name"
         */
        public String getName() {
            return mBluetoothDevice != null ? mBluetoothDevice.getName() : "";
        }

        /**
         * @return the wheel's mac address
         */
        public String getMacAddress() {
            return mBluetoothDevice != null ? mBluetoothDevice.getAddress() : "";
        }

        /**
         * @return the connected wheel's {@link BluetoothDevice}
         */
        public BluetoothDevice getDevice() {
            return mBluetoothDevice;
        }
    }

    /**
     * Fired when the manager determines that a user can prompt to claim ownership.
     */
    public static class PromptRegistrationEvent {
        public final String wheelId;
        public final String wheelAddress;

        PromptRegistrationEvent(String wheelId, String wheelAdress) {
            this.wheelId = wheelId;
            this.wheelAddress = wheelAdress;
        }
    }

    /**
     * Fired when the manager determines that a user can prompt to request access
     */
    public static class PromptAccessRequestEvent {
        public final String wheelId;
        final String wheelAddress;

        PromptAccessRequestEvent(String wheelId, String wheelAdress) {
            this.wheelId = wheelId;
            this.wheelAddress = wheelAdress;
        }
    }

    /**
     * Fired when a wheel actually has its name changed.
     */
    public static class WheelNameChangeEvent {
        public final Wheel wheel;
        public final String address;

        public WheelNameChangeEvent(Wheel wheel, String mWheelAddress) {
            this.wheel = wheel;
            this.address = mWheelAddress;
        }
    }
}
