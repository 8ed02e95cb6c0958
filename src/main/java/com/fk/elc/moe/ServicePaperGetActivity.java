/*
 * Lists the papers for the company passed in the intent, revealing them a page at a time. onCreate
 * reads Company, shows the connecting label and starts AsyncGetPaper, whose raw reply reaches
 * processFinish through delegate. processFinish sorts out connection failures, parses the reply as
 * XML into the papers field and calls BindListView with totalRowsappear. BindListView shows the
 * first count items with a "more" footer that grows totalRowsappear by rowsappear and rebinds;
 * tapping an item opens ServicePaperDetailsGetActivity with Company and that item's NB and
 * finishes this screen.
 */
package com.fk.elc.moe;

import android.content.Context;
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
import android.widget.AdapterView;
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

public class ServicePaperGetActivity extends AppCompatActivity implements AsyncResponse {
	/**
	 * Set only by a successful parse; BindListView reads it on every call, including each
	 * more-button press.
	 */
	PaperList papers=null;
	String Company,resulttxt,resultdate,cmtxt,cmdate;
	/**
	 * totalRowsappear is how many rows are currently shown, starting at 10, and rowsappear is the
	 * step added on each more press.
	 */
	int rowsappear=5,totalRowsappear=10;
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
		setContentView(R.layout.activity_service_paper_get);

		Bundle b=getIntent().getExtras();
		// Company stays null when no extras arrive.
		if(b!=null){
			Company=b.getString("Company");
		}
		TextView tvResult=(TextView) findViewById(R.id.tvResult);
		tvResult.setText("");
		tvResult.setVisibility(View.GONE);
		TextView tvCon=(TextView) findViewById(R.id.tvConnecting);
		tvCon.setVisibility(View.VISIBLE);
		//disable auto keyboard
		LinearLayout mainLayout=(LinearLayout)findViewById(R.id.myLinearLayout);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
		connectToService();
	}
	public void connectToService(){
		// delegate is set before execute so the reply reaches processFinish.
		AsyncGetPaper asyncTask=new AsyncGetPaper(Company,getString(R.string.ServiceURL));

		asyncTask.delegate=this;
		asyncTask.execute();  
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
		TextView tvResult=(TextView) findViewById(R.id.tvResult);
		TextView tvCon=(TextView) findViewById(R.id.tvConnecting);
		tvCon.setVisibility(View.GONE);
		// Same failure detection as the details screen: error text in the reply picks net_faild
		// when no network is active, otherwise server_faild.
		if(output.contains("failed to connect to") || output.contains("ORA-") || output.contains("ora-") || output.contains("Connection refused") || output.contains("Network is unreachable")){
			if(isNetworkAvailable()){
				tvResult.setText(R.string.server_faild);
				tvResult.setVisibility(View.VISIBLE);
			}
			else{
				tvResult.setText(R.string.net_faild);
				tvResult.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			try {
				Serializer serializer = new Persister();
				// A parse failure leaves papers as it was and shows server_faild.
				papers = serializer.read(PaperList.class, output);
			} 
			catch(Exception e) {
				tvResult.setText(R.string.server_faild);
				tvResult.setVisibility(View.VISIBLE);
			}
			if(papers!=null){
				if(papers.list.size()==0){				
					tvResult.setText("لا يوجد معلومات متوفرة");
					tvResult.setVisibility(View.VISIBLE);
				}
				else
					BindListView(totalRowsappear);
			}					
			else{
				tvResult.setText("لا يوجد معلومات متوفرة");
				tvResult.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Rebuilds the footer, adapter and click handler on every call; count is how many leading
	 * items to show.
	 */
	public void BindListView(int count){
		final ListView lv=(ListView) findViewById(R.id.listView);
		//"more" button footer
		View view = getLayoutInflater().inflate(R.layout.btn_more, lv, false);
		view.setTag(getClass().getSimpleName() + "footer");
		// The footer is swapped only when a tagged old one is found; on the first call no footer
		// exists yet and the new one is added directly.
		if (lv.getFooterViewsCount() > 0) {
			//Getting the footer view
			final View oldView = lv.findViewWithTag(getClass().getSimpleName() + "footer");
			if (oldView != null) {
				lv.removeFooterView(oldView);
				lv.addFooterView(view);
			}
		}
		else
			lv.addFooterView(view);
		Button btn=(Button) view.findViewById(R.id.btnMore);
		// Each press adds rowsappear and rebinds; totalRowsappear is a field, so the growth
		// carries over between presses.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				totalRowsappear=totalRowsappear+rowsappear;
				BindListView(totalRowsappear);			
			}
		});

		List<Paper> papersItem = new ArrayList<Paper>();
		// Example: with 12 papers and count 10, items 0 to 9 show and the button stays visible;
		// one press makes count 15, which is not below 12, so all 12 show and the button hides.
		if(count<papers.list.size()){
			for(int i=0;i<count;i++){
				papersItem.add(papers.list.get(i));
			}
			btn.setVisibility(View.VISIBLE);
		}
		else
		{
			for(int i=0;i<papers.list.size();i++){
				papersItem.add(papers.list.get(i));
			}
			btn.setVisibility(View.GONE);
		}

		// Rows render through each Paper's toString in the a_right_list_item layout.
		ArrayAdapter<Paper> adapter = new ArrayAdapter<Paper> (
				this,
				R.layout.a_right_list_item,
				papersItem
				);
		lv.setAdapter(adapter);
		lv.setVisibility(View.VISIBLE);	
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tapped Paper's NB tells the details screen which paper to load, alongside
				// the same Company.
				String paperNB = ((Paper)lv.getItemAtPosition(position)).NB;
				
				Intent i=new Intent(getApplicationContext(),ServicePaperDetailsGetActivity.class);
				i.putExtra("Company",Company);
				i.putExtra("NB",paperNB);
				startActivity(i);
				// This screen finishes on leaving, so back from the details screen reaches
				// MainActivity through that screen's own handler.
				finish();
			}
		});
	}
}
