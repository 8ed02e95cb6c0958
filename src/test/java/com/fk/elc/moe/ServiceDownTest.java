package com.fk.elc.moe;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Nothing listens on ServiceURL: run by the pom's service-down execution, before the service
 * stand-in starts (the default test run excludes it).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceDownTest {

    @Test
    public void billScreensSayTheServerFailed() {
        // ServiceGetLoanPayActivity, ServiceGetPaidBillsActivity and ServiceGetPaymentActivity;
        // valid numbers make sure each one actually tries to connect, and each must then show the
        // server failure text.
        for (int tile : new int[] {R.id.ivService1, R.id.ivService4, R.id.ivService2}) {
            MainActivity menu = Screens.start(MainActivity.class);
            Screens.tap(menu, tile);
            Activity screen = Screens.next(menu);
            Screens.type(screen, R.id.etPrivateNumber, "1001");
            Screens.type(screen, R.id.etSubscribeNumber, "5001");
            Screens.tap(screen, R.id.btnGet);
            assertEquals(screen.getString(R.string.server_faild), Screens.result(screen));
        }
    }
}
