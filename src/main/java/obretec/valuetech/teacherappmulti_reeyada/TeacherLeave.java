/*
 * Shows the leave screens as swipeable tabs. A ViewPager is filled by
 * TeacherLeaveTabsPagerAdapter, and a SlidingTabLayout strip in the theme colour is bound to it.
 * The back arrow and the system back button both open MainActivity and close this activity.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import obretec.valuetech.teacherappmulti_reeyada.adapter.TeacherLeaveTabsPagerAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

public class TeacherLeave extends AppCompatActivity {

    TeacherLeaveTabsPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_leave);
        SlidingTabLayout mTabs =  findViewById(R.id.sliding_tabs);
        ImageView imgBck = (ImageView) findViewById(R.id.imgBackInTeacherLeave);


        // Returns to MainActivity by starting it and finishing this screen, without a transition
        // animation.
        imgBck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(TeacherLeave.this,MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        ViewPager mPager = (ViewPager) findViewById(R.id.Vpager);
        mPagerAdapter = new TeacherLeaveTabsPagerAdapter(getSupportFragmentManager(),TeacherLeave.this);
        mPager.setAdapter(mPagerAdapter);

        mTabs.setTabsBackgroundColor(getResources().getColor(R.color.themeColor));
        mTabs.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
        // Tabs share the strip's width equally.
        mTabs.setDistributeEvenly(true);
        mTabs.setViewPager(mPager);
        mTabs.setUpTabStrinp();

    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is started explicitly and the slide
        // animation is applied.
        super.onBackPressed();

        Intent i = new Intent(TeacherLeave.this, MainActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_out_right,R.anim.slide_in_left);
    }

}
