/*
 * Keeps the Instabug user identity in step with the app's user by listening on the Otto bus. A new
 * or changed user is identified by email, with its user id set as an attribute, and a logout event
 * logs the user out of Instabug.
 */
package com.weltatia.mywheel.service.cloud.thirdparty;

import com.instabug.library.Instabug;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.models.shared.User;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class InstabugMgr {

    private static final String ATTRIBUTE_ID = "ID";

    @Inject
    public InstabugMgr(Bus bus) {
        // Registering in the constructor is what lets the @Subscribe methods receive events;
        // nothing here unregisters.
        bus.register(this);
    }

    @Subscribe
    public void onUserChanged(SpUserManager.NewUserEvent event) {
        updateInstabugInfo(event.getUser());
    }

    @Subscribe
    public void onUserUpdated(SpUserManager.UserPropertyChangedEvent event) {
        updateInstabugInfo(event.getUser());
    }

    @Subscribe
    public void onUserLogout(SpUserManager.UserLogoutEvent event) {
        Instabug.logoutUser();
    }

    private void updateInstabugInfo(User user) {
        // A user with a null or empty email leaves the previous Instabug identity as it was.
        if (user != null && user.email != null && !"".equals(user.email)) {
            Instabug.identifyUser(user.email, user.email);
            Instabug.setUserAttribute(ATTRIBUTE_ID, user.getUserId());
        }
    }
}
