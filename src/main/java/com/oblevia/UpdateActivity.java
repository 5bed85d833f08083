/*
 * Loads the signed-in user's Profile once to prefill three fields. On save it writes each trimmed
 * field to its own child of Clients/<uid>, leaving email, number, credit and the other children
 * untouched. The three setValue calls are issued separately, and the screen finishes without
 * waiting for any of them.
 */
package com.oblevia;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Edits the name, surname and phone of Clients/<uid>. Finishing returns to AccountActivity, which
 * stays under this screen.
 */
public class UpdateActivity extends AppCompatActivity {

    private EditText nameU, surnameU, phoneU;
    DatabaseReference reference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        nameU = (EditText) findViewById(R.id.nameU);
        surnameU = (EditText) findViewById(R.id.surnameU);
        phoneU = (EditText) findViewById(R.id.phoneU);

        reference = FirebaseDatabase.getInstance().getReference().child("Clients").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Profile userProfile = dataSnapshot.getValue(Profile.class);
                // A missing node maps to null, which leaves the fields empty instead of failing.
                if (userProfile != null) {
                    nameU.setText(userProfile.getName());
                    surnameU.setText(userProfile.getSurname());
                    phoneU.setText(userProfile.getPhone());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
            }
        });

        Button b1 = (Button) findViewById(R.id.saveU);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Writing single children instead of a whole Profile keeps values this screen does
                // not show, such as credit and MesTarifs.
                reference.child("name").setValue(nameU.getText().toString().trim());
                reference.child("surname").setValue(surnameU.getText().toString().trim());
                reference.child("phone").setValue(phoneU.getText().toString().trim());
                // finish does not wait for the three writes; an emptied field is stored as an
                // empty string.
                finish();
            }
        });
    }
}
