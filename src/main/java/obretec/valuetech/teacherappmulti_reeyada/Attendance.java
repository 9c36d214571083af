/*
 * Sets up the attendance screen: a ViewPager fed by AttendanceTabsPagerAdapter through the support
 * fragment manager, bound to a SlidingTabLayout strip in the theme colour with evenly sized tabs.
 * Both the header's back image and system back lead to MainActivity.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import obretec.valuetech.teacherappmulti_reeyada.adapter.AttendanceTabsPagerAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

/**
 * Hosts the student attendance tabs supplied by AttendanceTabsPagerAdapter.
 */
public class Attendance extends AppCompatActivity {

    private ViewPager viewPager;
    AttendanceTabsPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_teacher);

        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabsInAttendanceTeacher);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBackInAttendanceTeacher);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's back image goes straight to MainActivity, without the slide
                // animation that system back uses.
                Intent intent = new Intent(Attendance.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.VpagerInAttendanceTeacher);
        mPagerAdapter = new AttendanceTabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mPagerAdapter);

        tabs.setTabsBackgroundColor(getResources().getColor(R.color.themeColor));
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
        tabs.setDistributeEvenly(true);
        // The pager is given its adapter before the strip is attached to it and before
        // setUpTabStrinp is called.
        tabs.setViewPager(viewPager);
        tabs.setUpTabStrinp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling finishes the screen, MainActivity is started explicitly,
        // so back returns home.
        startActivity(new Intent(Attendance.this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }
}
