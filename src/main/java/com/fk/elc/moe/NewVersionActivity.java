/*
 * Update prompt that sets a title on the custom action bar, hides its button and offers two
 * buttons. Close only finishes the activity. Update opens a fixed download address with an
 * ACTION_VIEW intent and then finishes. Back also just finishes.
 */
package com.fk.elc.moe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class NewVersionActivity extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);

        // The title view and button belong to the custom action bar, so each lookup is
        // null-checked before it is used.
        TextView text = (TextView)findViewById(R.id.tvActionBar);
        if (text != null) {
            text.setText("تحديث التطبيق");
        }

        ImageButton bar = (ImageButton)findViewById(R.id.btnActionBar);

        if (bar != null) {
            bar.setVisibility(View.GONE);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_version);
        // Anonymous listener for the close button; it ends the prompt without starting anything.
        View.OnClickListener close_lst = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }};

            Button btn_close = (Button)findViewById(R.id.close);
            btn_close.setOnClickListener(close_lst);

        View.OnClickListener update_lst = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address goes to whatever app handles ACTION_VIEW for it, and finish()
                // afterwards keeps the prompt from reappearing when the user comes back.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-updates.example/download/app.apk"));
                startActivity(browserIntent);
                finish();
            }};

        Button btn_update = (Button)findViewById(R.id.update);
        btn_update.setOnClickListener(update_lst);



    }

    @Override
    public void onBackPressed() {

       finish();

    }
}
