/*
 * Checks the two buttons of NewVersionActivity. Update must start an ACTION_VIEW intent for the
 * download address and finish the screen. Close must finish the screen without starting any
 * activity.
 */
package com.fk.elc.moe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NewVersionActivity: nothing in the app starts it, so it is started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class NewVersionActivityTest {

    @Test
    public void updateOpensTheDownloadAndFinishes() {
        NewVersionActivity screen = Screens.start(NewVersionActivity.class);
        Screens.tap(screen, R.id.update);
        Intent download = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://app-updates.example/download/app.apk", download.getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeFinishesWithoutOpeningAnything() {
        NewVersionActivity screen = Screens.start(NewVersionActivity.class);
        Screens.tap(screen, R.id.close);
        assertTrue(screen.isFinishing());
        // getNextStartedActivity gives null when nothing was started, which shows that close
        // opened no other screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
