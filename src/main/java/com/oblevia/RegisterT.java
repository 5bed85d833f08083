/*
 * Reads five text fields and the checked radio button and rejects any blank field. Only then does
 * it create the FirebaseAuth account, and only if that succeeds does it write a Profile under the
 * new uid. Creating the account signs the new user in, which is why getCurrentUser can supply the
 * uid. Welcome opens from the database write's completion callback, and finishAffinity then clears
 * this screen and those beneath it in the task.
 */
package com.oblevia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Sign-up screen. It creates the account with FirebaseAuth, stores the Profile under
 * Clients/<uid>, with the chosen mode as its number, then opens Welcome.
 */
public class RegisterT extends AppCompatActivity {

    private EditText nameR, surnameR, phoneR, emailR, passwordR;
    private RadioGroup modeR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_t);
        nameR = (EditText) findViewById(R.id.nameR);
        surnameR = (EditText) findViewById(R.id.surnameR);
        phoneR = (EditText) findViewById(R.id.phoneR);
        emailR = (EditText) findViewById(R.id.emailR);
        passwordR = (EditText) findViewById(R.id.passwordR);
        modeR = (RadioGroup) findViewById(R.id.modeR);
        Button b1 = (Button) findViewById(R.id.registerR);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Inscription();
            }
        });
    }

    /**
     * Every field must be filled. A failed account creation, such as an e-mail already taken,
     * writes nothing.
     */
    private void Inscription() {
        final String name = nameR.getText().toString().trim();
        final String surname = surnameR.getText().toString().trim();
        final String phone = phoneR.getText().toString().trim();
        final String email = emailR.getText().toString().trim();
        // The password is trimmed like the other fields, so leading and trailing spaces are not
        // part of it.
        String password = passwordR.getText().toString().trim();
        // The stored mode is the checked button's visible label: the rLivreur button yields
        // "Livreur", as AccountTest checks, and this text becomes Profile.number.
        final String number = ((RadioButton) findViewById(modeR.getCheckedRadioButtonId())).getText().toString();

        if (name.equals("") || surname.equals("") || phone.equals("") || email.equals("") || password.equals("")) {
            Toast.makeText(RegisterT.this, "Veuillez remplir tous les champs", Toast.LENGTH_LONG).show();
            return;
        }
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                            FirebaseDatabase.getInstance().getReference().child("Clients").child(uid)
                                    .setValue(new Profile(name, surname, phone, email, null, number, 0), new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError e, DatabaseReference ref) {
                                            // Runs once the write completes, whatever
                                            // DatabaseError e holds; only then is Welcome opened.
                                            startActivity(new Intent(RegisterT.this, Welcome.class));
                                            finishAffinity();
                                        }
                                    });
                        } else {
                            Toast.makeText(RegisterT.this, "Inscription impossible, vérifiez vos informations", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
