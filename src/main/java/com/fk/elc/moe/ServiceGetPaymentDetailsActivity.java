/*
 * Shows the bills paid within a single payment. onCreate reads a raw XML reply and a position from
 * the intent extras and passes them straight to processFinish, with no network call. processFinish
 * parses the XML into elcPaymentEBillList, picks the payment at that position, and lists its EBill
 * entries. A header and a footer show the bill count and the rounded total. Back and the
 * action-bar button open MainActivity and finish this screen.
 */
package com.fk.elc.moe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ServiceGetPaymentDetailsActivity extends AppCompatActivity {
	/**
	 * Raw payment-list XML and the chosen payment index, read from the extras "XMLOutput" and
	 * "Postion"; they stay null and 0 when the intent has no extras.
	 */
	String XMLOutput;
	int Postion;
	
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
			tvActionBar.setText(R.string.service_payment_details_name);
		}

		ImageButton btnActionBar = (ImageButton) findViewById(R.id.btnActionBar);
		if (btnActionBar != null) {
			btnActionBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When button is clicked, call up to owning activity.
					Intent i = new Intent(getApplicationContext(),
							MainActivity.class);
					startActivity(i);
					finish();
				}
			});
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_get_payment_details);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			XMLOutput = extras.getString("XMLOutput");
			Postion = extras.getInt("Postion");
		}
		// Runs at once on the passed data, so the connecting label is hidden straight away.
		processFinish(XMLOutput,Postion);
	}

	public void processFinish(String output,int Position) {

		TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
		tvConnection.setVisibility(View.GONE);

		Serializer serializer;
		elcPaymentEBillList Paymentbills = null;
		// read the XML
		try {
			serializer = new Persister();
			// A parse error is caught silently and leaves Paymentbills null.
			Paymentbills = serializer.read(elcPaymentEBillList.class,
					output);
		} catch (Exception ex) {

		}

		// Position must be a valid index into the parsed payment list.
		elcEBillList bills = Paymentbills.list.get(Position).EBill;
		
		ListView lv = (ListView) findViewById(R.id.listView);

	    // Total
	    float Total = 0;
	    // Sums each bill's Amount; for example 150.4 and 99.7 give 250.1, which the footer shows
	    // as "250" after rounding.
	    for (int i = 0; i < bills.list.size(); i++) {
	    	Total += Float.parseFloat(bills.list.get(i).Amount);
	    }
	    String Ttotal = String.valueOf(Math.round(Total));
	    
	    LayoutInflater inflater = getLayoutInflater();

	    View header = inflater.inflate(
				R.layout.header, lv, false);
		View footer = inflater.inflate(
				R.layout.footer, lv, false);
		// Tagged with the class name so that a repeated call removes the earlier header and footer
		// before adding new ones.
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
		// Passing false for isSelectable keeps the header and footer as labels rather than
		// clickable rows.
		lv.addHeaderView(header, null, false);
		lv.addFooterView(footer, null, false);

	    TextView tvheader = (TextView) header.findViewById(R.id.tvheader);
	    TextView tvfooter = (TextView) footer.findViewById(R.id.tvfooter);
		tvheader.setText("الفواتير المسددة :");
		tvfooter.setText(Html.fromHtml("عدد الفواتير المسددة: " + bills.list.size() + "  " + "مجموع الفواتير: " + "<font color=\"red\">" + Ttotal + "</font>"));

	    // Copies the bills into a plain list for ArrayAdapter, which displays each item's
	    // toString() in a_right_list_item.
	    List<elcEBill> billsItem = new ArrayList<elcEBill>();
	    for (int i = 0; i < bills.list.size(); i++) {
	        billsItem.add(bills.list.get(i));
	    }

	    ArrayAdapter<elcEBill> adapter = new ArrayAdapter<elcEBill>(this,R.layout.a_right_list_item, billsItem);
	    lv.setAdapter(adapter);
	    lv.setVisibility(View.VISIBLE);

	}

}
