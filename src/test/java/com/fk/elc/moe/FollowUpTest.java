/*
 * Tests the correction-demand and installment-demand follow-up lists, including their empty and
 * refused cases. Each case passes a gateway with a subscriber's numbers, waits for it to finish,
 * and takes the list screen. rows() builds each data row's view through the adapter, skipping
 * header and footer views, and compares the text. The correction list pages five at a time through
 * a more button in its last adapter view. Tapping an installment demand opens a screen listing its
 * installments.
 */
package com.fk.elc.moe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Correction follow-up (tile 9) and installment follow-up (tile 12). Subscriber حمص 4707/8707 is theirs. */
@RunWith(RobolectricTestRunner.class)
public class FollowUpTest {

    /**
     * Company position the gateways take for this subscriber; with position 0 the same numbers
     * match nobody.
     */
    private static final int HOMS = 3;

    private static Activity listScreen(int tile, String privateNumber, String subscribeNumber, int company) {
        Activity gateway = Screens.gateway(tile, privateNumber, subscribeNumber, company);
        Screens.waitFor(gateway::isFinishing);
        // A gateway that accepted the numbers finishes, and the list screen is the next started
        // activity.
        return Screens.next(gateway);
    }

    /** The texts of the list's rows as shown (headers and footers left out). */
    private static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.listView);
        Screens.waitFor(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        // With no header, one footer and 6 items, positions 0 to 4 are read.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    private static View moreButton(Activity screen) {
        ListView list = screen.findViewById(R.id.listView);
        // The last adapter position is the footer holding the more button.
        return list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.btnMore);
    }

    @Test
    public void correctionDemandsAreListedFiveAtATime() {
        Activity screen = listScreen(R.id.ivService9, "4707", "8707", HOMS);
        assertTrue(screen instanceof ServiceReviewGetActivity);
        List<String> rows = rows(screen);
        // Five of six demands show at first. The newest is pending, with an empty processing date.
        assertEquals(5, rows.size());
        assertEquals("تاريخ الطلب : 2026-11-08\nالنتيجة : قيد المعالجة\nتاريخ المعالجة : "
                + "\nقيمة الفاتورة : 9300\nتاريخ الاستحقاق : 2026-11-01", rows.get(0));
        assertEquals("تاريخ الطلب : 2026-09-06\nالنتيجة : لا يوجد خطأ في الفاتورة\nتاريخ المعالجة : 2026-09-13"
                + "\nقيمة الفاتورة : 8800\nتاريخ الاستحقاق : 2026-09-01", rows.get(1));
        assertEquals(View.VISIBLE, moreButton(screen).getVisibility());

        // One tap loads the rest, here one more demand, and hides the button since none remain.
        moreButton(screen).performClick();
        Screens.idle();
        rows = rows(screen);
        assertEquals(6, rows.size());
        assertTrue(rows.get(5), rows.get(5).startsWith("تاريخ الطلب : 2025-03-06\nالنتيجة : تم تعديل الفاتورة"));
        assertEquals(View.GONE, moreButton(screen).getVisibility());
    }

    @Test
    public void acceptedInstallmentDemandShowsItsCountsAndItsInstallments() {
        Activity screen = listScreen(R.id.ivService12, "4707", "8707", HOMS);
        assertTrue(screen instanceof ServiceInstallGetActivity);
        List<String> rows = rows(screen);
        // Three installment demands, newest first; the third is the accepted one.
        assertEquals(3, rows.size());
        // Its figures add up: 4 installments of 3000 make 12000, with one paid, one due (3000) and
        // two remaining (6000).
        assertEquals("تاريخ الطلب : 2026-02-10\nالنتيجة : موافق عليه\nتاريخ المعالجة : 2026-02-17"
                + "\nعدد الأقساط : 4\nقيمة الأقساط : 12000\nعدد الأقساط المستحقة : 1\nقيمة الأقساط المستحقة : 3000"
                + "\nعدد الأقساط الباقية : 2\nقيمة الأقساط الباقية : 6000", rows.get(2));

        ListView list = screen.findViewById(R.id.listView);
        // Clicking position 2 with no view opens that demand's installments. Idling lets the click
        // start the details screen.
        list.performItemClick(null, 2, 0);
        Screens.idle();
        Activity details = Screens.next(screen);
        assertTrue(details instanceof ServiceInstallDetailsGetActivity);
        // Installment 1 carries a payment date. Installment 2, unpaid, matches the one due, and 3
        // and 4 are the two remaining.
        assertEquals(List.of(
                "رقم القسط : 1\nتاريخ الاستحقاق : 2026-03-01\nتاريخ الدفع : 2026-03-04\nقيمة القسط : 3000",
                "رقم القسط : 2\nتاريخ الاستحقاق : 2026-04-01\nتاريخ الدفع : \nقيمة القسط : 3000",
                "رقم القسط : 3\nتاريخ الاستحقاق : 2030-01-01\nتاريخ الدفع : \nقيمة القسط : 3000",
                "رقم القسط : 4\nتاريخ الاستحقاق : 2030-02-01\nتاريخ الدفع : \nقيمة القسط : 3000"), rows(details));
    }

    @Test
    public void refusedAndPendingInstallmentDemandsShowOnlyTheirResult() {
        List<String> rows = rows(listScreen(R.id.ivService12, "4707", "8707", HOMS));
        // A pending demand shows only its date and result. A refused one adds its processing date
        // but no installment figures.
        assertEquals("تاريخ الطلب : 2026-12-01\nالنتيجة : قيد المعالجة", rows.get(0));
        assertEquals("تاريخ الطلب : 2026-10-01\nالنتيجة : مرفوض لوجود ذمم سابقة\nتاريخ المعالجة : 2026-10-06",
                rows.get(1));
    }

    @Test
    public void subscriberWithoutDemandsIsToldSo() {
        Activity reviews = listScreen(R.id.ivService9, "1005", "5005", 0);
        // The two services word the empty case differently.
        assertEquals("لا يوجد طلبات للمشترك المطلوب", Screens.result(reviews));
        Activity installs = listScreen(R.id.ivService12, "1005", "5005", 0);
        assertEquals("لا يوجد معلومات متوفرة", Screens.result(installs));
    }

    @Test
    public void gatewaysRefuseMissingNumbersAndUnknownSubscribers() {
        for (int tile : new int[] {R.id.ivService9, R.id.ivService12}) {
            // Each empty number gets its own toast, and no next screen starts.
            Activity screen = Screens.gateway(tile, "", "8707", HOMS);
            assertEquals(screen.getString(R.string.ErrorPrivateNumber), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
            screen = Screens.gateway(tile, "4707", "", HOMS);
            assertEquals(screen.getString(R.string.ErrorSubscribeNumber), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());

            // Correct numbers under company position 0 match no subscriber, and the gateway stays
            // open.
            screen = Screens.gateway(tile, "4707", "8707", 0);
            assertEquals("البيانات المدخلة لا تتوافق مع أي مشترك", Screens.result(screen));
            assertFalse(screen.isFinishing());
        }
    }
}
