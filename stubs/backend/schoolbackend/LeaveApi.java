// Stand-in replacement of the school's backend, which can't be had here: leave requests (the
// teachers' own and the students'), exit / re-entry visa requests and health check-up requests.
package schoolbackend;

import static schoolbackend.SchoolBackend.fail;
import static schoolbackend.SchoolBackend.map;
import static schoolbackend.SchoolBackend.ok;
import static schoolbackend.SchoolBackend.pick;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tables: leave_requests (user_type "1" a student's request, user_id = student_id; "2" a
 * teacher's, user_id = teacher_id; status "1" pending, "2" accepted, "3" rejected), exit_reentry
 * (per emp_id, same status codes), health_requests (request_by = user_id, same status codes).
 * Dates are yyyy-MM-dd. Also the class-teacher's sections and a supervisor's teachers, which
 * these screens pick from.
 */
final class LeaveApi {
    private LeaveApi() {
    }

    static void register(SchoolBackend b) {
        Store s = b.store;

        b.route("Attendance_api/addTeacherLeaveRequest", r -> {
            if (s.first("teachers", "teacher_id", r.f("emp_id")) == null) return fail("Unknown teacher");
            s.insert("leave_requests", map("id", "", "user_type", "2", "user_id", r.f("emp_id"), "ac_id", r.f("ac_id"),
                    "branch_id", r.form.getOrDefault("branch_id", ""), "from_date", r.f("from_date"), "to_date", r.f("to_date"),
                    "no_of_days", r.f("no_of_days"), "reason", r.f("reason"), "comment", r.form.getOrDefault("comment", ""),
                    "applied_on", LocalDate.now().toString(), "status", "1", "reject_reason", ""));
            return map("responsecode", "1", "message", "Leave request sent");
        });

        b.route("Attendance_api/TeacherLeaveList", r -> teacherLeaves(s,
                s.select("leave_requests", "user_type", "2", "user_id", r.p("teacher_id"), "ac_id", r.p("ac_id")), null));

        b.route("Attendance_api/TeacherPendingLeaveForSupervisor", r -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> t : s.select("teachers", "supervisor_id", r.p("supervisor_id")))
                rows.addAll(s.select("leave_requests", "user_type", "2", "user_id", t.get("teacher_id"), "ac_id", r.p("ac_id"), "status", "1"));
            return teacherLeaves(s, rows, null);
        });

        b.route("Attendance_api/TeacherProcessedLeaveForSupervisor", r -> teacherLeaves(s,
                s.select("leave_requests", "user_type", "2", "user_id", r.p("teacher_id"), "ac_id", r.p("ac_id")), "1"));

        b.route("Attendance_api/LeavePendingListForTeacher", r -> studentLeaves(s, r, "1", null, null));

        // decided requests whose days overlap from_date..to_date
        b.route("Attendance_api/LeaveAcceptedListForTeacher", r -> studentLeaves(s, r, null, r.p("from_date"), r.p("to_date")));

        // a pending request of either kind is accepted (status 2) or rejected (status 3, with a reason)
        b.route("Attendance_api/editLeaveRequest", r -> {
            String status = r.f("status");
            if (!status.equals("2") && !status.equals("3")) return fail("status must be 2 or 3");
            String reason = status.equals("3") ? r.f("reason") : "";
            return s.update("leave_requests", map("status", status, "reject_reason", reason), "id", r.f("leave_id"), "status", "1") == 0
                    ? fail("No pending leave request " + r.f("leave_id")) : map("responsecode", "1", "message", "Leave request updated");
        });

        b.route("Incidents_api/addExitReEntry", r -> {
            if (s.first("teachers", "teacher_id", r.f("emp_id")) == null) return fail("Unknown employee");
            s.insert("exit_reentry", map("id", "", "emp_id", r.f("emp_id"), "no_of_months", r.f("no_of_months"),
                    "from_date", r.f("from_date"), "to_date", r.f("to_date"), "document", r.f("document"), "status", "1",
                    "executed_doc", "", "reject_reason_hr", "", "reject_reason_ministry", "", "added_on", LocalDate.now().toString()));
            return map("responsecode", "1", "message", "Exit / re-entry request sent");
        });

        b.route("Incidents_api/listExitReEntry", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> e : s.select("exit_reentry", "emp_id", r.p("emp_id")))
                out.add(pick(e, "id", "no_of_months", "from_date", "to_date", "document", "status", "executed_doc",
                        "reject_reason_hr", "reject_reason_ministry", "added_on"));
            return out.isEmpty() ? fail("No exit / re-entry requests") : ok(out);
        });

        b.route("Incidents_api/addHealthRequest", r -> {
            String user = r.f("user_id"), type = r.f("user_type"), reason = r.f("reason");
            if (s.first("teachers", "teacher_id", user) == null) return fail("Unknown user");
            s.insert("health_requests", map("id", "", "request_by", user, "user_type", type, "reason", reason,
                    "added_on", LocalDate.now().toString(), "approved_date", "", "reject_reason", "", "status", "1",
                    "year", String.valueOf(LocalDate.now().getYear())));
            return map("responsecode", "1", "message", "Health check-up requested");
        });

        b.route("Incidents_api/listHealthRequest", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> h : s.select("health_requests", "request_by", r.p("user_id"), "user_type", r.p("user_type")))
                out.add(pick(h, "request_by", "user_type", "reason", "added_on", "approved_date", "reject_reason", "status", "year"));
            return out.isEmpty() ? fail("No health check-up requests") : ok(out);
        });
    }

    /** Teachers' leave rows with the teacher's name; skipStatus leaves out rows in that status. */
    private static Map<String, ?> teacherLeaves(Store s, List<Map<String, String>> rows, String skipStatus) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> l : rows) {
            if (l.get("status").equals(skipStatus)) continue;
            Map<String, String> m = pick(l, "id", "from_date", "to_date", "no_of_days", "reason", "comment", "status",
                    "reject_reason", "applied_on");
            String name = s.first("teachers", "teacher_id", l.get("user_id")).get("name");
            m.put("teacher_id", l.get("user_id"));
            m.put("teacher_name", name);
            m.put("name", name);
            out.add(m);
        }
        return out.isEmpty() ? fail("No leave requests") : ok(out);
    }

    /**
     * Students' leave of the class and section in the path: pending ones (status "1"), or with
     * status null the decided ones overlapping the from..to range.
     */
    private static Map<String, ?> studentLeaves(Store s, Req r, String status, String from, String to) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> st : s.select("students", "class_id", r.p("class_id"), "section_id", r.p("section_id"))) {
            for (Map<String, String> l : s.select("leave_requests", "user_type", "1", "user_id", st.get("student_id"), "ac_id", r.p("ac_id"))) {
                if (status != null ? !l.get("status").equals(status)
                        : l.get("status").equals("1") || l.get("from_date").compareTo(to) > 0 || l.get("to_date").compareTo(from) < 0)
                    continue;
                Map<String, String> m = pick(l, "id", "from_date", "to_date", "no_of_days", "reason", "applied_on", "status", "reject_reason");
                m.put("student_id", st.get("student_id"));
                m.put("student_name", st.get("name"));
                out.add(m);
            }
        }
        return out.isEmpty() ? fail("No leave requests") : ok(out);
    }
}
