// Stand-in replacement of the school's backend, which can't be had here: the supervisor's side of
// the teaching plan (timetable, teachers' extra-class requests, extra periods, progress) and the
// older plan generation and approval of Curriculum_api.
package schoolbackend;

import static schoolbackend.SchoolBackend.fail;
import static schoolbackend.SchoolBackend.map;
import static schoolbackend.SchoolBackend.name;
import static schoolbackend.SchoolBackend.now;
import static schoolbackend.SchoolBackend.ok;
import static schoolbackend.SchoolBackend.pick;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Tables: tp_plans (one row per date and class_routine period with its plan: status "1" pending,
 * "2" completed, "3" partly done), tp_plan_keys (the plan_data keys per branch and division),
 * tp_extra_class_requests (the teachers' requests: status "1" pending, "2" granted with
 * approved_details, a JSON array of {approved_date, start_time, end_time}, "3" rejected),
 * tp_extra_periods (periods created or assigned by a supervisor; teacher_id "" while free),
 * teach_plans (per teacher, subject, year and semester: status "1" generated, "2" reminded,
 * "3" waiting for approval, "4" approved) and teach_plan_chapters. A supervisor sees the sections
 * whose supervisor_id is theirs.
 */
final class TeachPlanSupApi {
    private TeachPlanSupApi() {
    }

