/*
 * Tracks each user's wheel certificates, split into owner certs and guest certs, and publishes
 * them on the Otto bus keyed by the serial number of each wheel's Bauer component. A
 * WheelUpdateEvent drives a sync. The wheels give a component-id-to-serial map, and the server's
 * cert list is split into owner and guest certs. Owner certs are stored at once, while each guest
 * cert first has its guest users fetched. Both stores are injected PersistenceMaps keyed by user
 * id, and the producers read them for the user from the last NewUserEvent.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;

import retrofit2.Response;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.IAndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.SpCallback;
import com.weltatia.mywheel.service.cloud.models.ApiV2ListResponse;
import com.weltatia.mywheel.service.cloud.models.shared.NameOnlyUser;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelCertificate;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class WheelCertificateManager {

    public static final String OWNER_CERT_FILENAME = "certs_owner";
    public static final String GUEST_CERT_FILENAME = "certs_guest";
    private static final String LOG_TAG = WheelCertificateManager.class.getSimpleName();
    public Context mContext;
    public WheelManager mWheelManager;
    public IAndroidApiClient mAndroidApiClient;
    public Bus mBus;
    protected PersistenceMap<String, HashMap<String, WheelCertificate>> mUserAuthCerts;
    protected PersistenceMap<String, HashMap<String, WheelCertificate>> mUserGuestCerts;
    /**
     * Set only from NewUserEvent. The producers and getGuestCertForId read it, while syncCerts
     * uses the user id carried by the wheel event.
     */
    protected User mCurrentUser;

    @Inject
    public WheelCertificateManager(Context context, WheelManager wheelManager,
                                   AndroidApiClient androidApiClient, Bus bus,
                                   @Named(OWNER_CERT_FILENAME) PersistenceMap<String,
                                           HashMap<String, WheelCertificate>> userAuthCerts,
                                   @Named(GUEST_CERT_FILENAME) PersistenceMap<String,
                                           HashMap<String, WheelCertificate>> userGuestCerts) {
        mContext = context;
        mWheelManager = wheelManager;
        mAndroidApiClient = androidApiClient;
        mBus = bus;
        mUserAuthCerts = userAuthCerts;
        mUserGuestCerts = userGuestCerts;
        mBus.register(this);
    }

    @Subscribe
    public void onUserChanged(SpUserManager.NewUserEvent event) {
        mCurrentUser = event.getUser();
    }

    @Subscribe
    public void onWheelsChanged(WheelManager.WheelUpdateEvent wheelUpdateEvent) {
        // With no wheels, no cert fetch is made. An empty owner map is posted, the stored maps are
        // left as they are, and no guest event is posted.
        if (wheelUpdateEvent.wheels.length == 0) {
            mBus.post(new OwnerCertsChangedEvent(new HashMap<String, WheelCertificate>()));
        } else {
            syncCerts(wheelUpdateEvent.userId, generateComponentIdToBauerSerialMap(
                    wheelUpdateEvent.wheels));
        }
    }

    /**
     * Returns the stored owner map of the current user, or an empty map when there is no user or
     * no entry. The bus calls it for each new subscriber, and syncCerts posts its result.
     */
    @Produce
    public OwnerCertsChangedEvent produceCurrentOwnerCert() {
        if (mCurrentUser == null || mUserAuthCerts.get(mCurrentUser.getUserId()) == null) {
            return new OwnerCertsChangedEvent(new HashMap<String, WheelCertificate>());
        } else {
            return new OwnerCertsChangedEvent(mUserAuthCerts.get(mCurrentUser.getUserId()));
        }
    }

    @Produce
    public GuestCertsChangedEvent produceCurrentGuestCert() {
        if (mCurrentUser == null || mUserGuestCerts.get(mCurrentUser.getUserId()) == null) {
            return new GuestCertsChangedEvent(new HashMap<String, WheelCertificate>());
        } else {
            return new GuestCertsChangedEvent(mUserGuestCerts.get(mCurrentUser.getUserId()));
        }
    }

    /**
     * Both of the user's entries are reset to null first, so certs no longer on the server
     * disappear. Owner certs are added synchronously, so the owner event after the loop is
     * complete. Each guest cert is added later, in its own callback.
     */
    protected void syncCerts(final String userId,
                             final Map<String, String> componentIdToBauerSerial) {
        mAndroidApiClient.getCerts(new SpCallback<ApiV2ListResponse<WheelCertificate>>(false) {
            @Override
            public void onActualSuccess(Response<ApiV2ListResponse<WheelCertificate>> response) {
                mUserAuthCerts.put(userId, null);
                mUserGuestCerts.put(userId, null);

                for (WheelCertificate cert : response.body().results) {
                    // Access level 7 without the current user among its users is a guest cert
                    boolean isGuestCert = cert.getAccessLevel().intValue() == 7 && !cert.users
                            .contains(mAndroidApiClient.getResourcelUrl("users", userId));
                    if (isGuestCert) {
                        populateGuests(userId, componentIdToBauerSerial, cert);
                    } else {
                        addCert(componentIdToBauerSerial, cert, userId, mUserAuthCerts);
                    }
                }

                // The event is built from mCurrentUser's entry, so if that user differs from
                // userId, the certs just stored are not the ones posted.
                mBus.post(produceCurrentOwnerCert());
            }

            @Override
            public void onActualFailure(Throwable e) {
                SpLog.i(LOG_TAG, "Unable to download certs", e);
                mBus.post(new CertSyncFailedEvent());
            }
        });
    }

    protected void populateGuests(final String userId,
                                  final Map<String, String> componentIdToBauerSerial,
                                  final WheelCertificate cert) {
        // One guest fetch is made per guest cert, using the id parsed from its wheel_component
        // URL. Each success posts the guest event again, so subscribers see the guest map grow one
        // cert at a time.
        mAndroidApiClient.getGuests(AndroidApiClient.getIdFromUrl(cert.wheel_component),
                new SpCallback<ApiV2ListResponse<NameOnlyUser>>(false) {
                    @Override
                    public void onActualSuccess(Response<ApiV2ListResponse<NameOnlyUser>> response) {
                        ArrayList<NameOnlyUser> users = new ArrayList<>();
                        for (NameOnlyUser user : response.body().results) {
                            // Remove main account
                            if (!user.username.equals(userId)) {
                                users.add(user);
                            }
                        }
                        // populatedUsers is set on the fetched cert before addCert stores
                        // cert.getCopy().
                        cert.populatedUsers = users;
                        addCert(componentIdToBauerSerial, cert, userId, mUserGuestCerts);
                        mBus.post(produceCurrentGuestCert());
                    }

                    @Override
                    public void onActualFailure(Throwable e) {
                        SpLog.i(LOG_TAG, "Unable to load guests for componentId " + cert
                                .wheel_component);
                        mBus.post(new CertSyncFailedEvent());
                    }
                });
    }

    /**
     * Stores the cert under the Bauer serial of its component and keeps whichever cert has the
     * lower access level number. Example: a stored level 7 cert is replaced by a new level 3 cert,
     * but a new level 7 cert leaves a stored level 3 cert in place. An equal level keeps the
     * first. A component missing from the map gives a null serial, which HashMap accepts as a key.
     */
    protected void addCert(Map<String, String> componentIdToBauerSerial, WheelCertificate cert,
                           String userId,
                           PersistenceMap<String, HashMap<String, WheelCertificate>> userCerts) {
        HashMap<String, WheelCertificate> certs = userCerts.get(userId);
        if (certs == null) {
            certs = new HashMap<>();
        }
        String bauerSerial = componentIdToBauerSerial
                .get(AndroidApiClient.getIdFromUrl(cert.wheel_component));
        if (certs.get(bauerSerial) == null || certs.get(bauerSerial).getAccessLevel().intValue() > cert
                .getAccessLevel().intValue()) {
            certs.put(bauerSerial, cert.getCopy());
            // The map is written back after each change, so a map created here for a null entry
            // reaches userCerts.
            userCerts.put(userId, certs);
        }
    }

    /**
     * Maps component id to serial number only for components whose part is exactly "Bauer". A null
     * part is skipped, and a repeated component id keeps the last serial seen.
     */
    protected Map<String, String> generateComponentIdToBauerSerialMap(Wheel[] wheels) {
        Map<String, String> map = new HashMap<>();
        for (Wheel wheel : wheels) {
            for (WheelComponent comp : wheel.wheel_components) {
                if ("Bauer".equals(comp.part)) {
                    map.put(comp.id, comp.serial_number);
                }
            }
        }
        return map;
    }

    /**
     * The user URL that matches userId exactly is dropped. Only the users field is sent in
     * the patch.
     */
    public void revokeGuest(final String userId, final String certId) {
        // Only the current user's guest certs are searched; if the id is not found there, the miss
        // is logged and nothing is sent.
        WheelCertificate cert = getGuestCertForId(certId);
        if (cert == null) {
            SpLog.i(LOG_TAG, "Unable to find cert with given id");
            return;
        }
        ArrayList<String> users = new ArrayList<>();
        String revokedUrl = mAndroidApiClient.getResourcelUrl("users", userId);
        for (String user : cert.users) {
            if (!user.equals(revokedUrl)) {
                users.add(user);
            }
        }
        WheelCertificate toPatch = new WheelCertificate();
        toPatch.users = users;
        patchCert(certId, toPatch);
    }

    /**
     * Scans the current user's guest certs linearly by cert id and returns null when the user has
     * none or no cert matches. mCurrentUser must be set, because it is dereferenced without a
     * check.
     */
    protected WheelCertificate getGuestCertForId(String certId) {
        HashMap<String, WheelCertificate> certs = mUserGuestCerts.get(mCurrentUser.getUserId());
        if (certs == null) {
            return null;
        }
        for (Map.Entry<String, WheelCertificate> entry : certs.entrySet()) {
            if (certId.equals(entry.getValue().id)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Success only triggers a wheel sync and leaves the cert maps untouched; failure is logged and
     * not reported on the bus.
     */
    protected void patchCert(final String id, final WheelCertificate toPatch) {
        mAndroidApiClient.patchCert(id, toPatch, new SpCallback<Void>(false) {

            @Override
            public void onActualSuccess(Response<Void> response) {
                mWheelManager.syncWheels();
            }

            @Override
            public void onActualFailure(Throwable e) {
                SpLog.i(LOG_TAG, "Unable to patch cert " + id, e);
            }
        });
    }

    /**
     * Posted when the cert list or a guest list cannot be fetched; it carries no details.
     */
    public static class CertSyncFailedEvent {}

    /**
     * bauerSerialToCert maps a Bauer serial number to the cert kept for that wheel, as built by
     * addCert.
     */
    public static class OwnerCertsChangedEvent {

        public final Map<String, WheelCertificate> bauerSerialToCert;

        public OwnerCertsChangedEvent(Map<String, WheelCertificate> bauerSerialToCert) {
            this.bauerSerialToCert = bauerSerialToCert;
        }
    }

    public static class GuestCertsChangedEvent {

        public final Map<String, WheelCertificate> bauerSerialToCert;

        public GuestCertsChangedEvent(Map<String, WheelCertificate> bauerSerialToCert) {
            this.bauerSerialToCert = bauerSerialToCert;
        }
    }
}
