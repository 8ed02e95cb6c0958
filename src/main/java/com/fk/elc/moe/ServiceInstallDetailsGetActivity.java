/*
 * Looks up install details for a company and a number passed in by the intent; this screen has no
 * input of its own. onCreate shows the connecting label and starts AsyncGetInstallDetails, whose
 * reply returns through processFinish. That method reports connection or "ORA-" replies, or parses
 * the XML into the installdetails field. BindListView then shows the parsed rows a page at a time.
 * The first page holds totalRowsappear rows, and each More click adds rowsappear more and binds
 * the list again.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ServiceInstallDetailsGetActivity extends AppCompatActivity implements
		AsyncResponse {

	/**
	 * Company and NB come from the intent extras and are passed to the request.
	 */
	String Company, NB, cmtxt, resulttxt, resultdate, cmdate;
	/**
	 * Page step and current row limit: the first bind shows 10 rows, and each More click adds 5.
	 */
	int rowsappear = 5, totalRowsappear = 10;
	/**
	 * Parsed reply, shared by processFinish and BindListView; BindListView reads it without a null
	 * check.
	 */
	InstallDetailsList installdetails = null;

	@Override
	public void onBackPressed() {
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.custom_actionbar);
		TextView tvActionBar = (TextView) findViewById(R.id.tvActionBar);
		if (tvActionBar != null) {
			tvActionBar.setText("الاستعلام عن طلب القسط");
		}

		ImageButton btnActionBar = (ImageButton)findViewById(R.id.btnActionBar);
		if (btnActionBar != null) {
			btnActionBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When button is clicked, call up to owning activity.
					Intent i = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(i);
					finish();
				}
			});
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_install_details_get);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, Company and NB stay null when the request is built.
			Company = extras.getString("Company");
			NB = extras.getString("NB");
		}

		TextView tvResult = (TextView) findViewById(R.id.tvResult);
		tvResult.setText("");
		tvResult.setVisibility(View.GONE);

		TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
		tvConnection.setVisibility(View.VISIBLE);

		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.myLinearLayout);
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard before the request starts.
		imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
		
		//run webservice to connect
		connectToService();
	}

	public void connectToService() {
		
		// Sends the ServiceURL string resource along with the company and number.
		AsyncGetInstallDetails asyncTask = new AsyncGetInstallDetails(Company, NB, getString(R.string.ServiceURL));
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

	@Override
	public void processFinish(String output) {

		TextView tvResult = (TextView) findViewById(R.id.tvResult);
		TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
		tvConnection.setVisibility(View.GONE);
		
		// Besides connection errors, a reply containing "ORA-" or "ora-" shows the server-failure
		// text when the network is up.
		if (output.contains("failed to connect to")
				|| output.contains("ORA-") || output.contains("ora-")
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
			Serializer serializer;
			// read the XML
			try {
				serializer = new Persister();
				// On failure the server-failure text is set first; on the first reply
				// installdetails is still null, so the check below then replaces that text with
				// the no-information message.
				installdetails = serializer.read(InstallDetailsList.class,
						output);
			} catch (Exception ex) {
				tvResult.setText(R.string.server_faild);
				tvResult.setVisibility(View.VISIBLE);
			}

			if (installdetails != null) {
				// An empty parsed list and a missing parse result both show the same
				// no-information message.
				if (installdetails.list.size() == 0) {
					tvResult.setText("لا يوجد معلومات متوفرة");
					tvResult.setVisibility(View.VISIBLE);
				} else {
					BindListView(totalRowsappear);
				}
			} else {
				tvResult.setText("لا يوجد معلومات متوفرة");
				tvResult.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Rebuilds the list with the first rowCount rows; e.g. with 12 rows, rowCount 10 shows 10 with
	 * More visible, and a click raises it to 15, which shows all 12 and hides More.
	 */
	public void BindListView(int rowCount) {

		ListView lv = (ListView) findViewById(R.id.listView);
		View footer = getLayoutInflater().inflate(
				R.layout.btn_more, lv, false);
		// A new footer is inflated on every call, and the tagged old footer is swapped for it when
		// found, so repeated binds keep a single More button.
		footer.setTag(this.getClass().getSimpleName() + "footer");
		if (lv.getFooterViewsCount() > 0) {
			View oldView = lv.findViewWithTag(getClass().getSimpleName()
					+ "footer");
			if (oldView != null) {
				lv.removeFooterView(oldView);
				lv.addFooterView(footer);
			}
		} else {
			lv.addFooterView(footer);
		}

		// btnMore button event listener
		Button btnMore = (Button) footer.findViewById(R.id.btnMore);
		// The listener increases the shared totalRowsappear, so the page grows with each click
		// instead of resetting.
		btnMore.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				totalRowsappear = totalRowsappear + rowsappear;
				BindListView(totalRowsappear);
			}
		});

		List<InstallDetails> installdetailsItem = new ArrayList<InstallDetails>();
		// Show at most rowCount rows
		if (rowCount < installdetails.list.size()) {
			for (int i = 0; i < rowCount; i++) {
				installdetailsItem.add(installdetails.list.get(i));
			}
			btnMore.setVisibility(View.VISIBLE);
		} else {
			for (int i = 0; i < installdetails.list.size(); i++) {
				installdetailsItem.add(installdetails.list.get(i));
			}
			btnMore.setVisibility(View.GONE);
		}

		// ArrayAdapter shows each row's toString() in a_right_list_item.
		ArrayAdapter<InstallDetails> adapter = new ArrayAdapter<InstallDetails>(
				this, R.layout.a_right_list_item, installdetailsItem);
		lv.setAdapter(adapter);
		lv.setVisibility(View.VISIBLE);
	}
}
