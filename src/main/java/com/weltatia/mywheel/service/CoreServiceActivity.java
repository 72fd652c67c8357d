/*
 * Gives activities a shared base that binds to and starts CoreService in onCreate. It exposes the
 * bound instance through mCoreService and the overridable onServiceConnected/onServiceDisconnected
 * hooks, and tracks visibility in active. It unbinds in onDestroy when a bind was made. It also
 * passes every touch to Instabug and makes the toolbar home item act as back.
 */
package com.weltatia.mywheel.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;

import com.instabug.library.InstabugTrackingDelegate;
import com.squareup.otto.Bus;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.application.SpApplicationComponent;
import com.weltatia.mywheel.ui.UserConsentDialogHandler;

import javax.inject.Inject;

public abstract class CoreServiceActivity extends AppCompatActivity {

    @Inject
    public Bus mBus;
    @Inject
    public UserConsentDialogHandler mUserConsentDialogHandler;

    /**
     * Null until the connection callback runs, and null again after a disconnect or onDestroy;
     * subclasses should use it from onServiceConnected onward.
     */
    public CoreService mCoreService;
    public boolean active;
    /**
     * Set from bindService's return value and again on connection; checked before unbinding.
     */
    private boolean mDidBindService = false;

    protected ServiceConnection mCoreServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mCoreService = null;
            CoreServiceActivity.this.onServiceDisconnected();
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mDidBindService = true;
            // The cast works because CoreService.onBind returns its CoreServiceBinder in the same
            // process.
            CoreService.CoreServiceBinder binder = (CoreService.CoreServiceBinder) service;
            mCoreService = binder.getService();
            CoreServiceActivity.this.onServiceConnected();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        InstabugTrackingDelegate.notifyActivityGotTouchEvent(event, this);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Reports the home item as handled; other items are left to the superclass.
        return true;
    }

    /**
     * Empty hooks that subclasses override to react to the service arriving or leaving.
     */
    public void onServiceConnected() { }

    public void onServiceDisconnected() { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSpDaggerComponent().inject(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.BLACK);
        }

        mUserConsentDialogHandler.setActivity(this);
        Intent i = new Intent(this, CoreService.class);
        // The connection is asynchronous, so mCoreService is still null when onCreate returns.
        // startService also puts the service in the started state, so it keeps running after every
        // activity unbinds.
        mDidBindService = bindService(i, mCoreServiceConnection,
                BIND_AUTO_CREATE);
        startService(i);
    }

    public SpApplicationComponent getSpDaggerComponent() {
        return ((SpApplication) getApplication()).getSpDaggerComponent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // True only between onStart and onStop, meaning the activity is visible.
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mCoreService = null;

        // Unbinds only if the bind succeeded.
        if (mDidBindService) {
            unbindService(mCoreServiceConnection);
        }
    }
}
