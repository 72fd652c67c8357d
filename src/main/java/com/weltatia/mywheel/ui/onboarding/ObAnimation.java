/*
 * Static helpers that run view animations on an activity's UI thread. They cover generic fade and
 * horizontal slide effects, plus an entrance sequence for each onboarding page. Every method wraps
 * its work in runOnUiThread, so callers on any thread may use them, and on the UI thread the work
 * runs at once. animateOnboardingPicker maps a page index to one of five screen routines. Each
 * routine looks up views by id in the given activity and staggers their start offsets so elements
 * appear one after another. The two constants set the shared duration and the base delay.
 */
package com.weltatia.mywheel.ui.onboarding;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weltatia.mywheel.R;

public class ObAnimation {
    /**
     * Length in milliseconds of every animation built in code here; animations loaded from
     * resources keep the durations defined in those resources.
     */
    public static final int ANIMATION_DURATION_MS = 300;
    /**
     * Base delay in milliseconds before the first element of a staggered sequence starts; screens
     * 4 and 5 build on it, while screens 1 and 3 use a literal 200.
     */
    public static final int ANIMATION_START_OFFSET = 200;

    //==============================================================================================
    // Overloads
    //==============================================================================================

    public static void fadeOut(final View view, final Activity activity,
                            final float start, final float end){
        // Passes a null listener, so the main overload attaches no callbacks.
        fadeOut(view, activity, start, end, null);
    }


    //==============================================================================================
    // Main Implementations
    //==============================================================================================

