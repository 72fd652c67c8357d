/*
 * Callback with one method, onSearch, which receives the new search string.
 */
package com.weltatia.mywheel.ui.settings;

public interface SpSearchBarKeyboardListener {
    void onSearch(String newString);
}
