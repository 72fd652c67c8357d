/*
 * Base class for fragments that get their bus, context and connection manager by injection in
 * onCreate, listen on the Otto bus between onStart and onStop, and bind to CoreService once their
 * activity exists. Binding results arrive through mCoreServiceConnection, which stores the service
 * in mCoreService and then calls the onServiceConnected hook that subclasses override; onDestroy
 * unbinds.
 */
package com.weltatia.mywheel.sharedui.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.CoreService;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.models.shared.User;

import javax.inject.Inject;

public abstract class RootFragment extends Fragment {

    @Inject public Bus mBus;
    @Inject public Context mContext;
    @Inject public SpDeviceConnectionManager mSpDeviceConnectionManager;

    protected boolean mIsRegistered = false;
    public Activity mActivity;
    public User mCurrentUser;
    public CoreService mCoreService;
    /**
     * The disconnect callback reacts only to CoreService, checked by class name, while the connect
     * callback casts the binder directly, relying on this connection being used only for the
     * CoreService intent built in startService.
     */
    protected ServiceConnection mCoreServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (className.getClassName().equals(CoreService.class.getName())) {
                RootFragment.this.onServiceDisconnected();
            }
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            CoreService.CoreServiceBinder coreServiceBinder = (CoreService.CoreServiceBinder) binder;
            mCoreService = coreServiceBinder.getService();
            RootFragment.this.onServiceConnected();
        }
    };

    @Subscribe
    public void onDifferentUser(SpUserManager.NewUserEvent event) {
        mCurrentUser = event.getUser();
    }

    @Override
    public synchronized void onStart() {
        super.onStart();
        mBus.register(this);
    }

    @Override
    public synchronized void onStop() {
        super.onStop();
        mBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        UiUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startService();
    }

    private void startService() {
        Activity activity = getActivity();
        Intent i = new Intent(activity, CoreService.class);
        // BIND_AUTO_CREATE creates the service if needed, and the startService call after it keeps
        // the service running after onDestroy unbinds.
        activity.bindService(i, mCoreServiceConnection, Context.BIND_AUTO_CREATE);
        activity.startService(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs on the next line, after super.onCreate, so mBus, mContext and
        // mSpDeviceConnectionManager stay null until then; the cast fails if the host activity is
        // not a CoreServiceActivity.
        mActivity = getActivity();
        ((CoreServiceActivity)getActivity()).getSpDaggerComponent().inject(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unbinding is swallowed, for example when the connection was never
        // bound because onActivityCreated did not run.
        try {
            getActivity().unbindService(mCoreServiceConnection);
        } catch (Exception e) {
        }
    }

    public void onServiceConnected() {
    }

    public void onServiceDisconnected() {
    }
}
