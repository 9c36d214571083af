package obretec.valuetech.teacherappmulti_reeyada.commonclass;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Login, device and branch values kept in the app's SharedPreferences. Every getter returns ""
 * when nothing has been saved under its key.
 */
public class PrefManager {

    private static final String PREF_NAME = "teacher_app";

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Written at login from the teacher row of the login reply.
     */
    public void saveEmpDetails(String emp_id, String emp_name, String branch_id, String division_id, String school_id) {
        editor.putString("emp_id", emp_id);
        editor.putString("emp_name", emp_name);
        editor.putString("branch_id", branch_id);
        editor.putString("division_id", division_id);
        editor.putString("school_id", school_id);
        editor.commit();
    }

    /**
     * Clears what saveEmpDetails wrote (logout).
     */
    public void removeEmpDetails() {
        editor.remove("emp_id");
        editor.remove("emp_name");
        editor.remove("branch_id");
        editor.remove("division_id");
        editor.remove("school_id");
        editor.commit();
    }

    public String getEmp_id() {
        return pref.getString("emp_id", "");
    }

    public String getEmp_name() {
        return pref.getString("emp_name", "");
    }

    public String getBranch_id() {
        return pref.getString("branch_id", "");
    }

    public String getDivision_id() {
        return pref.getString("division_id", "");
    }

    public String getSchool_id() {
        return pref.getString("school_id", "");
    }

    public void saveFCMDetails(String fcm_id, String android_id) {
        editor.putString("fcm_id", fcm_id);
        editor.putString("android_id", android_id);
        editor.commit();
    }

    public String getFCMID() {
        return pref.getString("fcm_id", "");
    }

    public String getAndroidID() {
        return pref.getString("android_id", "");
    }

    /**
     * The school logo address from the login reply, shown on the splash screen.
     */
    public void saveSplashScreen(String logo) {
        editor.putString("splash_logo", logo);
        editor.commit();
    }

    public String getSplashScreen() {
        return pref.getString("splash_logo", "");
    }

    /**
     * "2" for English, "1" for Arabic.
     */
    public void saveLang(String lang) {
        editor.putString("lang", lang);
        editor.commit();
    }

    public String getLang() {
        return pref.getString("lang", "");
    }

    /**
     * Id of the current academic year, written by CommonClass.getAcademicYear.
     */
    public void saveAcId(String ac_id) {
        editor.putString("ac_id", ac_id);
        editor.commit();
    }

    public String getAc_Id() {
        return pref.getString("ac_id", "");
    }

    /**
     * Only the school hours and the working days are read back; the other branch values are not
     * used by any screen and are not kept.
     */
    public void saveBranchDetails(String branch_id, String name, String latitude, String longitude, String start_time,
                                  String end_time, String weekdays, String chat_start_time, String chat_end_time) {
        editor.putString("branch_start_end_time", start_time + "-" + end_time);
        editor.putString("branch_weekdays", weekdays);
        editor.commit();
    }

    /**
     * "HH:mm:ss-HH:mm:ss", or "" before saveBranchDetails.
     */
    public String getBranchStartEndTime() {
        return pref.getString("branch_start_end_time", "");
    }

    /**
     * The weekdays value as saved: lower-case English day names separated by commas.
     */
    public String getBranchWeekends() {
        return pref.getString("branch_weekdays", "");
    }
}
