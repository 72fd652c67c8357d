/*
 * Profile edit screen for the user's first name, last name, address and avatar. User events from
 * the bus set mCurrentUser and rebuild the address editor and the name watchers in updateUi. Any
 * name edit raises informationUpdated, and onDestroy calls saveChanges, which copies the names
 * into the user produced by AddressChanger and saves it through SpUserManager. Tapping the
 * change-avatar view starts AvatarChanger for a result. On RESULT_OK, the returned Uri is decoded
 * to a Bitmap, handed to SpUserManager.changeAvatar, and reported with a toast. Avatar update
 * events redraw the image as a circle through Picasso.
 */
package com.weltatia.mywheel.ui.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.sharedui.common.CircleTransform;
import com.weltatia.mywheel.sharedui.common.UiUtils;
import com.weltatia.mywheel.ui.AvatarChanger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

public class SettingsYouFragment extends ProfileRootFragment {

    /**
     * Set during onCreate by the activity's dagger component, so it is null before that call.
     */
    @Inject
    public SpUserManager mSpUserManager;
    /**
     * Stays null until the first user event arrives, and updateUi does nothing while it is null.
     */
    private User mCurrentUser = null;
    /**
     * This is set only by the name watcher and is never cleared in this class, so one edit keeps
     * saveChanges eligible for the rest of the fragment's life.
     */
    private boolean informationUpdated = false;
    /**
     * Keeps the watcher attached last, so that the next updateUi can detach it before attaching a
     * new one.
     */
    private TextWatcher mNameWatcher;
    /**
     * Remains null until a user has been shown, and saveChanges treats null as nothing to save.
     */
    protected AddressChanger mAddressChanger;

    @Bind(R.id.settings_you_edit_entry_firstname)
    protected EditText mFirstname;
    @Bind(R.id.settings_you_edit_entry_lastname)
    protected EditText mLastName;
    @Bind(R.id.settings_you_edit_avatar)
    protected ImageView mAvatar;

    /**
     * onActivityResult uses this code to recognise the result coming back from AvatarChanger.
     */
    private static final int AVATAR_REQUEST_CODE = 42;

