/*
 * Main menu screen that shows activity_main and routes taps on twelve service images to separate
 * service activities. Each routing method starts its target with FLAG_ACTIVITY_NO_HISTORY and then
 * finishes this activity, so the menu does not stay beneath the service screen. Back opens
 * CloseActivity rather than returning anywhere. The menu and home keys are consumed.
 */
package com.fk.elc.moe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

public class MainActivity extends AppCompatActivity {

    /**
     * Switches the action bar to the custom layout and hides its button when the lookup finds it;
     * the null check lets the screen open when it does not.
     */
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);

        ImageButton bar = (ImageButton)findViewById(R.id.btnActionBar);

        if (bar != null) {
            bar.setVisibility(View.GONE);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }


    /**
     * Dispatches on the tapped view's id, with each of the twelve ivService ids mapped to one
     * launcher; any other id matches no case and does nothing.
     */
    public void onClick(View v){

        switch (v.getId()){
            case R.id.ivService1:
                getLoanPay();
                break;
            case R.id.ivService2:
                getEPayment();
                break;
            case R.id.ivService3:
                addMeterReading();
                break;
            case R.id.ivService4:
                getPayment();
                break;
            case R.id.ivService5:
                SendComplement();
                break;
            case R.id.ivService6:
                GetComplement();
                break;
            case R.id.ivService7:
                addClearnce();
                break;
            case R.id.ivService8:
                addReview();
                break;
            case R.id.ivService9:
                GetReview();
                break;
            case R.id.ivService10:
                getPapers();
                break;
            case R.id.ivService11:
                addInstall();
                break;
            case R.id.ivService12:
                getInstall();
                break;



        }
    }

    /**
     * Launcher pattern shared by every method below: NO_HISTORY removes the started activity from
     * the back stack once the user leaves it, and finish() closes this menu.
     */
    public  void getLoanPay(){
        Intent intent = new Intent(this,ServiceGetLoanPayActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
        startActivity(intent);
        finish();
    }

    public void getEPayment(){
        Intent intent = new Intent(this,ServiceGetPaymentActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
        startActivity(intent);
        finish();
    }

    public void addMeterReading(){
        Intent intent = new Intent(this,ServiceMeterReadingActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
        startActivity(intent);
        finish();
    }

    /**
     * Method names differ from their targets: SendComplement opens ServiceSComplementActivity,
     * while GetComplement opens ServiceComplainInfoActivity.
     */
    public void SendComplement(){
        Intent intent = new Intent(this,ServiceSComplementActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
        startActivity(intent);
        finish();
    }

    public void GetComplement(){
        Intent intent = new Intent(this,ServiceComplainInfoActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
        startActivity(intent);
        finish();
    }

    public void GetReview(){
        Intent intent = new Intent(this,ServiceReviewInfoActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
        startActivity(intent);
        finish();
    }

    /**
     * getPayment opens the paid-bills activity, whereas getEPayment opens
     * ServiceGetPaymentActivity; keep the two distinct when editing the switch.
     */
    public  void getPayment(){
        Intent intent = new Intent(this,ServiceGetPaidBillsActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
        startActivity(intent);
        finish();
    }

    public void addInstall() {
        Intent intent = new Intent(this,ServiceSetInstallActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
        startActivity(intent);
        finish();
    }


    public void addReview() {
        Intent intent = new Intent(this,ServiceSetReviewActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
        startActivity(intent);
        finish();
    }

    public void addClearnce(){
        Intent intent = new Intent(this,ServiceSetClearanceActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
        startActivity(intent);
        finish();
    }

    public void getPapers() {
        Intent intent = new Intent(this,ServicePaperInfoActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
        startActivity(intent);
        finish();
    }

    public void getInstall() {
        Intent intent = new Intent(this,ServiceInstallInfoActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
        startActivity(intent);
        finish();
    }


    /**
     * Back does not simply leave the menu; it starts CloseActivity and then finishes this screen.
     */
    @Override
    public void onBackPressed() {

            Intent myIntent = new Intent(MainActivity.this, CloseActivity.class);
            MainActivity.this.startActivity(myIntent);
            finish();

    }

    /**
     * Returning true marks MENU and HOME as handled, so no default handling runs for them here;
     * every other key goes to the superclass.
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
