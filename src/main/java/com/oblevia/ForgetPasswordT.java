/*
 * Takes an e-mail, trims it and asks FirebaseAuth to send a reset link, then reports the task's
 * outcome with one of two toasts. The listener is bound to the activity, so its result is dropped
 * if the screen stops first.
 */
package com.oblevia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Forgotten password: sends a reset e-mail through FirebaseAuth. Back returns to LoginT, which
 * finished itself when it opened this screen.
 */
public class ForgetPasswordT extends AppCompatActivity {

    private EditText emailF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_t);
        emailF = (EditText) findViewById(R.id.emailF);
        Button b1 = (Button) findViewById(R.id.resetF);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String email = emailF.getText().toString().trim();
                // An empty field is stopped here, before any call to FirebaseAuth.
                if (email.equals("")) {
                    Toast.makeText(ForgetPasswordT.this, "Veuillez saisir votre e-mail", Toast.LENGTH_LONG).show();
                    return;
                }
                FirebaseAuth.getInstance().sendPasswordResetEmail(email)
                        .addOnCompleteListener(ForgetPasswordT.this, new OnCompleteListener<Void>() {
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Toast.makeText(ForgetPasswordT.this, "Un e-mail de réinitialisation vous a été envoyé", Toast.LENGTH_LONG).show();
                                } else {
                                    // Any failure gets this same toast, whether the address is
                                    // unknown, malformed or the network fails.
                                    Toast.makeText(ForgetPasswordT.this, "Adresse e-mail inconnue", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishing before starting LoginT keeps this screen out of the back stack.
        finish();
        startActivity(new Intent(ForgetPasswordT.this, LoginT.class));
    }
}
