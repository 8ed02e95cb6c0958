/*
 * Runs the app's launch activity under Robolectric from a plain main method and prints the visible
 * text of its first screen. main hands the nested Start class to JUnit, prints each failure's
 * trace to standard error and exits with status 0 only when the run succeeded. Start looks up the
 * package's launch intent, loads the class it names and sets that activity up. print then walks
 * the view tree depth first from the window's decor view.
 */
package com.fk.elc.moe;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays the host's part. Robolectric launches the activity that AndroidManifest.xml
 * marks MAIN/LAUNCHER and this prints what its screen shows. Run by the README's start
 * command, not by the test command.
 */
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Start {

        @Test
        public void start() throws Exception {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class is loaded by the name in the intent, so the launcher needs no compile-time
            // reference to the entry activity; asSubclass throws ClassCastException if that class
            // is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("== " + launcher.getSimpleName() + " ==");
            print(activity.getWindow().getDecorView());
        }

        private static void print(View view) {
            // A view that is invisible or gone is skipped together with its whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Buttons and edit fields are TextViews too, so their text is printed; empty ones
            // print nothing.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
