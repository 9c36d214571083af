/*
 * Hosts the student leave tabs: a ViewPager filled by StudentLeaveTabsPagerAdapter, with a
 * SlidingTabLayout bound to it as the tab strip. Both the back icon and the system back key open
 * MainActivity and finish this screen.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import obretec.valuetech.teacherappmulti_reeyada.adapter.StudentLeaveTabsPagerAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

public class StudentLeave extends AppCompatActivity {

    private ViewPager viewPager;
    StudentLeaveTabsPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_student_leave);

        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBackInStudentLeave);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(StudentLeave.this, MainActivity.class);
                startActivity(intent);

                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.Vpager);
        // The adapter receives the support fragment manager and this activity as its context.
        mPagerAdapter = new StudentLeaveTabsPagerAdapter(getSupportFragmentManager(), StudentLeave.this);
        viewPager.setAdapter(mPagerAdapter);

        tabs.setTabsBackgroundColor(getResources().getColor(R.color.themeColor));
        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
        // Each tab gets an equal share of the strip's width.
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(viewPager);
        tabs.setUpTabStrinp();
    }

    @Override
    public void onBackPressed() {
        // The default behaviour finishes this activity; a fresh MainActivity is then started on
        // top.
        super.onBackPressed();

        Intent i = new Intent(StudentLeave.this, MainActivity.class);

        startActivity(i);
        finish();

        // Called after finish so this exit uses the slide animations instead of the default
        // transition.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }
}
