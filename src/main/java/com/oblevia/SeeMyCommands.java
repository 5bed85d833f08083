/*
 * Attaches one live listener to the signed-in driver's orders in the current Welcome.Mode. On
 * every change it rebuilds both the InfoCom list and the static key list from the snapshot in a
 * single pass, and sets a new adapter each time. The listener lives from onCreate until onDestroy
 * removes it. A signed-in user and a set Welcome.Mode are needed before this screen opens.
 */
package com.oblevia;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The driver's orders under Reservations/<Mode>/Commandes/<uid>, kept current and shown through
 * MyCommandAdapter.
 */
public class SeeMyCommands extends AppCompatActivity {

    /**
     * The orders' keys, in the same order as the adapter's rows: MyCommandAdapter reads
     * clesC.get(i) as the key of row i.
     */
    public static ArrayList<String> clesC = new ArrayList<>();
    private DatabaseReference reference;
    private ValueEventListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_mycommands);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerC);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        reference = FirebaseDatabase.getInstance().getReference().child("Reservations").child(Welcome.Mode)
                .child("Commandes").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        listener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<InfoCom> infoComs = new ArrayList<>();
                // Both lists are filled in the same loop after this clear, so row i and
                // clesC.get(i) always name the same child.
                clesC.clear();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    infoComs.add(child.getValue(InfoCom.class));
                    clesC.add(child.getKey());
                }
                // An empty snapshot gives an empty adapter, so the list clears when the last order
                // is removed.
                recyclerView.setAdapter(new MyCommandAdapter(SeeMyCommands.this, infoComs));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal the listener would keep firing into a destroyed activity.
        reference.removeEventListener(listener);
    }
}
