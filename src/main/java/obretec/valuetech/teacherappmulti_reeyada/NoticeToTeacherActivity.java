/*
 * Shows teacher notices as swipeable tabs. NoticeToTeacherTabsPagerAdapter feeds a ViewPager, and
 * a SlidingTabLayout is bound to that pager. The back icon and the back key both open MainActivity
 * and finish this activity.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import obretec.valuetech.teacherappmulti_reeyada.adapter.NoticeToTeacherTabsPagerAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

public class NoticeToTeacherActivity extends AppCompatActivity {

    NoticeToTeacherTabsPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_to_techer_activity);

        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabsInNotice);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.VpagerInNotice);
        ImageView bckbtn=(ImageView)findViewById(R.id.imgBackInNTTA);
        bckbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(NoticeToTeacherActivity.this, MainActivity.class);
                startActivity(in);
                finish();
            }
        });
        mPagerAdapter = new NoticeToTeacherTabsPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mPagerAdapter);
        // The tab background and the selected indicator both use themeColor here.
        mSlidingTabLayout.setTabsBackgroundColor(getResources().getColor(R.color.themeColor));
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);
        // This call comes after setViewPager, once the pager and adapter are attached.
        mSlidingTabLayout.setUpTabStrinp();
    }

    /**
     * super.onBackPressed finishes this activity. MainActivity is then started with a slide
     * animation that the back icon does not use.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Intent in = new Intent(this, MainActivity.class);
        startActivity(in);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }
}
