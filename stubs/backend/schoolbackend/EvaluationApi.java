// Stand-in replacement of the school's backend, which can't be had here: student evaluations
// (scholastic, co-scholastic, monthly) that teachers enter and supervisors review, edit and
// approve, and the classes, sections and subjects these screens pick from.
package schoolbackend;

import static schoolbackend.SchoolBackend.fail;
import static schoolbackend.SchoolBackend.map;
import static schoolbackend.SchoolBackend.now;
import static schoolbackend.SchoolBackend.ok;
import static schoolbackend.SchoolBackend.pick;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tables: rating_topics (per class; evaluation_for "1" scholastic, "2" co-scholastic),
 * evaluations (kind "1" scholastic per subject, "2" co-scholastic with no subject; approve_status
 * "0" pending, "1" approved) with their evaluation_ratings, and monthly_evaluations
 * (approved_status "1" pending, "3" approved; parent_seen_status "1" not seen, "2" seen;
 * parent_remained "1" not reminded, "2" reminded). Months are kept in lower case and matched
 * whatever their case.
 */
final class EvaluationApi {
    private EvaluationApi() {
    }

    private static final Pattern OBJECT = Pattern.compile("\\{([^{}]*)\\}");
    private static final Pattern PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)");

    private static String month(String m) {
        return m.toLowerCase(Locale.ROOT);
    }

    static void register(SchoolBackend b) {
        Store s = b.store;

        // ---- what the screens pick from ----
        // the sections a supervisor oversees, with their class teacher
        b.route("SubjectsList_api/subjectList", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> sub : s.select("subjects", "class_id", r.p("Class_Id"))) out.add(pick(sub, "subject_id", "name"));
            return out.isEmpty() ? fail("No subjects") : ok(out);
        });

        // the subjects the teacher's timetable has in that class-section
        // ---- the teacher's side ----
        b.route("Curriculum_api/ratingQuestions", r -> {
            if (s.first("sections", "section_id", r.p("section_id"), "class_id", r.p("class_id")) == null) return fail("No such class-section");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> t : s.select("rating_topics", "class_id", r.p("class_id"), "evaluation_for", r.p("evaluation_for")))
                out.add(map("_id", t.get("topic_id"), "topic_name", t.get("topic_name")));
            return out.isEmpty() ? fail("No topics") : ok(out);
        });

        // the students of the class-section who have no evaluation of that kind for the month yet
        b.route("Curriculum_api/studentsListForScholastic", r -> unrated(s, r, "evaluations", "kind", "1", "subject_id", r.p("subject_id")));
        b.route("Curriculum_api/studentsListForCoScholastic", r -> unrated(s, r, "evaluations", "kind", "2", "subject_id", ""));
        b.route("Curriculum_api/studentsListForMonthlyScholastic", r -> unrated(s, r, "monthly_evaluations", "subject_id", r.p("subject_id")));

        b.route("Curriculum_api/addScholasticEvaluation", r -> add(s, r, "1", r.f("subject_id")));
        b.route("Curriculum_api/addCoScholasticEvaluation", r -> add(s, r, "2", ""));

        b.route("Curriculum_api/addMonthlyScholasticEvaluation", r -> {
            Map<String, String> st = student(s, r);
            if (st == null) return fail("No such student in this class-section");
            String m = month(r.f("month"));
            if (s.first("monthly_evaluations", "student_id", st.get("student_id"), "subject_id", r.f("subject_id"), "month", m,
                    "ac_id", r.f("ac_id")) != null) return fail("Already evaluated for this month");
            s.insert("monthly_evaluations", map("eval_id", "", "ac_id", r.f("ac_id"), "class_id", r.f("class_id"),
                    "section_id", r.f("section_id"), "subject_id", r.f("subject_id"), "student_id", st.get("student_id"), "month", m,
                    "evaluation", r.f("evaluation"), "comment", r.form.getOrDefault("comment", ""), "added_by", r.f("added_by"),
                    "added_on", now(), "approved_by", "", "approved_on", "", "approved_status", "1", "parent_seen_status", "1",
                    "parent_remained", "1"));
            return map("responsecode", "1", "message", "Evaluation saved");
        });

        // ---- the supervisor's side ----
        b.route("Curriculum_api/scholasticEvaluation", r -> evaluations(s, s.select("evaluations", "kind", "1", "class_id", r.p("class_id"),
                "section_id", r.p("section_id"), "subject_id", r.p("subject_id"), "month", month(r.p("month")), "ac_id", r.p("ac_id"))));
        b.route("Curriculum_api/coScholasticEvaluation", r -> evaluations(s, s.select("evaluations", "kind", "2", "class_id", r.p("class_id"),
                "section_id", r.p("section_id"), "month", month(r.p("month")), "ac_id", r.p("ac_id"))));

        b.route("Curriculum_api/updateScholasticEvaluation", r -> update(s, r, "1", r.f("scholastic_id")));
        b.route("Curriculum_api/updateCoScholasticEvaluation", r -> update(s, r, "2", r.f("coscholastic_id")));

        b.route("Curriculum_api/approveScholasticEvaluation", r -> approved(s.update("evaluations",
                map("approve_status", "1", "approved_by", r.f("supervisor_id")), "kind", "1", "class_id", r.f("class_id"),
                "section_id", r.f("section_id"), "subject_id", r.f("subject_id"), "month", month(r.f("month")), "ac_id", r.f("ac_id"))));
        b.route("Curriculum_api/approveCoScholasticEvaluation", r -> approved(s.update("evaluations",
                map("approve_status", "1", "approved_by", r.f("supervisor_id")), "kind", "2", "class_id", r.f("class_id"),
                "section_id", r.f("section_id"), "month", month(r.f("month")), "ac_id", r.f("ac_id"))));

        // every month's evaluations of the class-section and subject
        b.route("Curriculum_api/monthlyEvaluation", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> e : s.select("monthly_evaluations", "class_id", r.p("class_id"), "section_id", r.p("section_id"),
                    "subject_id", r.p("subject_id"), "ac_id", r.p("ac_id"))) {
                Map<String, String> st = s.first("students", "student_id", e.get("student_id"));
                Map<String, String> m = pick(e, "student_id", "class_id", "section_id", "subject_id", "month", "evaluation", "comment",
                        "added_by", "added_on", "approved_by", "approved_on", "approved_status", "parent_seen_status", "parent_remained");
                m.put("_id", e.get("eval_id"));
                m.put("student_name", st.get("name"));
                m.put("photo", st.get("photo"));
                out.add(m);
            }
            return out.isEmpty() ? fail("No monthly evaluations") : ok(out);
        });

        b.route("Curriculum_api/updateMonthlyEvaluation", r -> s.update("monthly_evaluations", map("evaluation", r.f("evaluation"),
                "comment", r.f("comment"), "updated_by", r.f("supervisor_id"), "updated_on", now()), "eval_id", r.f("evaluation_id")) == 0
                ? fail("No such evaluation") : map("responsecode", "1", "message", "Evaluation updated"));

        b.route("Curriculum_api/approveMonthlyEvaluation", r -> s.update("monthly_evaluations", map("approved_status", "3",
                "approved_by", r.f("supervisor_id"), "approved_on", now()), "eval_id", r.f("evaluation_id"), "approved_status", "1") == 0
                ? fail("No pending evaluation " + r.f("evaluation_id")) : map("responsecode", "1", "message", "Evaluation approved"));

        // the parent is reminded once per evaluation
        b.route("Curriculum_api/sendRemainderMonthlyEvaluation", r -> s.update("monthly_evaluations", map("parent_remained", "2",
                "reminded_on", now()), "eval_id", r.f("evaluation_id"), "student_id", r.f("student_id"), "parent_remained", "1") == 0
                ? fail("Parent already reminded") : map("responsecode", "1", "message", "Reminder sent to the parent of " + r.f("student_name")));
    }

    /** The student posted, if in the class-section posted. */
    private static Map<String, String> student(Store s, Req r) {
        return s.first("students", "student_id", r.f("student_id"), "class_id", r.f("class_id"), "section_id", r.f("section_id"));
    }

    /** Students of the path's class-section and year with no row in table for the month and the other column/value pairs. */
    private static Map<String, ?> unrated(Store s, Req r, String table, String... where) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> st : s.select("students", "class_id", r.p("class_id"), "section_id", r.p("section_id"), "ac_id", r.p("ac_id"))) {
            List<String> w = new ArrayList<>(List.of(where));
            w.addAll(List.of("student_id", st.get("student_id"), "month", month(r.p("month")), "ac_id", r.p("ac_id")));
            if (s.first(table, w.toArray(new String[0])) == null) out.add(pick(st, "student_id", "name", "parent_id", "photo"));
        }
        return out.isEmpty() ? fail("No students left to evaluate") : ok(out);
    }

    private static Map<String, ?> add(Store s, Req r, String kind, String subject) {
        Map<String, String> st = student(s, r);
        if (st == null) return fail("No such student in this class-section");
        String m = month(r.f("month"));
        if (s.first("evaluations", "kind", kind, "subject_id", subject, "student_id", st.get("student_id"), "month", m, "ac_id", r.f("ac_id")) != null)
            return fail("Already evaluated for this month");
        List<Map<String, String>> ratings = ratings(s, r.f("ratings"), r.f("class_id"), kind);
        if (ratings == null) return fail("ratings must rate this class's topics");
        String id = s.insert("evaluations", map("eval_id", "", "kind", kind, "ac_id", r.f("ac_id"), "class_id", r.f("class_id"),
                "section_id", r.f("section_id"), "subject_id", subject, "student_id", st.get("student_id"), "month", m,
                "added_by", r.f("added_by"), "added_on", now(), "updated_on", "", "approve_status", "0", "approved_by", "")).get("eval_id");
        for (Map<String, String> g : ratings) s.insert("evaluation_ratings", map("rating_id", "", "eval_id", id,
                "topic_id", g.get("topic_id"), "topic", g.get("topic"), "rating", g.get("rating")));
        return map("responsecode", "1", "message", "Evaluation saved");
    }

    /** A stored evaluation of the kind gets the posted ratings in place of its own. */
    private static Map<String, ?> update(Store s, Req r, String kind, String id) {
        Map<String, String> e = s.first("evaluations", "eval_id", id, "kind", kind, "student_id", r.f("student_id"));
        if (e == null) return fail("No such evaluation");
        List<Map<String, String>> ratings = ratings(s, r.f("ratings"), e.get("class_id"), kind);
        if (ratings == null) return fail("ratings must rate this class's topics");
        for (Map<String, String> g : ratings)
            s.update("evaluation_ratings", map("rating", g.get("rating")), "eval_id", id, "topic_id", g.get("topic_id"));
        s.update("evaluations", map("updated_on", now()), "eval_id", id);
        return map("responsecode", "1", "message", "Evaluation updated");
    }

    private static Map<String, ?> approved(int n) {
        return n == 0 ? fail("Nothing to approve") : map("responsecode", "1", "message", "Evaluations approved");
    }

    /**
     * The posted ratings JSON, [{"topic_id":"1","topic":"Reading","rating":"4.0"},...], as rows
     * with the topic's stored name; null unless every topic is one of the class's for the kind
     * and every rating a number from 1 to 5.
     */
    private static List<Map<String, String>> ratings(Store s, String json, String classId, String kind) {
        List<Map<String, String>> out = new ArrayList<>();
        Matcher o = OBJECT.matcher(json);
        while (o.find()) {
            Map<String, String> g = new LinkedHashMap<>();
            Matcher kv = PAIR.matcher(o.group(1));
            while (kv.find()) g.put(kv.group(1), kv.group(3) != null ? kv.group(3) : kv.group(2));
            Map<String, String> t = s.first("rating_topics", "topic_id", g.getOrDefault("topic_id", ""), "class_id", classId, "evaluation_for", kind);
            double v;
            try {
                v = Double.parseDouble(g.getOrDefault("rating", ""));
            } catch (NumberFormatException e) {
                return null;
            }
            if (t == null || v < 1 || v > 5) return null;
            out.add(map("topic_id", t.get("topic_id"), "topic", t.get("topic_name"), "rating", g.get("rating")));
        }
        return out.isEmpty() ? null : out;
    }

    /** Evaluation rows as the supervisor's screens read them; ratings carry the topic both ways the two screens name it. */
    private static Map<String, ?> evaluations(Store s, List<Map<String, String>> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> e : rows) {
            Map<String, String> st = s.first("students", "student_id", e.get("student_id"));
            Map<String, Object> m = new LinkedHashMap<>(pick(e, "student_id", "class_id", "section_id", "subject_id", "month",
                    "approve_status", "approved_by", "added_on", "added_by", "updated_on"));
            m.put("_id", e.get("eval_id"));
            m.put("student_name", st.get("name"));
            m.put("photo", st.get("photo"));
            List<Map<String, String>> ratings = new ArrayList<>();
            for (Map<String, String> g : s.select("evaluation_ratings", "eval_id", e.get("eval_id")))
                ratings.add(map("_id", g.get("topic_id"), "topic_id", g.get("topic_id"), "topic_name", g.get("topic"),
                        "topic", g.get("topic"), "rating", g.get("rating")));
            m.put("ratings", ratings);
            out.add(m);
        }
        return out.isEmpty() ? fail("No evaluations") : ok(out);
    }
}
