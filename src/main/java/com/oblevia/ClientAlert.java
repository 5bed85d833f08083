/*
 * Keeps one live listener on a driver's order list and turns the count of unconfirmed orders into
 * notification 1. Each start removes the previous listener before attaching a new one, so repeated
 * starts leave a single listener, and onDestroy detaches it. On every change the listener first
 * compares the credit expiry with the current time. It then counts children whose confirm is "No",
 * cancels the notification at zero and posts or replaces it otherwise.
 */
package com.oblevia;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;

/**
 * Started by Welcome for a driver with credit. It watches Reservations/<Mode>/Commandes/<userid>
 * and, while some orders are unconfirmed, posts notification id 1, the one that Welcome's driver
 * button clears. Once the credit is past, it stops itself.
 */
public class ClientAlert extends Service {

    private DatabaseReference reference;
    private ValueEventListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // reference and listener are only assigned together below, so a non-null reference means
        // an earlier listener is still attached to it.
        if (reference != null) {
            reference.removeEventListener(listener);
        }
        // Welcome passes the credit as a String.
        final double credit = Double.parseDouble(intent.getStringExtra("credit"));
        reference = FirebaseDatabase.getInstance().getReference().child("Reservations").child(intent.getStringExtra("Mode"))
                .child("Commandes").child(intent.getStringExtra("userid"));
        listener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The expiry is checked on each data change, not on a timer, so an expired credit
                // stops the service at the next change to the orders; a credit equal to now
                // already counts as past.
                if (credit <= new Date().getTime()) {
                    stopSelf();
                    return;
                }
                int clientCount = 0;
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // Putting the constant first means a child with no confirm value gives false
                    // instead of throwing, so that child is not counted.
                    if ("No".equals(child.child("confirm").getValue())) {
                        clientCount++;
                    }
                }
                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (clientCount == 0) {
                    mNotifyMgr.cancel(1);
                    return;
                }
                // Notification channels exist from Android 8.0 on; creating a channel whose id
                // already exists does not add a second one, so this runs before every post.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mNotifyMgr.createNotificationChannel(new NotificationChannel("clients", "Clients", NotificationManager.IMPORTANCE_DEFAULT));
                }
                // Reusing id 1 replaces the earlier notification, so it always shows the latest
                // count: 3 unconfirmed orders give "3 Client(s) dans votre secteur".
                mNotifyMgr.notify(1, new NotificationCompat.Builder(ClientAlert.this, "clients")
                        .setSmallIcon(R.drawable.newstuicon)
                        .setContentTitle("Client(s) connecté(s)")
                        .setContentText(clientCount + " Client(s) dans votre secteur")
                        .build());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getMessage());
            }
        });
        // START_STICKY asks the system to restart the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reference != null) {
            reference.removeEventListener(listener);
        }
    }
}
