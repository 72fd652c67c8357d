package com.weltatia.mywheel.service.cloud.models.account;

/**
 * Body of signup: the app's client credentials and the new account's e-mail and password.
 */
public class SpAccountRegisterRequest {

    public final String client_id;
    public final String client_secret;
    public final String username;
    public final String password;

    public SpAccountRegisterRequest(String clientId, String clientSecret, String username,
                                    String password) {
        this.client_id = clientId;
        this.client_secret = clientSecret;
        this.username = username;
        this.password = password;
    }
}
