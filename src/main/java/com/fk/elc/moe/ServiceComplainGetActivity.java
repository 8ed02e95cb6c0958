/*
 * Fetches a subscriber's complaints as soon as it is created. Company, SubscribeNumber and
 * PrivateNumber come from the launching intent's extras and go, with the ServiceURL string
 * resource, to an AsyncGetComplain task. The task calls back into processFinish, which treats
 * connection or ORA- error text as a failure and picks the server or network message by whether a
 * network is connected. Otherwise it parses Simple XML into the shared complaints field.
 * BindListView then pages that list in steps of rowsappear behind a More footer, and tapping a row
 * opens a dialog with its text, result date and result.
 */
package com.fk.elc.moe;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ServiceComplainGetActivity extends AppCompatActivity implements AsyncResponse {

    /**
     * Left null when the intent carries no extras; passed to the task unchanged.
     */
    String SubscribeNumber;
    String PrivateNumber;
    String Company;

    String cmdate;
    String resultdate;
    String cmtxt;
    String resulttxt;

    /**
     * rowsappear is the page step and totalRowsappear the rows shown so far, so the More button
     * takes the count from 5 to 10 to 15.
     */
    int rowsappear = 5;
    int totalRowsappear = 5;

    /**
     * Stays null until a parse succeeds; BindListView dereferences it, so it is only called after
     * a non-null, non-empty result.
     */
    ComplaintList complaints = null;

    @Override
    public void onBackPressed(){
        Intent i = new Intent (getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_actionbar);
        TextView tvActionBar = (TextView) this.findViewById(R.id.tvActionBar);
        if (tvActionBar != null )
            tvActionBar.setText(R.string.service_complain_name_get);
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
        setContentView(R.layout.activity_service_complain_get);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Company = extras.getString("Company");
            SubscribeNumber = extras.getString("SubscribeNumber");
            PrivateNumber = extras.getString("PrivateNumber");
        }

        TextView tvResult = (TextView) findViewById(R.id.tvResult);
        tvResult.setText("");
        tvResult.setVisibility(View.GONE);

        // The request starts straight from onCreate, so the connecting text is shown and the
        // keyboard hidden here rather than after a button press.
        TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
        tvConnection.setVisibility(View.VISIBLE);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.myLinearLayout);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);

        connectToService();
    }

    public void connectToService() {
        AsyncGetComplain asyncTask = new AsyncGetComplain(Company, PrivateNumber, SubscribeNumber, getString(R.string.ServiceURL));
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

        // Besides connection errors, output containing ORA- in upper or lower case counts as a
        // server failure; with no connected network the net_faild message is shown instead.
        if (output.contains("failed to connect to") || output.contains("ORA-") || output.contains("ora-") || output.contains("Connection refused") || output.contains("Network is unreachable")) {
            if (isNetworkAvailable()) {
                tvResult.setText(R.string.server_faild);
                tvResult.setVisibility(View.VISIBLE);
            } else {
                tvResult.setText(R.string.net_faild);
                tvResult.setVisibility(View.VISIBLE);
            }
        } else {
            // If parsing throws, complaints keeps its earlier value; when that is null, the branch
            // below replaces the server_faild text with the no-complaints message.
            try {
                Serializer serializer = new Persister();
                complaints = serializer.read(ComplaintList.class, output);
            } catch (Exception ignored) {
                tvResult.setText(R.string.server_faild);
                tvResult.setVisibility(View.VISIBLE);
            }

            if (complaints != null) {
                // An empty parsed list and a missing list both produce the same no-complaints
                // message.
                if (complaints.list.size() == 0) {
                    tvResult.setText("لا يوجد شكاوي للمشترك المطلوب");
                    tvResult.setVisibility(View.VISIBLE);
                } else {
                    BindListView(totalRowsappear);
                }
            } else {
                tvResult.setText("لا يوجد شكاوي للمشترك المطلوب");
                tvResult.setVisibility(View.VISIBLE);
            }
        }
    }

    public void BindListView(int rowCount) {
        final ListView lv = (ListView) findViewById(R.id.listView);

        // A new footer is inflated on each call and tagged with the class's simple name plus
        // "footer"; when one is already attached, the old one found by that tag is swapped out, so
        // the list keeps a single More footer.
        View footer = getLayoutInflater().inflate(R.layout.btn_more, lv, false);
        footer.setTag(this.getClass().getSimpleName() + "footer");

        if (lv.getFooterViewsCount() > 0) {
            View oldView = lv.findViewWithTag(this.getClass().getSimpleName() + "footer");
            if (oldView!= null) {
                lv.removeFooterView(oldView);
                lv.addFooterView(footer);
            }
        } else {
                lv.addFooterView(footer);
        }

        Button btnMore = (Button) footer.findViewById(R.id.btnMore);
        // Each tap widens the window by rowsappear and rebinds the whole list from the start of
        // complaints.
        btnMore.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                totalRowsappear = totalRowsappear + rowsappear;
                BindListView(totalRowsappear);
            }
        });

        List complaintsItem = new ArrayList();
        // With 12 complaints and rowCount 5, the first five are shown and More stays visible;
        // after two taps rowCount is 15, all 12 are shown and More is hidden. A rowCount equal to
        // the size also hides it.
        if (rowCount < complaints.list.size()) {
            for (int i = 0; i < rowCount; i++) {
                complaintsItem.add(complaints.list.get(i));
            }
            btnMore.setVisibility(View.VISIBLE);
        } else
        {
            for (int i = 0; i < complaints.list.size(); i++) {
                complaintsItem.add(complaints.list.get(i));
            }
            btnMore.setVisibility(View.GONE);
        }

        final ArrayAdapter adapter = new ArrayAdapter(this, R.layout.a_right_list_item, complaintsItem);

        lv.setAdapter(adapter);

        lv.setVisibility(View.VISIBLE);

        // The item listener is set again on every bind; it reads the clicked Complaint from the
        // ListView rather than from complaintsItem.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // These locals shadow the same-named fields and alone feed the dialog; the result
                // goes through Checkempty and the result date through convDate.
                String cmtxt = ((Complaint) lv.getItemAtPosition(position)).Complainttext.toString();
                Spanned resulttxt = Checkempty(((Complaint) lv.getItemAtPosition(position)).result.toString());
                String resultdate = convDate(((Complaint) lv.getItemAtPosition(position)).resultdate.toString());

                // The dialog uses the platform dialog theme with its title bar removed; that
                // feature must be requested before setContentView.
                final Dialog dialog = new Dialog(ServiceComplainGetActivity.this, android.R.style.Theme_Dialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.activity_complementinfopopup);

                TextView Cm = (TextView) dialog.findViewById(R.id.tvCmValue);
                Cm.setText(cmtxt);

                TextView ResultDateV = (TextView) dialog.findViewById(R.id.tvResultDateValue);
                LinearLayout llresDate = (LinearLayout) dialog.findViewById(R.id.llResultDate);
                View vResultDate = dialog.findViewById(R.id.vResultDate);
                ResultDateV.setText(resultdate);
                // convDate returns an empty string for unparsable or too-early dates, in which
                // case the result-date row and its separator view are hidden.
                if (resultdate.equals("")) {
                    llresDate.setVisibility(View.GONE);
                    vResultDate.setVisibility(View.GONE);
                }


                TextView ResultV = (TextView) dialog.findViewById(R.id.tvResultValue);
                ResultV.setText(resulttxt);

                // A transparent window background leaves only the inflated layout's own drawing
                // visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                dialog.show();

            }
        });
    }

    /**
     * Parses text in the pattern yyyy-MM-dd'T'HH:mm:ss and returns it as yyyy-MM-dd; a year below
     * 2 or any parse or format exception yields an empty string.
     */
    private String convDate (String sdate){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String s = "";
        try {
            Date date = format.parse(sdate);
            if (Integer.parseInt(android.text.format.DateFormat.format("yyyy", date).toString()) >=2)
                s = android.text.format.DateFormat.format("yyyy-MM-dd", date).toString();
        }catch (Exception e){
        }
        return s;
    }

    /**
     * The literal anyType{} is replaced by a fixed red HTML label; any other text is rendered as
     * HTML, and an exception, e.g. from a null argument, yields an empty Spanned.
     */
    private Spanned Checkempty(String anyString){
        Spanned spanned;
        try
        {
            if (anyString.equals("anyType{}"))
                spanned = Html.fromHtml("<font color=\"red\">قيد المعالجة</font>");
            else
                spanned = Html.fromHtml(anyString);
        } catch (Exception e) {
            spanned = Html.fromHtml("");
        }
        return spanned;
    }
}
