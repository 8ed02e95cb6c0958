/*
 * An Android screen that collects an instalment request and sends it to a remote service. The user
 * fills in personal fields, picks a date from a dialog, picks the interval between instalments
 * from a spinner, writes a reason, and can give a mobile number. Two ID photos are taken with the
 * camera into fixed files under the app's external pictures folder in MOE. On submit, a chain of
 * checks runs and the first one that fails shows a toast. When all pass, both photos are
 * re-encoded as Base64 JPEG and handed to AsyncSetInstall with this activity as its delegate, and
 * processFinish sorts the service reply into a failure or success message.
 */
package com.fk.elc.moe;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ServiceinstallSetActivity extends AppCompatActivity implements AsyncResponse {
    Spinner spDaysBetween;
    EditText etMobile;
    EditText etRead;
    EditText etDate;
    /**
     * Handles both photo buttons by view id, and each button writes to its own fixed file. Both
     * launch the camera with the same request code 100, so a result cannot tell which photo it
     * belongs to by its code.
     */
    public void onClick(View v) {

        String dir = getExternalFilesDir(
                Environment.DIRECTORY_PICTURES) + "/MOE/";
        File newdir = new File(dir);
        // Makes sure the MOE folder exists before any file path under it is used. It does nothing
        // if the folder is already there, and its boolean result is ignored.
        newdir.mkdirs();
        switch (v.getId()) {
            case R.id.btnTakeImage1:
                String file1 = dir+"IDFirst.jpg";
                File newfile1 = new File(file1);
                try
                {
                    // Creates an empty file if none exists yet. A zero-byte file still counts as
                    // "no photo" in checkImages until the camera writes image data into it.
                    newfile1.createNewFile();
                }
                catch (IOException e)
                {

                }
                Uri outputFileUri1 = Uri.fromFile(newfile1);
                StrictMode.VmPolicy.Builder builder1 = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder1.build());
                Intent cameraIntent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent1.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri1);
                startActivityForResult(cameraIntent1, 100);
                break;
            case R.id.btnTakeImage2:
                String file2 = dir+"IDSecond.jpg";
                File newfile2 = new File(file2);
                try
                {
                    newfile2.createNewFile();
                }
                catch (IOException e)
                {

                }
                Uri outputFileUri2 = Uri.fromFile(newfile2);
                StrictMode.VmPolicy.Builder builder2 = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder2.build());
                Intent cameraIntent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent2.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri2);
                startActivityForResult(cameraIntent2, 100);
                break;
        }
    }
    /**
     * Identifiers read from the launching intent's extras and forwarded unchanged to
     * AsyncSetInstall. They stay null when the intent carries no extras.
     */
    String Company,PrivateNumber,SubscribeNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title and back button live in a custom action bar view, so they are looked up after
        // setCustomView. Each is null-checked before use.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);
        TextView tvActionBar = (TextView) findViewById(R.id.tvActionBar);
        if (tvActionBar != null)
        {
            tvActionBar.setText("طلب تقسيط");
        }
        ImageButton btnActionBar = (ImageButton) findViewById(R.id.btnActionBar);
        if (btnActionBar != null)
        {
            // Returns to MainActivity and finishes this screen, the same as onBackPressed.
            btnActionBar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_install_set);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Company = extras.getString("Company");
            SubscribeNumber = extras.getString("SubscribeNumber");
            PrivateNumber = extras.getString("PrivateNumber");

        }

        etDate = (EditText)findViewById(R.id.etDate);
        EditText etNameeditText = (EditText)findViewById(R.id.etName);
        etNameeditText.requestFocus();
        // Holds the last chosen date and starts at the current time. It is shared by the listener
        // that fills it and the click handler that reopens the dialog on it.
        final Calendar FromDateCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener FromdatePicker = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                FromDateCalendar.set(Calendar.YEAR, year);
                FromDateCalendar.set(Calendar.MONTH, monthOfYear);
                FromDateCalendar.set(Calendar.DATE, dayOfMonth);

                // Both DatePicker and Calendar.MONTH are zero-based, so monthOfYear is stored as
                // is. Locale.ENGLISH keeps the digits ASCII on any device. For example, month
                // index 2 and day 5 format as "03/05/" followed by the four-digit year.
                String myFormat = "MM/dd/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                etDate.setText(sdf.format(FromDateCalendar.getTime()));
            }
        };

        etDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new dialog is built on every tap, preset to the calendar's current value, so
                // it reopens on the previously picked date.
                new DatePickerDialog(ServiceinstallSetActivity.this, FromdatePicker, FromDateCalendar
                        .get(Calendar.YEAR), FromDateCalendar.get(Calendar.MONTH),
                        FromDateCalendar.get(Calendar.DATE)).show();
            }
        });

        final Spinner spinnerDaysBetween = (Spinner) findViewById(R.id.spinnerDaysBetween);
        // Item 0 of the string array acts as a prompt. It is disabled in isEnabled and drawn grey,
        // while every other row is drawn black.
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.daysbetween_items)) {

            // The first item is a prompt and cannot be selected
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public boolean areAllItemsEnabled() {
                // Returning false makes the list ask isEnabled for each position instead of
                // treating every row as selectable.
                return false;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0) {
                    mTextView.setTextColor(Color.GRAY);
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }

                return mView;
            }


        };
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spinnerDaysBetween.setAdapter(spinnerAdapter);

        Button btnSet = (Button) findViewById(R.id.btnSet);
        btnSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears and hides any result left over from an earlier submit.
                TextView tvResult = (TextView) findViewById(R.id.tvResult);
                tvResult.setText("");
                tvResult.setVisibility(View.GONE);
                // These fields are assigned here on every click because the check methods and
                // connectToService dereference them. Calling those methods before the first submit
                // would hit null fields.
                etRead = (EditText)findViewById(R.id.etRead);
                spDaysBetween = (Spinner) findViewById(R.id.spinnerDaysBetween);
                etMobile = (EditText)findViewById(R.id.etMobile);
                // The checks run in a fixed order: interval, non-empty reason, reason of at least
                // 30 characters, mobile length, required fields, then photos. Only the first
                // failure is reported, and the request is sent only when all of them pass.
                if(!checkComKind())
                {
                    Toast.makeText(ServiceinstallSetActivity.this, "يرجى اختيار الفترة بين الأقساط", Toast.LENGTH_LONG).show();

                }
                else
                if(!checkComNumber())
                {
                    Toast.makeText(ServiceinstallSetActivity.this, "الرجاء ادخال سبب التقسيط", Toast.LENGTH_LONG).show();

                }
                else
                if(!checkComNumberMin30())
                {
                    Toast.makeText(ServiceinstallSetActivity.this, "الرجاء ادخال أكثر من 30 حرف للسبب" , Toast.LENGTH_LONG).show();

                }
                else
                if(!checkMobileNumberMin10())
                {
                    Toast.makeText(ServiceinstallSetActivity.this, getString(R.string.ErrorMobileNumberMin), Toast.LENGTH_LONG).show();

                }
                else
                if(!checkALL())
                {
                    Toast.makeText(ServiceinstallSetActivity.this, "يرجى تعبأة الحقول المطلوبة *", Toast.LENGTH_LONG).show();

                }
                else
                if(!checkImages())
                {
                    Toast.makeText(ServiceinstallSetActivity.this, "يرجى تحميل صور الهوية المطلوبة *", Toast.LENGTH_LONG).show();

                }
                else {

                    TextView tvConnecting = (TextView) findViewById(R.id.tvConnecting);
                    tvConnecting.setVisibility(View.VISIBLE);
                    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.myLinearLayout);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard so the connecting message is not covered.
                    imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);

                    connectToService();
                }

            }
        });
    }
    /**
     * File.length() returns 0 both for a missing file and for the empty placeholder made in
     * onClick. So both photos must exist and hold data for this to return true.
     */
    public boolean checkImages() {
        boolean flag = true;
        String tempdir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/MOE/";
        String filename="IDFirst.jpg";
        String file =tempdir+filename;
        File imgFile1 = new File(file);
        filename="IDSecond.jpg";
        file =tempdir+filename;
        File imgFile2 = new File(file);
        if (imgFile1.length() == 0 || imgFile2.length() == 0)
            flag = false;

        return flag;
    }
    /**
     * matches("") is true only for an empty string, so text that is only spaces passes. Mobile and
     * reason are not in this list because they are checked separately.
     */
    public boolean checkALL()
    {
        EditText etName = (EditText)findViewById(R.id.etName);
        EditText etNatNB = (EditText)findViewById(R.id.etNatNB);
        EditText etFather = (EditText)findViewById(R.id.etFather);
        EditText etMother = (EditText)findViewById(R.id.etMother);
        EditText etDate=(EditText)findViewById(R.id.etDate);
        EditText etPlace = (EditText)findViewById(R.id.etPlace);
        EditText etKHANEH = (EditText)findViewById(R.id.etKHANEH);
        EditText etIDNB = (EditText)findViewById(R.id.etIDNB);
        EditText etLOANCNT = (EditText)findViewById(R.id.etLOANCNT);

        if(etName.getText().toString().matches("") || etNatNB.getText().toString().matches("") ||
                etFather.getText().toString().matches("")  || etMother.getText().toString().matches("")||
                etDate.getText().toString().matches("") ||
                etPlace.getText().toString().matches("") ||
                etKHANEH.getText().toString().matches("") ||
                etIDNB.getText().toString().matches("") ||
                etLOANCNT.getText().toString().matches("") )
        {
            return false;
        }
        else return true;


    }
    public boolean checkComKind() {
      // Position 0 is the prompt, so any real choice has a position of 1 or more.
      return  spDaysBetween.getSelectedItemPosition() != 0;
    }

    public boolean checkComNumber() {
        return  !etRead.getText().toString().matches("");
    }
    public boolean checkComNumberMin30() {
        // Counts characters in the raw text, spaces included. For example, 29 characters fails and
        // 30 passes.
        return  etRead.getText().toString().length() >=30 ;
    }

    // An empty mobile number is accepted
    public boolean checkMobileNumberMin10() {
        // For example, a length of 0 passes, lengths 1 to 9 fail, and 10 or more pass.
        return  etMobile.getText().toString().length() >=10 || etMobile.getText().toString().length()<1 ;
    }
    /**
     * Gathers the form and photos and starts the upload. The submit button is disabled first so
     * the request cannot be sent twice. processFinish enables it again only on failure.
     */
    public void connectToService() {

        EditText etName = (EditText)findViewById(R.id.etName);
        EditText etNatNB = (EditText)findViewById(R.id.etNatNB);
        EditText etFather = (EditText)findViewById(R.id.etFather);
        EditText etMother = (EditText)findViewById(R.id.etMother);
        EditText etDate=(EditText)findViewById(R.id.etDate);
        EditText etPlace = (EditText)findViewById(R.id.etPlace);
        EditText etKHANEH = (EditText)findViewById(R.id.etKHANEH);
        EditText etIDNB = (EditText)findViewById(R.id.etIDNB);
        EditText etLOANCNT = (EditText)findViewById(R.id.etLOANCNT);
        String mobile = etMobile.getText().toString();
        // Sends the selected item's display text, not its index.
        String daystext = String.valueOf(spDaysBetween.getSelectedItem());
        Button btnSet = (Button) findViewById(R.id.btnSet);

        btnSet.setEnabled(false);

        String Image1="";
        String tempdir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/MOE/";
        String filename="IDFirst.jpg";
        String file =tempdir+filename;
        File imgFile = new File(file);
        // If a file is missing or BitmapFactory cannot decode it, the matching Image string stays
        // empty and the request is still sent with "".
        if (imgFile.exists())
        {


            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

            if (bitmap != null)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The photo is decoded and re-compressed as JPEG at quality 40 to shrink the
                // payload. Base64.DEFAULT output contains line breaks.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);

                byte[] data = baos.toByteArray();
                Image1=Base64.encodeToString(data, Base64.DEFAULT);
            }
        }
        String Image2="";
        filename="IDSecond.jpg";
        file =tempdir+filename;
        File imgFile2 = new File(file);
        if (imgFile2.exists())
        {


            Bitmap bitmap = BitmapFactory.decodeFile(imgFile2.getAbsolutePath());

            if (bitmap != null)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);

                byte[] data = baos.toByteArray();
                Image2=Base64.encodeToString(data, Base64.DEFAULT);
            }
        }

        // The argument order must match AsyncSetInstall's constructor. The service URL comes from
        // string resources.
        AsyncSetInstall asyncTask = new AsyncSetInstall(Company,PrivateNumber,SubscribeNumber,
                mobile,
                etName.getText().toString(),
                etNatNB.getText().toString(),
                etFather.getText().toString(),
                etMother.getText().toString() ,
                etDate.getText().toString() ,
                etPlace.getText().toString() ,
                etKHANEH.getText().toString() ,
                etIDNB.getText().toString() ,
                etLOANCNT.getText().toString() ,
                daystext,
                etRead.getText().toString(),
                Image1,Image2,
                getString(R.string.ServiceURL));
        // The delegate is set before execute so the task can call processFinish with its reply.
        asyncTask.delegate = this;
        asyncTask.execute();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallow the menu and home keys
        if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME ) {
            // Returning true consumes the event, so the default handling does not run for these
            // keys.
            return true;

        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }

    }
    /**
     * Reports true only when an active network exists and is connected. Any exception while
     * querying makes it return false.
     */
    private boolean isNetworkAvailable() {

        boolean connection = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            if (netInfo != null && netInfo.isConnected()) {
                connection = true;
            }

        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return connection;
    }
    /**
     * Sorts the reply text by substring. Connection errors and Oracle "ORA-" markers give a
     * network or server message, depending on isNetworkAvailable. "false" or "not Available"
     * anywhere in the reply gives the server message. Any other text counts as success.
     */
    @Override
    public void processFinish(String output)
    {
        TextView tvResult = (TextView) findViewById(R.id.tvResult);
        TextView tvConnecting = (TextView) findViewById(R.id.tvConnecting);
        tvConnecting.setVisibility(View.GONE);
        if (output.contains("failed to connect to") || output.contains("ORA-") || output.contains("ora-") || output.contains("Connection refused") || output.contains("Network is unreachable")) {
            if (isNetworkAvailable()) {
                tvResult.setText(R.string.server_faild);
                tvResult.setVisibility(View.VISIBLE);
            } else {
                tvResult.setText(R.string.net_faild);
                tvResult.setVisibility(View.VISIBLE);
            }
            // Failure paths enable submit again so the user can retry.
            findViewById(R.id.btnSet).setEnabled(true);

        } else if (output.contains("false") || output.contains("not Available")) {
            tvResult.setText(R.string.server_faild);
            tvResult.setVisibility(View.VISIBLE);
            findViewById(R.id.btnSet).setEnabled(true);

        } else {
            tvResult.setText("تم ادخال طلب التقسيط بنجاح");
            tvResult.setVisibility(View.VISIBLE);
            String tempdir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/MOE/";
            // After success both photo files are deleted, so a new request fails checkImages until
            // new photos are taken. The submit button stays disabled.
            new File(tempdir+"IDFirst.jpg").delete();
            new File(tempdir+"IDSecond.jpg").delete();
        }
    }
}
