/*
 * Shows a partner hub's contact details and turns each tap into an outside action: map directions,
 * email, dialing or opening the website. newInstance stores the hub's strings as arguments.
 * onCreateView reads them back, hides any contact row whose value is null or empty, and builds the
 * Uris that the click handlers use later. The handlers depend on onCreateView having run with
 * arguments, since that is where the Uris are set.
 */
package com.weltatia.mywheel.ui.partners;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.cloud.models.PartnerHub;

public class SpPartnerDetailsFragment extends Fragment {

    private static final String NAME_KEY = "NAME_KEY";
    private static final String ADD_SEARCH_STRING = "ADD_SEARCH_STRING";
    private static final String PHONE_KEY = "PHONE_KEY";
    private static final String EMAIL_KEY = "EMAIL_KEY";
    private static final String WEB_KEY = "WEB_KEY";
    /**
     * Package name used to make the directions intent explicit so that it opens the Google Maps
     * app.
     */
    public static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";

    protected View mRootView;
    protected FragmentActivity mActivity;

    protected String mAddressSearchString;
    protected String mName;
    protected String mWebSite;
    protected String mPhoneNumber;
    protected String mEmail;

    protected Uri mWebSiteUri;
    protected Uri mMapsUri;
    protected Uri mPhoneUri;

    @Bind(R.id.phone_number) protected TextView mPhoneNumberText;
    @Bind(R.id.email) protected TextView mEmailText;
    @Bind(R.id.website) protected TextView mWebSiteText;

    public static SpPartnerDetailsFragment newInstance(PartnerHub hub) {
        SpPartnerDetailsFragment fragment = new SpPartnerDetailsFragment();
        fragment.setArguments(buildArgs(hub));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.partner_hub_details,
                container, false);
        mActivity = getActivity();
        // Bound before the arguments are read, because the text fields filled below are the bound
        // views.
        ButterKnife.bind(this, mRootView);

        Bundle args = getArguments();

        // Without arguments, every field and Uri stays null and every contact row stays visible.
        if (args != null) {
            mName = args.getString(NAME_KEY);

            //Phone number
            mPhoneNumber = args.getString(PHONE_KEY);
            if (mPhoneNumber != null && !mPhoneNumber.isEmpty()) {
                mPhoneNumberText.setText(mPhoneNumber);
            } else {
                // GONE removes the whole container, which takes away its click target as well as
                // its space.
                mRootView.findViewById(R.id.phone_number_container).setVisibility(View.GONE);
            }

            //Email
            mEmail = args.getString(EMAIL_KEY);
            if (mEmail != null && !mEmail.isEmpty()) {
                mEmailText.setText(mEmail);
            } else {
                mRootView.findViewById(R.id.email_container).setVisibility(View.GONE);
            }

            //Website
            mWebSite = args.getString(WEB_KEY);
            if (mWebSite != null && !mWebSite.isEmpty()) {
                mWebSiteText.setText(mWebSite);
            } else {
                mRootView.findViewById(R.id.website_container).setVisibility(View.GONE);
            }

            mAddressSearchString = args.getString(ADD_SEARCH_STRING);
            //Assemble the locations-aware uris we will need
            mMapsUri = Uri.parse("geo:0,0?q=" + Uri.encode(mAddressSearchString, " "));
            // A null website leaves mWebSiteUri null instead of being parsed.
            mWebSiteUri = mWebSite != null ? Uri.parse(mWebSite) : null;
            mPhoneUri = Uri.parse("tel:" + mPhoneNumber);

        }

        return mRootView;
    }

    @OnClick(R.id.get_directions_container)
    public void onGetDirectionsClick() {
        // Setting the package limits resolution to that one app; the intent does not fall back to
        // other map apps.
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mMapsUri);
        // Make the Intent explicit by setting the Google Maps package
        mapIntent.setPackage(GOOGLE_MAPS_PACKAGE);
        // Attempt to start an activity that can handle the Intent
        startActivity(mapIntent);

    }

    @OnClick(R.id.email_container)
    public void onEmailButtonClick() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type steers the chooser toward apps that handle email messages.
        emailIntent.setType("message/rfc822");
        // EXTRA_EMAIL expects an array of addresses, so the single address is wrapped in one.
        String recipients[] = {mEmail};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        startActivity(createEmailChooser(emailIntent));
    }

    public Intent createEmailChooser(Intent emailIntent) {
        // The chooser title is the email_partner string resource with the hub name as its
        // argument.
        String chooserTitle = getString(R.string.email_partner, mName);
        return Intent.createChooser(emailIntent, chooserTitle);
    }

    @OnClick(R.id.phone_number_container)
    public void onPhoneNumberClick() {
        startActivity(new Intent(Intent.ACTION_DIAL, mPhoneUri));
    }

    @OnClick(R.id.website_container)
    public void onWebSiteClick() {
        startActivity(new Intent(Intent.ACTION_VIEW, mWebSiteUri));
    }

    /**
     * Copies only the name, address-search and contact strings; the phone, email and website
     * values may be null, and onCreateView handles that by hiding their rows.
     */
    protected static Bundle buildArgs(PartnerHub hub) {

        Bundle args = new Bundle();
        args.putString(NAME_KEY, hub.name);
        args.putString(ADD_SEARCH_STRING, hub.addressSearchString);
        args.putString(PHONE_KEY, hub.phoneNumber);
        args.putString(EMAIL_KEY, hub.email);
        args.putString(WEB_KEY, hub.webSite);

        return args;
    }
}
