/*
 * Fetches config.json as an SpVersionConfig; with no leading slash it resolves against the base
 * URL's own path.
 */
package com.weltatia.mywheel.service.cloud.api_client.services;

import retrofit2.http.GET;
import retrofit2.Call;

import com.weltatia.mywheel.service.SpVersionConfig;

public interface SpConfigService {

    @GET(value = "config.json")
    Call<SpVersionConfig> getSpVersionConfig();
}
