package com.weltatia.mywheel.ui.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.sharedui.common.RootActivity;
import com.weltatia.mywheel.sharedui.common.UiUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Locale;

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
    public void theTripsListShowsTheTotalsTheLastTripsMapAndTheTripsByDate() throws Exception {
        rig = new TripsRig();
        rig.serverTrip(System.currentTimeMillis() - 2 * DAY, 60, 20.0);
        rig.serverTrip(System.currentTimeMillis() - 3 * DAY, 120, 30.0);
        Activity root = rig.root;
        Trip ride = rig.rideAndFinish();
        // Once the ride is stored as ended, the list shows its distance without a restart
        RecyclerView list = (RecyclerView) root.findViewById(R.id.trip_list);
        TripsRig.waitFor(() -> rows(list) == 3 && ended(rig, ride) != null && text(list.getChildAt(0),
                R.id.list_item_trip_length).equals(km(ended(rig, ride)).replaceFirst("^0", "") + " km"));
        String km = km(ended(rig, ride));
        assertEquals("3", text(root, R.id.all_trips_summary_trip_number));
        assertEquals("3", text(root, R.id.all_trips_summary_time));
        assertEquals(String.valueOf((int) (50 + ended(rig, ride).distance)), text(root, R.id.all_trips_summary_distance));
        TripListFragment.SampleArrayHeadersAdapter rows = (TripListFragment.SampleArrayHeadersAdapter) list.getAdapter();
        assertNotEquals(rows.getHeaderId(0), rows.getHeaderId(1));
        assertNotEquals(rows.getHeaderId(1), rows.getHeaderId(2));
        // The newest trip, the ride, is drawn on the header map and its card
        TripsRig.waitFor(() -> text(root, R.id.trip_list_last_trip_text).length() > 0
                && text(root, R.id.trip_card_distance).equals(km));
        assertEquals(View.GONE, root.findViewById(R.id.trip_no_points_container).getVisibility());
    }

    @Test
    public void aTripsDetailsAreDownloadedOnceAndDrawnAndShareAsksForStorage() throws Exception {
        rig = new TripsRig();
        Trip ride = rig.rideAndFinish();
        long recorded = rig.pointCount(ride);
        TripsRig.waitFor(() -> rig.events.after(TripSyncer.TripUploadedEvent.class, TripSyncer.TripSyncCompleteEvent.class));
        // The rider leaves the app; then, as on a new phone, nothing of the trip is stored but
        // what the list downloads when the app is opened again
        rig.root.finish();
        rig.dataStore().mOrmLiteDatabaseHelper.clearUserTables();

        Activity root = rig.openApp();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.trip_list);
        // The list downloads the points (each download posts its start and its end; a list
        // reloaded while its trip's map info is not stored yet may download them once more)
        TripsRig.waitFor(() -> rows(list) == 1 && rig.pointCount(ride) >= recorded
                && rig.events.count(FullS3TripDownloader.DownloadingTripPointsEvent.class) % 2 == 0);
        int downloads = rig.events.count(FullS3TripDownloader.DownloadingTripPointsEvent.class);
        list.getChildAt(0).performClick();
        Activity details = rig.follow();
        assertTrue(details instanceof TripDetailsActivity);

        TripsRig.waitFor(() -> details.findViewById(R.id.trip_graph_container).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, details.findViewById(R.id.home_map_container).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.progress_text).getVisibility());
        // The details are drawn from the stored points, with no second download
        assertEquals(downloads, rig.events.count(FullS3TripDownloader.DownloadingTripPointsEvent.class));

        // Share asks for the storage permission first
        details.findViewById(R.id.share_button).performClick();
        TripsRig.idle(1);
        details.findViewById(R.id.enable_permission_button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(details).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Refused, the trip is shared as text
        details.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        rig.follow();
        assertEquals("text/plain", shared(rig).getType());
        // The text carries the card's values: the stored trip's distance, in the rider's units
        String words = shared(rig).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(words, words.contains(String.format(Locale.US, "%.1f km", rig.storedTrips().get(0).distance)));
        // Allowed later in the settings, share sends the card's picture without asking again
        shadowOf(rig.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.findViewById(R.id.share_button).performClick();
        rig.follow();
        Intent picture = shared(rig);
        assertEquals("image/png", picture.getType());
        assertTrue(new File(((Uri) picture.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    /** The ride as stored once it has ended, or null. */
    private static Trip ended(TripsRig rig, Trip ride) throws Exception {
        for (Trip stored : rig.storedTrips()) {
            if (stored.id.equals(ride.id) && stored.stop != null && stored.distance != null) {
                return stored;
            }
        }
        return null;
    }

    private static String km(Trip trip) {
        return UiUtils.getConvertedDistance(trip.distance, User.Units.METRIC);
    }

    /** What the last share chooser the app opened offers to share. */
    private static Intent shared(TripsRig rig) {
        List<Intent> outside = rig.host.outsideIntents();
        Intent chooser = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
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
        Trip deleted = rig.storedTrips().get(0);

        list.getChildAt(0).performLongClick();
        ListView prompt = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        prompt.performItemClick(prompt.getAdapter().getView(0, null, prompt), 0, 0);

        TripsRig.waitFor(() -> rig.storedTrips().size() == 1);
        assertEquals(10.0, rig.storedTrips().get(0).distance, 0.01);
        assertEquals(1, rig.serverTrips().count);
        TripsRig.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Its details, opened once it is gone, say it has no data
        root.startActivity(new Intent(root, TripDetailsActivity.class).putExtra("TRIP_UUID", deleted.id));
        Activity details = rig.follow();
        TripsRig.waitFor(() -> details.findViewById(R.id.trip_details_no_points_container).getVisibility() == View.VISIBLE
                || details.findViewById(R.id.no_gps_data_container_with_gps_off).getVisibility() == View.VISIBLE);
    }

    /** The rows the list shows, laid out at a phone's size. */
    private static int rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildCount();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
