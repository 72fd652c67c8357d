package com.weltatia.mywheel.service.cloud.api_client.services;

import b.b.a_2;
import b.b.f;
import b.b.n;
import b.b.o;
import b.b.s;
import b.b.t;
import b.b.x;
import b.b_2;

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

/**
 * List calls return ApiV2ListResponse. Each has an overload that takes a caller-supplied URL
 * instead of the fixed path, for follow-up pages such as moreWheelsUrl. Fixed paths keep their
 * trailing slash.
 */
public interface WheelServiceV2 {

    /**
     * This is the same path as patchWheel. The two differ only in body and return type, so
     * registration is a wheel update carrying a WheelOwnerPatch.
     */
    @n(a = "/wheel-api/v2/wheels/{id}/")
    b_2<ApiV2ListResponse<Wheel>> registerWheel(@s(a = "id") String id, @a_2 WheelOwnerPatch wheelOwnerPatch);

    @f(a = "/wheel-api/v2/wheels/")
    b_2<ApiV2ListResponse<Wheel>> getWheels();

    @f
    b_2<ApiV2ListResponse<Wheel>> getWheels(@x String moreWheelsUrl);

    @f(a = "/wheel-api/v2/wheel_access_requests/")
    b_2<ApiV2ListResponse<WheelAccessRequest>> getWheelAccessRequests();

    @f
    b_2<ApiV2ListResponse<WheelAccessRequest>> getWheelAccessRequests(@x String moreWheelAccessRequestsUrl);

    @o(a = "/wheel-api/v2/wheel_access_requests/")
    b_2<Void> createAccessRequest(@a_2 WheelAccessRequest wheelAccessRequest);

    @n(a = "/wheel-api/v2/wheel_access_requests/{id}/")
    b_2<Void> patchAccessRequest(@s(a = "id") String id, @a_2 WheelAccessRequest patch);

    @f(a = "/wheel-api/v2/certificates/")
    b_2<ApiV2ListResponse<WheelCertificate>> getCerts();

    @f
    b_2<ApiV2ListResponse<WheelCertificate>> getCerts(@x String url);

    /**
     * Patches send only the fields set on the patch object; the path id selects the record.
     */
    @n(a = "/wheel-api/v2/certificates/{id}/")
    b_2<Void> patchCert(@s(a = "id") String id, @a_2 WheelCertificate patch);

    @n(a = "/wheel-api/v2/wheels/{id}/")
    b_2<Void> patchWheel(@s(a = "id") String id, @a_2 Wheel patch);

    @n(a = "/wheel-api/v2/wheel_components/{id}/")
    b_2<Void> patchWheelComponent(@s(a = "id") String id, @a_2 WheelComponent patch);

    @o(a = "/wheel-api/v2/event_logs/")
    b_2<Void> createEventLogSummary(@a_2 EventLogSummary eventLogSummary);

    @o(a = "/wheel-api/v2/upload/")
    b_2<S3UploadUrl> createUploadUrl(@a_2 UploadUrlRequest uploadUrlRequest);

    @o(a = "/wheel-api/v2/push_tokens/")
    b_2<Void> createPushToken(@a_2 PushToken pushToken);

    @o(a = "/wheel-api/v2/trips/")
    b_2<Void> createTripSummary(@a_2 TripSummary tripSummary);

    @f(a = "/wheel-api/v2/trips/")
    b_2<ApiV2ListResponse<TripSummary>> getTrips();

    @f
    b_2<ApiV2ListResponse<TripSummary>> getTrips(@x String moreTripsUrl);

    /**
     * Trip ids are UUIDs, not Strings, and UUID.toString puts the hyphenated form into the path.
     */
    @f(a = "/wheel-api/v2/trips/{id}/")
    b_2<TripSummary> getTripSummary(@s(a = "id") UUID id);

    @b.b.b_2(a = "/wheel-api/v2/trips/{id}/")
    b_2<Void> deleteTrip(@s(a = "id") UUID id);

    /**
     * The server sees the annotation names, not the Java parameter names: bleScript is sent as
     * ble_script and androidAppVer as android_app.
     */
    @f(a = "/wheel-api/v2/firmware_builds/")
    b_2<ApiV2ListResponse<FirmwareBuild>> getFirmwareBuilds(@t(a = "bauer_hardware") String bauerHardwareId,
                                                            @t(a = "bauer_bootloader_firmware") String bauerBlFw,
                                                            @t(a = "ble_script") String bleScript,
                                                            @t(a = "bms_firmware") String bmsFw,
                                                            @t(a = "android_app") String androidAppVer);

    @f(a = "/wheel-api/v2/users/")
    b_2<ApiV2ListResponse<NameOnlyUser>> getGuests(@t(a = "component") String component);

    /**
     * This path is keyed by serial number under public_wheels, unlike the id-keyed wheel paths.
     */
    @f(a = "/wheel-api/v2/public_wheels/{serial_number}/")
    b_2<WheelRegistrationCheck> checkRegistration(@s(a = "serial_number") String serialNumber);
}
