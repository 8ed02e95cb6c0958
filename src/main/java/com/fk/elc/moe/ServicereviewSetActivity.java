/*
 * Collects a repair request: form fields, a date, a reason picked from a spinner and camera
 * photos. It checks these in a fixed order, then sends everything through AsyncSetReview and shows
 * the outcome when processFinish is called back. The photos are fixed-name JPEG files in the app's
 * external Pictures/MOE directory. onClick has the camera write into them, checkImages and
 * connectToService read them back, and processFinish deletes them after a reply that matches none
 * of the failure texts. Company, SubscribeNumber, PrivateNumber and Cycle come from the launching
 * Intent and are passed on unchanged.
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

public class ServicereviewSetActivity extends AppCompatActivity implements AsyncResponse {
    /**
     * Copied from the launching Intent's extras in onCreate; they stay null when the Intent
     * carries no extras and are forwarded as is to AsyncSetReview.
     */
    String Company;
    String SubscribeNumber;
    String PrivateNumber;
    String Cycle;


    /**
     * etDate is bound in onCreate, but etRead, etMobile and spReson stay null until the submit
     * handler looks them up, so checkComKind, checkComNumber, checkMobileNumberMin10 and
     * connectToService must only run after that handler has started.
     */
    EditText etDate;
    EditText etRead;
    EditText etMobile;
    Spinner spReson;

    /**
     * Each photo button makes sure the MOE directory and a target file exist, then starts the
     * camera with EXTRA_OUTPUT pointing at that file so the captured image is written there;
     * whether a photo was taken is judged later from the file's length, not from the camera
     * result.
     */
    public void onClick(View v) {
        String dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/MOE/";
        File newdir = new File(dir);
        // mkdirs returns false when the directory already exists; the result is ignored because an
        // existing directory is fine.
        newdir.mkdirs();
        switch (v.getId()) {
            case R.id.btnTakeImage1:
                String file = dir + "IDFirst.jpg";
                File newfile = new File(file);
                try {
                    // createNewFile leaves an existing file, such as an earlier photo, untouched,
                    // and an IOException is swallowed so the camera still starts.
                    newfile.createNewFile();
                } catch (IOException e) {
                }

                Uri outputFileUri = Uri.fromFile(newfile);

                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // All three photo buttons share request code 100.
                startActivityForResult(cameraIntent, 100);
                break;
            case R.id.btnTakeImage2:
                // Same steps as the first case, for the second ID photo that checkImages also
                // requires.
                String file2 = dir + "IDSecond.jpg";
                File newfile2 = new File(file2);
                try {
                    newfile2.createNewFile();
                } catch (IOException e) {
                }

                Uri outputFileUri2 = Uri.fromFile(newfile2);

                StrictMode.VmPolicy.Builder builder2 = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder2.build());
                Intent cameraIntent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent2.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri2);
                startActivityForResult(cameraIntent2, 100);
                break;
            case R.id.btnTakeImageRead:
                // This photo is optional: checkImages ignores it, and connectToService sends an
                // empty string when it is missing or cannot be decoded.
                String file3 = dir + "Read.jpg";
                File newfile3 = new File(file3);
                try {
                    newfile3.createNewFile();
                } catch (IOException e) {
                }

                Uri outputFileUri3 = Uri.fromFile(newfile3);

                StrictMode.VmPolicy.Builder builder3 = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder3.build());
                Intent cameraIntent3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent3.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri3);
                startActivityForResult(cameraIntent3, 100);
                break;
        }
    }

    /**
     * Sets up the custom action bar, reads the Intent extras, links the date field to a picker,
     * fills the reason spinner with a disabled hint row and attaches the submit handler that runs
     * the checks.
     */
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);

        TextView tvActionBar = (TextView) findViewById(R.id.tvActionBar);
        if (tvActionBar != null)
            tvActionBar.setText("طلب اصلاح");
        ImageButton btnActionBar = (ImageButton) findViewById(R.id.btnActionBar);
        // The action bar button and onBackPressed both leave by starting MainActivity and
        // finishing this screen.
        if (btnActionBar != null)
            btnActionBar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_review_set);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Company = extras.getString("Company");
            SubscribeNumber = extras.getString("SubscribeNumber");
            PrivateNumber = extras.getString("PrivateNumber");
            Cycle = extras.getString("Cycle");
        }


        etDate = (EditText) findViewById(R.id.etDate);
        final EditText etNameeditText = (EditText) findViewById(R.id.etName);
        etNameeditText.requestFocus();

        // Starts at the current date and keeps the last picked date, so reopening the picker shows
        // that date.
        final Calendar FromDateCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener FromdatePicker = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                FromDateCalendar.set(Calendar.YEAR, year);
                FromDateCalendar.set(Calendar.MONTH, monthOfYear);
                FromDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // monthOfYear is zero-based like Calendar.MONTH, so index 2 prints as 03 under MM;
                // Locale.ENGLISH keeps Latin digits whatever the device locale is.
                String myFormat = "MM/dd/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                etDate.setText(sdf.format(FromDateCalendar.getTime()));
            }
        };

        etDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(ServicereviewSetActivity.this, FromdatePicker, FromDateCalendar
                        .get(Calendar.YEAR), FromDateCalendar.get(Calendar.MONTH),
                        FromDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        Spinner spinnerreson = (Spinner) findViewById(R.id.spinnerreson);

        // Custom ArrayAdapter with spinner item list
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.reson_items)) {
            @Override
            public boolean isEnabled(int position) {
                // Row 0 is the hint: it cannot be picked from the drop-down, but it is still the
                // initial selection, which checkComKind rejects.
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public boolean areAllItemsEnabled() {
                // Returning false makes the list ask isEnabled for each row instead of treating
                // every row as enabled.
                return false;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                // The cast holds because simple_spinner_item is a single TextView.
                TextView mTextView = (TextView) mView;
                if (position == 0) {
                    mTextView.setTextColor(Color.GRAY);
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }
        };
        // Drop down layout style
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        // attaching data adapter to spinner
        spinnerreson.setAdapter(spinnerAdapter);

        final Button btnSet = (Button) findViewById(R.id.btnSet);
        btnSet.setOnClickListener(
                new View.OnClickListener() {
                    // Clears the previous result and binds the views the check methods read, then
                    // runs the checks in order and shows a toast for the first one that fails;
                    // only when all pass does it show the connecting text, hide the keyboard and
                    // call connectToService.
                    public void onClick(View v) {
                        TextView tvResult = (TextView) findViewById(R.id.tvResult);
                        tvResult.setText("");
                        tvResult.setVisibility(View.GONE);
                        etRead = (EditText) findViewById(R.id.etRead);
                        spReson = (Spinner) findViewById(R.id.spinnerreson);
                        etMobile = (EditText) findViewById(R.id.etMobile);

                        // These checks must follow the three assignments above, since checkComKind
                        // and checkMobileNumberMin10 read those fields.
                        if (!checkComKind())
                            Toast.makeText(ServicereviewSetActivity.this, "يرجى اختيار سبب الاصلاح", Toast.LENGTH_LONG).show();
                        else if (!checkMobileNumberMin10())
                            Toast.makeText(ServicereviewSetActivity.this, getString(R.string.ErrorMobileNumberMin), Toast.LENGTH_LONG).show();
                        else if (!checkALL())
                            Toast.makeText(ServicereviewSetActivity.this, "يرجى تعبأة الحقول المطلوبة *", Toast.LENGTH_LONG).show();
                        else if (!checkImages())
                            Toast.makeText(ServicereviewSetActivity.this, "يرجى تحميل صور الهوية المطلوبة *", Toast.LENGTH_LONG).show();
                        else {
                            TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);
                            tvConnection.setVisibility(View.VISIBLE);
                            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.myLinearLayout);
                            InputMethodManager imm = (InputMethodManager) getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
                            connectToService();
                        }
                    }
                }
        );
    }

    /**
     * True only when both ID photo files have nonzero length; File.length gives 0 for a missing
     * file, so both a missing file and the empty file created before the camera runs fail;
     * Read.jpg is not checked.
     */
    public boolean checkImages() {
        String tempdir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/MOE/";
        String filename = "IDFirst.jpg";
        String file = tempdir + filename;
        File imgFile = new File(file);
        String filename2 = "IDSecond.jpg";
        String file2 = tempdir + filename2;
        File imgFile2 = new File(file2);
        if (imgFile.length() > 0 && imgFile2.length() > 0)
            return true;
        else return false;
    }

    /**
     * matches("") is true only for empty text, so a field holding only spaces passes; etRead and
     * etMobile are not among the required fields here.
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

        if (etName.getText().toString().matches(""))
            return false;
        else if (etNatNB.getText().toString().matches(""))
            return false;
        else if (etFather.getText().toString().matches(""))
            return false;
        else if (etMother.getText().toString().matches(""))
            return false;
        else if (etDate.getText().toString().matches(""))
            return false;
        else if (etPlace.getText().toString().matches(""))
            return false;
        else if (etKHANEH.getText().toString().matches(""))
            return false;
        else if (etIDNB.getText().toString().matches(""))
            return false;
        else
            return true;
    }

    /**
     * Position 0 is the spinner's hint row, so any real reason gives true.
     */
    public boolean checkComKind() {
        if (spReson.getSelectedItemPosition() == 0)
            return false;
        else
            return true;
    }

    /**
     * True when etRead holds any text at all.
     */
    public boolean checkComNumber() {
        if (etRead.getText().toString().matches(""))
            return false;
        else
            return true;
    }

    /**
     * Counts characters, not digits: 29 characters give false, 30 give true.
     */
    public boolean checkComNumberMin30() {
        if (etRead.getText().toString().length() < 30)
            return false;
        else
            return true;
    }

    /**
     * The mobile number is optional and its characters are not checked: empty text passes, as does
     * any length of 10 or more, while lengths 1 to 9 fail.
     */
    public boolean checkMobileNumberMin10() {
        if (etMobile.getText().toString().length() < 1 || (etMobile.getText().toString().length() >= 10))
            return true;
        else
            return false;
    }

    /**
     * Reads the form and disables the submit button so a second request cannot start while one is
     * running. It then turns each of the three photo files into a Base64 string and starts
     * AsyncSetReview with this activity as delegate.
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
        String resontext = String.valueOf(spReson.getSelectedItem());
        final Button btnSet = (Button) findViewById(R.id.btnSet);
        btnSet.setEnabled(false);

        String Image1 = "";
        String tempdir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/MOE/";
        String filename = "IDFirst.jpg";
        String file = tempdir + filename;
        File imgFile = new File(file);
        if (imgFile.exists()) {
            // decodeFile loads the full-size photo into memory before it is re-encoded.
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            // a file that holds no image decodes to null
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encoding at JPEG quality 40 shrinks the upload; Base64.DEFAULT wraps the
                // output with line breaks.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                byte[] data = baos.toByteArray();
                Image1 = Base64.encodeToString(data, Base64.DEFAULT);
            }
        }

        String Image2 = "";
        // filename and file are reused for the second and third photos.
        filename = "IDSecond.jpg";
        file = tempdir + filename;
        File imgFile2 = new File(file);
        if (imgFile2.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile2.getAbsolutePath());
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                byte[] data = baos.toByteArray();
                Image2 = Base64.encodeToString(data, Base64.DEFAULT);
            }
        }

        String ImageRead = "";
        filename = "Read.jpg";
        file = tempdir + filename;
        File imgFile3 = new File(file);
        if (imgFile3.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile3.getAbsolutePath());
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                byte[] data = baos.toByteArray();
                ImageRead = Base64.encodeToString(data, Base64.DEFAULT);
            }
        }

        // Arguments are positional, so their order must match AsyncSetReview's constructor; the
        // service address comes from the ServiceURL string resource.
        AsyncSetReview asyncTask = new AsyncSetReview(Company, PrivateNumber,
                SubscribeNumber, mobile, etName.getText().toString(), etNatNB.getText().toString(),
                etFather.getText().toString(), etMother.getText().toString(),
                etDate.getText().toString(), etPlace.getText().toString(),
                etKHANEH.getText().toString(), etIDNB.getText().toString(),
                resontext, Cycle,
                Image1, Image2, ImageRead,getString(R.string.ServiceURL));

        // The delegate is set before execute so the task already has its receiver when it starts.
        asyncTask.delegate = this;

        asyncTask.execute();
    }

    /**
     * Back starts a new MainActivity and finishes this screen, instead of simply returning to
     * whatever screen lies below.
     */
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Menu and Home key events are consumed here; every other key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True only when an active network reports itself connected; no active network, or any
     * exception while asking, gives false.
     */
    private boolean isNetworkAvailable() {
        boolean connection = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                connection = true;
            } else {
                connection = false;
            }


        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return connection;
    }


    /**
     * Hides the connecting text and sorts the reply by substring. Connection texts and ORA- errors
     * are shown as a server or a network failure depending on isNetworkAvailable. A reply
     * containing false or not Available is a server failure, and anything else counts as success;
     * output must not be null.
     */
    public void processFinish(String output) {
        TextView tvResult = (TextView) findViewById(R.id.tvResult);
        TextView tvConnection = (TextView) findViewById(R.id.tvConnecting);

        tvConnection.setVisibility(View.GONE);

        // Example: a reply containing Connection refused shows server_faild while the device is
        // online and net_faild while it is offline.
        if (output.contains("failed to connect to") || (output.contains("ORA-")) || (output.contains("ora-") || (output.contains("Connection refused")
                || (output.contains("Network is unreachable"))))) {
            if (isNetworkAvailable()) {
                tvResult.setText(R.string.server_faild);
                tvResult.setVisibility(View.VISIBLE);
            } else {
                tvResult.setText(R.string.net_faild);
                tvResult.setVisibility(View.VISIBLE);
            }
            // Only the failure branches re-enable the submit button, so after a success it stays
            // disabled.
            findViewById(R.id.btnSet).setEnabled(true);
        } else if (output.contains("false") || output.contains("not Available")) {
            tvResult.setText(R.string.server_faild);
            tvResult.setVisibility(View.VISIBLE);
            findViewById(R.id.btnSet).setEnabled(true);
        } else  {
            tvResult.setText("تم ادخال طلب الاصلاح بنجاح");
            tvResult.setVisibility(View.VISIBLE);
            // After a success the photo files are deleted, so checkImages fails for any later
            // request until new ID photos are taken.
            String tempdir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/MOE/";
            new File(tempdir + "IDFirst.jpg").delete();
            new File(tempdir + "IDSecond.jpg").delete();
            new File(tempdir + "Read.jpg").delete();
        }
    }

}
