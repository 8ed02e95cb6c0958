/*
 * Collects a clearance request form and two ID photos taken with the camera, sends them through
 * AsyncSetClearance, and shows the outcome on screen. onCreate sets up the date picker, the
 * clearance-kind spinner with a disabled hint row, and the submit button. The submit handler runs
 * the check methods in a fixed order and calls connectToService only when all pass. The photos
 * live as IDFirst.jpg and IDSecond.jpg in the app's external pictures folder under MOE, which
 * onClick, checkImages, connectToService and processFinish all share. connectToService disables
 * the submit button and makes the activity the task's delegate, so processFinish gets the server
 * text, shows the result, and then either re-enables the button or deletes the photos.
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

/**
 * Screen for entering a clearance request; it implements AsyncResponse so the background task can
 * hand its result back through processFinish.
 */
public class ServiceclearanceSetActivity extends AppCompatActivity implements AsyncResponse {

    /**
     * Filled from the launching intent's extras in onCreate and passed unchanged to
     * AsyncSetClearance; it stays null when the extra or the whole bundle is absent.
     */
    String Company;
    String SubscribeNumber;
    String PrivateNumber;
    /**
     * Assigned only inside the submit button's click handler, so checkComNumber and
     * checkComNumberMin30 need a prior click or they meet a null field.
     */
    EditText etRead;
    /**
     * Assigned in the submit handler before checkMobileNumberMin10 and connectToService read it.
     */
    EditText etMobile;
    EditText etDate;
    /**
     * Set in the submit handler to the same spinner onCreate fills; checkComKind and
     * connectToService depend on that assignment having happened.
     */
    Spinner spClearanceKind;

    /**
     * Starts the camera for one of the two ID photos, based on the clicked button's id; any other
     * id does nothing beyond making the folder.
     */
    public void onClick(View v) {

        String tempdir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/MOE/";
        File newdir = new File(tempdir);
        // Makes sure the MOE folder exists before the empty target file is created inside it; the
        // result is not checked.
        newdir.mkdirs();
        try {
            switch (v.getId()) {
                case R.id.btnTakeImage1: {
                    String name = "IDFirst.jpg";
                    final String filename = tempdir + name;
                    File newfile = new File(filename);
                    try {
                        // Creates an empty placeholder; because checkImages requires a length
                        // above zero, this empty file alone does not count as a photo until the
                        // camera writes into it.
                        newfile.createNewFile();
                    } catch (IOException e) {
                    }

                    // Each button always targets the same fixed name, so taking a photo again
                    // overwrites the previous one.
                    Uri outputFileUri = Uri.fromFile(newfile);

                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    // Both buttons use request code 0, so a result cannot be told apart by that
                    // code.
                    startActivityForResult(cameraIntent, 0);
                }
                break;
                case R.id.btnTakeImage2: {
                    String name = "IDSecond.jpg";
                    final String filename = tempdir + name;
                    File newfile = new File(filename);
                    try {
                        newfile.createNewFile();
                    } catch (IOException e) {
                    }

                    Uri outputFileUri = Uri.fromFile(newfile);

                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    startActivityForResult(cameraIntent, 0);
                }
                break;

            }
        } catch (Exception ex) {
        }

    }

