/*
 * Stand-in for the support library's dynamic-animation SpringForce (android.support.animation).
 * Only the members the app calls; the spring keeps its settings and its final position.
 */
package android.support.animation;

public final class SpringForce {

    private final float mFinalPosition;
    private float mStiffness;
    private float mDampingRatio;

    SpringForce(float finalPosition) {
        mFinalPosition = finalPosition;
    }

    public SpringForce setStiffness(float stiffness) {
        mStiffness = stiffness;
        return this;
    }

    public SpringForce setDampingRatio(float dampingRatio) {
        mDampingRatio = dampingRatio;
        return this;
    }

    public float getFinalPosition() {
        return mFinalPosition;
    }
}
