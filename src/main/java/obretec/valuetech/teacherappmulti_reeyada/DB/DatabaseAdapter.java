/*
 * Defines the app's local SQLite database as one file, admin.db, at schema version 3, by extending
 * SQLiteOpenHelper. The framework calls onCreate once, when the file does not yet exist and a
 * readable or writable database is first requested. onCreate then issues one CREATE TABLE
 * statement per table, and Android runs the whole callback inside a transaction, so either every
 * table is created or none is. When an existing file reports a version below 3, onUpgrade is
 * called instead of onCreate, and its empty body leaves the stored schema as it was. Every table
 * uses an _id autoincrement key and mostly TEXT columns, with no other constraints.
 */
package obretec.valuetech.teacherappmulti_reeyada.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds no fields of its own. All state lives in the database file, so every instance built by the
 * app opens the same admin.db.
 */
public class DatabaseAdapter extends SQLiteOpenHelper {

    /**
     * Only records the name, factory and version. The file is not opened or created until
     * getReadableDatabase or getWritableDatabase is first called, and that is when onCreate or
     * onUpgrade runs.
     */
    public DatabaseAdapter(Context context) {
        // The null factory selects the default cursor type. Version 3 is compared with the version
        // stored in the file: a fresh install runs onCreate; a stored 1 or 2 runs onUpgrade with
        // oldVersion 1 or 2 and newVersion 3; a stored value above 3 goes to onDowngrade, which by
        // default throws. Any schema change therefore needs this number raised.
        super(context, "admin.db", null, 3);
    }

