/*
 * Stand-in for the support library's dynamic-animation SpringAnimation (android.support.animation).
 * Only the members the app calls: the spring comes to rest at its final position (see
 * DynamicAnimation).
 */
package android.support.animation;

import android.view.View;

public final class SpringAnimation extends DynamicAnimation<SpringAnimation> {

    private final SpringForce mSpring;

    public SpringAnimation(View view, ViewProperty property, float finalPosition) {
        super(view, property);
        mSpring = new SpringForce(finalPosition);
    }

    public SpringForce getSpring() {
        return mSpring;
    }

    @Override
    float getEndValue() {
        return mSpring.getFinalPosition();
    }
}
