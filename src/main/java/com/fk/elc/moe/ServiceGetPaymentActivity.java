/*
 * Collects a company, a private number and a subscriber number, then asks the payment service for
 * that customer's payments and lists them. The fields start filled from the "PKSN" shared
 * preferences. A button click checks both numbers are non-empty, saves all three inputs and starts
 * AsyncGetPayment through connectToService. The task hands its text reply back to processFinish,
 * which shows a connection error, a server message, or a payment list with a name header and a
 * count/total footer. Back and the action-bar button both open MainActivity and finish this
 * screen.
 */
package com.fk.elc.moe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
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

/**
 * Registers itself as the AsyncGetPayment delegate, so processFinish runs with the service reply
 * once connectToService has started the task.
 */
public class ServiceGetPaymentActivity extends AppCompatActivity implements
		AsyncResponse {
	/**
	 * Bound in onCreate and bound again on each button click, before validation reads them.
	 */
	EditText etSubscribeNumber, etPrivateNumber;
	Spinner spCompany;

	/**
	 * Back always opens MainActivity and finishes this screen instead of returning to whatever
	 * screen came before.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes menu and home key events so their default action does not run
		// here; every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	String remittID = "";
	/**
	 * Rounded sum of the TotalAmount of every payment, set by processFinish; for example 1200.5
	 * and 800.25 give "2001".
	 */
	String Ttotal = "";
	/**
	 * Points at the connecting label inside the footer that processFinish added most recently.
	 */
	TextView tvConnectionfooter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.custom_actionbar);
		TextView tvActionBar = (TextView) findViewById(R.id.tvActionBar);
		if (tvActionBar != null) {
			tvActionBar.setText(R.string.service_payment_name);
		}

		ImageButton btnActionBar = (ImageButton)findViewById(R.id.btnActionBar);
		if (btnActionBar != null) {
			btnActionBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When button is clicked, call up to owning activity.
					Intent i = new Intent(ServiceGetPaymentActivity.this, MainActivity.class);
					startActivity(i);
					finish();
				}
			});
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_get_payment);

		// create objects from components
		etSubscribeNumber = (EditText) findViewById(R.id.etSubscribeNumber);
		etPrivateNumber = (EditText) findViewById(R.id.etPrivateNumber);
		spCompany = (Spinner) findViewById(R.id.spinnerCompany);

		// Load saved inputs
		SharedPreferences PNSN = getApplicationContext()
				.getSharedPreferences("PKSN", MODE_PRIVATE);
		// Final so the click listener can save accepted inputs into the same "PKSN" file that
		// fills the fields here.
		final SharedPreferences.Editor SPeditor = PNSN.edit();
		// An empty string is used when nothing has been saved yet.
		etPrivateNumber.setText(PNSN.getString("PN", ""));
		etSubscribeNumber.setText(PNSN.getString("SN", ""));
		int companyIndex = 0;
		// Turns the saved company text back into a spinner index; the default text gives 0, and
		// any text that matches no case also leaves the index at 0.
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
		// setSelection uses only the index, so the right company shows only if the spinner entries
		// are in the same order as these cases.
		spCompany.setSelection(companyIndex);

		// btnGet button event listener
		Button btnGet = (Button) findViewById(R.id.btnGet);
		btnGet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear list view
				ListView lv = (ListView) findViewById(R.id.listView);
				// Hides the list and text from the previous query before the new one is checked
				// and sent.
				lv.setVisibility(View.GONE);

				// Clear result
				TextView tvResult = (TextView) findViewById(R.id.tvResult);
				tvResult.setText("");
				tvResult.setVisibility(View.GONE);

				// create objects from components
				etSubscribeNumber = (EditText) findViewById(R.id.etSubscribeNumber);
				etPrivateNumber = (EditText) findViewById(R.id.etPrivateNumber);
				spCompany = (Spinner) findViewById(R.id.spinnerCompany);

				// The private number is checked first, and the subscriber number only when the
				// first is filled, so one click shows at most one toast.
				if (!checkPrivateNumber()) {
					Toast.makeText(
							ServiceGetPaymentActivity.this,
							getString(R.string.ErrorPrivateNumber),
							Toast.LENGTH_LONG).show();
				} else {
					if (!checkSubscribeNumber()) {
						Toast.makeText(
								ServiceGetPaymentActivity.this,
								getString(R.string.ErrorSubscribeNumber),
                                Toast.LENGTH_LONG).show();
					} else {
						TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
						tvConnection.setVisibility(View.VISIBLE);
						LinearLayout mainLayout = (LinearLayout)findViewById(R.id.myLinearLayout);
						InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						// Hides the soft keyboard through the layout's window token so the results
						// are not covered.
						imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);

						// Save data inputs in shared preferences
						SPeditor.putString("PN",etPrivateNumber.getText().toString());
						SPeditor.putString("SN",etSubscribeNumber.getText().toString());
						SPeditor.putString("COMPANY",spCompany.getSelectedItem().toString());
						// commit writes synchronously, and this point is reached only after both
						// checks pass, so only accepted inputs are stored.
						SPeditor.commit();

						//run webservice to connect
						connectToService();
					}
				}
			}
		});
	}

	/**
	 * matches("") is true only for an empty string, so any character, including a single space,
	 * counts as filled.
	 */
	public boolean checkPrivateNumber() {
		if (etPrivateNumber.getText().toString().matches("")) {
			return false;
		} else {
			return true;
		}
	}

	public boolean checkSubscribeNumber() {
		if (etSubscribeNumber.getText().toString().matches("")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Reads the live inputs, not the saved preferences, and passes them with the ServiceURL string
	 * resource; the constructor takes privateNumber before subscribeNumber.
	 */
	public void connectToService() {
		String company = spCompany.getSelectedItem().toString();
		String subscribeNumber = etSubscribeNumber.getText().toString();
		String privateNumber = etPrivateNumber.getText().toString();

		AsyncGetPayment asyncTask = new AsyncGetPayment(company, privateNumber, subscribeNumber, getString(R.string.ServiceURL));
		asyncTask.delegate = this;
		asyncTask.execute();
	}

	/**
	 * True only when an active network exists and reports connected; any exception is printed,
	 * logged and treated as no network.
	 */
	private boolean isNetworkAvailable() {

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetworkInfo != null) { // connected to the internet
				if (activeNetworkInfo.isConnected()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception ex) {
			System.out.println("CheckConnectivity Exception: "
					+ ex.getMessage());
			Log.v("connectivity", ex.toString());
			return false;
		}
	}

	/**
	 * Receives the task's text reply; the connecting label is hidden first, whatever the reply
	 * holds.
	 */
	@Override
	public void processFinish(String output) {
		
		TextView tvResult = (TextView) findViewById(R.id.tvResult);

		TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
		tvConnection.setVisibility(View.GONE);
		
		
		// These substrings mark a transport failure, and isNetworkAvailable then decides whether
		// to show the server-failure text or the no-network text.
		if (output.contains("failed to connect to")
				|| output.contains("UnknownHostException")
				|| output.contains("Connection refused")
				|| output.contains("Network is unreachable")) {
			if (isNetworkAvailable()) {
				tvResult.setText(R.string.server_faild);
				tvResult.setVisibility(View.VISIBLE);
			} else {
				tvResult.setText(R.string.net_faild);
				tvResult.setVisibility(View.VISIBLE);
			}
		}

		else {
			Serializer serializer;
			elcPaymentEBillList bills = null;
			// read the XML
			try {
				// A parse error is caught and ignored, so bills stays null and the reply is
				// handled as a plain message below.
				serializer = new Persister();
				bills = serializer.read(elcPaymentEBillList.class,
						output);
			} catch (Exception ex) {
			}
			
			if (bills == null) {
				// A non-XML reply is split on ",,", and the second field is shown, e.g. "E,,text"
				// shows "text"; with fewer than two fields the result view becomes visible but
				// stays empty.
				List<String> Message = Arrays.asList(output.split(",,"));
				if (Message != null && Message.size() > 1) {
					tvResult.setText(Message.get(1));
				}
				tvResult.setVisibility(View.VISIBLE);
			} else {
				ListView lv = (ListView) findViewById(R.id.listView);

				// Total
				float Total = 0;
				for (int i = 0; i < bills.list.size(); i++) {
					// Float.parseFloat throws NumberFormatException on a non-numeric TotalAmount.
					Total += Float.parseFloat(bills.list.get(i).TotalAmount);
				}
				// Ttotal keeps the rounded sum, while the footer below prints the unrounded float
				// Total.
				Ttotal = String.valueOf(Math.round(Total));
				
				// The header takes the first payment's customer name and the CNO of that payment's
				// first EBill, so both lists must be non-empty here.
				String name = bills.list.get(0).CustomerName;
				String CNO = bills.list.get(0).EBill.list.get(0).CNO;
				
				LayoutInflater inflater = getLayoutInflater();

				View header = inflater.inflate(
						R.layout.header, lv, false);
				View footer = inflater.inflate(
						R.layout.footer, lv, false);
				// Tags are the class's simple name plus "header" or "footer", so a later query can
				// find and remove the old views, and repeated searches do not stack headers or
				// footers.
				header.setTag(this.getClass().getSimpleName() + "header");
			    footer.setTag(this.getClass().getSimpleName() + "footer");
			    if (lv.getHeaderViewsCount()>0) {
					View oldView =lv.findViewWithTag(getClass().getSimpleName()+"header");
					if(oldView != null) {
				        lv.removeHeaderView(oldView);
				    }	
			    }
			    if (lv.getFooterViewsCount()>0) {
					View oldView =lv.findViewWithTag(getClass().getSimpleName()+"footer");
					if(oldView != null) {
				        lv.removeFooterView(oldView);
				    }	
			    }
				// Passing false for isSelectable makes the header and footer plain labels rather
				// than clickable rows.
				lv.addHeaderView(header, null, false);
				lv.addFooterView(footer, null, false);
				
				TextView tvheader = (TextView) header.findViewById(R.id.tvheader);
				TextView tvfooter = (TextView) footer.findViewById(R.id.tvfooter);
				tvConnectionfooter = (TextView) footer.findViewById(R.id.tvConnecting);
				tvheader.setText(name + " - " + "رقم العداد : " + CNO);
				tvfooter.setText(Html.fromHtml("عدد عمليات الدفع: " + bills.list.size() + "  " + "مجموع المدفوعات: " + "<font color=\"red\">" + Total + "</font>"));
				
				// The adapter receives the raw XML reply as well as the parsed list.
				ListViewCustomAdapter adapter = new ListViewCustomAdapter(bills,getApplicationContext(),output);
				lv.setAdapter(adapter);
				
				lv.setVisibility(View.VISIBLE);
			}
		}
	}
}
