/*
 * Shows and hides one app-wide progress dialog on whichever activity the application reports as
 * current. Both showProgress variants post their work to that activity's UI thread and replace any
 * dialog already showing. They also remember the activity so hideProgress can post its dismissal
 * to the same thread.
 */
package com.weltatia.mywheel.sharedui.progress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.weltatia.mywheel.application.SpApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ProgressView {

  private Activity mActivity;
  private SpApplication mSpApplication;
  private ProgressDialog mProgressDialog;

  @Inject
  public ProgressView(SpApplication spApplication) {
    mSpApplication = spApplication;
  }

  public void showProgress(final String msg, final DialogInterface.OnCancelListener onCancelListener) {
    // Stored so hideProgress posts to the activity that showed the dialog; the dialog itself is
    // built against the activity that is current when the runnable executes, which may differ.
    mActivity = mSpApplication.getCurrentActivity();

    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {

        // Any dialog still showing is dismissed before its reference is replaced, so it does not stay
        // on screen with no way to hide it.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        mProgressDialog = new ProgressDialog(mSpApplication.getCurrentActivity());
        mProgressDialog.setMessage(msg);
        mProgressDialog.setOnCancelListener(onCancelListener);
        mProgressDialog.show();
      }
    });
  }

  public void showProgress(final String msg) {
    mActivity = mSpApplication.getCurrentActivity();

    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {

        if (mProgressDialog != null) mProgressDialog.dismiss();
        mProgressDialog = new ProgressDialog(mSpApplication.getCurrentActivity());
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
      }
    });
  }

  /**
   * Does nothing if no show call has run yet, since no activity is known.
   */
  public void hideProgress() {
    if (mActivity != null) mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mProgressDialog != null) {

          mProgressDialog.dismiss();

          // Clearing the reference makes repeated hide calls, and the next show, skip a second
          // dismiss.
          mProgressDialog = null;
        }
      }
    });
  }
}
