/*
 * Builds the curriculum tabs: a ViewPager backed by CurriculumTabsPagerAdapter on the support
 * fragment manager, bound to a SlidingTabLayout with a strip-coloured background, a theme-coloured
 * indicator and evenly spread tabs.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import obretec.valuetech.teacherappmulti_reeyada.adapter.CurriculumTabsPagerAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

/**
 * Hosts the curriculum lists of the three programmes as tabs supplied by CurriculumTabsPagerAdapter.
 */
public class CurriculumActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curriculum);
        SlidingTabLayout sltab = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.Vpager);
        // getSupportFragmentManager comes from FragmentActivity, the class this activity extends.
        viewPager.setAdapter(new CurriculumTabsPagerAdapter(getSupportFragmentManager()));
        sltab.setTabsBackgroundColor(getResources().getColor(R.color.themeStripColor));
        sltab.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
        sltab.setDistributeEvenly(true);
        sltab.setViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back reopens MainActivity after the default handling finishes this screen, with the
        // system's default transition since no animation is overridden.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
