// Stand-in replacement of the school's backend, which can't be had here: the calls of the
// attendance screens (students' attendance, teachers' QR attendance, absentees, leave records)
// and the class/student lists they start from.
package schoolbackend;

import static schoolbackend.SchoolBackend.fail;
import static schoolbackend.SchoolBackend.map;
import static schoolbackend.SchoolBackend.ok;
import static schoolbackend.SchoolBackend.pick;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Tables: attendance (a student's day: in_status/out_status "1" present, "2" absent, "0" not
 * marked; alert_raised "1" once the supervisor alerted the parent), staff_attendance (a teacher's
 * day, times HH:mm:ss or "0"), qr_codes (the codes a supervisor generates; the latest counts, and
 * a teacher gets the one of teachers.supervisor_id). Sections name their class teacher and
 * supervisor.
 */
final class AttendanceApi {
    private AttendanceApi() {
    }

    static void register(SchoolBackend b) {
        Store s = b.store;

        b.route("Classes_api/classTeachersClassSection", r ->
                sections(s, s.select("sections", "class_teacher_id", r.p("teacher_id"))));

        b.route("Classes_api/classSectionByTeacher", r -> sections(s, sectionsOf(s, r.p("teacher_id"))));

        b.route("Classes_api/classSectionForSupervisor", r ->
                sections(s, s.select("sections", "supervisor_id", r.p("supervisor_id"))));

        // the day's marks of a class-section, one row per student marked that day
        b.route("Attendance_api/TodaysReport", r -> {
            String date = r.p("date");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> st : s.select("students", "class_id", r.p("class_id"), "section_id", r.p("section_id"))) {
                Map<String, String> a = s.first("attendance", "student_id", st.get("student_id"), "att_date", date);
                if (a == null) continue;
                Map<String, String> row = map("att_date", date, "att_month", monthName(LocalDate.parse(date).getMonth()),
                        "class_id", st.get("class_id"), "section_id", st.get("section_id"), "student_id", st.get("student_id"),
                        "student_name", st.get("name"), "roll_number", st.get("roll_number"), "photo", st.get("photo"));
                row.putAll(pick(a, "in_status", "out_status", "bus_in", "bus_out"));
                row.put("percentage", percentage(s, st.get("student_id")));
                out.add(row);
            }
            return out.isEmpty() ? fail("No attendance for this class on " + date) : ok(out);
        });

        // Stu_Id, In_Status and Out_Status are comma lists of the same length
        b.route("Attendance_api/insertAttendance", r -> {
            String date = r.f("Att_Date"), cls = r.f("Class_Id"), sec = r.f("Section_Id");
            String[] ids = r.f("Stu_Id").split(","), in = r.f("In_Status").split(","), out = r.f("Out_Status").split(",");
            if (in.length != ids.length || out.length != ids.length)
                return fail("Stu_Id, In_Status and Out_Status must have as many values");
            for (String id : ids)
                if (s.first("students", "student_id", id, "class_id", cls, "section_id", sec) == null)
                    return fail("Student " + id + " is not in this class");
            for (int i = 0; i < ids.length; i++) {
                Map<String, String> set = map("in_status", in[i], "out_status", out[i]);
                if (s.update("attendance", set, "student_id", ids[i], "att_date", date) == 0)
                    s.insert("attendance", map("att_id", "", "att_date", date, "class_id", cls, "section_id", sec, "student_id", ids[i],
                            "in_status", in[i], "out_status", out[i], "bus_in", "0", "bus_out", "0", "alert_raised", "0", "comment_by_parent", ""));
            }
            return map("responsecode", "1", "message", "Attendance saved");
        });

        // a student present today leaves school: marked out
        b.route("Students_api/OutboxByTeacher", r -> {
            String id = r.f("student_id");
            r.f("student_name");
            return s.update("attendance", map("out_status", "1"), "student_id", id, "att_date", LocalDate.now().toString(), "in_status", "1") == 0
                    ? fail("Student " + id + " is not present today") : map("responsecode", "1", "message", "Student marked out");
        });

        b.route("Attendance_api/generateQRAuthCode", r -> {
            String sup = r.f("supervisor_id");
            String qrFor = r.f("qr_for");
            if (s.first("teachers", "teacher_id", sup) == null) return fail("Unknown supervisor");
            s.insert("qr_codes", map("id", "", "supervisor_id", sup, "qr_for", qrFor,
                    "qr_auth_code", UUID.randomUUID().toString().substring(0, 8), "created_on", LocalDateTime.now().toString()));
            return map("responsecode", "1", "message", "QR code generated");
        });

