// Stand-in replacement of the school's JSON backend, which can't be had here. It answers the
// app's "Xxx_api/method/key/value/..." calls on 127.0.0.1 from the tables in seed.tsv.
package schoolbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes "Group_api/method" to a handler. Each area class registers its handlers in a static
 * register(SchoolBackend) method. The seed file is the system property "school.seed", by default
 * stubs/backend/seed.tsv under the working directory (the project root under Maven).
 */
public class SchoolBackend {
    public interface Handler {
        Map<String, ?> handle(Req r);
    }

    public final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;
    private final Path seed = Path.of(System.getProperty("school.seed", "stubs/backend/seed.tsv"));

    public SchoolBackend() throws IOException {
        store = Store.load(seed);
        register();
    }

    /** Back to the seeded records and the areas' own routes (a test may stand one in), as at start. */
    public void reset() throws IOException {
        store.reset(seed);
        register();
    }

    private void register() {
        // areas: one register call per area class
        StartApi.register(this);
        LeaveApi.register(this);
        ClassWallApi.register(this);
        RoutineApi.register(this);
        HomeworkApi.register(this);
        NoticeChatApi.register(this);
        TeachPlanApi.register(this);
        EvaluationApi.register(this);
        AttendanceApi.register(this);
        TeachPlanSupApi.register(this);
        MarksApi.register(this);
    }

    public void route(String name, Handler h) {
        routes.put(name, h);
    }

    public Handler handler(String name) {
        return routes.get(name);
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.createContext("/uploads/", this::file);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SchoolBackend b = new SchoolBackend();
        b.start(Integer.parseInt(System.getProperty("school.port", "18089")));
        System.out.println("School backend at " + b.url());
    }

    // ---- replies ----

    /** {"responsecode":"1","result_arr":[rows]} */
    public static Map<String, ?> ok(List<?> rows) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("responsecode", "1");
        m.put("result_arr", rows);
        return m;
    }

    /** {"responsecode":"0","message":message} */
    public static Map<String, String> fail(String message) {
        return map("responsecode", "0", "message", message);
    }

    /** An ordered map of the given key, value, key, value... pairs (a reply or a new row). */
    public static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Only the given columns of a row, in that order. */
    public static Map<String, String> pick(Map<String, String> row, String... keys) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, row.getOrDefault(k, ""));
        return m;
    }

    /** The time now as the school's tables write it, "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The "name" of the row of table whose key column holds id, or "" when there is none. */
    public static String name(Store s, String table, String key, String id) {
        Map<String, String> row = s.first(table, key, id == null ? "" : id);
        return row == null ? "" : row.get("name");
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Map<String, ?> reply;
        try {
            // the request line as sent: a path starting with "//" must not be read as a host
            String raw = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceFirst("^/+", "");
            List<String> seg = new ArrayList<>(Arrays.asList(raw.split("/", -1)));
            String route = seg.size() < 2 ? raw : seg.get(0) + "/" + seg.get(1);
            List<String> rest = seg.subList(Math.min(2, seg.size()), seg.size());
            while (!rest.isEmpty() && rest.get(0).isEmpty()) rest.remove(0);
            if (rest.size() % 2 == 1 && rest.get(rest.size() - 1).isEmpty()) rest.remove(rest.size() - 1);
            Map<String, String> path = new HashMap<>();
            for (int i = 0; i < rest.size(); i += 2)
                path.put(decode(rest.get(i), true), i + 1 < rest.size() ? decode(rest.get(i + 1), true) : "");
            Map<String, String> form = new HashMap<>();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                form.put(decode(eq < 0 ? pair : pair.substring(0, eq), false), eq < 0 ? "" : decode(pair.substring(eq + 1), false));
            }
            Handler h = routes.get(route);
            if (h == null) {
                status = 404;
                reply = fail("unknown route " + route);
            } else {
                reply = h.handle(new Req(route, path, form));
            }
        } catch (Req.Missing e) {
            reply = fail(e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = fail(String.valueOf(e));
        }
        StringBuilder sb = new StringBuilder();
        json(sb, reply);
        byte[] out = sb.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Streams a file of stubs/backend/uploads (system property "school.uploads"), e.g. uploads/gallery/1.png. */
    private void file(HttpExchange ex) throws IOException {
        Path root = Path.of(System.getProperty("school.uploads", "stubs/backend/uploads")).toAbsolutePath().normalize();
        Path f = root.resolve(ex.getRequestURI().getPath().substring("/uploads/".length())).normalize();
        byte[] out = f.startsWith(root) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (out != null) os.write(out);
        }
    }

    /** Path segments keep '+' as is; form values read it as a space. Bad escapes stay raw. */
    private static String decode(String s, boolean pathSegment) {
        try {
            return URLDecoder.decode(pathSegment ? s.replace("+", "%2B") : s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void json(StringBuilder sb, Object o) {
        if (o instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                str(sb, String.valueOf(e.getKey()));
                sb.append(':');
                json(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            String sep = "";
            for (Object x : c) {
                sb.append(sep);
                json(sb, x);
                sep = ",";
            }
            sb.append(']');
        } else if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            str(sb, o.toString());
        }
    }

    private static void str(StringBuilder sb, String s) {
        sb.append('"');
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
            }
        }
        sb.append('"');
    }
}
