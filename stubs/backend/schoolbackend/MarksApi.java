// Stand-in replacement of the school's backend, which can't be had here: exams and their marks
// (the subject teacher's entry, the class teacher's approval, the mark-sheet reports) and the
// student profile.
package schoolbackend;

import static schoolbackend.SchoolBackend.fail;
import static schoolbackend.SchoolBackend.map;
import static schoolbackend.SchoolBackend.name;
import static schoolbackend.SchoolBackend.ok;
import static schoolbackend.SchoolBackend.pick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tables: exams (per branch, division, academic year and semester), grades (bands per class),
 * marks (one row per student, subject and exam: mark_obtained a whole number from 0 to 100 or
 * "AB", mark_total 100, status "1" entered by the subject teacher, "2" approved by the class
 * teacher and then locked), student_profiles (per student). The reports and the profile show
 * approved marks only.
 */
final class MarksApi {
    private static final String[] EXAM = {"exam_id", "semester_id", "name", "from_date", "to_date"};

    private MarksApi() {
    }

    static void register(SchoolBackend b) {
        Store s = b.store;

        // division_id may be left out (the student profile does)
        b.route("Marksheet_api/listExamsbyBranch", r -> {
            List<Map<String, String>> l = s.select("exams", "branch_id", r.p("branch_id"), "ac_id", r.p("ac_id"));
            if (r.path.containsKey("division_id")) l.removeIf(e -> !e.get("division_id").equals(r.path.get("division_id")));
            return list(l, "No exams", EXAM);
        });

        // the exams of the section's branch and division
        b.route("Marksheet_api/listExams", r -> {
            Map<String, String> sec = s.first("sections", "section_id", r.p("sec_id"));
            Map<String, String> c = sec == null ? null : s.first("classes", "class_id", sec.get("class_id"));
            return c == null ? fail("Unknown section")
                    : list(s.select("exams", "branch_id", c.get("branch_id"), "division_id", c.get("division_id")), "No exams", EXAM);
        });

        // the grade's letter comes under both names the screens read
        b.route("Marksheet_api/listGrades", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> g : s.select("grades", "class_id", r.p("class_id"))) {
                Map<String, String> m = pick(g, "grade_id", "name", "mark_from", "mark_upto");
                m.put("grade_point", g.get("name"));
                out.add(m);
            }
            return out.isEmpty() ? fail("No grades for this class") : ok(out);
        });

        b.route("Students_api/MarklistForSubject", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> m : s.select("marks", "subject_id", r.p("Subject_Id"), "exam_id", r.p("Exam_Id"))) {
                Map<String, String> row = pick(m, "mark_id", "student_id", "mark_obtained", "status");
                row.put("student_name", name(s, "students", "student_id", m.get("student_id")));
                out.add(row);
            }
            return out.isEmpty() ? fail("No marks yet") : ok(out);
        });

        // one subject's marks of an exam, student_id and mark_obtained as comma lists in step;
        // an approved mark can't change (sent again as it is, it stays approved)
        b.route("Marksheet_api/addSubjectMarks", r -> {
            String[] students = r.f("student_id").split(","), marks = r.f("mark_obtained").split(",", -1);
            String subject = r.f("subject_id"), exam = r.f("exam_id"), cls = r.f("class_id"), sec = r.f("section_id"), ac = r.f("ac_id");
            if (students.length != marks.length) return fail("One mark per student");
            for (int i = 0; i < students.length; i++) {
                Map<String, String> m = s.first("marks", "student_id", students[i], "subject_id", subject, "exam_id", exam, "status", "2");
                if (!valid(marks[i]) || m != null && !m.get("mark_obtained").equalsIgnoreCase(marks[i]))
                    return fail("Marks are 0 to 100 or AB, and approved marks are locked");
            }
            for (int i = 0; i < students.length; i++)
                if (s.first("marks", "student_id", students[i], "subject_id", subject, "exam_id", exam) == null)
                    s.insert("marks", map("mark_id", "", "ac_id", ac, "exam_id", exam, "class_id", cls, "section_id", sec, "subject_id", subject,
                            "student_id", students[i], "mark_obtained", marks[i], "mark_total", "100", "comment", "", "status", "1"));
                else
                    s.update("marks", map("mark_obtained", marks[i]), "student_id", students[i], "subject_id", subject, "exam_id", exam, "status", "1");
            return map("responsecode", "1", "message", "Marks saved");
        });

        b.route("Students_api/classMarks", r -> classMarks(s, r, null));

        b.route("Students_api/classMarksReport", r -> classMarks(s, r, "2"));

        // the class teacher approves one student's marks of an exam with a comment; they are then locked
        b.route("Marksheet_api/addClassMarks", r -> {
            String student = r.f("student_id"), exam = r.f("exam_id"), comment = r.f("comment");
            String[] subjects = r.f("subject_id").split(","), marks = r.f("mark_obtained").split(",", -1);
            if (subjects.length != marks.length) return fail("One mark per subject");
            for (int i = 0; i < subjects.length; i++)
                if (!valid(marks[i]) || s.first("marks", "student_id", student, "subject_id", subjects[i], "exam_id", exam) == null)
                    return fail("No valid mark for subject " + subjects[i]);
            for (int i = 0; i < subjects.length; i++)
                s.update("marks", map("mark_obtained", marks[i], "comment", comment, "status", "2"),
                        "student_id", student, "subject_id", subjects[i], "exam_id", exam);
            return map("responsecode", "1", "message", "Marks approved");
        });

        b.route("Students_api/StudentDetailsById", r -> {
            Map<String, String> st = s.first("students", "student_id", r.p("student_id"));
            if (st == null) return fail("Unknown student");
            Map<String, String> pr = s.first("student_profiles", "student_id", st.get("student_id"));
            Map<String, String> pa = s.first("parents", "parent_id", st.get("parent_id"));
            Map<String, String> m = pick(st, "student_id", "name", "blood_group", "roll_number", "photo");
            m.put("class_name", name(s, "classes", "class_id", st.get("class_id")));
            m.put("section_name", name(s, "sections", "section_id", st.get("section_id")));
            m.putAll(pick(pr == null ? map() : pr, "student_iqama", "door_number", "Street_Name", "Area", "Landmark", "pincode",
                    "Document_Status", "Admission_Status", "attendance_percentage", "fees_status"));
            pa = pa == null ? map() : pa;
            m.putAll(map("father_name", pa.getOrDefault("father_name", ""), "mother_name", pa.getOrDefault("mother_name", ""),
                    "Father_Primary_Mobile", pa.getOrDefault("contact1", ""), "Father_Secondary_Mobile", "",
                    "Mother_Primary_Mobile", pa.getOrDefault("contact2", ""), "Mother_Secondary_Mobile", "",
                    "child_count", String.valueOf(s.select("students", "parent_id", st.get("parent_id")).size())));
            return ok(List.of(m));
        });

        b.route("Students_api/StudentMarksDetailsById", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> m : s.select("marks", "student_id", r.p("student_id"), "ac_id", r.p("ac_id"), "status", "2")) {
                Map<String, String> row = pick(m, "mark_id", "subject_id", "exam_id", "mark_obtained");
                row.put("total_marks", m.get("mark_total"));
                row.put("subject_name", name(s, "subjects", "subject_id", m.get("subject_id")));
                out.add(row);
            }
            return out.isEmpty() ? fail("No marks for this student") : ok(out);
        });
    }

    /** A mark is a whole number from 0 to 100, or "AB" for an absent student. */
    private static boolean valid(String mark) {
        return mark.equalsIgnoreCase("AB") || mark.matches("\\d{1,3}") && Integer.parseInt(mark) <= 100;
    }

    /** The marks of a class-section, all of them or those in the given status (then without mark_status). */
    private static Map<String, ?> classMarks(Store s, Req r, String status) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : s.select("marks", "class_id", r.p("Class_Id"), "section_id", r.p("Section_Id"))) {
            if (status != null && !status.equals(m.get("status"))) continue;
            Map<String, String> row = pick(m, "mark_id", "student_id", "subject_id", "exam_id", "mark_obtained", "mark_total", "comment");
            row.put("subject_name", name(s, "subjects", "subject_id", m.get("subject_id")));
            row.put("student_name", name(s, "students", "student_id", m.get("student_id")));
            row.put("name", name(s, "exams", "exam_id", m.get("exam_id")));
            if (status == null) row.put("mark_status", m.get("status"));
            out.add(row);
        }
        return out.isEmpty() ? fail("No marks for this class") : ok(out);
    }

    private static Map<String, ?> list(List<Map<String, String>> rows, String none, String... keys) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) out.add(pick(row, keys));
        return out.isEmpty() ? fail(none) : ok(out);
    }
}
