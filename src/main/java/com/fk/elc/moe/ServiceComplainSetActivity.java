/*
 * Takes a complaint for the subscriber whose company and numbers arrive in the starting intent's
 * extras. The user picks a complaint kind, types text of at least 30 characters and optionally a
 * mobile number, and the data is sent with AsyncSetComplain. The click handler runs four checks in
 * order and shows the message of the first one that fails; on success it shows the connecting
 * indicator, hides the keyboard and calls connectToService, which disables the inputs while the
 * request runs. processFinish reads the raw response, showing failure and re-enabling the inputs
 * through enableFields, or showing success and leaving them disabled.
 */
package com.fk.elc.moe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class ServiceComplainSetActivity extends AppCompatActivity implements AsyncResponse{
    /**
     * Filled from the extras; they stay null when the intent has no extras and are passed to the
     * task as they are.
     */
    String Company,SubscribeNumber,PrivateNumber;
    /**
     * Assigned in the click handler before the checks run; the check methods, connectToService and
     * enableFields all rely on that assignment.
     */
    EditText etRead,etMobile;
    Spinner spKind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);

        TextView tvActionBar = (TextView) findViewById(R.id.tvActionBar);
        if (tvActionBar != null) tvActionBar.setText(R.string.service_complain_name_set);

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
        setContentView(R.layout.activity_service_complain_set);
        Bundle extras = getIntent().getExtras(); 		// Get Data From intent
        if(extras !=null) {
            Company =extras.getString("Company");
            SubscribeNumber = extras.getString("SubscribeNumber");
            PrivateNumber = extras.getString("PrivateNumber");
        }

        /* Populate Spinner with Complain items*/
        Spinner spinner_kind=(Spinner) findViewById(R.id.spinnerKind);
        // Position 0 acts as a prompt: isEnabled makes it unselectable in the dropdown, and
        // areAllItemsEnabled returning false makes the list consult isEnabled. The spinner still
        // starts on position 0, which checkComKind rejects.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.complain_items)) {
            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                // Dropdown views can be recycled, so the color is set in both branches rather than
                // only for the prompt.
                if (position != 0) mTextView.setTextColor(Color.BLACK);
                else mTextView.setTextColor(Color.GRAY);
                return mView;
            }
        };
        // The open dropdown uses the same row layout as the closed spinner.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spinner_kind.setAdapter(adapter);

        Button btnSet =(Button) findViewById(R.id.btnSet);
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tvResult = (TextView) findViewById(R.id.tvResult);
                tvResult.setText("");
                tvResult.setVisibility(View.GONE);

                //get all data
                etRead=(EditText) findViewById(R.id.etRead);
                spKind=(Spinner) findViewById(R.id.spinnerKind);
                etMobile=(EditText) findViewById(R.id.etMobile);

                // Kind, non-empty text, text length and mobile length are checked in this order,
                // so only the first failure is reported.
                if(!checkComKind()) {
                    Toast toast = Toast.makeText(ServiceComplainSetActivity.this, getString(R.string.ErrorComplainKind), Toast.LENGTH_LONG);
                    toast.show();
                } else if(!checkComNumber()) {
                    Toast toast = Toast.makeText(ServiceComplainSetActivity.this, getString(R.string.ErrorComplainNumber), Toast.LENGTH_LONG);
                    toast.show();
                } else if(!checkComNumberMin30()){
                    Toast toast = Toast.makeText(ServiceComplainSetActivity.this, getString(R.string.ErrorComplainNumberMin), Toast.LENGTH_LONG);
                    toast.show();
                } else if(!checkMobileNumberMin10()){
                    Toast toast = Toast.makeText(ServiceComplainSetActivity.this, getString(R.string.ErrorMobileNumberMin), Toast.LENGTH_LONG);
                    toast.show();
                }else{
                    TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
                    tvConnection.setVisibility(View.VISIBLE);

                    //Hide soft keyboard
                    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.myLinearLayout);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);

                    connectToService();   // Connect to Server
                }
            }
        });

    }

    //Check Complain type
    public boolean checkComKind()
    {
        // Position 0 is the prompt entry, so any real kind has a position of 1 or more.
        return spKind.getSelectedItemPosition() != 0;
    }
    //Check Complain text is not empty
    public boolean checkComNumber()
    {
        return !etRead.getText().toString().matches("");
    }

    //Check Complain is min 30
    public boolean checkComNumberMin30()
    {
        // Counts characters: 29 are rejected and 30 are accepted.
        return  etRead.getText().toString().length() >= 30;
    }

    //Check Mobile Number is empty or min 10
    public boolean checkMobileNumberMin10()
    {
        // An empty mobile field is allowed, but 1 to 9 characters are rejected. For example ""
        // gives true, "09" gives false and any 10-character entry gives true.
        return etMobile.getText().toString().length() < 1 || etMobile.getText().toString().length() >= 10;

    }

    // Connect to Service
    public void connectToService()
    {
        // The text is read before the field is disabled.
        String etComplainstr =  etRead.getText().toString();
        // Disabling the inputs and the button blocks edits and a second submission while the task
        // runs; only enableFields turns them back on.
        etRead.setEnabled(false);
        Button btnSet =(Button) findViewById(R.id.btnSet);
        btnSet.setEnabled(false);

        // The kind ID is the spinner position as text, so the order of the complain_items array
        // defines the IDs; the third entry is sent as "2".
        String KindID= String.valueOf(spKind.getSelectedItemPosition());
        spKind.setEnabled(false);

        String mobile = etMobile.getText().toString();
        etMobile.setEnabled(false);

        AsyncSetComplain asyncTask =new AsyncSetComplain(Company, PrivateNumber, SubscribeNumber, KindID, etComplainstr, mobile, getString(R.string.ServiceURL));
        // The delegate must be set before execute so the result reaches processFinish.
        asyncTask.delegate = this;
        asyncTask.execute();
    }

    @Override
    public void onBackPressed() {
        // Returns to MainActivity and finishes instead of popping back to the previous screen.
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu and Home key events are consumed; other keys get default handling.
        if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME){
            return true;
        }
        else{
            return super.onKeyDown(keyCode, event);
        }
    }

    private boolean isNetworkAvailable() {
        boolean connection = false;
        try {
            // Any exception while querying connectivity counts as no network.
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

    // After a failure, let the user send again
    private void enableFields()
    {
        // Reverses each disable done in connectToService so the user can correct the input and
        // send again.
        etRead.setEnabled(true);
        findViewById(R.id.btnSet).setEnabled(true);
        spKind.setEnabled(true);
        etMobile.setEnabled(true);
    }

    // After Server Running
    @Override
    public void processFinish(String output){
        final TextView tvResult = (TextView) findViewById(R.id.tvResult);
        final TextView tvConnecting = (TextView) findViewById(R.id.tvConnecting);
        tvConnecting.setVisibility(View.GONE);

        // Connection or database error text in the response leads to a server or network message,
        // chosen by the current connectivity, and the inputs are re-enabled.
        if (output.contains("failed to connect to")||output.contains("ORA-")||output.contains("ora-")||
                output.contains("Connection refused")||output.contains("Network is unreachable")) {
            if (isNetworkAvailable()) {
                tvResult.setText(R.string.server_faild);
                tvResult.setVisibility(View.VISIBLE);
            } else {
                tvResult.setText(R.string.net_faild);
                tvResult.setVisibility(View.VISIBLE);
            }
            enableFields();
        }else{
            // A response containing "false" or "not Available" anywhere is treated as a rejected
            // complaint; the match is a substring search, not a parse.
            if(output.contains("false") || output.contains("not Available")){
                tvResult.setText(R.string.server_faild);
                tvResult.setVisibility(View.VISIBLE);
                enableFields();
            }else {
                // On success the inputs stay disabled, so the same complaint cannot be sent again
                // from this screen.
                tvResult.setText(R.string.complain_set_success);
                tvResult.setVisibility(View.VISIBLE);
            }
        }
    }
}
