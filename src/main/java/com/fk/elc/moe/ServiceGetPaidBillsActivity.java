/*
 * Looks up paid electricity bills for a company, private number and subscription number, and shows
 * them in a list with a header and footer. onCreate restores the last entered values from the
 * "PKSN" preferences. The Get button checks the fields, saves them back and starts an
 * AsyncGetPaidBills task through connectToService. processFinish sorts each returned string into a
 * connection error, a one-character result code, a URL to open, an XML bill list, or a
 * ",,"-separated message. The last parsed list leaves a remittance ID and rounded total in fields,
 * and connectToServicePay starts an AsyncPay task with the selected bank, also using this activity
 * as delegate.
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

public class ServiceGetPaidBillsActivity extends AppCompatActivity implements AsyncResponse {
    EditText etSubscribeNumber;
    EditText etPrivateNumber;
    Spinner spCompany;
    Spinner spBank;
    TextView tvConnectionfooter;
    /**
     * Remittance ID of the first bill and the rounded total of the last parsed list; both start
     * empty and are set only in processFinish.
     */
    String remittID = "";
    String Ttotal = "";

    @Override
    public void onBackPressed() {

        // Back opens a new MainActivity and finishes this one, so this screen does not stay on the
        // back stack.
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
        // The Menu and Home key codes are reported as handled so nothing else acts on them; every
        // other key goes to the default handling.
        switch (pKeyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyDown(pKeyCode, pEvent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom action bar's title and back button are each null-checked before use; the back
        // button does the same as onBackPressed.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);
        TextView title = (TextView) findViewById(R.id.tvActionBar);
        if (title != null)
            title.setText(R.string.service_paid_bills_name);
        ImageButton ibBack = (ImageButton) findViewById(R.id.btnActionBar);
        if (ibBack != null)
            ibBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }

            });


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_get_loan_pay);
        etSubscribeNumber = (EditText) findViewById(R.id.etSubscribeNumber);
        etPrivateNumber = (EditText) findViewById(R.id.etPrivateNumber);
        spCompany = (Spinner) findViewById(R.id.spinnerCompany);

        // Preferences file "PKSN" holds the last private number (PN), subscription number (SN) and
        // company name (COMPANY); the editor is final so the click listener below can write
        // through it.
        SharedPreferences PNSN = getApplicationContext().getSharedPreferences("PKSN", MODE_PRIVATE);
        final SharedPreferences.Editor SPeditor = PNSN.edit();


        etPrivateNumber.setText(PNSN.getString("PN", ""));
        etSubscribeNumber.setText(PNSN.getString("SN", ""));
        // Maps the saved company name to a spinner position, relying on the spinner entries being
        // in the same order as the cases; the default name and any unknown name both give index 0,
        // and the second case gives 1.
        int companyIndex = 0;
        switch (PNSN.getString("COMPANY", "دمشق")) {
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
                //reset any old data
                ListView lv = (ListView) findViewById(R.id.listView);
                // Hides the previous list and message before a new lookup so old bills are not
                // shown while the request runs.
                lv.setVisibility(View.GONE);
                TextView tvResult = (TextView) findViewById(R.id.tvResult);
                tvResult.setText("");
                tvResult.setVisibility(View.GONE);

                // Re-fetches the input views into the fields that the check methods and
                // connectToService read.
                etSubscribeNumber = (EditText) findViewById(R.id.etSubscribeNumber);
                etPrivateNumber = (EditText) findViewById(R.id.etPrivateNumber);
                spCompany = (Spinner) findViewById(R.id.spinnerCompany);

                // The private number is checked first, so with both fields empty only its error
                // toast appears.
                if (!checkPrivateNumber()) {
                    Toast.makeText(ServiceGetPaidBillsActivity.this, getString(R.string.ErrorPrivateNumber), Toast.LENGTH_LONG).show();
                } else if (!checkSubscribeNumber()) {
                    Toast.makeText(ServiceGetPaidBillsActivity.this, getString(R.string.ErrorSubscribeNumber), Toast.LENGTH_LONG).show();
                } else {
                    TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
                    tvConnection.setVisibility(View.VISIBLE);
                    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.myLinearLayout);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
                    // Values are saved only after both checks pass; commit writes them before the
                    // request starts.
                    SPeditor.putString("PN", etPrivateNumber.getText().toString());
                    SPeditor.putString("SN", etSubscribeNumber.getText().toString());
                    SPeditor.putString("COMPANY", spCompany.getSelectedItem().toString());
                    SPeditor.commit();

                    connectToService();
                }

            }
        });

    }


    /**
     * True only when an active network exists and reports itself connected; if the lookup throws,
     * the exception is logged and false is returned.
     */
    private boolean isNetworkAvailable() {
        boolean connection = false;
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }

        return connection;
    }

    public boolean checkPrivateNumber() {
        String privateNumber = etPrivateNumber.getText().toString();
        // matches("") is a regex match against an empty pattern, so it is true only for empty
        // text; a field holding only spaces passes.
        return (!privateNumber.matches(""));
    }

    public boolean checkSubscribeNumber() {
        String subscribeNumber = etSubscribeNumber.getText().toString();
        return (!subscribeNumber.matches(""));
    }

    public void connectToService() {

        // Values are read at call time, so the rerun from result code 0 uses whatever the fields
        // hold then; this activity is set as the delegate the task reports to.
        final String company = spCompany.getSelectedItem().toString();
        final String subscribeNumber = etSubscribeNumber.getText().toString();
        final String privateNumber = etPrivateNumber.getText().toString();

        AsyncGetPaidBills asyncTask = new AsyncGetPaidBills(company, privateNumber, subscribeNumber, getString(R.string.ServiceURL));
        asyncTask.delegate = ServiceGetPaidBillsActivity.this;
        asyncTask.execute();

    }


    public void connectToServicePay(String Remitt, String billvalue) {
        // Shows the footer's connecting text, then passes the bill value and remittance ID to
        // AsyncPay along with the same inputs as the lookup plus the selected bank.
        tvConnectionfooter.setVisibility(View.VISIBLE);
        final String company = spCompany.getSelectedItem().toString();
        final String bank = spBank.getSelectedItem().toString();
        final String subscribeNumber = etSubscribeNumber.getText().toString();
        final String privateNumber = etPrivateNumber.getText().toString();


        AsyncPay asyncTask = new AsyncPay(company, bank, privateNumber, subscribeNumber, billvalue, Remitt, getString(R.string.ServiceURL));
        asyncTask.delegate = ServiceGetPaidBillsActivity.this;
        asyncTask.execute();

    }

    @Override
    public void processFinish(String output) {

        TextView tvResult = (TextView) findViewById(R.id.tvResult);
        TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
        // The connecting indicator is hidden first, whichever branch then handles the output.
        tvConnection.setVisibility(View.GONE);
        // Connection failures are recognised by exception text inside the output;
        // isNetworkAvailable then picks the server-failure or no-network message.
        if (output.contains("failed to connect to") || output.contains("UnknownHostException") || output.contains("Connection refused") || output.contains("Network is unreachable")) {
            if (isNetworkAvailable()) {
                tvResult.setText(R.string.server_faild);
                tvResult.setVisibility(View.VISIBLE);
            } else {
                tvResult.setText(R.string.net_faild);
                tvResult.setVisibility(View.VISIBLE);

            }


        } else if (output.length() == 1) {
            // A one-character output is read as a result code: 0 hides the message and reruns the
            // bill lookup, while 1 to 5 each append their own reason line after the common first
            // line. Other digits leave just that first line, and a non-digit character makes
            // parseInt throw.
            int resultCode = Integer.parseInt(output);
            String txt = "نعتذر عن اتمام عملية السداد";
            txt += "\n";
            switch (resultCode) {
                case 0:
                    tvResult.setVisibility(View.GONE);
                    connectToService();
                    break;
                case 1:
                    tvResult.setVisibility(View.VISIBLE);
                    txt += "يجب مراجعة الشركة";
                    break;
                case 2:
                    tvResult.setVisibility(View.VISIBLE);
                    txt += "يوجد أقساط مستحقة يجب تسديدها";
                    break;
                case 3:
                    tvResult.setVisibility(View.VISIBLE);
                    txt += "يوجد كميات تقدير مستحقة يجب تسديدها";
                    break;
                case 4:
                    tvResult.setVisibility(View.VISIBLE);
                    txt += "يوجد ضبوط استجرار غير مشروع يرجى مراجعة مديرية مراقبة الشبكات في الشركة";
                    break;
                case 5:
                    tvResult.setVisibility(View.VISIBLE);
                    txt += "حدث خطأ الرجاء المحاولة لاحقاً";
                    break;
            }
            // The text is set for every code, including 0, where the view stays hidden.
            tvResult.setText(txt);

        } else if (output.contains("http")) {
            // Output containing "http" is treated as a URL: it is opened with an ACTION_VIEW
            // intent and this screen finishes.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(output));
            startActivity(i);

            finish();

        } else {
            elcBillList bills = null;
            try {
                // Output is parsed as XML into elcBillList with Simple XML; any parse exception is
                // swallowed and leaves bills null, which sends control to the ",," message branch.
                Serializer serializer = new Persister();
                bills = serializer.read(elcBillList.class, output);
            } catch (Exception e) {
            }
            if (bills != null) {

                ListView lv = (ListView) findViewById(R.id.listView);
                float total = 0;
                // Sums each bill's Amount string as a float; for amounts 150.5 and 200.25 the
                // total is 350.75, Ttotal stores "351", and the footer shows 350.75.
                for (int i = 0; i < bills.list.size(); i++)
                    total += Float.parseFloat(bills.list.get(i).Amount);
                Ttotal = String.valueOf(Math.round(total));
                // Remittance ID, customer name and meter number are taken from the first bill
                // only.
                remittID = bills.list.get(0).RemittenceID;
                String name = bills.list.get(0).CustomerName;
                String CNO = bills.list.get(0).CNO;

                LayoutInflater inflater = getLayoutInflater();
                View header = inflater.inflate(R.layout.header, lv, false);
                View footer = inflater.inflate(R.layout.footer, lv, false);
                // Header and footer are tagged with the class name so a later result can find and
                // replace the views added by an earlier one instead of stacking a second pair.
                header.setTag(this.getClass().getSimpleName() + "header");
                footer.setTag(this.getClass().getSimpleName() + "footer");
                if (lv.getHeaderViewsCount() > 0) {
                    View oldView = lv.findViewWithTag(this.getClass().getSimpleName() + "header");
                    if (oldView != null) {
                        lv.removeHeaderView(oldView);
                        lv.addHeaderView(header);
                    }
                } else
                    lv.addHeaderView(header);
                if (lv.getFooterViewsCount() > 0) {
                    View oldView = lv.findViewWithTag(this.getClass().getSimpleName() + "footer");
                    if (oldView != null) {
                        lv.removeFooterView(oldView);
                        lv.addFooterView(footer);
                    }
                } else
                    lv.addFooterView(footer);
                TextView tvheader = (TextView) header.findViewById(R.id.tvheader);

                TextView tvfooter = (TextView) footer.findViewById(R.id.tvfooter);
                tvheader.setText(name + " - " + "رقم العداد : " + CNO);
                // The footer text goes through Html.fromHtml so the total can be shown inside a
                // red font tag.
                tvfooter.setText(Html.fromHtml("عدد الاصدارات: " + bills.list.size() + "  " + "مجموع التسديدات: " + "<font color=\"red\">" + total + "</font>"));
                // Copies the bills into a raw list for the ArrayAdapter, which shows each item's
                // toString text in the a_right_list_item layout.
                List billsItem = new ArrayList();
                for (int i = 0; i < bills.list.size(); i++) {
                    billsItem.add(bills.list.get(i));

                }
                // We need an Array Adapter
                ArrayAdapter<elcBill> adapter = new ArrayAdapter<elcBill>(this, R.layout.a_right_list_item, billsItem);

                lv.setAdapter(adapter);
                lv.setVisibility(View.VISIBLE);

            } else {
                //output error
                List<String> Message = Arrays.asList(output.split(",,"));
                // Error replies are split on ",," and only the second part is shown; with fewer
                // than two parts the message view is made visible with whatever text it already
                // holds.
                if (Message != null && Message.size() > 1) {
                    tvResult.setText(Message.get(1));
                }
                tvResult.setVisibility(View.VISIBLE);

            }
        }
    }

}
