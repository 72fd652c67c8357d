package com.weltatia.mywheel.service.cloud.models.wheel;

import com.weltatia.mywheel.service.cloud.models.shared.NameOnlyUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A certificate that opens one wheel component at an access level (5 and below owner, 7 guest).
 * populatedUsers is filled locally for guest certificates and never sent.
 */
public class WheelCertificate implements Serializable {
    public String id;
    /**
     * URL of the Bauer component the certificate opens.
     */
    public String wheel_component;
    /**
     * URLs of the users holding the certificate.
     */
    public List<String> users;
    public Integer access_level;
    /**
     * The certificate itself as hex digits, written to the wheel's admin passcode.
     */
    public String certificate;

    public List<NameOnlyUser> populatedUsers;

    public Integer getAccessLevel() {
        return access_level;
    }

    public String getCertificate() {
        return certificate;
    }

    /**
     * A copy whose lists are new lists, so later changes to this certificate's lists don't reach
     * the copy.
     */
    public WheelCertificate getCopy() {
        WheelCertificate copy = new WheelCertificate();
        copy.id = id;
        copy.wheel_component = wheel_component;
        copy.users = users == null ? null : new ArrayList<>(users);
        copy.access_level = access_level;
        copy.certificate = certificate;
        copy.populatedUsers = populatedUsers == null ? null : new ArrayList<>(populatedUsers);
        return copy;
    }
}
