/*
 * Reads a subscriber number and a private number, requires both to be non-empty, and starts an
 * AsyncGetRead task with an empty company and the ServiceURL string resource. The task calls back
 * into processFinish. Output containing known connection-error text is treated as a failure, and
 * the server or network message is chosen by whether a network is connected. Any other output is
 * parsed as a ReadList with Simple XML. Read1 and CycleName from the first entry go, with both
 * entered numbers, to ServiceComplainSetActivity, and this activity finishes. Back and the action
 * bar button both open MainActivity.
 */
package com.fk.elc.moe;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ServiceComplainActivity extends AppCompatActivity implements AsyncResponse {

    /**
     * Bound in the Get button handler on each click; checkPrivateNumber, checkSubscribeNumber and
     * connectToService read them, so calling those before the first click would dereference null.
     */
    EditText etSubscribeNumber;
    EditText etPrivateNumber;

    @Override
    public void onBackPressed(){
        Intent i = new Intent (getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu and Home key events are consumed by returning true, so the superclass never handles
        // them; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set up your ActionBar
        final ActionBar actionBar = getSupportActionBar();
        // Shows only the custom view; its title and back button are looked up from the activity,
        // and the null checks skip either one when it is not found.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_actionbar);
        TextView tvActionBar = (TextView) this.findViewById(R.id.tvActionBar);
        if (tvActionBar != null )
            tvActionBar.setText(R.string.service_complain_name);
        ImageButton btnActionBar = (ImageButton) this.findViewById(R.id.btnActionBar);
        if (btnActionBar != null) {
            btnActionBar.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_complain);

        Button btnGet = (Button) findViewById(R.id.btnGet);

        btnGet.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                TextView tvResult = (TextView) findViewById(R.id.tvResult);
                // Clears and hides any earlier result before validating, so a stale message does
                // not remain next to a new error toast.
                tvResult.setText("");
                tvResult.setVisibility(View.GONE);

                etSubscribeNumber = (EditText) findViewById(R.id.etSubscribeNumber);
                etPrivateNumber = (EditText) findViewById(R.id.etPrivateNumber);

                // The private number is checked first, so when both fields are empty only the
                // private-number error appears.
                if (!checkPrivateNumber()) {
                    Toast.makeText(ServiceComplainActivity.this, getString(R.string.ErrorPrivateNumber), Toast.LENGTH_LONG).show();
                } else if (!checkSubscribeNumber()) {
                    Toast.makeText(ServiceComplainActivity.this, getString(R.string.ErrorSubscribeNumber), Toast.LENGTH_LONG).show();
                } else {
                    TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
                    tvConnection.setVisibility(View.VISIBLE);
                    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.myLinearLayout);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);

                    connectToService();
                }
            }
        });
    }

    public boolean checkPrivateNumber() {
        // matches("") is true only for an empty string, so whitespace such as "  " counts as
        // filled.
        return !(etPrivateNumber.getText().toString().matches(""));
    }

    public boolean checkSubscribeNumber() {
        return !(etSubscribeNumber.getText().toString().matches(""));
    }

    public void connectToService() {
        // Company is sent as an empty string here; both numbers are the raw field text, untrimmed.
        String company = "";
        String SubscribeNumber = etSubscribeNumber.getText().toString();
        String PrivateNumber = etPrivateNumber.getText().toString();
        AsyncGetRead asyncTask = new AsyncGetRead(company, PrivateNumber, SubscribeNumber, getString(R.string.ServiceURL));
        // The delegate must be set before execute so the task can deliver its result to
        // processFinish.
        asyncTask.delegate =this;
        asyncTask.execute();
    }

    private boolean isNetworkAvailable() {
        boolean connection = false;
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
                connection = true;
            else
                connection = false;
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return connection;
    }

    @Override
    public void processFinish(String output) {
        TextView tvResult = (TextView) findViewById(R.id.tvResult);
        TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
        tvConnection.setVisibility(View.GONE);

        // Failure is detected by substring: output containing e.g. "UnknownHostException" shows
        // server_faild when a network is connected and net_faild when none is; otherwise the
        // output is treated as XML.
        if (output.contains("failed to connect to") || output.contains("UnknownHostException") || output.contains("Connection refused") || output.contains("Network is unreachable")) {
            if (isNetworkAvailable()) {
                tvResult.setText(R.string.server_faild);
                tvResult.setVisibility(View.VISIBLE);
            } else {
                tvResult.setText(R.string.net_faild);
                tvResult.setVisibility(View.VISIBLE);
            }
        } else {
            ReadList reads = null;

            // Any parse exception is swallowed, leaving reads null so the not-found message below
            // is shown.
            try {
                Serializer serializer = new Persister();
                reads = serializer.read(ReadList.class, output);
            } catch (Exception ignored) {
            }

            if (reads != null) {
                ListView lv = (ListView) this.findViewById(R.id.listView);

                // Entries are copied into a raw list for an ArrayAdapter, and the ListView is then
                // set invisible; the activity finishes a few lines later.
                final List readsItem = new ArrayList();

                for (int i = 0; i < reads.list.size(); i++) {
                    readsItem.add(reads.list.get(i));
                }

                final ArrayAdapter adapter = new ArrayAdapter(this, R.layout.a_right_list_item, readsItem);

                lv.setAdapter(adapter);

                lv.setVisibility(View.INVISIBLE);

                // Only the first entry is used to build the next screen.
                String Read1 = reads.list.get(0).Read1;
                String CycleName = reads.list.get(0).CycleName;

                Intent i = new Intent(getApplicationContext(), ServiceComplainSetActivity.class);
                i.putExtra("SubscribeNumber", etSubscribeNumber.getText().toString());
                i.putExtra("PrivateNumber", etPrivateNumber.getText().toString());
                // Read1 is parsed as a double and truncated to int, so "123.9" is passed as 123;
                // text that is not numeric throws NumberFormatException here.
                i.putExtra("Read1", (int) Double.parseDouble(Read1));
                i.putExtra("CycleName", CycleName);
                startActivity(i);
                finish();
            } else {
                // Shown when the output could not be parsed into a ReadList.
                tvResult.setText("البيانات المدخلة لا تتوافق مع أي مشترك");
                tvResult.setVisibility(View.VISIBLE);
            }
        }
    }
}
