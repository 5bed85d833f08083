package com.oblevia;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drawers, options-menu sign-out, permission chains and location settings. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() {
        AppState.reset();
    }

    private static <T extends Activity> T launch(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        AppState.idle();
        return activity;
    }

    /** Taps a drawer item and returns what the screen started. */
    private static Intent tap(Activity activity, int navView, int item) {
        ((NavigationView) activity.findViewById(navView)).getMenu().performIdentifierAction(item, 0);
        AppState.idle();
        // Null when the item started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void welcomeDrawerOpensHomeLoginAndContactAndLogsOut() {
        // Each tap uses a fresh Welcome, because tap() consumes the started intent. Signed out,
        // the user item opens LoginT.
        assertEquals(Welcome.class.getName(), name(tap(launch(Welcome.class), R.id.nav_view, R.id.nav_home)));
        assertEquals(LoginT.class.getName(), name(tap(launch(Welcome.class), R.id.nav_view, R.id.nav_user)));
        assertEquals(ContactsUsActivity.class.getName(), name(tap(launch(Welcome.class), R.id.nav_view, R.id.nav_contact)));

        AppState.signIn("Client", 0);
        Welcome welcome = launch(Welcome.class);
        // Logout signs the user out, restarts Welcome and finishes the current one.
        assertEquals(Welcome.class.getName(), name(tap(welcome, R.id.nav_view, R.id.nav_logout)));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void clientDrawerOpensAccountShareRateAndLinkedApps() {
        AppState.signIn("Client", 0);
        assertEquals(AccountActivity.class.getName(), name(tap(launch(Client.class), R.id.nav_viewclient, R.id.nav_user)));
        assertEquals(LinkedApps.class.getName(), name(tap(launch(Client.class), R.id.nav_viewclient, R.id.nav_w)));

        Intent chooser = tap(launch(Client.class), R.id.nav_viewclient, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share item wraps a text intent in a chooser; the shared text is the wrapped intent's
        // EXTRA_TEXT.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("\nJe vous invite à utiliser "));
        assertTrue(text.endsWith("\n\nhttps://play.google.com/store/apps/details?id=com.oblevia\n\n"));

        // Without checkActivities, starting the market link succeeds, so its URI is what gets
        // recorded.
        assertEquals("market://details?id=com.oblevia", tap(launch(Client.class), R.id.nav_viewclient, R.id.nav_rate).getDataString());
        // No store app: the market link is refused and the web page (made resolvable here) opens.
        String web = "https://play.google.com/store/apps/details?id=com.oblevia/";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        // Only an intent that matches this exact URI resolves, so the web URL must equal the one
        // the screen opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION); // no permission screen
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so the market link fails and the web fallback is recorded
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(web, tap(launch(Client.class), R.id.nav_viewclient, R.id.nav_rate).getDataString());
    }

    @Test
    public void backClosesTheOpenDrawerFirstThenTheScreen() {
        Client client = launch(Client.class);
        DrawerLayout drawer = client.findViewById(R.id.client);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        client.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame that ends the closing slide
        AppState.idle();
        // The first back only closes the drawer; the second finishes the screen.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(client.isFinishing());
        client.onBackPressed();
        assertTrue(client.isFinishing());
    }

    @Test
    public void contactAndLinkedAppsShowTheirTextWithAClickableLink() {
        String[][] expected = {{"Écrivez-nous", "mailto:contact@example.com"}, {"nos autres applications", "https://apps.example/"}};
        Activity[] screens = {launch(ContactsUsActivity.class), launch(LinkedApps.class)};
        for (int i = 0; i < 2; i++) {
            TextView text = screens[i].findViewById(R.id.textInfo);
            assertTrue(text.getText().toString().contains(expected[i][0]));
            // LinkMovementMethod makes the URL spans tappable; the first span's target is
            // compared.
            assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
            URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
            assertEquals(expected[i][1], links[0].getURL());
        }
    }

    @Test
    public void welcomeMenuSignOutStopsTheDriverAlertAndClosesTheTask() {
        // A Taxi driver with credit valid for a day, so Welcome starts the alert service.
        AppState.signIn("Taxi", System.currentTimeMillis() + 86_400_000L);
        Welcome welcome = launch(Welcome.class);
        assertEquals(ClientAlert.class.getName(), name(shadowOf(welcome).getNextStartedService()));
        shadowOf(welcome).getNextStoppedService(); // the stop on entry
        shadowOf(welcome).clickMenuItem(R.id.menu_sign_out);
        AppState.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Menu sign-out stops the alert service again, clears the session and finishes Welcome.
        assertEquals(ClientAlert.class.getName(), name(shadowOf(welcome).getNextStoppedService()));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void menuSignOutClosesClientMesTarifsAndMapsC() {
        AppState.signIn("Client", 0);
        for (Class<? extends Activity> screen : java.util.List.of(Client.class, MesTarifs.class, MapsC.class)) {
            // Each earlier iteration signed the user out, so the client signs in again before
            // every screen.
            FirebaseAuth.getInstance().signInWithEmailAndPassword("Client@test.sn", "secret1");
            Activity activity = launch(screen);
            shadowOf(activity).clickMenuItem(R.id.menu_sign_out);
            AppState.idle();
            assertNull(screen.getSimpleName(), FirebaseAuth.getInstance().getCurrentUser());
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    /** Answers the last permission request and returns the request that follows it, if any. */
    private static ShadowActivity.PermissionsRequest answer(Activity activity, int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
        ShadowActivity.PermissionsRequest next = shadowOf(activity).getLastRequestedPermission();
        // Robolectric keeps the last request object; the same instance means the reply triggered
        // no new request.
        return next == asked ? null : next;
    }

    @Test
    public void welcomeAsksLocationThenPhoneState() {
        Welcome welcome = launch(Welcome.class);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                shadowOf(welcome).getLastRequestedPermission().requestedPermissions);
        // The app-level grant makes later permission checks pass; the answer below only calls the
        // callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        assertArrayEquals(new String[]{READ_PHONE_STATE}, answer(welcome, PERMISSION_GRANTED).requestedPermissions);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(14.7);
        fix.setLongitude(-17.4);
        shadowOf((LocationManager) welcome.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppState.idle();
        // The simulated fix reaches Welcome.Lat once location is granted.
        assertEquals(14.7, Welcome.Lat, 0); // updates start once location is granted
        // Denying phone state ends the chain with a toast.
        assertNull(answer(welcome, PERMISSION_DENIED));
        assertEquals("Permission refusée, vous ne pourrez pas contacter les autres utilisateurs.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clientAsksLocationThenAudioThenPhoneState() {
        // Client asks for location, then audio, then phone state, one request after each answer.
        Client client = launch(Client.class);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                shadowOf(client).getLastRequestedPermission().requestedPermissions);
        assertArrayEquals(new String[]{RECORD_AUDIO}, answer(client, PERMISSION_GRANTED).requestedPermissions);
        assertArrayEquals(new String[]{READ_PHONE_STATE}, answer(client, PERMISSION_GRANTED).requestedPermissions);
        assertNull(answer(client, PERMISSION_DENIED));
        assertEquals("Permission refusée, vous ne pourrez accéder à notre service.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapsCToastsTheCallPhoneAnswer() {
        AppState.signIn("Client", 0);
        MapsC maps = launch(MapsC.class);
        // Each click asks for CALL_PHONE, because answer() never grants it at app level, and each
        // answer is toasted.
        maps.findViewById(R.id.buttonCall).performClick();
        assertArrayEquals(new String[]{CALL_PHONE}, shadowOf(maps).getLastRequestedPermission().requestedPermissions);
        answer(maps, PERMISSION_DENIED);
        assertEquals("Permission refusée, vous ne pourrez accéder à ce service.", ShadowToast.getTextOfLatestToast());
        maps.findViewById(R.id.buttonCall).performClick();
        answer(maps, PERMISSION_GRANTED);
        assertEquals("Permission acceptée...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpsOffStartsTheResolutionAndWelcomeHandlesItsAnswer() {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider disabled, Welcome starts a resolution through an IntentSender with
        // request code 3.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Welcome welcome = launch(Welcome.class);
        assertEquals(3, shadowOf(welcome).getLastIntentSenderRequest().requestCode);

        // Accepting the resolution finishes Welcome and starts a new Welcome.
        welcome.onActivityResult(3, Activity.RESULT_OK, null);
        assertTrue(welcome.isFinishing());
        assertEquals(Welcome.class.getName(), name(shadowOf(welcome).getNextStartedActivity()));

        welcome = launch(Welcome.class);
        // Cancelling it shows the GPS dialog, and its confirm button finishes the screen.
        welcome.onActivityResult(3, Activity.RESULT_CANCELED, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Votre GPS n'est pas activé,\nvous ne pourrez malheureusement pas utiliser nos services",
                ((TextView) dialog.findViewById(R.id.alertmaj)).getText().toString());
        dialog.findViewById(R.id.compris).performClick();
        assertTrue(welcome.isFinishing());
    }
}
