/*
 * Shows one partner hub as a pager card. newInstance flattens the hub into an argument Bundle
 * through buildArgs, so the card can be rebuilt from its arguments alone. onCreateView reads those
 * values back to fill the name, shop type, address lines, distance and preferred icon. A tap
 * anywhere on the card reports the stored hub index to the listener passed to
 * setPartnerCardClickListener, which must be set before a tap arrives.
 */
package com.weltatia.mywheel.ui.partners;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.cloud.models.PartnerHub;
import com.weltatia.mywheel.sharedui.common.UiUtils;

public class SpPartnerCardFragment extends Fragment {

    protected FragmentActivity mActivity;
    protected View mRootView;

    /**
     * Bundle keys shared by buildArgs and onCreateView; each value must be written and read under
     * the same key.
     */
    private static final String NAME_KEY = "NAME_KEY";
    private static final String PREF_KEY = "PREF_KEY";
    private static final String TYPE_KEY = "TYPE_KEY";
    private static final String ADD1_KEY = "ADD1_KEY";
    private static final String ADD2_KEY = "ADD2_KEY";
    private static final String INDEX_KEY = "INDEX_KEY";
    private static final String DIST_KEY = "DIST_KEY";
    private static final String DRAW_KEY = "DRAW_KEY";

    protected TextView mNameText;
    protected ImageView mPreferred;
    protected ImageView mShopTypeIcon;
    protected TextView mShopType;
    protected TextView mAddress1;
    protected TextView mAddress2;
    protected TextView mDistance;

    protected String mName;
    protected int mHubIndex;

    private PartnerCardClickListener mPartnerCardClickListener;

    public static SpPartnerCardFragment newInstance(Context context, PartnerHub hub, int index) {
        SpPartnerCardFragment fragment = new SpPartnerCardFragment();
        fragment.setArguments(buildArgs(context, hub, index));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.single_partner_card, container, false);
        mActivity = getActivity();

        // setElevation exists only from API 21, hence the version check; older devices keep the
        // card's layout default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            //Apply elevation to the card:
            CardView cardView = (CardView) mRootView.findViewById(R.id.partner_details_card);
            cardView.setElevation(6f);

        }

        mNameText = (TextView) mRootView.findViewById(R.id.partner_name);
        mPreferred = (ImageView) mRootView.findViewById(R.id.partner_preferred);
        mShopTypeIcon = (ImageView) mRootView.findViewById(R.id.partner_shop_type_icon);
        mShopType = (TextView) mRootView.findViewById(R.id.partner_shop_type);
        mAddress1 = (TextView) mRootView.findViewById(R.id.partner_address_line_one);
        mAddress2 = (TextView) mRootView.findViewById(R.id.partner_address_line_two);
        mDistance = (TextView) mRootView.findViewById(R.id.partner_distance);

        Bundle args = getArguments();
        mName = args.getString(NAME_KEY);
        mNameText.setText(mName);

        //Set shop type
        String shopTypeText = args.getString(TYPE_KEY);
        // An empty shop-type string hides both the label and its icon; INVISIBLE rather than GONE
        // keeps their space, so the rest of the card does not shift.
        if (shopTypeText.isEmpty()) {
            mShopType.setVisibility(View.INVISIBLE);
            mShopTypeIcon.setVisibility(View.INVISIBLE);
        } else {
            mShopType.setVisibility(View.VISIBLE);
            mShopType.setText(args.getString(TYPE_KEY));
            mShopTypeIcon.setVisibility(View.VISIBLE);
            // The resource id was taken from the hub in buildArgs and stored as a plain int, so
            // the icon pairs with the type text stored alongside it.
            int drawable = args.getInt(DRAW_KEY);
            mShopTypeIcon.setImageResource(drawable);
        }

        //Set each address line
        mAddress1.setText(args.getString(ADD1_KEY));
        mAddress2.setText(args.getString(ADD2_KEY));

        //Set the distance
        double distance = args.getDouble(DIST_KEY);
        // The distance is formatted by a UiUtils helper and then passed as the format argument of
        // the number_of_miles string resource.
        String distanceString = UiUtils.getTwoDecimalStringFromDouble(distance);
        mDistance.setText(mActivity.getString(R.string.number_of_miles, distanceString));

        //Set the correct preferred icon
        boolean preferredStatus = args.getBoolean(PREF_KEY);
        // A preferred hub shows the red icon and any other hub shows the grey one.
        if (preferredStatus) {
            mPreferred.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.preferred_icon_red));
        } else {
            mPreferred.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.preferred_icon_grey));
        }

        mHubIndex = args.getInt(INDEX_KEY);

        // Binding attaches the preferred icon's click handler; it must come after inflation
        // because it looks the views up in mRootView.
        ButterKnife.bind(this,mRootView);

        // Reports the position originally passed to newInstance, read back from the arguments
        // above, so the listener can map the tap to a hub in its own list.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPartnerCardClickListener.onClick(view, mHubIndex);
            }
        });

        return mRootView;

    }

    /**
     * Click handler for the preferred icon; currently does nothing.
     */
    @OnClick(R.id.partner_preferred)
    public void onPreferredClicked() {
    }

    public void setPartnerCardClickListener(PartnerCardClickListener partnerCardClickListener) {
        mPartnerCardClickListener = partnerCardClickListener;
    }

    /**
     * Copies the hub's display fields and its pager position into a Bundle. The shop-type text is
     * resolved with the given Context at this point and stored as a plain string. For example, a
     * hub built at index 2 later reports 2 when its card is tapped.
     */
    protected static Bundle buildArgs(Context context, PartnerHub hub, int hubIndex) {

        Bundle args = new Bundle();
        args.putString(NAME_KEY, hub.name);
        args.putBoolean(PREF_KEY, hub.isPreferred);
        args.putString(TYPE_KEY, hub.getShopTypeString(context));
        args.putInt(DRAW_KEY, hub.getShopTypeDrawableId());
        args.putString(ADD1_KEY, hub.streetAddress);
        args.putString(ADD2_KEY, hub.getAddressLineTwo());
        args.putInt(INDEX_KEY, hubIndex);
        args.putDouble(DIST_KEY, hub.distance);
        return args;
    }
}