    /**
     * Runs on the database's first open only, inside a transaction that SQLiteOpenHelper begins
     * and commits. If any statement throws, every table created so far is rolled back and no
     * version is recorded, so the next open retries from scratch. Statements without IF NOT EXISTS
     * throw when the table is already present, so each table name may appear only once here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //user table
        db.execSQL("CREATE TABLE user(_id INTEGER PRIMARY KEY AUTOINCREMENT,Teacher_Id TEXT,Teacher_Name TEXT,Teacher_Type_Id TEXT,Is_Class_Teacher TEXT,school_id TEXT,branch_id TEXT,division_id TEXT,Class_Id TEXT)");
        // In each table, _id INTEGER PRIMARY KEY AUTOINCREMENT makes _id the rowid. AUTOINCREMENT
        // adds a sqlite_sequence entry, so ids keep rising and are not reused after deletes. The
        // column name _id is the one Android's CursorAdapter expects.
        db.execSQL("CREATE TABLE gcmMsg(_id INTEGER PRIMARY KEY AUTOINCREMENT,not_id TEXT,msg TEXT)");
        db.execSQL("CREATE TABLE ForgotPassword(_id INTEGER PRIMARY KEY AUTOINCREMENT,Email TEXT,Status TEXT)");
        db.execSQL("CREATE TABLE Album(_id INTEGER PRIMARY KEY AUTOINCREMENT,Album_Id TEXT,Album_Title TEXT,Album_Descript TEXT,Album_Count TEXT,Album_AddedOn TEXT)");
        // No FOREIGN KEY clauses appear anywhere, so Class_Id here and class_id in sections are
        // linked only by matching text. Deleting a Classes row leaves its sections rows untouched.
        db.execSQL("CREATE TABLE Classes(_id INTEGER PRIMARY KEY AUTOINCREMENT,Class_Id TEXT,Class_Name TEXT)");
        db.execSQL("CREATE TABLE sections(_id INTEGER PRIMARY KEY AUTOINCREMENT,section_id TEXT,name TEXT,class_id TEXT)");
        // Stores class, section and teacher names next to their ids. A name changed elsewhere is
        // not updated in these copies.
        db.execSQL("CREATE TABLE ClassSection(_id INTEGER PRIMARY KEY AUTOINCREMENT,section_id TEXT,section_name TEXT,class_id TEXT,teacher_id TEXT,class_name TEXT,teacher_name TEXT)");
        db.execSQL("CREATE TABLE teachPlan(_id INTEGER PRIMARY KEY AUTOINCREMENT,plan_id TEXT,from_date TEXT,to_date TEXT,plan_date TEXT)");
        db.execSQL("CREATE TABLE qrAuth(_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,qr_auth_code TEXT)");
        db.execSQL("CREATE TABLE TodayAttendance(_id INTEGER PRIMARY KEY AUTOINCREMENT,att_date TEXT,Month TEXT,in_status TEXT,out_status TEXT,in_time TEXT,out_time TEXT)");
        db.execSQL("CREATE TABLE AttendanceHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT,att_id TEXT,att_date TEXT,att_month TEXT,emp_id TEXT,emp_name TEXT,status TEXT,in_status TEXT,out_status TEXT,in_time TEXT,out_time TEXT)");
        db.execSQL("CREATE TABLE semester(_id INTEGER PRIMARY KEY AUTOINCREMENT,semester_id TEXT,academic_year_id TEXT,semester TEXT,start_date TEXT,end_date TEXT)");
        db.execSQL("CREATE TABLE yearDetails(_id INTEGER PRIMARY KEY AUTOINCREMENT,ac_id TEXT,academic_year TEXT,start_date TEXT,end_date TEXT)");
        db.execSQL("CREATE TABLE exams(_id INTEGER PRIMARY KEY AUTOINCREMENT,exam_id TEXT,semester_id TEXT,title TEXT,from_date TEXT,to_date TEXT)");
        db.execSQL("CREATE TABLE teachplanchapter(_id INTEGER PRIMARY KEY AUTOINCREMENT,chap_id TEXT,plan_id TEXT,plan_date TEXT,chapter TEXT,title TEXT,status TEXT,comment TEXT,book_name TEXT)");
        db.execSQL("CREATE TABLE teachplanreport(_id INTEGER PRIMARY KEY AUTOINCREMENT,chap_id TEXT,plan_date TEXT,chapter TEXT,title TEXT,book_name TEXT,status TEXT,learning_objective TEXT,instructional_procedure TEXT,assessment TEXT,evaluation TEXT,comment TEXT)");
        // Every column, attendance_percentage included, has TEXT affinity, so SQL comparisons and
        // ORDER BY work character by character. The value '9' sorts after '10' because '9' > '1'
        // at the first character, so a numeric check needs a CAST to INTEGER or REAL.
        db.execSQL("CREATE TABLE StudentDetails(_id INTEGER PRIMARY KEY AUTOINCREMENT,student_id TEXT,name TEXT,blood_group TEXT,Student_Iqama_ID TEXT,class_name TEXT,section_name TEXT,roll_number TEXT,door_number TEXT,Street_Name TEXT,Area TEXT,Landmark TEXT,pincode TEXT,Document_Status TEXT,Admission_Status TEXT,photo TEXT,Father_Primary_Mobile TEXT,Father_Secondary_Mobile TEXT,Mother_Primary_Mobile TEXT,Mother_Secondary_Mobile TEXT,father_name TEXT,mother_name TEXT,child_count TEXT,attendance_percentage TEXT,fees_status TEXT)");
        db.execSQL("CREATE TABLE examsresults(_id INTEGER PRIMARY KEY AUTOINCREMENT,mark_id TEXT,student_id TEXT,subject_id TEXT,class_id TEXT,section_id TEXT,exam_id TEXT,mark_obtained TEXT,mark_total TEXT,comment TEXT,subject_name TEXT,student_name TEXT,mark_status TEXT,exam_name TEXT)");
        db.execSQL("CREATE TABLE SubjectMarks(_id INTEGER PRIMARY KEY AUTOINCREMENT,mark_id TEXT,student_id TEXT,mark_obtained TEXT,mark_total TEXT,subject_id TEXT,student_name TEXT,status TEXT)");
        db.execSQL("CREATE TABLE MarksReport(_id INTEGER PRIMARY KEY AUTOINCREMENT,mark_id TEXT,student_id TEXT,subject_id TEXT,class_id TEXT,section_id TEXT,exam_id TEXT,mark_obtained TEXT,mark_total TEXT,comment TEXT,subject_name TEXT,student_name TEXT,exam_name TEXT)");

        //student table
        db.execSQL("CREATE TABLE Students(_id INTEGER PRIMARY KEY AUTOINCREMENT,Stu_Id TEXT,Stu_Name TEXT,student_code TEXT,class_id TEXT,class_name TEXT,section_id TEXT,section_name TEXT,image TEXT,Parent_Id TEXT)");
        // Mirrors Students but has no section_id column. A query that filters Students by
        // section_id cannot be reused on this table unchanged.
        db.execSQL("CREATE TABLE MonthlyStudents(_id INTEGER PRIMARY KEY AUTOINCREMENT,Stu_Id TEXT,Stu_Name TEXT,student_code TEXT,class_id TEXT,class_name TEXT,section_name TEXT,image TEXT,Parent_Id TEXT)");
        // mark_from and mark_upto have INTEGER affinity, unlike the TEXT marks columns elsewhere,
        // so bounds compare as numbers. For a mark of 75, both 75 >= 70 and 75 <= 79 hold, whereas
        // as text '100' would sort below '70'.
        db.execSQL("CREATE TABLE Grade(_id INTEGER PRIMARY KEY AUTOINCREMENT,grade_id TEXT,grade_point TEXT,mark_from INTEGER,mark_upto INTEGER)");
        db.execSQL("CREATE TABLE ratingQuestions(_id INTEGER PRIMARY KEY AUTOINCREMENT,topic_id TEXT,topic_name TEXT)");
        // SQLite matches table names without regard to case. A new table named marks or MARKS
        // would collide with Marks and throw, rolling back the whole creation transaction.
        db.execSQL("CREATE TABLE Marks(_id INTEGER PRIMARY KEY AUTOINCREMENT,Stu_Id TEXT,Stu_Name TEXT,student_code TEXT,Sub_id TEXT,Marks TEXT)");
        db.execSQL("CREATE TABLE markedRating(_id INTEGER PRIMARY KEY AUTOINCREMENT,topic_id TEXT,topic_name TEXT,rate TEXT,student_id TEXT)");
        db.execSQL("CREATE TABLE HealthCheck(_id INTEGER PRIMARY KEY AUTOINCREMENT,request_by TEXT,user_type TEXT,reason TEXT,added_on TEXT,approved_date TEXT,reject_reason TEXT,status TEXT,year TEXT)");
        db.execSQL("CREATE TABLE ExitReEntry(_id INTEGER PRIMARY KEY AUTOINCREMENT,emp_id TEXT,id TEXT,no_of_months TEXT,from_date TEXT,to_date TEXT,document TEXT,status TEXT,executed_doc TEXT,reject_reason_hr TEXT,reject_reason_ministry TEXT,added_on TEXT)");
        // Attendance and OutAttendance share most columns but in different positions; only
        // Attendance has percentage and only OutAttendance has photo. Code that reads SELECT *
        // results by column index must follow each table's own order, while getColumnIndex by name
        // works for both.
        db.execSQL("CREATE TABLE Attendance(_id INTEGER PRIMARY KEY AUTOINCREMENT,Att_Date TEXT,Att_Month TEXT,Class_Id TEXT,Section_Id TEXT,Teacher_Id TEXT,Teacher_Name TEXT,Stu_Id TEXT,Stu_Name TEXT,In_Status TEXT,Out_Status TEXT,roll_number TEXT,percentage TEXT,BusIn_Status TEXT,BusOut_Status TEXT)");
        db.execSQL("CREATE TABLE OutAttendance(_id INTEGER PRIMARY KEY AUTOINCREMENT,Att_Date TEXT,Att_Month TEXT,Class_Id TEXT,Section_Id TEXT,Teacher_Id TEXT,Teacher_Name TEXT,Stu_Id TEXT,Stu_Name TEXT,In_Status TEXT,Out_Status TEXT,BusIn_Status TEXT,photo TEXT,roll_number TEXT,BusOut_Status TEXT)");

        // Chat_Id has INTEGER affinity here, as in ChatList and unreadChat, so chat ids compare as
        // numbers across these three tables, while PostBy_Id and the other ids stay TEXT.
        db.execSQL("CREATE TABLE contactList(_id INTEGER PRIMARY KEY AUTOINCREMENT,Chat_Id INTEGER,PostBy_Id TEXT,timestamp TEXT,message_thread_code TEXT,PostBy_Name TEXT)");

        db.execSQL("CREATE TABLE vacations(_id INTEGER PRIMARY KEY AUTOINCREMENT,vacation_id TEXT,title TEXT,from_date TEXT,to_date TEXT,status TEXT)");
        // Holds one TEXT value per row with no key other than _id, so the same weekend value can
        // be inserted twice and stored as two rows.
        db.execSQL("CREATE TABLE weekends(_id INTEGER PRIMARY KEY AUTOINCREMENT,weekends TEXT)");
        db.execSQL("CREATE TABLE exam_dates(_id INTEGER PRIMARY KEY AUTOINCREMENT,exam_id TEXT,title TEXT,from_date TEXT,to_date TEXT,status TEXT)");
        // attendance_percentage is TEXT here too, so an SQL comparison against a student's
        // percentage follows the text ordering shown for StudentDetails unless both sides are
        // cast.
        db.execSQL("CREATE TABLE AttendanceCutOff(_id INTEGER PRIMARY KEY AUTOINCREMENT,attendance_percentage TEXT)");

        //chat messages
        db.execSQL("CREATE TABLE ChatList(_id INTEGER PRIMARY KEY AUTOINCREMENT,Chat_Id INTEGER,PostBy_Id TEXT,PostBy_Name TEXT,Message TEXT,PostTo_Id TEXT,PostTo_Name TEXT,Post_Type TEXT,Post_Url TEXT,read_status TEXT,Post_On TEXT)");
        // AllContacts, AllContactsSup and AdminContacts each keep an id and name pair in a
        // separate table, rather than one table with a type column.
        db.execSQL("CREATE TABLE AllContacts(_id INTEGER PRIMARY KEY AUTOINCREMENT,Parent_Id TEXT,Parent_Name TEXT)");
        db.execSQL("CREATE TABLE AllContactsSup(_id INTEGER PRIMARY KEY AUTOINCREMENT,teacher_id TEXT,teacher_name TEXT)");
        db.execSQL("CREATE TABLE AdminContacts(_id INTEGER PRIMARY KEY AUTOINCREMENT,Admin_Id TEXT,Admin_Name TEXT)");
        // Nothing enforces uniqueness on Chat_Id, so the same id can appear in several rows, and a
        // row count is then not a count of distinct chats.
        db.execSQL("CREATE TABLE unreadChat(_id INTEGER PRIMARY KEY AUTOINCREMENT,Chat_Id INTEGER)");

        //gallery table
        db.execSQL("CREATE TABLE Gallery(_id INTEGER PRIMARY KEY AUTOINCREMENT,Gal_Id TEXT,Gal_Desc TEXT,Gal_Img_Url TEXT,Like_Count TEXT,Album_Id TEXT,Album_Title TEXT,Post_Time TEXT)");

        //Marks table
        db.execSQL("CREATE TABLE MarksObtained(_id INTEGER PRIMARY KEY AUTOINCREMENT,mark_id TEXT,subject_id TEXT,exam_id TEXT,mark_obtained TEXT,mark_total TEXT,subject_name TEXT)");

        //Posts table
        db.execSQL("CREATE TABLE Posts(_id INTEGER PRIMARY KEY AUTOINCREMENT,Post_Id TEXT,Post_Title TEXT,Post_Descript TEXT,Post_Details TEXT,Post_Type TEXT,Post_ById TEXT,Post_ByName TEXT,Comment_Count TEXT,Like_Count TEXT,Post_Time TEXT)");

        //Comments table
        db.execSQL("CREATE TABLE Comments(_id INTEGER PRIMARY KEY AUTOINCREMENT,Comment_Id TEXT,Comment_Content TEXT,Comment_ById TEXT,Comment_ByName TEXT,Post_Id TEXT,Comment_On TEXT)");

        //Likes table
        db.execSQL("CREATE TABLE Likes(_id INTEGER PRIMARY KEY AUTOINCREMENT,Like_Id TEXT,Like_Status TEXT,Like_ById TEXT,Like_ByName TEXT,Post_Id TEXT,Liked_On TEXT)");

        //Notices table
        db.execSQL("CREATE TABLE Notices(_id INTEGER PRIMARY KEY AUTOINCREMENT,Notice_Id TEXT,Notice_Title TEXT,Notice_Info TEXT,Status TEXT,Notice_Img TEXT,Notice_Date TEXT)");
        // Has the same columns as Notices, but Notice_Date, Notice_Img and Status come in a
        // different order. An index-based cursor read written for one table returns different
        // fields on the other.
        db.execSQL("CREATE TABLE DummyNotices(_id INTEGER PRIMARY KEY AUTOINCREMENT,Notice_Id TEXT,Notice_Title TEXT,Notice_Info TEXT,Notice_Date TEXT,Notice_Img TEXT,Status TEXT)");

        //Events table
        db.execSQL("CREATE TABLE Events(_id INTEGER PRIMARY KEY AUTOINCREMENT,Event_Id TEXT,Event_Title TEXT,Event_Info TEXT,Event_Date TEXT,Event_AddedOn TEXT,Last_UpdateOn TEXT)");

        //Curriculum table
        db.execSQL("CREATE TABLE Curriculum(_id INTEGER PRIMARY KEY AUTOINCREMENT,Cur_Id TEXT,Cur_Title TEXT,Cur_Desc TEXT,Sub_Type TEXT,Prg_Type TEXT,Added_On TEXT,ac_id TEXT,academic_year TEXT,start_date TEXT,end_date TEXT)");

        //Subjects table
        db.execSQL("CREATE TABLE subjects(_id INTEGER PRIMARY KEY AUTOINCREMENT,Subject_Id INTEGER,Subject_Name TEXT)");

        //Teacher notice table
        db.execSQL("CREATE TABLE NoticeTeacher(_id INTEGER PRIMARY KEY AUTOINCREMENT,notice_id TEXT,notice_number TEXT,notice TEXT,added_on TEXT)");
        // Adds receiver_id, seen_status and remarks after the columns it shares with
        // NoticeTeacher; up to added_on, the column order matches NoticeTeacher.
        db.execSQL("CREATE TABLE NoticeTeacherHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT,notice_id TEXT,notice_number TEXT,notice TEXT,added_on TEXT,receiver_id TEXT,seen_status TEXT,remarks TEXT)");

        //Class routine table
        db.execSQL("CREATE TABLE classRoutine(_id INTEGER PRIMARY KEY AUTOINCREMENT,Class_Routine_Id INTEGER,Class_Id TEXT,Subject_Id TEXT,Start_Time TEXT,End_Time TEXT,Teacher_Id TEXT,Day TEXT,class_name TEXT,section_name TEXT,Year TEXT)");

        //Homework table
        db.execSQL("CREATE TABLE homework(_id INTEGER PRIMARY KEY AUTOINCREMENT,Homework_Id INTEGER,Subject_Id TEXT,Title TEXT,Description TEXT,Date TEXT,class_name TEXT,section_name TEXT,assignment_doc_url TEXT,status TEXT,remarks TEXT,subject_name TEXT,assignment_id TEXT,added_on TEXT,Due_Date TEXT)");

        //Update table
        db.execSQL("CREATE TABLE updates(_id INTEGER PRIMARY KEY AUTOINCREMENT,Update_Id INTEGER,Todays_Update TEXT,Date TEXT,Class_Id TEXT)");

        //Noticeboard table
        db.execSQL("CREATE TABLE Noticeboard(_id INTEGER PRIMARY KEY AUTOINCREMENT,notice_id TEXT,notice_title TEXT,notice TEXT,reciever TEXT,create_timestamp TEXT)");
        // Has no uniqueness on message_thread_code, so inserting for the same thread twice adds a
        // second row instead of replacing the first; keeping one row per thread needs an update or
        // delete.
        db.execSQL("CREATE TABLE unReadCount(_id INTEGER PRIMARY KEY AUTOINCREMENT,message_thread_code TEXT,read_status TEXT)");

        //transport Table
        db.execSQL("CREATE TABLE transport(_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,mobile TEXT,photo TEXT,route_name TEXT,chassis_number TEXT,plate_number TEXT,bus_from TEXT,bus_to TEXT)");
        // pendingleave has an id column but no status or reject_reason, unlike leaveaccepted
        // below. Moving a row between them means mapping columns by name, not copying whole rows.
        db.execSQL("CREATE TABLE pendingleave(_id INTEGER PRIMARY KEY AUTOINCREMENT,student_id TEXT,id TEXT,student_name TEXT,from_date TEXT,to_date TEXT,no_of_days TEXT,reason TEXT,applied_on TEXT)");
        db.execSQL("CREATE TABLE leaveaccepted(_id INTEGER PRIMARY KEY AUTOINCREMENT,student_id TEXT,student_name TEXT,from_date TEXT,to_date TEXT,no_of_days TEXT,reason TEXT,status TEXT,reject_reason TEXT,applied_on TEXT)");

        //Substitution
        db.execSQL("CREATE TABLE Substitution(_id INTEGER PRIMARY KEY AUTOINCREMENT,class_id TEXT,section_id TEXT,Start_Time TEXT,End_Time TEXT,date TEXT,day TEXT,assigned_teacher_id TEXT,assigned_teacher TEXT,class_name TEXT,section_name TEXT)");
        // Has exactly the same columns in the same order as Substitution, so an INSERT ... SELECT
        // listing the non-_id columns lines up position for position.
        db.execSQL("CREATE TABLE SubstitutionHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT,class_id TEXT,section_id TEXT,Start_Time TEXT,End_Time TEXT,date TEXT,day TEXT,assigned_teacher_id TEXT,assigned_teacher TEXT,class_name TEXT,section_name TEXT)");

        //Teacher leave status table
        db.execSQL("CREATE TABLE teacherleavestatus(_id INTEGER PRIMARY KEY AUTOINCREMENT,teacher_id TEXT,teacher_name TEXT,from_date TEXT,to_date TEXT,no_of_days TEXT,comment TEXT,reason TEXT,status TEXT,reject_reason TEXT,applied_on TEXT)");

        //Teacher page academic progress
        db.execSQL("CREATE TABLE teacher_academic(_id INTEGER PRIMARY KEY AUTOINCREMENT,sno INTEGER,academic_id TEXT,day TEXT,from_page TEXT,to_page TEXT,complete_by TEXT,completed_on TEXT,complete_status TEXT,book_name TEXT)");

        //notebook check
        db.execSQL("CREATE TABLE notebook_check(_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,date TEXT,student_id TEXT,student_name TEXT,class_name TEXT,section_name TEXT,subject_name TEXT,status TEXT)");

        //Module List
        db.execSQL("CREATE TABLE moduleList(_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,name TEXT,order_number TEXT,module_for TEXT,module_name TEXT,belongs_to TEXT)");
        db.execSQL("CREATE TABLE childs(_id INTEGER PRIMARY KEY AUTOINCREMENT,Stu_Id TEXT,Stu_Name TEXT,class_id TEXT,section_id TEXT,branch_id TEXT,belongs_to TEXT)");

        //Selected Language for translation
        db.execSQL("CREATE TABLE language(_id INTEGER PRIMARY KEY AUTOINCREMENT,selected_language TEXT,val TEXT)");

        //notebook local check
        db.execSQL("CREATE TABLE local_notebook(_id INTEGER PRIMARY KEY AUTOINCREMENT,student_id TEXT,status TEXT)");

        //Selected parent, parent list
        db.execSQL("CREATE TABLE parent(_id INTEGER PRIMARY KEY AUTOINCREMENT,student_id TEXT,student_name TEXT,selected_parent TEXT,parent_id TEXT,parent_name TEXT)");

        // selected_teacher is an ordinary TEXT column on each row, as selected_parent is in
        // parent. Any rule that only one row is selected must be kept by the code that writes
        // these rows.
        db.execSQL("CREATE TABLE teacherlist(_id INTEGER PRIMARY KEY AUTOINCREMENT,emp_id TEXT,name TEXT,selected_teacher TEXT,emp_type TEXT)");

        //Notice view
        db.execSQL("CREATE TABLE noticeView(_id INTEGER PRIMARY KEY AUTOINCREMENT,notice_number TEXT,notice TEXT,added_on TEXT,receiver_id TEXT,seen_status TEXT,remarks TEXT,receiver_name TEXT)");

        //TC VIEW
        db.execSQL("CREATE TABLE tcView(_id INTEGER PRIMARY KEY AUTOINCREMENT,tc_id TEXT,student_id TEXT,reason TEXT,parent_id TEXT,student_name TEXT,class_name TEXT,section_name TEXT,photo TEXT,parent_name TEXT,contact1 TEXT,contact2 TEXT)");

        //Parent notice view
        db.execSQL("CREATE TABLE ParentNoticeView(_id INTEGER PRIMARY KEY AUTOINCREMENT,notice_number TEXT,notice TEXT,added_on TEXT,receiver_id TEXT,seen_status TEXT,remarks TEXT,parent_name TEXT,contact1 TEXT,contact2 TEXT,receiver_name TEXT)");

        //absentees
        db.execSQL("CREATE TABLE Absentees(_id INTEGER PRIMARY KEY AUTOINCREMENT,student_id TEXT,student_name TEXT,class_id TEXT,section_id TEXT,class_name TEXT,photo TEXT,section_name TEXT,parent_id TEXT,alert_raised TEXT,comment_by_parent TEXT,status TEXT,In_Status TEXT,teacher_name TEXT,parent_name TEXT,contact_number TEXT)");
        // Repeats the Absentees columns with att_date inserted after student_id. Copying Absentees
        // rows here requires naming the columns, because a positional copy would shift every
        // column from student_name onward by one.
        db.execSQL("CREATE TABLE AbsenteesHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT,student_id TEXT,att_date TEXT,student_name TEXT,class_id TEXT,section_id TEXT,class_name TEXT,photo TEXT,section_name TEXT,parent_id TEXT,alert_raised TEXT,comment_by_parent TEXT,status TEXT,In_Status TEXT,teacher_name TEXT,parent_name TEXT,contact_number TEXT)");


        //Student Evaluation
        db.execSQL("CREATE TABLE EvaluationStudent(_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,student_id TEXT,class_id TEXT,section_id TEXT,subject_id TEXT,comment TEXT,approve_status TEXT,approved_by TEXT,year TEXT,added_on TEXT,added_by TEXT,updated_on TEXT,student_name TEXT,class_name TEXT,section_name TEXT,photo TEXT,month TEXT)");
        // EvaluationStdValue and EvaluationCombination both hold student_id, topic_id and rating.
        // No constraint keeps them consistent or stops two ratings being stored for one student
        // and topic.
        db.execSQL("CREATE TABLE EvaluationStdValue(_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,student_id TEXT,topic_id TEXT,topic TEXT,section_id TEXT,student_name TEXT,class_id TEXT,rating TEXT)");
        db.execSQL("CREATE TABLE EvaluationCombination(_id INTEGER PRIMARY KEY AUTOINCREMENT,student_id TEXT,topic_id TEXT,rating TEXT)");

        // Student Co- curricular Evaluation
        db.execSQL("CREATE TABLE CoEvaluationStudent(_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,student_id TEXT,class_id TEXT,section_id TEXT,subject_id TEXT,comment TEXT,approve_status TEXT,approved_by TEXT,year TEXT,added_on TEXT,added_by TEXT,updated_on TEXT,student_name TEXT,class_name TEXT,section_name TEXT,photo TEXT,month TEXT)");
        // The CoEvaluation tables repeat the Evaluation tables column for column. They stay
        // interchangeable only if both sets change together.
        db.execSQL("CREATE TABLE CoEvaluationStdValue(_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,student_id TEXT,topic_id TEXT,topic TEXT,section_id TEXT,student_name TEXT,class_id TEXT,rating TEXT)");
        db.execSQL("CREATE TABLE CoEvaluationCombination(_id INTEGER PRIMARY KEY AUTOINCREMENT,student_id TEXT,topic_id TEXT,rating TEXT)");


        //Monthly evaluation
        db.execSQL("CREATE TABLE MonthlyStudentEval(_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,student_id TEXT,class_id TEXT,section_id TEXT,subject_id TEXT,month TEXT,evaluation TEXT,comment TEXT,added_by TEXT,added_on TEXT,approved_by TEXT,approved_on TEXT,approved_status TEXT,parent_seen_status TEXT,parent_remained TEXT,year TEXT,student_name TEXT,class_name TEXT,alertSend TEXT,section_name TEXT,photo TEXT)");

        //Teacher Leave request
        db.execSQL("CREATE TABLE TeacherLeave(_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,teacher_id TEXT,from_date TEXT,to_date TEXT,no_of_days TEXT,reason TEXT,comment TEXT,status TEXT,applied_on TEXT,name TEXT)");

        //Alloted Teacher
        db.execSQL("CREATE TABLE AllotedTeacher(_id INTEGER PRIMARY KEY AUTOINCREMENT,sub_id TEXT,teacher_id TEXT,date TEXT,day TEXT,class_routine_id TEXT,assigned_teacher_id TEXT,assigned_by TEXT,updated_on TEXT,Start_Time TEXT,End_Time TEXT,teacher_name TEXT,assigned_teacher_name TEXT,status TEXT)");

        //Free teacher
        db.execSQL("CREATE TABLE FreeTeacher(_id INTEGER PRIMARY KEY AUTOINCREMENT,emp_id TEXT,name TEXT,emp_number TEXT,email TEXT,mobile TEXT,photo TEXT,in_status TEXT,out_status TEXT,in_time TEXT,out_time TEXT)");

        //Teacher attendance
        db.execSQL("CREATE TABLE TeacherAttendnance(_id INTEGER PRIMARY KEY AUTOINCREMENT,emp_id TEXT,name TEXT,emp_number TEXT,email TEXT,mobile TEXT,photo TEXT,in_status TEXT,out_status TEXT,in_time TEXT,out_time TEXT)");
        // Has the same columns in the same order as AttendanceHistory, just as TeacherAttendnance
        // above matches FreeTeacher.
        db.execSQL("CREATE TABLE TeacherAttendnanceReport(_id INTEGER PRIMARY KEY AUTOINCREMENT,att_id TEXT,att_date TEXT,att_month TEXT,emp_id TEXT,emp_name TEXT,status TEXT,in_status TEXT,out_status TEXT,in_time TEXT,out_time TEXT)");

        //Teacher plan
        db.execSQL("CREATE TABLE TopicLIst(_id INTEGER PRIMARY KEY AUTOINCREMENT,chap_id TEXT,plan_date TEXT,chapter TEXT,title TEXT,book_name TEXT)");
        db.execSQL("CREATE TABLE TeacherSubject(_id INTEGER PRIMARY KEY AUTOINCREMENT,emp_id TEXT,name TEXT,subject_id TEXT,subject_name TEXT,subject_code TEXT,class_name TEXT,plan_id TEXT,status TEXT)");
        db.execSQL("CREATE TABLE TeachingSubjects(_id INTEGER PRIMARY KEY AUTOINCREMENT,subject_id TEXT,subject_name TEXT,subject_code TEXT)");
        // TeachingProgress repeats the teachplanreport columns exactly, in the same order.
        db.execSQL("CREATE TABLE TeachingProgress(_id INTEGER PRIMARY KEY AUTOINCREMENT,chap_id TEXT,plan_date TEXT,chapter TEXT,title TEXT,book_name TEXT,status TEXT,learning_objective TEXT,instructional_procedure TEXT,assessment TEXT,evaluation TEXT,comment TEXT)");

        //student notebook attendance
        db.execSQL("CREATE TABLE Notebook(_id INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,student_id TEXT,status TEXT,student_name TEXT)");

//month
        db.execSQL("CREATE TABLE month(_id INTEGER PRIMARY KEY AUTOINCREMENT,month TEXT)");

//auth code
        db.execSQL("CREATE TABLE AuthCode(_id INTEGER PRIMARY KEY AUTOINCREMENT,authcode TEXT)");

//help videos
        db.execSQL("CREATE TABLE videos(_id INTEGER PRIMARY KEY AUTOINCREMENT,help_id TEXT,title TEXT,video_link TEXT,language TEXT)");


        /* Teacher Progress Module */
        db.execSQL("CREATE TABLE tp_pending_plans(_id INTEGER PRIMARY KEY AUTOINCREMENT,progress_id TEXT,subject_id TEXT,plan_id TEXT,plan_data TEXT,date TEXT,status TEXT,remarks TEXT,page_no TEXT,class_routine_id TEXT,class_id TEXT,section_id TEXT,start_time TEXT,end_time TEXT,teacher_name TEXT,subject_name TEXT,class_name TEXT,section_name TEXT,show_status TEXT)");
        // Matches tp_pending_plans except that it has no show_status column, so rows copied from
        // tp_pending_plans must leave that column out.
        db.execSQL("CREATE TABLE tp_next_day_plans(_id INTEGER PRIMARY KEY AUTOINCREMENT,progress_id TEXT,subject_id TEXT,plan_id TEXT,plan_data TEXT,date TEXT,status TEXT,remarks TEXT,page_no TEXT,class_routine_id TEXT,class_id TEXT,section_id TEXT,start_time TEXT,end_time TEXT,teacher_name TEXT,subject_name TEXT,class_name TEXT,section_name TEXT)");
        db.execSQL("CREATE TABLE tp_extra_class(_id INTEGER PRIMARY KEY AUTOINCREMENT,ex_id TEXT,class_needed TEXT,status TEXT,added_on TEXT,subject_name TEXT,page_no TEXT,plan_data TEXT,approved_details TEXT,class_name TEXT,section_name TEXT)");
        // IF NOT EXISTS makes this statement, and those for all_dates and tp_dates, skip quietly
        // when the table already exists. In a fresh file it behaves the same as the plain CREATE
        // TABLE used elsewhere.
        db.execSQL("CREATE TABLE IF NOT EXISTS tp_json_keys(_id INTEGER PRIMARY KEY AUTOINCREMENT,key_name TEXT)");

