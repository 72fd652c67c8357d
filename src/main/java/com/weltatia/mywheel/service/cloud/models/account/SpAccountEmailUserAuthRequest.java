package com.weltatia.mywheel.service.cloud.models.account;

/**
 * Password sign-in at oauth/token. The grant type tells it apart from a token refresh, which
 * goes to the same path.
 */
public class SpAccountEmailUserAuthRequest extends SpAccountUserAuthRequest {

    public final String grant_type = "password";
    public final String username;
    public final String password;

    public SpAccountEmailUserAuthRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
