/*
 * Robolectric tests for three bill services reached from the main menu tiles: unpaid bills with
 * paying through a bank, paid bills, and e-payments with their details. Each test opens a tile's
 * gateway through Screens with a private number, a subscribe number and a company spinner
 * position, waits for the list, then builds the adapter's views directly. Position 0 is the
 * header, the last position is the footer with the count and total, and the rows lie between.
 * Cases with no list check the text Screens.result reads from the screen instead.
 */
package com.fk.elc.moe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Unpaid bills and paying, paid bills, e-payments. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    /** The list once shown; its adapter holds header, rows, footer. */
    private static ListAdapter list(Activity screen) {
        ListView lv = screen.findViewById(R.id.listView);
        // The tests take the list turning visible as the sign that its rows are in, so counts are
        // not read early.
        Screens.waitFor(() -> lv.getVisibility() == View.VISIBLE);
        return lv.getAdapter();
    }

    private static View item(Activity screen, int position) {
        ListAdapter adapter = list(screen);
        // A negative position counts from the end, so -1 is the footer: with 5 items the adapter
        // is asked for position 5 + -1 = 4. A new view is built on each call, since no convertView
        // is passed.
        return adapter.getView(position < 0 ? adapter.getCount() + position : position, null,
                screen.findViewById(R.id.listView));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidBillsShowAndPayOpensTheBankPage() {
        // Subscriber 1001/5001 at company position 0 has three unpaid bills.
        Activity screen = Screens.gateway(R.id.ivService1, "1001", "5001", 0);
        // Five items: the header, the three bills the footer counts, and the footer.
        assertEquals(5, list(screen).getCount());
        assertEquals("محمد أحمد الخطيب - رقم العداد : 778812", text(item(screen, 0), R.id.tvheader));
        assertEquals("الاصدار: الدورة 3/2026\nالاستهلاك: 880\nقيمة الفاتورة: 12500",
                ((TextView) item(screen, 1)).getText().toString());
        View footer = item(screen, -1);
        assertEquals("عدد الاصدارات: 3 مجموع الاستحقاق: 41100.0", text(footer, R.id.tvfooter));

        ((Spinner) footer.findViewById(R.id.spinnerBank)).setSelection(1);
        // Bank position 1 was picked just above. Paying finishes the screen and starts a view
        // intent for the bank page.
        footer.findViewById(R.id.btnPay).performClick();
        Screens.waitFor(screen::isFinishing);
        Intent bank = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bank.getAction());
        // The URL carries the bank position 1 and ends with the total 41100, written without the
        // fraction the footer shows.
        assertEquals("http://127.0.0.1:8731/bank/1/2611000151/41100", bank.getDataString());
    }

    @Test
    public void payWithAHoldCodeShowsThatCodesText() {
        // With this subscriber at company position 3, paying is refused with the service's text,
        // and the screen stays open.
        Activity screen = Screens.gateway(R.id.ivService1, "4004", "8004", 3);
        item(screen, -1).findViewById(R.id.btnPay).performClick();
        assertEquals("نعتذر عن اتمام عملية السداد\nيوجد أقساط مستحقة يجب تسديدها", Screens.result(screen));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void everyBillPaidShowsTheServiceMessage() {
        // Subscriber 2002/6002 owes nothing, so no list is shown and the service's message is the
        // result.
        assertEquals("جميع فواتيرك مدفوعة", Screens.result(Screens.gateway(R.id.ivService1, "2002", "6002", 1)));
    }

    @Test
    public void emptyFieldIsRefusedWithAToast() {
        // The empty private number is caught before any request, and the toast names that field.
        Activity screen = Screens.gateway(R.id.ivService1, "", "5001", 0);
        assertEquals(screen.getString(R.string.ErrorPrivateNumber), ShadowToast.getTextOfLatestToast());
        Screens.type(screen, R.id.etPrivateNumber, "1001");
        Screens.type(screen, R.id.etSubscribeNumber, "");
        Screens.tap(screen, R.id.btnGet);
        assertEquals(screen.getString(R.string.ErrorSubscribeNumber), ShadowToast.getTextOfLatestToast());
        // The connecting label never appeared, so neither empty field sent a request.
        assertEquals(View.GONE, screen.findViewById(R.id.tvConnecting).getVisibility());
    }

    @Test
    public void subscriberIsRememberedForTheNextScreen() {
        Activity screen = Screens.gateway(R.id.ivService1, "2002", "6002", 1);
        // Waiting for the result makes sure the lookup finished before going back to the menu.
        Screens.result(screen);
        screen.onBackPressed();
        Activity menu = Screens.next(screen);
        // Tile 4 is paid bills. Its form comes filled with the numbers and company the last
        // gateway used.
        Screens.tap(menu, R.id.ivService4);
        Activity paidBills = Screens.next(menu);
        assertEquals("2002", Screens.text(paidBills, R.id.etPrivateNumber));
        assertEquals("6002", Screens.text(paidBills, R.id.etSubscribeNumber));
        assertEquals("ريف دمشق", ((Spinner) paidBills.findViewById(R.id.spinnerCompany)).getSelectedItem());
    }

    @Test
    public void paidBillsShowWithCountAndTotal() {
        Activity screen = Screens.gateway(R.id.ivService4, "1001", "5001", 0);
        // Ten items: the header, the eight paid bills the footer counts, and the footer.
        assertEquals(10, list(screen).getCount());
        assertEquals("محمد أحمد الخطيب - رقم العداد : 778812", text(item(screen, 0), R.id.tvheader));
        assertEquals("الاصدار: الدورة 1/2025\nالاستهلاك: 720\nقيمة الفاتورة: 9800",
                ((TextView) item(screen, 1)).getText().toString());
        assertEquals("عدد الاصدارات: 8 مجموع التسديدات: 95950.0", text(item(screen, -1), R.id.tvfooter));
    }

    @Test
    public void noPaidBillsOrNoEPaymentsShowTheServiceMessage() {
        // 1005/5005 has no paid bills and 2002/6002 has no e-payments. Each gateway shows the
        // service's message instead of a list.
        assertEquals("لا يوجد فواتير مدفوعة للمشترك", Screens.result(Screens.gateway(R.id.ivService4, "1005", "5005", 0)));
        assertEquals("لا يوجد عمليات دفع الكتروني للمشترك",
                Screens.result(Screens.gateway(R.id.ivService2, "2002", "6002", 1)));
    }

    @Test
    public void ePaymentsListAndTappingOneShowsItsBills() {
        Activity screen = Screens.gateway(R.id.ivService2, "1001", "5001", 0);
        // The header, two payments and the footer.
        assertEquals(4, list(screen).getCount());
        assertEquals("محمد أحمد الخطيب - رقم العداد : 778812", text(item(screen, 0), R.id.tvheader));
        assertEquals("عدد عمليات الدفع: 2 مجموع المدفوعات: 52400.0", text(item(screen, -1), R.id.tvfooter));
        // Position 2 is the second payment row; its text begins with its serial and the amount
        // paid.
        View second = item(screen, 2);
        assertTrue(((TextView) second).getText().toString().startsWith("رقم متسلسل: 2\nإجمالي المبلغ المدفوع: 24700"));

        second.performClick();
        // Tapping the row starts the details screen. The intent is read from the application's
        // record of started activities, then launched by hand, so the details screen gets exactly
        // its extras.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ServiceGetPaymentDetailsActivity.class.getName(), started.getComponent().getClassName());
        Activity details = Screens.start(ServiceGetPaymentDetailsActivity.class, started);
        // The header, the two bills that payment settled, and the footer, whose total 24700 equals
        // the payment's amount.
        assertEquals(4, list(details).getCount());
        assertEquals("الاصدار: الدورة 1/2026\nالاستهلاك: 900\nقيمة الفاتورة: 12800",
                ((TextView) item(details, 1)).getText().toString());
        assertEquals("عدد الفواتير المسددة: 2 مجموع الفواتير: 24700", text(item(details, -1), R.id.tvfooter));
    }
}