    /**
     * Attached to the last address field. On the Done action it hides the keyboard and consumes
     * the event; any other action returns false, so normal handling continues.
     */
    private class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(final TextView v, final int actionId,
            final KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                handled = true;
            }
            return handled;
        }
    }

    @Subscribe
    public void onUserAvaterUpdate(SpUserManager.UserAvatarUpdateEvent userAvatarUpdateEvent) {
        // A null filename makes displayAvatar show the placeholder image instead.
        displayAvatar(userAvatarUpdateEvent.getFilename());
    }

    @Subscribe
    public void onUserChanged(SpUserManager.NewUserEvent event) {
        mCurrentUser = event.getUser();
        updateUi();
    }

    @Subscribe
    public void onUserUpdated(SpUserManager.UserPropertyChangedEvent event) {
        mCurrentUser = event.getUser();
        updateUi();
    }

    @OnClick(R.id.back)
    public void onBack() {
        onBackPressed();
    }

    /**
     * Each call builds a new AddressChanger over mRootView and replaces the previous one, so
     * saveChanges only ever consults the latest one.
     */
    private void updateUi() {
        if(mCurrentUser != null) {
            mAddressChanger = new AddressChanger(getActivity(), mRootView, mCurrentUser, mBus);
            mAddressChanger.setLastOnEditorActionListener(new DoneOnEditorActionListener());
            // The old watcher is detached first, so that repeated user events do not stack several
            // watchers on the same fields.
            mFirstname.removeTextChangedListener(mNameWatcher);
            mLastName.removeTextChangedListener(mNameWatcher);

            // getActivity returns null once the fragment is detached, so the text is only set
            // while it is added.
            if (isAdded()) {
                // runOnUiThread runs the task at once on the main thread and otherwise posts it.
                // When posted, these setText calls land after the new watcher below has been
                // attached.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null name leaves the field's existing text unchanged instead of
                        // clearing it.
                        if (mCurrentUser.firstName != null) {
                            mFirstname.setText(mCurrentUser.firstName);
                        }
                        if (mCurrentUser.lastName != null) {
                            mLastName.setText(mCurrentUser.lastName);
                        }
                    }
                });
            }

            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // Any text change counts as an edit, including text written by setText while
                    // this watcher is attached.
                    informationUpdated = true;
                }

                @Override
                public void afterTextChanged(final Editable s) {}
            };

            mFirstname.addTextChangedListener(textWatcher);
            mLastName.addTextChangedListener(textWatcher);
            mNameWatcher = textWatcher;
        }
    }

    /**
     * A filename is resolved through getFileStreamPath, the app's private files directory. A null
     * filename loads the placeholder drawable, and both cases are cropped to a circle.
     */
    private void displayAvatar(final String filename) {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (filename != null) {
                        Picasso.with(getActivity()).load(getActivity().getFileStreamPath(filename)).transform(new CircleTransform()).into(mAvatar);
                    } else {
                        Picasso.with(getActivity()).load(R.drawable.profile_placeholder_icon).transform(new CircleTransform()).into(mAvatar);
                    }
                }
            });
        }
    }

    private void editAvatar() {
        // The result comes back through onActivityResult with AVATAR_REQUEST_CODE.
        startActivityForResult(new Intent(getActivity(), AvatarChanger.class), AVATAR_REQUEST_CODE);
    }

    /**
     * openInputStream throws FileNotFoundException when the Uri cannot be opened, which leads to a
     * log entry and the failure toast. The finally block closes the stream even if decoding
     * throws, and a failure to close is only logged.
     */
    public void handleCropResult(Uri resultUri) {
        try {
            ContentResolver contentResolver = getActivity().getContentResolver();
            InputStream inputStream = contentResolver.openInputStream(resultUri);
            Bitmap bitmap;
            try {
                bitmap = decodeStream(inputStream);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        SpLog.i(SettingsYouFragment.class.getSimpleName(), "Unable to close cropped image stream", e);
                    }
                }
            }
            changeAvatar(bitmap);
        } catch (FileNotFoundException e) {
            SpLog.i(SettingsYouFragment.class.getSimpleName(), "Unable to save cropped image result", e);
            toastFailure();
        }
    }

    private void changeAvatar(Bitmap bitmap) {
        // The outcome is reported only through the toasts in this handler's two callbacks.
        mSpUserManager.changeAvatar(bitmap, new IResultHandler<Void>() {
            @Override
            public void handleResult(Void result) {
                toastSuccess();
            }

            @Override
            public void handleException(Exception exception) {
                toastFailure();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, and request codes other than the avatar one, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case AVATAR_REQUEST_CODE:
                    handleCropResult(data.getData());
                    break;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CoreServiceActivity)getActivity()).getSpDaggerComponent().inject(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        // Tags the screen for analytics each time the view is created.
        SegmentUtils.tagScreen("PROFILE_CATEGORY", "Settings You Edit", getContext());
        // mRootView has to be assigned before super.onCreateView runs. The view returned is
        // whatever super returns.
        mRootView = inflater.inflate(R.layout.fragment_settings_you_edit, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Adjust-resize makes the window shrink when the keyboard opens, so the keyboard does not
        // cover the edit fields.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending edits are saved when the fragment is destroyed. The soft-input mode is reset
        // only while the activity is still reachable.
        saveChanges();
        if (isAdded()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set again on every resume; setting it again just replaces the previous
        // one.
        mRootView.findViewById(R.id.settings_you_edit_change_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                editAvatar();
            }
        });
    }

    protected void saveChanges() {
        // No user was ever loaded, so there is nothing to save
        if (mAddressChanger == null) {
            return;
        }
        // Nothing is saved unless a name was edited or AddressChanger reports an address change.
        if (informationUpdated || mAddressChanger.isAddressUpdated()) {
            final User updatedUser = mAddressChanger.getUpdatedUser(false);
            // A null user from AddressChanger skips the save. Otherwise the current field text
            // overwrites both names, and the save result is ignored because the handler passed is
            // null.
            if (updatedUser != null) {
                updatedUser.firstName = mFirstname.getText().toString();
                updatedUser.lastName = mLastName.getText().toString();
                mSpUserManager.saveUser(updatedUser, null);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public Bitmap decodeStream(InputStream inputStream) {
        // BitmapFactory returns null when the stream cannot be decoded.
        return BitmapFactory.decodeStream(inputStream);
    }

    protected void toastFailure() {
        // The Handler is bound to the main looper of the injected context, so the toast is shown
        // on the main thread even when a result callback arrives on another thread.
        Handler handler = new Handler(mContext.getMainLooper());
        UiUtils.toast(handler, R.string.avatar_change_failure, mContext);
    }

    protected void toastSuccess() {
        Handler handler = new Handler(mContext.getMainLooper());
        UiUtils.toast(handler, R.string.avatar_change_success, mContext);
    }
}
