package com.weltatia.mywheel.service.cloud.models.shared;

import com.google.gson.annotations.SerializedName;
import com.weltatia.mywheel.service.cloud.models.account.UserContact;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The signed-in account as users/me returns it. Saved to shared preferences as Gson JSON, and
 * Serializable because it also travels in fragment arguments.
 */
public class User implements Serializable {

    public enum Units {
        @SerializedName("metric")
        METRIC,
        @SerializedName("imperial")
        IMPERIAL
    }

    public String _id;
    public String email;
    public String firstName;
    public String lastName;
    public UserContact contact;
    public Date createdAt;
    /**
     * Names of the groups the account service put the user in, which config.json features can
     * be limited to.
     */
    public List<String> groups;
    /**
     * Marks edits on this object that the server has not confirmed yet. Transient, so it stays on
     * the object: it is neither sent to the server nor saved with the user.
     */
    public transient boolean hasOfflineChanges;

    private String avatar;
    private boolean verified;
    private Units units;
    private PrivacyPolicy privacyPolicy;

    public String getUserId() {
        return _id;
    }

    public String getEmail() {
        return email;
    }

    /**
     * First and last name joined by a space; a missing part is left out.
     */
    public String getFullName() {
        String first = firstName == null ? "" : firstName;
        String last = lastName == null ? "" : lastName;
        return (first + " " + last).trim();
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * A user who never chose units rides in metric.
     */
    public Units getUnits() {
        return units == null ? Units.METRIC : units;
    }

    public void setUnits(Units units) {
        this.units = units;
    }

    public PrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(PrivacyPolicy privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public void setHasOfflineChanges(boolean hasOfflineChanges) {
        this.hasOfflineChanges = hasOfflineChanges;
    }
}
