// Stand-in replacement of the school's backend, which can't be had here: class routine,
// substitutions, virtual classes, transport, emergency messages, transfer certificates and help videos.
package schoolbackend;

import static schoolbackend.SchoolBackend.fail;
import static schoolbackend.SchoolBackend.map;
import static schoolbackend.SchoolBackend.name;
import static schoolbackend.SchoolBackend.now;
import static schoolbackend.SchoolBackend.ok;
import static schoolbackend.SchoolBackend.pick;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Tables: class_routine and virtual_routine (periods: times "HH:mm:ss", day lowercase English),
 * substitutions (status "1" assigned), virtual_videos (status_type 1 video, 2 live session,
 * 3 and 4 links), buses, drivers, bus_riders (teacher to bus), emergencies, tc_requests
 * (status "1" pending, "2" approved), help_videos (for = role, language 1 English, 2 Arabic).
 */
final class RoutineApi {
    private RoutineApi() {
    }

    static void register(SchoolBackend b) {
        Store s = b.store;

        b.route("ClassRoutine_api/classRoutineForTeacher", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> p : s.select("class_routine", "teacher_id", r.p("Teacher_Id"))) out.add(period(s, p));
            return out.isEmpty() ? fail("No routine for this teacher") : ok(out);
        });

        b.route("ClassRoutine_api/virtualClassTeacherData", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> p : s.select("virtual_routine", "teacher_id", r.p("teacher_id"))) out.add(period(s, p));
            return out.isEmpty() ? fail("No virtual classes for this teacher") : ok(out);
        });

        // the teachers under a supervisor, in the given school or branch
        b.route("AllContactList_api/teachersListBySupervisor", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> t : s.select("teachers", "supervisor_id", r.p("supervisor_id")))
                if (t.get("school_id").equals(r.path.getOrDefault("school_id", t.get("school_id")))
                        && t.get("branch_id").equals(r.path.getOrDefault("branch_id", t.get("branch_id"))))
                    out.add(pick(t, "teacher_id", "name", "emp_type", "emp_number", "email", "mobile", "photo"));
            for (Map<String, String> row : out) row.put("emp_id", row.remove("teacher_id"));
            return out.isEmpty() ? fail("No teachers under this supervisor") : ok(out);
        });

        // time: "hh:mma-hh:mma" as the supervisor's cards show it
        b.route("ClassRoutine_api/freeTeacherForSubstitution", r -> {
            String[] time = r.p("time").split("-");
            String from = time24(time[0]), to = time24(time[1]), absent = r.p("teacher_id");
            String day = r.p("day"), date = r.p("selected_date"), ac = r.p("ac_id");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> t : s.select("teachers", "supervisor_id", r.p("supervisor_id"))) {
                String id = t.get("teacher_id");
                boolean busy = id.equals(absent);
                for (Map<String, String> p : s.select("class_routine", "teacher_id", id, "day", day, "ac_id", ac))
                    busy |= overlaps(p, from, to);
                for (Map<String, String> x : s.select("substitutions", "new_teacher_id", id, "date", date, "status", "1"))
                    busy |= overlaps(s.first("class_routine", "class_routine_id", x.get("class_routine_id")), from, to);
                if (!busy) out.add(map("emp_id", id, "name", t.get("name")));
            }
            return out.isEmpty() ? fail("No free teacher in this period") : ok(out);
        });

        b.route("ClassRoutine_api/addSubstitution", r -> {
            String date = r.f("date"), day = r.f("day"), sub = r.f("new_teacher_id"), by = r.f("supervisor_id");
            Map<String, String> p = s.first("class_routine", "class_routine_id", r.f("class_routine_id"), "teacher_id", r.f("teacher_id"), "day", day);
            if (p == null) return fail("No such period for this teacher on " + day);
            if (s.first("substitutions", "class_routine_id", p.get("class_routine_id"), "date", date, "status", "1") != null)
                return fail("This period already has a substitute");
            s.insert("substitutions", map("sub_id", "", "teacher_id", p.get("teacher_id"), "date", date, "day", day,
                    "class_routine_id", p.get("class_routine_id"), "new_teacher_id", sub, "assigned_by", by,
                    "updated_on", now(), "status", "1"));
            return map("responsecode", "1", "message", "Substitute assigned");
        });

        b.route("ClassRoutine_api/substitutionHistory", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> x : s.select("substitutions", "assigned_by", r.p("supervisor_id"))) {
                Map<String, String> p = s.first("class_routine", "class_routine_id", x.get("class_routine_id"));
                Map<String, String> row = pick(x, "sub_id", "teacher_id", "date", "day", "class_routine_id");
                row.putAll(map("assigned_teacher_id", x.get("new_teacher_id"), "assigned_by", x.get("assigned_by"),
                        "updated_on", x.get("updated_on"), "status", x.get("status"),
                        "time_start", p.get("start_time").substring(0, 2), "time_start_min", p.get("start_time").substring(3, 5),
                        "time_end", p.get("end_time").substring(0, 2), "time_end_min", p.get("end_time").substring(3, 5),
                        "teacher_name", name(s, "teachers", "teacher_id", x.get("teacher_id")),
                        "assigned_teacher_name", name(s, "teachers", "teacher_id", x.get("new_teacher_id"))));
                out.add(row);
            }
            return out.isEmpty() ? fail("No substitutions") : ok(out);
        });

        b.route("ClassRoutine_api/substitutionForTeacher", r -> {
            String from = r.p("date");
            return covered(s, r.p("teacher_id"), d -> d.compareTo(from) >= 0);
        });

        b.route("ClassRoutine_api/substitutionHistoryForTeacher", r -> {
            String today = LocalDate.now().toString();
            return covered(s, r.p("teacher_id"), d -> d.compareTo(today) < 0);
        });

        // sections the teacher teaches in or is class teacher of
        // the class's subjects that have periods in the section
        b.route("SubjectsList_api/subjectListWithSection", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> sub : s.select("subjects", "class_id", r.p("Class_Id")))
                if (s.first("class_routine", "section_id", r.p("Section_Id"), "subject_id", sub.get("subject_id")) != null)
                    out.add(pick(sub, "subject_id", "name"));
            return out.isEmpty() ? fail("No subjects for this section") : ok(out);
        });

        b.route("VirturalClass_api/vitualVideoList", r -> {
            List<Map<String, String>> rows = s.select("virtual_videos", "class_id", r.p("Class_Id"), "section_id", r.p("Section_Id"));
            return rows.isEmpty() ? fail("No virtual classes for this section") : ok(rows);
        });

        b.route("Incidents_api/addEmergency", r -> {
            String emp = r.f("emp_id"), message = r.f("message");
            if (s.first("teachers", "teacher_id", emp) == null) return fail("Unknown teacher");
            s.insert("emergencies", map("id", "", "emp_id", emp, "message", message, "added_on", now()));
            return map("responsecode", "1", "message", "Emergency sent");
        });

        b.route("Transport_api/detailsForTeacher", r -> {
            Map<String, String> rider = s.first("bus_riders", "teacher_id", r.p("teacher_id"));
            Map<String, String> bus = rider == null ? null : s.first("buses", "bus_id", rider.get("bus_id"));
            if (bus == null) return fail("No bus for this teacher");
            Map<String, String> row = pick(s.first("drivers", "driver_id", bus.get("driver_id")), "name", "mobile", "photo");
            row.putAll(pick(bus, "route_name", "chassis_number", "plate_number", "bus_from", "bus_to"));
            return ok(List.of(row));
        });

        b.route("Curriculum_api/studentTcList", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> tc : s.select("tc_requests", "status", "1")) {
                Map<String, String> st = s.first("students", "student_id", tc.get("student_id"));
                Map<String, String> pa = s.first("parents", "parent_id", st.get("parent_id"));
                out.add(map("tc_id", tc.get("tc_id"), "student_id", st.get("student_id"), "reason", tc.get("reason"),
                        "parent_id", pa.get("parent_id"), "student_name", st.get("name"),
                        "class_name", name(s, "classes", "class_id", st.get("class_id")),
                        "section_name", name(s, "sections", "section_id", st.get("section_id")), "photo", st.get("photo"),
                        "parent_name", pa.get("father_name"), "contact1", pa.get("contact1"), "contact2", pa.get("contact2")));
            }
            return out.isEmpty() ? fail("No transfer certificate requests") : ok(out);
        });

        b.route("Curriculum_api/approveStudentTc", r -> {
            String by = r.f("supervisor_id");
            return s.update("tc_requests", map("status", "2", "approved_by", by, "approved_on", now()),
                    "tc_id", r.f("tc_id"), "status", "1") == 0 ? fail("No pending request with this id")
                    : map("responsecode", "1", "message", "Transfer certificate approved");
        });

        b.route("Settings_api/helpVideos", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> v : s.select("help_videos", "for", r.p("for"))) out.add(pick(v, "help_id", "title", "video_link", "language"));
            return out.isEmpty() ? fail("No help videos") : ok(out);
        });
    }

    /** A period with the names the screens show. */
    private static Map<String, String> period(Store s, Map<String, String> p) {
        Map<String, String> row = pick(p, "class_routine_id", "class_id", "section_id", "start_time", "end_time", "teacher_id", "day");
        String subject = name(s, "subjects", "subject_id", p.get("subject_id"));
        row.putAll(map("name", subject, "subject_name", subject, "teacher_name", name(s, "teachers", "teacher_id", p.get("teacher_id")),
                "class_name", name(s, "classes", "class_id", p.get("class_id")), "section_name", name(s, "sections", "section_id", p.get("section_id"))));
        return row;
    }

    /** The periods a teacher covers as a substitute, on the dates the test accepts. */
    private static Map<String, ?> covered(Store s, String teacher, Predicate<String> date) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> x : s.select("substitutions", "new_teacher_id", teacher, "status", "1")) {
            if (!date.test(x.get("date"))) continue;
            Map<String, String> p = period(s, s.first("class_routine", "class_routine_id", x.get("class_routine_id")));
            out.add(map("class_name", p.get("class_name"), "section_name", p.get("section_name"), "start_time", p.get("start_time"),
                    "end_time", p.get("end_time"), "date", x.get("date"), "day", x.get("day")));
        }
        return out.isEmpty() ? fail("No substitutions") : ok(out);
    }

    private static boolean overlaps(Map<String, String> p, String from, String to) {
        return p.get("start_time").compareTo(to) < 0 && from.compareTo(p.get("end_time")) < 0;
    }

    /** "08:45AM" to "08:45:00" */
    private static String time24(String t) {
        return LocalTime.parse(t.trim(), DateTimeFormatter.ofPattern("hh:mma", Locale.ENGLISH)).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }
}
