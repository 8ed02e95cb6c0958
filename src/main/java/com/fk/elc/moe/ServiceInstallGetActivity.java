/*
 * Shows the installment requests for one subscriber. The company, subscribe number and private
 * number arrive as intent extras, and onCreate starts AsyncGetInstall. The task hands its text
 * back through processFinish, which either reports a connection or database failure or parses XML
 * into installs. BindListView then shows ten rows at first and five more per footer click. Tapping
 * a row opens the details screen with the company and that row's LOANDEMANDNB, and back or the
 * action-bar button returns to MainActivity.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ServiceInstallGetActivity  extends AppCompatActivity implements AsyncResponse {

    /**
     * Copied from the intent extras in onCreate and passed unchanged to the background task; they
     * stay null if the intent carries no extras.
     */
    String Company;
    String PrivateNumber;
    String SubscribeNumber;

    /**
     * Page step: each More click widens the visible window by this many rows.
     */
    int rowsappear=5;
    /**
     * Rows currently requested for display; starts at 10 and grows by rowsappear (10, 15, 20, ...)
     * for the life of the activity.
     */
    int totalRowsappear=10;

    /**
     * Parsed server result, null until processFinish reads valid XML; BindListView dereferences
     * it, so it is only called after a non-null check.
     */
    InstallList installs=null;

    String resultdate;
    String resulttxt;
    String cmdate;
    String cmtxt;

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);

        finish();
    }
    /**
     * Returning true consumes the menu and home keys so super never sees them; every other key
     * takes the default path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_MENU)||(keyCode == KeyEvent.KEYCODE_HOME))
        {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);

        TextView tvActionBar = (TextView)findViewById(R.id.tvActionBar);
        // The lookup can return null, so the title is set only when the view is found.
        if(tvActionBar != null){
            tvActionBar.setText("الاستعلام عن طلب التقسيط");
        }

        ImageButton btnActionBar = (ImageButton)findViewById(R.id.btnActionBar);
        if(btnActionBar != null){
            btnActionBar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
// Close this activity
                    finish();
                }
            });
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_install_get);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Company = extras.getString("Company");
            SubscribeNumber = extras.getString("SubscribeNumber");
            PrivateNumber = extras.getString("PrivateNumber");
        }

        TextView tvResult=(TextView)findViewById(R.id.tvResult);
        tvResult.setText("");
        tvResult.setVisibility(View.GONE);

        TextView tvConnection=(TextView)findViewById(R.id.tvConnecting);
        tvConnection.setVisibility(View.VISIBLE);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.myLinearLayout);
        InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mainLayout.getWindowToken(),0);

// connect to service
        connectToService();
    }

    /**
     * Its result reaches processFinish on this instance because the delegate is set before
     * execute.
     */
    public void connectToService() {
        AsyncGetInstall asyncTask = new AsyncGetInstall(this.Company,this.PrivateNumber,this.SubscribeNumber,getString(R.string.ServiceURL));
        asyncTask.delegate = this;
        asyncTask.execute();
    }

    /**
     * True only when an active network exists and reports connected; any exception from the lookup
     * is logged and yields false.
     */
    private boolean isNetworkAvailable() {
        boolean connection=false;
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
                return true;
            else
                return false;}
        catch(Exception e){
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return connection;
    }

    @Override
    public void processFinish(String output){
        TextView tvResult = (TextView)findViewById(R.id.tvResult);
        TextView tvConnection=(TextView)findViewById(R.id.tvConnecting);

        tvConnection.setVisibility(View.GONE);

        // Any of these fragments marks a transport or database failure rather than data; the
        // device's own connectivity then picks the server-failure or no-network message.
        if(output.contains("failed to connect to") || output.contains("ORA-") || output.contains("ora-") || output.contains("Connection refused") || output.contains("Network is unreachable")){
            if(isNetworkAvailable()){
                tvResult.setText(R.string.server_faild);
                tvResult.setVisibility(View.VISIBLE);
            }else
            {
                tvResult.setText(R.string.net_faild);
                tvResult.setVisibility(View.VISIBLE);
            }
        }else{
            try{
                Serializer serializer = new Persister();
                // Simple XML maps the response onto InstallList; a malformed response throws
                // instead of returning.
                installs = serializer.read(InstallList.class, output);
            }catch (Exception ex){
                tvResult.setText(R.string.server_faild);
                tvResult.setVisibility(View.VISIBLE);
            }

            if(installs!=null){
                if(installs.list.size()==0){
                    tvResult.setText("لا يوجد معلومات متوفرة");
                    tvResult.setVisibility(View.VISIBLE);
                }else{
                    BindListView(totalRowsappear);
                }
            }
            else{
                tvResult.setText("لا يوجد معلومات متوفرة");
                tvResult.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the footer and adapter on each call, showing the first rowCount items. With 12
     * installs, the first call (10) shows 10 rows and a visible More button; one click makes it
     * 15, which is not below 12, so all 12 show and the button hides.
     */
    public void BindListView(final int rowCount) {

        final ListView lv = (ListView)findViewById(R.id.listView);

        View footer = getLayoutInflater().inflate(R.layout.btn_more, lv, false);
        // The tag lets a later call find and replace this footer, so repeated binds keep a single
        // More button.
        footer.setTag(getClass().getSimpleName() + "footer");
        if (lv.getFooterViewsCount() > 0) {
            View oldView = lv.findViewWithTag(getClass().getSimpleName() + "footer");
            if (oldView != null) {
                lv.removeFooterView(oldView);
                lv.addFooterView(footer);
            }
        } else {
            lv.addFooterView(footer);
        }

// Clicks on footer button
        Button btnMore = (Button) footer.findViewById(R.id.btnMore);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                totalRowsappear = totalRowsappear + rowsappear;
                BindListView(totalRowsappear);
            }
        });

        List<Install> installsItem = new ArrayList<Install>();

        // Strictly less means items remain beyond the window; equal or greater shows the whole
        // list.
        if(rowCount<installs.list.size()){
            for (int i = 0; i < rowCount; i++) {
                installsItem.add(installs.list.get(i));
            }
            btnMore.setVisibility(View.VISIBLE);
        }else{
            for (int i = 0; i < installs.list.size(); i++) {
                installsItem.add(installs.list.get(i));
            }
            btnMore.setVisibility(View.GONE);
        }

        // A fresh adapter replaces the old one on every call.
        ArrayAdapter<Install> adapter = new ArrayAdapter<Install>(this, R.layout.a_right_list_item, installsItem);
        lv.setAdapter(adapter);
        lv.setVisibility(View.VISIBLE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // The number is read from the tapped Install and passed with the company so the
                // details screen can query that request.
                String NB = ((Install) lv.getItemAtPosition(position)).LOANDEMANDNB.toString();

                Intent i = new Intent(getApplicationContext(), ServiceInstallDetailsGetActivity.class);
                i.putExtra("Company", Company);
                i.putExtra("NB", NB);
                startActivity(i);
// Close this activity
                finish();
            }
        });
    }
}
