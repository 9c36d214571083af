// Stand-in replacement of the school's backend, which can't be had here: the class wall, gallery,
// daily updates, school events and curriculum lists.
package schoolbackend;

import static schoolbackend.SchoolBackend.fail;
import static schoolbackend.SchoolBackend.map;
import static schoolbackend.SchoolBackend.now;
import static schoolbackend.SchoolBackend.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tables: posts and likes (per branch and division), albums and gallery (images in
 * stubs/backend/uploads/gallery/{gal_id}.png), daily_updates (per class-section), events,
 * curriculum (prg_type Preschool/Primary/High, sub_type Academic/Islamic). A teacher's
 * class-sections are those of their class_routine rows.
 */
final class ClassWallApi {
    private ClassWallApi() {
    }

    private static Map<String, ?> done(int n, String what) {
        return n == 0 ? fail("No such " + what) : map("responsecode", "1", "message", what + " deleted");
    }

    static void register(SchoolBackend b) {
        Store s = b.store;

        // ---- class wall ----
        b.route("Livefeed_api/livefeed", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> p : s.select("posts", "branch_id", r.p("branch_id"), "division_id", r.p("division_id")))
                out.add(0, map("Post_Id", p.get("post_id"), "Post_Title", p.get("title"), "Post_Descript", p.get("descript"),
                        "Post_Details", p.get("details"), "Post_Type", p.get("type"), "Post_ById", p.get("by_id"),
                        "Post_ByName", p.get("by_name"), "Comment_Count", p.get("comment_count"),
                        "Like_Count", String.valueOf(s.select("likes", "post_id", p.get("post_id")).size()),
                        "Post_Time", p.get("post_time")));
            return out.isEmpty() ? fail("No posts") : ok(out);
        });

        b.route("Livefeed_api/addPost", r -> ok(List.of(s.insert("posts", map("post_id", "", "branch_id", r.f("branch_id"),
                "division_id", r.f("division_id"), "title", r.f("Post_Title"), "descript", r.f("Post_Descript"), "details", "",
                "type", r.f("Post_Type"), "by_id", r.f("Post_ById"), "by_name", r.f("Post_ByName"), "comment_count", "0",
                "post_time", now())))));

        b.route("Livefeed_api/livefeedDelete", r -> {
            String id = r.f("Post_Id");
            s.delete("likes", "post_id", id);
            return done(s.delete("posts", "post_id", id), "post");
        });

        b.route("Like_api/likes", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> l : s.rows("likes"))
                out.add(map("Like_Id", l.get("like_id"), "Like_Status", l.get("status"), "Like_ById", l.get("by_id"),
                        "Like_ByName", l.get("by_name"), "Post_Id", l.get("post_id"), "Liked_On", l.get("liked_on")));
            return out.isEmpty() ? fail("No likes") : ok(out);
        });

        b.route("Like_api/likePost", r -> {
            String post = r.p("Post_Id"), by = r.p("Like_ById");
            if (s.first("posts", "post_id", post) == null) return fail("No such post");
            if (s.first("likes", "post_id", post, "by_id", by) != null) return fail("Already liked");
            s.insert("likes", map("like_id", "", "status", r.p("Like_Status"), "by_id", by,
                    "by_name", r.p("Like_ByName").replace('+', ' '), "post_id", post, "liked_on", now()));
            return map("responsecode", "1", "message", "Liked");
        });

        // ---- gallery ----
        b.route("Gallery_api/albums", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> a : s.select("albums", "branch_id", r.p("branch_id"), "division_id", r.p("division_id")))
                out.add(map("Album_Id", a.get("album_id"), "Album_Title", a.get("title"), "Album_Descript", a.get("descript"),
                        "Album_Count", String.valueOf(s.select("gallery", "album_id", a.get("album_id")).size()),
                        "Album_AddedOn", a.get("added_on")));
            return out.isEmpty() ? fail("No albums") : ok(out);
        });

        b.route("Gallery_api/gallery", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> a : s.select("albums", "branch_id", r.p("branch_id"), "division_id", r.p("division_id")))
                for (Map<String, String> g : s.select("gallery", "album_id", a.get("album_id")))
                    out.add(map("Gal_Id", g.get("gal_id"), "Gal_Desc", g.get("descript"), "Album_Id", g.get("album_id"),
                            "Post_Time", g.get("post_time")));
            return out.isEmpty() ? fail("No images") : ok(out);
        });

        b.route("Gallery_api/deleteGalleryImage", r -> {
            int n = 0;
            for (String id : r.f("Gal_Id").split(",")) n += s.delete("gallery", "gal_id", id.trim());
            return done(n, "image");
        });

        // ---- daily updates ----
        b.route("DailyUpdate_api/insertUpdates", r -> {
            String cls = r.f("Class_Id"), sec = r.f("Section_Id");
            if (s.first("sections", "section_id", sec, "class_id", cls) == null) return fail("No such class-section");
            return ok(List.of(s.insert("daily_updates", map("update_id", "", "class_id", cls, "section_id", sec,
                    "todays_update", r.f("Todays_Update"), "date", r.f("Date")))));
        });

        b.route("DailyUpdate_api/updates", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> u : s.select("daily_updates", "class_id", r.p("Class_Id"), "section_id", r.p("Section_Id")))
                out.add(map("Update_Id", u.get("update_id"), "Todays_Update", u.get("todays_update"), "Date", u.get("date"),
                        "class_id", u.get("class_id")));
            return out.isEmpty() ? fail("No updates") : ok(out);
        });

        b.route("DailyUpdate_api/deleteUpdates", r -> done(s.delete("daily_updates", "update_id", r.f("Update_Id")), "update"));

        // ---- school events ----
        b.route("Events_api/insert", r -> ok(List.of(s.insert("events", map("event_id", "", "title", r.f("Event_Title"),
                "info", "", "date", r.f("Event_Date"), "added_on", now(), "updated_on", now())))));

        b.route("Events_api/event", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> e : s.rows("events"))
                out.add(map("Event_Id", e.get("event_id"), "Event_Title", e.get("title"), "Event_Info", e.get("info"),
                        "Event_Date", e.get("date"), "Event_AddedOn", e.get("added_on"), "Last_UpdateOn", e.get("updated_on")));
            return out.isEmpty() ? fail("No events") : ok(out);
        });

        b.route("Events_api/eventDelete", r -> done(s.delete("events", "event_id", r.f("Event_Id")), "event"));

        // ---- curriculum lists ----
        b.route("Curriculum_api/curriculumList", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> c : s.rows("curriculum"))
                out.add(map("Cur_Id", c.get("cur_id"), "Cur_Title", c.get("title"), "Cur_Desc", c.get("descript"),
                        "Sub_Type", c.get("sub_type"), "Prg_Type", c.get("prg_type"), "Added_On", c.get("added_on")));
            return out.isEmpty() ? fail("No curriculum") : ok(out);
        });

        b.route("Curriculum_api/curriculumDelete", r -> done(s.delete("curriculum", "cur_id", r.p("Cur_Id")), "curriculum item"));
    }
}
