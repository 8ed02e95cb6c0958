/*
 * Lets the user pick a company from a spinner, remembers the choice, and opens the paper list for
 * it. onCreate restores the saved company into the spinner through a fixed name-to-position
 * switch. Pressing btnGet clears any old result text, shows the connecting label, saves the
 * current selection and calls connectToAnotherPage, which starts ServicePaperGetActivity with the
 * Company extra and finishes this screen.
 */
package com.fk.elc.moe;

import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

public class ServicePaperInfoActivity extends AppCompatActivity implements AsyncResponse {
	Spinner spCompany;

	@Override
	public void onBackPressed() {
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(i);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU ||
				keyCode == KeyEvent.KEYCODE_HOME) {
			return true; // return true to disable
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		

		//ActionBar add
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.custom_actionbar);

		//customization of action bar
		TextView tv=(TextView)findViewById(R.id.tvActionBar);
		if(tv!=null)
			tv.setText("الاستعلام عن الأوراق الثبوتية");

		ImageButton ib=(ImageButton) findViewById(R.id.btnActionBar);
		if(ib!=null){

			ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(i);
					finish();
				}
			});
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_paper_info);

		spCompany=(Spinner) findViewById(R.id.spinnerCompany);

		//Recover user settings from SharedPreferences
		SharedPreferences PNSN=getApplicationContext().getSharedPreferences("PKSN", MODE_PRIVATE);
		final SharedPreferences.Editor SPeditor=PNSN.edit();
		String savedCompany=PNSN.getString("COMPANY", "دمشق");
		int companyIndex=0;
		// Maps the saved name to a spinner position, so the cases only pick the right entry if
		// they follow the spinner's entry order; an unknown name selects position 0. Example: a
		// saved value matching the third case selects index 2.
		switch(savedCompany){
		case "دمشق":companyIndex=0;break;
		case "ريف دمشق":companyIndex=1;break;
		case "حلب":companyIndex=2;break;
		case "حمص":companyIndex=3;break;
		default:companyIndex=0;break;
		}
		spCompany.setSelection(companyIndex);

		//set onclick event listener
		Button btnGet=(Button) findViewById(R.id.btnGet);
		btnGet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//Remove any text error before 
				TextView tvResult=(TextView) findViewById(R.id.tvResult);
				tvResult.setText("");
				tvResult.setVisibility(View.GONE);


				spCompany=(Spinner) findViewById(R.id.spinnerCompany);

				//Show Progress
				TextView tvCon=(TextView) findViewById(R.id.tvConnecting);
				tvCon.setVisibility(View.VISIBLE);

				// The selected item's text is both stored here and sent as Company, so the next
				// launch and the list screen use the same string.
				SPeditor.putString("COMPANY",spCompany.getSelectedItem().toString());
				// commit writes synchronously, so the value is saved before this screen is
				// finished.
				SPeditor.commit();
				connectToAnotherPage();

			}
		});

	}
	/**
	 * finish removes this screen from the stack, so back from the list screen leads to
	 * MainActivity through its own handler.
	 */
	public void connectToAnotherPage(){
		Intent i=new Intent(getApplicationContext(),ServicePaperGetActivity.class);
		i.putExtra("Company",spCompany.getSelectedItem().toString());
		startActivity(i);
		finish();
	}
	private boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			if ( (networkInfo != null) && (networkInfo.isConnected()) )
			{
				return true;
			}
			return false;
		}catch (Exception e) {
			System.out.println("CheckConnectivity Exception: " + e.getMessage());
			Log.v("connectivity", e.toString());
			return false;
		}  
	}
	@Override
	public void processFinish(String output) {

	}
}
