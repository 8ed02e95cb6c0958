/*
 * Tests the closing screen shown after back on the main menu. One test writes a 40 by 30 JPEG at a
 * fixed path, opens the screen, and moves the main looper's clock. It checks that back is ignored
 * and that the screen finishes no earlier than three seconds after opening and by three seconds
 * after it showed. The other test checks that the screen finishes at once when the file is absent.
 * The folders and file a test made are recorded and removed after it.
 */
package com.fk.elc.moe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CloseActivity, opened by back on the main menu; its image is a file on the real file system here. */
@RunWith(RobolectricTestRunner.class)
public class CloseActivityTest {

    /**
     * Both tests require this file to be absent at the start, so a leftover file fails them rather
     * than being overwritten.
     */
    private static final File IMAGE = new File("/sdcard/MOE/CloseImage.jpg");

    /** What this test made, deleted afterwards, deepest first. */
    private final List<File> made = new ArrayList<>();

    @After
    public void deleteWhatWasMade() {
        // Reverse order removes the file before its folder, and the inner folder before the outer
        // one; deleting a folder that still holds entries fails.
        for (int i = made.size() - 1; i >= 0; i--) {
            made.get(i).delete();
        }
    }

    private static void idleUntil(long uptime) {
        // Advances the paused main looper by the time left until the given uptime, running
        // whatever falls due. From uptime 1000 to a target of 3999 it idles 2999 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
    }

    private static Activity close() {
        MainActivity menu = Screens.start(MainActivity.class);
        // Back on the menu finishes it and starts the closing screen, which Screens.next picks up.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        Activity close = Screens.next(menu);
        assertTrue(close instanceof CloseActivity);
        return close;
    }

    @Test
    public void showsTheImageForThreeSecondsThenFinishes() throws Exception {
        assertFalse("an image is already there", IMAGE.exists());
        // Makes the grandparent folder, then the parent, recording only those this test created so
        // existing ones are left alone.
        for (File dir : new File[] {IMAGE.getParentFile().getParentFile(), IMAGE.getParentFile()}) {
            if (!dir.exists()) {
                assertTrue("cannot make " + dir, dir.mkdir());
                made.add(dir);
            }
        }
        made.add(IMAGE);
        assertTrue(ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", IMAGE));

        long opened = SystemClock.uptimeMillis();
        Activity close = close();
        long shown = SystemClock.uptimeMillis();
        assertNotNull(((BitmapDrawable) ((ImageView) close.findViewById(R.id.IVbackground)).getDrawable()).getBitmap());
        // Back pressed here must not end the wait early.
        close.onBackPressed();
        // One millisecond short of three seconds after opening, the screen must still be up. By
        // three seconds after it was shown, it must be finishing.
        idleUntil(opened + 2999);
        assertFalse(close.isFinishing());
        idleUntil(shown + 3000);
        assertTrue(close.isFinishing());
    }

    @Test
    public void withoutTheImageFinishesAtOnce() {
        assertFalse("an image is already there", IMAGE.exists());
        // Without the image the screen finishes as soon as it is opened.
        assertTrue(close().isFinishing());
    }
}