    /**
     * Sets up the custom action bar, reads the extras, and wires the date field, the spinner and
     * the submit button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // overide action bar
        //Enable the custom view in the action bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        //Inflate the custom view using the layout id
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);

        TextView tvActionBar = (TextView) findViewById(R.id.tvActionBar);
        if (tvActionBar != null)
            tvActionBar.setText("طلب براءة ذمة");

        // The action bar button leaves for MainActivity and finishes this screen, like
        // onBackPressed.
        ImageButton btnActionBar = (ImageButton) findViewById(R.id.btnActionBar);
        if (btnActionBar != null) {
            btnActionBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_clearance_set);

        // The three extras are read only when a bundle is present; otherwise the fields stay null
        // and are still sent to the task.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Company = extras.getString("Company");
            SubscribeNumber = extras.getString("SubscribeNumber");
            PrivateNumber = extras.getString("PrivateNumber");
        }

        //--- from date
        etDate = (EditText) findViewById(R.id.etDate);

        EditText etNameeditText = (EditText) findViewById(R.id.etName);
        // Gives the name field initial focus so typing starts there.
        etNameeditText.requestFocus();


        // One Calendar shared by the listener and the click handler, so the dialog reopens on the
        // last chosen day instead of today.
        final Calendar FromDateCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener FromdatePicker = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months and Calendar.MONTH both count from zero, so monthOfYear is
                // stored as given; month index 0 later prints as 01.
                FromDateCalendar.set(Calendar.YEAR, year);
                FromDateCalendar.set(Calendar.MONTH, monthOfYear);
                FromDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "MM/dd/yyyy";
                // Locale.ENGLISH keeps the digits ASCII whatever the device language, giving text
                // such as 01/05/yyyy order MM/dd/yyyy.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);

                etDate.setText(sdf.format(FromDateCalendar.getTime()));
            }

        };

        etDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(ServiceclearanceSetActivity.this, FromdatePicker, FromDateCalendar
                        .get(Calendar.YEAR), FromDateCalendar.get(Calendar.MONTH),
                        FromDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        //-- end from date

        //---spinner

        final Spinner spinnerClearanceKind = (Spinner) findViewById(R.id.spinnerDaysBetween);

        // Initializing an ArrayAdapter; the first item is a disabled hint
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.clearance_items)) {
            // Position 0 is the hint row; disabling it keeps the user from choosing it from the
            // drop-down.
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
                // Must return false so the list honours isEnabled per row instead of treating
                // every row as selectable.
                return false;
            }


            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                // Greys the hint row and paints the real choices black; the row view is recycled,
                // so both branches are needed to reset the colour.
                if (position == 0) {
                    mTextView.setTextColor(Color.GRAY);
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }
        };
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spinnerClearanceKind.setAdapter(spinnerAdapter);

        //---end spinner

        //--- Button
        Button btnSet = (Button) findViewById(R.id.btnSet);
        // Clears the old result, binds the form fields to the activity fields, then validates
        // before anything is sent.
        btnSet.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        TextView tvResult = (TextView) findViewById(R.id.tvResult);
                        tvResult.setText("");
                        tvResult.setVisibility(View.GONE);

                        etRead = (EditText) findViewById(R.id.etRead);
                        spClearanceKind = (Spinner) findViewById(R.id.spinnerDaysBetween);
                        etMobile = (EditText) findViewById(R.id.etMobile);

                        // Checks run in this order and only the first failing one shows its toast:
                        // kind, mobile length, required fields, then photos.
                        if (!checkComKind()) {
                            Toast.makeText(ServiceclearanceSetActivity.this, "يرجى اختيار نوع براءة الذمة", Toast.LENGTH_LONG).show();
                        }
                        else if (!checkMobileNumberMin10()) {
                            Toast.makeText(ServiceclearanceSetActivity.this, getString(R.string.ErrorMobileNumberMin), Toast.LENGTH_LONG).show();
                        } else if (!checkALL()) {
                            Toast.makeText(ServiceclearanceSetActivity.this, "يرجى تعبأة الحقول المطلوبة *", Toast.LENGTH_LONG).show();
                        } else if (!checkImages()) {
                            Toast.makeText(ServiceclearanceSetActivity.this, "يرجى تحميل صور الهوية المطلوبة *", Toast.LENGTH_LONG).show();
                        } else {
                            TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
                            tvConnection.setVisibility(View.VISIBLE);

                            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.myLinearLayout);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the soft keyboard so the connecting text and later result are
                            // not covered.
                            imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
                            //--connect to service
                            connectToService();
                        }
                    }
                }
        );
        //--end button

    }

    /**
     * Returns true only when both photo files exist with content; a missing file reports length 0,
     * as does the empty placeholder from onClick.
     */
    public boolean checkImages() {
        // check directory MOE and 2 pictures
        String tempdir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/MOE/";
        String name = "IDFirst.jpg";
        String filename = tempdir + name;
        File imgFile1 = new File(filename);
        name = "IDSecond.jpg";
        filename = tempdir + name;
        File imgFile2 = new File(filename);
        return (imgFile1.length() > 0 && imgFile2.length() > 0);
    }


    /**
     * Requires each of the eight fields to be non-empty; matches("") is true only for empty text,
     * so a field holding just a space passes.
     */
    public boolean checkALL() {
        EditText etName = (EditText) findViewById(R.id.etName);
        EditText etNatNB = (EditText) findViewById(R.id.etNatNB);
        EditText etFather = (EditText) findViewById(R.id.etFather);
        EditText etMother = (EditText) findViewById(R.id.etMother);
        EditText etDate = (EditText) findViewById(R.id.etDate);
        EditText etPlace = (EditText) findViewById(R.id.etPlace);
        EditText etKHANEH = (EditText) findViewById(R.id.etKHANEH);
        EditText etIDNB = (EditText) findViewById(R.id.etIDNB);

        return !((etName.getText().toString().matches("") ||
                etNatNB.getText().toString().matches("") ||
                etFather.getText().toString().matches("") ||
                etMother.getText().toString().matches("") ||
                etDate.getText().toString().matches("") ||
                etPlace.getText().toString().matches("") ||
                etKHANEH.getText().toString().matches("") ||
                etIDNB.getText().toString().matches("")
        )
        );

    }

    /**
     * Position 0 is the disabled hint, so any real choice gives a non-zero position and passes.
     */
    public boolean checkComKind() {
        return spClearanceKind.getSelectedItemPosition() != 0;
    }

    public boolean checkComNumber() {
        return !etRead.getText().toString().matches("");
    }

    /**
     * Passes for text of at least 30 characters; 29 characters gives false.
     */
    public boolean checkComNumberMin30() {
        return etRead.getText().toString().length() >= 30;
    }

