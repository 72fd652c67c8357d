/*
 * Stand-in for the Facebook SDK's FacebookCallback (com.facebook): the outcomes the app handles.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
