package obretec.valuetech.teacherappmulti_reeyada.commonclass;

import android.os.Environment;

import java.util.List;

/**
 * Server addresses and a few values shared between screens for the life of the process.
 */
public class Config {

    /**
     * Base address of the REST API, ending with "/". Every call is ip + "Xxx_api/method/...".
     * It is read from the system property "school.backend", so a test run can point it elsewhere.
     */
    public static String ip = System.getProperty("school.backend", "http://127.0.0.1:18089/");

    // Uploaded files are served from folders under ip + "uploads/".
    public static String Uploadsip = ip + "uploads/";
    public static String student_image_ip = Uploadsip + "students/";
    public static String studentimage = Uploadsip + "students/";
    public static String teacher_image_ip = Uploadsip + "teachers/";
    public static String DriverUploads = Uploadsip + "drivers/";
    public static String imgGalleryPath = Uploadsip + "gallery/";

    /**
     * Local folder for downloaded files, ending with "/".
     */
    public static String BookPath = Environment.getExternalStorageDirectory() + "/TeacherApp/";

    // Home grid titles and icons, filled together by MainActivity. Null until the first fill.
    public static List<String> listDataHeader;
    public static List<Integer> userGroupImages;

    // True until MainActivity has loaded the settings once in this process.
    public static boolean isFirstTime = true;

    // Set after a teach plan approval so that the assign screen reloads on resume.
    public static boolean update;

    // "start,end" window (HH:mm:ss) for chat, from the settings reply. Null until then.
    public static String chat_time = null;

    public static String speedlimit;

    // Saved scroll position of the home screen.
    public static int scX, scY;
}
