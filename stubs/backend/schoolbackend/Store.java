// Stand-in replacement of the school's backend, which can't be had here: the in-memory tables
// it answers from, loaded from stubs/backend/seed.tsv.
package schoolbackend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables of rows (column name to text value). Every method takes column/value pairs as
 * "col, val, col, val..." and matches equal values. Rows handed out are copies.
 */
public class Store {
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, List<String>> columns = new HashMap<>();

    /**
     * Reads the seed file: "[table]" starts a section, the next line is the tab-separated header,
     * the lines after it are tab-separated rows. A table may come back in a later section with its
     * own header; the rows are appended. Blank lines and lines starting with '#' are skipped.
     */
    public static Store load(Path file) throws IOException {
        Store s = new Store();
        String table = null;
        List<String> header = null;
        int n = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            line = line.replace("\r", "");
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.trim().endsWith("]")) {
                table = line.trim().substring(1, line.trim().length() - 1).trim();
                header = null;
                s.tables.computeIfAbsent(table, k -> new ArrayList<>());
                s.columns.computeIfAbsent(table, k -> new ArrayList<>());
                continue;
            }
            if (table == null) throw new IllegalStateException(file + ":" + n + ": row before any [table]");
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = new ArrayList<>();
                for (String c : cells) header.add(c.trim());
                for (String c : header) if (!s.columns.get(table).contains(c)) s.columns.get(table).add(c);
                continue;
            }
            if (cells.length > header.size())
                throw new IllegalStateException(file + ":" + n + ": more cells than the header of [" + table + "]");
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.size(); i++) row.put(header.get(i), i < cells.length ? cells[i] : "");
            s.tables.get(table).add(row);
        }
        return s;
    }

    /** Puts every table back as the seed file has it. */
    public synchronized void reset(Path file) throws IOException {
        Store fresh = load(file);
        tables.clear();
        tables.putAll(fresh.tables);
        columns.clear();
        columns.putAll(fresh.columns);
    }

    public synchronized List<Map<String, String>> rows(String table) {
        return select(table);
    }

    public synchronized List<Map<String, String>> select(String table, String... where) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : tables.getOrDefault(table, List.of()))
            if (matches(r, where)) out.add(copy(table, r));
        return out;
    }

    /** The first matching row, or null. */
    public synchronized Map<String, String> first(String table, String... where) {
        List<Map<String, String>> l = select(table, where);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * Adds a row and returns a copy of it. When the table's first column is "id" or ends in "_id"
     * and the row leaves it empty, it gets the highest number in that column plus one.
     */
    public synchronized Map<String, String> insert(String table, Map<String, String> row) {
        List<Map<String, String>> rows = tables.computeIfAbsent(table, k -> new ArrayList<>());
        List<String> cols = columns.computeIfAbsent(table, k -> new ArrayList<>());
        Map<String, String> r = new LinkedHashMap<>();
        row.forEach((k, v) -> r.put(k, v == null ? "" : v));
        for (String k : r.keySet()) if (!cols.contains(k)) cols.add(k);
        String key = cols.get(0);
        if ((key.equals("id") || key.endsWith("_id")) && r.getOrDefault(key, "").isEmpty()) {
            long max = 0;
            for (Map<String, String> o : rows) {
                try {
                    max = Math.max(max, Long.parseLong(o.getOrDefault(key, "")));
                } catch (NumberFormatException e) {
                    // a non-numeric key takes no part in the numbering
                }
            }
            r.put(key, String.valueOf(max + 1));
        }
        rows.add(r);
        return copy(table, r);
    }

    /** Sets the given values on every matching row; returns how many rows matched. */
    public synchronized int update(String table, Map<String, String> set, String... where) {
        int n = 0;
        for (Map<String, String> r : tables.getOrDefault(table, List.of())) {
            if (matches(r, where)) {
                r.putAll(set);
                n++;
            }
        }
        for (String k : set.keySet()) {
            List<String> cols = columns.computeIfAbsent(table, t -> new ArrayList<>());
            if (!cols.contains(k)) cols.add(k);
        }
        return n;
    }

    /** Removes every matching row; returns how many were removed. */
    public synchronized int delete(String table, String... where) {
        List<Map<String, String>> rows = tables.getOrDefault(table, new ArrayList<>());
        int before = rows.size();
        rows.removeIf(r -> matches(r, where));
        return before - rows.size();
    }

    private static boolean matches(Map<String, String> r, String[] where) {
        for (int i = 0; i + 1 < where.length; i += 2)
            if (!where[i + 1].equals(r.getOrDefault(where[i], ""))) return false;
        return true;
    }

    /** A copy with every column of the table present ("" where the row has no value). */
    private Map<String, String> copy(String table, Map<String, String> r) {
        Map<String, String> c = new LinkedHashMap<>();
        for (String k : columns.getOrDefault(table, List.of())) c.put(k, r.getOrDefault(k, ""));
        c.putAll(r);
        return c;
    }
}
