/*
 * Stand-in for the update servers that the app talks to (firmware and COTA/PARA check and file
 * lists, changelogs, accessory and resource search, plugins, surveys, report upload). It is a
 * small HTTP server on 127.0.0.1; each part registers the requests it answers, computed from the
 * data the caller gives it. The app reaches it through the server URL setting
 * (UpdateSettings.KEY_SERVER_URL).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class LocalUpdateServer {
    /**
     * Answers one request; returns the response body, or null for 404.
     */
    public interface Route {
        String answer(String method, String path, String query, String body);
    }

    /**
     * Answers one request with raw bytes (a package); returns the body, or null for 404.
     */
    public interface BytesRoute {
        byte[] answer(String method, String path, String query, String body);
    }

    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;

    private final List<String> requests = new CopyOnWriteArrayList<>();

    private final Map<String, CountDownLatch> heldPaths = new ConcurrentHashMap<>();

    private LocalUpdateServer(HttpServer server) {
        this.server = server;
    }

    public static LocalUpdateServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        LocalUpdateServer local = new LocalUpdateServer(http);
        http.start();
        return local;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Serves every path that starts with pathPrefix.
     */
    public LocalUpdateServer route(String pathPrefix, Route route) {
        return route(pathPrefix, JSON, route);
    }

    /**
     * Serves every path that starts with pathPrefix with the text the route gives, as contentType
     * (a page: "text/html; charset=utf-8").
     */
    public LocalUpdateServer route(String pathPrefix, String contentType, Route route) {
        server.createContext(pathPrefix, exchange -> serve(exchange, contentType, (method, path, query, body) -> {
            String answer = route.answer(method, path, query, body);
            return answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
        }));
        return this;
    }

    /**
     * Serves every path that starts with pathPrefix with the bytes the route gives.
     */
    public LocalUpdateServer routeBytes(String pathPrefix, BytesRoute route) {
        server.createContext(pathPrefix, exchange -> serve(exchange, JSON, route));
        return this;
    }

    /**
     * The answer to path is sent half at first and the rest once the gate opens (at most a
     * minute), as over a slow line.
     */
    public LocalUpdateServer holdRest(String path, CountDownLatch gate) {
        heldPaths.put(path, gate);
        return this;
    }

    /**
     * The requests served so far, as "METHOD path".
     */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange, String contentType, BytesRoute route) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        byte[] answer = route.answer(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                read(exchange.getRequestBody()));
        byte[] bytes = answer == null ? new byte[0] : answer;
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        CountDownLatch gate = heldPaths.get(path);
        try (OutputStream out = exchange.getResponseBody()) {
            int first = gate == null ? bytes.length : bytes.length / 2;
            out.write(bytes, 0, first);
            out.flush();
            if (gate != null) {
                gate.await(1, TimeUnit.MINUTES);
            }
            out.write(bytes, first, bytes.length - first);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
