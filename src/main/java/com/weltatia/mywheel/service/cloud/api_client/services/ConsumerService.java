package com.weltatia.mywheel.service.cloud.api_client.services;

import b.b.f;
import b.b_2;

import com.weltatia.mywheel.service.cloud.models.PartnerHubsWrapper;

/**
 * This path sits outside the /api and /wheel-api prefixes the other services use.
 */
public interface ConsumerService {

    @f(a = "/support/hubs_events")
    b_2<PartnerHubsWrapper> getPartnerHubs();

}
