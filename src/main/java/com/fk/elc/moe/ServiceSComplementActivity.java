/*
 * Collects a private number, subscriber number and company and checks them against the service
 * before opening ServiceComplainSetActivity. The fields are prefilled from the same "PKSN"
 * preferences that ServiceReviewInfoActivity uses, so values entered on either screen appear on
 * the other. The Get button checks that both numbers are non-empty, hides the keyboard, saves the
 * inputs and starts AsyncGetRead with this activity as its delegate. processFinish turns error
 * markers into a network or server message. A response that parses as a ReadList forwards the
 * three values as extras and finishes this screen; otherwise a no-match message is shown.
 */
package com.fk.elc.moe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ServiceSComplementActivity extends AppCompatActivity implements AsyncResponse {
    /**
     * The input widgets are looked up again on every Get click; validation, connectToService and
     * processFinish read their text at the moment each runs.
     */
    EditText etSubscribeNumber,etPrivateNumber;
    Spinner spCompany;
    /**
     * Back leads to a new MainActivity and ends this activity.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(),
                MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Swallows menu and home key events; other keys reach the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the review screens, the title text comes from a string resource; both views are
        // null-checked in case the custom layout lacks them.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);
        TextView tvActionBar = (TextView) findViewById(R.id.tvActionBar);
        if (tvActionBar != null) {
        tvActionBar.setText(R.string.service_complain_name);
        }
        ImageButton btnActionBar = (ImageButton) findViewById(R.id.btnActionBar);
        if (btnActionBar != null) {
        btnActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),
                        MainActivity.class);
                startActivity(i);
                finish();
            }
        });
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_s_complement);
        etSubscribeNumber = (EditText) findViewById(R.id.etSubscribeNumber);
        etPrivateNumber = (EditText) findViewById(R.id.etPrivateNumber);
        spCompany = (Spinner) findViewById(R.id.spinnerCompany);
        // Last-used inputs are read under keys PN, SN and COMPANY; with nothing stored the number
        // fields are empty and the spinner stays on position 0.
        SharedPreferences PNSN = getApplicationContext().getSharedPreferences("PKSN", MODE_PRIVATE);
        SharedPreferences.Editor SPeditor = PNSN.edit();
        etPrivateNumber.setText(PNSN.getString("PN", "") );
        etSubscribeNumber.setText(PNSN.getString("SN", ""));
        // The stored company text selects spinner position 0 to 3, and unrecognised text keeps 0.
        // Because the value is stored as item text and restored by index, this case order must
        // follow the spinner's entry order.
        int companyIndex = 0;
        switch(PNSN.getString("COMPANY", "دمشق")) {
            case "دمشق": companyIndex = 0;
                break;
            case "ريف دمشق":  companyIndex = 1;
                break;
            case "حلب":  companyIndex = 2;
                break;
            case "حمص":  companyIndex = 3;
                break;
        }
        spCompany.setSelection(companyIndex);
        Button btnGet = (Button)findViewById(R.id.btnGet);
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any message from an earlier attempt is hidden before this attempt is checked.
                TextView tvResult = (TextView)findViewById(R.id.tvResult);
                tvResult.setText("");
                tvResult.setVisibility(View.GONE);
              etSubscribeNumber = (EditText) findViewById(R.id.etSubscribeNumber);
              etPrivateNumber = (EditText) findViewById(R.id.etPrivateNumber);
              spCompany = (Spinner) findViewById(R.id.spinnerCompany);
              // The private number is checked before the subscriber number, so only the first
              // failing field is reported, and the request is sent only when both hold text.
              if (!checkPrivateNumber()){
                  Toast.makeText(ServiceSComplementActivity.this, getString(R.string.ErrorPrivateNumber), Toast.LENGTH_LONG).show();
              }
              else
                  if (!checkSubscribeNumber()){
                      Toast.makeText(ServiceSComplementActivity.this,getString(R.string.ErrorSubscribeNumber), Toast.LENGTH_LONG).show();
                  }
                  else{
                      TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
                      tvConnection.setVisibility(View.VISIBLE);
                      // Hides the soft keyboard using the window token of the myLinearLayout view.
                      LinearLayout mainLayout = (LinearLayout) findViewById(R.id.myLinearLayout);
                      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                      imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
                      // The inputs are stored before the request, so they are kept even when the
                      // service rejects them; commit writes synchronously on this thread.
                      SPeditor.putString("PN",etPrivateNumber.getText().toString());
                      SPeditor.putString("SN",etSubscribeNumber.getText().toString());
                      SPeditor.putString("COMPANY",spCompany.getSelectedItem().toString());
                      SPeditor.commit();
                      connectToService();
                  }
            }
        });
    }
    /**
     * The empty-pattern regex matches only empty text, so this returns false just for an empty
     * field; whitespace counts as input.
     */
    public boolean checkPrivateNumber(){
        boolean check=true;
        if(etPrivateNumber.getText().toString().matches("")){
            check=false;
        }
        return check;
    }
    /**
     * Same test as checkPrivateNumber, on the subscriber number field.
     */
    public boolean checkSubscribeNumber(){
        boolean check=true;
        if(etSubscribeNumber.getText().toString().matches("")){
            check=false;
        }
        return check;
    }
    /**
     * Sends the current spinner and field values to AsyncGetRead in the order company, private
     * number, subscriber number, URL; the delegate must be assigned before execute.
     */
    public void connectToService(){
        String Company = spCompany.getSelectedItem().toString();
        String SubscribeNumber = etSubscribeNumber.getText().toString();
        String PrivateNumber = etPrivateNumber.getText().toString();
        AsyncGetRead asyncTask = new AsyncGetRead(Company,PrivateNumber,SubscribeNumber,getString(R.string.ServiceURL));
        asyncTask.delegate = this;
        asyncTask.execute();
    }
    /**
     * True only when an active network reports itself connected; a query failure is logged and
     * treated as no connection.
     */
    private boolean isNetworkAvailable() {
        boolean connection =false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }

        return connection;
    }
    /**
     * Error detection is a substring check on the raw text; when a marker is found, the device's
     * connectivity decides between the server-failure and network-failure messages.
     */
    @Override
    public void processFinish(String output) {
        TextView tvResult = (TextView)findViewById(R.id.tvResult);
        TextView tvConnection = (TextView)findViewById(R.id.tvConnecting);
        tvConnection.setVisibility(View.GONE);

         if (output.contains("failed to connect to") || output.contains("ORA-") || output.contains("ora-") || output.contains("Connection refused") || output.contains("Network is unreachable")) {
            if(isNetworkAvailable()){
                tvResult.setText(R.string.server_faild);
                tvResult.setVisibility(View.VISIBLE);
            }else{
                tvResult.setText(R.string.net_faild);
                tvResult.setVisibility(View.VISIBLE);
            }
        } else {
             // A parse exception is ignored and leaves reads null, so bad XML and a subscriber who
             // is not found produce the same fixed message.
             ReadList reads = null;
             try {
                 Serializer serializer = new Persister();
                 reads = serializer.read(ReadList.class, output);
             } catch (Exception e) {

             }

             if(reads!=null){
                 // Forwards the same three extras keys the review flow uses, taking the values
                 // from the widgets when the response arrives, then finishes so Back from the next
                 // screen does not return here.
                 Intent i = new Intent(getApplicationContext(),
                         ServiceComplainSetActivity.class);
                 i.putExtra("Company", spCompany.getSelectedItem().toString());
                 i.putExtra("SubscribeNumber", etSubscribeNumber.getText().toString());
                 i.putExtra("PrivateNumber", etPrivateNumber.getText().toString());
                 startActivity(i);
                 finish();
             }else{
                 tvResult.setText("البيانات المدخلة لا تتوافق مع أي مشترك");
                 tvResult.setVisibility(View.VISIBLE);
             }
        }
    }

}
