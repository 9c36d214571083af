package obretec.valuetech.teacherappmulti_reeyada.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;

import obretec.valuetech.teacherappmulti_reeyada.DB.DatabaseAdapter;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.CommonClass;

/**
 * Started by AttendanceFragment when attendance is submitted offline. A background thread waits
 * until the device is online, uploads the rows kept in the Attendance table the way
 * AttendanceFragment.sendAttendance does (one request per Att_Date/Class_Id/Section_Id), deletes
 * the rows the server accepted, and then stops the service. Rows the server refused stay for the
 * next submit.
 */
public class AttendanceService extends Service {
    /**
     * How long to wait between connectivity checks.
     */
    static final long RETRY_MS = 5000;
    Thread worker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while the thread runs needs nothing more: the thread reads the whole
        // table once it is online.
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    CommonClass cc = new CommonClass(AttendanceService.this);
                    try {
                        while (!cc.isOnline()) {
                            Thread.sleep(RETRY_MS);
                        }
                        uploadAttendance(cc);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    stopSelf();
                }
            });
            worker.start();
        }
        return START_NOT_STICKY;
    }

    /**
     * Walks the rows sorted by date, class and section and posts each group when its key changes.
     */
    void uploadAttendance(CommonClass cc) {
        SQLiteDatabase db = new DatabaseAdapter(this).getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM Attendance ORDER BY Att_Date, Class_Id, Section_Id", null);
        String date = null, classId = null, sectionId = null;
        ArrayList<String> ids = new ArrayList<>(), stu = new ArrayList<>(), in = new ArrayList<>(), out = new ArrayList<>();
        while (c.moveToNext()) {
            String d = c.getString(c.getColumnIndex("Att_Date"));
            String cl = c.getString(c.getColumnIndex("Class_Id"));
            String se = c.getString(c.getColumnIndex("Section_Id"));
            if (!ids.isEmpty() && !(String.valueOf(d).equals(date) && String.valueOf(cl).equals(classId) && String.valueOf(se).equals(sectionId))) {
                sendGroup(cc, db, date, classId, sectionId, ids, stu, in, out);
            }
            date = String.valueOf(d);
            classId = String.valueOf(cl);
            sectionId = String.valueOf(se);
            ids.add(c.getString(c.getColumnIndex("_id")));
            stu.add(c.getString(c.getColumnIndex("Stu_Id")));
            // Unmarked students are sent as present, as in AttendanceFragment.
            String inStatus = c.getString(c.getColumnIndex("In_Status"));
            in.add("0".equals(inStatus) ? "1" : inStatus);
            out.add(c.getString(c.getColumnIndex("Out_Status")));
        }
        c.close();
        if (!ids.isEmpty()) {
            sendGroup(cc, db, date, classId, sectionId, ids, stu, in, out);
        }
    }

    /**
     * Posts one group and deletes its rows on responsecode "1"; the lists are cleared either way.
     */
    void sendGroup(CommonClass cc, SQLiteDatabase db, String date, String classId, String sectionId,
                   ArrayList<String> ids, ArrayList<String> stu, ArrayList<String> in, ArrayList<String> out) {
        try {
            String params = "Att_Date=" + date + "&Class_Id=" + classId + "&Section_Id=" + sectionId
                    + "&Stu_Id=" + TextUtils.join(",", stu) + "&In_Status=" + TextUtils.join(",", in)
                    + "&class_routine_id=0&Out_Status=" + TextUtils.join(",", out);
            String jsonstr = cc.sendPostData("Attendance_api/insertAttendance", params);
            if (jsonstr != null) {
                if (new JSONObject(jsonstr).getString("responsecode").equals("1")) {
                    for (String id : ids) {
                        db.delete("Attendance", "_id=?", new String[]{id});
                    }
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ids.clear();
        stu.clear();
        in.clear();
        out.clear();
    }
}
