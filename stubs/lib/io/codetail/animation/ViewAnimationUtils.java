/*
 * Stand-in for CircularReveal's ViewAnimationUtils (io.codetail.animation), which no registry here
 * serves. Only the member the app calls; it hands on to the platform's circular reveal, which
 * every SDK this app runs on has.
 */
package io.codetail.animation;

import android.animation.Animator;
import android.view.View;

public class ViewAnimationUtils {

    public static Animator createCircularReveal(View view, int centerX, int centerY,
            float startRadius, float endRadius) {
        return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                startRadius, endRadius);
    }
}