        b.route("Attendance_api/getQRAuthCode", r -> qrCode(s, r.p("supervisor_id")));

        b.route("Attendance_api/QRAuthCodeForTeacher", r -> {
            Map<String, String> t = s.first("teachers", "teacher_id", r.p("teacher_id"));
            return t == null ? fail("Unknown teacher") : qrCode(s, t.get("supervisor_id"));
        });

        // the teacher's day: the first scan checks in, later ones check out
        b.route("Attendance_api/staffAttendance", r -> {
            String emp = r.f("emp_id"), date = r.f("att_date");
            if (s.first("teachers", "teacher_id", emp) == null) return fail("Unknown teacher");
            Map<String, String> set = map("in_status", r.f("in_status"), "in_time", time(r.f("in_time")),
                    "out_status", r.f("out_status"), "out_time", time(r.f("out_time")));
            if (s.update("staff_attendance", set, "emp_id", emp, "att_date", date) == 0) {
                set.putAll(map("emp_id", emp, "att_date", date));
                s.insert("staff_attendance", set);
            }
            return map("responsecode", "1", "message", "Attendance marked");
        });

        // selected_month: a number (1 = January) or an English month name; the year is the one of
        // the academic year that holds that month
        b.route("Attendance_api/teacherAttendanceHistory", r -> {
            String m = r.p("selected_month");
            Month month;
            try {
                month = m.matches("\\d+") ? Month.of(Integer.parseInt(m)) : Month.valueOf(m.toUpperCase(Locale.ENGLISH));
            } catch (RuntimeException e) {
                return fail("Unknown month " + m);
            }
            Map<String, String> year = s.first("academic_year", "ac_id", r.p("academic_id"));
            Map<String, String> t = s.first("teachers", "teacher_id", r.p("teacher_id"));
            if (year == null || t == null) return fail("Unknown teacher or academic year");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> a : s.select("staff_attendance", "emp_id", t.get("teacher_id"))) {
                String d = a.get("att_date");
                if (LocalDate.parse(d).getMonth() != month || d.compareTo(year.get("start_date")) < 0 || d.compareTo(year.get("end_date")) > 0)
                    continue;
                Map<String, String> row = pick(a, "att_id", "att_date", "emp_id", "in_status", "out_status", "in_time", "out_time");
                row.putAll(map("att_month", monthName(month), "emp_name", t.get("name"), "status", a.get("in_status")));
                out.add(row);
            }
            out.sort(Comparator.comparing(a -> a.get("att_date")));
            return out.isEmpty() ? fail("No attendance in " + monthName(month)) : ok(out);
        });

        // every teacher of the supervisor, with today's marks ("0" where none yet)
        b.route("Attendance_api/teacherTodaysAttendanceList", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> t : s.select("teachers", "supervisor_id", r.p("supervisor_id"))) {
                Map<String, String> row = pick(t, "name", "emp_number", "email", "mobile", "photo");
                row.put("emp_id", t.get("teacher_id"));
                Map<String, String> a = s.first("staff_attendance", "emp_id", t.get("teacher_id"), "att_date", LocalDate.now().toString());
                row.putAll(a == null ? map("in_status", "0", "out_status", "0", "in_time", "0", "out_time", "0")
                        : pick(a, "in_status", "out_status", "in_time", "out_time"));
                out.add(row);
            }
            return out.isEmpty() ? fail("No teachers for this supervisor") : ok(out);
        });

        b.route("Attendance_api/todaysAbsentees", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> a : s.select("attendance", "att_date", LocalDate.now().toString(), "in_status", "2"))
                if (supervises(s, r.p("supervisor_id"), a)) out.add(absentee(s, a));
            return out.isEmpty() ? fail("No absentees today") : ok(out);
        });

        // student_id: one id or a comma list; today's absences of those students get alert_raised "1"
        b.route("Attendance_api/absentAlertToParent", r -> {
            String sup = r.f("supervisor_id"), today = LocalDate.now().toString();
            int n = 0;
            for (String id : r.f("student_id").split(",")) {
                Map<String, String> a = s.first("attendance", "student_id", id.trim(), "att_date", today, "in_status", "2");
                if (a == null || !supervises(s, sup, a)) continue;
                n += s.update("attendance", map("alert_raised", "1"), "att_id", a.get("att_id"));
                s.insert("absent_alerts", map("id", "", "supervisor_id", sup, "student_id", a.get("student_id"), "att_date", today,
                        "sent_on", LocalDateTime.now().toString()));
            }
            return n == 0 ? fail("No absence today for these students") : map("responsecode", "1", "message", n + " parent(s) alerted");
        });

        b.route("Attendance_api/absenteesHistory", r -> {
            String from = r.p("from_date"), to = r.p("to_date"), sup = r.p("supervisor_id"), ac = r.p("ac_id");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> a : s.select("attendance", "class_id", r.p("class_id"), "section_id", r.p("section_id"), "in_status", "2"))
                if (a.get("att_date").compareTo(from) >= 0 && a.get("att_date").compareTo(to) <= 0 && supervises(s, sup, a)
                        && s.first("students", "student_id", a.get("student_id"), "ac_id", ac) != null)
                    out.add(absentee(s, a));
            out.sort(Comparator.comparing(a -> a.get("att_date")));
            return out.isEmpty() ? fail("No absentees from " + from + " to " + to) : ok(out);
        });
    }

    /** The sections a teacher teaches in the timetable or is class teacher of. */
    static List<Map<String, String>> sectionsOf(Store s, String teacher) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> sec : s.rows("sections"))
            if (teacher.equals(sec.get("class_teacher_id"))
                    || s.first("class_routine", "section_id", sec.get("section_id"), "teacher_id", teacher) != null)
                rows.add(sec);
        return rows;
    }

    /** Section rows as the class-section lists give them. */
    private static Map<String, ?> sections(Store s, List<Map<String, String>> secs) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> sec : secs) {
            Map<String, String> c = s.first("classes", "class_id", sec.get("class_id"));
            Map<String, String> t = s.first("teachers", "teacher_id", sec.get("class_teacher_id"));
            out.add(map("section_id", sec.get("section_id"), "section_name", sec.get("name"), "class_id", sec.get("class_id"),
                    "class_name", c == null ? "" : c.get("name"), "teacher_id", sec.get("class_teacher_id"),
                    "teacher_name", t == null ? "" : t.get("name")));
        }
        return out.isEmpty() ? fail("No classes") : ok(out);
    }

    private static Map<String, ?> qrCode(Store s, String supervisor) {
        List<Map<String, String>> codes = s.select("qr_codes", "supervisor_id", supervisor == null ? "" : supervisor);
        if (codes.isEmpty()) return fail("No QR code generated yet");
        Map<String, String> last = codes.get(codes.size() - 1);
        return ok(List.of(map("_id", last.get("id"), "qr_auth_code", last.get("qr_auth_code"))));
    }

    private static boolean supervises(Store s, String supervisor, Map<String, String> attendance) {
        return s.first("sections", "section_id", attendance.get("section_id"), "supervisor_id", supervisor) != null;
    }

    /** An absence with the student, section, class teacher and parent it concerns. */
    private static Map<String, String> absentee(Store s, Map<String, String> a) {
        Map<String, String> st = s.first("students", "student_id", a.get("student_id"));
        Map<String, String> sec = s.first("sections", "section_id", a.get("section_id"));
        Map<String, String> t = s.first("teachers", "teacher_id", sec.get("class_teacher_id"));
        Map<String, String> p = s.first("parents", "parent_id", st.get("parent_id"));
        Map<String, String> c = s.first("classes", "class_id", a.get("class_id"));
        Map<String, String> row = pick(a, "student_id", "att_date", "class_id", "section_id", "alert_raised", "comment_by_parent", "in_status");
        row.putAll(map("student_name", st.get("name"), "class_name", c.get("name"), "section_name", sec.get("name"), "photo", st.get("photo"),
                "parent_id", st.get("parent_id"), "teacher_name", t == null ? "" : t.get("name"),
                "parent_name", p == null ? "" : p.get("father_name"), "contact_number", p == null ? "" : p.get("contact1")));
        return row;
    }

    /** Share of marked days the student was present, e.g. "67%". */
    private static String percentage(Store s, String student) {
        int marked = 0, present = 0;
        for (Map<String, String> a : s.select("attendance", "student_id", student)) {
            if ("1".equals(a.get("in_status"))) present++;
            if ("1".equals(a.get("in_status")) || "2".equals(a.get("in_status"))) marked++;
        }
        return (marked == 0 ? 0 : Math.round(100f * present / marked)) + "%";
    }

    private static String monthName(Month m) {
        return m.getDisplayName(TextStyle.FULL, Locale.ENGLISH);
    }

    /** The app sends times as "09:05 AM"; they are kept as "09:05:00". Other values stay. */
    private static String time(String t) {
        try {
            return LocalTime.parse(t.toUpperCase(Locale.ENGLISH), DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH))
                    .format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        } catch (RuntimeException e) {
            return t;
        }
    }
}
