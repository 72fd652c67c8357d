package com.weltatia.mywheel.service.cloud.models.account;

import java.io.Serializable;

/**
 * The token pair the account service grants. Kept per user id in a PersistenceMap, which writes
 * it with Java serialization.
 */
public class SpAccountTokenResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String access_token;
    public String refresh_token;
}
