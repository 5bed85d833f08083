/*
 * Screen where the signed-in user enters per-kilometre rates. In "Livreur" mode it shows three
 * parcel-size rows; in any other mode it shows one relabelled row and hides the other two. The
 * button copies the three fields into T1–T3, with blanks turned into null. If no user is signed
 * in, it opens LoginT; otherwise sendTarif writes a Tarifs object under Clients/<uid>/MesTarifs
 * and returns to Welcome on success. The menu signs out, and back returns to Welcome.
 */
package com.oblevia;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Objects;

public class MesTarifs extends AppCompatActivity {

    EditText et1,et2,et3;
    RelativeLayout RL1,RL2,RL3;
    TextView tv1,tv2,tv3,tv4;
    ImageView iv1,iv2,iv3;
    /**
     * Filled on each button press and read by sendTarif; null marks a blank field.
     */
    String T1 = null;
    String T2 = null;
    String T3 = null;
    Button b1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mestarifs);
        RL1 = (RelativeLayout) findViewById(R.id.RLpetit);
        RL2 = (RelativeLayout) findViewById(R.id.RLmoyen);
        RL3 = (RelativeLayout) findViewById(R.id.RLgros);
        b1 = (Button) findViewById(R.id.Valider);
        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        et3 = (EditText) findViewById(R.id.et3);
        tv1 = (TextView) findViewById(R.id.petit);
        tv2 = (TextView) findViewById(R.id.moyen);
        tv3 = (TextView) findViewById(R.id.gros);
        tv4 = (TextView) findViewById(R.id.dim);
        iv1 = (ImageView) findViewById(R.id.colis1);
        iv2 = (ImageView) findViewById(R.id.colis2);
        iv3 = (ImageView) findViewById(R.id.colis3);

        // Welcome.Mode is dereferenced, so it must be set before this screen opens.
        if (Welcome.Mode.equals("Livreur")){
            iv1.setBackgroundResource(R.drawable.colis);
            iv2.setBackgroundResource(R.drawable.colis);
            iv3.setBackgroundResource(R.drawable.colis);
            tv4.setText("Veuillez indiquer vos tarifs par kilomètre selon le type de colis que vous pouvez livrer.");
        }else {
            tv1.setText("Votre tarif");
            tv4.setText("Veuillez indiquer vos tarifs par kilomètre.");
            // INVISIBLE keeps the rows' space in the layout; their fields can't be typed into, so
            // T2 and T3 stay null in this mode.
            RL2.setVisibility(View.INVISIBLE);
            RL3.setVisibility(View.INVISIBLE);
        }


        b1.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                T1 = et1.getText().toString().trim();
                T2 = et2.getText().toString().trim();
                T3 = et3.getText().toString().trim();
                // Trimmed blanks become null, so "  12 " is sent as "12", and "   " is sent as
                // null rather than an empty string.
                if (T1.equals("")){T1 = null;}
                if (T2.equals("")){T2 = null;}
                if (T3.equals("")){T3 = null;}
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                if (mAuth.getCurrentUser() == null) {
                    finish();
                    startActivity(new Intent(MesTarifs.this, LoginT.class));
                } else {
                    sendTarif();

            }
        }});
    }

    private void sendTarif() {
        // java.util.Objects exists only from API 19, so below KITKAT the press does nothing and
        // shows no message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            if (!Objects.equals(uid, "")) {
                // setValue replaces the whole MesTarifs node, so each save overwrites all three
                // rates together.
                FirebaseDatabase.getInstance().getReference().child("Clients").child(uid).child("MesTarifs").setValue(new Tarifs(T1,T2,T3),new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError e, DatabaseReference documentReference) {

                        if (e != null) {
                            // A failed write is not retried here: the screen stays open and the
                            // user can press the button again.
                            Toast.makeText(MesTarifs.this, "Enregistrement échoué, veuillez réessayer", Toast.LENGTH_LONG).show();
                        } else {
                            // Leaves for Welcome only after the write is confirmed.
                            MesTarifs.this.finish();
                            Intent intent = new Intent(MesTarifs.this, Welcome.class);
                            startActivity(intent);
                        }
                    }


                });

            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The title is set in code, overriding whatever the menu resource holds.
        menu.findItem(R.id.menu_sign_out).setTitle("Déconnexion");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_sign_out) {
            // AuthUI signs out, then this screen just finishes, with no navigation to a login
            // screen. The method returns true for every item, including ones it doesn't handle.
            AuthUI.getInstance()
                    .signOut(this)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        public void onComplete(@NonNull Task<Void> task) {
                            finish();
                        }
                    });

        }
        return true;
    }

    @Override
    public void onBackPressed() {
            // Back is replaced by explicitly reopening Welcome after finishing.
            finish();
            Intent intent = new Intent(MesTarifs.this, Welcome.class);
            startActivity(intent);

    }
}
