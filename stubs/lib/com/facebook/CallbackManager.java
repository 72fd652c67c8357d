/*
 * Stand-in for the Facebook SDK's CallbackManager (com.facebook). Only the members the app calls:
 * the activity hands its results here, and the registered login callback gets the one for its
 * request code.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
