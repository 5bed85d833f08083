package com.oblevia;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows how to contact us, with its link clickable as Welcome does with "ccm".
 */
public class ContactsUsActivity extends AppCompatActivity {

    /**
     * The string resource this screen shows; LinkedApps sets its own.
     */
    int text = R.string.contact_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activity_text is shared with LinkedApps, which changes only the text field.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        TextView textInfo = (TextView) findViewById(R.id.textInfo);
        // The resource holds HTML; the movement method on the next line makes its links respond to
        // taps.
        textInfo.setText(Html.fromHtml(getString(text)));
        textInfo.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
