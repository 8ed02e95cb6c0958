/*
 * Receives the company, both numbers, the previous reading and the cycle name from the lookup
 * screen, shows that previous reading in a one-row list, and lets the user submit a new reading.
 * On a click the entry must be non-empty and must parse as an int. It is then sent through
 * AsyncSetRead with this activity as delegate. A reading that is not above the previous one is
 * sent as well, but with an extra warning toast. processFinish turns the returned text into a
 * network error, a server error or a success message.
 */
package com.fk.elc.moe;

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

public class ServiceMeterSetReadActivity extends AppCompatActivity implements
		AsyncResponse {

	LinearLayout llAddread;
	EditText etRead;
	/**
	 * These are filled from the intent extras. When no extras arrive the strings stay null and
	 * Read1 stays 0.
	 */
	String Company, SubscribeNumber, PrivateNumber, CycleName;
	int Read1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.custom_actionbar);
		TextView tvActionBar = (TextView) findViewById(R.id.tvActionBar);
		if (tvActionBar != null) {
			tvActionBar.setText(R.string.service_meter_reading_name);
		}

		ImageButton btnActionBar = (ImageButton) findViewById(R.id.btnActionBar);
		if (btnActionBar != null) {
			btnActionBar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(),
							MainActivity.class);
					startActivity(i);
					finish();
				}
			});
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_meter_set_read);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.Company = extras.getString("Company");
			this.SubscribeNumber = extras.getString("SubscribeNumber");
			this.PrivateNumber = extras.getString("PrivateNumber");
			// Read1 arrives as an int because the lookup screen truncates the parsed reading
			// before putting it in the intent.
			this.Read1 = extras.getInt("Read1");
			this.CycleName = extras.getString("CycleName");
		}
		// A single Read built from the extras lets the list reuse the lookup screen's row layout
		// to show the previous reading and its cycle.
		Read read = new Read();
		read.Read1 = String.valueOf(this.Read1);
		read.CycleName = this.CycleName;
		List readsItem = new ArrayList();
		readsItem.add(read);
		ListView lv = (ListView) findViewById(R.id.listView);
		ArrayAdapter<Read> adapter = new ArrayAdapter<Read>(this,
				R.layout.a_right_list_item, readsItem);
		lv.setAdapter(adapter);
		lv.setVisibility(View.VISIBLE);
		Button btnSet = (Button) findViewById(R.id.btnSet);
		btnSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView tvResult = (TextView) findViewById(R.id.tvResult);
				tvResult.setText("");
				tvResult.setVisibility(View.GONE);
				etRead = (EditText) findViewById(R.id.etRead);
				// The checks run in this order: empty text, then int parsing, then the comparison
				// with Read1. The comparison calls parseInt itself, so it must come after the
				// parse check.
				if (!checkReadNumber()) {
					Toast.makeText(ServiceMeterSetReadActivity.this,
							getString(R.string.ErrorReadNumber),
							Toast.LENGTH_LONG).show();
				} else if (!checkReadNumberIntMax()) {
					Toast.makeText(ServiceMeterSetReadActivity.this,
							getString(R.string.ErrorReadNumber),
							Toast.LENGTH_LONG).show();
				} else if (!checkReadNumberMax()) {
					TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
					tvConnection.setVisibility(View.VISIBLE);
					LinearLayout mainLayout = (LinearLayout) findViewById(R.id.myLinearLayout);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
					connectToService();
					Toast.makeText(ServiceMeterSetReadActivity.this,
							getString(R.string.ErrorReadNumberMax),
							Toast.LENGTH_LONG).show();
				} else {
					TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
					tvConnection.setVisibility(View.VISIBLE);
					LinearLayout mainLayout = (LinearLayout) findViewById(R.id.myLinearLayout);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
					connectToService();

				}
			}
		});
	}

	public boolean checkReadNumberMax() {
		// Only a strictly greater value passes. Re-entering the previous reading, for example 1234
		// against a Read1 of 1234, takes the warning branch.
		return Integer.parseInt(etRead.getText().toString()) > Read1;
	}

	public boolean checkReadNumber() {
		return !etRead.getText().toString().matches("");
	}

	public boolean checkReadNumberIntMax() {
		boolean res = false;
		try {
			// The result is true only when parseInt succeeds, because every int already meets the
			// MAX_VALUE comparison. Text such as 99999999999 or 12a fails through the caught
			// exception.
			if (Integer.parseInt(etRead.getText().toString()) <= Integer.MAX_VALUE) {
				res = true;
			}
		} catch (Exception e) {
		}
		return res;
	}

	public void connectToService() {
		// The raw text is sent, not the parsed int, so a value such as 0123 goes out with its
		// leading zero.
		String etReadstr = etRead.getText().toString();
		AsyncSetRead asyncTask = new AsyncSetRead(Company, PrivateNumber,
				SubscribeNumber, etReadstr, getString(R.string.ServiceURL));
		asyncTask.delegate = this;
		asyncTask.execute();
	}

	/**
	 * Back returns to a fresh MainActivity rather than to the lookup screen, which finished
	 * itself.
	 */
	public void onBackPressed() {
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and Home are consumed; every other key gets default handling.
		if ((keyCode == KeyEvent.KEYCODE_MENU)
				|| (keyCode == KeyEvent.KEYCODE_HOME))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Connectivity lookup failures are logged and count as offline.
	 */
	private boolean isNetworkAvailable() {
		boolean connection = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
				connection = true;
			}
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
		// The START_TAG marker used on the lookup screen is absent here, because this reply is
		// checked as plain text and never parsed as XML.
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
		} else {
			// Any reply containing false or not Available counts as a server failure. Everything
			// else, for example a reply of true, is reported as success.
			if (output.contains("false") || output.contains("not Available")) {
				tvResult.setText(R.string.server_faild);
				tvResult.setVisibility(View.VISIBLE);
			} else {
				tvResult.setText(R.string.read_set_success);
				tvResult.setVisibility(View.VISIBLE);
			}
		}
	}
}
