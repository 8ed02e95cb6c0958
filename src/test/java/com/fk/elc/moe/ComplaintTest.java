/*
 * Tests sending a complaint through tile 5 and following complaints up through tile 6 against the
 * test service. Each case opens a gateway through Screens, waits for it to finish, and takes the
 * next screen. The follow-up list is read through its adapter, rows are tapped to open a details
 * dialog, and red text is picked out of styled text through its colour spans. Form checks drive
 * the spinner, text fields and send button, read back the latest toast, and simulate a failing
 * service through Screens.sendWhileServiceFails.
 */
package com.fk.elc.moe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sending a complaint (ivService5) and following complaints up (ivService6). */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {

    /**
     * The status a complaint shows until it is handled. Rows end with it and the dialog writes it
     * in red.
     */
    private static final String PENDING = "قيد المعالجة";

    /** Taps the tile, fills the subscriber block (unless null: the screen remembers the last one) and asks. */
    private static Activity through(Activity gateway, Class<?> expected) {
        // A gateway that accepted the numbers finishes itself, so waiting for that and taking the
        // next screen yields the list or form. The class check catches a gateway that went
        // elsewhere.
        Screens.waitFor(gateway::isFinishing);
        Activity next = Screens.next(gateway);
        assertEquals(expected, next.getClass());
        return next;
    }

    /** The follow-up list of a subscriber, once loaded. */
    private static ListView complaints(Activity gateway) {
        Activity list = through(gateway, ServiceComplainGetActivity.class);
        ListView lv = list.findViewById(R.id.listView);
        // The adapter is set only once the complaints have loaded.
        Screens.waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    private static int rows(ListView lv) {
        // Only the footer, which holds the more button, is subtracted; headers are not.
        return lv.getCount() - lv.getFooterViewsCount();
    }

    private static CharSequence row(ListView lv, int position) {
        // Builds that position's view afresh and returns its text with any spans kept.
        return ((TextView) lv.getAdapter().getView(position, null, lv)).getText();
    }

    /** The text the view shows in red. */
    private static String red(CharSequence text) {
        StringBuilder red = new StringBuilder();
        // Plain strings carry no spans and yield an empty result. For styled text, each span
        // coloured exactly Color.RED adds the text it covers, in the order getSpans returns them.
        if (text instanceof Spanned) {
            Spanned s = (Spanned) text;
            for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
                if (span.getForegroundColor() == Color.RED) {
                    red.append(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)));
                }
            }
        }
        return red.toString();
    }

    private static Dialog open(ListView lv, int position) {
        // Clicks the row as the list would, then runs queued work so the listener's dialog is
        // showing before it is fetched.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        Screens.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static CharSequence shown(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText();
    }

    private static String fill(Activity form, int kind, String text, String mobile) {
        ((Spinner) form.findViewById(R.id.spinnerKind)).setSelection(kind);
        Screens.type(form, R.id.etRead, text);
        Screens.type(form, R.id.etMobile, mobile);
        Screens.tap(form, R.id.btnSet);
        // The latest toast is the form's refusal message; on success the result is read
        // separately.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sentComplaintIsStoredAndShowsUpInFollowUp() {
        // The nanoTime number makes the text unique, so the dialog check matches this run's
        // complaint and not an earlier one.
        String text = "رقم " + System.nanoTime() + " الإنارة العامة في الشارع مطفأة منذ أسبوع";
        Activity form = through(Screens.gateway(R.id.ivService5, "4004", "8004", 3), ServiceComplainSetActivity.class);
        // Kind position 2, a text well over the minimum, and a ten-digit mobile pass every check.
        fill(form, 2, text, "0944123456");
        assertEquals(form.getString(R.string.complain_set_success), Screens.result(form));

        // follow-up remembers the subscriber; the new complaint is the newest, still pending
        ListView lv = complaints(Screens.gateway(R.id.ivService6, null, null, 0));
        // Newest first: row 0 is the complaint just sent, still pending.
        assertTrue(row(lv, 0).toString().endsWith(PENDING));
        Dialog dialog = open(lv, 0);
        assertEquals(text, shown(dialog, R.id.tvCmValue).toString());
        assertEquals(PENDING, red(shown(dialog, R.id.tvResultValue)));
        // A pending complaint has no result date, so that line is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.llResultDate).getVisibility());
    }

    @Test
    public void complaintFormRefusesWhatItChecks() {
        Activity form = through(Screens.gateway(R.id.ivService5, "4004", "8004", 3), ServiceComplainSetActivity.class);
        String twentyNine = "انقطاع التيار عن الحي منذ أمس";
        // Exactly 29 characters; adding one letter gives the 30 the form accepts.
        assertEquals(29, twentyNine.length());
        // Checks run in this order. Kind position 0 is refused even with a long enough text and a
        // valid mobile. With kind 1, an empty text, then 29 characters, then a nine-digit mobile
        // are each refused with their own message.
        assertEquals(form.getString(R.string.ErrorComplainKind), fill(form, 0, twentyNine + "ة", "0944123456"));
        assertEquals(form.getString(R.string.ErrorComplainNumber), fill(form, 1, "", "0944123456"));
        assertEquals(form.getString(R.string.ErrorComplainNumberMin), fill(form, 1, twentyNine, "0944123456"));
        assertEquals(form.getString(R.string.ErrorMobileNumberMin), fill(form, 1, twentyNine + "ة", "094412345"));
        // No request started, and the send button stays usable after every refusal.
        assertEquals(View.GONE, form.findViewById(R.id.tvConnecting).getVisibility());
        assertTrue(form.findViewById(R.id.btnSet).isEnabled());
    }

    @Test
    public void complaintsAreListedWithPendingOnesMarked() {
        ListView lv = complaints(Screens.gateway(R.id.ivService6, "1001", "5001", 0));
        // The first page shows five rows, though this subscriber has more.
        assertEquals(5, rows(lv));
        int pending = 0;
        for (int i = 0; i < rows(lv); i++) {
            String text = row(lv, i).toString();
            assertTrue(text, text.startsWith("التاريخ : 2026-"));
            if (text.endsWith(PENDING)) {
                pending++;
            }
        }
        // Some rows are pending and some are handled, so the marking follows each complaint's
        // status.
        assertTrue(pending > 0 && pending < 5);
    }

    @Test
    public void moreButtonAddsRowsUntilAllAreShown() {
        ListView lv = complaints(Screens.gateway(R.id.ivService6, "1001", "5001", 0));
        // The full count is read straight from the activity's loaded list.
        int total = ((ServiceComplainGetActivity) lv.getContext()).complaints.list.size();
        assertTrue(total > 5);
        // Each tap of more adds up to five rows. With 12 complaints the loop checks 5 and then 10
        // shown and taps twice; afterwards all 12 show and the button is hidden.
        for (int shown = 5; shown < total; shown += 5) {
            assertEquals(shown, rows(lv));
            Button more = lv.getRootView().findViewById(R.id.btnMore);
            assertEquals(View.VISIBLE, more.getVisibility());
            Screens.tap((Activity) lv.getContext(), R.id.btnMore);
        }
        assertEquals(total, rows(lv));
        assertEquals(View.GONE, lv.getRootView().findViewById(R.id.btnMore).getVisibility());
    }

    @Test
    public void tappedRowShowsComplaintResultAndDate() {
        ListView lv = complaints(Screens.gateway(R.id.ivService6, "1001", "5001", 0));
        int position = 0;
        // Scans rows until one mentions the meter cover.
        while (!row(lv, position).toString().contains("غطاء العداد")) {
            position++;
        }
        Dialog dialog = open(lv, position);
        assertEquals("غطاء العداد مكسور ويدخل إليه ماء المطر في فصل الشتاء مما يشكل خطرا على السكان",
                shown(dialog, R.id.tvCmValue).toString());
        assertEquals("تم تبديل غطاء العداد", shown(dialog, R.id.tvResultValue).toString());
        assertEquals("2026-10-06", shown(dialog, R.id.tvResultDateValue).toString());
        // A handled complaint shows its result as plain text, with the date line visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llResultDate).getVisibility());
    }

    @Test
    public void subscriberWithoutComplaintsIsTold() {
        Activity list = through(Screens.gateway(R.id.ivService6, "1005", "5005", 0), ServiceComplainGetActivity.class);
        // With no complaints the list screen still opens, but shows the service's message.
        assertEquals("لا يوجد شكاوي للمشترك المطلوب", Screens.result(list));
    }

    @Test
    public void unknownSubscriberIsToldAtBothGateways() {
        for (int tile : new int[] {R.id.ivService5, R.id.ivService6}) {
            // Numbers 999/999 match no subscriber. Each gateway says so and stays open.
            Activity screen = Screens.gateway(tile, "999", "999", 0);
            assertEquals("البيانات المدخلة لا تتوافق مع أي مشترك", Screens.result(screen));
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void complaintCanBeSentAgainAfterTheServerFailed() throws IOException {
        Activity form = through(Screens.gateway(R.id.ivService5, "4004", "8004", 3), ServiceComplainSetActivity.class);
        ((Spinner) form.findViewById(R.id.spinnerKind)).setSelection(1);
        Screens.type(form, R.id.etRead, "رقم " + System.nanoTime() + " العداد يصدر صوتا عاليا طوال الليل");
        // First with the service down, then with it returning an error reply. Each time the
        // failure message shows and every control is usable again.
        for (boolean answering : new boolean[] {false, true}) {
            assertEquals(form.getString(R.string.server_faild), Screens.sendWhileServiceFails(form, answering));
            for (int id : new int[] {R.id.btnSet, R.id.etRead, R.id.spinnerKind, R.id.etMobile}) {
                assertTrue(form.findViewById(id).isEnabled());
            }
        }
        // The same filled form then sends successfully, so the failures left nothing blocking a
        // retry.
        Screens.tap(form, R.id.btnSet);
        assertEquals(form.getString(R.string.complain_set_success), Screens.result(form));
    }
}
