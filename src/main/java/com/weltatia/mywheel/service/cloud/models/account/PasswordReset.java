package com.weltatia.mywheel.service.cloud.models.account;

/**
 * Body of change-password: the token from the reset e-mail and the new password.
 */
public class PasswordReset {
    public final String token;
    public final String password;

    public PasswordReset(String token, String password) {
        this.token = token;
        this.password = password;
    }
}
