/*
 * Second menu that shows activity_main2 and routes two service images to the loan-pay and loan
 * screens. Unlike MainActivity, its launchers add no NO_HISTORY flag, but they still finish this
 * activity after starting the target. Back returns to MainActivity.
 */
package com.fk.elc.moe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

public class MainActivity2 extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);

        ImageButton bar = (ImageButton)findViewById(R.id.btnActionBar);

        if (bar != null) {
            bar.setVisibility(View.GONE);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
    }


    /**
     * Only ivService1 and ivService2 are dispatched; any other id matches no case and is ignored.
     */
    public void onClick(View v){

        switch (v.getId()){
            case R.id.ivService1:
                getLoanpay();
                break;
            case R.id.ivService2:
                getLoan();
                break;
        }
    }

    /**
     * Starts the loan screen as a normal back-stack entry and closes this menu.
     */
    public  void getLoan(){
        Intent intent = new Intent(this,ServiceGetLoanActivity.class);
        startActivity(intent);
        finish();
    }

    public  void getLoanpay(){
        Intent intent = new Intent(this,ServiceGetLoanPayActivity.class);
        startActivity(intent);
        finish();
    }

    public void getPayment(){
        Intent intent = new Intent(this,ServiceGetPaymentActivity.class);
        startActivity(intent);
        finish();
    }

    public void addMeterReading(){
        Intent intent = new Intent(this,ServiceMeterReadingActivity.class);
        startActivity(intent);
        finish();
    }

    public void addComplain(){
        Intent intent = new Intent(this,ServiceSComplementActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Starts MainActivity through the application context and finishes, so this screen is replaced
     * by the main menu.
     */
    @Override
    public void onBackPressed() {

        Intent i = new Intent(getApplicationContext(),MainActivity.class);

        startActivity(i);
        // Close the activity
        finish();


    }

    /**
     * MENU and HOME are reported as handled by returning true; all other keys fall through to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;


            case KeyEvent.KEYCODE_HOME:
                return true;

            default:

                return super.onKeyDown(keyCode, event);

        }


    }
}
