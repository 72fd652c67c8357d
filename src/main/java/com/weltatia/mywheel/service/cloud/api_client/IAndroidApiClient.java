/*
 * Declares the cloud operations used across the app: trips and their uploads, account login and
 * management, wheels with their access requests, certificates and components, firmware and version
 * config, and event logs. Most methods return void and deliver results through an SpCallback typed
 * with the expected response body. The login, registration and uploadUserPicture methods use
 * IResultHandler instead, and getResourcelUrl is the only method returning a value directly.
 */
package com.weltatia.mywheel.service.cloud.api_client;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.weltatia.mywheel.service.SpVersionConfig;
import com.weltatia.mywheel.service.cloud.models.ApiV2ListResponse;
import com.weltatia.mywheel.service.cloud.models.EventLogS3Upload;
import com.weltatia.mywheel.service.cloud.models.EventLogSummary;
import com.weltatia.mywheel.service.cloud.models.PartnerHubsWrapper;
import com.weltatia.mywheel.service.cloud.models.S3UploadUrl;
import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.service.cloud.models.TripSummary;
import com.weltatia.mywheel.service.cloud.models.account.VerifyEmail;
import com.weltatia.mywheel.service.cloud.models.shared.NameOnlyUser;
import com.weltatia.mywheel.service.cloud.models.shared.ServerResponse;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.models.wheel.FirmwareBuild;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelAccessRequest;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelCertificate;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelComponent;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelRegistrationCheck;

import java.util.UUID;

public interface IAndroidApiClient {

    /**
     * Needs the owner's user id along with the trip id. FullS3TripDownloader passes trip.user_id
     * and trip.id, and reads the points from the returned Trip body.
     */
    void getFullTrip(String userId, UUID tripId, SpCallback<Trip> tripCallback);

    /**
     * Overload taking a pageUrl, alongside the version without one below. Both return a list
     * response of TripSummary.
     */
    void getTrips(String pageUrl, SpCallback<ApiV2ListResponse<TripSummary>> tripsCallback);

    void getUploadUrl(String userId, UUID tripId, String type, SpCallback<S3UploadUrl> cb);

    /**
     * Returns its String for the given resource type and id synchronously, with no callback.
     */
    String getResourcelUrl(String resourceType, String id);

    void getTrips(SpCallback<ApiV2ListResponse<TripSummary>> tripsCallback);

    void deleteTripSummary(UUID id, SpCallback<Void> callback);

    void createTripSummary(TripSummary tripSummary, SpCallback<Void> callback);

    void uploadTripToS3(String name, Trip trip, SpCallback<Void> callback);

    /**
     * These report a User through handleResult, or an Exception through handleException, instead
     * of a typed response callback.
     */
    void loginViaEmail(final String email, final String password, final IResultHandler<User> resultHandler);

    void registerUser(String email, String password, final IResultHandler<User> resultHandler);

    void loginViaFacebook(final String access_token, final IResultHandler<User> resultHandler);

    void loginViaGoogle(final String id_token, final IResultHandler<User> resultHandler);

    void updateUser(User user, SpCallback<ServerResponse<User>> cb);

    void logout(SpCallback<ServerResponse> cb);

    void changePassword(String token, String password, SpCallback<ServerResponse<Object>> cb);

    void resendVerificationEmail(String email, SpCallback<ServerResponse<Object>> cb);

    void verifyEmail(VerifyEmail verify, SpCallback<ServerResponse<Object>> cb);

    void requestPasswordReset(String email, SpCallback<ServerResponse<Object>> cb);

    void validatePasswordResetToken(String token, SpCallback<ServerResponse<Object>> cb);

    void getUser(SpCallback<ServerResponse<User>> cb);

    void getWheels(SpCallback<ApiV2ListResponse<Wheel>> cb);

    /**
     * Registration results come back as a list response of Wheel, not a single Wheel.
     */
    void registerWheel(String ownerId, String serialNumber, SpCallback<ApiV2ListResponse<Wheel>> callback);

    void createWheelAccessRequest(WheelAccessRequest wheelAccessRequest, SpCallback<Void> cb);

    void getWheelAccessRequests(SpCallback<ApiV2ListResponse<WheelAccessRequest>> cb);

    void patchWheel(String serialNumber, Wheel body, SpCallback<Void> cb);

    void createPushToken(String pushToken, SpCallback<Void> cb);

    /**
     * The annotation silences Android lint's API-level warning for this declaration. The outcome
     * arrives as a Boolean through IResultHandler.
     */
    @SuppressLint("NewApi")
    void uploadUserPicture(User user, Bitmap bitmap, IResultHandler<Boolean> cb);

    void getCerts(SpCallback<ApiV2ListResponse<WheelCertificate>> cb);

    void getGuests(String componentId, SpCallback<ApiV2ListResponse<NameOnlyUser>> cb);

    void patchWheelAccessRequest(String requestId, WheelAccessRequest body, SpCallback<Void> cb);

    void patchWheelComponent(String componentId, WheelComponent body, SpCallback<Void> cb);

    void getPartnerHubs(SpCallback<PartnerHubsWrapper> cb);

    /**
     * Takes five version strings in the order: hardware, bootloader, bleScript, bms firmware, then
     * app. They share one type, so swapping two still compiles.
     */
    void getFirmwareBuild(String bauerHardwareVersion, String bootloaderFirmwareVersion, String bleScriptVersion,
                          String bmsFirmwareVersion, String appVersion, SpCallback<ApiV2ListResponse<FirmwareBuild>> cb);

    void patchCert(String certId, WheelCertificate body, SpCallback<Void> callback);

    void getSpVersionConfig(SpCallback<SpVersionConfig> callback);

    /**
     * Takes its destination url as an argument, whereas uploadTripToS3 takes only a name and a
     * Trip.
     */
    void uploadEventsToS3(String url, EventLogS3Upload eventsLog, SpCallback<Void> callback);

    void createEventLogSummary(EventLogSummary body, SpCallback<Void> callback);

    void checkWheelRegistration(String serialNumber, SpCallback<WheelRegistrationCheck> callback);
}
