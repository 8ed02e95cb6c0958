/*
 * Collects a subscriber number, a private number and a company choice, restores them from the PKSN
 * shared preferences on start, and saves them again before each lookup. A button click checks that
 * both numbers are non-empty, then connectToService starts AsyncGetRead with this activity as its
 * delegate. processFinish takes the returned text and shows a network or server error when the
 * text holds a connection failure marker; otherwise it parses the text as XML into a ReadList. A
 * usable result opens ServiceMeterSetReadActivity, passing the entered values, the previous
 * reading and the cycle name as extras, and this activity then finishes.
 */
package com.fk.elc.moe;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ServiceMeterReadingActivity extends AppCompatActivity implements
		AsyncResponse {

	/**
	 * These are bound in onCreate and bound again on each click, so later methods read the current
	 * views.
	 */
	EditText etSubscribeNumber, etPrivateNumber;
	Spinner spCompany;

	/**
	 * Back starts a fresh MainActivity and finishes this one, instead of returning to whatever was
	 * below it in the stack.
	 */
	public void onBackPressed() {
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Menu and Home key events so their default handling does not run;
		// every other key goes to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_MENU)
				|| (keyCode == KeyEvent.KEYCODE_HOME))
			return true;
		return super.onKeyDown(keyCode, event);
	}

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
		setContentView(R.layout.activity_service_meter_reading);
		etSubscribeNumber = (EditText) findViewById(R.id.etSubscribeNumber);
		etPrivateNumber = (EditText) findViewById(R.id.etPrivateNumber);
		spCompany = (Spinner) findViewById(R.id.spinnerCompany);

		// One preferences file holds the last entered numbers under PN and SN and the company text
		// under COMPANY. Missing keys give empty fields and the first company.
		SharedPreferences PNSN = getApplicationContext().getSharedPreferences(
				"PKSN", MODE_PRIVATE);
		SharedPreferences.Editor SPeditor = PNSN.edit();
		etPrivateNumber.setText(PNSN.getString("PN", ""));
		etSubscribeNumber.setText(PNSN.getString("SN", ""));
		String savedCompany = PNSN.getString("COMPANY", "دمشق");
		int companyIndex = 0;
		// Maps the saved spinner text back to a position. These indexes must follow the spinner's
		// entry order, and any unknown text falls back to position 0.
		switch (savedCompany) {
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
		default:
			companyIndex = 0;
			break;
		}
		spCompany.setSelection(companyIndex);

		Button btnGet = (Button) findViewById(R.id.btnGet);
		btnGet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView tvResult = (TextView) findViewById(R.id.tvResult);
				tvResult.setText("");
				tvResult.setVisibility(View.GONE);
				etSubscribeNumber = (EditText) findViewById(R.id.etSubscribeNumber);
				etPrivateNumber = (EditText) findViewById(R.id.etPrivateNumber);
				spCompany = (Spinner) findViewById(R.id.spinnerCompany);
				// The private number is checked first, so when both fields are empty only its
				// error toast appears.
				if (!checkPrivateNumber()) {
					Toast.makeText(ServiceMeterReadingActivity.this,
							getString(R.string.ErrorPrivateNumber),
							Toast.LENGTH_LONG).show();
				} else if (!checkSubscribeNumber()) {
					Toast.makeText(ServiceMeterReadingActivity.this,
							getString(R.string.ErrorSubscribeNumber),
							Toast.LENGTH_LONG).show();
				} else {
					TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
					tvConnection.setVisibility(View.VISIBLE);
					LinearLayout mainLayout = (LinearLayout) findViewById(R.id.myLinearLayout);
					// Hides the soft keyboard so it does not cover the connecting text or the
					// later result.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
					SPeditor.putString("PN",
							etPrivateNumber.getText().toString());
					SPeditor.putString("SN",
							etSubscribeNumber.getText().toString());
					// The company is stored as the spinner's displayed text, which is the same
					// form the switch above matches on the next start.
					SPeditor.putString("COMPANY", spCompany.getSelectedItem()
							.toString());
					// commit writes synchronously, so the values are on disk before the lookup can
					// move to the next screen and finish this one.
					SPeditor.commit();
					connectToService();
				}
			}
		});
	}

	public boolean checkPrivateNumber() {
		// matches("") is true only for the empty string, so a field holding just a space counts as
		// filled.
		return !etPrivateNumber.getText().toString().matches("");
	}

	public boolean checkSubscribeNumber() {
		return !etSubscribeNumber.getText().toString().matches("");
	}

	public void connectToService() {
		// The spinner and fields are read at call time, so the request uses the values that were
		// just validated and saved.
		String Company = spCompany.getSelectedItem().toString();
		String subscribeNumber = etSubscribeNumber.getText().toString();
		String privateNumber = etPrivateNumber.getText().toString();
		AsyncGetRead asyncTask = new AsyncGetRead(Company, privateNumber,
				subscribeNumber, getString(R.string.ServiceURL));
		// The activity registers itself as delegate before execute so the task can hand its text
		// back through processFinish.
		asyncTask.delegate = this;
		asyncTask.execute();
	}

	/**
	 * Any exception from the connectivity lookup is logged and reported as no connection, so
	 * callers only ever see true or false.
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
		// Failure is recognised by substrings of the returned text, not by a status code. The
		// device's connectivity then decides between the network message and the server message.
		if (output.contains("START_TAG") || output.contains("UnknownHostException") || output.contains("failed to connect to")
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
			ReadList reads = null;
			try {
				Serializer serializer = new Persister();
				// A parse exception is swallowed and leaves reads null, and null leads to the
				// fixed no-match message below.
				reads = serializer.read(ReadList.class, output);
			} catch (Exception e) {
			}
			if (reads != null) {
				// Only the first entry's Reads count decides the branch, so the list needs at
				// least one entry. A count above 1 blocks reading entry and shows a fixed message.
				if (Integer.parseInt(reads.list.get(0).Reads) > 1) {
					tvResult.setText("لا يمكن عرض أو ادخال تأشيرة لنوع الاشتراك الخاص بك.");
					tvResult.setVisibility(View.VISIBLE);
				} else {
					ListView lv = (ListView) findViewById(R.id.listView);
					List readsItem = new ArrayList();
					for (int i = 0; i < reads.list.size(); i++) {
						readsItem.add(reads.list.get(i));
					}
					ArrayAdapter<Read> adapter = new ArrayAdapter<Read>(this,
							R.layout.a_right_list_item, readsItem);
					lv.setAdapter(adapter);
					lv.setVisibility(View.INVISIBLE);
					String Read1 = reads.list.get(0).Read1;
					String CycleName = reads.list.get(0).CycleName;
					Intent i = new Intent(getApplicationContext(),
							ServiceMeterSetReadActivity.class);
					i.putExtra("Company", spCompany.getSelectedItem()
							.toString());
					i.putExtra("SubscribeNumber", etSubscribeNumber.getText()
							.toString());
					i.putExtra("PrivateNumber", etPrivateNumber.getText()
							.toString());
					// The previous reading is parsed as a double and truncated toward zero, so
					// "1234.9" is sent as 1234. The next screen reads it back with getInt.
					i.putExtra("Read1", (int) Double.parseDouble(Read1));
					i.putExtra("CycleName", CycleName);
					startActivity(i);
					// Finishing drops this screen from the back stack once a lookup succeeds.
					finish();
				}
			} else {
				tvResult.setText("البيانات المدخلة لا تتوافق مع أي مشترك");
				tvResult.setVisibility(View.VISIBLE);
			}
		}
	}
}
