/*
 * Manages the address and phone fields of a settings screen for the current user. The constructor
 * binds the seven EditTexts and fills them from the user's stored contact. It then attaches one
 * shared TextWatcher that marks the form as edited. getUpdatedUser reads the fields back and can
 * check that each required one is filled; on the first empty one it posts a toast on the bus and
 * returns null, and otherwise it writes a new contact onto the same User object it was given.
 */
package com.weltatia.mywheel.ui.settings;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.cloud.models.account.Address;
import com.weltatia.mywheel.service.cloud.models.account.UserContact;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.ui.PopupHandler;

public class AddressChanger {
    @Bind(R.id.settings_you_edit_entry_address1)
    protected EditText mAddress1;
    @Bind(R.id.settings_you_edit_entry_address2)
    protected EditText mAddress2;
    @Bind(R.id.settings_you_edit_entry_city)
    protected EditText mCity;
    @Bind(R.id.settings_you_edit_entry_postal_code)
    protected EditText mPostalCode;
    @Bind(R.id.settings_you_edit_entry_country)
    protected EditText mCountry;
    @Bind(R.id.settings_you_edit_entry_state)
    protected EditText mState;
    @Bind(R.id.settings_you_edit_entry_phone)
    protected EditText mPhone;

    protected Activity mActivity;
    protected View mView;
    protected Bus mBus;
    /**
     * This is the same User instance that was passed in; getUpdatedUser changes its contact in
     * place and returns it.
     */
    protected User mCurrentUser;

    /**
     * Becomes true on the first text change in any of the seven fields and is never reset
     * afterwards.
     */
    private boolean addressUpdated = false;

    public AddressChanger(final Activity activity,final View view, User currentUser, Bus bus){
        mActivity = activity;
        mCurrentUser = currentUser;
        mView = view;
        mBus = bus;
        // Binding has to come before populateAddress and the watcher setup, since both use the
        // fields.
        ButterKnife.bind(this, mView);

        // When the constructor runs on the UI thread, runOnUiThread runs the fill at once. The
        // prefilled text is therefore set before the watcher below is attached and does not count
        // as an edit.
        populateAddress();

        // One watcher instance is shared by all seven fields, since only whether anything changed
        // matters, not which field changed.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addressUpdated = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        mAddress1.addTextChangedListener(textWatcher);
        mAddress2.addTextChangedListener(textWatcher);
        mCity.addTextChangedListener(textWatcher);
        mPostalCode.addTextChangedListener(textWatcher);
        mCountry.addTextChangedListener(textWatcher);
        mState.addTextChangedListener(textWatcher);
        mPhone.addTextChangedListener(textWatcher);

    }


    private void populateAddress(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserContact userContact = mCurrentUser.contact;
                // The phone is prefilled whenever a contact exists. A field whose value is null
                // keeps the text the layout gave it.
                if(userContact != null && userContact.getPhoneNumber() != null) mPhone.setText(userContact.getPhoneNumber());
                // Each address part is set only when it is non-null, so an address that lacks a
                // city leaves the city field as the layout defined it.
                if(userContact != null && userContact.getAddress() != null){
                    Address address = userContact.getAddress();
                    if(address.getAddress1() != null) mAddress1.setText(address.getAddress1());
                    if(address.getAddress2() != null) mAddress2.setText(address.getAddress2());
                    if(address.getCity() != null) mCity.setText(address.getCity());
                    if(address.getPostalCode() != null) mPostalCode.setText(address.getPostalCode());
                    if(address.getCountry() != null) mCountry.setText(address.getCountry());
                    if(address.getState() != null) mState.setText(address.getState());
                }
            }
        });
    }

    public User getUpdatedUser(boolean completeCheck){
        String address1 = mAddress1.getText().toString();
        String address2 = mAddress2.getText().toString();
        String city = mCity.getText().toString();
        String postalCode = mPostalCode.getText().toString();
        String country = mCountry.getText().toString();
        String state = mState.getText().toString();
        String phone = mPhone.getText().toString();

        // Fields are checked in a fixed order and only the first empty one is reported; address2
        // is optional. For example, a filled address1 with an empty city posts the empty_city
        // toast and returns null, leaving mCurrentUser unchanged.
        if(completeCheck){
            if(isNullOrEmpty(address1)){
                mBus.post(new PopupHandler.ToastEvent(getString(R.string.empty_address1)));
                return null;
            }
            if(isNullOrEmpty(city)){
                mBus.post(new PopupHandler.ToastEvent(getString(R.string.empty_city)));
                return null;
            }
            if(isNullOrEmpty(postalCode)){
                mBus.post(new PopupHandler.ToastEvent(getString(R.string.empty_postal_code)));
                return null;
            }
            if(isNullOrEmpty(country)){
                mBus.post(new PopupHandler.ToastEvent(getString(R.string.empty_country)));
                return null;
            }
            if(isNullOrEmpty(state)){
                mBus.post(new PopupHandler.ToastEvent(getString(R.string.empty_state)));
                return null;
            }
            if(isNullOrEmpty(phone)){
                mBus.post(new PopupHandler.ToastEvent(getString(R.string.empty_phone)));
                return null;
            }
        }

        // Without completeCheck, empty fields are stored as empty strings, not null.
        Address userAddress = new Address();
        userAddress.setAddress1(address1);
        userAddress.setAddress2(address2);
        userAddress.setCity(city);
        userAddress.setCountry(country);
        userAddress.setState(state);
        userAddress.setPostalCode(postalCode);


        UserContact userContact = new UserContact();
        userContact.setAddress(userAddress);
        userContact.setPhoneNumber(phone);
        // A fresh UserContact replaces the previous contact object as a whole instead of updating
        // it.
        mCurrentUser.contact = userContact;

        return mCurrentUser;
    }

    public void setLastOnEditorActionListener(TextView.OnEditorActionListener listener){
        mPhone.setOnEditorActionListener(listener);
    }

    public boolean isAddressUpdated(){
        return addressUpdated;
    }

    private String getString(int id){
        return mActivity.getString(id);
    }

    /**
     * Text made only of spaces is not empty, so it passes these checks.
     */
    private boolean isNullOrEmpty(String value){
        return value == null || "".equals(value);
    }

}
