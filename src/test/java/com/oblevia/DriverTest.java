/*
 * Robolectric tests of the driver side: publishing the position, the orders list, the client map,
 * the alert service and the credit screen. Credit is used as an expiry time in milliseconds:
 * later() puts it a day ahead, and a past value counts as expired. Orders are written under
 * Reservations/Taxi/Commandes/<driver uid>, and the screens are opened from the intents that
 * Welcome starts, so each step uses what the previous step produced. The last test runs a local
 * payment server and polls the status text in real time.
 */
package com.oblevia;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.Arrays;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import payment.PaymentServer;

/** A signed-in driver publishes, gets orders, sees the client, is alerted, checks credit. */
@RunWith(RobolectricTestRunner.class)
public class DriverTest {

    /**
     * Shared application, used to grant permissions, reach system services and read started
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Path prefix "Reservations/Taxi/Commandes/<uid>/" set by taxiWithOrders; order() appends the
     * key to it.
     */
    private String orders;

    @Before
    public void setUp() {
        AppState.reset();
        SeeMyCommands.clesC.clear();
        // Static coordinates and phone of the command adapter persist across tests, so they are
        // cleared.
        MyCommandAdapter.CLat = MyCommandAdapter.CLng = 0;
        MyCommandAdapter.Cphone = null;
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, CALL_PHONE);
    }

    /**
     * Now plus 86,400,000 ms, i.e. one day ahead, returned as a double to match the profile's
     * credit type.
     */
    private static double later() { return System.currentTimeMillis() + 86_400_000d; }

    private static DatabaseReference db(String path) { return FirebaseDatabase.getInstance().getReference().child(path); }

    private static Object read(String path) {
        Object[] out = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        AppState.idle();
        return out[0];
    }

    private static String text(View parent, int id) { return ((TextView) parent.findViewById(id)).getText().toString(); }

    private static Welcome launch() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        AppState.idle();
        return welcome;
    }

    /** Launches Welcome, feeds a location fix, then launches Welcome again as the app would. */
    private Welcome launchWithFix(String mode, double credit) {
        // The first launch runs with the signed-in profile before any fix exists. The fix is then
        // fed to the shared LocationManager, and the second launch is the one returned.
        AppState.signIn(mode, credit);
        launch();
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(14.6937); loc.setLongitude(-17.4441);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        AppState.idle();
        return launch();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A missing start makes getNextStartedActivity return null, and the test then fails with a
        // NullPointerException instead of an assertion message.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Signs in a Taxi driver with credit valid for a day and builds the orders prefix from the
     * returned uid.
     */
    private void taxiWithOrders() { orders = "Reservations/Taxi/Commandes/" + AppState.signIn("Taxi", later()) + "/"; }

    private void order(String key, String name, String phone, String confirm) {
        // The write is not idled here. Callers either launch a screen or call AppState.idle(), and
        // that delivers it.
        db(orders + key).setValue(new InfoCom(name, phone, 14.7, -17.4, "c" + key, "t", 0, confirm, "10:00"));
    }

    private SeeMyCommands openOrders() {
        taxiWithOrders();
        order("a", "Moussa", "771111111", "No");
        order("b", "Fatou", "772222222", "Yes");
        Welcome welcome = launch();
        welcome.findViewById(R.id.button2).performClick();
        // The screen is built from the intent Welcome actually started, so any extras it carries
        // reach SeeMyCommands.
        SeeMyCommands screen = Robolectric.buildActivity(SeeMyCommands.class, next(welcome, SeeMyCommands.class)).setup().get();
        AppState.idle();
        return screen;
    }

    private static View row(SeeMyCommands screen, int i) {
        return ((RecyclerView) screen.findViewById(R.id.recyclerC)).findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void driverWithCreditPublishesAtLaunchAndStartsTheAlert() {
        double credit = later();
        launchWithFix("Taxi", credit);
        String uid = Welcome.userID;
        // The profile's mode Taxi publishes under Reservations/Taxi/Taxi/<uid>, with the fed
        // latitude.
        assertEquals(14.6937, (Double) read("Reservations/Taxi/Taxi/" + uid + "/lat"), 1e-9);
        assertNull(read("Reservations/Livreur"));
        Intent s = shadowOf(app).getNextStartedService();
        assertEquals(ClientAlert.class.getName(), s.getComponent().getClassName());
        // The alert service receives the driver's uid, mode, credit as a string, last name and
        // phone from the profile.
        assertEquals(Arrays.asList(uid, "Taxi", String.valueOf(credit), "Diop", "770000000"), Arrays.asList(s.getStringExtra("userid"),
                s.getStringExtra("Mode"), s.getStringExtra("credit"), s.getStringExtra("Name"), s.getStringExtra("Phone")));

        AppState.reset();
        // A Jakarta driver is expected to publish under Reservations/Livreur/Livreur, not under a
        // Jakarta node.
        launchWithFix("Jakarta", later());
        assertEquals(-17.4441, (Double) read("Reservations/Livreur/Livreur/" + Welcome.userID + "/lng"), 1e-9);
    }

    @Test
    public void driverButtonPublishesAndOpensOrdersButRefusesAClient() {
        Welcome welcome = launchWithFix("Taxi", later());
        // The launch already published the position. Removing it first makes the next assertion
        // prove that button2 publishes again.
        db("Reservations").removeValue();
        welcome.findViewById(R.id.button2).performClick();
        assertNotNull(read("Reservations/Taxi/Taxi/" + Welcome.userID));
        next(welcome, SeeMyCommands.class);

        AppState.reset();
        AppState.signIn("Client", 0);
        welcome = launch();
        welcome.findViewById(R.id.button2).performClick();
        // A client profile gets a refusal toast and no navigation.
        assertEquals("Entrée réservée aux DRIVERS", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void ordersAreListedInKeyOrderUnconfirmedInRedAndKeptCurrent() {
        SeeMyCommands screen = openOrders();
        assertEquals(Arrays.asList("a", "b"), SeeMyCommands.clesC);
        assertEquals("Moussa", text(row(screen, 0), R.id.name));
        // An unconfirmed order ("No") has a colored background, and the confirmed one has none.
        assertEquals(0xFFF8958E, ((ColorDrawable) row(screen, 0).getBackground()).getColor());
        assertNull(row(screen, 1).getBackground());

        // An order added while the screen is open must appear as a third row, so the list follows
        // later database changes.
        order("c", "Ali", "773333333", "No");
        AppState.idle();
        assertEquals(Arrays.asList("a", "b", "c"), SeeMyCommands.clesC);
        assertEquals("Ali", text(row(screen, 2), R.id.name));
    }

    @Test
    public void phoneIconConfirmsLogsAndDials() {
        SeeMyCommands screen = openOrders();
        row(screen, 0).findViewById(R.id.phone).performClick();
        // Tapping the phone icon on row 0 confirms order "a". The Confirmed log ends with the
        // driver's profile phone, " called ", and the client's phone.
        assertEquals("Yes", read(orders + "a/confirm"));
        String log = (String) ((Map<?, ?>) read("Reservations/Taxi/Confirmed")).values().iterator().next();
        assertTrue(log, log.endsWith(": 770000000 called 771111111"));
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:771111111", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void imageConfirmsAndMapsComShowsAndCallsTheClient() {
        SeeMyCommands screen = openOrders();
        row(screen, 0).findViewById(R.id.contactimage).performClick();
        assertEquals("Yes", read(orders + "a/confirm"));
        MapsCom maps = Robolectric.buildActivity(MapsCom.class, next(screen, MapsCom.class)).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.mapcom)).getMapAsync(m -> map[0] = m);
        AppState.idle();
        // Both the single marker and the camera target must sit at the order's coordinates 14.7,
        // -17.4.
        assertEquals("[lat/lng: (14.7,-17.4)] lat/lng: (14.7,-17.4)", Arrays.asList(map[0].getMarkers().get(0).getPosition())
                + " " + map[0].getCameraPosition().target);

        maps.findViewById(R.id.callCom).performClick();
        assertEquals("tel:771111111", shadowOf(maps).getNextStartedActivity().getDataString());
    }

    @Test
    public void alertCountsUnconfirmedOrdersAndStopsPastCredit() {
        taxiWithOrders();
        // Orders a and b stay unconfirmed and c is confirmed, so the alert should count 2.
        for (String k : new String[] {"a", "b", "c"}) order(k, k, "77", k.equals("c") ? "Yes" : "No");
        Welcome welcome = launch();
        Intent intent = shadowOf(app).getNextStartedService();
        // The service is built from the intent Welcome started, so it gets the same extras the app
        // passes.
        Robolectric.buildService(ClientAlert.class, intent).create().startCommand(0, 1);
        AppState.idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("2 Client(s) dans votre secteur",
                shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Opening the orders clears notification 1.
        welcome.findViewById(R.id.button2).performClick();
        assertNull(shadowOf(nm).getNotification(1));

        // A credit one second in the past makes the service stop itself without posting a
        // notification.
        intent.putExtra("credit", String.valueOf(System.currentTimeMillis() - 1000d));
        ClientAlert expired = Robolectric.buildService(ClientAlert.class, intent).create().startCommand(0, 2).get();
        AppState.idle();
        assertTrue(shadowOf(expired).isStoppedBySelf());
        assertNull(shadowOf(nm).getNotification(1));
    }

    /**
     * Polls every 20 ms of real time, running main-looper work each round, until the text differs
     * from old or the time runs out. It returns whatever is shown then, so an unchanged text means
     * no update arrived in time.
     */
    private static String awaitChange(TextView status, String old, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (status.getText().toString().equals(old) && System.currentTimeMillis() < end) {
            AppState.idle();
            Thread.sleep(20);
        }
        return status.getText().toString();
    }

    @Test
    public void expiredCreditPublishesNothingAndOpensCreditWhichChecksAPaymentByToken() throws Exception {
        // Local payment server on port 8089. It is stopped in finally, so the port is freed even
        // when an assertion fails.
        PaymentServer server = new PaymentServer(8089);
        try {
            // A credit that ended a minute ago sends Welcome to Credit, and nothing is published
            // and no alert service starts.
            Welcome welcome = launchWithFix("Taxi", System.currentTimeMillis() - 60_000d);
            Credit credit = Robolectric.buildActivity(Credit.class, next(welcome, Credit.class)).setup().get();
            assertNull(read("Reservations"));
            assertNull(shadowOf(app).getNextStartedService());
            assertTrue(text(credit.getWindow().getDecorView(), R.id.creditEnd).startsWith("Votre crédit a pris fin le "));

            TextView status = credit.findViewById(R.id.statusP);
            // With an empty token, the check only toasts and the status stays empty for the whole
            // 500 ms wait.
            credit.findViewById(R.id.checkP).performClick();
            assertEquals("Veuillez saisir le code du paiement", ShadowToast.getTextOfLatestToast());
            assertEquals("", awaitChange(status, "", 500));

            ((EditText) credit.findViewById(R.id.tokenP)).setText("T1");
            credit.findViewById(R.id.checkP).performClick();
            // Token T1 reports pending until the server marks it paid. A second check then shows
            // completed.
            assertEquals("Statut du paiement : pending", awaitChange(status, "", 5000));
            server.markPaid("T1");
            credit.findViewById(R.id.checkP).performClick();
            assertEquals("Statut du paiement : completed", awaitChange(status, "Statut du paiement : pending", 5000));
        } finally {
            server.stop();
        }
    }
}
