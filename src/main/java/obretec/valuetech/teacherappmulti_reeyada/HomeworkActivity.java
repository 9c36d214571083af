/*
 * Hosts the homework screens as swipeable tabs. A ViewPager fed by HomeworkTabsPagerAdapter is
 * linked to a SlidingTabLayout drawn in the theme colour. Both the back image and the system back
 * key start MainActivity and finish this activity, so leaving always returns to that screen.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import obretec.valuetech.teacherappmulti_reeyada.adapter.HomeworkTabsPagerAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

public class HomeworkActivity extends AppCompatActivity {

    HomeworkTabsPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBackInHome_work);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity and finishes, without the slide animation that the back key
                // uses.
                Intent returnIntent = new Intent(HomeworkActivity.this, MainActivity.class);
                startActivity(returnIntent);
                finish();
            }
        });

        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs_homework);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.Vpager_homework);

        mPagerAdapter = new HomeworkTabsPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mPagerAdapter);

        mSlidingTabLayout.setTabsBackgroundColor(getResources().getColor(R.color.themeColor));
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setUpTabStrinp();

    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. MainActivity is then started explicitly and this
        // activity finished, with a right-to-left slide transition.
        super.onBackPressed();
        Intent homeIntent = new Intent(HomeworkActivity.this, MainActivity.class);
        startActivity(homeIntent);
        this.finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

}
