/*
 * Fetches partner hub listings from /support/hubs_events as a single PartnerHubsWrapper.
 */
package com.weltatia.mywheel.service.cloud.api_client.services;

import retrofit2.http.GET;
import retrofit2.Call;

import com.weltatia.mywheel.service.cloud.models.PartnerHubsWrapper;

public interface ConsumerService {

    @GET(value = "/support/hubs_events")
    Call<PartnerHubsWrapper> getPartnerHubs();

}
