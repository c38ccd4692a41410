/*
 * Stand-in for the CRM backend, which is not here: a small working replacement on the JDK's HTTP
 * server. It holds its data in memory and answers the endpoints and cmds that the app calls. Each
 * area of the app installs its routes from its own *Api class (see the list in the constructor).
 * Start it with CrmServer.start(port); the app's client_config.properties points at 127.0.0.1.
 */
package crmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CrmServer {

    /** The port that src/main/assets/client_config.properties names. */
    public static final int PORT = 18080;

    public interface Route {
        Object handle(Req req) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    /** Routes keyed by the "cmd" parameter of a shared path, e.g. cmds.get("/inf/sync/d.xt").get("sync_d_ord_base"). */
    private final Map<String, Map<String, Route>> cmds = new ConcurrentHashMap<String, Map<String, Route>>();
    /** Anything an area keeps between requests: area name to its state object. */
    public final Map<String, Object> state = new ConcurrentHashMap<String, Object>();

    private CrmServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        // Each area installs its routes here, one line each.
        // area: start
        StartApi.install(this);
        // area: home
        HomeApi.install(this);
        // area: orders
        OrderApi.install(this);
        // area: leads
        JiKeApi.install(this);
        // area: reports
        DayrepApi.install(this);
        // area: quick capture
        SuJiApi.install(this);
        // area: customers
        CustomerApi.install(this);
        // area: telephony
        CtiApi.install(this);
        // area: shake
        ShakeApi.install(this);
        // area: business cards
        // area: push
        PushApi.install(this);
        // area: older version
        OlderApi.install(this);
    }

    public static CrmServer start(int port) throws IOException {
        CrmServer s = new CrmServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Route r) {
        routes.put(path, r);
    }

    /** A route chosen by the request's "cmd" parameter (or another parameter named by key). */
    public void cmd(String path, String cmd, Route r) {
        cmds.computeIfAbsent(path, k -> new ConcurrentHashMap<String, Route>()).put(cmd, r);
    }

    @SuppressWarnings("unchecked")
    public <T> T state(String name, java.util.function.Supplier<T> make) {
        return (T) state.computeIfAbsent(name, k -> make.get());
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        int code = 200;
        String type = "text/plain; charset=utf-8";
        try {
            Req req = Req.read(ex);
            StartApi.openAction(req);
            CustomerApi.openUpload(req);
            Route r = null;
            Map<String, Route> byCmd = cmds.get(req.path);
            if (byCmd != null) {
                for (String key : new String[]{"cmd", "key", "option", "action"}) {
                    String v = req.param(key);
                    if (v != null && byCmd.containsKey(v)) {
                        r = byCmd.get(v);
                        break;
                    }
                }
            }
            if (r == null) r = routes.get(req.path);
            Object res = r == null ? null : r.handle(req);
            if (r == null) {
                code = 404;
                out = ("no route " + req.path).getBytes(StandardCharsets.UTF_8);
            } else if (res instanceof byte[]) {
                out = (byte[]) res;
                type = "application/octet-stream";
            } else {
                out = String.valueOf(res).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** One request: its path, its parameters (query, url-encoded form and multipart fields) and uploaded files. */
    public static final class Req {
        public String path;
        public String method;
        public byte[] body;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.path = ex.getRequestURI().getPath();
            r.method = ex.getRequestMethod();
            for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet())
                r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            r.body = readAll(ex.getRequestBody());
            String ct = r.headers.get("content-type");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                Multipart.parse(r.body, ct, r.params, r.files);
            } else if (ct == null || ct.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(r.body, StandardCharsets.UTF_8), r.params);
            }
            return r;
        }

        static void parseQuery(String q, Map<String, String> into) {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i);
                String v = i < 0 ? "" : kv.substring(i + 1);
                try {
                    into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                    into.put(k, v);
                }
            }
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
            return bo.toByteArray();
        }
    }
}
