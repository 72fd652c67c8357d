package com.weltatia.mywheel.service.cloud.api_client.services;

import b.b.a_2;
import b.b.f;
import b.b.k;
import b.b.p;
import b.b.x;
import b.b_2;

import com.weltatia.mywheel.service.cloud.models.EventLogS3Upload;
import com.weltatia.mywheel.service.cloud.models.Trip;

/**
 * Every call here takes a caller-supplied URL instead of a fixed path.
 */
public interface S3Service {

    @f
    b_2<Trip> getTrip(@x String s3Url);

    /**
     * Only the older trip fetch asks for a gzip-encoded body.
     */
    @f
    @k(a = "Accept-Encoding: gzip")
    b_2<Trip> getOldTrip(@x String s3Url);

    /**
     * Both uploads send a JSON content type and ask S3 for AES256 server-side encryption.
     */
    @k(a = {"Content-Type: application/json",
            "x-amz-server-side-encryption: AES256"})
    @p
    b_2<Void> uploadTrip(@x String signedS3Url, @a_2 Trip trip);

    @k(a = {"Content-Type: application/json",
            "x-amz-server-side-encryption: AES256"})
    @p
    b_2<Void> uploadEvents(@x String signedS3Url, @a_2 EventLogS3Upload eventLogS3Upload);
}
