// Stand-in replacement of the school's backend, which can't be had here: the teaching-plan calls
// of the teacher's side (time table, pending plans, combine, extra-class requests, progress).
package schoolbackend;

import static schoolbackend.SchoolBackend.fail;
import static schoolbackend.SchoolBackend.map;
import static schoolbackend.SchoolBackend.name;
import static schoolbackend.SchoolBackend.now;
import static schoolbackend.SchoolBackend.ok;
import static schoolbackend.SchoolBackend.pick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Tables: tp_plans (one row per period and date: progress_id, plan_id, teacher_id, subject_id,
 * class_id, section_id, class_routine_id, ac_id, date, plan_data (a JSON array), page_no
 * ("start-end" or empty), status "1" pending, "2" completed, "3" partly done, remarks,
 * completed_pages), tp_plan_keys (branch_id, division_id, key_name) and tp_extra_class_requests
 * (ex_id, the fields extraClassRequest posts, status "1" asked, "2" granted, "3" rejected,
 * added_on, approved_details: a JSON array of {approved_date, start_time, end_time}).
 */
final class TeachPlanApi {
    private TeachPlanApi() {
    }

    static void register(SchoolBackend b) {
        Store s = b.store;

        b.route("TeachPlan_api/teachPlanJsonKey", r -> {
            List<Map<String, String>> keys = s.select("tp_plan_keys", "branch_id", r.p("branch_id"), "division_id", r.p("division_id"));
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> k : keys) out.add(pick(k, "key_name"));
            return out.isEmpty() ? fail("No plan keys") : ok(out);
        });

        // status_deails (sic) lists the dates whose plans are all completed
        b.route("TeachPlan_api/timetableWithTeachPlan", r -> rows(s, s.select("tp_plans", "teacher_id", r.p("teacher_id"),
                "date", r.p("date"), "ac_id", r.p("ac_id"))));

        b.route("TeachPlan_api/teachPlanUpdate", r -> {
            String status = r.f("status"), remarks = r.f("remarks");
            int n = s.update("tp_plans", map("status", status, "remarks", remarks, "completed_pages", r.form.getOrDefault("page_no", "")),
                    "progress_id", r.f("progress_id"), "class_routine_id", r.f("class_routine_id"));
            return n == 0 ? fail("No such plan") : map("responsecode", "1", "message", "Updated");
        });

        b.route("TeachPlan_api/teacherPendingPlans", r -> rows(s, pending(s, r.p("teacher_id"), r.p("ac_id"), null)));

        // the not-done plans of the subject on the first plan date after its oldest not-done plan
        b.route("TeachPlan_api/nextDayTeachPlan", r -> {
            TreeSet<String> dates = new TreeSet<>();
            List<Map<String, String>> open = pending(s, r.p("teacher_id"), null, r.p("subject_id"));
            for (Map<String, String> p : open) dates.add(p.get("date"));
            String next = dates.size() < 2 ? "" : dates.higher(dates.first());
            open.removeIf(p -> !p.get("date").equals(next));
            return rows(s, open);
        });

        // the old plan's data and pages go into the same class's plan on which_date, with the old one's requests; the old one goes
        b.route("TeachPlan_api/teachPlanCombine", r -> {
            Map<String, String> old = s.first("tp_plans", "progress_id", r.f("progress_id"), "teacher_id", r.f("teacher_id"));
            if (old == null) return fail("No such plan");
            Map<String, String> to = s.first("tp_plans", "teacher_id", old.get("teacher_id"), "subject_id", old.get("subject_id"),
                    "class_id", old.get("class_id"), "section_id", old.get("section_id"), "date", r.f("which_date"));
            if (to == null || to.get("progress_id").equals(old.get("progress_id"))) return fail("No other plan on that date");
            String a = old.get("plan_data"), z = to.get("plan_data");
            String data = a.substring(0, a.lastIndexOf(']')) + "," + z.substring(z.indexOf('[') + 1);
            String op = old.get("page_no"), tp = to.get("page_no");
            String pages = !tp.contains("-") ? op : !op.contains("-") ? tp : op.split("-")[0] + "-" + tp.split("-")[1];
            s.update("tp_plans", map("plan_data", data, "page_no", pages), "progress_id", to.get("progress_id"));
            s.update("tp_extra_class_requests", map("progress_id", to.get("progress_id")), "progress_id", old.get("progress_id"));
            s.delete("tp_plans", "progress_id", old.get("progress_id"));
            return map("responsecode", "1", "message", "Combined");
        });

