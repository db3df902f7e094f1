// Stand-in of the school ERP's REST backend: an HTTPS server (JDK HttpsServer) on 127.0.0.1:443
// that answers the app's requests from an in-memory store seeded from stubs/backend/data.json.
//
// Run alone (as root, for port 443), from the project root:
//   javac -d /tmp/standin stubs/backend/backend/*.java
//   java -Dstandin.keystore=target/test-tls/server.p12 -Dstandin.data=stubs/backend/data.json \
//        -cp /tmp/standin backend.BackendStandIn
// The keystore is a PKCS12 file with password "changeit" (the build makes target/test-tls/server.p12
// with keytool). The placeholder hosts reach it through the build's hosts file
// (-Djdk.net.hosts.file), or e.g. curl -k --resolve portal.example:443:127.0.0.1.
//
// From tests: BackendStandIn.start() (once per JVM; later calls do nothing), stop(), store() and
// reset() (back to the seed). The server and its state live in the copy of this class loaded by
// the system class loader, so every Robolectric sandbox sees the same server and store.
//
// Every request but the few the app sends "without header" must carry
// "Authorization: <tokenType> <accessToken>" matching users[].token in the store; the token's user
// is the current user. Otherwise the reply is 401 with the body the app treats as an expired session.
// Endpoints: one small handler each (see LoginEndpoints), registered in the static block below.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static backend.Json.obj;

public final class BackendStandIn {

    /** Answers one request; returns a Map/List (sent as JSON, status 200) or a Reply. */
    public interface Handler {
        Object handle(Request r, Store s) throws Exception;
    }

    /** One configCode of POST rest/cb/executeBasicSearch: the rows matching the search criteria. */
    public interface Search {
        List<Map<String, Object>> rows(Map<String, List<Object>> criteria, Request r, Store s);
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> vars = new HashMap<>();
        /** The file parts of a multipart body by field name: {fileName, bytes}. */
        public final Map<String, Map<String, Object>> files = new HashMap<>();
        public Object body;
        public byte[] raw = new byte[0]; // the body as sent
        public Map<String, Object> user;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        /** A parameter the request must carry: 400 without it. */
        public String need(String name) {
            String v = param(name);
            if (v == null) throw fail(400, "Missing parameter " + name);
            return v;
        }

        /** The JSON object body: 400 without it. */
        @SuppressWarnings("unchecked")
        public Map<String, Object> json() {
            if (!(body instanceof Map)) throw fail(400, "Expected a JSON object body");
            return (Map<String, Object>) body;
        }
    }

    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(int status, Object value) {
            return new Reply(status, "application/json;charset=UTF-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Reply reply;

        Fail(Reply reply) {
            super("HTTP " + reply.status);
            this.reply = reply;
        }
    }

    public static Fail fail(int status, String message) {
        return new Fail(Reply.json(status, obj("message", message)));
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.parts = normalise(path).split("/");
            this.open = open;
            this.handler = handler;
        }
    }

    private static final List<Route> ROUTES = new ArrayList<>();
    private static final Map<String, Search> SEARCHES = new HashMap<>();

    /** Adds a route; method "*" takes any method, a "{name}" segment is a path variable. */
    public static void route(String method, String path, boolean open, Handler handler) {
        ROUTES.add(new Route(method, path, open, handler));
    }

    public static void get(String path, Handler handler) {
        route("GET", path, false, handler);
    }

    public static void post(String path, Handler handler) {
        route("POST", path, false, handler);
    }

    public static void search(String configCode, Search search) {
        SEARCHES.put(configCode, search);
    }

    static {
        post("rest/cb/executeBasicSearch", BackendStandIn::executeBasicSearch);
        post("rest/file/uploadTemp", (r, s) -> obj("path", upload(r, s, "file", true), "fileName", r.files.get("file").get("fileName")));
        get("rest/documents/downloadFile/{id}", BackendStandIn::downloadFile);
        LoginEndpoints.register();
        DashboardEndpoints.register();
        AttendanceEndpoints.register();
        CoursesExamEndpoints.register();
        LearningEndpoints.register();
        FeesEndpoints.register();
        ProfileEndpoints.register();
        RequestEndpoints.register();
        ReRegistrationEndpoints.register();
        ServicesEndpoints.register();
        VoiceEndpoints.register();
    }

