/*
 * Base class for the profile screens that gives them injection, view binding, a main-thread
 * Handler, a bus-based back action and a feedback email helper. Subclasses inflate into mRootView
 * and then call onCreateView here, which binds that view and returns it.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.sharedui.common.BackStackFragment;
import com.weltatia.mywheel.sharedui.common.RootFragment;

import javax.inject.Inject;

public class ProfileRootFragment extends RootFragment implements BackStackFragment {

    protected View mRootView;

    @Inject
    protected SpUserManager mSpUserManager;

    protected Handler mHandler;

    @Override
    public void onBackPressed() {
        // Back is routed through the bus to ProfilePresenter.onSettingsFragmentRequested, which
        // walks its own screen stack.
        mBus.post(new ProfilePresenter.ChangeSettingsFragmentEvent(ProfilePresenter.RequestedFragment.BACK));
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CoreServiceActivity) getActivity()).getSpDaggerComponent().inject(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, 
                             final ViewGroup container, 
                             final Bundle savedInstanceState) {
        // Nothing is inflated here, so mRootView must already be set by the subclass, as
        // ProfileSettingsFragment does; that same view is returned.
        ButterKnife.bind(this, mRootView);
        mContext = getActivity();
        // Bound to the main looper so that work posted by subclasses runs on the UI thread.
        mHandler = new Handler(getActivity().getMainLooper());
        return mRootView;
    }



    protected void sendFeedbackEmail(final Intent emailIntent) {
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.support_email_template));
        try {
            // If no installed app accepts the chooser intent, a short toast is shown instead.
            startActivity(Intent.createChooser(emailIntent, "Send mail"));
        } catch (final ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_email_error), Toast.LENGTH_SHORT).show();
        }

    }
}
