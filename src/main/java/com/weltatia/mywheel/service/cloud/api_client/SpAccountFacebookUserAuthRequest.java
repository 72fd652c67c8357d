/*
 * Login request body carrying a Facebook access token in the access_token field, extending
 * SpAccountUserAuthRequest.
 */
package com.weltatia.mywheel.service.cloud.api_client;

import com.weltatia.mywheel.service.cloud.models.account.SpAccountUserAuthRequest;

public class SpAccountFacebookUserAuthRequest extends SpAccountUserAuthRequest {

    public String access_token;

    public SpAccountFacebookUserAuthRequest(String access_token) {
        this.access_token = access_token;
    }
}
