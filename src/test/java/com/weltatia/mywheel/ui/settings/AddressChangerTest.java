/*
 * Runs the address form's check on a real inflated layout. The test object is registered on an
 * Otto bus to catch the toasts that AddressChanger posts. getUpdatedUser(true) demands every field
 * and returns null without touching the User when one is missing. getUpdatedUser(false) keeps a
 * partial form. A passing check writes into the same User passed to the constructor.
 */
package com.weltatia.mywheel.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.ui.PopupHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The address form's check, as registration runs it (complete) and the You screen (not). */
@RunWith(RobolectricTestRunner.class)
public class AddressChangerTest {

    /**
     * Each ToastEvent's msg, in posting order. The test reads the first one and the total count.
     */
    private final List<String> mToasts = new ArrayList<>();

    @Subscribe public void onToast(PopupHandler.ToastEvent event) {
        mToasts.add(event.msg);
    }

    @Test
    public void aCompleteCheckNamesTheFirstMissingFieldAndAPartialFormIsStillKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View form = activity.getLayoutInflater().inflate(R.layout.fragment_settings_you_edit, null);
        // ThreadEnforcer.ANY drops Otto's main-thread check, so posting and delivery happen on the
        // test's thread.
        Bus bus = new Bus(ThreadEnforcer.ANY);
        bus.register(this);
        User user = new User();
        AddressChanger changer = new AddressChanger(activity, form, user, bus);
        changer.mAddress1.setText("1 Main St");
        changer.mCity.setText("Oslo");
        changer.mPostalCode.setText("0150");
        changer.mCountry.setText("NO");
        changer.mState.setText("Oslo");

        // The phone is the only empty field here, so a complete check must fail, with the
        // empty_phone message as its first toast. It must also leave user.contact null.
        assertNull(changer.getUpdatedUser(true));
        assertEquals(activity.getString(R.string.empty_phone), mToasts.get(0));
        assertNull(user.contact);

        changer.mCity.setText("");
        // A partial check accepts an emptied city and stores it as an empty string rather than
        // failing.
        assertEquals("", changer.getUpdatedUser(false).contact.getAddress().getCity());

        changer.mCity.setText("Oslo");
        changer.mPhone.setText("555 0101");
        assertEquals("Oslo", changer.getUpdatedUser(true).contact.getAddress().getCity());
        assertEquals("555 0101", user.contact.getPhoneNumber());
        // Only the failed complete check posted a toast; the partial check and the passing one
        // added none.
        assertEquals(1, mToasts.size());
    }
}
