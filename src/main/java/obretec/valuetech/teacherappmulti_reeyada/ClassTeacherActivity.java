/*
 * Hosts the class-teacher screens in contentLayout. It starts with ClassTeacherSelectFragment, and
 * when that fragment calls sendexamination it replaces it with ClassTeacherExamEntry, passing the
 * string under "msg". The header TextView sits in a static field so that fragments can retitle it
 * through changeHeader. Both the back icon and back press return to MainActivity.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ClassTeacherActivity extends AppCompatActivity implements ClassTeacherSelectFragment.SendExamination {

    LinearLayout contentLayout;
    /**
     * Static so changeHeader can be called without an activity reference. It holds the header view
     * from the most recent onCreate until that activity is destroyed.
     */
    static TextView lblHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_teacher);
        ImageView btnBack = (ImageView) findViewById(R.id.imgBackInClassTeacher);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassTeacherActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        lblHeader = (TextView) findViewById(R.id.lblHeaderNameInClassTeacher);
        // Only on a fresh start: after recreation the fragment manager restores the current
        // fragment, and replacing it here would drop back to the selection screen.
        if (savedInstanceState == null) {
            Fragment fragment2 = new ClassTeacherSelectFragment();
            FragmentManager fragmentManager2 = getFragmentManager();
            FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
            fragmentTransaction2.replace(R.id.contentLayout, fragment2);
            fragmentTransaction2.commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still holds this instance's view, so a view assigned by a
        // later onCreate is left in place.
        if (lblHeader == findViewById(R.id.lblHeaderNameInClassTeacher)) {
            lblHeader = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

    /**
     * Does nothing once the header has been cleared in onDestroy.
     */
    static void changeHeader(String headerTxt) {
        if (lblHeader != null) {
            lblHeader.setText(headerTxt);
        }
    }

    @Override
    public void sendexamination(String str) {
        // The replace is not added to the back stack, so back goes through onBackPressed to
        // MainActivity rather than to the selection fragment.
        Fragment fragment = new ClassTeacherExamEntry();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("msg", str);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.contentLayout, fragment);
        fragmentTransaction.commit();
    }
}