    public static void fadeOut(final View view, final Activity activity,
                               final float start, final float end,
                               final Animation.AnimationListener listener) {

        // View animations must start on the UI thread; runOnUiThread runs the body immediately
        // when already there and posts it to the UI queue otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation animation;
                animation = new AlphaAnimation(start, end);

                // keep the end state after the animation
                animation.setFillAfter(true);
                animation.setDuration(ObAnimation.ANIMATION_DURATION_MS);

                // The listener is optional; with null the animation runs with no callbacks, which
                // is what the four-argument overload produces.
                if (listener != null) {
                    animation.setAnimationListener(listener);
                }
                // Only the drawing changes: the view's alpha property is left as it was, and the
                // end value stays on screen only because fill-after is set above.
                view.startAnimation(animation);
            }
        });
    }

    /**
     * Same steps as fadeOut without a listener, except that it also writes end into the view's
     * alpha property after starting the animation.
     */
    public static void fadeIn(final View view, final Activity activity,
                              final float start, final float end) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation animation;
                animation = new AlphaAnimation(start, end);

                // keep the end state after the animation
                animation.setFillAfter(true);
                animation.setDuration(ObAnimation.ANIMATION_DURATION_MS);

                view.startAnimation(animation);

                // setting the view to the final alpha
                view.setAlpha(end);
            }
        });
    }

    /**
     * Slides the view left out of sight and leaves it drawn there through fill-after.
     */
    public static void moveOffScreen(final View view, final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Moves by a fixed -2000 pixels on the x axis from the laid-out position, with no
                // y movement; the view keeps its layout slot and only its drawing shifts.
                Animation animation = new TranslateAnimation(0.0f, -2000.0f, 0.0f, 0.0f);
                animation.setDuration(ObAnimation.ANIMATION_DURATION_MS);
                animation.setFillAfter(true);
                view.startAnimation(animation);
            }
        });
    }

    /**
     * Mirror of moveOffScreen: slides the view in from -2000 pixels to its laid-out position, then
     * hides backing when the slide ends.
     */
    public static void moveOnScreen(final View view, final Activity activity, final View backing){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setting the view to visible in case it is already invisible
                view.setVisibility(View.VISIBLE);

                Animation animation = new TranslateAnimation(-2000, 0.0f, 0.0f, 0.0f);
                animation.setDuration(ObAnimation.ANIMATION_DURATION_MS);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // GONE removes backing from layout once the view has slid over it; nothing
                        // here makes it visible again.
                        backing.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(animation);
            }
        });
    }

    //==============================================================================================
    // Specific Animations
    //==============================================================================================


    public static void animateOnboardingPicker(Activity activity) {
        // Only starts screen 1 when image_box_1 exists in the current layout, so the call does
        // nothing while a layout without it is shown.
        if (activity.findViewById(R.id.image_box_1) != null) {
            animateOnboardingPicker(activity, 0);
        }
    }

    /**
     * Maps a zero-based page position to its entrance routine; a position outside 0 to 4 matches
     * no case and does nothing.
     */
    public static void animateOnboardingPicker(Activity activity, int position) {
        switch (position) {
            case 0:
                ObAnimation.animateOnboardingScreen1(activity);
                break;
            case 1:
                ObAnimation.animateOnboardingScreen2(activity);
                break;
            case 2:
                ObAnimation.animateOnboardingScreen3(activity);
                break;
            case 3:
                ObAnimation.animateOnboardingScreen4(activity);
                break;
            case 4:
                ObAnimation.animateOnboardingScreen5(activity);
                break;
        }
    }

    public static void animateOnboardingScreen5(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // findViewById returns null for ids missing from the current layout, so this must
                // run only while screen 5's layout is shown.
                final View bottomLine = activity.findViewById(R.id.bottomLine);
                final View leftPerson = activity.findViewById(R.id.leftPerson);
                final View rightPerson = activity.findViewById(R.id.rightPerson);

                Animation leftPersonAnim = AnimationUtils.loadAnimation(activity, R.anim.grow_from_bottom);
                Animation rightPersonAnim = AnimationUtils.loadAnimation(activity, R.anim.grow_from_bottom);
                Animation bottomLineAnim = AnimationUtils.loadAnimation(activity, R.anim.pop_in);

                leftPersonAnim.setStartOffset(ANIMATION_START_OFFSET);
                // Offsets stagger the three parts: the left person at 200 ms, the right person at
                // 600 ms and the bottom line at 1000 ms.
                rightPersonAnim.setStartOffset(ANIMATION_START_OFFSET + 400);
                bottomLineAnim.setStartOffset(ANIMATION_START_OFFSET + 800);

                leftPerson.startAnimation(leftPersonAnim);
                rightPerson.startAnimation(rightPersonAnim);
                bottomLine.startAnimation(bottomLineAnim);
            }
        });
    }

    public static void animateOnboardingScreen4(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                RelativeLayout dashContainer = (RelativeLayout) activity.findViewById(R.id.ob_dash_container);
                Animation anim = null;
                int delay = ANIMATION_START_OFFSET;

                // Walks exactly 22 children of the container by index, so the container needs at
                // least 22 children.
                for (int i = 0; i < 22; i++) {
                    // The first and last child grow from the bottom; the 20 children in between
                    // pop in.
                    if (i == 0 || i == 21) {
                        // Create spinner animations
                        anim = AnimationUtils.loadAnimation(activity, R.anim.grow_from_bottom);
                    } else {
                        // Create dot animations
                        anim = AnimationUtils.loadAnimation(activity, R.anim.pop_in);
                    }
                    View temp = dashContainer.getChildAt(i);
                    anim.setStartOffset(delay);
                    temp.startAnimation(anim);

                    // Each child starts 100 ms after the previous one: child 0 at 200 ms, child 1
                    // at 300 ms, child 21 at 2300 ms.
                    delay += 100;
                }
            }
        });
    }

    public static void animateOnboardingScreen3(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LinearLayout barContainer = (LinearLayout) activity.findViewById(R.id.ob_bar_container);
                Animation anim;
                int delay = 200;

                // Ten children, each popping in 125 ms after the last: child 0 at 200 ms, child 9
                // at 200 + 9 × 125 = 1325 ms.
                for (int i = 0; i < 10; i++) {
                    anim = AnimationUtils.loadAnimation(activity, R.anim.pop_in);

                    View temp = barContainer.getChildAt(i);
                    anim.setStartOffset(delay);
                    temp.startAnimation(anim);

                    delay += 125;
                }
            }
        });
    }

    public static void animateOnboardingScreen2(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View rotatorView = activity.findViewById(R.id.ob_rotator_1);

                Animation newAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate);
                // A linear interpolator gives the rotation a constant speed.
                newAnimation.setInterpolator(activity, android.R.anim.linear_interpolator);

                rotatorView.startAnimation(newAnimation);
            }
        });
        // A second runnable for the second rotator; both are queued in this order, so rotator 1
        // starts first.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View rotatorView = activity.findViewById(R.id.ob_rotator_2);

                // false means the set does not impose one shared interpolator, so the rotation
                // keeps its linear interpolator and the fade keeps its own; both children run
                // together.
                AnimationSet set = new AnimationSet(false);
                Animation newAnimation1 = AnimationUtils.loadAnimation(activity, R.anim.rotate);
                Animation newAnimation2 = AnimationUtils.loadAnimation(activity, R.anim.ob_rotator_fade_in);

                newAnimation1.setInterpolator(activity, android.R.anim.linear_interpolator);
                set.addAnimation(newAnimation2);
                set.addAnimation(newAnimation1);

                rotatorView.startAnimation(set);
            }
        });
    }

    public static void animateOnboardingScreen1(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                View imagesView = activity.findViewById(R.id.image_box_1);
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_from_left);
                // The image slide waits 200 ms, while the dot below starts with no offset.
                anim.setStartOffset(200);
                imagesView.startAnimation(anim);

                anim = AnimationUtils.loadAnimation(activity, R.anim.wheel_pop_in);
                View dotView = activity.findViewById(R.id.ob_1_dot);
                // The dot is made visible before its animation starts, so it appears through the
                // pop-in.
                dotView.setVisibility(View.VISIBLE);
                dotView.startAnimation(anim);
            }
        });
    }
}
