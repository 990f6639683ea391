package com.drarefen.stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Request and answer helpers shared by the stand-in servers, and the base class that binds one of
 * them to a port of this machine.
 */
public final class Http {

    private Http() {
    }

    public static final String JSON = "application/json; charset=utf-8";
    public static final String XML = "text/xml; charset=utf-8";

    /** The status and body of an answer. */
    public record Answer(int status, String contentType, byte[] body) {

        public static Answer json(int status, Object value) {
            return new Answer(status, JSON, Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Answer xml(int status, String text) {
            return new Answer(status, XML, text.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer empty(int status) {
            return new Answer(status, null, new byte[0]);
        }
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Decodes an application/x-www-form-urlencoded text or a query string. */
    public static Map<String, String> form(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    public static Map<String, String> query(HttpExchange exchange) {
        return form(exchange.getRequestURI().getRawQuery());
    }

    /** The bearer token of the Authorization header, or null. */
    public static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String token = header.substring(7).trim();
        return token.isEmpty() ? null : token;
    }

    static void send(HttpExchange exchange, Answer answer) throws IOException {
        if (answer.contentType() != null) exchange.getResponseHeaders().set("Content-Type", answer.contentType());
        boolean noBody = answer.body().length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(answer.status(), noBody ? -1 : answer.body().length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body());
            }
        }
        exchange.close();
    }

    /**
     * One stand-in server on 127.0.0.1: subclasses answer each request in {@link #answer}; a
     * thrown exception becomes an HTTP 500 with its message.
     */
    public abstract static class Server implements HttpHandler, AutoCloseable {

        private HttpServer server;
        private ExecutorService executor;

        /** Starts listening on the port (0 picks a free one) and returns this. */
        public Server start(int port) throws IOException {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            executor = Executors.newFixedThreadPool(4);
            server.setExecutor(executor);
            server.createContext("/", this);
            server.start();
            return this;
        }

        /** The address the app's URL setting takes, e.g. http://127.0.0.1:41234 (no final slash). */
        public String baseUrl() {
            InetSocketAddress address = server.getAddress();
            return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
        }

        @Override
        public void close() {
            if (server != null) server.stop(0);
            if (executor != null) executor.shutdownNow();
        }

        @Override
        public final void handle(HttpExchange exchange) throws IOException {
            Answer answer;
            try {
                answer = answer(exchange);
            } catch (Exception e) {
                answer = new Answer(500, "text/plain; charset=utf-8",
                        String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            send(exchange, answer);
        }

        protected abstract Answer answer(HttpExchange exchange) throws Exception;
    }
}
