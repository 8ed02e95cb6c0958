/*
 * Runs a screen where the user enters a private number and a subscriber number and asks a web
 * service for that subscriber's bills. Pressing Get hides old results, checks that both fields are
 * non-empty, shows a "connecting" label and starts an AsyncGetLoan task with this activity as its
 * delegate. The reply comes back as text to processFinish. Connection errors there become a server
 * or network message; otherwise the text is parsed as XML into a BillList and shown as a list with
 * a name header and a count-and-total footer.
 */
package com.fk.elc.moe;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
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
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ServiceGetLoanActivity extends AppCompatActivity implements AsyncResponse {

	/**
	 * Both fields are assigned inside the Get click handler, so the check methods and
	 * connectToService may only run after that handler has looked the views up.
	 */
	EditText etSubscribeNumber;
	EditText etPrivateNumber;


	protected void onCreate(Bundle savedInstanceState) {

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.custom_actionbar);
		TextView tvActionBar = (TextView) findViewById(R.id.tvActionBar);

		if (tvActionBar != null)
			tvActionBar.setText(R.string.service_loan_name);

		ImageButton btnActionBar = (ImageButton) findViewById(R.id.btnActionBar);
		if (btnActionBar != null)
			btnActionBar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(),
							MainActivity.class);

					startActivity(i);
					finish();
				}
			});
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_get_loan);
		Button btnGet = (Button) findViewById(R.id.btnGet);

		// Each click first clears the list and result text, so a failed validation leaves an empty
		// screen rather than stale results.
		btnGet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// hide previous results before sending request //

				ListView lv = (ListView) findViewById(R.id.listView);
				lv.setVisibility(View.GONE);

				TextView tvResult = (TextView) findViewById(R.id.tvResult);
				tvResult.setText("");
				tvResult.setVisibility(View.GONE);

				/**
				 * check user inputs the private and subscribe numbers //
				 **/

				etSubscribeNumber = (EditText) findViewById(R.id.etSubscribeNumber);

				etPrivateNumber = (EditText) findViewById(R.id.etPrivateNumber);

				// The private number is checked before the subscriber number, so with both fields
				// empty only the private-number error is shown.
				if (!checkPrivateNumber()) {
					Toast.makeText(ServiceGetLoanActivity.this,
							getString(R.string.ErrorPrivateNumber),
							Toast.LENGTH_LONG).show();
				} else if (!checkSubscribeNumber()) {
					Toast.makeText(ServiceGetLoanActivity.this,
							getString(R.string.ErrorSubscribeNumber),
							Toast.LENGTH_LONG).show();
				} else {

					TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
					tvConnection.setVisibility(View.VISIBLE);

					/** Here we hide the keyboard **/

					LinearLayout mainLayout = (LinearLayout) findViewById(R.id.myLinearLayout); // Id
																								// of
																								// the
																								// main
																								// layout
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hiding the keyboard uses the window token of the main layout, which is any
					// view attached to this window.
					imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);

					connectToService();

				}

			}
		});

	}

	/**
	 * matches("") is true only for an empty string, so a field holding only spaces counts as
	 * filled.
	 */
	public boolean checkPrivateNumber() {

		if (etPrivateNumber.getText().toString().matches("")) {

			return false;

		} else
			return true;
	}

	/**
	 * Back opens MainActivity2, while the action-bar button opens MainActivity; both finish this
	 * screen.
	 */
	@Override
	public void onBackPressed() {

		Intent i = new Intent(getApplicationContext(), MainActivity2.class);
		startActivity(i);
		finish();
	}

	/**
	 * Returning true consumes Menu and Home key-down events so the superclass never sees them.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean checkSubscribeNumber() {

		if (etSubscribeNumber.getText().toString().matches("")) {

			return false;

		} else
			return true;
	}

	/** Returns false when the bill date's year is below 2 (placeholder date), true otherwise */

	private boolean CheckPayment(String sdate) {
		// Starts as true, so an unparsable date leaves the bill counted as a real one, because the
		// exception is swallowed.
		boolean payed = true;

		SimpleDateFormat sdformat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		Date d1 = null;
		try {
			d1 = sdformat.parse(sdate);

			String yearText = DateFormat.format("yyyy", d1).toString();

			// For example, "2015-03-01T00:00:00" gives year 2015 and returns true, while a year of
			// 1 gives false.
			int year = Integer.parseInt(yearText);

			if (year < 2) {

				payed = false;

			} else {
				payed = true;
			}

		} catch (Exception e) {
		}

		return payed;
	}

	/**
	 * Reads both inputs and the service URL from string resources and hands them to a new task.
	 */
	public void connectToService() {

		String subscribeNumber = etSubscribeNumber.getText().toString();
		String privateNumber = etPrivateNumber.getText().toString();
		String serviceUrl = getString(R.string.ServiceURL);

		AsyncGetLoan asyncTask = new AsyncGetLoan(privateNumber, subscribeNumber,
				serviceUrl);
		// This activity, as the AsyncResponse, is set as the delegate before execute, so the reply
		// reaches processFinish.
		asyncTask.delegate = this;
		asyncTask.execute();
	}

	private boolean isNetworkAvailable() {

		boolean HasConnection = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, and that case counts as
			// disconnected.
			HasConnection = ni != null && ni.isConnected();

		} catch (Exception ex) {
			System.out.println("CheckConnectivity Exception: "
					+ ex.getMessage());

			Log.v("connectivity", ex.toString());

		}
		return HasConnection;
	}

	@Override
	public void processFinish(String output) {

		TextView tvResult = (TextView) findViewById(R.id.tvResult);
		/** Remove Connecting Text **/
		TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
		// The connecting label is hidden first, so it disappears on every outcome.
		tvConnection.setVisibility(View.GONE);

		// check if output message contains "failed to connect to" phrase //

		if (output.contains("failed to connect to")
				|| output.contains("Connection refused")
				|| output.contains("Network is unreachable")) {

			/** check network connectivity **/

			if (isNetworkAvailable()) {

				// The reply matched a connection-error phrase but the device has a network, so the
				// server is reported as the cause; otherwise the network message is shown.
				tvResult.setText(R.string.server_faild);
				tvResult.setVisibility(View.VISIBLE);
			} else {

				tvResult.setText(R.string.net_faild);
				tvResult.setVisibility(View.VISIBLE);

			}

		} else {

			BillList bills = null;
			try {
				Serializer serializer = new Persister();
				// If the Simple XML read throws, bills stays null and the no-matching-subscriber
				// message is shown.
				bills = serializer.read(BillList.class, output);

			} catch (Exception ex) {
			}
			if (bills != null) {
				// A reply with exactly one bill whose date fails CheckPayment is shown as a fixed
				// message instead of the list.
				if ((bills.list.size() == 1)
						&& (!CheckPayment(bills.list.get(0).Billdate))) {
					tvResult.setText("لا يوجد ذمة مالية للمشترك");
					tvResult.setVisibility(View.VISIBLE);
				} else {
					ListView lv = (ListView) findViewById(R.id.listView);
					// TOTVAL strings are parsed as ints and summed; for example, bills of "150"
					// and "50" give a footer total of 200.
					int total = 0;
					for (int i = 0; i < bills.list.size(); i++)
						total += Integer.parseInt(bills.list.get(i).TOTVAL);

					// The header text takes the name and kind from the first bill only.
					String name = bills.list.get(0).name;
					String kind = bills.list.get(0).ticname;
					LayoutInflater inflater = getLayoutInflater();
					View header = inflater.inflate(R.layout.header, lv, false);

					View footer = inflater.inflate(R.layout.footer, lv, false);
					// The tags combine the class's simple name with "header" or "footer", so a
					// later reply can find and replace the views added by an earlier one.
					header.setTag(getClass().getSimpleName() + "header");
					footer.setTag(getClass().getSimpleName() + "footer");

					// ListView keeps header and footer views across adapter changes, so without
					// this replacement every search would stack another header.
					if (lv.getHeaderViewsCount() > 0) {

						View oldView = lv.findViewWithTag(getClass()
								.getSimpleName() + "header");
						if (oldView != null) {
							lv.removeHeaderView(oldView);
							lv.addHeaderView(header);
						}
					} else
						lv.addHeaderView(header);
					if (lv.getFooterViewsCount() > 0) {

						View oldView = lv.findViewWithTag(getClass()
								.getSimpleName() + "footer");
						if (oldView != null) {
							lv.removeFooterView(oldView);
							lv.addFooterView(footer);
						}
					} else
						lv.addFooterView(footer);

					TextView tvheader = (TextView) header
							.findViewById(R.id.tvheader);
					TextView tvfooter = (TextView) footer
							.findViewById(R.id.tvfooter);

					tvheader.setText(name + " - " + kind);
					tvfooter.setText("عدد الاصدارات: " + bills.list.size() + "  "
							+ "مجموع الاستحقاق: " + total);

					List billsItem = new ArrayList();
					for (int i = 0; i < bills.list.size(); i++)
						billsItem.add(bills.list.get(i));

					// ArrayAdapter fills each row's TextView with each Bill's toString(), so the
					// row layout must be a TextView.
					ArrayAdapter<Bill> adapter = new ArrayAdapter<Bill>(this,
							R.layout.a_right_list_item, billsItem);

					lv.setAdapter(adapter);
					lv.setVisibility(View.VISIBLE);

				}
			} else {

				tvResult.setText("البيانات المدخلة لا تتوافق مع أي مشترك");
				tvResult.setVisibility(View.VISIBLE);
			}

		}
	}
}
