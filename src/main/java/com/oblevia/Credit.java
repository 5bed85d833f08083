/*
 * Formats the static Welcome.credit expiry as a French-style date and picks a past or future
 * sentence by comparing it with the current time. It also lets the driver look up a payment's
 * status by token. Each tap builds a fresh Retrofit client on the pay_url base and enqueues
 * getStatus. The first returned PayRetro's status goes into statusP, a not-found message covers a
 * null or empty list, and a network failure only shows a toast.
 */
package com.oblevia;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A driver's credit: when it ends or ended, and the status of a payment checked by its token
 * with PaydunyaInterface. The status is only shown; no credit is extended here.
 */
public class Credit extends AppCompatActivity {

    private TextView statusP;
    private EditText tokenP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
        TextView creditEnd = (TextView) findViewById(R.id.creditEnd);
        statusP = (TextView) findViewById(R.id.statusP);
        tokenP = (EditText) findViewById(R.id.tokenP);

        // Welcome.credit holds epoch milliseconds as a double, so it is cast to long for Date; a
        // credit of 0 formats as the start of the epoch in local time.
        String end = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).format(new Date((long) Welcome.credit));
        // A credit equal to now counts as ended, the same boundary at which ClientAlert stops
        // itself.
        if (Welcome.credit > new Date().getTime()) {
            creditEnd.setText("Votre crédit prend fin le " + end);
        } else {
            creditEnd.setText("Votre crédit a pris fin le " + end);
        }

        Button b1 = (Button) findViewById(R.id.checkP);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String token = tokenP.getText().toString().trim();
                // The token is trimmed first, so one made only of spaces also gets the toast and
                // no request is sent.
                if (token.equals("")) {
                    Toast.makeText(Credit.this, "Veuillez saisir le code du paiement", Toast.LENGTH_LONG).show();
                    return;
                }
                // The answer comes back on the main thread, as Retrofit does on a device.
                PaydunyaInterface paydunya = new Retrofit.Builder().baseUrl(getString(R.string.pay_url))
                        .callbackExecutor(ContextCompat.getMainExecutor(Credit.this))
                        .addConverterFactory(GsonConverterFactory.create()).build().create(PaydunyaInterface.class);
                paydunya.getStatus(token).enqueue(new Callback<List<PayRetro>>() {
                    @Override
                    public void onResponse(Call<List<PayRetro>> call, Response<List<PayRetro>> response) {
                        List<PayRetro> pays = response.body();
                        // A non-2xx HTTP reply also reaches onResponse, with a null body, and so
                        // it lands here as not found.
                        if (pays != null && !pays.isEmpty()) {
                            statusP.setText("Statut du paiement : " + pays.get(0).getStatus());
                        } else {
                            statusP.setText("Paiement introuvable");
                        }
                    }

                    @Override
                    public void onFailure(Call<List<PayRetro>> call, Throwable t) {
                        Toast.makeText(Credit.this, "Vérifiez votre connexion internet !", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
