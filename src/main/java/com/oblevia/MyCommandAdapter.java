/*
 * RecyclerView adapter for the InfoCom orders received by the signed-in user, showing name and
 * time string; orders with confirm "No" get a tinted row. The phone icon sets the order's confirm
 * to "Yes" under Reservations/<Mode>/Commandes/<uid>/<key>, logs to Confirmed, then calls the
 * customer. The map icon stores the customer's coordinates and phone in static fields, confirms
 * the order, finishes the host activity and opens MapsCom. Order keys come from
 * SeeMyCommands.clesC by position.
 */
package com.oblevia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Calendar;

public class MyCommandAdapter extends RecyclerView.Adapter<MyCommandAdapter.MyViewHolder> {

    private ArrayList<InfoCom> infoComs;
    private Context context;
    /**
     * Static values set just before MapsCom starts and overwritten on every map-icon tap.
     */
    public static String Cphone;
    public static double CLat,CLng;
    private String cid;
    private String tid;
    private int total;
    private static final int CALL_PERM = 2;

    MyCommandAdapter(Context context, ArrayList<InfoCom> infoComs) {
        this.context = context;
        this.infoComs = infoComs;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name, tarif, time;
        ImageView persoimg, phone;
        RelativeLayout RL;
        MyViewHolder(View view) {
            super(view);
            RL = (RelativeLayout) view.findViewById(R.id.item);
            name = (TextView) view.findViewById(R.id.name);
            tarif = (TextView) view.findViewById(R.id.tarif);
            time = (TextView) view.findViewById(R.id.distance);
            persoimg = (ImageView) view.findViewById(R.id.contactimage);
            phone = (ImageView) view.findViewById(R.id.phone);
        }
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * One view type per position, so a holder is only reused for the same row.
     */
    public int getItemViewType(int i) {
        return i;
    }

    public MyCommandAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.listmyannonces, viewGroup, false));

    }

    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, final int i) {

        viewHolder.name.setText(infoComs.get(i).getName());
        viewHolder.persoimg.setBackgroundResource(R.drawable.maps);
        viewHolder.time.setText(infoComs.get(i).time);
        // getConfirm() must not be null here. Only "No" rows are tinted with the opaque colour;
        // other values keep the layout background.
        if (infoComs.get(i).getConfirm().equals("No")){
        viewHolder.RL.setBackgroundColor(0xFFF8958E);
        }
        viewHolder.phone.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int day = c.get(Calendar.DAY_OF_MONTH);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                month = month + 1;
                // Assumes a signed-in user. If there is none, getCurrentUser() gives null and the
                // call fails here.
                tid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                cid = infoComs.get(i).getCid();
                // The order is marked "Yes" before the call is attempted, so it stays confirmed
                // even if permission is missing or the call fails.
                FirebaseDatabase.getInstance().getReference().child("Reservations").child(Welcome.Mode).child("Commandes")
                        .child(tid).child(SeeMyCommands.clesC.get(i)).child("confirm").setValue("Yes");
                FirebaseDatabase.getInstance().getReference().child("Reservations").child(Welcome.Mode).child("Confirmed").push().setValue(day + "-" + month + "-" + year +": "+ Welcome.Phone + " called " +infoComs.get(i).getPhone());
                try {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + infoComs.get(i).getPhone()));
                    if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Without CALL_PHONE the permission is requested and no call is made; the
                        // context must be an Activity.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, CALL_PERM);
                    } else {
                        view.getContext().startActivity(callIntent);

                    }
                } catch (Exception e) {
                    Toast.makeText(context, "Veuillez réessayer votre appel", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        viewHolder.persoimg.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The statics are filled before the activity switch, so they hold this row's
                // values when MapsCom starts.
                CLat=infoComs.get(i).getLat();
                CLng=infoComs.get(i).getLng();
                Cphone=infoComs.get(i).getPhone();
                tid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                cid = infoComs.get(i).getCid();
                FirebaseDatabase.getInstance().getReference().child("Reservations").child(Welcome.Mode).child("Commandes")
                        .child(tid).child(SeeMyCommands.clesC.get(i)).child("confirm").setValue("Yes");
                ((Activity) context).finish();
                Intent MapsActivity = new Intent(context, MapsCom.class);
                context.startActivity(MapsActivity);
            }
        });

    }

    public int getItemCount() {
        return infoComs.size();
    }


}
