package com.fk.elc.moe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

/** Drives the app's screens as a person would, for the job tests. */
final class Screens {

    private Screens() {
    }

    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that the given one started, brought up as the host would. */
    static Activity next(Activity from) {
        // Each call consumes the recorded intent, so a second call returns the following one; null
        // means nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Taps the main menu's tile and asks its first screen about a subscriber (the numbers left as
     * the screen remembered them when null); returns that screen.
     */
    static Activity gateway(int tile, String privateNumber, String subscribeNumber, int company) {
        MainActivity menu = start(MainActivity.class);
        tap(menu, tile);
        Activity screen = next(menu);
        // With null numbers nothing is typed and the spinner is untouched, so the screen sends
        // what it remembered.
        if (privateNumber != null) {
            type(screen, R.id.etPrivateNumber, privateNumber);
            type(screen, R.id.etSubscribeNumber, subscribeNumber);
            ((Spinner) screen.findViewById(R.id.spinnerCompany)).setSelection(company);
        }
        tap(screen, R.id.btnGet);
        return screen;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        // The click runs at once; idling then runs whatever it posted to the main looper.
        screen.findViewById(id).performClick();
        idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lets the background tasks and the main looper run until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // 15 second deadline, checked every 20 ms; idle only drives the main looper, so the sleep
        // gives background work time to finish.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; polling goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for the screen");
    }

    /** Waits until the screen shows a result. */
    static String result(Activity screen) {
        waitFor(() -> screen.findViewById(R.id.tvResult).getVisibility() == View.VISIBLE);
        return text(screen, R.id.tvResult);
    }

    /**
     * Taps the form's send button while the service can't be reached or, if answering, answers with a
     * SOAP fault; returns what the form then shows.
     */
    static String sendWhileServiceFails(Activity form, boolean answering) throws IOException {
        // Kept so finally can put it back; otherwise later tests would keep going to the failing
        // address.
        ProxySelector service = ProxySelector.getDefault();
        HttpServer faulting = null;
        InetSocketAddress at;
        if (answering) {
            // Port 0 lets the system pick a free port.
            faulting = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            faulting.createContext("/", exchange -> {
                byte[] fault = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                        + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Server was unable to process request."
                        + "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, fault.length);
                exchange.getResponseBody().write(fault);
                exchange.close();
            });
            faulting.start();
            at = faulting.getAddress();
        } else {
            // Binds a free port and closes it at once, so a connection there is refused.
            try (ServerSocket closed = new ServerSocket(0)) {
                at = new InetSocketAddress("127.0.0.1", closed.getLocalPort());
            }
        }
        // Requests that consult the default ProxySelector now go to this address instead of the
        // service.
        ProxySelector.setDefault(ProxySelector.of(at));
        try {
            tap(form, R.id.btnSet);
            return result(form);
        } finally {
            ProxySelector.setDefault(service);
            if (faulting != null) {
                // stop(0) shuts the server down without waiting for open exchanges.
                faulting.stop(0);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
