/*
 * Shows the mark sheet report as swipeable tabs. Pages come from MarkSheetTabsPagerAdapter in a
 * ViewPager, and a SlidingTabLayout is bound to that pager. The back icon and the back key both
 * return to MainActivity and finish this activity.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import obretec.valuetech.teacherappmulti_reeyada.adapter.MarkSheetTabsPagerAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

public class MarkSheetReportActivity extends AppCompatActivity {

    MarkSheetTabsPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_sheet);
        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        Typeface fontAwesome = Typeface.createFromAsset(MarkSheetReportActivity.this.getAssets(), "fonts/ADAM.CG PRO.OTF");
        ImageView imgBackBtn = (ImageView) findViewById(R.id.imgBackInMarkSheet);
        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent back = new Intent(MarkSheetReportActivity.this, MainActivity.class);
                startActivity(back);
                finish();
            }
        });

        ViewPager mViewPager = (ViewPager) findViewById(R.id.Vpager);
        mPagerAdapter = new MarkSheetTabsPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mPagerAdapter);
        // The tab strip uses the strip color, while the selected indicator uses the main theme
        // color.
        mSlidingTabLayout.setTabsBackgroundColor(getResources().getColor(R.color.themeStripColor));
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
        mSlidingTabLayout.setDistributeEvenly(true);
        // The pager already has its adapter when it is handed to the tab layout.
        mSlidingTabLayout.setViewPager(mViewPager);


    }

    /**
     * super.onBackPressed already finishes the activity. MainActivity is still started afterwards,
     * and unlike the back icon, this path adds the slide animation.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Intent in = new Intent(this, MainActivity.class);
        startActivity(in);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }
}
