/*
 * Serves a fixed body from the JDK's HttpServer on a free loopback port, recording each request's
 * Range header for the tests to inspect. A latch holds /stall responses until close; runMainUntil
 * lets a test wait on work finishing on other threads while pumping the Robolectric main looper.
 */
package com.sf.flat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * A test server on 127.0.0.1: /file serves body (honouring Range), /whole serves it all (ignoring
 * Range), /stall sends a tenth of it and holds until close(), /pause sends a tenth, waits 1.5 s
 * and sends the rest, anything else is 404.
 */
class LocalServer implements AutoCloseable {
    final byte[] body;
    /**
     * Appended by handler threads and read by tests, so a copy-on-write list; absent headers
     * appear as "null".
     */
    final List<String> ranges = new CopyOnWriteArrayList<>();
    private final CountDownLatch release = new CountDownLatch(1);
    private final HttpServer server;

    LocalServer(byte[] body) throws IOException {
        this.body = body;
        // Port 0 lets the system pick a free port; url reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // A cached pool lets a held /stall request coexist with other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Logged before /whole drops it, so tests still see the Range the client sent.
        ranges.add(String.valueOf(range));
        if (path.equals("/whole")) {
            path = "/file";
            range = null;
        }
        // Keeps only digits, so "bytes=5-" gives 5.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        try (OutputStream out = exchange.getResponseBody()) {
            if (path.equals("/stall") || path.equals("/pause")) {
                // Full length declared, a tenth sent: 100000 bytes gives 10000 first, i.e. 10%.
                exchange.sendResponseHeaders(200, body.length);
                out.write(body, 0, body.length / 10);
                out.flush();
                if (path.equals("/stall")) {
                    release.await();
                } else {
                    Thread.sleep(1500);
                    out.write(body, body.length / 10, body.length - body.length / 10);
                }
            } else if (!path.equals("/file")) {
                exchange.sendResponseHeaders(404, -1);
            } else if (from >= body.length) {
                // E.g. a 16-byte body and "bytes=16-" means nothing is left.
                exchange.sendResponseHeaders(416, -1);
            } else {
                // From 5 of 16 bytes, 11 are sent with 206.
                exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
                out.write(body, from, body.length - from);
            }
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public void close() {
        // Release held /stall handlers before stopping, with no grace delay.
        release.countDown();
        server.stop(0);
    }

    /**
     * Runs the main looper until done holds, for at most fifteen seconds.
     */
    static void runMainUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 50 ms; each idles the main looper so posted callbacks run.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
