package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the school's backend web API, which can't be had: a small HTTP server on localhost
 * that answers every URL the app calls from tables of rows. The rows are loaded from the seed data
 * files in stubs/server/seed/ (a table may take rows from several files) and live in memory:
 * selects filter them by the posted values, inserts add rows, updates change them, deletes remove
 * them. Replies are JSON objects with "success" 1 or 0, "message" and arrays named by the tables.
 * It also serves the pictures and files the app links to from stubs/server/files/, and the
 * reports the app opens in the browser as HTML pages computed from the rows.
 *
 * The endpoints are registered per area by the *Api classes listed in AREAS; each is a function
 * from the request to its reply. An URL that no area serves gets a failure reply.
 */
public class Backend {

    public static final int PORT = 8086;
    public static final String SEED_DIR = "stubs/server/seed";
    public static final String FILES_DIR = "stubs/server/files";

    /** An endpoint: the reply to one request. */
    public interface Endpoint {
        JSONObject answer(Req r) throws Exception;
    }

    /** A page the app opens in the browser (a report): its HTML for one request. */
    public interface Page {
        String html(Req r) throws Exception;
    }

    /** The areas whose endpoints the server answers. */
    static final List<Class<?>> AREAS = Arrays.asList(CommonApi.class, DashApi.class, OrgApi.class, HrApi.class,
            AcademicsApi.class, LibraryApi.class, CollabApi.class, EmpAcademicsApi.class, EmpCollabApi.class,
            StudentApi.class, ParentApi.class, OrphanApi.class);

    final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    final Map<String, Endpoint> endpoints = new HashMap<>();
    final Map<String, Page> pages = new HashMap<>();
    /** Every API call received, by endpoint name, in order; tests read it. */
    public final List<String> calls = new ArrayList<>();
    private HttpServer http;

    /** Starts a server on PORT with the seed data loaded afresh. */
    public static Backend start() throws Exception {
        Backend b = new Backend();
        b.load(new File(SEED_DIR));
        for (Class<?> area : AREAS) area.getMethod("register", Backend.class).invoke(null, b);
        b.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        b.http.createContext("/", b::handle);
        b.http.start();
        return b;
    }

    public void stop() {
        http.stop(0);
    }

    void load(File dir) throws Exception {
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        Arrays.sort(files);
        for (File f : files) {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String name = it.next();
                // A table is either an array of row objects, or {"columns": [...], "rows": [[...]]}.
                JSONArray rows = seed.optJSONArray(name);
                if (rows != null) {
                    for (int i = 0; i < rows.length(); i++) table(name).add(rows.getJSONObject(i));
                    continue;
                }
                JSONArray cols = seed.getJSONObject(name).getJSONArray("columns");
                rows = seed.getJSONObject(name).getJSONArray("rows");
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = new JSONObject();
                    for (int c = 0; c < cols.length(); c++) row.put(cols.getString(c), rows.getJSONArray(i).getString(c));
                    table(name).add(row);
                }
            }
        }
        for (List<JSONObject> rows : tables.values()) {
            for (JSONObject row : rows) {
                for (Iterator<String> it = row.keys(); it.hasNext(); ) {
                    String k = it.next();
                    row.put(k, dated(row.getString(k)));
                }
            }
        }
    }

    private static final Pattern TODAY = Pattern.compile("\\{today([+-]\\d+)?\\}");

    /**
     * Seed values may name dates relative to the day the server starts: "{today}", "{today+3}",
     * "{today-10}" become yyyy-MM-dd dates, so that date-bound lists always have rows to show.
     */
    static String dated(String value) {
        Matcher m = TODAY.matcher(value);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            LocalDate d = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
            m.appendReplacement(out, d.toString());
        }
        return m.appendTail(out).toString();
    }

    /** Registers an endpoint under the name that follows "api/" in its url_* string. */
    public void on(String name, Endpoint e) {
        if (endpoints.put(name, e) != null) throw new IllegalStateException("endpoint registered twice: " + name);
    }

    /** Registers a browser page (a url_rprt_* report) under the last segment of its path. */
    public void page(String name, Page p) {
        if (pages.put(name, p) != null) throw new IllegalStateException("page registered twice: " + name);
    }

    // ---- tables ----

    /** The live rows of a table; an unknown table is empty. */
    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Rows whose columns equal the given values, given as column, value, column, value... */
    public synchronized List<JSONObject> where(String table, String... colvals) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            boolean match = true;
            for (int i = 0; i < colvals.length; i += 2) {
                if (!row.optString(colvals[i]).equals(colvals[i + 1])) match = false;
            }
            if (match) out.add(row);
        }
        return out;
    }

    /** The first row whose column equals the value, or null. */
    public JSONObject first(String table, String col, String val) {
        List<JSONObject> rows = where(table, col, val);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row, giving it the next number in its id column; returns the row. */
    public synchronized JSONObject insert(String table, String idcol, JSONObject row) throws Exception {
        long max = 0;
        for (JSONObject r : table(table)) max = Math.max(max, r.optLong(idcol, 0));
        row.put(idcol, String.valueOf(max + 1));
        table(table).add(row);
        return row;
    }

    /** Removes the rows whose column equals the value; returns how many. */
    public synchronized int delete(String table, String col, String val) {
        List<JSONObject> rows = where(table, col, val);
        table(table).removeAll(rows);
        return rows.size();
    }

    /** A copy of a row with the given columns of other rows added (a join). */
    public static JSONObject join(JSONObject row, JSONObject... others) throws Exception {
        JSONObject out = new JSONObject(row.toString());
        for (JSONObject other : others) {
            if (other == null) continue;
            for (Iterator<String> it = other.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!out.has(k)) out.put(k, other.get(k));
            }
        }
        return out;
    }

    // ---- replies ----

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("success", 1).put("message", "");
    }

    /** A success reply carrying the rows as the named array. */
    public static JSONObject ok(String array, Collection<JSONObject> rows) throws Exception {
        return ok().put(array, new JSONArray(rows));
    }

    public static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("success", 0).put("message", message);
    }

    // ---- requests ----

    /** One request: the posted pairs, from the form body and the query string. */
    public static class Req {
        public final Map<String, String> params = new HashMap<>();

        /** A posted value, or "" when the key was not posted. */
        public String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                Req r = new Req();
                parse(ex.getRequestURI().getRawQuery(), r.params);
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), r.params);
                String name = path.substring(5);
                JSONObject reply;
                synchronized (this) {
                    calls.add(name);
                    reply = answer(name, r);
                }
                send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (pages.containsKey(path.substring(path.lastIndexOf('/') + 1))) {
                Req r = new Req();
                parse(ex.getRequestURI().getRawQuery(), r.params);
                String html;
                synchronized (this) {
                    html = pages.get(path.substring(path.lastIndexOf('/') + 1)).html(r);
                }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                String name = path.substring(path.lastIndexOf('/') + 1);
                File f = new File(FILES_DIR, name);
                if (name.isEmpty() || !f.isFile()) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, Files.probeContentType(f.toPath()), Files.readAllBytes(f.toPath()));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    JSONObject answer(String name, Req r) throws Exception {
        Endpoint e = endpoints.get(name);
        if (e == null) return fail("unknown request " + name);
        // Every request but the tenant lookups names the institution's database.
        if (!name.equals("slct_entities_bycode") && !name.equals("slct_countries")
                && first("app_entities", "dbname", r.p("dbname")) == null) {
            return fail("unknown database");
        }
        try {
            return e.answer(r);
        } catch (Exception ex) {
            return fail(ex.toString());
        }
    }

    static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
