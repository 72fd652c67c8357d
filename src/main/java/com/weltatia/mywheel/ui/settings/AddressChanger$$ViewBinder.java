/*
 * Binds and unbinds the seven address and phone EditText fields of an AddressChanger through
 * ButterKnife. bind looks up each view by id in the source, casts it to EditText and stores it in
 * the target's field. unbind sets those fields back to null, so the target stops referring to the
 * views.
 */
package com.weltatia.mywheel.ui.settings;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.weltatia.mywheel.R;

public class AddressChanger$$ViewBinder<T extends AddressChanger> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    Object view;
    view = finder.findRequiredView(source, R.id.settings_you_edit_entry_address1, "field 'mAddress1'");
    target.mAddress1 = (EditText) finder.castView((View) view, R.id.settings_you_edit_entry_address1, "field 'mAddress1'");
    view = finder.findRequiredView(source, R.id.settings_you_edit_entry_address2, "field 'mAddress2'");
    target.mAddress2 = (EditText) finder.castView((View) view, R.id.settings_you_edit_entry_address2, "field 'mAddress2'");
    view = finder.findRequiredView(source, R.id.settings_you_edit_entry_city, "field 'mCity'");
    target.mCity = (EditText) finder.castView((View) view, R.id.settings_you_edit_entry_city, "field 'mCity'");
    view = finder.findRequiredView(source, R.id.settings_you_edit_entry_postal_code, "field 'mPostalCode'");
    target.mPostalCode = (EditText) finder.castView((View) view, R.id.settings_you_edit_entry_postal_code, "field 'mPostalCode'");
    view = finder.findRequiredView(source, R.id.settings_you_edit_entry_country, "field 'mCountry'");
    target.mCountry = (EditText) finder.castView((View) view, R.id.settings_you_edit_entry_country, "field 'mCountry'");
    view = finder.findRequiredView(source, R.id.settings_you_edit_entry_state, "field 'mState'");
    target.mState = (EditText) finder.castView((View) view, R.id.settings_you_edit_entry_state, "field 'mState'");
    view = finder.findRequiredView(source, R.id.settings_you_edit_entry_phone, "field 'mPhone'");
    target.mPhone = (EditText) finder.castView((View) view, R.id.settings_you_edit_entry_phone, "field 'mPhone'");
  }

  @Override
  public void unbind(T target) {
    // Only the seven bound fields are cleared, and nothing else on the target is touched.
    target.mAddress1 = null;
    target.mAddress2 = null;
    target.mCity = null;
    target.mPostalCode = null;
    target.mCountry = null;
    target.mState = null;
    target.mPhone = null;
  }
}
