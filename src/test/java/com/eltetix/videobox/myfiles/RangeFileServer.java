/*
 * Serves one fixed random byte array over HTTP on a free loopback port, in 4 KiB chunks. A request
 * carrying a "bytes=N-" range gets a 206 reply from byte N on. The public fields let tests count
 * concurrent requests, record each Range header, slow the transfer and hold requests until a latch
 * opens. Each request runs on a cached thread pool, so held or slow requests do not block the
 * others.
 */
package com.eltetix.videobox.myfiles;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** A file server on 127.0.0.1 that honours "Range: bytes=N-"; it can write slowly and hold requests at a gate. */
public final class RangeFileServer {
    /**
     * Filled from a Random seeded with 7, so the bytes are the same on every run and tests can
     * compare a downloaded file with them.
     */
    public final byte[] content;
    /**
     * Records each request's Range header in arrival order, or an empty string when there is none.
     */
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * active counts the requests being handled right now, and maxActive keeps the highest value
     * active has reached.
     */
    public final AtomicInteger active = new AtomicInteger();
    public final AtomicInteger maxActive = new AtomicInteger();
    /** Pause after each 4 KiB chunk, in ms. */
    public volatile long chunkDelayMs = 0;
    /**
     * A count of 0 lets requests through. A test can swap in a latch with count 1 to hold later
     * requests until stop counts it down.
     */
    public volatile CountDownLatch gate = new CountDownLatch(0);
    private final HttpServer server;

    public RangeFileServer(int size) throws IOException {
        content = new byte[size];
        new Random(7).nextBytes(content);
        // Port 0 makes the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int now = active.incrementAndGet();
        // accumulateAndGet with Math::max raises maxActive to the current count without losing a
        // concurrent update.
        maxActive.accumulateAndGet(now, Math::max);
        try {
            // Waits at the gate before reading the headers, so a held request has not yet been
            // recorded in ranges.
            gate.await();
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range == null ? "" : range);
            int start = 0;
            if (range != null && range.startsWith("bytes=")) {
                // Takes the digits between "bytes=" and the dash. For example, "bytes=1000-" gives
                // start 1000.
                start = Integer.parseInt(range.substring(6, range.indexOf('-')));
            }
            // Sends only the remainder. With 300,000 bytes and start 1000, that is 299,000 bytes
            // and Content-Range "bytes 1000-299999/300000".
            int length = content.length - start;
            if (start > 0) {
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + start + "-" + (content.length - 1) + "/" + content.length);
            }
            // The status is 206 for a resumed request and 200 for a whole-file request.
            exchange.sendResponseHeaders(start > 0 ? 206 : 200, length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Each chunk is flushed before the optional pause, so a slowed download still
                // receives data steadily.
                for (int off = start; off < content.length; off += 4096) {
                    out.write(content, off, Math.min(4096, content.length - off));
                    out.flush();
                    if (chunkDelayMs > 0) {
                        Thread.sleep(chunkDelayMs);
                    }
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which catching the InterruptedException had cleared.
            Thread.currentThread().interrupt();
        } catch (IOException ignored) {
            // the client went away (pause)
        } finally {
            active.decrementAndGet();
            // The finally block lowers the active count and closes the exchange on every path,
            // including a failed write.
            exchange.close();
        }
    }

    public void stop() {
        // Opens whatever gate is current, so held handlers finish before the server stops.
        gate.countDown();
        server.stop(0);
    }
}
