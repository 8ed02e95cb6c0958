/*
 * Tests the clearance, bill-correction and installment request forms that carry ID photos, from
 * each gateway through validation to the stored request. A local HTTP server, installed as the
 * proxy for port 8731, records each request body and forwards it to the service there. field() can
 * then read what the app actually sent from the last envelope of an operation. Helpers open each
 * form, fill the person's fields and the date picker, and play the camera by writing a JPEG to the
 * file the form asked for. Tests check the sent fields, the order of refusal messages, retries
 * after failures, and that photos are not reused.
 */
package com.fk.elc.moe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Clearance, bill-correction and installment requests: the forms with ID photos. */
@RunWith(RobolectricTestRunner.class)
public class IdPhotoRequestsTest {

    /** An installment reason of exactly 30 characters, the least the form takes. */
    private static final String REASON = "الدخل لا يكفي لتسديد الفواتير.";

    /**
     * The three arrays run in parallel: entry i is typed into view i and expected under tag i, so
     * their orders must match.
     */
    private static final int[] PERSON_VIEWS = {R.id.etName, R.id.etFather, R.id.etMother, R.id.etPlace,
            R.id.etKHANEH, R.id.etIDNB, R.id.etNatNB};
    private static final String[] PERSON_FIELDS = {"Demander", "Father", "Mother", "Place", "KHANEH", "IDNB", "NatNB"};
    private static final String[] PERSON = {"سامر يوسف الحلبي", "يوسف", "مريم", "دوما", "12", "A123456", "01020304050"};

    /** The request envelopes the app sent, seen on their way to the service. */
    private final List<String> sent = new ArrayList<>();
    private HttpServer recorder;
    private ProxySelector hostSelector;

