/*
 * Tests the QR-code and booth-map tabs of MainActivity and, at the end, parses booth JSON
 * directly. tab() builds the main activity once per test, keeps it in the main field, turns the
 * pager and returns the first attached fragment of the wanted type, so repeated calls reuse one
 * activity. State is read from preferences, from private fields through ReflectionHelpers, and
 * from Robolectric's location-manager and permission shadows. The location tests set providers and
 * permissions before the map tab opens, then answer permission requests by calling
 * onRequestPermissionsResult directly.
 */
package com.norrerio.snapshot;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.norrerio.snapshot.activities.MainActivity;
import com.norrerio.snapshot.app.SnapshotApp;
import com.norrerio.snapshot.fragments.LocationsFragment;
import com.norrerio.snapshot.fragments.QRCodeFragment;
import com.norrerio.snapshot.model.Booth;
import com.norrerio.snapshot.push.GcmListenerService;
import com.norrerio.snapshot.utils.PrefsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12 and 13: the QR code tab and the booth map tab of the main screen.
 */
public class QrAndMapTest extends AppTestBase {

    /**
     * JUnit creates a new test instance per test, so this starts null in each test; tab() or the
     * test itself fills it.
     */
    private MainActivity main;

    private <T extends Fragment> T tab(int position, Class<T> type) {
        main = main != null ? main : Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(position);
        // Idling lets the pager's fragment transactions run before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first fragment of the requested type and fails the test if none is attached.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + position);
    }

    @Test
    public void qrTabFetchesRefreshesAndRefetchesWhenTheSessionExpires() {
        logInAs("mona@example.com");
        QRCodeFragment qr = tab(1, QRCodeFragment.class);
        waitFor("the QR code", PrefsUtils::isQRCodeAlreadyDownloaded);
        ImageView image = (ImageView) qr.getView().findViewById(R.id.imageView);
        // The flag is set before the image is drawn, so the drawable is awaited separately.
        waitFor("the QR image", () -> image.getDrawable() != null);
        String first = PrefsUtils.getQRCodeData();

        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // Refreshing must fetch a code different from the first one.
        waitFor("a new QR code", () -> PrefsUtils.isQRCodeAlreadyDownloaded() && !first.equals(PrefsUtils.getQRCodeData()));
        String second = PrefsUtils.getQRCodeData();

        // The server's session-expired push is not queued as an upload notification, and it makes
        // the tab fetch yet another code.
        Intent expired = new Intent().putExtra("from", "snapshot-server")
                .putExtra("message", "Sorry, your session has expired! Please regenerate QR code.");
        Robolectric.buildService(GcmListenerService.class, expired).create().startCommand(0, 1);
        assertTrue(GcmListenerService.pushList.isEmpty());
        waitFor("the QR code after the push", () -> PrefsUtils.isQRCodeAlreadyDownloaded() && !second.equals(PrefsUtils.getQRCodeData()));
    }

    @Test
    public void aStoredQrCodeShowsWithoutARequestUntilLogout() throws Exception {
        server.addImage("nils@example.com", "IMG_1.jpg", jpeg());
        logInAs("nils@example.com");
        PrefsUtils.saveQRCode("c3RvcmVk");
        QRCodeFragment qr = tab(1, QRCodeFragment.class);
        // A code stored before the tab opens is handed straight to the QR view's private "data"
        // field, with no fetch.
        assertEquals("c3RvcmVk", ReflectionHelpers.getField(qr.getView().findViewById(R.id.qr_view), "data"));
        waitFor("the gallery, loaded with the tab", () -> !db().getGalleryList().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Loading the gallery leaves the stored code unchanged.
        assertEquals("c3RvcmVk", PrefsUtils.getQRCodeData());
        PrefsUtils.setUnLogged();
        // Marking the user logged out also clears the downloaded-QR flag.
        assertFalse(PrefsUtils.isQRCodeAlreadyDownloaded());
    }

    private static ShadowLocationManager locations() {
        return shadowOf((LocationManager) SnapshotApp.getContext().getSystemService(Context.LOCATION_SERVICE));
    }

    private static GoogleMap map(LocationsFragment locationsFragment) {
        return ReflectionHelpers.getField(locationsFragment, "map");
    }

    @Test
    public void mapShowsBoothsFramedWithTheUsersLocation() {
        logInAs("olga@example.com");
        // Permission and GPS are in place before the activity is built, so the map fragment can
        // register a location listener.
        shadowOf(SnapshotApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // The device reports a location at once, before the map is handed over and the booths.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.09);
        here.setLongitude(5.12);
        locations().getLocationUpdateListeners().get(0).onLocationChanged(here);
        LocationsFragment booths = tab(2, LocationsFragment.class);
        // The test server supplies three booths; the markers appear asynchronously after the map
        // is handed over.
        waitFor("the booths", () -> map(booths).getMarkers().size() == 3);
        assertEquals("Snapshot Central Station", map(booths).getMarkers().get(0).getTitle());
        // The camera bounds must contain both the user's location and the other asserted point.
        assertTrue(map(booths).getCamera().bounds.contains(new LatLng(52.09, 5.12)));
        assertTrue(map(booths).getCamera().bounds.contains(new LatLng(51.9225, 4.4792)));
        assertTrue(map(booths).isMyLocationEnabled());
    }

    @Test
    public void mapAsksForLocationPermissionAndOffersSettingsWhenLocationIsOff() {
        logInAs("pia@example.com");
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, a granted permission leads to the dialog that offers the
        // location settings.
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        tab(2, LocationsFragment.class);
        // Opening the map tab asks for fine location.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        shadowOf(SnapshotApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(gps.isShowing());
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        // Started intents are drained until the location-settings one appears; if none is found,
        // the loop reaches null and the test fails with an exception.
        while (!Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(main).getNextStartedActivity();
        }
    }

    @Test
    public void aSecondAskIsAnsweredEmptyAndCoarseLocationAloneStartsUpdates() {
        logInAs("rita@example.com");
        // A stored code keeps the QR tab from fetching one that would land in a later test.
        PrefsUtils.saveQRCode("c3RvcmVk");
        // GPS is on but no permission is granted, so opening the tab only requests it.
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationsFragment booths = tab(2, LocationsFragment.class);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // While a request is open, Android answers another one at once with no results.
        booths.startLocationUpdates();
        // No location listener is registered while the first request is unanswered.
        assertTrue(locations().getLocationUpdateListeners().isEmpty());

        shadowOf(SnapshotApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // Fine location is denied and only coarse location is granted, which is still enough to
        // register a location listener.
        assertFalse(locations().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void boothsParseUntilTheFirstBadEntry() throws Exception {
        // The second entry lacks its description and coordinates, so parsing stops there and the
        // valid third entry is dropped too.
        List<Booth> booths = Booth.getBoothsFromJson(new JSONObject("{\"Data\":["
                + "{\"Id\":1,\"Label\":\"A\",\"Description\":\"a\",\"Latitude\":1.5,\"Longitude\":2.5},"
                + "{\"Id\":2,\"Label\":\"B\"},"
                + "{\"Id\":3,\"Label\":\"C\",\"Description\":\"c\",\"Latitude\":3,\"Longitude\":4}]}"));
        assertEquals(1, booths.size());
        assertEquals(2.5, booths.get(0).longitude, 0);
        assertEquals("A", booths.get(0).label);
        // An object without a "Data" array gives an empty list instead of an exception.
        assertTrue(Booth.getBoothsFromJson(new JSONObject()).isEmpty());
        assertNotEquals(0, booths.get(0).id);
    }
}
