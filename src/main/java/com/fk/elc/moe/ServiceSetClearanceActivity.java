/*
 * Checks whether a subscriber may request a clearance, by sending a private number, a subscribe
 * number and a company to the service through an AsyncGetLoanPay task. The form values are saved
 * in shared preferences and filled in again on the next visit. The task's reply comes back through
 * processFinish, which sorts it by shape: a connection error, a one-character result code, a link,
 * an XML bill list, or a message pair split on ",,". From a matching message pair, a button leads
 * on to ServiceclearanceSetActivity with the same three values.
 */
package com.fk.elc.moe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ServiceSetClearanceActivity extends AppCompatActivity implements AsyncResponse {
    EditText etSubscribeNumber, etPrivateNumber;
    Spinner spBank, spCompany;
    /**
     * Assigned only when processFinish inflates a bill-list footer; until then it is null.
     */
    TextView tvConnectionfooter;
    /**
     * Both start empty and are filled only after a bill list is parsed: the rounded bill total and
     * the first bill's remittance id.
     */
    String remittID = "", Ttotal = "";

    /**
     * Back opens MainActivity and finishes this screen, so it does not stay under MainActivity on
     * the back stack.
     */
    @Override
    public void onBackPressed(){
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes Menu and Home key events so they skip default handling; every
        // other key goes to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_HOME))
        {
            return true; //Hide buttons
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar shows only a custom view; its title is set here and its button does the
        // same as Back.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);
        TextView tvActionBar = (TextView) findViewById(R.id.tvActionBar);
        if (tvActionBar != null)
            tvActionBar.setText(R.string.service_set_clearance_name);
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
        setContentView(R.layout.activity_service_set_clearance);

        etSubscribeNumber = (EditText) findViewById(R.id.etSubscribeNumber);
        etPrivateNumber = (EditText) findViewById(R.id.etPrivateNumber);
        spCompany = (Spinner) findViewById(R.id.spinnerCompany);

        // The "PKSN" preferences hold the last values under keys PN, SN and COMPANY, with empty
        // text when nothing has been saved yet.
        final SharedPreferences PNSN=getApplicationContext().getSharedPreferences("PKSN", MODE_PRIVATE);
        final SharedPreferences.Editor SPeditor=PNSN.edit();
        etPrivateNumber.setText(PNSN.getString("PN",""));
        etSubscribeNumber.setText(PNSN.getString("SN",""));
        // The saved company name becomes a spinner position (0 to 3); a name not listed keeps
        // position 0. These positions must follow the order of the spinner's entries.
        int companyIndex=0;
        switch (PNSN.getString("COMPANY", "دمشق") ) {
            case "دمشق":
                companyIndex = 0;
                break;
            case "ريف دمشق":
                companyIndex = 1;
                break;
            case "حلب":
                companyIndex = 2;
                break;
            case "حمص":
                companyIndex = 3;
                break;
        }
        spCompany.setSelection(companyIndex);
        Button btnGet = (Button) findViewById(R.id.btnGet);

        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each press first hides the list and the result text from the previous reply, so
                // a failed check leaves only the toast on screen.
                ListView lv = (ListView) findViewById(R.id.listView);
                lv.setVisibility(View.GONE);

                TextView tvResult = (TextView) findViewById(R.id.tvResult);
                tvResult.setText("");
                tvResult.setVisibility(View.GONE);

                etSubscribeNumber = (EditText) findViewById(R.id.etSubscribeNumber);
                etPrivateNumber = (EditText) findViewById(R.id.etPrivateNumber);
                spCompany = (Spinner) findViewById(R.id.spinnerCompany);

                // The private number is checked first, so when both fields are empty only its
                // error is shown.
                if (!checkPrivateNumber())//private number not check
                    Toast.makeText(ServiceSetClearanceActivity.this, getString(R.string.ErrorPrivateNumber), Toast.LENGTH_LONG).show();
                else if (!checkSubscribeNumber())//subscribe number not check
                    Toast.makeText(ServiceSetClearanceActivity.this, getString(R.string.ErrorSubscribeNumber), Toast.LENGTH_LONG).show();
                else {
                    TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
                    tvConnection.setVisibility(View.VISIBLE);

                    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.myLinearLayout);
                    // The keyboard is hidden before the request so it does not cover the progress
                    // text and the result.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
                    // Values are saved only after both checks pass; commit writes them
                    // synchronously before the request starts.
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
     * Returns true only when an active network exists and reports connected; any exception is
     * logged and counts as no connection.
     */
    private boolean isNetworkAvailable() {
        boolean connection = false;

        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            if (isConnected) {
                connection = true;
            } else
                connection = false;

        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }

        return connection;


    }

    /**
     * matches("") is true only for empty text, so input made only of spaces still passes.
     */
    public boolean checkPrivateNumber() {
        return !(etPrivateNumber.getText().toString().matches(""));
    }

    public boolean checkSubscribeNumber() {
        return !(etSubscribeNumber.getText().toString().matches(""));
    }


    /**
     * The task receives the current spinner item, both numbers (private before subscribe) and the
     * service URL resource. Setting delegate to this routes the reply to processFinish.
     */
    public void connectToService()
    {
        String Company = spCompany.getSelectedItem().toString();
        String SubscribeNumber = etSubscribeNumber.getText().toString();
        String PrivateNumber = etPrivateNumber.getText().toString();
        AsyncGetLoanPay asyncTask = new AsyncGetLoanPay
                (Company,PrivateNumber,SubscribeNumber,getString(R.string.ServiceURL));
        asyncTask.delegate=this;
        asyncTask.execute();
    }
    /**
     * Like connectToService, but it also sends the bank, the bill value and the remittance id to
     * AsyncPay. It shows the footer's progress text, so it relies on processFinish having set
     * tvConnectionfooter from a bill list first.
     */
    public void connectToServicePay(String Remitt,String billvalue)
    {


        tvConnectionfooter.setVisibility(View.VISIBLE);

        String Company = spCompany.getSelectedItem().toString();
        String BankName = spBank.getSelectedItem().toString();
        String SubscribeNumber = etSubscribeNumber.getText().toString();
        String PrivateNumber = etPrivateNumber.getText().toString();
        AsyncPay asyncTask = new AsyncPay
                (Company,BankName,PrivateNumber,SubscribeNumber,billvalue,Remitt,getString(R.string.ServiceURL));
        asyncTask.delegate=this;
        asyncTask.execute();
    }
    @Override
    public void processFinish(String output) {
        // The progress text is hidden for every reply, whatever its kind.
        TextView tvResult = (TextView) findViewById(R.id.tvResult);
        TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
        tvConnection.setVisibility(View.GONE);

        // Connection failures are recognised by text. isNetworkAvailable then decides between the
        // offline message (net_faild) and the server message (server_faild).
        if (output.contains("failed to connect to") || output.contains("UnknownHostException") ||
                output.contains("Connection refused") || output.contains("Network is unreachable")) {
            if (isNetworkAvailable())
            {   tvResult.setText(R.string.server_faild);
                tvResult.setVisibility(View.VISIBLE);
            }
            else
            {
                tvResult.setText(R.string.net_faild);
                tvResult.setVisibility(View.VISIBLE);
            }




        } else if (output.length() == 1)//RESULT CODE
        {
            int resultCode = Integer.parseInt(output);
            String txt = "";
            txt += "\n";
            // Code 0 hides the result and sends the same query again. Codes 1 to 5 each add a
            // fixed message after the leading newline. Any other code leaves only the newline.
            switch (resultCode) {
                case 0:
                    tvResult.setVisibility(View.GONE);
                    connectToService();
                    break;
                case 1://يحتاج إلى مراجعة الشركة
                    tvResult.setVisibility(View.VISIBLE);
                    txt += "يجب مراجعة الشركة";
                    break;
                case 2://يوجد أقساط مستحقة يرجى تسديدها
                    tvResult.setVisibility(View.VISIBLE);
                    txt += "يوجد أقساط مستحقة يجب تسديدها";
                    break;
                case 3://يوجد كميات تقدير مستحقة يرجى تسديدها
                    tvResult.setVisibility(View.VISIBLE);
                    txt += "يوجد كميات تقدير مستحقة يجب تسديدها";
                    break;
                case 4://يوجد ضبوط استجرار غير مشروع يرجى مراجعة مديرية مراقبة الشبكات في الشركة
                    tvResult.setVisibility(View.VISIBLE);
                    txt += "يوجد ضبوط استجرار غير مشروع يرجى مراجعة مديرية مراقبة الشبكات في الشركة";
                    break;
                case 5://حدث خطأ الرجاء المحاولة لاحقاً
                    tvResult.setVisibility(View.VISIBLE);
                    txt += "حدث خطأ الرجاء المحاولة لاحقاً";
                    break;
            }
            tvResult.setText(txt);
        } else if (output.contains("http"))
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(output));
            startActivity(i);
            finish();

        } else {
            // Simple XML's Persister parses the reply into elcBillList. A parse failure is
            // swallowed and leaves bills null, which sends the reply to the message branch below.
            elcBillList bills = null;

            try {
                Serializer serializer = new Persister();
                bills = serializer.read(elcBillList.class, output);
            } catch (Exception e) {
            }


            if (bills != null)//XML
            {
                ListView lv = (ListView) findViewById(R.id.listView);
                // Amounts are summed as floats and rounded, e.g. "10.4" and "20.3" give 30.7, and
                // Ttotal becomes "31".
                float total = 0.000f;

                for (int i = 0; i < bills.list.size(); i++) {
                    total += Float.parseFloat(bills.list.get(i).Amount);
                }
                Ttotal = String.valueOf(Math.round(total));
                // The remittance id is taken from the first bill only.
                remittID = bills.list.get(0).RemittenceID;


                LayoutInflater inflater = getLayoutInflater();

                View header = inflater.inflate(R.layout.header, lv, false);
                View footer = inflater.inflate(R.layout.install_footer, lv, false);
                
                // The tags let a later reply find the previous header and footer and replace them,
                // so repeated queries do not stack copies on the list.
                header.setTag(getClass().getSimpleName() + "header");
                footer.setTag(getClass().getSimpleName() + "footer");

                // The new header replaces the old one only when a tagged header is found; on the
                // first reply it is simply added.
                if (lv.getHeaderViewsCount() > 0) {
                    // remove a header
                    View oldView = lv.findViewWithTag(getClass().getSimpleName() + "header");
                    if (oldView != null) {
                        lv.removeHeaderView(oldView);
                        // add header again
                        lv.addHeaderView(header);
                    }
                } else {
                    lv.addHeaderView(header);
                }

                // The footer is replaced in the same way as the header.
                if (lv.getFooterViewsCount() > 0) {
                    // remove a footer
                    View oldView = lv.findViewWithTag(getClass().getSimpleName() + "footer");
                    if (oldView != null) {
                        lv.removeFooterView(oldView);
                        // add footer again
                        lv.addFooterView(footer);
                    }
                } else {
                    lv.addFooterView(footer);
                }
                // The footer's own progress text is kept so connectToServicePay can show it while
                // a payment runs.
                tvConnectionfooter = (TextView) footer.findViewById(R.id.tvConnecting);

                // A fixed notice appears alongside the bill list.
                tvResult.setText("لا يمكن تقديم طلب براءة ذمة يوجد ذمة مالية يرجى تسديدها");
                tvResult.setVisibility(View.VISIBLE);
            } else
            {
                // The reply "a,,b" splits into ["a", "b"]; only the second part is used.
                if (output.contains(",,")) {
                    List<String> Message = Arrays.asList(output.split(",,"));
                    if (Message != null) {
                        // When the second part equals a fixed message, a notice and the
                        // add-clearance button appear; otherwise the second part is shown as it
                        // is.
                        if (Message.get(1).equals("جميع فواتيرك مدفوعة"))
                        {

                            tvResult.setText("يمكن تقديم طلب براءة الذمة");

                            tvResult.setVisibility(View.VISIBLE);

                            Button btnAddClearance = (Button) findViewById(R.id.btnAddClearance);
                            btnAddClearance.setVisibility(View.VISIBLE);
                            btnAddClearance.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The current form values are passed as extras, and this
                                    // screen closes so Back from the next screen does not return
                                    // here.
                                    Intent i = new Intent(getApplicationContext(), ServiceclearanceSetActivity.class);
                                    i.putExtra("Company", spCompany.getSelectedItem().toString());
                                    i.putExtra("SubscribeNumber", etSubscribeNumber.getText().toString());
                                    i.putExtra("PrivateNumber", etPrivateNumber.getText().toString());
                                    startActivity(i);
                                    finish();
                                }
                            });
                        } else if (Message != null) {
                            tvResult.setText(Message.get(1));
                        }

                        tvResult.setVisibility(View.VISIBLE);
                    }
                }
            }
        }


    }
}
