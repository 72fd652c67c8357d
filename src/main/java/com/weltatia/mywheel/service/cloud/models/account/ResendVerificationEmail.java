package com.weltatia.mywheel.service.cloud.models.account;

/**
 * Body of resend-verification-email: the address to verify.
 */
public class ResendVerificationEmail {
    public final String email;

    public ResendVerificationEmail(String email) {
        this.email = email;
    }
}
