/*
 * Shows a closing image stored on external storage for three seconds and then closes itself. It
 * closes at once when the image file is absent or loading throws. The back key is ignored while
 * the screen is shown.
 */
package com.fk.elc.moe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class CloseActivity extends Activity {
    /**
     * Loads a drawable from the content at the given URL. It returns null on any failure,
     * including content that is not a stream, and try-with-resources closes the stream. It makes a
     * network call, which Android rejects on the UI thread.
     */
    public static Drawable LoadImageFromWebOperations(String url) {
        try (InputStream is = (InputStream) new URL(url).getContent()) {
            Drawable d = Drawable.createFromStream(is, "src name");
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close);
        ImageView myImage = (ImageView) findViewById(R.id.IVbackground);

        try {
            File imgFile = new  File("/sdcard/MOE/CloseImage.jpg");
            if(imgFile.exists()){
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                myImage.setImageBitmap(myBitmap);

                // The activity finishes 3000 ms after the image is set. Because back is disabled,
                // this timer is how the screen closes itself once the image is shown.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },
                        3000);

            }
            else
                finish();

        } catch (Exception e) {
            finish();
        }


    }
    @Override
    public void onBackPressed() {
    }

}
