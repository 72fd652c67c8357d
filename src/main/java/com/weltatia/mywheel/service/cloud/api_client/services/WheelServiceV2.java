/*
 * Retrofit declarations for the v2 wheel API: wheels, access requests, certificates, components,
 * event logs, upload URLs, push tokens, trips, firmware builds, guest users and the public
 * registration check. The list endpoints for wheels, access requests, certificates and trips each
 * pair a first-page call with an @Url overload that takes a complete URL, so further results can
 * be fetched without a fixed path. None of these return ServerResponse, so SpCallback's wrapped
 * mode, which casts the body to ServerResponse, does not fit them.
 */
package com.weltatia.mywheel.service.cloud.api_client.services;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import retrofit2.Call;

import com.weltatia.mywheel.service.cloud.models.ApiV2ListResponse;
import com.weltatia.mywheel.service.cloud.models.EventLogSummary;
import com.weltatia.mywheel.service.cloud.models.PushToken;
import com.weltatia.mywheel.service.cloud.models.S3UploadUrl;
import com.weltatia.mywheel.service.cloud.models.TripSummary;
import com.weltatia.mywheel.service.cloud.models.UploadUrlRequest;
import com.weltatia.mywheel.service.cloud.models.shared.NameOnlyUser;
import com.weltatia.mywheel.service.cloud.models.wheel.FirmwareBuild;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelAccessRequest;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelCertificate;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelComponent;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelOwnerPatch;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelRegistrationCheck;

import java.util.UUID;

public interface WheelServiceV2 {

    /**
     * Same PATCH path as patchWheel; this one sends a WheelOwnerPatch and parses the reply as a
     * wheel list, while patchWheel sends a Wheel and discards the body.
     */
    @PATCH(value = "/wheel-api/v2/wheels/{id}/")
    Call<ApiV2ListResponse<Wheel>> registerWheel(@Path(value = "id") String id, @Body WheelOwnerPatch wheelOwnerPatch);

    @GET(value = "/wheel-api/v2/wheels/")
    Call<ApiV2ListResponse<Wheel>> getWheels();

    /**
     * The given URL replaces the path entirely; a relative one is resolved against the base URL.
     */
    @GET
    Call<ApiV2ListResponse<Wheel>> getWheels(@Url String moreWheelsUrl);

    @GET(value = "/wheel-api/v2/wheel_access_requests/")
    Call<ApiV2ListResponse<WheelAccessRequest>> getWheelAccessRequests();

    @GET
    Call<ApiV2ListResponse<WheelAccessRequest>> getWheelAccessRequests(@Url String moreWheelAccessRequestsUrl);

    @POST(value = "/wheel-api/v2/wheel_access_requests/")
    Call<Void> createAccessRequest(@Body WheelAccessRequest wheelAccessRequest);

    /**
     * Call<Void> here and in the other PATCH and POST calls means only the status matters and any
     * response body is ignored.
     */
    @PATCH(value = "/wheel-api/v2/wheel_access_requests/{id}/")
    Call<Void> patchAccessRequest(@Path(value = "id") String id, @Body WheelAccessRequest patch);

    @GET(value = "/wheel-api/v2/certificates/")
    Call<ApiV2ListResponse<WheelCertificate>> getCerts();

    @GET
    Call<ApiV2ListResponse<WheelCertificate>> getCerts(@Url String url);

    @PATCH(value = "/wheel-api/v2/certificates/{id}/")
    Call<Void> patchCert(@Path(value = "id") String id, @Body WheelCertificate patch);

    @PATCH(value = "/wheel-api/v2/wheels/{id}/")
    Call<Void> patchWheel(@Path(value = "id") String id, @Body Wheel patch);

    @PATCH(value = "/wheel-api/v2/wheel_components/{id}/")
    Call<Void> patchWheelComponent(@Path(value = "id") String id, @Body WheelComponent patch);

    @POST(value = "/wheel-api/v2/event_logs/")
    Call<Void> createEventLogSummary(@Body EventLogSummary eventLogSummary);

    @POST(value = "/wheel-api/v2/upload/")
    Call<S3UploadUrl> createUploadUrl(@Body UploadUrlRequest uploadUrlRequest);

    @POST(value = "/wheel-api/v2/push_tokens/")
    Call<Void> createPushToken(@Body PushToken pushToken);

    @POST(value = "/wheel-api/v2/trips/")
    Call<Void> createTripSummary(@Body TripSummary tripSummary);

    @GET(value = "/wheel-api/v2/trips/")
    Call<ApiV2ListResponse<TripSummary>> getTrips();

    @GET
    Call<ApiV2ListResponse<TripSummary>> getTrips(@Url String moreTripsUrl);

    /**
     * With Retrofit's default string conversion the UUID goes into the path as UUID.toString(),
     * for example 123e4567-e89b-12d3-a456-426614174000.
     */
    @GET(value = "/wheel-api/v2/trips/{id}/")
    Call<TripSummary> getTripSummary(@Path(value = "id") UUID id);

    @retrofit2.http.DELETE(value = "/wheel-api/v2/trips/{id}/")
    Call<Void> deleteTrip(@Path(value = "id") UUID id);

    /**
     * Retrofit leaves out any query parameter whose value is null, so a caller can pass null for a
     * version it does not have and the other filters are still sent.
     */
    @GET(value = "/wheel-api/v2/firmware_builds/")
    Call<ApiV2ListResponse<FirmwareBuild>> getFirmwareBuilds(@Query(value = "bauer_hardware") String bauerHardwareId,
                                                            @Query(value = "bauer_bootloader_firmware") String bauerBlFw,
                                                            @Query(value = "ble_script") String bleScript,
                                                            @Query(value = "bms_firmware") String bmsFw,
                                                            @Query(value = "android_app") String androidAppVer);

    @GET(value = "/wheel-api/v2/users/")
    Call<ApiV2ListResponse<NameOnlyUser>> getGuests(@Query(value = "component") String component);

    /**
     * Looks up a wheel by serial number under public_wheels, a separate path from the wheels
     * endpoints above.
     */
    @GET(value = "/wheel-api/v2/public_wheels/{serial_number}/")
    Call<WheelRegistrationCheck> checkRegistration(@Path(value = "serial_number") String serialNumber);
}
