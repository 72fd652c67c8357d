package com.weltatia.mywheel.ui.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.sharedui.common.SpSearchBar;
import com.weltatia.mywheel.sharedui.common.SpViewPager;
import com.weltatia.mywheel.sharedui.common.UiUtils;

import java.util.List;

/**
 * Holds the UI animation and interaction logic of the partner locator screen, so that the
 * individual methods of the screen can stay a little more slim and succinct.
 */
class SpPartnerLocatorUIHelper {

    private static final int SHORT_ANIMATION_DURATION = 225;
    private static final int ANIMATE_OUT_DURATION = 195;
    private static final int STANDARD_ANIMATION_DURATION = 400;
    private static final int MARKER_ANIMATION_DURATION = 150;
    private static final float SEARCH_BAR_ALPHA = 0.9f;

    private static final FastOutSlowInInterpolator mAnimationInterpolator =
            new FastOutSlowInInterpolator();

    private static final LinearLayout.LayoutParams PREVIOUS_SEARCH_LAYOUT_PARAMS = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    private enum FilterPanelState {
        HIDDEN, ANIMATING, DISPLAYED
    }

    private Context mContext;
    private Activity mActivity;

    private LayoutInflater mLayoutInflater;
    private MapboxMap mMapboxMap;
    private List<String> mPreviousSearchesList;
    private ImageView mPartnerLocatorInfoButton;
    private View mEducationTooltip;
    private SpSearchBar mSearchBar;
    private ImageButton mCenterOnMeButton;
    private TextView mFilterButton;
    private RelativeLayout mFilterOptionsPanel;
    private TextView mPartnerLocatorTitle;
    private TextView mFilterCancelButton;
    public SwitchCompat mTestRideFilter;
    public SwitchCompat mServiceFilter;
    private RelativeLayout mPreviousSearchList;
    private View mPartnerHubPagerContainer;
    private ProgressBar mPartnerHubPagerSpinner;
    private View.OnClickListener mPreviousSearchListClickListener;
    private View mPartnerPagerContainer;
    private View mPartnerHeader;
    private View mPartnerLocatorMapContainer;
    private View mPartnerDetailsTitle;
    private View mPartnerDetailsExitButton;
    private View mPartnerDetailsPanel;
    private Point mSize;

    private SpViewPager mPager;

    /**
     * Holds only the most recently started colour animator, either filter button text or pager
     * background. cancelFilterAnimations can cancel only that one.
     */
    private ValueAnimator mColorAnimation;

    private FilterPanelState mFilterOptionsPanelState = FilterPanelState.HIDDEN;
    private boolean mServiceCheckedOnOpen;
    private boolean mTestRideCheckedOnOpen;
    private boolean mPreviousOptionsAreShown = false;
    private boolean mHubDetailsAreVisible = false;
    private View mHubDetailsView;

    private int mSpRed;
    private int mGrey85;
    private int mWhite;
    private int mGrey02;

    SpPartnerLocatorUIHelper(Context context, Activity activity, LayoutInflater layoutInflater, List<String> previousSearchesList, ImageView partnerLocatorInfoButton,
                             View educationTooltip, SpSearchBar searchBar, ImageButton centerOnMeButton, TextView filterButton, RelativeLayout filterOptionsPanel,
                             TextView partnerLocatorTitle, TextView filterCancelButton, SwitchCompat testRideFilter, SwitchCompat serviceFilter,
                             RelativeLayout previousSearchList, View.OnClickListener previousSearchListClickListener, View partnerHubPagerContainer,
                             ProgressBar partnerHubPagerSpinner, View partnerPagerContainer, View partnerHeader, View partnerLocatorMap,
                             View partnerDetailsTitle, View partnerDetailsExitButton, View partnerDetailsPanel) {

        this.mContext = context;
        this.mActivity = activity;
        this.mLayoutInflater = layoutInflater;
        this.mPreviousSearchesList = previousSearchesList;
        this.mPartnerLocatorInfoButton = partnerLocatorInfoButton;
        this.mEducationTooltip = educationTooltip;
        this.mSearchBar = searchBar;
        this.mCenterOnMeButton = centerOnMeButton;
        this.mFilterButton = filterButton;
        this.mFilterOptionsPanel = filterOptionsPanel;
        this.mPartnerLocatorTitle = partnerLocatorTitle;
        this.mFilterCancelButton = filterCancelButton;
        this.mTestRideFilter = testRideFilter;
        this.mServiceFilter = serviceFilter;
        this.mPreviousSearchList = previousSearchList;
        this.mPartnerHubPagerContainer = partnerHubPagerContainer;
        this.mPartnerHubPagerSpinner = partnerHubPagerSpinner;
        this.mPreviousSearchListClickListener = previousSearchListClickListener;
        this.mPartnerPagerContainer = partnerPagerContainer;
        this.mPartnerHeader = partnerHeader;
        this.mPartnerLocatorMapContainer = partnerLocatorMap;
        this.mPartnerDetailsTitle = partnerDetailsTitle;
        this.mPartnerDetailsExitButton = partnerDetailsExitButton;
        this.mPartnerDetailsPanel = partnerDetailsPanel;

        // Display size in pixels, read once; later size changes are not picked up.
        mSize = new Point();
        this.mActivity.getWindowManager().getDefaultDisplay().getSize(mSize);

        this.mSpRed = this.mActivity.getResources().getColor(R.color.sp_red);
        this.mGrey85 = this.mActivity.getResources().getColor(R.color.grey_85);
        this.mWhite = this.mActivity.getResources().getColor(R.color.white);
        this.mGrey02 = this.mActivity.getResources().getColor(R.color.grey_02);

        // Calls all the listener setup for the filter buttons
        setUpFilterButtons();

    }

