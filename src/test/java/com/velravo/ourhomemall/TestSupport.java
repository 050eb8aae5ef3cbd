package com.velravo.ourhomemall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

final class TestSupport {

    private TestSupport() {
    }

    static AppConfig config() {
        return AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, while background work answers. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. A timeout does not fail; the caller's
        // asserts do.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs callbacks posted by work that finished just as the condition became
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the popup on screen, or null when none is showing. */
    static String popupMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Looks only at the latest dialog, which must have a popup_message view.
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.popup_message)).getText().toString() : null;
    }

    static String waitForPopup() throws InterruptedException {
        waitUntil(() -> popupMessage() != null);
        return popupMessage();
    }

    static void clickPopup(int buttonId) {
        View button = ShadowDialog.getLatestDialog().findViewById(buttonId);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A server on loopback that answers every POST with the given body, for answers the stand-in never gives. */
    static HttpServer serve(String body) throws Exception {
        return serve(body.getBytes(StandardCharsets.UTF_8));
    }

    static HttpServer serve(byte[] bytes) throws Exception {
        // Port 0 takes a free loopback port; backlog 0 uses the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            // For HttpServer a length of 0 means chunked, so an empty body is sent chunked.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        return http;
    }

    static String url(HttpServer http) {
        // Always ends in "/", so callers append paths such as "splash.png".
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The address of a loopback port that nothing listens on. */
    static String closedUrl() throws Exception {
        HttpServer http = serve("");
        // Stopping frees the port just taken, so a connection there is refused.
        http.stop(0);
        return url(http);
    }
}
