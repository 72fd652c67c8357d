/*
 * Callback with one method, called to report that a logout happened.
 */
package com.weltatia.mywheel.ui.login;

public interface LogoutListener {

    void onLogout();

}
