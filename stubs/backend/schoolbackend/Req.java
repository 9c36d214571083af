// Stand-in replacement of the school's backend, which can't be had here: one request as a
// handler sees it.
package schoolbackend;

import java.util.Map;

/**
 * The key/value pairs of the path after the route (/Email/x/Pass_Word/y) and the form fields of
 * a POST body. p() and f() treat an absent or empty value as missing: they throw Missing, which
 * the server answers with responsecode "0" and the message "NAME is required".
 */
public class Req {
    public final String route;
    public final Map<String, String> path;
    public final Map<String, String> form;

    Req(String route, Map<String, String> path, Map<String, String> form) {
        this.route = route;
        this.path = path;
        this.form = form;
    }

    /** A required path parameter. */
    public String p(String name) {
        return need(path, name);
    }

    /** A required form field. */
    public String f(String name) {
        return need(form, name);
    }

    private static String need(Map<String, String> m, String name) {
        String v = m.get(name);
        if (v == null || v.isEmpty()) throw new Missing(name);
        return v;
    }

    public static class Missing extends RuntimeException {
        public Missing(String name) {
            super(name + " is required");
        }
    }
}
