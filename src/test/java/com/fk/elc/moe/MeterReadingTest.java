package com.fk.elc.moe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeterReadingTest {

    /** The main subscriber's reading screen, reached through the gateway. */
    private static Activity setReadScreen() {
        // Company position 0; the gateway finishes itself once it has opened the reading screen.
        Activity screen = Screens.gateway(R.id.ivService3, "1001", "5001", 0);
        Screens.waitFor(screen::isFinishing);
        Activity setRead = Screens.next(screen);
        assertTrue(setRead instanceof ServiceMeterSetReadActivity);
        return setRead;
    }

    /** The last reading the screen shows; its cycle must be the subscriber's (5/2026). */
    private static int lastReading(Activity setRead) {
        ListView list = setRead.findViewById(R.id.listView);
        String row = ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
        // The whole row must match, reading then cycle, so a reading shown for another cycle fails
        // here instead of being compared.
        Matcher m = Pattern.compile("آخر تأشيرة مدخلة: (\\d+)\nالاصدار: الدورة 5/2026").matcher(row);
        assertTrue(row, m.matches());
        return Integer.parseInt(m.group(1));
    }

    private static String send(Activity setRead, String reading) {
        Screens.type(setRead, R.id.etRead, reading);
        Screens.tap(setRead, R.id.btnSet);
        return Screens.result(setRead);
    }

    @Test
    public void higherReadingIsStoredAndShownNextTime() {
        Activity setRead = setReadScreen();
        // +37 keeps the new reading above whatever is stored, even after earlier tests raised it.
        int higher = lastReading(setRead) + 37;
        assertEquals(setRead.getString(R.string.read_set_success), send(setRead, String.valueOf(higher)));
        // Read back from a freshly opened screen, so the service has kept the value, not just the
        // form.
        assertEquals(higher, lastReading(setReadScreen()));
    }

    @Test
    public void lowerReadingIsWarnedAndRefused() {
        Activity setRead = setReadScreen();
        int last = lastReading(setRead);
        // One below the last is refused: the form shows the server failure text, the toast gives
        // the reason, and the stored reading is unchanged.
        assertEquals(setRead.getString(R.string.server_faild), send(setRead, String.valueOf(last - 1)));
        assertEquals(setRead.getString(R.string.ErrorReadNumberMax), ShadowToast.getTextOfLatestToast());
        assertEquals(last, lastReading(setReadScreen()));
    }

    @Test
    public void readingAnsweredWithAFaultIsNotShownAsStored() throws IOException {
        Activity setRead = setReadScreen();
        Screens.type(setRead, R.id.etRead, String.valueOf(lastReading(setRead) + 1));
        // The fault comes back with HTTP 500; the form must not report the reading as stored.
        assertEquals(setRead.getString(R.string.server_faild), Screens.sendWhileServiceFails(setRead, true));
    }

    @Test
    public void emptyOrOversizedReadingIsNotSent() {
        Activity setRead = setReadScreen();
        // An empty reading and an 11-digit one are both rejected locally with the same toast
        // before connecting.
        for (String reading : new String[] {"", "99999999999"}) {
            // Reset, so the second round can't pass on the first round's toast.
            ShadowToast.reset();
            Screens.type(setRead, R.id.etRead, reading);
            Screens.tap(setRead, R.id.btnSet);
            assertEquals(setRead.getString(R.string.ErrorReadNumber), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, setRead.findViewById(R.id.tvConnecting).getVisibility());
        }
    }

    @Test
    public void subscriptionWithoutSelfReadingIsTold() {
        // Company position 2: this subscription type gets a message and no next screen.
        Activity screen = Screens.gateway(R.id.ivService3, "3003", "7003", 2);
        assertEquals("لا يمكن عرض أو ادخال تأشيرة لنوع الاشتراك الخاص بك.", Screens.result(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void unknownSubscriberIsTold() {
        Activity screen = Screens.gateway(R.id.ivService3, "999", "999", 0);
        assertEquals("البيانات المدخلة لا تتوافق مع أي مشترك", Screens.result(screen));
    }

    @Test
    public void missingNumbersAreAskedForBeforeAnyCall() {
        Activity screen = Screens.gateway(R.id.ivService3, "", "5001", 0);
        assertEquals(screen.getString(R.string.ErrorPrivateNumber), ShadowToast.getTextOfLatestToast());
        Screens.type(screen, R.id.etPrivateNumber, "1001");
        Screens.type(screen, R.id.etSubscribeNumber, "");
        Screens.tap(screen, R.id.btnGet);
        assertEquals(screen.getString(R.string.ErrorSubscribeNumber), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.tvConnecting).getVisibility());
    }
}
