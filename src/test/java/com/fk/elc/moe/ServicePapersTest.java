/*
 * Follows the paper-information path from the main menu. Tile 10 opens a screen where a company is
 * chosen; that screen finishes and starts ServicePaperGetActivity, which lists the company's
 * services. Clicking the first service starts ServicePaperDetailsGetActivity, which has two lists:
 * the documents needed and the costs. rows reads each list's data rows back as the texts shown.
 */
package com.fk.elc.moe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServicePapersTest {

    /** The texts of the list's rows as shown (headers and footers left out). */
    private static List<String> rows(Activity screen, int id) {
        ListView list = screen.findViewById(id);
        // Waits until an adapter has been set; waitFor idles the main looper meanwhile and fails
        // after 15 seconds.
        Screens.waitFor(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        // Header and footer positions are skipped. Each remaining row view is cast to TextView, so
        // a row layout that is not a plain text view makes this throw.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    @Test
    public void chosenCompanysServicesListTheirDocumentsAndCosts() {
        MainActivity menu = Screens.start(MainActivity.class);
        Screens.tap(menu, R.id.ivService10);
        Activity info = Screens.next(menu);
        ((Spinner) info.findViewById(R.id.spinnerCompany)).setSelection(2);
        Screens.tap(info, R.id.btnGet);
        assertTrue(info.isFinishing());

        Activity services = Screens.next(info);
        assertTrue(services instanceof ServicePaperGetActivity);
        assertEquals(List.of("اشتراك جديد", "زيادة استطاعة"), rows(services, R.id.listView));
        ((ListView) services.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        Screens.idle();

        Activity papers = Screens.next(services);
        assertTrue(papers instanceof ServicePaperDetailsGetActivity);
        assertEquals(List.of("1 - صورة عن البطاقة الشخصية", "2 - سند ملكية العقار أو عقد الإيجار",
                "3 - مخطط موقع العقار"), rows(papers, R.id.listView));
        assertEquals(List.of("1 - رسم الاشتراك\nالقيمة : 24000", "2 - تأمين العداد\nالقيمة : 16000"),
                rows(papers, R.id.listView2));
    }
}
