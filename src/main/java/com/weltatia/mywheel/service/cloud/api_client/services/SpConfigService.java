package com.weltatia.mywheel.service.cloud.api_client.services;

import b.b.f;
import b.b_2;

import com.weltatia.mywheel.service.SpVersionConfig;

/**
 * This path has no leading slash, unlike every other fixed path in these services.
 */
public interface SpConfigService {

    @f(a = "config.json")
    b_2<SpVersionConfig> getSpVersionConfig();
}
