/*
 * Drives the account screens through their views and checks three results: the next started
 * activity, the latest toast and what was stored in FirebaseDatabase. AppState resets shared state
 * before each test. AppState.idle runs pending callbacks, so each helper starts or clicks and then
 * idles before results are read. read() fetches the raw value at a path, after idling, for the
 * assertions on stored data.
 */
package com.oblevia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign in, register, forgotten password, account, rates, profile update. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the state AppState.reset sets up and not
        // from one left by an earlier test.
        AppState.reset();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() creates, starts, resumes and shows the activity; idling afterwards lets
        // listeners registered in onCreate deliver their first data before the views are read.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        AppState.idle();
        return activity;
    }

    /** Clicks a view of the activity and returns the screen it asked to open, or null. */
    private static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppState.idle();
        // getNextStartedActivity consumes the recorded intent, so each click reports only a screen
        // started since the last one was taken.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object read(String path) {
        // The array lets the anonymous listener pass its value out; it stays null if onCancelled
        // fires or the path holds nothing.
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { out[0] = snapshot.getValue(); }
            public void onCancelled(DatabaseError error) { }
        });
        AppState.idle();
        return out[0];
    }

    /** LoginT with an existing, signed-out account Taxi@test.sn / secret1. */
    private static LoginT login() {
        // Creates the Taxi account and then signs it out, so the tests using it must sign in
        // through the screen.
        AppState.signIn("Taxi", 0);
        FirebaseAuth.getInstance().signOut();
        LoginT login = start(LoginT.class, null);
        type(login, R.id.emailT, "Taxi@test.sn");
        return login;
    }

    @Test
    public void signInWithTheRightPasswordOpensWelcome() {
        LoginT login = login();
        type(login, R.id.passwordT, "secret1");
        assertEquals(Welcome.class.getName(), click(login, R.id.LoginT));
        assertEquals("Taxi@test.sn", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void emptyFieldSendsNothingAndWrongPasswordIsClearedWithAToast() {
        LoginT login = login();
        type(login, R.id.passwordT, "  ");
        // A password of only spaces is empty after trimming, so nothing is sent and no toast
        // appears.
        assertNull(click(login, R.id.LoginT));
        assertNull(ShadowToast.getLatestToast());
        // The button was freed: the next tap is sent, not answered with "please wait".
        type(login, R.id.passwordT, "wrong");
        // With the wrong password the screen stays, shows the error toast and empties the password
        // field.
        assertNull(click(login, R.id.LoginT));
        assertEquals("Vérifiez vos informations de connection", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(login, R.id.passwordT));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void offlineSignInGivesTheConnectionToast() {
        LoginT login = login();
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is marked disconnected, which is what leads LoginT to the connection toast
        // here, with no user signed in afterwards.
        for (NetworkInfo info : cm.getAllNetworkInfo()) shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        type(login, R.id.passwordT, "secret1");
        assertNull(click(login, R.id.LoginT));
        assertEquals("Vérifiez votre connexion internet !", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void registerFromLoginStoresTheProfileAndOpensWelcome() {
        LoginT login = start(LoginT.class, null);
        login.findViewById(R.id.RegisterT).performClick();
        // The intent LoginT recorded is used to build RegisterT, so the screen starts as it would
        // from the link.
        RegisterT register = start(RegisterT.class, shadowOf(login).getNextStartedActivity());
        type(register, R.id.nameR, "Fall");
        type(register, R.id.surnameR, "Moussa");
        type(register, R.id.phoneR, "771112233");
        type(register, R.id.emailR, "moussa@test.sn");
        type(register, R.id.passwordR, "secret2");
        // Clicking the radio button checks it; its label "Livreur" becomes the stored number.
        register.findViewById(R.id.rLivreur).performClick();
        assertEquals(Welcome.class.getName(), click(register, R.id.registerR));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> profile = (Map<?, ?>) read("Clients/" + uid);
        assertEquals("Fall", profile.get("name"));
        assertEquals("Moussa", profile.get("surname"));
        assertEquals("771112233", profile.get("phone"));
        assertEquals("moussa@test.sn", profile.get("email"));
        assertEquals("Livreur", profile.get("number"));
    }

    @Test
    public void registerWithAnEmptyFieldOrATakenEmailWritesNothing() {
        // Creates the account for the taken e-mail, then signs out so that RegisterT starts with
        // no user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("pris@test.sn", "secret1");
        FirebaseAuth.getInstance().signOut();
        RegisterT register = start(RegisterT.class, null);
        type(register, R.id.nameR, "Fall");
        type(register, R.id.phoneR, "771112233");
        type(register, R.id.emailR, "pris@test.sn");
        type(register, R.id.passwordR, "secret2");
        // The surname is still blank, so this first tap stops at the field check.
        assertNull(click(register, R.id.registerR));
        assertEquals("Veuillez remplir tous les champs", ShadowToast.getTextOfLatestToast());
        type(register, R.id.surnameR, "Moussa");
        // All fields are filled now; account creation fails on the taken e-mail, so nothing is
        // written.
        assertNull(click(register, R.id.registerR));
        assertEquals("Inscription impossible, vérifiez vos informations", ShadowToast.getTextOfLatestToast());
        // Clients holds nothing at all, so neither tap wrote a profile.
        assertNull(read("Clients"));
    }

    @Test
    public void forgottenPasswordToastsEachOutcomeAndBackReturnsToLogin() {
        AppState.signIn("Client", 0);
        LoginT login = start(LoginT.class, null);
        login.findViewById(R.id.forget_password_linkT).performClick();
        ForgetPasswordT forget = start(ForgetPasswordT.class, shadowOf(login).getNextStartedActivity());
        type(forget, R.id.emailF, "Client@test.sn");
        // The return value is ignored because a reset only shows a toast and opens no screen.
        click(forget, R.id.resetF);
        assertEquals("Un e-mail de réinitialisation vous a été envoyé", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.emailF, "inconnu@test.sn");
        click(forget, R.id.resetF);
        assertEquals("Adresse e-mail inconnue", ShadowToast.getTextOfLatestToast());
        // onBackPressed is called directly instead of through a key event.
        forget.onBackPressed();
        assertEquals(LoginT.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountShowsTheProfileAndOpensTheDriverScreens() {
        AppState.signIn("Taxi", 0);
        // Set by hand because this test opens AccountActivity without going through Welcome.
        Welcome.Mode = "Taxi";
        AccountActivity account = start(AccountActivity.class, null);
        assertEquals("Awa Diop", text(account, R.id.input_username));
        assertEquals("770000000", text(account, R.id.input_userphone));
        assertEquals("Taxi@test.sn", text(account, R.id.input_userEmail));
        // Each click consumes its own intent, so l1, l2 and the close button are checked
        // independently of one another.
        assertEquals(MesTarifs.class.getName(), click(account, R.id.l1));
        assertEquals(Credit.class.getName(), click(account, R.id.l2));
        assertEquals(Welcome.class.getName(), click(account, R.id.close_profile_btn));
    }

    @Test
    public void ratesAndCreditAreForDriversOnly() {
        AppState.signIn("Client", 0);
        Welcome.Mode = "Client";
        AccountActivity account = start(AccountActivity.class, null);
        assertNull(click(account, R.id.l1));
        assertEquals("Entrée réservée aux DRIVERS", ShadowToast.getTextOfLatestToast());
        // Cleared so the second assertion cannot pass on the toast from the first click.
        ShadowToast.reset();
        assertNull(click(account, R.id.l2));
        assertEquals("Entrée réservée aux DRIVERS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateFromAccountSavesNameSurnameAndPhone() {
        String uid = AppState.signIn("Client", 0);
        AccountActivity account = start(AccountActivity.class, null);
        // Opened through the update button, so AccountActivity stays alive underneath and can be
        // checked after the save.
        account.findViewById(R.id.updateProfile).performClick();
        UpdateActivity update = start(UpdateActivity.class, shadowOf(account).getNextStartedActivity());
        assertEquals("Awa", text(update, R.id.nameU));
        assertEquals("Diop", text(update, R.id.surnameU));
        assertEquals("770000000", text(update, R.id.phoneU));
        type(update, R.id.surnameU, "Ndiaye");
        type(update, R.id.phoneU, "781234567");
        click(update, R.id.saveU);
        // Saving finishes the screen at once; the read that follows idles first, so the writes
        // have been applied when it runs.
        assertTrue(update.isFinishing());
        Map<?, ?> profile = (Map<?, ?>) read("Clients/" + uid);
        assertEquals("Ndiaye", profile.get("surname"));
        assertEquals("781234567", profile.get("phone"));
        assertEquals("Client@test.sn", profile.get("email"));
        // AccountActivity, still alive, now shows the new surname, so its display followed the
        // write.
        assertEquals("Awa Ndiaye", text(account, R.id.input_username));
    }

    @Test
    public void livreurRatesShowThreeRowsAndStoreABlankAsNull() {
        String uid = AppState.signIn("Livreur", 0);
        Welcome.Mode = "Livreur";
        MesTarifs rates = start(MesTarifs.class, null);
        assertEquals(View.VISIBLE, rates.findViewById(R.id.RLmoyen).getVisibility());
        assertEquals(View.VISIBLE, rates.findViewById(R.id.RLgros).getVisibility());
        type(rates, R.id.et1, "100");
        // Padded on purpose: the stored value must come out trimmed as "300".
        type(rates, R.id.et3, " 300 ");
        assertEquals(Welcome.class.getName(), click(rates, R.id.Valider));
        Map<?, ?> tarifs = (Map<?, ?>) read("Clients/" + uid + "/MesTarifs");
        assertEquals("100", tarifs.get("t1"));
        // et2 was left blank, so t2 is absent from the stored map rather than stored as an empty
        // string; Firebase does not keep null children.
        assertTrue(tarifs.containsKey("t3") && !tarifs.containsKey("t2"));
        assertEquals("300", tarifs.get("t3"));
    }

    @Test
    public void otherModesShowOneRateAndSignedOutOpensLogin() {
        // There is no signIn in this test, so no user is current.
        Welcome.Mode = "Taxi";
        MesTarifs rates = start(MesTarifs.class, null);
        assertEquals("Votre tarif", text(rates, R.id.petit));
        assertEquals(View.INVISIBLE, rates.findViewById(R.id.RLmoyen).getVisibility());
        assertEquals(View.INVISIBLE, rates.findViewById(R.id.RLgros).getVisibility());
        type(rates, R.id.et1, "150");
        // With no user signed in, Valider opens LoginT and writes no rates.
        assertEquals(LoginT.class.getName(), click(rates, R.id.Valider));
        assertNull(read("Clients"));
    }

    @Test
    public void aRefusedRatesWriteToastsOnceAndTheScreenStays() {
        AppState.signIn("Taxi", 0);
        Welcome.Mode = "Taxi";
        MesTarifs rates = start(MesTarifs.class, null);
        // From here on, writes under Clients are refused, so the save in MesTarifs fails.
        FirebaseDatabase.denyWrites("Clients");
        type(rates, R.id.et1, "150");
        rates.findViewById(R.id.Valider).performClick();
        // Runs at most five tasks instead of calling idle(), so repeated failure callbacks would
        // leave the looper busy and fail the next assertion.
        for (int i = 0; i < 5 && !shadowOf(getMainLooper()).isIdle(); i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertTrue(shadowOf(getMainLooper()).isIdle());
        assertEquals("Enregistrement échoué, veuillez réessayer", ShadowToast.getTextOfLatestToast());
        // After the failure the screen does not finish, so the driver can try again.
        assertFalse(rates.isFinishing());
    }
}
