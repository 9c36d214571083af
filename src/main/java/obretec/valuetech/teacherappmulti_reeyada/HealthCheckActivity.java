/*
 * Shows the health-check screens as swipeable pages supplied by HealthCheckTabsPagerAdapter. A
 * SlidingTabLayout above them is coloured from theme resources, spaced evenly and then bound to
 * the pager, which already has its adapter.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import obretec.valuetech.teacherappmulti_reeyada.adapter.HealthCheckTabsPagerAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

public class HealthCheckActivity extends FragmentActivity {
    private ViewPager viewPager;
    HealthCheckTabsPagerAdapter mPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_check);
        SlidingTabLayout sltab=(SlidingTabLayout)findViewById(R.id.sliding_tabs);
        viewPager=(ViewPager)findViewById(R.id.Vpager);
        mPagerAdapter=new HealthCheckTabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        sltab.setTabsBackgroundColor(getResources().getColor(R.color.themeStripColor));
        sltab.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
        sltab.setDistributeEvenly(true);
        sltab.setViewPager(viewPager);
    }

}