        //Supervisor tables
        db.execSQL("CREATE TABLE tp_progress(_id INTEGER PRIMARY KEY AUTOINCREMENT,progress_id TEXT,subject_id TEXT,plan_id TEXT,plan_data TEXT,date TEXT,status TEXT,remarks TEXT,page_no TEXT,class_routine_id TEXT,class_id TEXT,section_id TEXT,start_time TEXT,end_time TEXT,teacher_name TEXT,supervisor_name TEXT,supervisor_id TEXT,teacher_id TEXT,subject_name TEXT,class_name TEXT,section_name TEXT)");
        // Stores ids alongside display names such as teacher_name and class_name, so rows can be
        // read alone without any join. Names copied in are not refreshed when their source
        // changes.
        db.execSQL("CREATE TABLE tp_extra_class_list(_id INTEGER PRIMARY KEY AUTOINCREMENT,ex_id TEXT,subject_id TEXT,class_id TEXT,section_id TEXT,progress_id TEXT,class_needed TEXT,status TEXT,added_on TEXT,teacher_id TEXT,subject_name TEXT,plan_id TEXT,page_no TEXT,plan_data TEXT,teacher_name TEXT,class_name TEXT,section_name TEXT)");
        // tp_class_details_list and tp_teacher_details_list have identical columns in identical
        // order and differ only in name.
        db.execSQL("CREATE TABLE tp_class_details_list(_id INTEGER PRIMARY KEY AUTOINCREMENT,class_routine_id TEXT,subject_id TEXT,class_id TEXT,section_id TEXT,teacher_id TEXT,class_name TEXT,section_name TEXT,start_time TEXT,end_time TEXT,subject_name TEXT,teacher_name TEXT,status_date TEXT)");
        db.execSQL("CREATE TABLE tp_teacher_details_list(_id INTEGER PRIMARY KEY AUTOINCREMENT,class_routine_id TEXT,subject_id TEXT,class_id TEXT,section_id TEXT,teacher_id TEXT,class_name TEXT,section_name TEXT,start_time TEXT,end_time TEXT,subject_name TEXT,teacher_name TEXT,status_date TEXT)");
        // all_dates stores only dates, while tp_dates adds a status for each date. Neither has a
        // uniqueness rule on date, so repeated inserts add duplicate rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS all_dates(_id INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tp_dates(_id INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,status TEXT)");

        //teacher progress plan table
        db.execSQL("CREATE TABLE tp_plan(_id INTEGER PRIMARY KEY AUTOINCREMENT,progress_id TEXT,subject_id TEXT,teacher_id TEXT,plan_id TEXT,plan_data TEXT,page_no TEXT,date TEXT,status TEXT,remarks TEXT,subject_name TEXT,class_routine_id TEXT,class_id TEXT,section_id TEXT,start_time TEXT,end_time TEXT,teacher_name TEXT,class_name TEXT,section_name TEXT)");

    }




    /**
     * Called with oldVersion below newVersion 3 when an existing file is opened, and
     * SQLiteOpenHelper records newVersion after this returns. onCreate does not run for existing
     * files, so a table or column added to onCreate reaches them only if matching CREATE or ALTER
     * statements are placed here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
