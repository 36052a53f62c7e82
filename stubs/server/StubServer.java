/*
 * Stand-in for the app's server, which cannot be had here. Plain Java on the JDK's
 * com.sun.net.httpserver: state in memory, seeded from seed.json in this folder, one source file
 * per area, replies computed from the request and the state. Listens on 127.0.0.1 only.
 * Run alone: see the README.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {

    /** Answers one request; the returned value is written as JSON (a String is written as is). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    public static final String SEED = "stubs/server/seed.json";

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> needsLogin = new HashMap<>();
    /** Session cookie value to the logged-in user's session. */
    public final Map<String, Session> sessions = new HashMap<>();
    /** The whole state: the seed's tables, changed by the requests. */
    public JsonObject db;

    public StubServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        Core.register(this);
        Labour.register(this);
        WorkSchedule.register(this);
        Warehouse.register(this);
        Shipping.register(this);
        Packing.register(this);
        Grower.register(this);
        Harvest.register(this);
        Devices.register(this);
    }

    /** Reloads the seed, dropping every change and session. */
    public synchronized void reset() throws IOException {
        File seed = new File(System.getProperty("stubserver.seed", SEED));
        db = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        sessions.clear();
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    /** A path that answers {"isLoggedIn": false} without a valid session. */
    public void route(String path, Handler h) {
        routes.put(path, h);
        needsLogin.put(path, true);
    }

    /** A path that answers without a session. */
    public void publicRoute(String path, Handler h) {
        routes.put(path, h);
        needsLogin.put(path, false);
    }

    // ---- state helpers shared by the areas ----

    /** The array named name in the state, created when missing. */
    public JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** The next free integer id of a table, read from its idKey field. */
    public int nextId(String table, String idKey) {
        int max = 0;
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(idKey) && !o.get(idKey).isJsonNull()) {
                try {
                    max = Math.max(max, Integer.parseInt(o.get(idKey).getAsString()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return max + 1;
    }

    /** The first row of a table whose key equals value (compared as strings), or null. */
    public JsonObject find(String table, String key, String value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    /** Every row of a table whose key equals value (compared as strings). */
    public List<JsonObject> filter(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) out.add(o);
        }
        return out;
    }

    /** Removes the rows of a table whose key equals value; true when one was removed. */
    public boolean remove(String table, String key, String value) {
        JsonArray t = table(table);
        boolean removed = false;
        for (int i = t.size() - 1; i >= 0; i--) {
            JsonObject o = t.get(i).getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) {
                t.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /**
     * One page of rows for a list screen: 10 rows from the request's start. A list that shows a
     * placeholder row counts it in start, so its rows begin one earlier.
     */
    public static List<JsonObject> page(List<JsonObject> rows, Req r, boolean placeholderRow) {
        int start = Math.max(0, r.getInt("start", 0) - (placeholderRow ? 1 : 0));
        return rows.subList(Math.min(start, rows.size()), Math.min(start + 10, rows.size()));
    }

    /** The row of a table whose key equals value in the given organisation, or null. */
    public JsonObject findInOrg(String table, String key, String value, String org) {
        for (JsonObject row : filter(table, key, value)) {
            if (str(row, "org_id").equals(org)) return row;
        }
        return null;
    }

    /** The labelKey of the row whose key equals id, or "" for an empty id or no such row. */
    public String label(String table, String key, String id, String labelKey) {
        JsonObject row = id.isEmpty() ? null : find(table, key, id);
        return row == null ? "" : str(row, labelKey);
    }

    /** The units of one type, unit id to label. */
    public JsonObject units(String type) {
        return map(filter("units", "unit_type", type), "unit_id", "unit_label");
    }

    /** An object of the rows' idKey values to their labelKey values (rows: a table or a filter of one). */
    public static JsonObject map(Iterable<?> rows, String idKey, String labelKey) {
        JsonObject out = new JsonObject();
        for (Object row : rows) out.addProperty(str((JsonObject) row, idKey), str((JsonObject) row, labelKey));
        return out;
    }

    /** A wizard's event data, sent as the JSON string aEventData; empty when missing. */
    public static JsonObject eventData(Req r) {
        JsonElement data = r.json("aEventData");
        return data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
    }

    /** The time now, in seconds. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.add(String.valueOf(keyValues[i]), GSON.toJsonTree(keyValues[i + 1]));
        }
        return o;
    }

    public static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // ---- HTTP ----

    private synchronized void serve(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json";
        try {
            Req r = new Req(this, ex);
            Handler h = routes.get(ex.getRequestURI().getPath());
            Object reply;
            if (h == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            } else if (needsLogin.get(ex.getRequestURI().getPath()) && r.session == null) {
                reply = obj("isLoggedIn", false);
            } else {
                reply = h.handle(r);
            }
            Devices.seen(this, r);
            if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = "image/png";
            } else {
                out = (reply instanceof String ? (String) reply : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
            }
            if (r.newCookie != null) ex.getResponseHeaders().add("Set-Cookie", "STUBSESSID=" + r.newCookie + "; Path=/");
        } catch (Exception e) {
            out = GSON.toJson(obj("exception", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A logged-in user's session. */
    public static class Session {
        public JsonObject user;
        public int orgId;

        Session(JsonObject user, int orgId) {
            this.user = user;
            this.orgId = orgId;
        }
    }

    /** One request: the query string and the form body (or multipart parts) together. */
    public static class Req {
        final StubServer server;
        public final Map<String, List<String>> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public Session session;
        String newCookie;

        Req(StubServer server, HttpExchange ex) throws IOException {
            this.server = server;
            parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9));
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            }
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String c : cookies.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("STUBSESSID")) session = server.sessions.get(kv[1]);
                }
            }
        }

        /** Starts a session for user in org, sent back as the session cookie. */
        public void login(JsonObject user, int orgId) {
            newCookie = UUID.randomUUID().toString();
            session = new Session(user, orgId);
            server.sessions.put(newCookie, session);
        }

        public String get(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(v.size() - 1);
        }

        public String get(String name, String def) {
            String v = get(name);
            return v == null ? def : v;
        }

        public int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (Exception e) {
                return def;
            }
        }

        /** The values of an array param, sent as repeated name[] fields. */
        public List<String> getList(String name) {
            List<String> v = params.get(name + "[]");
            return v == null ? new ArrayList<String>() : v;
        }

        /** The current organisation: the org_id field, else the session's. */
        public int orgId() {
            return getInt("org_id", session == null ? 0 : session.orgId);
        }

        /** The current organisation as text, as rows hold it in org_id. */
        public String org() {
            return String.valueOf(orgId());
        }

        /** The JSON value of a param sent as a JSON string. */
        public JsonElement json(String name) {
            String v = get(name);
            return v == null ? null : JsonParser.parseString(v);
        }

        private void parseQuery(String q) throws IOException {
            if (q == null || q.isEmpty()) return;
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                String k = URLDecoder.decode(kv[0], "UTF-8");
                String v = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + boundary)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                int n = head.indexOf("name=\"");
                if (n < 0) continue;
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                if (head.contains("filename=")) {
                    files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.computeIfAbsent(name, x -> new ArrayList<>())
                            .add(new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
            return bos.toByteArray();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println("Server stand-in listening on " + s.url());
    }
}
