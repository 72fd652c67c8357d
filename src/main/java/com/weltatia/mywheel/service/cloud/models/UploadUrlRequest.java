package com.weltatia.mywheel.service.cloud.models;

import java.util.UUID;

/**
 * Carries the three values of an upload URL request; the fields are final and set only by the
 * constructor.
 */
public class UploadUrlRequest {
    public final String upload_type;
    public final UUID type_id;
    public final String type_related_id;

    public UploadUrlRequest(String upload_type, UUID type_id, String type_related_id) {
        this.upload_type = upload_type;
        this.type_id = type_id;
        this.type_related_id = type_related_id;
    }
}
