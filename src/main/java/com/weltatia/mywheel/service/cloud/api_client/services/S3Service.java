/*
 * Retrofit calls with no fixed path: each takes a full URL through @Url, either to download trip
 * JSON or to PUT a trip or an event log to a signed URL.
 */
package com.weltatia.mywheel.service.cloud.api_client.services;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Url;
import retrofit2.Call;

import com.weltatia.mywheel.service.cloud.models.EventLogS3Upload;
import com.weltatia.mywheel.service.cloud.models.Trip;

public interface S3Service {

    @GET
    Call<Trip> getTrip(@Url String s3Url);

    @GET
    @Headers(value = "Accept-Encoding: gzip")
    Call<Trip> getOldTrip(@Url String s3Url);

    /**
     * Both uploads send JSON and request AES256 server-side encryption through fixed headers;
     * Call<Void> ignores any response body.
     */
    @Headers(value = {"Content-Type: application/json",
            "x-amz-server-side-encryption: AES256"})
    @PUT
    Call<Void> uploadTrip(@Url String signedS3Url, @Body Trip trip);

    @Headers(value = {"Content-Type: application/json",
            "x-amz-server-side-encryption: AES256"})
    @PUT
    Call<Void> uploadEvents(@Url String signedS3Url, @Body EventLogS3Upload eventLogS3Upload);
}
