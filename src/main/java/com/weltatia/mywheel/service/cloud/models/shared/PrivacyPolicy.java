package com.weltatia.mywheel.service.cloud.models.shared;

import java.io.Serializable;
import java.util.Date;

/**
 * The user's answer to the privacy policy. The server sets modifiedAt when the answer is saved,
 * so a policy the app builds to send carries only the accepted flag.
 */
public class PrivacyPolicy implements Serializable {

    private boolean accepted;
    private Date modifiedAt;

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public Date getModifiedAt() {
        return modifiedAt;
    }
}
