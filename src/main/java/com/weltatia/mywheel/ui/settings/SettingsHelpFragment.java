/*
 * Help screen under the profile settings: it tags the screen for analytics, inflates its layout
 * and turns each tap into an action. Three handlers open a web page or a PDF with an ACTION_VIEW
 * intent. The feedback handler passes an ACTION_SEND intent to the inherited sendFeedbackEmail,
 * and back defers to the inherited onBackPressed. The generated view binder links each handler to
 * its view.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;

public class SettingsHelpFragment extends ProfileRootFragment {

    private static final String LOG_TAG = SettingsHelpFragment.class.getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SegmentUtils.tagScreen("PROFILE_CATEGORY", "Settings Help", getContext());
        // mRootView is assigned before the parent's onCreateView runs, so this layout is already
        // in place when the parent runs, and the parent's result is what gets returned.
        mRootView = inflater.inflate(R.layout.fragment_settings_help, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @OnClick(R.id.settings_help_legal)
    public void onLegal() {
        Intent legalIntent = new Intent(Intent.ACTION_VIEW);
        legalIntent.setData(Uri.parse("https://wheelmaker.example/legal"));
        // If no installed app can view the URL, startActivity throws ActivityNotFoundException.
        startActivity(legalIntent);
    }

    @OnClick(R.id.settings_category_install_guide)
    void onInstallGuide() {
        Intent installGuideIntent = new Intent(Intent.ACTION_VIEW);
        installGuideIntent.setData(Uri.parse("http://wheelmaker-support.example/manuals/Wheel%20User%20Manual%20-%20mobile.pdf"));
        startActivity(installGuideIntent);
    }

    @OnClick(R.id.settings_help_support_center)
    public void onSupportCenter() {
        Intent supportIntent = new Intent(Intent.ACTION_VIEW);
        supportIntent.setData(Uri.parse("https://wheelmaker.example/support"));
        startActivity(supportIntent);
    }

    @OnClick(R.id.settings_help_send_feedback)
    public void onFeedback() {
        // Only the action is set here; the rest of the intent is left to the inherited
        // sendFeedbackEmail.
        Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
        sendFeedbackEmail(feedbackIntent);
    }

    @OnClick(R.id.back)
    public void onBack() {
        onBackPressed();
    }

    /**
     * Defers to the parent only; this screen adds no work when the service connects.
     */
    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
    }
}
