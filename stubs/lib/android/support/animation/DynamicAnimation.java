/*
 * Stand-in for the support library's dynamic-animation DynamicAnimation (android.support.animation),
 * which no registry here serves. Only the members the app calls. An animation started here sets its
 * property to the end value on the next main-looper turn and then tells its end listeners.
 */
package android.support.animation;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

public abstract class DynamicAnimation<T extends DynamicAnimation<T>> {

    public static final ViewProperty TRANSLATION_Y = new ViewProperty() {
        @Override
        void setValue(View view, float value) {
            view.setTranslationY(value);
        }
    };

    final View mView;
    final ViewProperty mProperty;
    float mStartVelocity;
    private final ArrayList<OnAnimationEndListener> mEndListeners = new ArrayList<>();

    DynamicAnimation(View view, ViewProperty property) {
        mView = view;
        mProperty = property;
    }

    @SuppressWarnings("unchecked")
    public T addEndListener(OnAnimationEndListener listener) {
        if (!mEndListeners.contains(listener)) {
            mEndListeners.add(listener);
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setStartVelocity(float startVelocity) {
        mStartVelocity = startVelocity;
        return (T) this;
    }

    public void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                float value = getEndValue();
                mProperty.setValue(mView, value);
                for (OnAnimationEndListener listener : new ArrayList<>(mEndListeners)) {
                    listener.onAnimationEnd(DynamicAnimation.this, false, value, 0f);
                }
            }
        });
    }

    abstract float getEndValue();

    public abstract static class ViewProperty {
        abstract void setValue(View view, float value);
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value,
                float velocity);
    }
}
