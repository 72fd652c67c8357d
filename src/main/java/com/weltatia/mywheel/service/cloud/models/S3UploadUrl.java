/*
 * Describes one upload target: what kind of item it is for, the related ids, the destination url
 * and the storage key. It is Serializable because Trip stores it as a serialized blob column.
 */
package com.weltatia.mywheel.service.cloud.models;

import java.io.Serializable;

public class S3UploadUrl implements Serializable {


    /**
     * Values meant for upload_type.
     */
    public static final String UPLOAD_TYPE_TRIP = "trips";
    public static final String UPLOAD_TYPE_EVENT = "events";
    
    public String upload_type;
    public String type_id;
    public String type_related_id;
    public String key;
    public String url;
    
    /**
     * url comes before key here, the reverse of the field order, so swapped string arguments still
     * compile.
     */
    public S3UploadUrl(String upload_type, String type_id, String type_related_id, String url, String key) {
        this.upload_type = upload_type;
        this.type_id = type_id;
        this.type_related_id = type_related_id;
        this.url = url;
        this.key = key;
    }

    @Override
    public String toString() {
        return "type: " + upload_type + " type id: " + type_id + " type related id: " + type_related_id + " url: " + url + " key: " + key;
    }
}
