package com.app.dominhni.videodownloaderforfacebook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * An HTTP server on 127.0.0.1 for the tests: every path serves the same video bytes, with Range
 * requests answered 206, but for paths under /missing, which answer 404. While gate is set, a whole
 * response stops after half the video until the gate opens.
 */
class VideoServer {
    final byte[] video = new byte[200000];
    volatile CountDownLatch gate;
    private final HttpServer server;

    VideoServer() throws IOException {
        new Random(7).nextBytes(video);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestURI().getPath().startsWith("/missing")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
            exchange.sendResponseHeaders(range == null ? 200 : 206, video.length - from);
            OutputStream out = exchange.getResponseBody();
            CountDownLatch waitFor = gate;
            if (waitFor != null && from == 0) {
                out.write(video, 0, video.length / 2);
                out.flush();
                waitFor.await(20, TimeUnit.SECONDS);
                from = video.length / 2;
            }
            out.write(video, from, video.length - from);
        } catch (IOException | InterruptedException e) {
            // The client went away (a paused download).
        } finally {
            exchange.close();
        }
    }
}
