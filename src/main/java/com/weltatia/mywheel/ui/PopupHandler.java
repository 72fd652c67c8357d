/*
 * Turns ToastEvent and PopupEvent objects posted on the Otto bus into a long toast or an alert
 * dialog on whatever activity the application reports as current. The constructor registers the
 * instance with the bus, so the handlers fire for posts made after construction, and each handler
 * moves onto that activity's UI thread before building any view.
 */
package com.weltatia.mywheel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.application.SpApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shows toasts and popups posted on the bus.
 */
@Singleton
public class PopupHandler {

    private final SpApplication mSpApplication;

    @Inject
    public PopupHandler( SpApplication spApplication, Bus bus ) {

        mSpApplication = spApplication;

        // Registering here means that events posted before this object exists are not delivered to
        // it.
        bus.register(this);
    }

    @Subscribe
    public void onToastEvent( final ToastEvent event ) {

        // The current activity is looked up again inside run, so the toast attaches to whichever
        // activity is current when the runnable executes.
        mSpApplication.getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Toast.makeText(
                        mSpApplication.getCurrentActivity(),
                        event.msg,
                        Toast.LENGTH_LONG
                ).show();
            }
        });
    }

    @Subscribe
    public void onPopupEvent( PopupEvent event ) {

        showPopup(event.title, event.msg );
    }

    private void showPopup( final String title, final String msg ) {

        mSpApplication.getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(mSpApplication.getCurrentActivity())
                    .setMessage(msg)
                    .setPositiveButton(mSpApplication.getCurrentActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // close
                        }
                    });

                // A null title leaves the dialog untitled, showing only the message and the OK
                // button, which closes it through the dialog's default button behaviour.
                if (title != null) {
                    builder.setTitle(title);
                }

                builder.show();
            }
        });
    }

    public static class ToastEvent {

        public final String msg;

        public ToastEvent( String msg ) {
            this.msg = msg;
        }
    }

    public static class PopupEvent {

        public final String title;
        public final String msg;

        public PopupEvent( String title, String msg ) {
            this.title = title;
            this.msg = msg;
        }
    }
}
