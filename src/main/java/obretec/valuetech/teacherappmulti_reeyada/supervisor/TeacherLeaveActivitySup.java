/*
 * Shows the teacher-leave screen as tabs: a ViewPager backed by TeachLeaveAdapter, with a
 * SlidingTabLayout tab strip bound to it. Both the back icon and the system back button start
 * MainActivity and finish this activity.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import obretec.valuetech.teacherappmulti_reeyada.MainActivity;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.adapter.TeachLeaveAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

public class TeacherLeaveActivitySup extends AppCompatActivity
{

    TeachLeaveAdapter teachLeaveAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_leave_sup);

        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout)findViewById(R.id.teachleave_sliding_tabs);
        ViewPager teacher_leave_ViewPager = (ViewPager)findViewById(R.id.teachleave_Vpager);
        // The adapter receives the support fragment manager and this activity as its context.
        teachLeaveAdapter = new TeachLeaveAdapter(getSupportFragmentManager(), TeacherLeaveActivitySup.this);
        teacher_leave_ViewPager.setAdapter(teachLeaveAdapter);
        mSlidingTabLayout.setTabsBackgroundColor(getResources().getColor(R.color.themeColor));
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
        mSlidingTabLayout.setDistributeEvenly(true);
        // The tab strip is linked to the pager only after the pager has its adapter, and
        // setUpTabStrinp runs after that link is made.
        mSlidingTabLayout.setViewPager(teacher_leave_ViewPager);
        mSlidingTabLayout.setUpTabStrinp();
        ImageView imgBack =  (ImageView)findViewById(R.id.imgBackInTeacherLeaveSub);
        imgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts MainActivity with no intent flags and finishes this screen, so the icon
                // always leads to the main screen.
                Intent intent = new Intent(TeacherLeaveActivitySup.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // The default back handling runs first, and then MainActivity is started and this activity
        // is finished.
        super.onBackPressed();
        Intent intent = new Intent(TeacherLeaveActivitySup.this, MainActivity.class);
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
        startActivity(intent);
        finish();
    }
}