    /**
     * Sets the test ride filter state
     * @param b - boolean to check or uncheck the test ride filter
     */
    public void setTestRideFilter(boolean b) {
        // Setting false while service is already off cannot leave both off: the listener turns
        // service back on instead.
        mTestRideFilter.setChecked(b);
        ensureBothFiltersAreNotTurnedOff(mTestRideFilter);
    }

    /**
     * Sets the service filter state
     * @param b - boolean to check or uncheck the service filter
     */
    public void setServiceFilter(boolean b) {
        // Setting false while test ride is already off cannot leave both off: the listener turns
        // test ride back on instead.
        mServiceFilter.setChecked(b);
        ensureBothFiltersAreNotTurnedOff(mServiceFilter);
    }

    /**
     * Simply sets up the listeners on the filter buttons
     */
    public void setUpFilterButtons() {
        // Each listener checks the other switch. Turning service off while test ride is already
        // off turns test ride back on, and the reverse. setChecked from code fires these listeners
        // too, so the rule also holds for programmatic changes.
        mServiceFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ensureBothFiltersAreNotTurnedOff(mTestRideFilter);
            }
        });

        mTestRideFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ensureBothFiltersAreNotTurnedOff(mServiceFilter);
            }
        });
    }

    /**
     * Keeps at least one of the two filters on. When both are off it flips the given switch,
     * turning it back on. That flip fires the switch's own listener, but one filter is on by then,
     * so the nested call does nothing and the calls never loop.
     */
    public void ensureBothFiltersAreNotTurnedOff(SwitchCompat filter) {
        if(!mTestRideFilter.isChecked() && !mServiceFilter.isChecked()) {
            filter.setChecked(!filter.isChecked());
        }
    }

    /**
     * Simply completes all of the steps of animating in the filter options menu.  This menu provides the options
     * for displaying the types of partners on the map.  The user can toggle which partners types to display.
     */
    private void animateFilterOptionsIn() {
        cancelFilterAnimations();

        mFilterOptionsPanel.setVisibility(View.VISIBLE);
        mFilterOptionsPanel.animate()
                .setInterpolator(mAnimationInterpolator)
                .translationY(UiUtils.dpToPx(mContext, 220))
                .setDuration(STANDARD_ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mFilterOptionsPanelState = FilterPanelState.DISPLAYED;
                    }
                });

        // Move and make bold the filter button
        final float buttonWidth = mFilterButton.getMeasuredWidth();
        // Stays disabled for the whole open state. Only the close animation's end listener enables
        // it again, and the same holds for the info button.
        mFilterButton.setEnabled(false);
        mFilterButton.animate()
                .setInterpolator(mAnimationInterpolator)
                .translationX(-(mSize.x - buttonWidth - UiUtils.dpToPx(mContext, 48)))
                .setDuration(STANDARD_ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
        mFilterButton.setTypeface(null, Typeface.BOLD);


        // Move the info button along with the filter button
        mPartnerLocatorInfoButton.setEnabled(false);
        mPartnerLocatorInfoButton.animate()
                .setInterpolator(mAnimationInterpolator)
                .translationX(-(mSize.x - buttonWidth - UiUtils.dpToPx(mContext, 48)))
                .setDuration(STANDARD_ANIMATION_DURATION)
                .setListener(null);

        // For the filter button, change the color from red to gray, to signify who "owns" the current menu.
        mColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), mSpRed, mGrey85);
        mColorAnimation.setDuration(STANDARD_ANIMATION_DURATION);
        mColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mFilterButton.setTextColor((int) animator.getAnimatedValue());
            }
        });
        mColorAnimation.start();

        // Get rid of the partner locator title
        mPartnerLocatorTitle.animate()
                .setInterpolator(mAnimationInterpolator)
                .translationX(-200)
                .alpha(0)
                .setDuration(STANDARD_ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mPartnerLocatorTitle.setVisibility(View.GONE);
                    }
                });

        // Replace the title with the cancel button
        mFilterCancelButton.setVisibility(View.VISIBLE);
        mFilterCancelButton.animate()
                .setInterpolator(mAnimationInterpolator)
                .translationX(0)
                .alpha(1)
                .setDuration(STANDARD_ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The cancel button becomes clickable only after it has fully slid in;
                        // closing disables it immediately.
                        mFilterCancelButton.setEnabled(true);
                    }
                });

    }

    /**
     * Cancels all filter animations.  This is used to prevent any animation stepping on the toes of another animation
     */
    private void cancelFilterAnimations() {
        // Cancelling stops each property animation where it is, so the next animation starts from
        // the current position rather than jumping.
        mFilterOptionsPanel.animate().cancel();
        mFilterButton.animate().cancel();
        mPartnerLocatorInfoButton.animate().cancel();
        mFilterCancelButton.animate().cancel();
        mPartnerLocatorTitle.animate().cancel();
        if (mColorAnimation != null) {
            mColorAnimation.cancel();
        }
    }

    /**
     * Animates out the filter options menu.  This is the bit that resets the menu to its former state.
     */
    private void animateFilterOptionsOut() {

        cancelFilterAnimations();

        // Hide the filter panel
        mFilterOptionsPanel.animate()
                .setInterpolator(mAnimationInterpolator)
                .translationY(UiUtils.dpToPx(mContext, -220))
                .setDuration(SHORT_ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mFilterOptionsPanelState = FilterPanelState.HIDDEN;
                        mFilterOptionsPanel.setVisibility(View.GONE);
                    }
                });

        // Move the filter button back to the right, and remove its boldness
        mFilterButton.animate()
                .setInterpolator(mAnimationInterpolator)
                .translationX(0)
                .setDuration(SHORT_ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mFilterButton.setEnabled(true);
                    }
                });
        mFilterButton.setTypeface(null, Typeface.NORMAL);

        // Move the partner locator info button back to the right
        mPartnerLocatorInfoButton.animate()
                .setInterpolator(mAnimationInterpolator)
                .translationX(0)
                .setDuration(SHORT_ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mPartnerLocatorInfoButton.setEnabled(true);
                    }
                });

        // Change the filter button text color back to red from gray.
        mColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), mGrey85, mSpRed);
        mColorAnimation.setDuration(SHORT_ANIMATION_DURATION);
        mColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mFilterButton.setTextColor((int) animator.getAnimatedValue());
            }
        });
        mColorAnimation.start();

        // Slide out and fade the cancel button
        mFilterCancelButton.setEnabled(false);
        mFilterCancelButton.animate()
                .setInterpolator(mAnimationInterpolator)
                .translationX(200)
                .alpha(0)
                .setDuration(SHORT_ANIMATION_DURATION)
                .setListener(null);

        // Slide the title back in while the filter options slide out
        mPartnerLocatorTitle.setVisibility(View.VISIBLE);
        mPartnerLocatorTitle.animate()
                .setInterpolator(mAnimationInterpolator)
                .translationX(0)
                .alpha(1)
                .setDuration(SHORT_ANIMATION_DURATION)
                .setListener(null);

    }

    /**
     * Animates in the education tooltip.
     */
    void animateInEducationTooltip() {
        int cx = (mPartnerLocatorInfoButton.getLeft() + mPartnerLocatorInfoButton.getRight()) / 2;
        int cy = (mPartnerLocatorInfoButton.getTop() + mPartnerLocatorInfoButton.getBottom()) / 2;
        // cx and cy are the centre of the info button in its parent's coordinates, used as a point
        // inside the tooltip. finalRadius is the distance from that point to the tooltip's
        // farthest corner. Example: a 1080x1920 tooltip with centre (1000, 100) gives hypot(1000,
        // 1820) ≈ 2077.
        float finalRadius = (float) Math.hypot(Math.max(cx, mEducationTooltip.getWidth() - cx), Math.max(cy, mEducationTooltip.getHeight() - cy));

        Animator anim = io.codetail.animation.ViewAnimationUtils.createCircularReveal(mEducationTooltip, cx, cy, 0, finalRadius);
        anim.setInterpolator(mAnimationInterpolator);
        anim.setDuration(SHORT_ANIMATION_DURATION);
        anim.start();
        // Interaction stays off until the closing animation's end listener turns it back on.
        mEducationTooltip.setVisibility(View.VISIBLE);
        disableUserInteractions();
    }

    /**
     * Animates out the education tooltip
     */
    void animateOutEducationTooltip() {
        int cx = (mPartnerLocatorInfoButton.getLeft() + mPartnerLocatorInfoButton.getRight()) / 2;
        int cy = (mPartnerLocatorInfoButton.getTop() + mPartnerLocatorInfoButton.getBottom()) / 2;
        float finalRadius = (float) Math.hypot(Math.max(cx, mEducationTooltip.getWidth() - cx), Math.max(cy, mEducationTooltip.getHeight() - cy));

        Animator anim = io.codetail.animation.ViewAnimationUtils.createCircularReveal(mEducationTooltip, cx, cy, finalRadius, 0);
        anim.setInterpolator(mAnimationInterpolator);
        anim.setDuration(ANIMATE_OUT_DURATION);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE rather than GONE; the back-press check looks only for VISIBLE.
                mEducationTooltip.setVisibility(View.INVISIBLE);
                enableUserInteractions();
            }
        });
        anim.start();
    }

    /**
     * Handles the filter button click: if the filter options menu is hidden, it is animated in.
     */
    void handleFilterButtonClick() {
        // Only a HIDDEN panel opens. The state stays ANIMATING until the slide-in ends, and cancel
        // and apply act only on DISPLAYED, so taps during either slide are ignored.
        if (mFilterOptionsPanelState == FilterPanelState.HIDDEN) {

            // Capture the current state of the filters when the menu opens.  This is so we can reset
            // them if the user hits the cancel button.
            mServiceCheckedOnOpen = mServiceFilter.isChecked();
            mTestRideCheckedOnOpen = mTestRideFilter.isChecked();
            mFilterOptionsPanelState = FilterPanelState.ANIMATING;
            animateFilterOptionsIn();

        }
    }

    /**
     * Handles all of the logical steps of what action to take when the filter cancel button is clicked.
     */
    void handleFilterCancelButtonClick() {
        if (mFilterOptionsPanelState == FilterPanelState.DISPLAYED) {
            mFilterOptionsPanelState = FilterPanelState.ANIMATING;

            // Since the cancel button has been clicked, discard the user's changes by restoring the
            // checked state of the buttons to what they were when the menu was opened.
            mServiceFilter.setChecked(mServiceCheckedOnOpen);
            mTestRideFilter.setChecked(mTestRideCheckedOnOpen);

            // Animate out the filter options menu
            animateFilterOptionsOut();
        }
    }

    /**
     * Handles the animation out of the settings menu.  Such as the apply button is engaged, so all of
     * the settings are preserved, but the menu still needs to be removed from display.
     */
    void handleApplyFilterAnimations() {
        // Keeps the current switch states; only the panel closes.
        if (mFilterOptionsPanelState == FilterPanelState.DISPLAYED) {

            mFilterOptionsPanelState = FilterPanelState.ANIMATING;
            animateFilterOptionsOut();

        }
    }

    /**
     * Simply disables all user interaction, such as on the map or on the search bar.
     */
    void disableUserInteractions() {
        // mMapboxMap is null until setMapboxMap is called, so this method and
        // enableUserInteractions need the map set first.
        mMapboxMap.getUiSettings().setAllGesturesEnabled(false);
        mSearchBar.setClickable(false);
        mCenterOnMeButton.setClickable(false);
        mFilterButton.setClickable(false);
    }

    /**
     * Enables user interaction if it is disabled.
     */
    void enableUserInteractions() {

        mMapboxMap.getUiSettings().setAllGesturesEnabled(true);

        // The tilt and rotate gestures stay disabled.
        mMapboxMap.getUiSettings().setRotateGesturesEnabled(false);
        mMapboxMap.getUiSettings().setTiltGesturesEnabled(false);

        mSearchBar.setClickable(true);
        mCenterOnMeButton.setClickable(true);
        mFilterButton.setClickable(true);
    }

    /**
     * Hides the previously searched options.
     */
    void animateOutPreviousSearchOptions() {

        // Each of the first size() children is cast to PreviousSearchContainerView, so the layout
        // must hold at least as many of those views as there are stored searches.
        if (mPreviousOptionsAreShown && mPreviousSearchesList != null && mPreviousSearchesList.size() > 0 && mPreviousSearchList != null && mPreviousSearchList.getChildCount() > 0) {

            final IntContainer count = new IntContainer(mPreviousSearchesList.size());

            // Transparency animation for the search bar fading back to being less transparent than white.
            animateSearchBarTransparency();

            for (int i = 0; i < mPreviousSearchesList.size(); i++) {
                PreviousSearchContainerView searchContainer = (PreviousSearchContainerView) mPreviousSearchList.getChildAt(i);
                searchContainer.animate()
                        .setInterpolator(mAnimationInterpolator)
                        .translationY(0)
                        .setDuration(ANIMATE_OUT_DURATION)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {

                                // Each item's end decrements the shared counter, and only the last
                                // one to finish removes the views. Three searches start the count
                                // at 3, so the cleanup runs on the third end.
                                count.decrement();
                                if (count.getNum() == 0) {
                                    mPreviousSearchList.removeAllViews();
                                    // The flag is reset before focus is cleared. Losing focus
                                    // calls this method again through the focus listener, and the
                                    // reset flag makes that call skip.
                                    mPreviousOptionsAreShown = false;
                                    // Clears focus from the search bar and hides the keyboard
                                    clearSearchFocusAndHideKeyboard();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
            }
        }
    }

    /**
     * Method to display the previous searches when search bar is clicked on and focus is gained
     */
    private void displayPreviousSearches() {

        // Clear out all previous search views
        mPreviousSearchList.removeAllViews();
        // Rebuilt from scratch on every focus gain, one view per stored search. All items share
        // the same static layout params instance.
        for (int i = 0; i < mPreviousSearchesList.size(); i++) {
            String previousSearch = mPreviousSearchesList.get(i);
            // Inflate, set dimensions and layout properties, and add the new item to the view
            PreviousSearchContainerView listItemView = (PreviousSearchContainerView) mLayoutInflater.inflate(R.layout.previous_search_result, null);
            listItemView.setText(previousSearch);
            listItemView.setOnClickListener(mPreviousSearchListClickListener);
            mPreviousSearchList.addView(listItemView, PREVIOUS_SEARCH_LAYOUT_PARAMS);
            listItemView.animate()
                    .setInterpolator(mAnimationInterpolator)
                    .translationY(UiUtils.dpToPx(mContext, 50) * (i + 1))
                    .setDuration(SHORT_ANIMATION_DURATION);
        }
        mPreviousOptionsAreShown = true;
    }

    /**
     * The logic for bouncing the marker bigger then back to its original size and then forward the pager
     * to the partner corresponding to the selected marker
     * @param m The view of the marker to be animated
     * @param index The index of the partner belonging to the selected marker, so the partner pager can know where to scroll to
     */
    void animateMarker(final View m, final int index) {
        final View marker = m;
        // Pivot at the bottom centre, so the marker grows upward from its bottom edge. A new
        // layout listener is added on every call and removes itself after its first run.
        m.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                marker.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                marker.setPivotX(marker.getMeasuredWidth() / 2);
                marker.setPivotY(marker.getMeasuredHeight());
            }
        });
        marker.animate()
                .scaleX(1.15f)
                .scaleY(1.15f)
                .setInterpolator(mAnimationInterpolator)
                .setDuration(MARKER_ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Zero duration snaps the marker straight back to full size and full
                        // opacity.
                        marker.animate()
                                .alpha(1)
                                .scaleX(1)
                                .scaleY(1)
                                .setDuration(0)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator p1) {
                                        // The pager moves only after the grow and snap-back
                                        // finish. The listener is cleared because a view's
                                        // animate() returns the same animator each time. Without
                                        // that, a later animation on this marker would scroll the
                                        // pager again.
                                        mPager.setCurrentItem(index, true);
                                        marker.animate().setListener(null);
                                    }
                                });
                    }
                });
    }

    /**
     * The logic that controls what happens depending on whether or not the search bar is selected
     */
    void setupSearchBarListeners() {

        mSearchBar.setSpSearchBarFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    displayPreviousSearches();
                }
                else {
                    // Hides previously searched options once the search bar loses focus
                    animateOutPreviousSearchOptions();
                }
            }
        });
    }

    /**
     * Simply monitors whether or not if the partner details view is opened, so it can be animated either
     * up or down.
     * @param view - the view containing the partner details
     */
    void animateHubDetails(View view) {
        if (mHubDetailsAreVisible) {
            animateDownHubDetails();
        } else {
            // The flag alone decides the direction. The up animation sets it true and the down
            // animation sets it false, so opening and closing must both go through these methods.
            animateUpHubDetails(view);
        }
    }

    private void animateUpHubDetails(View hubDetailsView) {

        disableUserInteractions();
        // Runs even when the filter panel is already hidden; its end listener leaves the state
        // HIDDEN and the panel GONE. Unlike cancel, the switches are not restored, so changes made
        // in an open panel stay.
        animateFilterOptionsOut();

        mHubDetailsView = hubDetailsView;
        mHubDetailsView.setClickable(false);
        mHubDetailsView.setEnabled(false);

        mPager.setAllowSwiping(false);
        mPager.setEnabled(false);

        mHubDetailsAreVisible = true;

        final CardView hubDetails = (CardView) mHubDetailsView.findViewById(R.id.partner_details_card);

        TextView partnerName = (TextView) hubDetails.findViewById(R.id.partner_name);
        partnerName.setMaxLines(10);

        // Measurements of the partner details view
        float partnerDetailsWidth = hubDetails.getMeasuredWidth();
        // Height uses the width ratio so the container scales uniformly. Measured sizes come from
        // the last layout pass, so the views must already be laid out; a zero card width makes the
        // ratio infinite.
        float widthRatio = mPartnerHeader.getMeasuredWidth() / partnerDetailsWidth;
        float heightRatio = widthRatio;

        // Measurements of the pager view
        float pagerContainerHeightRaw = mPartnerPagerContainer.getMeasuredHeight();
        float pagerContainerHeight = pagerContainerHeightRaw * heightRatio;
        float pagerContainerTop = mPartnerPagerContainer.getY();
        // Worked example: a 1000px header over an 800px card gives ratio 1.25. A 400px pager
        // container then becomes 500px, so panelHeightOffset is 100 and the mid value 50. Scaling
        // about the default centre pivot pushes the top 50px up, so translating by -top + 50 lands
        // the scaled top at y=0.
        float pagerContainerDiff = -pagerContainerTop;
        float panelHeightOffset = pagerContainerHeight - pagerContainerHeightRaw;
        float panelHeightOffsetMid = panelHeightOffset / 2;
        float mappingViewHeight = mPartnerLocatorMapContainer.getMeasuredHeight();
        float partnerDetailsPanelHeight = mPartnerDetailsPanel.getMeasuredHeight();
        // With a 1500px map container and the numbers above, the panel height animates to 1500 - 3
        // * 50 = 1350px while the panel is shifted up by the full 100px offset.
        float partnerDetailsPanelBottom = mappingViewHeight - panelHeightOffsetMid * 3;

        // Animation to scale down and translate down (because of the scale) the pager container
        mPartnerPagerContainer.animate()
                .scaleY(heightRatio)
                .scaleX(widthRatio)
                .translationY(pagerContainerDiff + panelHeightOffsetMid)
                .setDuration(STANDARD_ANIMATION_DURATION)
                .setInterpolator(mAnimationInterpolator);


        // Animate the card elevation down to zero
        ValueAnimator cardViewElevation = ValueAnimator.ofInt(6, 0);
        cardViewElevation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // setElevation exists only from API 21; on older versions the card keeps its
                // elevation. Values are in pixels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    hubDetails.setElevation((int) animation.getAnimatedValue());
                }
            }
        });
        cardViewElevation.setInterpolator(mAnimationInterpolator);
        cardViewElevation.setDuration(STANDARD_ANIMATION_DURATION);
        cardViewElevation.start();

        // Animating up the partner details card
        ValueAnimator rectangleHeight = ValueAnimator.ofInt((int) partnerDetailsPanelHeight, (int) partnerDetailsPanelBottom);
        rectangleHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = mPartnerDetailsPanel.getLayoutParams();
                params.height = value;
                mPartnerDetailsPanel.setLayoutParams(params);
            }
        });
        rectangleHeight.setInterpolator(mAnimationInterpolator);
        rectangleHeight.setDuration(STANDARD_ANIMATION_DURATION);
        rectangleHeight.start();

        mPartnerDetailsPanel.animate()
                .translationY(-panelHeightOffset)
                .setDuration(STANDARD_ANIMATION_DURATION)
                .setInterpolator(mAnimationInterpolator);

        final float partnerLocatorTitleHeight = mPartnerLocatorTitle.getMeasuredHeight();

        // A view animation moves only the drawing. setFillAfter keeps the title and both buttons
        // drawn shifted up, while their layout positions and touch areas stay where they were. One
        // instance drives all three views.
        TranslateAnimation translateTitleUp = new TranslateAnimation(0, 0, 0, -(int) (partnerLocatorTitleHeight));
        translateTitleUp.setDuration(STANDARD_ANIMATION_DURATION);
        translateTitleUp.setInterpolator(mAnimationInterpolator);
        translateTitleUp.setFillAfter(true);
        mPartnerLocatorTitle.startAnimation(translateTitleUp);
        mFilterButton.startAnimation(translateTitleUp);
        mPartnerLocatorInfoButton.startAnimation(translateTitleUp);

        // The details title and exit button grow by the same height the title bar moves up, so
        // they take over its space.
        ValueAnimator titleContainerHeights = ValueAnimator.ofInt(0, (int)partnerLocatorTitleHeight);
        titleContainerHeights.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();

                ViewGroup.LayoutParams partnerDetailsTitleParams = mPartnerDetailsTitle.getLayoutParams();
                partnerDetailsTitleParams.height = value;
                mPartnerDetailsTitle.setLayoutParams(partnerDetailsTitleParams);

                ViewGroup.LayoutParams exitButtonParams = mPartnerDetailsExitButton.getLayoutParams();
                exitButtonParams.height = value;
                mPartnerDetailsExitButton.setLayoutParams(exitButtonParams);
            }
        });
        titleContainerHeights.setInterpolator(mAnimationInterpolator);
        titleContainerHeights.setDuration(STANDARD_ANIMATION_DURATION);
        titleContainerHeights.start();


        // Animating changing the background color from gray to white
        mColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), mGrey02, mWhite);
        mColorAnimation.setInterpolator(mAnimationInterpolator);
        mColorAnimation.setDuration(STANDARD_ANIMATION_DURATION);
        mColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPartnerPagerContainer.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        mColorAnimation.start();
    }

    /**
     * Game plan is to reverse everything that was set in the up animation.  That way we can reset everything
     * so the hub details panel can be opened again. This also resets the details panel back to its original
     * position.
     */
    private void animateDownHubDetails() {
        // View indicating the top of the hub details map panel
        final View hubDetailsContainer = mActivity.findViewById(R.id.partner_hub_details);
        // Collapses the view with id partner_hub_details from its current measured height to 0,
        // looked up from the activity on each call. mHubDetailsView must already be set, which
        // only an earlier opening does. Both callers reach this only while mHubDetailsAreVisible
        // is true.
        float partnerDetailsPanelHeight = hubDetailsContainer.getMeasuredHeight();

        final CardView hubDetails = (CardView) mHubDetailsView.findViewById(R.id.partner_details_card);
        TextView partnerName = (TextView) hubDetails.findViewById(R.id.partner_name);
        // Back to one line; opening raised the limit to 10.
        partnerName.setMaxLines(1);

        enableUserInteractions();
        mHubDetailsAreVisible = false;
        mHubDetailsView.setClickable(true);
        mHubDetailsView.setEnabled(true);

        mPager.setEnabled(true);
        mPager.setAllowSwiping(true);

        // Putting the pager container back in its place
        mPartnerPagerContainer.animate()
                .translationY(0)
                .scaleY(1)
                .scaleX(1)
                .setDuration(ANIMATE_OUT_DURATION)
                .setInterpolator(mAnimationInterpolator);

        // Animate the card elevation back up
        ValueAnimator cardViewElevation = ValueAnimator.ofInt(0, 6);
        cardViewElevation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    hubDetails.setElevation((int) animation.getAnimatedValue());
                }
            }
        });
        cardViewElevation.setInterpolator(mAnimationInterpolator);
        cardViewElevation.setDuration(STANDARD_ANIMATION_DURATION);
        cardViewElevation.start();

        // Animating down the partner details card
        ValueAnimator rectangleHeight = ValueAnimator.ofInt((int) partnerDetailsPanelHeight, 0);
        rectangleHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = hubDetailsContainer.getLayoutParams();
                params.height = value;
                hubDetailsContainer.setLayoutParams(params);
            }
        });
        rectangleHeight.setInterpolator(mAnimationInterpolator);
        rectangleHeight.setDuration(ANIMATE_OUT_DURATION);
        rectangleHeight.start();

        // Animate the location title with the title bar buttons
        float partnerLocatorTitleHeight = mPartnerLocatorTitle.getMeasuredHeight();

        TranslateAnimation translateTitleDown = new TranslateAnimation(0, 0, -(int) (partnerLocatorTitleHeight), 0);
        translateTitleDown.setDuration(STANDARD_ANIMATION_DURATION);

        translateTitleDown.setInterpolator(mAnimationInterpolator);
        translateTitleDown.setFillAfter(true);

        mPartnerLocatorTitle.startAnimation(translateTitleDown);
        mFilterButton.startAnimation(translateTitleDown);
        mPartnerLocatorInfoButton.startAnimation(translateTitleDown);

        ValueAnimator titleContainerHeights = ValueAnimator.ofInt((int)partnerLocatorTitleHeight, 0);
        titleContainerHeights.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();

                ViewGroup.LayoutParams partnerDetailsTitleParams = mPartnerDetailsTitle.getLayoutParams();
                partnerDetailsTitleParams.height = value;
                mPartnerDetailsTitle.setLayoutParams(partnerDetailsTitleParams);

                ViewGroup.LayoutParams exitButtonParams = mPartnerDetailsExitButton.getLayoutParams();
                exitButtonParams.height = value;
                mPartnerDetailsExitButton.setLayoutParams(exitButtonParams);
            }
        });
        titleContainerHeights.setInterpolator(mAnimationInterpolator);
        titleContainerHeights.setDuration(STANDARD_ANIMATION_DURATION);
        titleContainerHeights.start();

        // Animating changing the background color from white to gray.
        mColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), mWhite, mGrey02);
        mColorAnimation.setDuration(STANDARD_ANIMATION_DURATION);
        mColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPartnerPagerContainer.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        mColorAnimation.start();

    }

    /**
     * Animates the transparency of the search bar back to where it was, more transparent than white.
     */
    void animateSearchBarTransparency() {
        mSearchBar.animate()
                .alpha(SEARCH_BAR_ALPHA)
                .setDuration(STANDARD_ANIMATION_DURATION);
    }

    /**
     * Simply clears focus from the search bar and hides the keyboard.
     */
    void clearSearchFocusAndHideKeyboard() {
        mSearchBar.clearFocus();
        UiUtils.hideKeyboard(mActivity);
    }

    /**
     * Default spinner state when results are coming in for the pager.
     */
    void displaySpinnerOverPartnerCards() {
        // The pager container and the spinner are shown one at a time; hideSpinnerOverPartnerCards
        // swaps them back.
        mPartnerHubPagerContainer.setVisibility(View.GONE);
        mPartnerHubPagerSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Simply hide the default spinner for getting partner hub service request from the pager.
     */
    void hideSpinnerOverPartnerCards() {
        mPartnerHubPagerContainer.setVisibility(View.VISIBLE);
        mPartnerHubPagerSpinner.setVisibility(View.GONE);
    }

    /**
     * Simply figures out what the activity should do when the back button is pressed, such
     * as close partner hub details because they're open, or close details because they're open,
     * or return false for super.onKeyDown to take care of it, because nothing special to override.
     * @return true if the back press was handled here, false otherwise
     */
    boolean evaluateBackPressed() {

        // Runs before any branch, so the keyboard is hidden even when false is returned. Losing
        // focus also fires the search bar focus listener, which can start hiding previous searches
        // before the checks below.
        mSearchBar.clearFocus();
        UiUtils.hideKeyboard(mActivity);

        if (mHubDetailsAreVisible) {
            animateDownHubDetails();
            return true;
        }
        else if (mEducationTooltip.getVisibility() == View.VISIBLE) {
            animateOutEducationTooltip();
            return true;
        }
        else if (mFilterOptionsPanelState != FilterPanelState.HIDDEN) {
            handleFilterCancelButtonClick();
            return true;
        }
        else if (mPreviousOptionsAreShown) {
            animateOutPreviousSearchOptions();
            return true;
        }
        return false;
    }

    void setMapboxMap(MapboxMap mapboxMap) {
        this.mMapboxMap = mapboxMap;

        // Moving the attribution to the bottom end corner
        this.mMapboxMap.getUiSettings().setAttributionGravity(Gravity.END | Gravity.BOTTOM);
        // Attribution is tinted sp_red, the same colour as the filter button at rest.
        this.mMapboxMap.getUiSettings().setAttributionTintColor(mSpRed);

        // Style URL for the map
        this.mMapboxMap.setStyleUrl(mActivity.getString(R.string.style_mapbox_streets));

    }

    void setPager(SpViewPager pager) {
        this.mPager = pager;
    }

}
