/*
 * RecyclerView adapter for a list of GPScoord entries, showing each name, its rounded distance
 * from Welcome.MyLat/MyLng and an icon chosen by Welcome.Mode. Tapping a row while signed in
 * stamps the current time into the date fields and takes the target id from SeeMyannonces.clesA at
 * the same position. It then logs a call under Reservations/<Mode>/Calls, and InfoDriver pushes an
 * order under Commandes/<tid>. Finally it places a phone call or requests CALL_PHONE. The click
 * handler must set cid, tid and the date fields before InfoDriver reads them. Without a signed-in
 * user, the tap opens LoginT instead.
 */
package com.oblevia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Calendar;

public class MyAnnonceAdapter extends RecyclerView.Adapter<MyAnnonceAdapter.MyViewHolder> {

    private ArrayList<GPScoord> gpScoords;
    private Context context;
    private String cid;
    private String tid;
    /**
     * Private and never assigned in this class, so InfoDriver always sends its default 0.
     */
    private int total;
    private static final int CALL_PERM = 2;
    /**
     * Single-element buffer reused by every bind; Location.distanceBetween writes the metres into
     * results[0].
     */
    private final float[] results = new float[1];
    int day, month, year, hour, minute;

    /**
     * Builds the order time as "day-month-year ( hh:mm )" without zero padding, so 9:07 reads
     * "9h:7". It pushes an InfoCom with confirm "No" under Reservations/<Mode>/Commandes/<tid>.
     * push() makes a new key, so each tap adds another order.
     */
    private void InfoDriver() {
        String time = day + "-" + month + "-" + year + " ( " + hour + "h:" + minute + " )";
        DatabaseReference documentReference = FirebaseDatabase.getInstance().getReference().child("Reservations").child(Welcome.Mode).child("Commandes")
                .child(tid);
        InfoCom info = new InfoCom(Welcome.Name, Welcome.Phone, Welcome.MyLat, Welcome.MyLng, cid, tid, total, "No", time);
        documentReference.push().setValue(info);
    }

    MyAnnonceAdapter(Context context, ArrayList<GPScoord> gpScoords) {
        this.context = context;
        this.gpScoords = gpScoords;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name, tarif, distance;
        ImageView persoimg, phone;

        MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            tarif = (TextView) view.findViewById(R.id.tarif);
            distance = (TextView) view.findViewById(R.id.distance);
            persoimg = (ImageView) view.findViewById(R.id.contactimage);
            phone = (ImageView) view.findViewById(R.id.phone);
        }
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Each position is its own view type, so holders are only reused for the same position;
     * onCreateViewHolder ignores the type.
     */
    public int getItemViewType(int i) {
        return i;
    }

    public MyAnnonceAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyAnnonceAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.listmyannonces, viewGroup, false));

    }

    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull MyAnnonceAdapter.MyViewHolder viewHolder, @SuppressLint("RecyclerView") final int i) {
        float distance = 0;
        Location.distanceBetween(Welcome.MyLat, Welcome.MyLng, gpScoords.get(i).lat, gpScoords.get(i).lng, results);
        viewHolder.name.setText(gpScoords.get(i).getName());
        // Metres are divided by 1000 and rounded, then printed as a float. For example, 12 499 m
        // gives 12.499, which rounds to 12 and shows as "12.0 km".
        distance = (float) Math.round(Math.abs(results[0]) / 1000);
        viewHolder.distance.setText("Distance : " + distance + " km");


        // Modes other than these three leave the image background as the layout sets it.
        switch (Welcome.Mode) {
            case "Jakarta":
                viewHolder.persoimg.setBackgroundResource(R.drawable.jakarta);
                break;
            case "Taxi":
                viewHolder.persoimg.setBackgroundResource(R.drawable.taxi);
                break;

            case "Livreur":
                viewHolder.persoimg.setBackgroundResource(R.drawable.livreur);
                break;
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Calendar c = Calendar.getInstance();
                minute = c.get(Calendar.MINUTE);
                hour = c.get(Calendar.HOUR_OF_DAY);
                day = c.get(Calendar.DAY_OF_MONTH);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                // Calendar.MONTH counts from 0, so one is added to get 1–12.
                month = month + 1;
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                if (mAuth.getCurrentUser() != null) {
                    cid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    // clesA must be parallel to gpScoords, since both are read by the same
                    // position i.
                    tid = SeeMyannonces.clesA.get(i);
                    // Log the call
                    DatabaseReference documentReference4 = FirebaseDatabase.getInstance().getReference().child("Reservations").child(Welcome.Mode).child("Calls");
                    documentReference4.push().setValue(day + "-" + month + "-" + year +": "+ Welcome.Phone + " called " +gpScoords.get(i).getPhone());
                    InfoDriver();
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + gpScoords.get(i).getPhone()));
                        if (ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // When permission is missing, it is only requested and no call is
                            // placed, but the log entry and order are already written; the user
                            // must tap again. The context must be an Activity for this cast.
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, CALL_PERM);
                        } else {
                            view.getContext().startActivity(callIntent);

                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "Veuillez réessayer votre appel", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(context, "Veuillez vous inscrire pour utiliser STU", Toast.LENGTH_SHORT).show();
                    // Without a signed-in user nothing is written; the tap only leads to sign-in.
                    context.startActivity(new Intent(context, LoginT.class));
                }
            }
        });

    }

    public int getItemCount() {
        return gpScoords.size();
    }


}
