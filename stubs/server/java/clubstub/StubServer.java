/*
 * Stand-in for the club's web services (and the main club directory service), not the real one.
 * StubServer: a small loopback HTTP server answering every path the two apps (atletiek, voetbal) call.
 *
 *   MAIN  = http://127.0.0.1:18086/main/                  getClubs.php, getClub.php
 *   CLUB  = http://127.0.0.1:18086/<slug>/webservice/     <name>.php   (slug: atletiek | voetbal)
 *   IMG   = http://127.0.0.1:18086/img/<kind>/<id>.png    generated placeholder PNGs
 */
package clubstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;


import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {
    static final String JSON = "application/json; charset=UTF-8";
    static final String TEXT = "text/plain; charset=UTF-8";
    static final String HTML = "text/html; charset=UTF-8";
    private static final Object LOCK = new Object();
    private static HttpServer server;
    private static boolean loaded;

    private StubServer() {
    }

    /** A handler for one path; returns a JSONObject/JSONArray (JSON), a String (exact plain text) or a Reply. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A raw reply: status, content type, body. */
    record Reply(int status, String type, byte[] body) {
        static Reply html(int status, String html) {
            return new Reply(status, HTML, html.getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, String message) {
            return new Reply(status, JSON, Store.obj("error", message).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request: club slug (null for MAIN), Host, and the query + form parameters. */
    static final class Req {
        final String slug;
        final String host;
        final Map<String, String> p;

        Req(String slug, String host, Map<String, String> p) {
            this.slug = slug;
            this.host = host;
            this.p = p;
        }

        boolean has(String k) {
            return p.containsKey(k);
        }

        String s(String k) {
            String v = p.get(k);
            return v == null || v.equals("null") ? "" : v;
        }

        int i(String k) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean b(String k) {
            return s(k).equalsIgnoreCase("true") || s(k).equals("1");
        }

        String base() {
            return "http://" + host;
        }

        String club() {
            return base() + "/" + slug + "/webservice/";
        }
    }

    /** Starts the server once per JVM (later calls do nothing); loopback only, daemon threads. */
    public static synchronized void start() {
        ensureLoaded();
        if (server != null) return;
        int port = Integer.getInteger("stub.port", 18086);
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("club stub cannot bind 127.0.0.1:" + port, e);
        }
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "club-stub");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", StubServer::serve);
        server.start();
    }

    /** Reloads the seed data: every table back to its seed state (dates relative to today). */
    public static synchronized void reset() {
        synchronized (LOCK) {
            Store.load();
            loaded = true;
        }
    }

    private static void ensureLoaded() {
        synchronized (LOCK) {
            if (!loaded) {
                Store.load();
                loaded = true;
            }
        }
    }

    /** The live rows of a table (e.g. "prestaties", "wedstrijdevents", "devices"); for tests to inspect. */
    public static JSONArray table(String name) {
        ensureLoaded();
        synchronized (LOCK) {
            return Store.table(name);
        }
    }

    /** http://127.0.0.1:&lt;port&gt; */
    public static String baseUrl() {
        return "http://127.0.0.1:" + Integer.getInteger("stub.port", 18086);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Club stand-in server running: " + baseUrl() + "/main/  (clubs: "
                + baseUrl() + "/atletiek/webservice/ and " + baseUrl() + "/voetbal/webservice/)");
        new CountDownLatch(1).await();
    }

    // ---- HTTP plumbing -------------------------------------------------------------------

    private static void serve(HttpExchange ex) {
        Reply reply;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, params);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) parse(new String(body, StandardCharsets.ISO_8859_1), formCharset(ex), params);
            String[] parts = ex.getRequestURI().getPath().replaceAll("^/+", "").split("/");
            synchronized (LOCK) {
                reply = toReply(route(parts, host, params));
            }
        } catch (Exception e) {
            reply = Reply.error(500, e.toString());
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            if (reply.body().length > 0) ex.getResponseBody().write(reply.body());
        } catch (IOException e) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private static Object route(String[] parts, String host, Map<String, String> params) throws Exception {
        if (parts.length == 2 && parts[0].equals("main")) {
            Handler h = ClubApi.MAIN.get(parts[1]);
            return h == null ? Reply.error(404, "unknown main call " + parts[1]) : h.handle(new Req(null, host, params));
        }
        if (parts.length == 3 && parts[0].equals("img")) {
            return Pages.image(parts[1], parts[2]);
        }
        if (parts.length == 3 && parts[1].equals("webservice")) {
            if (Store.where("apps", "clubassistent_site", parts[0]).isEmpty()) return Reply.error(404, "unknown club " + parts[0]);
            Handler h = ClubApi.CLUB.get(parts[2]);
            return h == null ? Reply.error(404, "unknown club call " + parts[2]) : h.handle(new Req(parts[0], host, params));
        }
        return Reply.error(404, "unknown path");
    }

    private static Reply toReply(Object out) {
        if (out instanceof Reply r) return r;
        if (out instanceof JSONObject || out instanceof JSONArray) {
            return new Reply(200, JSON, out.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, TEXT, String.valueOf(out).getBytes(StandardCharsets.UTF_8));
    }

    /** Form bodies: the Content-Type charset if given, else ISO-8859-1 (Apache HttpClient's default). */
    private static Charset formCharset(HttpExchange ex) {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null) {
            for (String part : ct.split(";")) {
                String t = part.trim();
                if (t.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(t.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException e) {
                        break;
                    }
                }
            }
        }
        return StandardCharsets.ISO_8859_1;
    }

    private static void parse(String raw, Charset cs, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k, cs), decode(v, cs));
        }
    }

    private static String decode(String s, Charset cs) {
        try {
            return URLDecoder.decode(s, cs);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
