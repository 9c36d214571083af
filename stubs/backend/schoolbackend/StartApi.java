// Stand-in replacement of the school's backend, which can't be had here: the calls of the app's
// start (login, home modules, settings, device session, language, forgotten password).
package schoolbackend;

import static schoolbackend.SchoolBackend.fail;
import static schoolbackend.SchoolBackend.map;
import static schoolbackend.SchoolBackend.now;
import static schoolbackend.SchoolBackend.ok;
import static schoolbackend.SchoolBackend.pick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tables: teachers, school, modules (role_id per module), academic_year (current = "1"),
 * settings, devices (status "1" active, "2" ended by the server), forgot_requests.
 * Devices are kept per teacher (emp_id), device (android id) and user_type ("2" = teacher).
 */
final class StartApi {
    private StartApi() {
    }

    static void register(SchoolBackend b) {
        Store s = b.store;

        b.route("Teacher_Login_api/Login", r -> {
            Map<String, String> t = s.first("teachers", "email", r.p("Email"), "password", r.p("Pass_Word"));
            if (t == null) return fail("Invalid email or password");
            String emp = t.get("teacher_id"), device = r.p("android_id");
            s.delete("devices", "emp_id", emp, "device_id", device, "user_type", "2");
            s.insert("devices", map("emp_id", emp, "fcm_id", r.path.getOrDefault("GCM_RegId", ""), "device_id", device,
                    "device_type", r.path.getOrDefault("device_type", ""), "user_type", "2", "status", "1"));
            Map<String, String> row = pick(t, "teacher_id", "name", "emp_roles", "branch_id", "division_id", "school_id");
            Map<String, String> school = s.first("school", "school_id", t.get("school_id"));
            row.put("logo", school == null ? "" : school.get("logo"));
            return ok(List.of(row));
        });

        // roles may be a comma list ("2,3"); the modules of every listed role come back.
        b.route("Teacher_Login_api/employeeModuleList", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (String role : r.p("roles").split(","))
                for (Map<String, String> m : s.select("modules", "role_id", role.trim()))
                    out.add(pick(m, "_id", "name", "order_number"));
            return out.isEmpty() ? fail("No modules for this role") : ok(out);
        });

        b.route("Settings_api/academicYear", r -> {
            Map<String, String> y = s.first("academic_year", "branch_id", r.p("branch_id"), "current", "1");
            return y == null ? fail("No academic year for this branch")
                    : ok(List.of(pick(y, "ac_id", "academic_year", "start_date", "end_date")));
        });

        b.route("Settings_api/listSettings", r -> {
            List<Map<String, String>> rows = s.rows("settings");
            return rows.isEmpty() ? fail("No settings") : ok(rows);
        });

        b.route("Parent_app_api/deviceLoginStatus", r -> {
            Map<String, String> d = s.first("devices", "emp_id", r.p("parent_id"), "device_id", r.p("device_id"),
                    "user_type", r.p("user_type"), "status", "1");
            return map("responsecode", "1", "status", d == null ? "2" : "1");
        });

        b.route("Parent_app_api/deviceFCMDelete", r -> {
            int n = s.delete("devices", "emp_id", r.p("parent_id"), "device_id", r.p("device_id"), "user_type", r.p("user_type"));
            return n == 0 ? fail("No such device") : map("responsecode", "1", "message", "Device removed");
        });

        b.route("Parent_app_api/teacherLanguageChange", r -> {
            String emp = r.f("emp_id"), lang = r.f("emp_lang");
            return s.update("teachers", map("lang", lang), "teacher_id", emp) == 0 ? fail("Unknown teacher")
                    : map("responsecode", "1", "message", "Language changed");
        });

        b.route("Teacher_Login_api/forgotPassword", r -> {
            String email = r.f("email");
            Map<String, String> t = s.first("teachers", "email", email);
            if (t == null) return fail("No account found for " + email);
            s.insert("forgot_requests", map("emp_id", t.get("teacher_id"), "email", email,
                    "requested_on", now(), "status", "1"));
            return map("responsecode", "1", "message", "A password reset link has been sent to " + email);
        });
    }
}
