package com.weltatia.mywheel.service.cloud.models.account;

/**
 * Body of request-change-password: the address the reset e-mail goes to.
 */
public class PasswordResetRequest {
    public final String email;

    public PasswordResetRequest(String email) {
        this.email = email;
    }
}
