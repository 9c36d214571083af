/*
 * Shows the attendance screens as swipeable tabs. A ViewPager is filled by
 * TeacherAttendanceTabsPagerAdapter, and a SlidingTabLayout strip in the theme colour is bound to
 * it. Both the on-screen back arrow and the system back button open MainActivity and finish this
 * activity.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import obretec.valuetech.teacherappmulti_reeyada.adapter.TeacherAttendanceTabsPagerAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

public class TeacherAttendnceActitvity extends AppCompatActivity {

    TeacherAttendanceTabsPagerAdapter teacherAttendanceTabsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_attendance_activity);
        SlidingTabLayout mTabs =  findViewById(R.id.sliding_tabsInTeacherAttenance);
        ViewPager mPager =  findViewById(R.id.VpagerInTeacherAttendance);
        ImageView imgBck = (ImageView) findViewById(R.id.imgBackInTeacherAttend);

        // The back arrow starts MainActivity explicitly instead of relying on the back stack.
        imgBck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(TeacherAttendnceActitvity.this,MainActivity.class);
                startActivity(i);
                finish();
            }
        });
        teacherAttendanceTabsPagerAdapter =new TeacherAttendanceTabsPagerAdapter(getSupportFragmentManager(),TeacherAttendnceActitvity.this);

        mPager.setAdapter(teacherAttendanceTabsPagerAdapter);

        mTabs.setTabsBackgroundColor(getResources().getColor(R.color.themeColor));
        mTabs.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
        // Tabs share the strip's width equally.
        mTabs.setDistributeEvenly(true);

        mTabs.setViewPager(mPager);
        mTabs.setUpTabStrinp();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first; MainActivity is then started anyway, and the slide
        // animation replaces the default transition.
        super.onBackPressed();

        Intent i = new Intent(TeacherAttendnceActitvity.this, MainActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_out_right,R.anim.slide_in_left);

    }

}
