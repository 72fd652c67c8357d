package com.weltatia.mywheel.service.cloud.models.account;

import java.io.Serializable;

/**
 * The contact block of a user: postal address and phone number.
 */
public class UserContact implements Serializable {

    private Address address;
    private String phoneNumber;

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
