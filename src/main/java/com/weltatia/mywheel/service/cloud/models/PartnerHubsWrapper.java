/*
 * Holds the list of partner hubs found under features; its constructor is package-private.
 */
package com.weltatia.mywheel.service.cloud.models;

import java.util.List;

public class PartnerHubsWrapper {
    List<PartnerHub> features;

    PartnerHubsWrapper(List<PartnerHub> features) {
        this.features = features;
    }

    public List<PartnerHub> getFeatures() {
        return features;
    }
}
