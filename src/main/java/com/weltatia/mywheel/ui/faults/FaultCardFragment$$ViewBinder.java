/*
 * Connects a FaultCardFragment to its inflated card view. It casts the cause, solution,
 * fault-number and rollover views into the fragment's fields, and makes the rollover container
 * call onRecalibratingClick when tapped, with debouncing. The unbind method clears all four
 * fields.
 */
package com.weltatia.mywheel.ui.faults;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class FaultCardFragment$$ViewBinder<T extends FaultCardFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fault_cause, "field 'mCause'");
    target.mCause = finder.castView(view, R.id.fault_cause, "field 'mCause'");
    view = finder.findRequiredView(source, R.id.fault_solution, "field 'mSolution'");
    target.mSolution = finder.castView(view, R.id.fault_solution, "field 'mSolution'");
    view = finder.findRequiredView(source, R.id.fault_numbers, "field 'mFaults'");
    target.mFaults = finder.castView(view, R.id.fault_numbers, "field 'mFaults'");
    // The rollover container is both stored in a field and given the click listener, which is why
    // its description names a field and a method.
    view = finder.findRequiredView(source, R.id.rollover_container, "field 'mRolloverContainer' and method 'onRecalibratingClick'");
    target.mRolloverContainer = finder.castView(view, R.id.rollover_container, "field 'mRolloverContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRecalibratingClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mCause = null;
    target.mSolution = null;
    target.mFaults = null;
    target.mRolloverContainer = null;
  }
}
