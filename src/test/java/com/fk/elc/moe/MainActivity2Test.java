/*
 * Job tests for the second main menu. Each test starts MainActivity2 directly, drives it through
 * the shared Screens helpers and checks what the next screen shows. loanBills and ask walk from
 * the loan bills tile to its screen and submit the two numbers, and rows reads the resulting list
 * back as plain strings. The expected texts are tied to the subscriber records behind each pair of
 * numbers; for example, 4004/8004 has three bills.
 */
package com.fk.elc.moe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** MainActivity2 (no tile on the main menu: started by its intent) and the loan bills screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

    private static Activity loanBills() {
        MainActivity2 menu = Screens.start(MainActivity2.class);
        Screens.tap(menu, R.id.ivService2);
        // The menu finishes itself when it opens a service, so the started screen is brought up by
        // hand through Screens.next.
        assertTrue(menu.isFinishing());
        Activity screen = Screens.next(menu);
        assertTrue(screen instanceof ServiceGetLoanActivity);
        return screen;
    }

    private static Activity ask(String privateNumber, String subscribeNumber) {
        Activity screen = loanBills();
        Screens.type(screen, R.id.etPrivateNumber, privateNumber);
        Screens.type(screen, R.id.etSubscribeNumber, subscribeNumber);
        Screens.tap(screen, R.id.btnGet);
        return screen;
    }

    /** The list's rows: header, bills, footer. */
    private static String[] rows(Activity screen) {
        ListView list = screen.findViewById(R.id.listView);
        // waitFor idles the main looper until the list is visible and fails after 15 seconds; the
        // adapter is read only after that.
        Screens.waitFor(() -> list.getVisibility() == View.VISIBLE);
        // ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are
        // added, so the cast assumes both exist. Position 0 is then the header and the last
        // position is the footer.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        String[] rows = new String[adapter.getCount()];
        // A header row's item is whatever addHeaderView was given, so the text is read from the
        // header view's tvheader child instead of from getItem.
        rows[0] = ((TextView) adapter.getView(0, null, list).findViewById(R.id.tvheader)).getText().toString();
        // With one header and one footer, n bills give n + 2 rows; for example, three bills give
        // the 5 rows checked below.
        for (int i = 1; i < rows.length - 1; i++) {
            rows[i] = adapter.getItem(i).toString();
        }
        rows[rows.length - 1] = ((TextView) adapter.getView(rows.length - 1, null, list)
                .findViewById(R.id.tvfooter)).getText().toString();
        return rows;
    }

    @Test
    public void loanBillsListPaidAndUnpaidWithTotalAndBackReturns() {
        Activity screen = ask("4004", "8004");
        String[] rows = rows(screen);
        // The footer's 47800 equals 15200 + 16700 + 15900, the totals carried by the three bill
        // rows.
        assertEquals(5, rows.length);
        assertEquals("خالد محمود العلي - منزلي", rows[0]);
        // The row text is passed as the assertion message, so a failure shows the whole row.
        assertTrue(rows[1], rows[1].contains("مجموع السداد: 15200\nتاريخ السداد: 2026-07-25\nقناة السداد: صندوق الشركة"));
        assertTrue(rows[2], rows[2].contains("الدورة 4/2026") && rows[2].endsWith("مجموع الاستحقاق: 16700"));
        assertTrue(rows[3], rows[3].endsWith("مجموع الاستحقاق: 15900"));
        assertEquals("عدد الاصدارات: 3  مجموع الاستحقاق: 47800", rows[4]);

        // Back must finish the bills screen and start MainActivity2 again.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertTrue(Screens.next(screen) instanceof MainActivity2);
    }

    @Test
    public void subscriberWithoutBillsIsTold() {
        // Screens.result waits for tvResult to become visible and returns its text. A subscriber
        // with no bills gets a message there instead of a list.
        assertEquals("لا يوجد ذمة مالية للمشترك", Screens.result(ask("1005", "5005")));
    }

    @Test
    public void oneDatedBillIsListedNotTakenForNoBills() {
        // 3006/7006 has a single dated bill. The list shows it and tvResult stays GONE, so one
        // bill is not mistaken for the no-bills case.
        Activity screen = ask("3006", "7006");
        String[] rows = rows(screen);
        assertEquals(3, rows.length);
        assertTrue(rows[1], rows[1].contains("تاريخ استحقاق التحصيل: 2026-11-01"));
        assertEquals("عدد الاصدارات: 1  مجموع الاستحقاق: 7000", rows[2]);
        assertEquals(View.GONE, screen.findViewById(R.id.tvResult).getVisibility());
    }

    @Test
    public void unknownSubscriberIsTold() {
        assertEquals("البيانات المدخلة لا تتوافق مع أي مشترك", Screens.result(ask("999", "999")));
    }

    @Test
    public void missingNumbersAreRefusedWithoutAsking() {
        // Empty fields are refused before anything is sent: a toast names the missing field, the
        // connecting label stays gone and the list never gets an adapter.
        Activity screen = ask("", "8004");
        assertEquals(screen.getString(R.string.ErrorPrivateNumber), ShadowToast.getTextOfLatestToast());
        Screens.type(screen, R.id.etPrivateNumber, "4004");
        Screens.type(screen, R.id.etSubscribeNumber, "");
        Screens.tap(screen, R.id.btnGet);
        assertEquals(screen.getString(R.string.ErrorSubscribeNumber), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.tvConnecting).getVisibility());
        assertNull(((ListView) screen.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void loanPayTileOpensLoanPay() {
        MainActivity2 menu = Screens.start(MainActivity2.class);
        Screens.tap(menu, R.id.ivService1);
        assertTrue(menu.isFinishing());
        assertTrue(Screens.next(menu) instanceof ServiceGetLoanPayActivity);
    }

    @Test
    public void addComplainOpensTheGatewayThatPassesTheCompanyOn() {
        MainActivity2 menu = Screens.start(MainActivity2.class);
        menu.addComplain();
        Activity gateway = Screens.next(menu);
        assertTrue(gateway instanceof ServiceSComplementActivity);
        Screens.type(gateway, R.id.etPrivateNumber, "4004");
        Screens.type(gateway, R.id.etSubscribeNumber, "8004");
        ((Spinner) gateway.findViewById(R.id.spinnerCompany)).setSelection(3);
        Screens.tap(gateway, R.id.btnGet);
        // waitFor idles the looper until the gateway finishes, which allows for work done off the
        // main thread before the form is started.
        Screens.waitFor(gateway::isFinishing);
        Activity form = Screens.next(gateway);
        assertTrue(form instanceof ServiceComplainSetActivity);
        assertEquals("حمص", form.getIntent().getStringExtra("Company"));
    }
}
