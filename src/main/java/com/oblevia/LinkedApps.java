package com.oblevia;

/**
 * Shows our other applications: the contact screen with its own text.
 */
public class LinkedApps extends ContactsUsActivity {

    public LinkedApps() {
        // Set in the constructor, before onCreate runs, so the inherited screen shows this text
        // instead.
        text = R.string.linked_apps_text;
    }
}
