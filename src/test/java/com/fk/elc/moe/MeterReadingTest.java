package com.fk.elc.moe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeterReadingTest {

    private static Activity gateway(String privateNumber, String subscribeNumber, int company) {
        MainActivity menu = Screens.start(MainActivity.class);
        Screens.tap(menu, R.id.ivService3);
        Activity screen = Screens.next(menu);
        Screens.type(screen, R.id.etPrivateNumber, privateNumber);
        Screens.type(screen, R.id.etSubscribeNumber, subscribeNumber);
        ((Spinner) screen.findViewById(R.id.spinnerCompany)).setSelection(company);
        Screens.tap(screen, R.id.btnGet);
        return screen;
    }

    @Test
    public void knownSubscriberGoesOnToEnterReading() {
        Activity screen = gateway("1001", "5001", 0);
        Screens.waitFor(screen::isFinishing);
        Activity setRead = Screens.next(screen);
        assertTrue(setRead instanceof ServiceMeterSetReadActivity);
    }

    @Test
    public void unknownSubscriberIsTold() {
        Activity screen = gateway("999", "999", 0);
        assertEquals("البيانات المدخلة لا تتوافق مع أي مشترك", Screens.result(screen));
    }
}
