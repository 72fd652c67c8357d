package com.weltatia.mywheel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.cloud.data.LocalMode;

/**
 * One page of the ride screen's mode pager: the icon and the name of one riding mode.
 * RideFragment creates the page's view itself before the pager adds the fragment, so the view is
 * made once and handed back on every later onCreateView. RideFragmentUIHelper shows, hides and
 * animates the icon and the name.
 */
public class ModeFragment extends Fragment {

    private static final String KEY_MODE_NAME = "KEY_MODE_NAME";

    private static final long FLIP_IN_DURATION = 300;
    private static final long ICON_ANIMATION_DURATION = 150;
    private static final long NAME_ANIMATION_DURATION = 150;
    private static final long WOBBLE_STEP_DURATION = 60;
    private static final float WOBBLE_ANGLE = 8f;
    private static final float SHRUNK_SCALE = 0.7f;

    private LocalMode mMode;
    private View mRootView;
    private ImageView mModeIcon;
    private TextView mModeName;

    /**
     * The name is one of the LocalMode names; LocalMode.getModeFromName turns it back into the
     * mode.
     */
    public static ModeFragment newInstance(String modeName) {
        ModeFragment fragment = new ModeFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MODE_NAME, modeName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mMode = LocalMode.getModeFromName(getArguments().getString(KEY_MODE_NAME));

            mRootView = inflater.inflate(R.layout.fragment_mode, container, false);
            mModeIcon = (ImageView) mRootView.findViewById(R.id.mode_page_icon);
            mModeName = (TextView) mRootView.findViewById(R.id.mode_page_name);

            mModeIcon.setImageResource(mMode.getImageResource());
            mModeName.setText(mMode.getName());
        } else if (mRootView.getParent() != null) {
            // The view outlives the fragment's own view lifecycle, so it may still sit in its
            // previous container.
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    public LocalMode getMode() {
        return mMode;
    }

    public TextView getModeName() {
        return mModeName;
    }

    public ImageView getModeIcon() {
        return mModeIcon;
    }

    public void setVisibility(int visibility) {
        mRootView.setVisibility(visibility);
    }

    /**
     * Hides the icon and the name without touching their alpha.
     */
    public void hideViews() {
        mModeIcon.setVisibility(View.INVISIBLE);
        mModeName.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the icon and the name at whatever alpha their last fade left.
     */
    public void showViews() {
        mModeIcon.setVisibility(View.VISIBLE);
        mModeName.setVisibility(View.VISIBLE);
    }

    /**
     * The icon turns in edge-on, then the name fades in and endAction runs.
     */
    public void animateFlipIn(final Runnable endAction) {
        mRootView.setVisibility(View.VISIBLE);
        mModeIcon.animate().cancel();
        mModeIcon.setAlpha(1f);
        mModeIcon.setRotationY(90f);
        mModeIcon.setVisibility(View.VISIBLE);

        mModeIcon.animate()
                .rotationY(0f)
                .setDuration(FLIP_IN_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mModeName.setAlpha(0f);
                        mModeName.setVisibility(View.VISIBLE);
                        mModeName.animate().alpha(1f).setDuration(NAME_ANIMATION_DURATION).start();

                        if (endAction != null) {
                            endAction.run();
                        }
                    }
                })
                .start();
    }

    /**
     * Rocks the icon to each side and back, a hint that the modes can be swiped. Called from a
     * timer thread, so it moves to the UI thread.
     */
    public void animateWobble(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mModeIcon.animate().cancel();
                mModeIcon.animate()
                        .rotation(WOBBLE_ANGLE)
                        .setDuration(WOBBLE_STEP_DURATION)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                mModeIcon.animate()
                                        .rotation(-WOBBLE_ANGLE)
                                        .setDuration(2 * WOBBLE_STEP_DURATION)
                                        .withEndAction(new Runnable() {
                                            @Override
                                            public void run() {
                                                mModeIcon.animate()
                                                        .rotation(0f)
                                                        .setDuration(WOBBLE_STEP_DURATION)
                                                        .start();
                                            }
                                        })
                                        .start();
                            }
                        })
                        .start();
            }
        });
    }

    /**
     * The centred mode shrinks while its neighbours' icons are previewed and grows back after.
     */
    public void shrink() {
        scaleIconTo(SHRUNK_SCALE);
    }

    public void grow() {
        scaleIconTo(1f);
    }

    private void scaleIconTo(float scale) {
        mModeIcon.animate().scaleX(scale).scaleY(scale).setDuration(ICON_ANIMATION_DURATION).start();
    }

    public void animateIconIn() {
        mModeIcon.setVisibility(View.VISIBLE);
        mModeIcon.animate().alpha(1f).setDuration(ICON_ANIMATION_DURATION).start();
    }

    public void animateIconOut() {
        mModeIcon.animate().alpha(0f).setDuration(ICON_ANIMATION_DURATION).start();
    }

    public void animateNameOut() {
        mModeName.animate().alpha(0f).setDuration(NAME_ANIMATION_DURATION).start();
    }

    /**
     * The pager came to rest on this mode: its icon is shown in full and its name made visible
     * for the label fade that follows.
     */
    public void onSettle() {
        showViews();
        mModeIcon.animate().alpha(1f).setDuration(ICON_ANIMATION_DURATION).start();
    }
}
