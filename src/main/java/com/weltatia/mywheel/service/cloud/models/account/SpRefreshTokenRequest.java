package com.weltatia.mywheel.service.cloud.models.account;

/**
 * Trades a refresh token for a new token pair at oauth/token.
 */
public class SpRefreshTokenRequest {

    public final String grant_type = "refresh_token";
    public final String refresh_token;

    public SpRefreshTokenRequest(String refreshToken) {
        this.refresh_token = refreshToken;
    }
}
