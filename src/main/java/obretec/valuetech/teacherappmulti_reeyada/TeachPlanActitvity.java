/*
 * Shows the teaching plan screens as swipeable tabs. TeachPlanTabsPagerAdapter supplies the pages
 * to the ViewPager, and SlidingTabLayout is bound to that pager for the tab headers. The tab strip
 * uses the strip color with a theme-colored indicator. Both the back icon and system back return
 * to MainActivity and finish this activity.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import obretec.valuetech.teacherappmulti_reeyada.adapter.TeachPlanTabsPagerAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

public class TeachPlanActitvity extends AppCompatActivity {
    TeachPlanTabsPagerAdapter mPagerAdapter;
    SlidingTabLayout sliding_tabsInTeachPlan;
    ViewPager VpagerInTeachPlan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teach_plan_activitiy);
        ImageView imgBack = (ImageView)findViewById(R.id.imgBackInTeachPlan);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(TeachPlanActitvity.this,MainActivity.class);
                startActivity(it);
                finish();
            }
        });
        sliding_tabsInTeachPlan = (SlidingTabLayout) findViewById(R.id.sliding_tabsInTeachPlan);
        VpagerInTeachPlan = (ViewPager) findViewById(R.id.VpagerInTeachPlan);
        // The support fragment manager is needed because the androidx ViewPager hosts the
        // adapter's pages.
        mPagerAdapter = new TeachPlanTabsPagerAdapter(getSupportFragmentManager(),this);
        VpagerInTeachPlan.setAdapter(mPagerAdapter);
        sliding_tabsInTeachPlan.setTabsBackgroundColor(getResources().getColor(R.color.themeStripColor));
        sliding_tabsInTeachPlan.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
        sliding_tabsInTeachPlan.setDistributeEvenly(true);
        // Binding comes last, after the colors and even distribution are set on the tab layout.
        sliding_tabsInTeachPlan.setViewPager(VpagerInTeachPlan);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // MainActivity is started explicitly after super.onBackPressed, so back always returns
        // there, and the slide animations replace the default transition.
        Intent it = new Intent(this,MainActivity.class);
        startActivity(it);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }
}
