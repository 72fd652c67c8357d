package com.weltatia.mywheel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;

/**
 * The device's part for Retrofit, which picks its platform by the VM it sees: on a phone (Dalvik)
 * it answers calls on the main thread, on the JVM under Robolectric on OkHttp's threads. With
 * retrofit2 instrumented (robolectric.properties), this shadow hands it its Android platform, so
 * the app's callbacks run where they run on a device.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected static Object findPlatform() throws Exception {
        Constructor<?> android = Class.forName("retrofit2.Platform$Android").getDeclaredConstructor();
        android.setAccessible(true);
        return android.newInstance();
    }
}
