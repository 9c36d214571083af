/*
 * Hosts the semester and exam picker, and swaps it for the exam entry fragment when an exam is
 * chosen. onCreate adds SubjectTeacherSelectFragment only on a fresh start, because after
 * recreation the fragment manager restores it. The fragment calls sendexam, which replaces the
 * content with SubjectTeacherExamEntryFragment and passes the exam id under "msg". The static
 * lblHeader lets changeHeader retitle the current screen. Both the back icon and system back start
 * MainActivity and finish this activity.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Subject_Teacher_Activity extends AppCompatActivity implements SubjectTeacherSelectFragment.SendExam{
    LinearLayout contentLayout;
    /**
     * Static so changeHeader can be called without an instance. It points at the header of the
     * most recently created instance until that instance is destroyed.
     */
    static  TextView lblHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_teacher);
        contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        // Each new instance takes over the static header, replacing the view of any earlier
        // instance.
        lblHeader = (TextView) findViewById(R.id.lblHeaderNameInStudentLeave);
        ImageView imgBack = (ImageView)findViewById(R.id.imgBackInSubjectTeacher);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Subject_Teacher_Activity.this,MainActivity.class);
                startActivity(it);
                finish();
            }
        });
        if (savedInstanceState == null) {
            Fragment fragment1 = new SubjectTeacherSelectFragment();
            FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
            transaction1.replace(R.id.contentLayout, fragment1);
            transaction1.commit();
        }
    }
    @Override
    protected void onDestroy() {
        // The header is cleared only if it is still this instance's view, so destroying an older
        // instance does not unhook a newer one's header.
        if (lblHeader == findViewById(R.id.lblHeaderNameInStudentLeave)) {
            lblHeader = null;
        }
        super.onDestroy();
    }
    /**
     * Does nothing while no instance holds a header.
     */
    static void changeHeader(String txt){
        if (lblHeader != null) {
            lblHeader.setText(txt);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent it = new Intent(this,MainActivity.class);
        startActivity(it);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }
    @Override
    public void sendexam(String examid) {
        // The transaction uses replace with no back stack entry, so pressing back from the exam
        // entry screen goes through onBackPressed to MainActivity rather than returning to the
        // picker.
        Fragment fragment1 = new SubjectTeacherExamEntryFragment();
        FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putString("msg",examid);
        fragment1.setArguments(args);
        transaction1.replace(R.id.contentLayout, fragment1);
        transaction1.commit();
    }
}
