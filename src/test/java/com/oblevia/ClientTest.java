/*
 * Robolectric tests of the client side: the three service tiles, the drivers' list with its
 * distances, calls and orders, and the destination map. Tests share state through the database,
 * the auth session and the app's static fields, so setUp clears them before each test. The helpers
 * write and read database paths and run the main looper, so listeners fire before assertions. Each
 * test builds its screens with Robolectric and checks them through the started intents, the toasts
 * and the database.
 */
package com.oblevia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** The client's service tiles, the drivers' list and the destination map. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {

    @Before
    public void setUp() {
        // Static fields survive between tests in the same JVM, so each one is put back to its
        // starting value here.
        AppState.reset();
        // With fine location already granted, the screens start without a permission request. That
        // request would otherwise show up as a started activity and change what next() returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Welcome.distanceLiv = 0;
        SeeMyannonces.clesA.clear();
    }

    private static void put(String path, Object value) {
        // Setting a null value deletes the node; the test at the end of the tile test uses this to
        // remove a flag entirely.
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        AppState.idle();
    }

    private static Object read(String path) {
        // A one-element array lets the anonymous listener store the snapshot value. The value is
        // only there after AppState.idle() has run the queued callback, so the method returns null
        // for a missing node or when no callback ran.
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        AppState.idle();
        return out[0];
    }

    private static String next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        // Null means nothing more was started.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void eachServiceTileSetsTheModeClearsItsEntriesAndOpensTheDriversList() {
        String uid = AppState.signIn("Client", 0);
        Welcome.userID = uid;
        int[] tiles = {R.id.LTaxi, R.id.LJakarta, R.id.LLivreur};
        String[] modes = {"Taxi", "Jakarta", "Livreur"};
        // For each tile, Demandes and Confirmed entries are first seeded under the user. After the
        // click, the whole Reservations/<mode> node must be gone, so the tile removes both entries
        // and leaves nothing else there.
        for (int t = 0; t < 3; t++) {
            put("Reservations/" + modes[t] + "/Demandes/" + uid, "x");
            put("Reservations/" + modes[t] + "/Confirmed/" + uid, "x");
            // A fresh Client per tile, because each click navigates away and consumes the started
            // intent.
            Client client = Robolectric.buildActivity(Client.class).setup().get();
            AppState.idle();
            assertEquals("Choisissez votre service", ((TextView) client.findViewById(R.id.tvmsg)).getText().toString());
            client.findViewById(tiles[t]).performClick();
            assertEquals(modes[t], Welcome.Mode);
            assertNull(read("Reservations/" + modes[t]));
            assertEquals(SeeMyannonces.class.getName(), next(client));
        }
        // Visible/Taxi set to "no" and Visible/Livreur deleted: the test expects that neither tile
        // opens the list in these two states.
        put("Visible/Taxi", "no");
        put("Visible/Livreur", null);
        Client client = Robolectric.buildActivity(Client.class).setup().get();
        AppState.idle();
        client.findViewById(R.id.LTaxi).performClick();
        client.findViewById(R.id.LLivreur).performClick(); // no flag at all: nothing happens
        assertNull(next(client));
    }

    private SeeMyannonces listTwoTaxis() {
        Welcome.Mode = "Taxi";
        Welcome.MyLat = 14.7;
        Welcome.MyLng = -17.4;
        // Both drivers share the client's longitude. d1 is 0.02° and d2 is 0.05° of latitude north
        // of the client; the list is expected to show them as 2.0 km and 6.0 km.
        put("Reservations/Taxi/Taxi/d1", new GPScoord("Moussa", "771111111", 14.72, -17.4, "d1", 1L, 0));
        put("Reservations/Taxi/Taxi/d2", new GPScoord("Fatou", "772222222", 14.75, -17.4, "d2", 1L, 0));
        SeeMyannonces list = Robolectric.buildActivity(SeeMyannonces.class).setup().get();
        AppState.idle();
        return list;
    }

    private static View row(SeeMyannonces list, int i) {
        RecyclerView rv = list.findViewById(R.id.recyclerA);
        // A RecyclerView creates view holders only during layout. Without measure and layout,
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void theListShowsTheModesDriversWithTheirDistanceAndOpensTheMap() {
        AppState.signIn("Client", 0);
        SeeMyannonces list = listTwoTaxis();
        // clesA is the static list of driver keys backing the list, in key order. setUp clears it
        // because it would otherwise keep entries from earlier tests.
        assertEquals(java.util.Arrays.asList("d1", "d2"), SeeMyannonces.clesA);
        String[][] shown = {{"Moussa", "Distance : 2.0 km"}, {"Fatou", "Distance : 6.0 km"}};
        for (int i = 0; i < 2; i++) {
            assertEquals(shown[i][0], ((TextView) row(list, i).findViewById(R.id.name)).getText().toString());
            assertEquals(shown[i][1], ((TextView) row(list, i).findViewById(R.id.distance)).getText().toString());
        }
        list.findViewById(R.id.destinationA).performClick();
        assertEquals(MapsC.class.getName(), next(list));
    }

    @Test
    public void aSignedInTapLogsTheCallOrdersTheDriverAndDials() {
        String uid = AppState.signIn("Client", 0);
        // CALL_PHONE is granted here, so the tap dials at once instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        SeeMyannonces list = listTwoTaxis();
        // Row 1 is the second driver, d2, with phone 772222222.
        row(list, 1).performClick();
        AppState.idle();
        // Calls must hold a single log entry whose text ends with " called " and the dialled
        // number. Orders sit under Commandes/<driver key> with a generated child key, so the only
        // value is taken.
        Map<?, ?> calls = (Map<?, ?>) read("Reservations/Taxi/Calls");
        assertEquals(1, calls.size());
        assertTrue(calls.values().iterator().next().toString().endsWith(" called 772222222"));
        Map<?, ?> orders = (Map<?, ?>) read("Reservations/Taxi/Commandes/d2");
        Map<?, ?> order = (Map<?, ?>) orders.values().iterator().next();
        assertEquals(uid, order.get("cid"));
        assertEquals("d2", order.get("tid"));
        // A new order starts unconfirmed ("No"); DriverTest shows the driver's actions turning it
        // into "Yes".
        assertEquals("No", order.get("confirm"));
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:772222222", call.getDataString());
    }

    @Test
    public void withoutCallPermissionATapAsksForItAndDoesNotDial() {
        AppState.signIn("Client", 0);
        SeeMyannonces list = listTwoTaxis();
        row(list, 0).performClick();
        AppState.idle();
        // Robolectric records the permission request and also reports it as a started activity
        // with ACTION_REQUEST_PERMISSIONS. The null that follows shows no ACTION_CALL was started.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(list).getNextStartedActivity().getAction());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aSignedOutTapOrDestinationButtonOpensLogin() {
        // No signIn call here, so both the row and the destination button see a signed-out user.
        SeeMyannonces list = listTwoTaxis();
        row(list, 0).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Veuillez vous inscrire pour utiliser "));
        assertEquals(LoginT.class.getName(), next(list));
        // The signed-out tap leaves no order behind.
        assertNull(read("Reservations/Taxi/Commandes"));
        list.findViewById(R.id.destinationA).performClick();
        assertEquals(LoginT.class.getName(), next(list));
        assertNull(next(list));
    }

    private static void fix(LocationManager lm, double lat, double lng) {
        // The main looper is moved 1.5 s forward before each fix, and the fix is stamped with the
        // current wall-clock and elapsed-realtime values.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        AppState.idle();
    }

    @Test
    public void theMapCentresOnTheSecondFixAndATapPicksTheDestination() throws Exception {
        AppState.signIn("Client", 0);
        Welcome.Mode = "Taxi";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsC maps = Robolectric.buildActivity(MapsC.class).setup().get();
        AppState.idle();
        LocationManager lm = (LocationManager) maps.getSystemService(Context.LOCATION_SERVICE);
        fix(lm, 14.69, -17.44);
        // The first fix leaves MyLat at 0 and only the second one is stored, as the test name
        // states.
        assertEquals(0, Welcome.MyLat, 0);
        fix(lm, 14.7, -17.4);
        assertEquals(14.7, Welcome.MyLat, 0);
        Button prompt = maps.findViewById(R.id.buttonclient2);
        // Polls for at most 30 × 100 ms = 3 s of real time, running main-looper work after each
        // sleep, until the prompt becomes visible.
        for (int i = 0; i < 30 && prompt.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            AppState.idle();
        }
        assertEquals("Slectionner la destination sur cette carte", prompt.getText().toString());
        SupportMapFragment fragment = (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.mapclient);
        LatLng[] centre = new LatLng[1];
        // The map callback is queued on the main looper, so centre[0] is only set after the idle
        // call below.
        fragment.getMapAsync(m -> centre[0] = m.getCameraPosition().target);
        AppState.idle();
        assertEquals(14.7, centre[0].latitude, 0);
        assertEquals(-17.4, centre[0].longitude, 0);

        View map = fragment.getView();
        // The tap lands 200 dp right of the map centre, converted to pixels with the screen
        // density, at the vertical centre. DOWN and UP at the same point make a single tap.
        float x = map.getWidth() / 2f + 200 * map.getResources().getDisplayMetrics().density;
        float y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // For this tapped point the screen toasts "4.0 km" and switches the prompt to the
        // validation text; validating stores 4.0 in distanceLiv.
        assertEquals("4.0 km", ShadowToast.getTextOfLatestToast());
        assertEquals("Valider cette destination", prompt.getText().toString());
        prompt.performClick();
        assertEquals(4.0, Welcome.distanceLiv, 0);
        assertEquals(SeeMyannonces.class.getName(), next(maps));

        // The call button is expected to set distanceLiv to 1000 and open the list again.
        maps.findViewById(R.id.buttonCall).performClick();
        assertEquals(1000, Welcome.distanceLiv, 0);
        assertEquals(SeeMyannonces.class.getName(), next(maps));
    }

    @Test
    public void aClosedMapNoLongerWaitsForTheFix() throws Exception {
        AppState.signIn("Client", 0);
        Welcome.Mode = "Taxi";
        ActivityController<MapsC> maps = Robolectric.buildActivity(MapsC.class).setup();
        AppState.idle();
        // The screen is taken through pause, stop and destroy before the coordinates that it waits
        // for are set.
        maps.pause().stop().destroy();
        Welcome.MyLat = 14.7;
        Welcome.MyLng = -17.4;
        Thread.sleep(1500);
        AppState.idle();
        // Even after 1.5 s of real time and an idle, the destroyed screen keeps its prompt
        // invisible.
        assertEquals(View.INVISIBLE, maps.get().findViewById(R.id.buttonclient2).getVisibility());
    }
}
