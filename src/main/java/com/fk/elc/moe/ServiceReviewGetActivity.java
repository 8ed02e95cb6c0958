/*
 * Shows the review demands for one subscriber and fetches them as soon as the screen opens.
 * onCreate reads the company, subscriber number and private number from the launching intent's
 * extras, shows a connecting label and starts AsyncGetReview with this activity as its delegate.
 * processFinish gets the raw response text. It turns connection or database error markers into a
 * message, and otherwise parses the text with Simple XML into reviews and hands it to
 * BindListView. BindListView shows the first totalRowsappear items under a "more" footer whose
 * click adds rowsappear and rebinds. Back and the action bar button both reopen MainActivity and
 * finish this screen.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ServiceReviewGetActivity extends AppCompatActivity implements AsyncResponse {

    /**
     * Page size: each click on the more button adds this many rows to totalRowsappear.
     */
    int rowsappear = 5;
    /**
     * Number of rows currently shown; it starts at one page and only grows, e.g. 5, then 10, then
     * 15 after two clicks.
     */
    int totalRowsappear = 5;
    /**
     * Parsed response, null until processFinish parses one; BindListView reads reviews.list with
     * no null check, so it may only run after a successful parse.
     */
    ReviewDemandList reviews = null;
    String Company;
    String SubscribeNumber;
    String PrivateNumber;
    String resulttxt;
    String resultdate;
    String cmtxt;
    String cmdate;
    /**
     * Back starts a fresh MainActivity and finishes this one instead of returning to whatever
     * screen launched it.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(),
                MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Returning true consumes menu and home key events so they get no default handling; every
     * other key goes to the superclass.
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
        // The custom action bar layout provides the title view and the home button looked up next;
        // both lookups are null-checked before use.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);
        TextView tvActionBar = (TextView) findViewById(R.id.tvActionBar);
        if (tvActionBar != null) {
            tvActionBar.setText("استعلام عن اصلاح فاتورة");
        }
        ImageButton btnActionBar = (ImageButton) findViewById(R.id.btnActionBar);
        if (btnActionBar != null) {
            btnActionBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_review_get);
        // With no extras the three fields stay null and are passed to AsyncGetReview unchanged.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Company = extras.getString("Company");
            SubscribeNumber= extras.getString("SubscribeNumber");
            PrivateNumber = extras.getString("PrivateNumber");
        }
        // The result text starts hidden and the connecting label visible; processFinish hides the
        // label and shows the text only when there is a message.
        TextView tvResult = (TextView)findViewById(R.id.tvResult);
        tvResult.setText("");
        tvResult.setVisibility(View.GONE);
        TextView tvConnection = (TextView)findViewById(R.id.tvConnecting);
        tvConnection.setVisibility(View.VISIBLE);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.myLinearLayout);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
        connectToService();
    }
    /**
     * Starts the background fetch. The delegate must be set before execute so the result reaches
     * processFinish. Arguments go in the order company, private number, subscriber number, then
     * the service URL from resources.
     */
    public void connectToService(){
        AsyncGetReview asyncTask = new AsyncGetReview(Company,PrivateNumber,SubscribeNumber,getString(R.string.ServiceURL));
        asyncTask.delegate = this;
        asyncTask.execute();
    }
    /**
     * True only when an active network exists and reports itself connected; an exception while
     * querying is logged and gives false.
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
     * Receives the task's raw text. Errors are found by substring: any of the listed connection or
     * Oracle markers leads to a server-failure message when the device has a network and a
     * network-failure message when it does not.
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
            // If parsing throws, reviews stays null on a first call, so the null branch below
            // replaces this server-failure text with the no-requests message.
            try {
                Serializer serializer = new Persister();
                reviews = serializer.read(ReviewDemandList.class, output);
            } catch (Exception e) {
                tvResult.setText(R.string.server_faild);
                tvResult.setVisibility(View.VISIBLE);
            }
            // A null result and an empty list both show the same fixed message; otherwise the
            // first totalRowsappear rows are bound.
            if(reviews!=null){
                if(reviews.list.size()==0){
                    tvResult.setText("لا يوجد طلبات للمشترك المطلوب");
                    tvResult.setVisibility(View.VISIBLE);
                }else{
                    BindListView(totalRowsappear);
                }
            }else{
                tvResult.setText("لا يوجد طلبات للمشترك المطلوب");
                tvResult.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the footer and the adapter on every call. A new footer is inflated and tagged with
     * the class name plus "footer". When the list already has footers, the old one is found by
     * that tag and replaced, so repeated binds keep a single more button.
     */
    public void BindListView(int rowCount) {

        ListView lv = (ListView) findViewById(R.id.listView);
        View footer = getLayoutInflater().inflate(R.layout.btn_more, lv, false);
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
        // The listener goes on the new footer's button; it grows totalRowsappear and calls
        // BindListView again, which swaps in yet another footer.
        Button btnMore = (Button)footer.findViewById(R.id.btnMore);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                totalRowsappear = totalRowsappear + rowsappear;
                BindListView(totalRowsappear);
            }
        });
        List<ReviewDemand> reviewItem = new ArrayList<ReviewDemand>();
        // Example with 12 items: rowCount 5 or 10 copies that many rows and shows the button;
        // rowCount 15, which is not below 12, copies all 12 and hides it. A rowCount equal to the
        // size also hides it.
        if (rowCount < reviews.list.size()) {
            for (int i = 0; i < rowCount; i++) {
                reviewItem.add(reviews.list.get(i));
            }
            btnMore.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < reviews.list.size(); i++) {
                reviewItem.add(reviews.list.get(i));
            }
            btnMore.setVisibility(View.GONE);
        }
        // ArrayAdapter shows each ReviewDemand's toString() in the a_right_list_item row layout.
        ArrayAdapter<ReviewDemand> adapter = new ArrayAdapter<ReviewDemand>(this, R.layout.a_right_list_item, reviewItem);
        lv.setAdapter(adapter);
        lv.setVisibility(View.VISIBLE);

    }
}
