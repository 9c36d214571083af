// Stand-in replacement of the school's backend, which can't be had here: homework and its
// review, notebook checks, and the teacher, class-section, subject and student lists those
// screens pick from.
package schoolbackend;

import static schoolbackend.SchoolBackend.fail;
import static schoolbackend.SchoolBackend.map;
import static schoolbackend.SchoolBackend.ok;
import static schoolbackend.SchoolBackend.pick;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tables: assignments (status "1" pending, "2" reviewed; the document is a file name under
 * uploads/assignments_teacher/), student_assignments (student_status "1" pending, "2" submitted,
 * "3" completed, "4" ask for review; a student with no row is pending), notebook_corrections
 * (one row per teacher, class, section, subject, date and student; status "1" checked, "2" not).
 * A teacher's class-sections are those of their class_routine periods and those they are class
 * teacher of.
 */
final class HomeworkApi {
    private HomeworkApi() {
    }

    static void register(SchoolBackend b) {
        Store s = b.store;

        b.route("SubjectsList_api/subjectListByTeacherClassSection", r -> {
            Set<String> ids = new LinkedHashSet<>();
            for (Map<String, String> p : s.select("class_routine", "teacher_id", r.p("teacher_id"), "class_id", r.p("class_id"), "section_id", r.p("section_id")))
                ids.add(p.get("subject_id"));
            List<Map<String, String>> out = new ArrayList<>();
            for (String id : ids) out.add(pick(s.first("subjects", "subject_id", id), "subject_id", "name", "subject_code"));
            return out.isEmpty() ? fail("No subjects for this teacher and class") : ok(out);
        });

        b.route("Students_api/students", r -> {
            List<Map<String, String>> out = s.select("students", "class_id", r.p("Class_Id"), "section_id", r.p("Section_Id"), "ac_id", r.p("ac_id"));
            return out.isEmpty() ? fail("No students in this class") : ok(out);
        });

        b.route("Homework_api/homeworkForTeacher", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> a : s.select("assignments", "teacher_id", r.p("Teacher_Id"), "class_id", r.p("class_id"), "section_id", r.p("section_id"))) {
                Map<String, String> row = pick(a, "assignment_id", "subject_id", "title", "description", "added_on", "due_date", "assignment_doc_url", "status", "remarks");
                row.put("subject_name", s.first("subjects", "subject_id", a.get("subject_id")).get("name"));
                row.put("class_name", s.first("classes", "class_id", a.get("class_id")).get("name"));
                row.put("section_name", s.first("sections", "section_id", a.get("section_id")).get("name"));
                out.add(row);
            }
            return out.isEmpty() ? fail("No homework for this class") : ok(out);
        });

        b.route("Homework_api/homeworkForSupervisor", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> a : s.select("assignments", "teacher_id", r.p("teacher_id"), "class_id", r.p("class_id"), "section_id", r.p("section_id"), "ac_id", r.p("ac_id")))
                out.add(pick(a, "assignment_id", "title", "description", "added_on", "due_date", "status", "remarks"));
            return out.isEmpty() ? fail("No homework for this teacher and class") : ok(out);
        });

        // every student of the assignment's class-section, with their submission if any
        b.route("Homework_api/assignment_added_to_student", r -> {
            String id = r.p("assignment_id"), c = r.p("class_id"), sec = r.p("section_id");
            Map<String, String> a = s.first("assignments", "assignment_id", id, "class_id", c, "section_id", sec);
            if (a == null) return fail("No such assignment in this class");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> st : s.select("students", "class_id", c, "section_id", sec, "ac_id", a.get("ac_id"))) {
                Map<String, String> sub = s.first("student_assignments", "assignment_id", id, "student_id", st.get("student_id"));
                out.add(map("student_id", st.get("student_id"), "student_code", st.get("student_code"), "name", st.get("name"),
                        "student_assignment", sub == null ? "" : sub.get("student_assignment"), "student_status", sub == null ? "1" : sub.get("student_status")));
            }
            return out.isEmpty() ? fail("No students for this assignment") : ok(out);
        });

        b.route("Homework_api/updateHomeworkStatus", r -> {
            Map<String, String> set = map("status", r.f("status"), "remarks", r.f("remarks"));
            int n = s.update("assignments", set, "assignment_id", r.f("homework_id"), "class_id", r.f("class_id"), "section_id", r.f("section_id"));
            return n == 0 ? fail("No such homework in this class") : map("responsecode", "1", "message", "Homework status updated");
        });

        // student_id and status are parallel comma lists; a later entry for a student wins
        b.route("Homework_api/addNotebookCorrection", r -> {
            String[] key = {"teacher_id", r.f("teacher_id"), "class_id", r.f("class_id"), "section_id", r.f("section_id"),
                    "subject_id", r.f("subject_id"), "date", r.f("date"), "student_id", ""};
            String[] ids = r.f("student_id").split(","), status = r.f("status").split(",");
            if (ids.length != status.length) return fail("student_id and status must have as many values");
            for (String id : ids) if (s.first("students", "student_id", id) == null) return fail("Unknown student " + id);
            for (int i = 0; i < ids.length; i++) {
                key[11] = ids[i];
                if (s.update("notebook_corrections", map("status", status[i]), key) == 0) {
                    Map<String, String> row = map(key);
                    row.put("status", status[i]);
                    s.insert("notebook_corrections", row);
                }
            }
            return map("responsecode", "1", "message", "Notebook check saved");
        });

        b.route("Homework_api/notebookCorrectionForTeacher", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> n : s.select("notebook_corrections", "teacher_id", r.p("teacher_id"), "class_id", r.p("class_id"),
                    "section_id", r.p("section_id"), "subject_id", r.p("subject_id"), "date", r.p("date"))) {
                Map<String, String> row = withStudent(s, n);
                row.put("section_name", s.first("sections", "section_id", n.get("section_id")).get("name"));
                row.put("subject_name", s.first("subjects", "subject_id", n.get("subject_id")).get("name"));
                out.add(row);
            }
            return out.isEmpty() ? fail("No notebook check on this date") : ok(out);
        });

        // dates are yyyy-MM-dd, so text order is date order
        b.route("Homework_api/notebookCorrection", r -> {
            String from = r.p("from_date"), to = r.p("to_date");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> n : s.select("notebook_corrections", "teacher_id", r.p("teacher_id"), "class_id", r.p("class_id"),
                    "section_id", r.p("section_id"), "subject_id", r.p("subject_id")))
                if (n.get("date").compareTo(from) >= 0 && n.get("date").compareTo(to) <= 0) out.add(withStudent(s, n));
            return out.isEmpty() ? fail("No notebook checks in these dates") : ok(out);
        });
    }

    private static Map<String, String> withStudent(Store s, Map<String, String> n) {
        Map<String, String> row = pick(n, "id", "date", "student_id", "status");
        row.put("student_name", s.first("students", "student_id", n.get("student_id")).get("name"));
        return row;
    }
}