    static void register(SchoolBackend b) {
        Store s = b.store;

        b.route("Marksheet_api/listSemesters", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> m : s.select("semesters", where(r, "branch_id", "ac_id"))) {
                Map<String, String> row = pick(m, "_id", "ac_id", "semester", "start_date", "end_date");
                row.put("academic_year_id", m.get("ac_id"));
                out.add(row);
            }
            return out.isEmpty() ? fail("No semesters") : ok(out);
        });

        b.route("TeachPlan_api/branchDetails", r -> {
            Map<String, String> br = s.first("branch", "branch_id", r.p("branch_id"));
            return br == null ? fail("No such branch") : ok(List.of(pick(br, "branch_id", "name", "latitude", "longitude",
                    "start_time", "end_time", "weekdays", "chat_start_time", "chat_end_time")));
        });

        // all_dates: the days that have plans; status_deails: the days whose plans are all completed
        b.route("TeachPlan_api/teachPlanDates", r -> {
            String ac = r.p("ac_id");
            List<Map<String, String>> rows = r.path.containsKey("supervisor_id") ? plans(s, r.p("supervisor_id"), "ac_id", ac)
                    : s.select("tp_plans", "teacher_id", r.p("teacher_id"), "ac_id", ac);
            Map<String, Boolean> done = new TreeMap<>();
            for (Map<String, String> p : rows) done.merge(p.get("date"), "2".equals(p.get("status")), Boolean::logicalAnd);
            if (done.isEmpty()) return fail("No plans");
            List<Map<String, String>> status = new ArrayList<>();
            done.forEach((d, all) -> {
                if (all) status.add(map("date", d, "status", "2"));
            });
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("all_dates", new ArrayList<>(done.keySet()));
            res.put("status_deails", status);
            return reply(res);
        });

        b.route("TeachPlan_api/timetableWithTeachPlanForSupervisor", r -> {
            List<Map<String, String>> rows = plans(s, r.p("supervisor_id"), "date", r.p("date"), "ac_id", r.p("ac_id"));
            return rows.isEmpty() ? fail("No plans on this date") : ok(rows);
        });

        b.route("TeachPlan_api/teachersProgressForSupervisor", r -> {
            String from = r.p("from_date"), to = r.p("to_date");
            List<Map<String, String>> rows = plans(s, r.p("supervisor_id"));
            rows.removeIf(p -> p.get("date").compareTo(from) < 0 || p.get("date").compareTo(to) > 0);
            return rows.isEmpty() ? fail("No plans in these dates") : ok(rows);
        });

        b.route("TeachPlan_api/extraClassHistoryForSupervisor", r -> {
            Set<String> secs = supervised(s, r.p("supervisor_id"));
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> q : s.select("tp_extra_class_requests", "ac_id", r.p("ac_id"))) {
                if (!secs.contains(q.get("section_id"))) continue;
                Map<String, String> row = named(s, pick(q, "ex_id", "subject_id", "class_id", "section_id", "progress_id",
                        "status", "added_on", "teacher_id"));
                row.put("class_needed", q.get("class_required"));
                Map<String, String> p = s.first("tp_plans", "progress_id", q.get("progress_id"));
                row.putAll(pick(p == null ? Map.of() : p, "plan_id", "page_no", "plan_data"));
                out.add(row);
            }
            return out.isEmpty() ? fail("No extra-class requests") : ok(out);
        });

        b.route("TeachPlan_api/rejectExtraClass", r -> s.update("tp_extra_class_requests", map("status", "3"),
                "ex_id", r.f("request_id"), "status", "1") == 0 ? fail("No pending request " + r.f("request_id"))
                : map("responsecode", "1", "message", "Request rejected"));

        // class_details: the periods of the request's section on that date; teacher_details: the
        // requesting teacher's periods that day. Extra periods of the date replace or add slots.
        b.route("TeachPlan_api/classesToAssignOrSwap", r -> {
            Map<String, String> q = s.first("tp_extra_class_requests", "ex_id", r.p("request_id"));
            if (q == null) return fail("No such request");
            String date = r.p("date"), ac = r.p("ac_id");
            List<Map<String, String>> cls = day(s, date, ac, "section_id", q.get("section_id"));
            if (cls.isEmpty()) return fail("No classes on " + date);
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("class_details", cls);
            res.put("teacher_details", day(s, date, ac, "teacher_id", q.get("teacher_id")));
            return reply(res);
        });

        // section_id: one id or a ", " list; slot_times: "HH:mm:ss-HH:mm:ss" items joined by ", ".
        // request_id "0" creates free periods; otherwise they go to the request's teacher and the
        // request is granted.
        b.route("TeachPlan_api/createFreePeriodsAndAssign", r -> {
            String date = r.f("date"), cls = r.f("class_id"), secs = r.f("section_id"), slots = r.f("slot_times");
            String req = r.form.getOrDefault("request_id", "0"), teacher = "";
            if (!req.equals("0")) {
                Map<String, String> q = s.first("tp_extra_class_requests", "ex_id", req);
                if (q == null || q.get("status").equals("3")) return fail("No open request " + req);
                teacher = q.get("teacher_id");
            }
            String by = r.form.getOrDefault("assigned_details", "").split(",")[0];
            for (String sec : secs.split(","))
                for (String slot : slots.split(",")) {
                    String[] t = slot.trim().split("-");
                    s.delete("tp_extra_periods", "date", date, "section_id", sec.trim(), "start_time", t[0], "end_time", t[1]);
                    s.insert("tp_extra_periods", map("period_id", "", "request_id", req, "date", date, "class_id", cls,
                            "section_id", sec.trim(), "subject_id", r.form.getOrDefault("subject_id", "0"), "teacher_id", teacher,
                            "start_time", t[0], "end_time", t[1], "assigned_by", by));
                }
            if (!req.equals("0")) {
                Set<String> approved = new LinkedHashSet<>();
                for (Map<String, String> e : s.select("tp_extra_periods", "request_id", req))
                    approved.add(String.format("{\"approved_date\":\"%s\",\"start_time\":\"%s\",\"end_time\":\"%s\"}",
                            e.get("date"), e.get("start_time"), e.get("end_time")));
                s.update("tp_extra_class_requests", map("status", "2", "approved_details", "[" + String.join(",", approved) + "]"), "ex_id", req);
            }
            return map("responsecode", "1", "message", "Periods created");
        });

        // ---- Curriculum_api: generating, reminding and approving teaching plans ----

        b.route("Curriculum_api/academicList", r -> {
            Map<String, Map<String, String>> years = new LinkedHashMap<>();
            for (Map<String, String> y : s.rows("academic_year"))
                years.putIfAbsent(y.get("academic_year"), pick(y, "ac_id", "academic_year", "start_date", "end_date"));
            return years.isEmpty() ? fail("No academic years") : ok(new ArrayList<>(years.values()));
        });

        // one row per teacher and subject taught in the supervisor's sections that year
        b.route("Curriculum_api/teacherAndSubjectList", r -> {
            String year = r.p("year"), sem = r.p("semester_id");
            Set<String> secs = supervised(s, r.p("supervisor_id")), acs = new HashSet<>(), seen = new HashSet<>();
            for (Map<String, String> y : s.select("academic_year", "academic_year", year)) acs.add(y.get("ac_id"));
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> c : s.rows("class_routine")) {
                String t = c.get("teacher_id"), sub = c.get("subject_id");
                if (!secs.contains(c.get("section_id")) || !acs.contains(c.get("ac_id")) || !seen.add(t + "-" + sub)) continue;
                Map<String, String> subject = s.first("subjects", "subject_id", sub);
                Map<String, String> plan = s.first("teach_plans", "teacher_id", t, "subject_id", sub, "year", year, "semester_id", sem);
                out.add(map("emp_id", t, "name", name(s, "teachers", "teacher_id", t), "subject_id", sub,
                        "subject_name", subject.get("name"), "subject_code", subject.get("subject_code"),
                        "class_name", name(s, "classes", "class_id", subject.get("class_id")),
                        "status", plan == null ? "0" : plan.get("status"), "plan_id", plan == null ? "" : plan.get("plan_id")));
            }
            return out.isEmpty() ? fail("No teachers for this supervisor") : ok(out);
        });

        b.route("Curriculum_api/generateTeachPlan", r -> {
            String t = r.f("teacher_id"), sub = r.f("subject_id"), year = r.f("year"), sem = r.f("semester_id");
            if (s.first("teach_plans", "teacher_id", t, "subject_id", sub, "year", year, "semester_id", sem) != null)
                return fail("The plan is already generated");
            Map<String, String> p = s.insert("teach_plans", map("plan_id", "", "supervisor_id", r.f("supervisor_id"), "teacher_id", t,
                    "subject_id", sub, "year", year, "semester_id", sem, "from_date", r.f("from_date"), "to_date", r.f("to_date"), "status", "1"));
            return map("responsecode", "1", "plan_id", p.get("plan_id"));
        });

        b.route("Curriculum_api/sendRemainder", r -> {
            Map<String, String> p = s.first("teach_plans", "plan_id", r.f("plan_id"));
            if (p == null || !(p.get("status").equals("1") || p.get("status").equals("2"))) return fail("No plan waiting for the teacher");
            s.update("teach_plans", map("status", "2", "reminded_on", now()), "plan_id", p.get("plan_id"));
            return map("responsecode", "1", "message", "Reminder sent");
        });

        b.route("Curriculum_api/teacherTeachPlan", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> c : s.select("teach_plan_chapters", "plan_id", r.p("plan_id")))
                out.add(pick(c, "chap_id", "plan_date", "chapter", "title", "book_name"));
            out.sort(Comparator.comparing(c -> c.get("plan_date")));
            return out.isEmpty() ? fail("No chapters in this plan") : ok(out);
        });

        b.route("Curriculum_api/updateTeacherPlan", r -> s.update("teach_plan_chapters", map("plan_date", r.f("plan_date"),
                "chapter", r.f("chapter"), "title", r.f("title"), "book_name", r.form.getOrDefault("book_name", "")),
                "chap_id", r.f("chap_id")) == 0 ? fail("No such chapter") : map("responsecode", "1", "message", "Chapter updated"));

        b.route("Curriculum_api/approveTeacherPlan", r -> s.update("teach_plans", map("status", "4", "approved_on", now()),
                "plan_id", r.f("plan_id"), "status", "3") == 0 ? fail("No plan waiting for approval")
                : map("responsecode", "1", "message", "Plan approved"));
    }

    /** The path's values of those keys that are present, as Store's "col, val..." pairs. */
    private static String[] where(Req r, String... keys) {
        List<String> w = new ArrayList<>();
        for (String k : keys)
            if (r.path.containsKey(k)) {
                w.add(k);
                w.add(r.path.get(k));
            }
        return w.toArray(new String[0]);
    }

    private static Set<String> supervised(Store s, String sup) {
        Set<String> out = new HashSet<>();
        for (Map<String, String> sec : s.select("sections", "supervisor_id", sup)) out.add(sec.get("section_id"));
        return out;
    }

    /** The plans in the supervisor's sections, with their period and names, by date and time. */
    private static List<Map<String, String>> plans(Store s, String sup, String... where) {
        Set<String> secs = supervised(s, sup);
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : s.select("tp_plans", where)) {
            if (!secs.contains(p.get("section_id"))) continue;
            Map<String, String> cr = s.first("class_routine", "class_routine_id", p.get("class_routine_id"));
            p.putAll(pick(cr, "start_time", "end_time"));
            out.add(named(s, p));
        }
        out.sort(Comparator.comparing(p -> p.get("date") + p.get("start_time") + p.get("class_id") + "/" + p.get("section_id")));
        return out;
    }

    /**
     * The periods on a date of one section or one teacher ("section_id" or "teacher_id"): the
     * weekday's class_routine rows of that academic year, each slot replaced by an extra period of
     * the date at the same times; status_date is the earliest date before it on which the
     * section's subject has an unfinished plan (the date itself when none).
     */
    private static List<Map<String, String>> day(Store s, String date, String ac, String col, String val) {
        String weekday = LocalDate.parse(date).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH).toLowerCase(Locale.ENGLISH);
        Map<String, Map<String, String>> slots = new TreeMap<>();
        for (Map<String, String> c : s.select("class_routine", "ac_id", ac, "day", weekday, col, val))
            slots.put(c.get("start_time") + c.get("end_time"), c);
        for (Map<String, String> e : s.select("tp_extra_periods", "date", date, col, val)) {
            e.put("class_routine_id", "0");
            slots.put(e.get("start_time") + e.get("end_time"), e);
        }
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : slots.values()) {
            Map<String, String> row = named(s, pick(c, "class_routine_id", "class_id", "section_id", "subject_id", "teacher_id",
                    "start_time", "end_time"));
            String first = date;
            for (Map<String, String> p : s.select("tp_plans", "ac_id", ac, "section_id", c.get("section_id"), "subject_id", c.get("subject_id")))
                if (!p.get("status").equals("2") && p.get("date").compareTo(first) < 0) first = p.get("date");
            row.put("status_date", first + " " + c.get("start_time"));
            out.add(row);
        }
        return out;
    }

    /** The row with subject_name, class_name, section_name and teacher_name of its ids. */
    private static Map<String, String> named(Store s, Map<String, String> row) {
        row.put("subject_name", name(s, "subjects", "subject_id", row.get("subject_id")));
        row.put("class_name", name(s, "classes", "class_id", row.get("class_id")));
        row.put("section_name", name(s, "sections", "section_id", row.get("section_id")));
        row.put("teacher_name", name(s, "teachers", "teacher_id", row.get("teacher_id")));
        return row;
    }

    private static Map<String, ?> reply(Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("responsecode", "1");
        m.put("result_arr", result);
        return m;
    }
}