    @Before
    public void recordRequests() throws IOException {
        // Port 0 lets the system pick a free port; the proxy selector reads it back through
        // getAddress.
        recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The server's handler thread adds entries while the test thread reads them in
            // field(), so both lock the list.
            synchronized (sent) {
                sent.add(new String(body, StandardCharsets.UTF_8));
            }
            // Forwards to the service on the same path. NO_PROXY is needed because the selector
            // below would route this call back into the recorder.
            HttpURLConnection service = (HttpURLConnection) new URL("http://127.0.0.1:8731"
                    + exchange.getRequestURI().getPath()).openConnection(Proxy.NO_PROXY);
            service.setDoOutput(true);
            // The SOAP headers are copied so the service sees the request as the app made it.
            service.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            service.setRequestProperty("SOAPAction", exchange.getRequestHeaders().getFirst("SOAPAction"));
            service.getOutputStream().write(body);
            int status = service.getResponseCode();
            // For status 400 and up, HttpURLConnection throws from getInputStream, so the error
            // stream is read instead. The same status and body go back to the app.
            try (InputStream in = status < 400 ? service.getInputStream() : service.getErrorStream()) {
                byte[] answer = in.readAllBytes();
                exchange.sendResponseHeaders(status, answer.length);
                exchange.getResponseBody().write(answer);
            }
            exchange.close();
        });
        recorder.start();
        hostSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only connections to port 8731 go through the recorder; anything else, including
                // the recorder itself, connects directly.
                return List.of(uri.getPort() == 8731
                        ? new Proxy(Proxy.Type.HTTP, recorder.getAddress()) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    @After
    public void stopRecording() {
        // Restores the default selector so later tests in the same JVM are not routed to a stopped
        // server.
        ProxySelector.setDefault(hostSelector);
        recorder.stop(0);
    }

    /** A field of the last request the app sent for the operation. */
    private String field(String operation, String name) {
        synchronized (sent) {
            for (int i = sent.size() - 1; i >= 0; i--) {
                // Only the newest envelope of the operation is examined; the space after the name
                // matches an opening tag followed by attributes. The pattern takes the text up to
                // the next tag, so null means that envelope lacks the field.
                if (sent.get(i).contains("<" + operation + " ")) {
                    Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(sent.get(i));
                    return m.find() ? m.group(1) : null;
                }
            }
        }
        // Reached only when no envelope of that operation was recorded.
        throw new AssertionError("no " + operation + " was sent: " + sent);
    }

    /** Plays the camera: writes a small JPEG to the file the form asked for and returns to the form. */
    private static void takePhoto(Activity form, int button) throws IOException {
        Screens.tap(form, button);
        // The form must have started an image-capture intent whose output file lies under its
        // external files folder.
        ShadowActivity.IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath().startsWith(form.getExternalFilesDir(null).getPath()));
        Bitmap photo = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        // A 48 by 32 bitmap filled with one colour, written as a JPEG at quality 90.
        photo.eraseColor(0xff336699);
        try (FileOutputStream file = new FileOutputStream(output.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // The result carries an empty intent, so the form can get the photo only from the file it
        // named.
        shadowOf(form).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        Screens.idle();
    }

    /** Opens the camera and comes back without a photo. */
    private static void cancelPhoto(Activity form, int button) {
        Screens.tap(form, button);
        // A cancelled capture returns no data and must leave that photo missing.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Screens.idle();
    }

    /** Fills the person's fields; the birth date through the date picker. */
    private static void fillPerson(Activity form, String mobile) {
        for (int i = 0; i < PERSON_VIEWS.length; i++) {
            Screens.type(form, PERSON_VIEWS[i], PERSON[i]);
        }
        Screens.tap(form, R.id.etDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so this is 14 March 1980, sent as 03/14/1980.
        picker.updateDate(1980, 2, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Screens.type(form, R.id.etMobile, mobile);
    }

    /** The subscriber (from the first screen) and the person's fields as the service received them. */
    private void assertPersonSent(String operation, String subscriber, String mobile) {
        // The service receives the company name and both numbers as separate fields; joining them
        // with spaces compares all three at once.
        assertEquals(subscriber, field(operation, "Company") + " " + field(operation, "pnb") + " " + field(operation, "pno"));
        for (int i = 0; i < PERSON_FIELDS.length; i++) {
            // The field name is the assertion message, so a mismatch names its tag.
            assertEquals(PERSON_FIELDS[i], PERSON[i], field(operation, PERSON_FIELDS[i]));
        }
        assertEquals("03/14/1980", field(operation, "BithDate"));
        assertEquals(mobile, field(operation, "MobileNumber"));
    }

    private static boolean isJpegBase64(String text) {
        // JPEG data starts with the bytes FF D8, so checking the first two decoded bytes tells a
        // photo from other text.
        byte[] bytes = Base64.decode(text, Base64.DEFAULT);
        return bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
    }

    /** The screen's message for a form that must not be sent, and nothing sent. */
    private String refused(Activity form) {
        Screens.tap(form, R.id.btnSet);
        // The hidden result line and the still-enabled send button show that no request went out;
        // the toast holds the refusal.
        assertEquals(View.GONE, form.findViewById(R.id.tvResult).getVisibility());
        assertTrue(form.findViewById(R.id.btnSet).isEnabled());
        return ShadowToast.getTextOfLatestToast();
    }

    private static Activity clearanceForm() {
        // 2002/6002 at company position 1 owes nothing, and the gateway offers the clearance form.
        Activity gate = Screens.gateway(R.id.ivService7, "2002", "6002", 1);
        assertEquals("يمكن تقديم طلب براءة الذمة", Screens.result(gate));
        Screens.tap(gate, R.id.btnAddClearance);
        Activity form = Screens.next(gate);
        assertTrue(form instanceof ServiceclearanceSetActivity);
        return form;
    }

    /** Taps the second of the two unpaid bills (5/2026) of the subscriber who owns these demands. */
    private static Activity correctionForm() {
        Activity gate = Screens.gateway(R.id.ivService8, "1606", "5606", 0);
        ListView bills = gate.findViewById(R.id.listView);
        Screens.waitFor(() -> bills.getVisibility() == View.VISIBLE);
        // Adapter position 2 is the second bill, after the header at 0; clicking it opens the form
        // for that bill.
        bills.performItemClick(bills.getAdapter().getView(2, null, bills), 2, 2);
        Activity form = Screens.next(gate);
        assertTrue(form instanceof ServicereviewSetActivity);
        return form;
    }

    private static Activity installmentForm() {
        Activity gate = Screens.gateway(R.id.ivService11, "1606", "5606", 0);
        ListView bills = gate.findViewById(R.id.listView);
        Screens.waitFor(() -> bills.getVisibility() == View.VISIBLE);
        Screens.tap(gate, R.id.btnAddinstall);
        Activity form = Screens.next(gate);
        assertTrue(form instanceof ServiceinstallSetActivity);
        return form;
    }

    private static Activity filledClearanceForm(boolean photos) throws IOException {
        Activity form = clearanceForm();
        // After the person's fields, clearance type position 2 is picked; the service receives it
        // as TYP 2.
        fillPerson(form, "0933123456");
        ((Spinner) form.findViewById(R.id.spinnerDaysBetween)).setSelection(2);
        if (photos) {
            takePhoto(form, R.id.btnTakeImage1);
            takePhoto(form, R.id.btnTakeImage2);
        }
        return form;
    }

    private static Activity filledCorrectionForm(boolean photos) throws IOException {
        Activity form = correctionForm();
        // Reason position 1 is sent as the Typ text. This form also takes a third photo, of the
        // meter reading.
        fillPerson(form, "0944555666");
        ((Spinner) form.findViewById(R.id.spinnerreson)).setSelection(1);
        if (photos) {
            takePhoto(form, R.id.btnTakeImage1);
            takePhoto(form, R.id.btnTakeImage2);
            takePhoto(form, R.id.btnTakeImageRead);
        }
        return form;
    }

    private static Activity filledInstallmentForm(boolean photos) throws IOException {
        Activity form = installmentForm();
        fillPerson(form, "0955111222");
        // Six installments; interval position 2 is sent as DAYSBETWEENLOANS 60.
        Screens.type(form, R.id.etLOANCNT, "6");
        ((Spinner) form.findViewById(R.id.spinnerDaysBetween)).setSelection(2);
        Screens.type(form, R.id.etRead, REASON);
        if (photos) {
            takePhoto(form, R.id.btnTakeImage1);
            takePhoto(form, R.id.btnTakeImage2);
        }
        return form;
    }

    @Test
    public void clearanceRequestIsStored() throws IOException {
        Activity form = filledClearanceForm(true);
        Screens.tap(form, R.id.btnSet);

        assertEquals("تم ادخال طلب براءة الذمة بنجاح", Screens.result(form));
        // Company position 1 reaches the service as its name, followed by the two numbers.
        assertPersonSent("setClearance", "ريف دمشق 2002 6002", "0933123456");
        assertEquals("2", field("setClearance", "TYP"));
        assertTrue(isJpegBase64(field("setClearance", "IDIMG1")));
        assertTrue(isJpegBase64(field("setClearance", "IDIMG2")));
    }

    @Test
    public void clearanceIsRefusedWithUnpaidBills() {
        Activity gate = Screens.gateway(R.id.ivService7, "1001", "5001", 0);
        assertEquals("لا يمكن تقديم طلب براءة ذمة يوجد ذمة مالية يرجى تسديدها", Screens.result(gate));
        assertEquals(View.GONE, gate.findViewById(R.id.btnAddClearance).getVisibility());
    }

    @Test
    public void clearanceFormRefusesIncompleteRequest() throws IOException {
        Activity form = clearanceForm();
        fillPerson(form, "0933123456");
        // Checks run in this order: clearance type, mobile length, required fields, then both ID
        // photos.
        assertEquals("يرجى اختيار نوع براءة الذمة", refused(form));
        ((Spinner) form.findViewById(R.id.spinnerDaysBetween)).setSelection(1);
        Screens.type(form, R.id.etMobile, "093312345");
        assertEquals(form.getString(R.string.ErrorMobileNumberMin), refused(form));
        Screens.type(form, R.id.etMobile, "");
        Screens.type(form, R.id.etMother, "");
        assertEquals("يرجى تعبأة الحقول المطلوبة *", refused(form));
        Screens.type(form, R.id.etMother, PERSON[2]);
        // The mobile stays empty here, yet the refusal is about photos, so an empty mobile passes
        // the checks.
        assertEquals("يرجى تحميل صور الهوية المطلوبة *", refused(form));
        // One cancelled and one taken photo still count as missing; both are needed.
        cancelPhoto(form, R.id.btnTakeImage1);
        takePhoto(form, R.id.btnTakeImage2);
        assertEquals("يرجى تحميل صور الهوية المطلوبة *", refused(form));
    }

    @Test
    public void correctionRequestIsStoredForTheTappedBill() throws IOException {
        Activity form = filledCorrectionForm(true);
        Screens.tap(form, R.id.btnSet);

        assertEquals("تم ادخال طلب الاصلاح بنجاح", Screens.result(form));
        assertPersonSent("setReviewDemand", "دمشق 1606 5606", "0944555666");
        // The cycle is that of the tapped bill.
        assertEquals("5/2026", field("setReviewDemand", "Cycle"));
        assertEquals("قراءة خاطئة", field("setReviewDemand", "Typ"));
        assertTrue(isJpegBase64(field("setReviewDemand", "IDIMG1")));
        assertTrue(isJpegBase64(field("setReviewDemand", "IDIMG2")));
        assertTrue(isJpegBase64(field("setReviewDemand", "IDIMGRead")));
    }

    @Test
    public void correctionIsRefusedForMonthlyCycles() {
        // Subscriber 3003/7003 at company position 2 is refused, and no bill list is shown.
        Activity gate = Screens.gateway(R.id.ivService8, "3003", "7003", 2);
        assertTrue(Screens.result(gate).startsWith("لا يمكن ادخال طلب اصلاح لنوع الاشتراك الخاص بك"));
        assertEquals(View.GONE, gate.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void correctionFormRefusesIncompleteRequest() throws IOException {
        Activity form = correctionForm();
        fillPerson(form, "0944555666");
        // Correction checks run in this order: reason, mobile length, required fields, photos.
        assertEquals("يرجى اختيار سبب الاصلاح", refused(form));
        ((Spinner) form.findViewById(R.id.spinnerreson)).setSelection(3);
        Screens.type(form, R.id.etMobile, "094455566");
        assertEquals(form.getString(R.string.ErrorMobileNumberMin), refused(form));
        Screens.type(form, R.id.etMobile, "0944555666");
        Screens.type(form, R.id.etName, "");
        assertEquals("يرجى تعبأة الحقول المطلوبة *", refused(form));
        Screens.type(form, R.id.etName, PERSON[0]);
        assertEquals("يرجى تحميل صور الهوية المطلوبة *", refused(form));
        cancelPhoto(form, R.id.btnTakeImage1);
        takePhoto(form, R.id.btnTakeImage2);
        assertEquals("يرجى تحميل صور الهوية المطلوبة *", refused(form));
    }

    @Test
    public void installmentRequestIsStored() throws IOException {
        Activity form = filledInstallmentForm(true);
        Screens.tap(form, R.id.btnSet);

        assertEquals("تم ادخال طلب التقسيط بنجاح", Screens.result(form));
        assertPersonSent("setLoanDemand", "دمشق 1606 5606", "0955111222");
        assertEquals("6", field("setLoanDemand", "LOANCNT"));
        assertEquals("60", field("setLoanDemand", "DAYSBETWEENLOANS"));
        assertEquals(REASON, field("setLoanDemand", "LOANCAUSE"));
        assertTrue(isJpegBase64(field("setLoanDemand", "IDIMG1")));
        assertTrue(isJpegBase64(field("setLoanDemand", "IDIMG2")));
    }

    @Test
    public void installmentIsRefusedWhenEveryBillIsPaid() {
        Activity gate = Screens.gateway(R.id.ivService11, "2002", "6002", 1);
        assertEquals("جميع فواتيرك مدفوعة", Screens.result(gate));
        assertEquals(View.GONE, gate.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void installmentFormRefusesIncompleteRequest() throws IOException {
        Activity form = installmentForm();
        fillPerson(form, "0955111222");
        // Installment checks run in this order: interval, missing reason, reason under 30
        // characters, mobile length, required fields (the installment count was not yet typed),
        // then photos.
        assertEquals("يرجى اختيار الفترة بين الأقساط", refused(form));
        ((Spinner) form.findViewById(R.id.spinnerDaysBetween)).setSelection(1);
        assertEquals("الرجاء ادخال سبب التقسيط", refused(form));
        Screens.type(form, R.id.etRead, REASON.substring(0, 29));
        assertEquals("الرجاء ادخال أكثر من 30 حرف للسبب", refused(form));
        Screens.type(form, R.id.etRead, REASON);
        Screens.type(form, R.id.etMobile, "095511122");
        assertEquals(form.getString(R.string.ErrorMobileNumberMin), refused(form));
        Screens.type(form, R.id.etMobile, "0955111222");
        assertEquals("يرجى تعبأة الحقول المطلوبة *", refused(form));
        Screens.type(form, R.id.etLOANCNT, "6");
        assertEquals("يرجى تحميل صور الهوية المطلوبة *", refused(form));
        cancelPhoto(form, R.id.btnTakeImage1);
        takePhoto(form, R.id.btnTakeImage2);
        assertEquals("يرجى تحميل صور الهوية المطلوبة *", refused(form));
    }

    /**
     * A send that failed (service down, or answering with a fault) can be retried; a sent request's photos
     * go with it, so the next request needs new ones.
     */
    @Test
    public void failedRequestsCanBeRetriedAndSentPhotosAreNotReused() throws IOException {
        // Kinds 0, 1 and 2 are clearance, correction and installment, matching filled() and these
        // success texts.
        String[] sentTexts = {"تم ادخال طلب براءة الذمة بنجاح", "تم ادخال طلب الاصلاح بنجاح", "تم ادخال طلب التقسيط بنجاح"};
        for (int kind = 0; kind < 3; kind++) {
            Activity form = filled(kind, true);
            for (boolean answering : new boolean[] {false, true}) {
                assertEquals(form.getString(R.string.server_faild), Screens.sendWhileServiceFails(form, answering));
                assertTrue(form.findViewById(R.id.btnSet).isEnabled());
            }
            Screens.tap(form, R.id.btnSet);
            assertEquals(sentTexts[kind], Screens.result(form));
            // A fresh form of the same kind, filled without photos, is refused for missing photos.
            assertEquals("يرجى تحميل صور الهوية المطلوبة *", refused(filled(kind, false)));
        }
    }

    private static Activity filled(int kind, boolean photos) throws IOException {
        return kind == 0 ? filledClearanceForm(photos) : kind == 1 ? filledCorrectionForm(photos) : filledInstallmentForm(photos);
    }

    @Test
    public void tappingTheBillListsHeaderOrFooterOpensNoForm() {
        Activity gate = Screens.gateway(R.id.ivService8, "1606", "5606", 0);
        ListView bills = gate.findViewById(R.id.listView);
        Screens.waitFor(() -> bills.getVisibility() == View.VISIBLE);
        // Row 0 is the header and the last row is the footer. Clicking either opens no form, so
        // the gateway stays open.
        for (int row : new int[] {0, bills.getCount() - 1}) {
            bills.performItemClick(bills.getAdapter().getView(row, null, bills), row, row);
        }
        assertFalse(gate.isFinishing());
    }

    @Test
    public void correctionGatewaySurvivesAReplyWithoutAMessage() {
        // Replaces the forwarding handler, so every request gets a 503 plain page with no SOAP
        // body. The gateway then shows an empty result and hides the list.
        recorder.removeContext("/");
        recorder.createContext("/", exchange -> {
            byte[] page = "Service Unavailable".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(503, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        Activity gate = Screens.gateway(R.id.ivService8, "1606", "5606", 0);
        assertEquals("", Screens.result(gate));
        assertEquals(View.GONE, gate.findViewById(R.id.listView).getVisibility());
    }
}
