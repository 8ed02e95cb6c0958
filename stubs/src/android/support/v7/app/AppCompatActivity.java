/*
 * Stand-in for the support library's AppCompatActivity, which is served only by Google's
 * repository: a plain platform Activity whose support action bar wraps the platform's own.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Needs no AppCompat theme, unlike the support library.
 */
public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
