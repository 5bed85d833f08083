/*
 * Checks the Welcome screen under Robolectric: its greeting, whether an update dialog opens
 * depending on a version code written to the Firebase database, and which activity each of its two
 * buttons starts. Each test calls AppState.reset before it runs, and launch calls AppState.idle
 * after setup, so every assertion reads the screen only after that step.
 */
package com.oblevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launch screen and its two buttons when signed out. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Before
    public void setUp() {
        AppState.reset();
    }

    private Welcome launch() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        AppState.idle();
        return welcome;
    }

    @Test
    public void showsTheMessageAndNoUpdateDialogAtTheSameVersion() {
        Welcome welcome = launch();
        assertEquals("Bienvenue", ((TextView) welcome.findViewById(R.id.wmsg)).getText().toString());
        // getLatestDialog gives null when no dialog has been created, so this proves no update
        // dialog appeared at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewerPublishedVersionOpensTheUpdateDialog() {
        // Writes 111 under Visible/code before launch; the test expects Welcome to read it as a
        // newer published version and open the dialog.
        FirebaseDatabase.getInstance().getReference().child("Visible").child("code").setValue(111);
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.alertmaj);
        assertEquals(true, dialog.isShowing());
        assertEquals(true, text.getText().toString().endsWith(" a évolué,\nveuillez la mettre à jour en allant sur GOOGLE PLAY"));
    }

    @Test
    public void signedOutButtonsOpenClientAndLogin() {
        Welcome welcome = launch();
        welcome.findViewById(R.id.button1).performClick();
        // getNextStartedActivity removes the intent it returns, so each assertion sees only the
        // start caused by the click just made.
        assertEquals(Client.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // A fresh Welcome is built so the second button is clicked on a newly launched screen.
        welcome = launch();
        welcome.findViewById(R.id.button2).performClick();
        assertEquals(LoginT.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
