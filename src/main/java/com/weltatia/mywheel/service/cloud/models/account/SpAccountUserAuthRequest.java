package com.weltatia.mywheel.service.cloud.models.account;

/**
 * Body of a sign-in request to the account service. Each subclass adds the credential its
 * endpoint takes: a password, a Facebook access token or a Google id token.
 */
public class SpAccountUserAuthRequest {
}
