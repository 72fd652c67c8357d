package com.weltatia.mywheel.ui.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.TripsRig;
import com.weltatia.mywheel.service.cloud.api_client.FullS3TripDownloader;
import com.weltatia.mywheel.service.cloud.data.trips.TripSyncer;
import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.sharedui.common.RootActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Jobs: the trips list, a trip's details and deleting a trip, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class TripScreensTest {

    private TripsRig rig;

    @After
    public void end() {
        if (rig != null) {
            rig.stop();
        }
    }

    private static final long DAY = 24 * 3600000L;

    @Test
    public void aRiderWithoutTripsSeesNoTrips() throws Exception {
        rig = new TripsRig();
        Activity root = rig.root;
        TripsRig.waitFor(() -> root.findViewById(R.id.not_trips_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.trip_list_content_container).getVisibility());
    }

    @Test
    public void aTripDeletedFromTheListIsGoneFromTheServerAndThePhone() throws Exception {
        rig = new TripsRig();
        rig.serverTrip(System.currentTimeMillis() - DAY, 60, 20.0);
        rig.serverTrip(System.currentTimeMillis() - 2 * DAY, 60, 10.0);
        rig.downloadTrips();
        Activity root = rig.openApp();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.trip_list);
        TripsRig.waitFor(() -> rows(list) == 2);

        list.getChildAt(0).performLongClick();
        ListView prompt = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        prompt.performItemClick(prompt.getAdapter().getView(0, null, prompt), 0, 0);

        TripsRig.waitFor(() -> rig.storedTrips().size() == 1);
        assertEquals(10.0, rig.storedTrips().get(0).distance, 0.01);
        assertEquals(1, rig.serverTrips().count);
        TripsRig.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    /** The rows the list shows, laid out at a phone's size. */
    private static int rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildCount();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
