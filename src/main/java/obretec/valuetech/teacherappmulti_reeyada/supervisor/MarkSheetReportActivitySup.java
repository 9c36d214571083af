/*
 * Shows a swipeable mark-sheet report for the supervisor role. A ViewPager is filled from
 * MarkSheetTabsPagerAdapter and bound to a SlidingTabLayout with evenly spaced tabs in the theme
 * colour. The on-screen back icon and the system back key leave the same way: they start
 * MainActivity, finish this activity and apply the same right-slide transition. Leaving from
 * either path therefore closes this screen instead of keeping it below the main one.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import obretec.valuetech.teacherappmulti_reeyada.MainActivity;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.adapter.MarkSheetTabsPagerAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

public class MarkSheetReportActivitySup extends FragmentActivity {

    ViewPager viewPager;
    MarkSheetTabsPagerAdapter mPagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_sheet);
        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBackInMarkSheet);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MarkSheetReportActivitySup.this, MainActivity.class);
                startActivity(in);
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.Vpager);
        // The adapter gets the support fragment manager, so its pages are fragments, and this
        // activity as context. It is set on the pager before setViewPager below hands the pager to
        // the tab strip, so the strip receives a pager that already has its pages.
        mPagerAdapter = new MarkSheetTabsPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(mPagerAdapter);
        tabs.setTabsBackgroundColor(getResources().getColor(R.color.themeColor));
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(viewPager);
        tabs.setUpTabStrinp();

    }


    @Override
    public void onBackPressed() {
        // The default back handling runs first, and finish is then called explicitly. MainActivity
        // is started directly instead of returning to whatever screen lies below.
        super.onBackPressed();
        Intent in = new Intent(MarkSheetReportActivitySup.this, MainActivity.class);
        startActivity(in);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

}
