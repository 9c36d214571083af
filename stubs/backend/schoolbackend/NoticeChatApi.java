// Stand-in replacement of the school's backend, which can't be had here: notices to teachers and
// parents, the bulletin board (school notices), class broadcasts and the chat of supervisors, teachers and parents.
package schoolbackend;

import static schoolbackend.SchoolBackend.fail;
import static schoolbackend.SchoolBackend.map;
import static schoolbackend.SchoolBackend.now;
import static schoolbackend.SchoolBackend.ok;
import static schoolbackend.SchoolBackend.pick;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tables: sent_notices (one row per receiver; history_of "1" teacher, "2" parent; seen_status "1"
 * not seen, "2" seen), noticeboard (reciever "all", "teachers" or "parents"; create_timestamp in
 * epoch seconds), broadcasts, chat_threads, chat_messages (read_status "0" unread, "1" read) and
 * chat_clears (per thread and user, the last message_id that user cleared). Chat users are coded
 * "teacher-{id}" or "supervisor-{id}" with the id of the teachers table, or "parent-{id}" with that of
 * the parents table (named by the father's name).
 */
final class NoticeChatApi {
    private NoticeChatApi() {
    }

    static void register(SchoolBackend b) {
        Store s = b.store;

        // ---- the lists the notice and broadcast screens pick from ----

        b.route("Classes_api/classes", r -> {
            String division = r.path.getOrDefault("division_id", "");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> c : s.select("classes", "branch_id", r.p("branch_id")))
                if (division.isEmpty() || division.equals(c.get("division_id"))) out.add(pick(c, "class_id", "name"));
            return out.isEmpty() ? fail("No classes") : ok(out);
        });

        b.route("Classes_api/sections", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> c : s.select("sections", "class_id", r.p("class_id")))
                out.add(pick(c, "section_id", "name", "class_id"));
            return out.isEmpty() ? fail("No sections") : ok(out);
        });

        // ---- notices from a supervisor to teachers and parents ----

        // the number itself, not a list, as the screens read it
        b.route("Notification_api/getUniqueNumber", r -> {
            long max = 1000;
            for (Map<String, String> n : s.rows("sent_notices")) max = Math.max(max, Long.parseLong(n.get("notice_number")));
            return map("responsecode", "1", "result_arr", String.valueOf(max + 1));
        });

        b.route("Notification_api/addNoticeToTeacher", r -> addNotice(s, r, "1"));
        b.route("Notification_api/addNoticeToParent", r -> addNotice(s, r, "2"));

        b.route("Notification_api/newNoticeTeacher", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> n : s.select("sent_notices", "history_of", "1", "receiver_id", r.p("teacher_id"), "seen_status", "1"))
                out.add(pick(n, "notice_id", "notice_number", "notice", "added_on"));
            return out.isEmpty() ? fail("No new notices") : ok(out);
        });

        b.route("Notification_api/noticeSeenTeacher", r -> {
            String id = r.f("notice_id"), remarks = r.f("remarks");
            return s.update("sent_notices", map("seen_status", "2", "remarks", remarks), "notice_id", id, "history_of", "1") == 0
                    ? fail("No such notice") : map("responsecode", "1", "message", "Notice marked seen");
        });

        b.route("Notification_api/noticeHistoryTeacher", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> n : inRange(s.select("sent_notices", "history_of", "1", "receiver_id", r.p("teacher_id")), r)) {
                Map<String, String> row = pick(n, "notice_id", "notice_number", "notice", "added_on", "receiver_id", "seen_status", "remarks");
                row.put("ad", row.remove("added_on"));
                row.put("teacher_id", row.remove("receiver_id"));
                out.add(row);
            }
            return out.isEmpty() ? fail("No notices in these dates") : ok(out);
        });

        b.route("Notification_api/noticeHistory", r -> {
            String of = r.p("history_of");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> n : inRange(s.select("sent_notices", "added_by", r.p("supervisor_id"), "history_of", of), r)) {
                Map<String, String> row = pick(n, "notice_number", "notice", "added_on", "seen_status", "remarks");
                if (of.equals("1")) {
                    row.put("teacher_id", n.get("receiver_id"));
                    row.put("receiver_name", s.first("teachers", "teacher_id", n.get("receiver_id")).get("name"));
                } else {
                    Map<String, String> p = s.first("parents", "parent_id", n.get("receiver_id"));
                    row.put("parent_id", n.get("receiver_id"));
                    row.putAll(map("parent_name", p.get("father_name"), "contact1", p.get("contact1"), "contact2", p.get("contact2")));
                    List<String> children = new ArrayList<>();
                    for (Map<String, String> st : s.select("students", "parent_id", n.get("receiver_id"))) children.add(st.get("name"));
                    row.put("receiver_name", String.join(", ", children));
                }
                out.add(row);
            }
            return out.isEmpty() ? fail("No notices in these dates") : ok(out);
        });

        b.route("Notification_api/StudentParentListByClass", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> st : s.select("students", "class_id", r.p("class_id"), "section_id", r.p("section_id"), "ac_id", r.p("ac_id")))
                out.add(map("student_id", st.get("student_id"), "student_name", st.get("name"), "parent_id", st.get("parent_id"),
                        "parent_name", s.first("parents", "parent_id", st.get("parent_id")).get("father_name")));
            return out.isEmpty() ? fail("No students in this class") : ok(out);
        });

        // ---- the school's notices: the bulletin board (teachers) and the notices list ----

        b.route("Notification_api/noticeboard", r -> {
            Map<String, String> t = s.first("teachers", "teacher_id", r.p("user_id"));
            if (t == null || !r.p("Type").equals("2")) return fail("Unknown user");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> n : s.select("noticeboard", "school_id", t.get("school_id")))
                if (!n.get("reciever").equals("parents"))
                    out.add(pick(n, "notice_id", "notice_title", "notice", "reciever", "create_timestamp"));
            return out.isEmpty() ? fail("No notices") : ok(out);
        });

        b.route("Notification_api/notifications", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> n : s.rows("noticeboard"))
                out.add(map("Notice_Id", n.get("notice_id"), "Notice_Title", n.get("notice_title"), "Notice_Info", n.get("notice"),
                        "Notice_Img", n.get("notice_img"), "Notice_Date", LocalDateTime.ofEpochSecond(Long.parseLong(n.get("create_timestamp")), 0,
                                ZoneOffset.UTC).toLocalDate().toString()));
            return out.isEmpty() ? fail("No notices") : ok(out);
        });

        b.route("Notification_api/noticeDelete", r -> s.delete("noticeboard", "notice_id", r.f("Notice_Id")) == 0
                ? fail("No such notice") : map("responsecode", "1", "message", "Notice deleted"));

        // ---- a teacher's message to a class-section ----

        b.route("Chatting_api/insertBroadcast", r -> {
            String sender = r.f("sender"), message = r.f("message"), year = r.f("academic_id");
            Map<String, String> sec = s.first("sections", "section_id", r.f("section_id"), "class_id", r.f("class_id"));
            if (sec == null) return fail("No such class section");
            s.insert("broadcasts", map("broadcast_id", "", "sender", sender, "message", message, "class_id", sec.get("class_id"),
                    "section_id", sec.get("section_id"), "academic_id", year, "added_on", now()));
            return map("responsecode", "1", "message", "Message sent");
        });

        // ---- chat ----

        // the parents of the students in the sections the teacher teaches or is class teacher of
        b.route("AllContactList_api/parentsListByTeacher", r -> {
            Set<String> ids = new LinkedHashSet<>();
            for (Map<String, String> sec : AttendanceApi.sectionsOf(s, r.p("teacher_id")))
                for (Map<String, String> st : s.select("students", "section_id", sec.get("section_id"))) ids.add(st.get("parent_id"));
            List<Map<String, String>> out = new ArrayList<>();
            for (String id : ids) out.add(map("parent_id", id, "parent_name", s.first("parents", "parent_id", id).get("father_name")));
            return out.isEmpty() ? fail("No parents") : ok(out);
        });

        b.route("Chatting_api/contactList", r -> {
            String me = r.p("PostTo_Id");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> t : s.rows("chat_threads"))
                if ((me.equals(t.get("sender")) || me.equals(t.get("reciever"))) && !visible(s, t.get("message_thread_code"), me).isEmpty())
                    out.add(pick(t, "sender", "sender_name", "reciever", "reciever_name", "message_thread_id", "message_thread_code",
                            "last_message_timestamp"));
            return out.isEmpty() ? fail("No chats") : ok(out);
        });

        b.route("Chatting_api/getUnreadCount", r -> {
            String me = r.p("current_user");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> t : s.rows("chat_threads"))
                for (Map<String, String> m : visible(s, t.get("message_thread_code"), me))
                    if (me.equals(m.get("reciever"))) out.add(pick(m, "read_status", "message_thread_code"));
            return out.isEmpty() ? fail("No messages") : ok(out);
        });

        // the reply also marks the user's incoming messages of the thread read
        b.route("Chatting_api/chatMessages", r -> {
            String code = r.p("messages_thread"), me = r.p("current_user");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> m : visible(s, code, me))
                out.add(pick(m, "message_id", "sender", "sender_name", "reciever", "message", "added_on"));
            s.update("chat_messages", map("read_status", "1"), "message_thread_code", code, "reciever", me);
            return out.isEmpty() ? fail("No messages") : ok(out);
        });

        // the first message to a new thread code opens the thread
        b.route("Chatting_api/sendMessage", r -> {
            String from = r.f("sender"), to = r.f("reciever"), code = r.f("message_thread_code"), text = r.f("message");
            String fromName = userName(s, from), toName = userName(s, to);
            if (fromName == null || toName == null) return fail("Unknown user");
            Map<String, String> t = s.first("chat_threads", "message_thread_code", code);
            String stamp = String.valueOf(System.currentTimeMillis() / 1000);
            if (t == null)
                s.insert("chat_threads", map("message_thread_id", "", "message_thread_code", code, "sender", from, "sender_name", fromName,
                        "reciever", to, "reciever_name", toName, "last_message_timestamp", stamp));
            else if (!(from.equals(t.get("sender")) && to.equals(t.get("reciever")) || to.equals(t.get("sender")) && from.equals(t.get("reciever"))))
                return fail("Not a member of this chat");
            else
                s.update("chat_threads", map("last_message_timestamp", stamp), "message_thread_code", code);
            s.insert("chat_messages", map("message_id", "", "message_thread_code", code, "sender", from, "sender_name", fromName,
                    "reciever", to, "message", text, "added_on", now(), "read_status", "0"));
            return map("responsecode", "1", "message", "Message sent");
        });

        // hides the thread's messages so far from this user only
        b.route("Chatting_api/clearChat", r -> {
            String code = r.p("messages_thread"), me = r.p("current_user");
            List<Map<String, String>> mine = visible(s, code, me);
            if (mine.isEmpty()) return fail("Nothing to clear");
            s.delete("chat_clears", "message_thread_code", code, "user", me);
            s.insert("chat_clears", map("message_thread_code", code, "user", me, "upto", mine.get(mine.size() - 1).get("message_id")));
            return map("responsecode", "1", "message", "Chat cleared");
        });
    }

    private static Map<String, ?> addNotice(Store s, Req r, String historyOf) {
        String number = r.f("notice_number"), notice = r.f("notice"), by = r.f("added_by");
        Set<String> ids = new LinkedHashSet<>(List.of(r.f("notice_to_ids").split(",")));
        if (!s.select("sent_notices", "notice_number", number).isEmpty()) return fail("Notice number " + number + " is already used");
        for (String id : ids)
            if (historyOf.equals("1") ? s.first("teachers", "teacher_id", id) == null : s.first("parents", "parent_id", id) == null)
                return fail("Unknown receiver " + id);
        String when = now();
        for (String id : ids)
            s.insert("sent_notices", map("notice_id", "", "notice_number", number, "notice", notice, "added_by", by, "added_on", when,
                    "history_of", historyOf, "receiver_id", id, "seen_status", "1", "remarks", ""));
        return map("responsecode", "1", "message", "Notice sent");
    }

    /** The rows whose added_on date lies in from_date..to_date (yyyy-MM-dd, both included). */
    private static List<Map<String, String>> inRange(List<Map<String, String>> rows, Req r) {
        String from = r.p("from_date"), to = r.p("to_date");
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> n : rows) {
            String day = n.get("added_on").substring(0, 10);
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) out.add(n);
        }
        return out;
    }

    /** The thread's messages after the last one this user cleared, oldest first. */
    private static List<Map<String, String>> visible(Store s, String code, String user) {
        Map<String, String> c = s.first("chat_clears", "message_thread_code", code, "user", user);
        long upto = c == null ? 0 : Long.parseLong(c.get("upto"));
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : s.select("chat_messages", "message_thread_code", code))
            if (Long.parseLong(m.get("message_id")) > upto) out.add(m);
        return out;
    }

    private static String userName(Store s, String code) {
        String id = code.substring(code.indexOf('-') + 1);
        if (code.startsWith("parent-")) {
            Map<String, String> p = s.first("parents", "parent_id", id);
            return p == null ? null : p.get("father_name");
        }
        if (!code.startsWith("teacher-") && !code.startsWith("supervisor-")) return null;
        Map<String, String> t = s.first("teachers", "teacher_id", id);
        return t == null ? null : t.get("name");
    }
}
