/*
 * Collects a subscriber's private number, subscription number and company, requires both numbers
 * to be non-empty, saves all three in the "PKSN" preferences and sends them to the service through
 * AsyncGetRead. The button handler in onCreate validates the input and starts the request, and the
 * task hands its raw response text back to processFinish. That method shows a connection or server
 * error, shows a no-match message, or opens ServiceComplainGetActivity with the three values.
 * Saved values are read back on each create so the form comes up prefilled.
 */
package com.fk.elc.moe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Implements AsyncResponse so the started task can return its response text to processFinish.
 */
public class ServiceComplainInfoActivity extends AppCompatActivity implements AsyncResponse {
    /**
     * These widget fields are looked up again in the click handler and are read by the check
     * methods, connectToService and processFinish.
     */
    EditText etSubscribeNumber,etPrivateNumber;
    Spinner spCompany;

    @Override
    public void onBackPressed() {
        // Starts MainActivity explicitly and finishes, so Back never returns to an earlier screen
        // on the stack.
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Menu and Home key events so their default handling does not run;
        // all other keys go to the superclass.
        if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME){
            return true;
        }
        else{
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);

        TextView tvActionBar = (TextView) findViewById(R.id.tvActionBar);
        if (tvActionBar != null) tvActionBar.setText(R.string.service_complain_name_get);

        ImageButton btnActionBar = (ImageButton) findViewById(R.id.btnActionBar);
        if(btnActionBar !=null) btnActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i2=new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i2);
                finish();
            }
        });

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_complain_info);
        etSubscribeNumber=(EditText) findViewById(R.id.etSubscribeNumber);
        etPrivateNumber=(EditText) findViewById(R.id.etPrivateNumber);
        spCompany = (Spinner) findViewById(R.id.spinnerCompany);

        // Holds the "PN", "SN" and "COMPANY" keys; the editor is final because the click listener
        // below writes through it.
        final SharedPreferences PNSN=getApplicationContext().getSharedPreferences("PKSN", MODE_PRIVATE);
        final SharedPreferences.Editor SPeditor=PNSN.edit();
        etPrivateNumber.setText(PNSN.getString("PN", ""));
        etSubscribeNumber.setText(PNSN.getString("SN", ""));

        // Maps the stored company text to a spinner position, assuming the spinner entries are in
        // this order. The default value makes a first run select position 0, the second case gives
        // position 1, and text matching no case also keeps 0.
        String StrCompany = PNSN.getString("COMPANY", "دمشق");
        int companyIndex=0;
        switch(StrCompany){
            case "دمشق":
                companyIndex=0;
                break;
            case "ريف دمشق":
                companyIndex=1;
                break;
            case "حلب":
                companyIndex=2;
                break;
            case "حمص":
                companyIndex=3;
                break;
        }
        spCompany.setSelection(companyIndex);

        Button btnGet =(Button) findViewById(R.id.btnGet);
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tvResult = (TextView) findViewById(R.id.tvResult);
                // Clears the result of any earlier attempt before validating again.
                tvResult.setText("");
                tvResult.setVisibility(View.GONE);

                //get all data
                etSubscribeNumber=(EditText) findViewById(R.id.etSubscribeNumber);
                etPrivateNumber=(EditText) findViewById(R.id.etPrivateNumber);
                spCompany = (Spinner) findViewById(R.id.spinnerCompany);

                // The private number is checked first, so with both fields empty only its error is
                // shown.
                if(!checkPrivateNumber()) {
                    Toast toast = Toast.makeText(ServiceComplainInfoActivity.this, getString(R.string.ErrorPrivateNumber), Toast.LENGTH_LONG);
                    toast.show();
                }
                else if(!checkSubscribeNumber()) {
                    Toast toast = Toast.makeText(ServiceComplainInfoActivity.this, getString(R.string.ErrorSubscribeNumber), Toast.LENGTH_LONG);
                    toast.show();
                }else{
                    TextView tvConnecting = (TextView) findViewById(R.id.tvConnecting);
                    tvConnecting.setVisibility(View.VISIBLE);

                    //set PKS
                    SPeditor.putString("PN", etPrivateNumber.getText().toString());
                    SPeditor.putString("SN", etSubscribeNumber.getText().toString());
                    SPeditor.putString("COMPANY", spCompany.getSelectedItem().toString());
                    SPeditor.commit();

                    connectToService();   // Connect to Server
                }
            }
        });
    }

    //Check Private Number Field
    public boolean checkPrivateNumber()
    {
        // matches("") is true only for empty text, so a value of only spaces passes.
        return !etPrivateNumber.getText().toString().matches("");
    }

    //Check Subscribe Number Field
    public boolean checkSubscribeNumber()
    {
        return !etSubscribeNumber.getText().toString().matches("");
    }

    // Connect to Service
    public void connectToService()
    {
        // Reads the widgets at call time, so the request carries exactly what was just validated
        // and saved.
        String Company = spCompany.getSelectedItem().toString();
        String subscribeNumber =  etSubscribeNumber.getText().toString();
        String privateNumber= etPrivateNumber.getText().toString();

        AsyncGetRead asyncTask =new AsyncGetRead(Company, privateNumber, subscribeNumber,getString(R.string.ServiceURL));
        // The delegate must be set before execute, or the task's result never reaches
        // processFinish.
        asyncTask.delegate = this;
        asyncTask.execute();
    }

    private boolean isNetworkAvailable() {
        boolean connection = false;
        try {
            // Any exception while querying connectivity is treated as no network.
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                connection= true;
            }
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
            connection= false;
        }
        return connection;
    }

    // After Server Running
    @Override
    public void processFinish(String output){
        final TextView tvResult = (TextView) findViewById(R.id.tvResult);
        final TextView tvConnecting = (TextView) findViewById(R.id.tvConnecting);
        // Hides the connecting indicator whatever the outcome.
        tvConnecting.setVisibility(View.GONE);

        // Errors are detected by substring search in the response; both "ORA-" casings count. The
        // network check then decides between the server-failure and network-failure messages.
        if (output.contains("failed to connect to")||output.contains("ORA-")||output.contains("ora-")||
            output.contains("Connection refused")||output.contains("Network is unreachable")) {
            if (isNetworkAvailable()) {
                tvResult.setText(R.string.server_faild);
                tvResult.setVisibility(View.VISIBLE);
            } else {
                tvResult.setText(R.string.net_faild);
                tvResult.setVisibility(View.VISIBLE);
            }
        }else{
            ReadList reads = null;
            try {
                //Read Repsonse Data and Strore in Memory with Serializer
                Serializer serializer = new Persister();
                // Persister parses the response as XML into ReadList; a parse exception is
                // swallowed and leaves reads null, which is reported as no matching subscriber.
                reads = serializer.read(ReadList.class, output);
            }catch (Exception e){
            }

            if(reads !=null) {
                //*** Start New Activity ***
                Intent i = new Intent(getApplicationContext(), ServiceComplainGetActivity.class);
                // Passes the three values under these keys; they are read from the widgets again
                // at this point.
                i.putExtra("Company", spCompany.getSelectedItem().toString());
                i.putExtra("SubscribeNumber", etSubscribeNumber.getText().toString());
                i.putExtra("PrivateNumber", etPrivateNumber.getText().toString());

                startActivity(i);
                finish();
            }else{
                // Shown for any response that is not a detected error but cannot be parsed into
                // ReadList.
                tvResult.setText("البيانات المدخلة لا تتوافق مع أي مشترك");
                tvResult.setVisibility(View.VISIBLE);
            }
        }
    }
}
