/*
 * Serializable record of a saved wheel: its name, its required address and its creation time.
 * Equality and hashing use only the address, so two records for the same address but with
 * different names or times count as the same entry in sets and maps.
 */
package com.weltatia.mywheel.service.bluetooth;

import java.io.Serializable;

public class SavedWheelConnection implements Serializable {

    private final String mWheelName;
    private final String mWheelAddress;
    private final long mDateCreated;

    public SavedWheelConnection(final String wheelName, final String wheelAddress,
                                 final long dateCreated) {
        // Rejected up front because equals and hashCode dereference the address.
        if (wheelAddress == null) {
            throw new IllegalArgumentException("Wheel address cannot be null");
        }

        mWheelName = wheelName;
        mWheelAddress = wheelAddress;
        mDateCreated = dateCreated;
    }


    public String getName() {
        return mWheelName;
    }


    public String getAddress() {
        return mWheelAddress;
    }


    public long getDateCreate() {
        return mDateCreated;
    }

    @Override
    public boolean equals( Object o ) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SavedWheelConnection that = (SavedWheelConnection) o;

        // Name and creation time are ignored here, which keeps equals consistent with hashCode.
        if (!mWheelAddress.equals(that.getAddress())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return mWheelAddress.hashCode();
    }
}
