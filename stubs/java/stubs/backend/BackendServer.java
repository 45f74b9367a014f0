// Stands for the app's own HTTP API server (the host api.NourishApi talks to): a small JSON server
// on 127.0.0.1 with an in-memory Store. Routes are "METHOD /path/{param}" -> handler; each area
// registers its own (AccountRoutes for sign-in, account, push and app updates).
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class BackendServer {

    /** A route's work: returns a JSONObject, a JSONArray or a {@link Reply}; throws {@link ApiError}. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** An error reply: {"message": ...} with a 4xx status. */
    public static final class ApiError extends RuntimeException {
        public final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A reply that is not JSON: a page, a redirect or raw bytes. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final String location;

        public Reply(int status, String contentType, byte[] body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }

        public static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
        }

        public static Reply redirect(String location) {
            return new Reply(302, "text/plain; charset=utf-8", new byte[0], location);
        }
    }

    public final class Request {
        public final String method, path;
        public final Map<String, String> params, query;
        public final HttpExchange exchange;
        private final byte[] body;
        private JSONObject json;

        Request(HttpExchange exchange, String path, Map<String, String> params, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
            this.params = params;
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
            this.body = body;
        }

        public Store store() {
            return store;
        }

        /** The body as sent, for routes that take something other than a JSON object. */
        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON body; an empty body reads as {}. */
        public JSONObject json() {
            if (json == null) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                try {
                    json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                } catch (Exception e) {
                    throw new ApiError(400, "The request body is not a JSON object");
                }
            }
            return json;
        }

        public String bearerToken() {
            String h = exchange.getRequestHeaders().getFirst("Authorization");
            return h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : null;
        }

        /** The signed-in user, or null when no known token was sent. */
        public Store.User userOrNull() {
            return store.userByToken(bearerToken());
        }

        /** The signed-in user; a missing or unknown token is a 401. */
        public Store.User user() {
            Store.User u = userOrNull();
            if (u == null) throw new ApiError(401, "Please sign in again");
            return u;
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/", -1);
            this.handler = handler;
        }

        /** The {params} of a matching path, or null. */
        Map<String, String> match(String[] segments) {
            if (segments.length != parts.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{") && parts[i].endsWith("}")) {
                    if (segments[i].isEmpty()) return null;
                    params.put(parts[i].substring(1, parts[i].length() - 1), segments[i]);
                } else if (!parts[i].equals(segments[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final Store store;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();

    private BackendServer(Store store, HttpServer server, ExecutorService executor) {
        this.store = store;
        this.server = server;
        this.executor = executor;
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one) with an empty store and every area's routes. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        BackendServer s = new BackendServer(new Store(), http, pool);
        AccountRoutes.register(s);
        TrainingRoutes.register(s);
        ProgressRoutes.register(s);
        RemindersHealthRoutes.register(s);
        CoachRoutes.register(s);
        FoodRoutes.register(s);
        http.createContext("/", s::serve);
        http.setExecutor(pool);
        http.start();
        return s;
    }

    /** Adds a route: method "GET", "POST", ...; pattern like "/api/items/{id}". */
    public BackendServer route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
        return this;
    }

    public Store store() {
        return store;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String rawPath = ex.getRequestURI().getRawPath();
            String[] raw = rawPath.substring(1).split("/", -1);
            String[] segments = new String[raw.length];
            for (int i = 0; i < raw.length; i++) segments[i] = URLDecoder.decode(raw[i], StandardCharsets.UTF_8);
            Object result = null;
            boolean pathKnown = false, served = false;
            for (Route r : routes) {
                Map<String, String> params = r.match(segments);
                if (params == null) continue;
                pathKnown = true;
                if (!r.method.equals(ex.getRequestMethod())) continue;
                Request req = new Request(ex, "/" + String.join("/", segments), params, body);
                // One request at a time touches the store.
                synchronized (store) {
                    result = r.handler.handle(req);
                }
                served = true;
                break;
            }
            if (!served) {
                throw pathKnown ? new ApiError(405, "Method not allowed") : new ApiError(404, "Not found");
            }
            if (result instanceof Reply) {
                Reply reply = (Reply) result;
                status = reply.status;
                if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
                send(ex, status, reply.contentType, reply.body);
            } else {
                status = 200;
                send(ex, status, "application/json; charset=utf-8", String.valueOf(result == null ? "{}" : result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (ApiError e) {
            status = e.status;
            sendError(ex, status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            sendError(ex, status, "Server error: " + e);
        } finally {
            System.err.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " -> " + status);
            ex.close();
        }
    }

    private static void sendError(HttpExchange ex, int status, String message) throws IOException {
        JSONObject o = new JSONObject();
        try {
            o.put("message", message);
        } catch (Exception ignored) {
        }
        send(ex, status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /**
     * Serves until killed: {@code BackendServer [port] [apk-file version-name [notes]]}. With an
     * APK file the store starts with that release published.
     */
    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 2) {
            s.store().publishRelease(args[2], args.length > 3 ? args[3] : "", Files.readAllBytes(Paths.get(args[1])));
        }
        System.out.println(s.url());
        System.out.flush();
    }
}
