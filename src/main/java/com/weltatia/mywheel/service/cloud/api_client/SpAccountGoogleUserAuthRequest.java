/*
 * Login request body carrying a Google id token in the id_token field, extending
 * SpAccountUserAuthRequest.
 */
package com.weltatia.mywheel.service.cloud.api_client;

import com.weltatia.mywheel.service.cloud.models.account.SpAccountUserAuthRequest;

public class SpAccountGoogleUserAuthRequest extends SpAccountUserAuthRequest {

    public String id_token;

    public SpAccountGoogleUserAuthRequest(String id_token) {
        this.id_token = id_token;
    }
}