    /**
     * Empty input passes; only lengths 1 to 9 fail. For example "12345" has length 5 and returns
     * false, while an empty field or ten digits returns true.
     */
    public boolean checkMobileNumberMin10() {
        return !(etMobile.getText().toString().length() >= 1 &&
                etMobile.getText().toString().length() < 10);
    }

    /**
     * Reads the form, encodes both photos, disables submit and starts AsyncSetClearance with the
     * service URL from resources.
     */
    public void connectToService() {
        EditText etName = (EditText) findViewById(R.id.etName);
        EditText etNatNB = (EditText) findViewById(R.id.etNatNB);
        EditText etFather = (EditText) findViewById(R.id.etFather);
        EditText etMother = (EditText) findViewById(R.id.etMother);
        EditText etDate = (EditText) findViewById(R.id.etDate);
        EditText etPlace = (EditText) findViewById(R.id.etPlace);
        EditText etKHANEH = (EditText) findViewById(R.id.etKHANEH);
        EditText etIDNB = (EditText) findViewById(R.id.etIDNB);

        String mobile = etMobile.getText().toString();
        // The kind is sent as the spinner position, not its label; choosing the third row sends
        // "2".
        String kind = String.valueOf(spClearanceKind.getSelectedItemPosition());
        //---encode image to base64 string
        Button btnSet = (Button) findViewById(R.id.btnSet);
        // Disabled before the request starts so repeated taps cannot send duplicates;
        // processFinish re-enables it only on failure.
        btnSet.setEnabled(false);
        //-- image1
        String Image1 = "";
        String tempdir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/MOE/";
        String name = "IDFirst.jpg";
        String filename = tempdir + name;
        File imgFile = new File(filename);
        // An image that is missing or cannot be decoded is sent as an empty string rather than
        // stopping the request.
        if (imgFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            // the file may hold no image
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encodes at JPEG quality 40 to shrink the upload; Base64.DEFAULT inserts line
                // breaks into the encoded text.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                byte[] b = baos.toByteArray();
                Image1 = Base64.encodeToString(b, Base64.DEFAULT);
            }
        }
        //-- end image1
        //-- image2
        String Image2 = "";
        name = "IDSecond.jpg";
        filename = tempdir + name;
        imgFile = new File(filename);
        if (imgFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                byte[] b = baos.toByteArray();
                Image2 = Base64.encodeToString(b, Base64.DEFAULT);
            }
        }
        //-- end image2

        AsyncSetClearance asyncTask = new AsyncSetClearance(Company, PrivateNumber, SubscribeNumber,
                mobile, etName.getText().toString(), etNatNB.getText().toString(), etFather.getText().toString(),
                etMother.getText().toString(), etDate.getText().toString(), etPlace.getText().toString(),
                etKHANEH.getText().toString(), etIDNB.getText().toString(), kind, Image1, Image2,
                getString(R.string.ServiceURL));
        // The delegate must be set before execute so the result reaches processFinish.
        asyncTask.delegate = this;
        asyncTask.execute();

    }

    /**
     * Back always opens MainActivity and closes this screen instead of returning to the previous
     * screen.
     */
    @Override
    public void onBackPressed() {

        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes menu and home key events so they are not passed on; all other keys go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            //Hide your keys here
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when an active network reports connected; no active network or any
     * exception gives false.
     */
    private boolean isNetworkAvailable() {
        boolean connection = false;
        try {
            ConnectivityManager con_manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo net_info = con_manager.getActiveNetworkInfo();
            if (net_info != null && net_info.isConnected())
                connection = true;

        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return connection;
    }

    /**
     * Sorts the server's raw reply by substring: connection or database errors first, then "false"
     * or "not Available", and anything else counts as success.
     */
    @Override
    public void processFinish(String output) {
        TextView tvResult = (TextView) findViewById(R.id.tvResult);
        TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);

        tvConnection.setVisibility(View.GONE);
        // The "ORA-" and "ora-" checks are case sensitive, so each spelling is listed on its own.
        if (output.contains("failed to connect to") || output.contains("ORA-") || output.contains("ora-") ||
                output.contains("Connection refused") || output.contains("Network is unreachable")) {

            // Tells a server failure from a local network failure by checking the device's
            // connectivity after the error.
            if (isNetworkAvailable()) {
                tvResult.setText(R.string.server_faild);
                tvResult.setVisibility(View.VISIBLE);
            } else {
                tvResult.setText(R.string.net_faild);
                tvResult.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.btnSet).setEnabled(true);
        } else if (output.contains("false") || output.contains("not Available")) {
            tvResult.setText(R.string.server_faild);
            tvResult.setVisibility(View.VISIBLE);
            findViewById(R.id.btnSet).setEnabled(true);
        } else {
            tvResult.setText("تم ادخال طلب براءة الذمة بنجاح");
            tvResult.setVisibility(View.VISIBLE);
            String tempdir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/MOE/";
            // On success both photos are deleted and the button stays disabled, so a new request
            // needs new photos and the screen reopened.
            new File(tempdir + "IDFirst.jpg").delete();
            new File(tempdir + "IDSecond.jpg").delete();
        }

    }
}