        b.route("TeachPlan_api/extraClassRequest", r -> {
            Map<String, String> row = map("ex_id", "", "teacher_id", r.f("teacher_id"), "subject_id", r.f("subject_id"),
                    "class_id", r.f("class_id"), "section_id", r.f("section_id"), "progress_id", r.f("progress_id"),
                    "class_required", r.f("class_required"), "ac_id", r.f("ac_id"));
            if (s.first("tp_plans", "progress_id", row.get("progress_id"), "teacher_id", row.get("teacher_id")) == null)
                return fail("No such plan");
            row.putAll(map("status", "1", "added_on", now(),
                    "approved_details", ""));
            return map("responsecode", "1", "ex_id", s.insert("tp_extra_class_requests", row).get("ex_id"));
        });

        b.route("TeachPlan_api/extraClassRequestStatus", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> x : s.select("tp_extra_class_requests", "teacher_id", r.p("teacher_id"), "ac_id", r.p("ac_id"))) {
                Map<String, String> p = s.first("tp_plans", "progress_id", x.get("progress_id"));
                Map<String, String> row = pick(x, "ex_id", "status", "added_on", "approved_details");
                row.putAll(map("class_needed", x.get("class_required"), "page_no", p == null ? "" : p.get("page_no"),
                        "plan_data", p == null ? "[]" : p.get("plan_data"), "subject_name", name(s, "subjects", "subject_id", x.get("subject_id")),
                        "class_name", name(s, "classes", "class_id", x.get("class_id")), "section_name", name(s, "sections", "section_id", x.get("section_id"))));
                out.add(row);
            }
            return out.isEmpty() ? fail("No requests") : ok(out);
        });

        b.route("TeachPlan_api/teacherProgress", r -> {
            String from = r.p("from_date"), to = r.p("to_date");
            List<Map<String, String>> l = s.select("tp_plans", "teacher_id", r.p("teacher_id"));
            l.removeIf(p -> p.get("date").compareTo(from) < 0 || p.get("date").compareTo(to) > 0);
            return rows(s, l);
        });

    }

    /** The teacher's plans not completed, in the academic year or of the subject given. */
    private static List<Map<String, String>> pending(Store s, String teacher, String ac, String subject) {
        List<Map<String, String>> l = ac != null ? s.select("tp_plans", "teacher_id", teacher, "ac_id", ac)
                : s.select("tp_plans", "teacher_id", teacher, "subject_id", subject);
        l.removeIf(p -> p.get("status").equals("2"));
        return l;
    }

    /** The plans with their period, names and supervisor, as every plan list reads them. */
    private static Map<String, ?> rows(Store s, List<Map<String, String>> plans) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : plans) {
            Map<String, String> row = pick(p, "progress_id", "subject_id", "teacher_id", "plan_id", "plan_data", "page_no", "date",
                    "status", "remarks", "class_routine_id", "class_id", "section_id");
            Map<String, String> cr = s.first("class_routine", "class_routine_id", p.get("class_routine_id"));
            Map<String, String> sec = s.first("sections", "section_id", p.get("section_id"));
            row.putAll(map("start_time", cr.get("start_time"), "end_time", cr.get("end_time"),
                    "subject_name", name(s, "subjects", "subject_id", p.get("subject_id")),
                    "class_name", name(s, "classes", "class_id", p.get("class_id")), "section_name", sec.get("name"),
                    "teacher_name", name(s, "teachers", "teacher_id", p.get("teacher_id")),
                    "supervisor_id", sec.get("supervisor_id"), "supervisor_name", name(s, "teachers", "teacher_id", sec.get("supervisor_id")),
                    "show_status", s.first("tp_extra_class_requests", "progress_id", p.get("progress_id")) == null ? "1" : "0"));
            out.add(row);
        }
        return out.isEmpty() ? fail("No plans") : ok(out);
    }
}
