/*
 * Stand-in for recyclerview-animators' FadeInDownAnimator (jp.wasabeef.recyclerview.animators).
 * The only version a registry here serves (1.1.0) implements the RecyclerView.ItemAnimator of an
 * older support library and fails with 25.3.1's (AbstractMethodError on animateAppearance). Only
 * the constructor the app calls; added rows fade in, as the support library's own item animator
 * does, with the durations the app sets.
 */
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class FadeInDownAnimator extends DefaultItemAnimator {
}
