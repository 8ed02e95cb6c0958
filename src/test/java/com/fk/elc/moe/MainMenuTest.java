/*
 * Checks every tile of the first main menu in turn. tiles and screens are parallel arrays, so tile
 * i must start screens[i], and the menu must finish after the tap. Each started screen is then set
 * up with its intent, so an exception there fails the test. Finally, Back on a fresh menu must
 * start CloseActivity.
 */
package com.fk.elc.moe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void eachTileStartsItsScreenAndBackOpensClose() {
        int[] tiles = {R.id.ivService1, R.id.ivService2, R.id.ivService3, R.id.ivService4, R.id.ivService5,
                R.id.ivService6, R.id.ivService7, R.id.ivService8, R.id.ivService9, R.id.ivService10,
                R.id.ivService11, R.id.ivService12};
        Class<?>[] screens = {ServiceGetLoanPayActivity.class, ServiceGetPaymentActivity.class,
                ServiceMeterReadingActivity.class, ServiceGetPaidBillsActivity.class,
                ServiceSComplementActivity.class, ServiceComplainInfoActivity.class,
                ServiceSetClearanceActivity.class, ServiceSetReviewActivity.class,
                ServiceReviewInfoActivity.class, ServicePaperInfoActivity.class,
                ServiceSetInstallActivity.class, ServiceInstallInfoActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            // A new menu is needed for each tile because the previous one has finished after its
            // tap.
            MainActivity menu = Screens.start(MainActivity.class);
            Screens.tap(menu, tiles[i]);
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertTrue(menu.isFinishing());
            Screens.start(screens[i].asSubclass(android.app.Activity.class), started);
        }

        MainActivity menu = Screens.start(MainActivity.class);
        menu.onBackPressed();
        assertEquals(CloseActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
