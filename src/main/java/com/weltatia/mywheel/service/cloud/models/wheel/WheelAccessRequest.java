package com.weltatia.mywheel.service.cloud.models.wheel;

import java.io.Serializable;

/**
 * A request for access to a wheel. status: 1 requested by a guest, 2 approved, 3 denied, 4
 * invited by the owner. A patch carries only the status.
 */
public class WheelAccessRequest implements Serializable {
    public String id;
    /**
     * URL of the wheel the request is for.
     */
    public String wheel;
    public Integer status;
    public String requester_email_address;
}
