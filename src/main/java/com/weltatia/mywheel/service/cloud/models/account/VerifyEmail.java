package com.weltatia.mywheel.service.cloud.models.account;

/**
 * Body of /email/verify: the token the verification link carried.
 */
public class VerifyEmail {
    public final String token;

    public VerifyEmail(String token) {
        this.token = token;
    }
}