    // ---------------------------------------------------------------- the API tests use

    /** Starts the server once per JVM; later calls do nothing while it runs. */
    public static void start() {
        call("startHere");
    }

    public static void stop() {
        call("stopHere");
    }

    /** Puts the store back to the seed in data.json. */
    public static void reset() {
        call("resetHere");
    }

    @SuppressWarnings("unchecked")
    public static Store store() {
        return new Store((Map<String, Object>) call("rootHere"));
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        start();
        System.out.println("Backend stand-in on https://127.0.0.1:443/ with " + dataFile());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- state (in the system class loader's copy)

    private static HttpsServer server;
    private static Map<String, Object> root;
    private static boolean verbose;

    private static Object call(String name) {
        Class<?> home;
        try {
            home = Class.forName(BackendStandIn.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            home = BackendStandIn.class;
        }
        try {
            Method m = home.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized Object startHere() throws Exception {
        if (server != null) return null;
        rootHere();
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 443), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(tls));
        s.createContext("/", BackendStandIn::serve);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        return null;
    }

    private static synchronized Object stopHere() {
        if (server != null) server.stop(0);
        server = null;
        return null;
    }

    private static synchronized Object rootHere() throws IOException {
        if (root == null) {
            root = new LinkedHashMap<>();
            resetHere();
        }
        return root;
    }

    @SuppressWarnings("unchecked")
    private static synchronized Object resetHere() throws IOException {
        if (root == null) return rootHere();
        Map<String, Object> seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(dataFile())), StandardCharsets.UTF_8));
        synchronized (root) {
            root.clear();
            root.putAll(seed);
        }
        return root;
    }

    private static String dataFile() {
        return System.getProperty("standin.data", "stubs/backend/data.json");
    }

    // ---------------------------------------------------------------- serving

