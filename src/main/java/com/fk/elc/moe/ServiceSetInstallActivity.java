/*
 * Collects a personal number, a subscription number and a company choice, restores them from the
 * "PKSN" preferences, and after validation saves them and starts AsyncGetLoanPay with this
 * activity as its delegate. The reply arrives as a string in processFinish, which branches on its
 * content: a connection error, a one-character result code, a URL opened in a browser, Simple XML
 * parsed into an elcBillList and shown in a ListView with a header and footer, or a ",,"-separated
 * message. The footer button passes the entered values on to ServiceinstallSetActivity.
 * connectToServicePay uses the same delegate, so its reply also goes through processFinish.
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

public class ServiceSetInstallActivity extends AppCompatActivity implements AsyncResponse
{

	EditText etSubscribeNumber;
	EditText etPrivateNumber;
	Spinner spBank;
	Spinner spCompany;
	/**
	 * Set from the first bill's RemittenceID each time a bill list is shown.
	 */
	String remittID = "";
	/**
	 * Rounded sum of all bill amounts as text; for amounts 10.4 and 20.3 the total is 30.7, stored
	 * as "31".
	 */
	String Ttotal = "";
	/**
	 * Connecting indicator inside the list footer; it is only assigned once a bill list has been
	 * rendered, so connectToServicePay depends on that having happened first.
	 */
	TextView tvConnectionfooter;

	/**
	 * Goes to MainActivity explicitly and finishes, instead of relying on the back stack.
	 */
	@Override
	public void onBackPressed()
	{
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();
	}


	/**
	 * Returning true consumes the menu and home keys; every other key goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_HOME)) return true;
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{



		// The custom action bar layout supplies the title text and a button; the null checks skip
		// either view if the layout lacks it.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.custom_actionbar);
		TextView tvActionBar = (TextView) findViewById(R.id.tvActionBar);
		if (tvActionBar != null)
		{
			tvActionBar.setText(R.string.service_set_install_name);
		}
		ImageButton btnActionBar = (ImageButton) findViewById(R.id.btnActionBar);
		if (btnActionBar != null)
		{
			// The action bar button does the same as the back key.
			btnActionBar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
				}
			});
		}

		super.onCreate(savedInstanceState);



		setContentView(R.layout.activity_service_set_install);

        etSubscribeNumber = (EditText) findViewById(R.id.etSubscribeNumber);
        etPrivateNumber = (EditText) findViewById(R.id.etPrivateNumber);

        spCompany = (Spinner) findViewById(R.id.spinnerCompany);
        // Restore preferences
        final SharedPreferences PNSN = getApplicationContext().getSharedPreferences("PKSN", MODE_PRIVATE);
        final SharedPreferences.Editor SPeditor = PNSN.edit();

        etPrivateNumber.setText(PNSN.getString("PN", ""));
        etSubscribeNumber.setText(PNSN.getString("SN", ""));
        // Maps the saved company string to a spinner position, so these indices must match the
        // order of the spinner entries. A missing key falls back to the string of the index-0
        // case, and an unknown string leaves index 0.
        int companyIndex = 0;
        switch (PNSN.getString("COMPANY", "دمشق"))
        {

            case "حمص":
                companyIndex = 3;
                break;

            case "ريف دمشق":
                companyIndex = 1;
                break;

            case "حلب":
                companyIndex = 2;
                break;

            case "دمشق":
                companyIndex = 0;
                break;
        }
        spCompany.setSelection(companyIndex);





		// On Click لزر الحصول على الاستعلام
		Button btnGet = (Button) findViewById(R.id.btnGet);
		// Clears the previous list and result, validates both numbers, saves the inputs and only
		// then contacts the server.
		btnGet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                ListView lv = (ListView) findViewById(R.id.listView);
                lv.setVisibility(View.GONE);
                TextView tvResult = (TextView) findViewById(R.id.tvResult);
                tvResult.setText("");
                tvResult.setVisibility(View.GONE);

                // Looks up the same views again, overwriting the fields with the same references.
                etSubscribeNumber = (EditText) findViewById(R.id.etSubscribeNumber);
                etPrivateNumber = (EditText) findViewById(R.id.etPrivateNumber);
                spCompany = (Spinner) findViewById(R.id.spinnerCompany);

                // فحص صحة الرقم شخصي
                if (!checkPrivateNumber())
                {
                    Toast.makeText(ServiceSetInstallActivity.this, getString(R.string.ErrorPrivateNumber), Toast.LENGTH_LONG).show();
                } else
                {
                    // فحص صحة رقم الاشتراك
                    if (!checkSubscribeNumber())
                    {
                        Toast.makeText(ServiceSetInstallActivity.this, getString(R.string.ErrorSubscribeNumber), Toast.LENGTH_LONG)
                                .show();
                    } else
                    {

                        // The connecting indicator stays visible until processFinish hides it.
                        TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
                        tvConnection.setVisibility(View.VISIBLE);

                        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.myLinearLayout);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);

                        // Inputs are saved only after both checks pass; commit writes
                        // synchronously, so the next onCreate restores them.
                        SPeditor.putString("PN", etPrivateNumber.getText().toString());
                        SPeditor.putString("SN", etSubscribeNumber.getText().toString());
                        SPeditor.putString("COMPANY", spCompany.getSelectedItem().toString());
                        // Values must be committed to be saved
                        SPeditor.commit();
                        connectToService();
                    }
                }
			}
		});
	}

	/**
	 * Returns false when there is no active connected network or the lookup throws; processFinish
	 * uses it to tell a network failure from a server failure.
	 */
	private boolean isNetworkAvailable()
	{
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		} catch (Exception e)
		{
			System.out.println("CheckConnectivity Exception: " + e.getMessage());
			Log.v("connectivity", e.toString());
		}
		return false;
	}

	// فحص صحة الرقم الشخصي
	public boolean checkPrivateNumber()
    {
        // matches("") is true only for empty text, so whitespace-only input passes the check.
        return !etPrivateNumber.getText().toString().matches("");
    }

	// فحص صحة رقم الاشتراك
	public boolean checkSubscribeNumber()
    {
        // Same rule as the personal number: only empty text is rejected.
        return !etSubscribeNumber.getText().toString().matches("");
    }

	// الاتصال بالسيرفر واستلام بيانات الاشتراك
	public void connectToService()
	{
		String company = spCompany.getSelectedItem().toString();
		String SubscribeNumber = etSubscribeNumber.getText().toString();
		String PrivateNumber = etPrivateNumber.getText().toString();
		// The delegate is set before execute so the result is delivered to processFinish.
		AsyncGetLoanPay asyncTask = new AsyncGetLoanPay(company, PrivateNumber, SubscribeNumber, getString(R.string.ServiceURL));
		asyncTask.delegate = this;
		asyncTask.execute();
	}

	// الاتصال بالسيرفر وإجراء الدفع
	public void connectToServicePay(String Remitt, String billvalue)
	{
		tvConnectionfooter.setVisibility(View.VISIBLE);
		String company = spCompany.getSelectedItem().toString();
		String bank = spBank.getSelectedItem().toString();
		String SubscribeNumber = etSubscribeNumber.getText().toString();
		String PrivateNumber = etPrivateNumber.getText().toString();
		// Sends the bank choice, bill value and remittance ID along with the stored inputs.
		AsyncPay asyncTask = new AsyncPay(company, bank, PrivateNumber, SubscribeNumber, billvalue, Remitt, getString(R.string.ServiceURL));
		asyncTask.delegate = this;
		asyncTask.execute();
	}

	/**
	 * The branch order matters: connection-error text is checked first, then single-character
	 * codes, then URLs, and anything else is treated as XML or a message.
	 */
	@Override
	public void processFinish(String output)
	{
		final TextView tvResult = (TextView) findViewById(R.id.tvResult);

		TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
		tvConnection.setVisibility(View.GONE);
		// Matches exception text that the async task returns instead of data.
		if (output.contains("failed to connect to") || output.contains("UnknownHostException") || output.contains("Connection refused")
				|| output.contains("Network is unreachable"))
		{
			if (isNetworkAvailable())
			{
				tvResult.setText(R.string.server_faild);
				tvResult.setVisibility(View.VISIBLE);
			} else
			{

				tvResult.setText(R.string.net_faild);
				tvResult.setVisibility(View.VISIBLE);
			}
		} else if (output.length() == 1)
		{
			// A one-character reply is read as a result code. Code 0 reruns connectToService to
			// refresh the bill list; codes 1 to 5 append a reason line to the apology prefix. Any
			// other digit shows only the prefix.
			int resultCode = Integer.parseInt(output);
			String txt = "نعتذر عن اتمام عملية السداد";
			txt += "\n";
			switch (resultCode)
			{
				case 0:
					// For code 0 the text is still set below, but the view stays hidden.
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
			tvResult.setText(txt);
		} else if (output.contains("http"))
		{
            // Any reply containing "http" is opened as a URI with ACTION_VIEW, and this activity
            // finishes.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(output));

            startActivity(i);
            finish();
		} else
		{
			elcBillList bills = null;

			// A parse failure is swallowed and leaves bills null, which sends the reply to the
			// message branch.
			try
			{
				Serializer serializer = new Persister();
				bills = serializer.read(elcBillList.class, output);
			} catch (Exception ignored)
			{
			}
			if (bills != null)
			{

                final ListView lv = (ListView) findViewById(R.id.listView);
                // Amounts are parsed as floats and summed; for "1500.5" and "200" the total is
                // 1700.5, shown unrounded in the footer and as 1701 in Ttotal.
                float total = 0;

                for (int i = 0; i < bills.list.size(); i++)
				{
					total += Float.parseFloat(bills.list.get(i).Amount);
				}

				Ttotal = String.valueOf(Math.round(total));
				// The header's name and meter number also come from the first bill.
				remittID = bills.list.get(0).RemittenceID;
                String name = bills.list.get(0).CustomerName;
                String CNO = bills.list.get(0).CNO;

                final LayoutInflater inflater = getLayoutInflater();
                final View header = inflater.inflate(R.layout.header, lv, false);
                final View footer = inflater.inflate(R.layout.install_footer, lv, false);

                // The tags let a later reply find and replace this header and footer, so they
                // don't pile up on repeated requests.
                header.setTag(getClass().getSimpleName() + "header");
                footer.setTag(getClass().getSimpleName() + "footer");

                if (lv.getHeaderViewsCount() > 0)
                {
                    // Replace the existing header
                    final View oldView = lv.findViewWithTag(getClass().getSimpleName() + "header");
                    // If a header exists but no view carries the tag, nothing is replaced or
                    // added.
                    if (oldView != null)
                    {
                        lv.removeHeaderView(oldView);
                        lv.addHeaderView(header);
                    }
                } else
                {
                    // Add Header to ListView before setting the adapter
                    lv.addHeaderView(header);
                }

                if (lv.getFooterViewsCount() > 0)
                {
                    // Replace the existing footer
                    final View oldView = lv.findViewWithTag(getClass().getSimpleName() + "footer");
                    // Same rule as the header: the footer is only swapped when the tagged view is
                    // found.
                    if (oldView != null)
					{
						lv.removeFooterView(oldView);
                        lv.addFooterView(footer);
					}
				} else
				{
					// Add Footer to ListView before setting the adapter
                    lv.addFooterView(footer);
				}

				TextView tvheader = (TextView) header.findViewById(R.id.tvheader);
                TextView tvfooter = (TextView) footer.findViewById(R.id.tvfooter);
                // Re-pointed at the new footer's indicator each time a list is rendered.
                tvConnectionfooter = (TextView) footer.findViewById(R.id.tvConnecting);

                Button btnAddinstall = (Button) footer.findViewById(R.id.btnAddinstall);
				// Moves to ServiceinstallSetActivity with the current company, subscription and
				// personal numbers, and closes this screen.
				btnAddinstall.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{

                        Intent i = new Intent(getApplicationContext(), ServiceinstallSetActivity.class);
                        i.putExtra("Company", spCompany.getSelectedItem().toString());
                        i.putExtra("SubscribeNumber", etSubscribeNumber.getText().toString());
                        i.putExtra("PrivateNumber", etPrivateNumber.getText().toString());
                        startActivity(i);
                        finish();
                    }
				});
				tvheader.setText(name + " - " + "رقم العداد : " + CNO);
                // Html.fromHtml renders the unrounded total in red after the bill count.
                tvfooter.setText(Html.fromHtml("عدد الاصدارات: " + bills.list.size() + "  " + "مجموع الاستحقاق: " + "<font color=\"red\">" + total + "</font>"));

				// Copies the bills into a new list for the adapter; ArrayAdapter shows each
				// elcBill's toString in the a_right_list_item layout.
				List<elcBill> billsItem = new ArrayList<>();
				for (int i = 0; i < bills.list.size(); i++)
				{
					billsItem.add(bills.list.get(i));
				}

                ArrayAdapter<elcBill> adapter = new ArrayAdapter<elcBill>(this, R.layout.a_right_list_item, billsItem);
                lv.setAdapter(adapter);
                lv.setVisibility(View.VISIBLE);

			} else
			{

				// For a reply such as "E,,text" the second part is shown; without the separator
				// the result text is left as it was.
				final List<String> Message = Arrays.asList(output.split(",,"));
				// The message text follows the ",," separator
				if (Message != null && Message.size() > 1)
				{
					tvResult.setText(Message.get(1));
				}

				tvResult.setVisibility(View.VISIBLE);

			}
		}
	}
}
