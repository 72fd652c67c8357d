package com.weltatia.mywheel.service.cloud.models.shared;

import java.io.Serializable;

/**
 * A user as the wheel service lists it: resource URL, username (the account id) and first name.
 * Guest certificates keep these, so it must stay Serializable.
 */
public class NameOnlyUser implements Serializable {
    public String url;
    public String username;
    public String first_name;
}
