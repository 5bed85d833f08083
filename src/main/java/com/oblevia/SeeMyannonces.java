/*
 * Reads the drivers of Welcome.Mode once and hands them, together with their uids, to
 * MyAnnonceAdapter. Unlike SeeMyCommands, later changes in the database do not refresh the list.
 * The button finishes this screen, then opens the next one according to whether FirebaseAuth has a
 * current user.
 */
package com.oblevia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The drivers of the current Mode, read from Reservations/<Mode>/<Mode>, shown through
 * MyAnnonceAdapter. The button opens MapsC to pick a destination, or LoginT when nobody is signed in.
 */
public class SeeMyannonces extends AppCompatActivity {

    /**
     * The drivers' uids, in the same order as the adapter's rows: MyAnnonceAdapter reads
     * clesA.get(i) as the uid of row i.
     */
    public static ArrayList<String> clesA = new ArrayList<>();
    /**
     * Belongs to this activity instance, while clesA is static and shared by every instance.
     */
    private final ArrayList<GPScoord> gpScoords = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_myannonces);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerA);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        FirebaseDatabase.getInstance().getReference().child("Reservations").child(Welcome.Mode).child(Welcome.Mode)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // clesA is cleared because, being static, it can still hold uids from an
                        // earlier visit; gpScoords is new with each activity.
                        clesA.clear();
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            gpScoords.add(child.getValue(GPScoord.class));
                            clesA.add(child.getKey());
                        }
                        // Set once, after the read completes; until then the list shows nothing.
                        recyclerView.setAdapter(new MyAnnonceAdapter(SeeMyannonces.this, gpScoords));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        System.out.println("The read failed: " + databaseError.getMessage());
                    }
                });

        Button b1 = (Button) findViewById(R.id.destinationA);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing first keeps this list off the back stack, whichever screen opens next.
                finish();
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    startActivity(new Intent(SeeMyannonces.this, MapsC.class));
                } else {
                    startActivity(new Intent(SeeMyannonces.this, LoginT.class));
                }
            }
        });
    }
}