    private static void serve(HttpExchange x) {
        Reply reply;
        try {
            reply = dispatch(x);
        } catch (Fail f) {
            reply = f.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, obj("message", String.valueOf(e)));
        }
        if (verbose) System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + reply.status);
        try {
            x.getResponseHeaders().set("Content-Type", reply.type);
            x.getResponseHeaders().set("Connection", "close"); // no pooled connection outlives stop()
            x.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) x.getResponseBody().write(reply.body);
        } catch (IOException ignored) {
            // the client went away
        } finally {
            x.close();
        }
    }

    private static Reply dispatch(HttpExchange x) throws Exception {
        URI uri = x.getRequestURI();
        // A request line such as "//rest/users/x" reads as host "rest" and path "/users/x".
        String path = normalise((uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath());
        Request r = new Request(x.getRequestMethod(), path);
        synchronized (root) { // every request is logged in the store's "requests", for tests
            Store.items(root.computeIfAbsent("requests", k -> new ArrayList<>())).add(obj("method", r.method, "path", path));
            // the path a test puts under "held" is answered once the test removes it (a late reply); others go on meanwhile
            while (path.equals(root.get("held"))) root.wait(10);
        }
        readForm(uri.getRawQuery(), r.params);
        byte[] raw;
        try (InputStream in = x.getRequestBody()) {
            raw = in.readAllBytes();
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        r.raw = raw;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            readForm(text, r.params);
        } else if (type.startsWith("multipart/form-data")) {
            readMultipart(raw, type, r);
        } else if (text.startsWith("{") || text.startsWith("[")) {
            r.body = Json.parse(text);
        }
        Route route = match(r);
        if (route == null) return Reply.json(404, obj("message", "No such endpoint: /" + path));
        Store store = new Store(root);
        synchronized (root) {
            String auth = x.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.trim().contains(" ")) {
                String[] t = auth.trim().split("\\s+", 2);
                r.user = store.userByToken(t[0], t[1]);
            }
            if (!route.open && r.user == null) {
                return Reply.json(401, obj("error", "invalid_token",
                        "error_message", "Your session has expired. Please log in again."));
            }
            Object result = route.handler.handle(r, store);
            return result instanceof Reply ? (Reply) result : Reply.json(200, result);
        }
    }

    private static Route match(Request r) {
        String[] parts = r.path.split("/");
        for (Route route : ROUTES) {
            if (route.parts.length != parts.length || !(route.method.equals("*") || route.method.equals(r.method))) continue;
            Map<String, String> vars = new HashMap<>();
            boolean ok = true;
            for (int k = 0; k < parts.length && ok; k++) {
                String p = route.parts[k];
                if (p.startsWith("{") && p.endsWith("}")) vars.put(p.substring(1, p.length() - 1), decode(parts[k]));
                else ok = p.equals(parts[k]);
            }
            if (ok) {
                r.vars.putAll(vars);
                return route;
            }
        }
        return null;
    }

    /** Drops the leading and trailing slashes and folds repeated ones ("//rest/x/" gives "rest/x"). */
    static String normalise(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    private static void readForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) into.put(decode(pair), "");
            else into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    /** Text parts go into the parameters, file parts (those with a filename) into files. */
    private static void readMultipart(byte[] raw, String type, Request r) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2)); // drops the CRLF before the next boundary
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) r.files.put(name.group(1), obj("fileName", file.group(1), "bytes", bytes));
            else r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- shared handlers

    /** POST rest/cb/executeBasicSearch?page&start&limit: the body's configCode picks the search. */
    private static Object executeBasicSearch(Request r, Store s) {
        Map<String, Object> body = r.json();
        Search search = SEARCHES.get(Store.text(body, "configCode"));
        if (search == null) throw fail(404, "No search " + Store.text(body, "configCode"));
        Map<String, List<Object>> criteria = new HashMap<>();
        for (Object c : Store.items(body.get("searchCriterias"))) {
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) c;
            criteria.put(Store.text(m, "paramCode"), Store.items(m.get("paramValues")));
        }
        List<Map<String, Object>> rows = search.rows(criteria, r, s);
        return obj("rows", page(rows, r), "total", rows.size());
    }

    /**
     * Stores the multipart file part named part in files under /temp/<entityId or user>/<time>/<name>
     * and gives its path; "" when the part is absent and not required (else 400).
     */
    public static String upload(Request r, Store s, String part, boolean required) {
        Map<String, Object> f = r.files.get(part);
        if (f == null) {
            if (required) throw fail(400, "No " + part + " part");
            return "";
        }
        byte[] bytes = (byte[]) f.get("bytes");
        if (bytes.length == 0) throw fail(400, "The file " + f.get("fileName") + " is empty");
        String owner = r.param("entityId") != null ? r.param("entityId") : Store.text(r.user, "id");
        String path = "/temp/" + owner + "/" + System.nanoTime() + "/" + f.get("fileName");
        s.insert("files", obj("path", path, "contentType", "application/octet-stream", "name", f.get("fileName"),
                "base64", Base64.getEncoder().encodeToString(bytes), "uploadedBy", r.user.get("id")));
        return path;
    }

    /** GET rest/documents/downloadFile/{id}: a stored document (attachments) by its id or encrypted id. */
    private static Object downloadFile(Request r, Store s) {
        Map<String, Object> d = s.byId("attachments", r.vars.get("id"));
        if (d == null) d = s.find("attachments", "encryptedId", r.vars.get("id"));
        if (d == null) throw fail(404, "No document " + r.vars.get("id"));
        return new Reply(200, Store.text(d, "contentType"), Base64.getDecoder().decode(Store.text(d, "base64")));
    }

    /** The rows from the "start" parameter on, at most "limit" of them (-1 or none: all). */
    public static <T> List<T> page(List<T> rows, Request r) {
        int start = r.param("start") == null ? 0 : Integer.parseInt(r.param("start"));
        int limit = r.param("limit") == null ? -1 : Integer.parseInt(r.param("limit"));
        int from = Math.min(start, rows.size());
        int to = limit < 0 ? rows.size() : Math.min(rows.size(), from + limit);
        return new ArrayList<>(rows.subList(from, to));
    }

    /** True when the criterion is absent or empty, or one of its values is this one. */
    public static boolean matches(List<Object> values, Object actual) {
        if (values == null || values.isEmpty()) return true;
        for (Object v : values) {
            if (Store.same(v, actual)) return true;
        }
        return false;
    }
}
