/*
 * Lets the user look up and pay outstanding loan bills. The Get button checks that both numbers
 * are filled in, saves them with the chosen company to the PKSN preferences so the form is
 * prefilled next time, and starts an AsyncGetLoanPay task. Both that task and the AsyncPay task
 * started from the footer's pay button set this activity as their delegate, so replies arrive in
 * processFinish, which chooses a display from the shape of the reply. A loaded bill list sets
 * remittID, Ttotal, spBank and tvConnectionfooter, which the pay path then reads, and the pay
 * button only exists once a list has been shown.
 */
package com.fk.elc.moe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ServiceGetLoanPayActivity extends AppCompatActivity implements AsyncResponse {

    EditText etPrivateNumber, etSubscribeNumber;
    Spinner spCompany, spBank;
    /**
     * Remittance ID taken from the first bill of the last loaded list, sent with the payment
     * request.
     */
    String remittID = "";
    /**
     * Rounded bill total as text, set when a list loads and sent as the payment value.
     */
    String Ttotal="";
    /**
     * Connecting label inside the footer; it stays null until a bill list has been shown, so
     * processFinish checks it before hiding it.
     */
    TextView tvConnectionfooter;

    /**
     * Back always returns to MainActivity and finishes this screen, rather than going back through
     * the task stack.
     */
    @Override
    public void onBackPressed()
    {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Returning true consumes the MENU and HOME key events so the default handling does not run;
     * all other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME){
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Sets up the custom action bar, fills the form from saved preferences, and wires the Get
     * button that starts a bill lookup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //-------------------------------Customize Action bar-------------------------------//
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);
        TextView tvActionBar = (TextView) findViewById(R.id.tvActionBar);//should appear less than setCustomView

        if(tvActionBar != null){
            tvActionBar.setText(R.string.service_loan_pay_name);
        }

        ImageButton btnActionBar = (ImageButton) findViewById(R.id.btnActionBar);
        if(btnActionBar != null){
            btnActionBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(),MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
        }
        //---------------------------------End Action bar-------------------------------//
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_get_loan_pay);

        etSubscribeNumber = (EditText) findViewById(R.id.etSubscribeNumber);
        etPrivateNumber = (EditText) findViewById(R.id.etPrivateNumber);
        spCompany = (Spinner) findViewById(R.id.spinnerCompany);

        // Saved values are read once here to prefill the form, and the same editor is captured by
        // the click listener below to store new values.
        SharedPreferences PNSN = getApplicationContext().getSharedPreferences("PKSN", MODE_PRIVATE);
        SharedPreferences.Editor SPeditor = PNSN.edit();

        etPrivateNumber.setText(PNSN.getString("PN", ""));
        etSubscribeNumber.setText(PNSN.getString("SN", ""));
        int companyIndex = 0;
        // Maps the saved company name to a spinner position; an unknown name, or no saved value,
        // leaves position 0.
        switch (PNSN.getString("COMPANY", "دمشق")){
            case "دمشق": companyIndex = 0; break;
            case "ريف دمشق": companyIndex = 1; break;
            case "حلب": companyIndex = 2; break;
            case "حمص": companyIndex = 3; break;
        }

        spCompany.setSelection(companyIndex);
        Button btnGet = (Button) findViewById(R.id.btnGet);
        // Each click hides the previous list and result text before validating, so stale output
        // never shows next to a new request.
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Get Listview and hide it
                ListView lv = (ListView)findViewById(R.id.listView);
                lv.setVisibility(View.GONE);
                //Get TextView result and hide it
                TextView tvResult = (TextView)findViewById(R.id.tvResult);
                tvResult.setText("");
                tvResult.setVisibility(View.GONE);
                //Get Subscription number and private number
                etSubscribeNumber = (EditText) findViewById(R.id.etSubscribeNumber);
                etPrivateNumber = (EditText) findViewById(R.id.etPrivateNumber);
                spCompany = (Spinner) findViewById(R.id.spinnerCompany);

                //Check Private Number, Subscription Number again
                if (!checkPrivateNumber()) {
                    Toast.makeText(ServiceGetLoanPayActivity.this, getString(R.string.ErrorPrivateNumber),Toast.LENGTH_LONG).show();
                }
                else if (!checkSubscribeNumber()) {
                    Toast.makeText(ServiceGetLoanPayActivity.this, getString(R.string.ErrorSubscribeNumber),Toast.LENGTH_LONG).show();
                }
                else
                {
                    TextView tvConnection = (TextView)findViewById(R.id.tvConnecting);
                    tvConnection.setVisibility(View.VISIBLE);
                    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.myLinearLayout);

                    // Hides the soft keyboard so the result area is not covered while the request
                    // runs.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);

                    //Save Private Number, Subscriber Number, Company on the file
                    SPeditor.putString("PN", etPrivateNumber.getText().toString());
                    SPeditor.putString("SN", etSubscribeNumber.getText().toString());
                    SPeditor.putString("COMPANY", spCompany.getSelectedItem().toString());
                    // commit writes synchronously, so the values are stored before the network
                    // request begins.
                    SPeditor.commit();
                    connectToService();//then connect back to service

                }

            }
        });

    }

    /**
     * Reports true only when an active network exists and is connected; any exception while
     * querying is logged and gives false.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if(activeNetworkInfo != null && activeNetworkInfo.isConnected())
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return false;
    }

    //check private number
    public boolean checkPrivateNumber() {
        // matches("") is true only for an empty string, so input made of spaces passes this check.
        String privateNumber = etPrivateNumber.getText().toString();

        return (!privateNumber.matches(""));
    }

    //check subscribe number
    public boolean checkSubscribeNumber() {
        String subscribeNumber = etSubscribeNumber.getText().toString();
        return (!subscribeNumber.matches(""));
    }

    //Connecting to Service to get loan bills (subscriber no. and Private number)
    public void connectToService()
    {
        // Reads the current form values at call time; processFinish also calls this for result
        // code 0, which re-fetches the list with the same inputs.
        String company = spCompany.getSelectedItem().toString();
        String subscribeNumber = etSubscribeNumber.getText().toString();
        String privateNumber = etPrivateNumber.getText().toString();
        //Pass parameters and url
        AsyncGetLoanPay asyncTask = new AsyncGetLoanPay(company, privateNumber,
                subscribeNumber,getString(R.string.ServiceURL));
        // Sets this activity as the task's AsyncResponse delegate so the reply reaches
        // processFinish.
        asyncTask.delegate = this;
        //to start it
        asyncTask.execute();
    }
    //Connecting to Service to pay
    public void connectToServicePay(String Remitt,String billvalue)
    {
        // Uses the footer's connecting label and bank spinner, both bound when the bill list was
        // built in processFinish.
        tvConnectionfooter.setVisibility(View.VISIBLE);

        String company = spCompany.getSelectedItem().toString();
        String bank = spBank.getSelectedItem().toString();
        String subscribeNumber = etSubscribeNumber.getText().toString();
        String privateNumber = etPrivateNumber.getText().toString();

        //Pass parameters and url
        AsyncPay asyncTask = new AsyncPay(company, bank, privateNumber,
                subscribeNumber, billvalue, Remitt,getString(R.string.ServiceURL));
        // Payment replies come back through the same processFinish as lookups, so the dispatch
        // there covers both request types.
        asyncTask.delegate = this;
        asyncTask.execute();
    }

    /**
     * Handles every reply by checking its shape in a fixed order: connection-error text, a
     * one-character code, a string containing http, an XML bill list, then a ",,"-separated
     * message.
     */
    @Override
    public void processFinish(String output) {
        //Get output as Message
        TextView tvResult = (TextView)findViewById(R.id.tvResult);
        TextView tvConnection = (TextView)findViewById(R.id.tvConnecting);
        tvConnection.setVisibility(View.GONE);
        if (tvConnectionfooter != null) tvConnectionfooter.setVisibility(View.GONE);
        // These substrings mark a failed connection; the network check then decides whether to
        // show the server-failure or the no-network message.
        if ((output.contains("failed to connect to"))||(output.contains("UnknownHostException"))||(output.contains("Connection refused"))||(output.contains("Network is unreachable")))
        {
            if (isNetworkAvailable())
            {
                tvResult.setText(R.string.server_faild);
                tvResult.setVisibility(View.VISIBLE);
            }
            else
            {
                tvResult.setText(R.string.net_faild);
                tvResult.setVisibility(View.VISIBLE);
            }
        }
        else if (output.length() == 1)
        {
            // A one-character reply is read as a payment result code, for example "2" selects the
            // third case.
            int resultCode = Integer.parseInt(output);
            String txt = "نعتذر عن اتمام عملية السداد";
            txt = txt + "\n";
            // Every case from 1 to 5 adds its own line under the common apology line; case 0 hides
            // the result and reloads the bills, though the apology text is still set on the hidden
            // view.
            switch (resultCode){
                case 0 :    tvResult.setVisibility(View.GONE);
                    connectToService();
                    break;
                case 1 :    tvResult.setVisibility(View.VISIBLE);
                    txt = txt + "يجب مراجعة الشركة";
                    break;
                case 2 :    tvResult.setVisibility(View.VISIBLE);
                    txt = txt + "يوجد أقساط مستحقة يجب تسديدها";
                    break; //يوجد أقساط مستحقة يجب تسديدها
                case 3 :    tvResult.setVisibility(View.VISIBLE);
                    txt = txt + "يوجد كميات تقديرية مستحقة يجب تسديدها";
                    break; //يوجد كميات تقديرية مستحقة يجب تسديدها
                case 4 :    tvResult.setVisibility(View.VISIBLE);
                    txt = txt + "يوجد ضبوط استجرار غير مشروع يرجى مراجعة مديرية مراقبة الشبكات في الشركة";
                    break; //يوجد ضبوط استجرار غير مشروع يرجى مراجعة مديرية مراقبة الشبكات في الشركة
                case 5 :    tvResult.setVisibility(View.VISIBLE);
                    txt = txt + "حدث خطأ الرجاء المحاولة لاحقاً";
                    break; //خطأ آخر
            }

            tvResult.setText(txt);
        }
        else if (output.contains("http"))
        {
            // Any reply containing http that passed the checks above is opened as a link in an
            // external viewer and this screen closes.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(output));
            startActivity(i);
            finish();
        }
        else
        {
            //parse xml string to objects
            elcBillList bills = null;
            // A reply that is not valid XML for elcBillList leaves bills null, which sends control
            // to the message branch below.
            try {
                Serializer serializer = new Persister();
                bills = serializer.read(elcBillList.class, output);
            }
            catch (Exception e){}

            if (bills != null)
            {
                ListView lv = (ListView)findViewById(R.id.listView);
                //Load List items
                //Load header and footer
                float total = 0.0f;
                // Adds each bill's Amount as a float, for example "1000.4" and "250.3" give
                // 1250.7.
                for (int i = 0;i< bills.list.size();i++)
                {
                    total += Float.parseFloat(bills.list.get(i).Amount);
                }
                // Rounds the sum for payment, so 1250.7 becomes "1251", while the footer shows the
                // unrounded float.
                Ttotal = String.valueOf(Math.round(total));
                // Remittance ID, customer name and meter number are all taken from the first bill
                // only.
                remittID = bills.list.get(0).RemittenceID;
                String name = bills.list.get(0).CustomerName;
                String CNO = bills.list.get(0).CNO;

                LayoutInflater inflater = getLayoutInflater();
                View header = inflater.inflate(R.layout.header,lv, false);
                //Inflate footer with bank selection and pay button
                View footer = inflater.inflate(R.layout.footer2, lv, false);

                // Tags such as ServiceGetLoanPayActivityheader let a later reload find and replace
                // the header and footer added by an earlier one, instead of stacking a second
                // pair.
                header.setTag(this.getClass().getSimpleName() + "header");
                footer.setTag(this.getClass().getSimpleName() + "footer");
                //Check header view Existed or not
                if (lv.getHeaderViewsCount() > 0)
                {
                    View oldView = lv.findViewWithTag(this.getClass().getSimpleName() + "header");
                    if (oldView != null) {
                        lv.removeHeaderView(oldView);
                        lv.addHeaderView(header);
                    }
                }
                else
                {
                    lv.addHeaderView(header);
                }

                //Now same thing for footer
                if (lv.getFooterViewsCount() > 0)
                {
                    // The old footer is looked up by tag and swapped out for the newly inflated
                    // one.
                    View oldView = lv.findViewWithTag(this.getClass().getSimpleName() + "footer");
                    if (oldView != null) {
                        lv.removeFooterView(oldView);
                        lv.addFooterView(footer);
                    }
                }
                else
                {
                    lv.addFooterView(footer);
                }

                //Call views in header and footer
                TextView tvheader = (TextView) header.findViewById(R.id.tvheader);
                TextView tvfooter = (TextView) footer.findViewById(R.id.tvfooter);
                // Binds the fields the pay path uses to views inside this new footer, replacing
                // any from an earlier list.
                spBank =(Spinner)footer.findViewById(R.id.spinnerBank);
                tvConnectionfooter  =(TextView)footer.findViewById(R.id.tvConnecting);
                Button btnPay =(Button)footer.findViewById(R.id.btnPay);

                // The listener reads remittID and Ttotal when clicked, so it always sends the
                // values of the most recently loaded list.
                btnPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        connectToServicePay(remittID,Ttotal);
                    }
                });
                //Set header and footer values
                tvheader.setText(name + " - " + "رقم العداد : " + CNO);
                tvfooter.setText(Html.fromHtml("عدد الاصدارات: " + bills.list.size()+ "  " +  "مجموع الاستحقاق: " + "<font color=\"red\">" + total + "</font>"));
                //add all bills to list for display
                List billsItem = new ArrayList();
                // Copies the parsed bills into a plain list for the adapter.
                for (int i = 0; i< bills.list.size(); i++)
                {
                    billsItem.add(bills.list.get(i));
                }
                //add all bill elements to List view
                ArrayAdapter<elcBill> adapter =
                        new ArrayAdapter<elcBill>(
                                this, R.layout.a_right_list_item, billsItem);
                // ArrayAdapter shows each bill through its toString in the a_right_list_item
                // layout.
                lv.setAdapter(adapter);
                //Display ListView
                lv.setVisibility(View.VISIBLE);
            }
            else
            {
                // Splits a reply such as "code,,text" and shows the second part; with no ",,"
                // separator the result text is left as it was and only made visible.
                List<String> Message = Arrays.asList(output.split(",,"));
                if (Message.size() > 1)
                {
                    tvResult.setText(Message.get(1));
                }

                tvResult.setVisibility(View.VISIBLE);
            }
        }
    }
}
