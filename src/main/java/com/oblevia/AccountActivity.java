/*
 * Shows the signed-in user's profile and routes to related screens. A live listener on
 * Clients/<uid> fills the name, phone, email and photo whenever that node changes, and the
 * update-profile button gets its click handler only once the first such event arrives. The tariffs
 * and credit tiles read the shared Welcome.Mode: when it is empty or "Client" they show a refusal
 * toast, otherwise they open MesTarifs or Credit and close this screen. The back button opens
 * Welcome and closes this screen.
 */
package com.oblevia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

public class AccountActivity extends AppCompatActivity {

    LinearLayout tariffsLayout, creditLayout;
    private ImageButton btnRetour;
    private TextView updateprofile,inputUserName,inputUserPhone, inputUserEmail;
    private CircleImageView profileImageView;
    DatabaseReference reference;
    FirebaseUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);


        inputUserName = findViewById(R.id.input_username);
        inputUserPhone = findViewById(R.id.input_userphone);
        inputUserEmail = findViewById(R.id.input_userEmail);
        profileImageView = findViewById(R.id.input_userimage);

        tariffsLayout = findViewById(R.id.l1);
        tariffsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty Mode counts as a client too, so a user whose mode has not been loaded
                // yet is refused; any other value, such as "Taxi", passes.
                if(Objects.equals(Welcome.Mode, "")||Objects.equals(Welcome.Mode, "Client")){

                    Toast.makeText(getApplicationContext(), "Entrée réservée aux DRIVERS", Toast.LENGTH_LONG).show();
                }else{
                    Intent i=new Intent(AccountActivity.this,MesTarifs.class);
                    startActivity(i);
                    finish();
                }

            }

        });

        creditLayout = findViewById(R.id.l2);
        creditLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(Objects.equals(Welcome.Mode, "")||Objects.equals(Welcome.Mode, "Client")){

                    Toast.makeText(getApplicationContext(), "Entrée réservée aux DRIVERS", Toast.LENGTH_LONG).show();
                }else{
                    Intent i=new Intent(AccountActivity.this,Credit.class);
                    startActivity(i);
                    finish();
                }

            }

        });


// add back key
        btnRetour = findViewById(R.id.close_profile_btn);
        btnRetour.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // close this activity
                Intent i=new Intent(AccountActivity.this,Welcome.class);
                startActivity(i);
                finish();
            }
        });


        user= FirebaseAuth.getInstance().getCurrentUser();
        // The profile path is keyed by the Firebase Auth uid of the user who is current when the
        // screen is created.
        reference= FirebaseDatabase.getInstance().getReference("Clients").child(user.getUid());

        // A persistent listener: it fires once with the current data and again after every change
        // to the node, so the fields follow later edits while this screen is alive.
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Profile userProfile=dataSnapshot.getValue(Profile.class);
                if (userProfile!=null){
                    String name=userProfile.getName();
                    String surname=userProfile.getSurname();
                    // String concatenation turns a null part into the text "null"; for name "Ana"
                    // and no surname the field shows "Ana null".
                    inputUserName.setText(name+" "+surname);
                    inputUserPhone.setText(userProfile.getPhone());
                    inputUserEmail.setText(userProfile.getEmail());

                    // A missing image URL falls back to the bundled profil drawable; otherwise
                    // Picasso loads the URL into the circular view.
                    if(userProfile.getImage()==null){
                        profileImageView.setImageResource(R.drawable.profil);
                    }else{
                        Picasso.with(getBaseContext()).load(userProfile.getImage()).into(profileImageView);
                    }


                }

                // The button is looked up and bound inside the data callback, so it has no handler
                // until the first snapshot arrives, and each later change binds a fresh, identical
                // handler.
                updateprofile=findViewById(R.id.updateProfile);

                updateprofile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AccountActivity.this,UpdateActivity.class));
                    }


                });

            }

            // A failed or denied read is ignored, and the fields keep the text they had from the
            // layout or from an earlier snapshot.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });



    }
}
