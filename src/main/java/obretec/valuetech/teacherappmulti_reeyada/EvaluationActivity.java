/*
 * Shows the evaluation screen as swipeable pages with a tab strip above them.
 * EvaluationTabsPagerAdapter supplies the pages to a ViewPager, and a SlidingTabLayout is bound to
 * that pager and styled in the theme colour. Both the back image and the back key leave for
 * MainActivity and finish this activity.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import obretec.valuetech.teacherappmulti_reeyada.adapter.EvaluationTabsPagerAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

public class EvaluationActivity extends AppCompatActivity  {

    EvaluationTabsPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_evaluation);


        ImageView imgBack=(ImageView)findViewById(R.id.imgBackInEvaluation);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent main_intent=new Intent(EvaluationActivity.this,MainActivity.class);
                startActivity(main_intent);
                finish();
            }
        });

        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout)findViewById(R.id.sliding_tabsInEvaluation);
        ViewPager mViewPager = (ViewPager)findViewById(R.id.VpagerInEvaluation);

        // The adapter gets the support fragment manager and the application context, not this
        // activity.
        mPagerAdapter=new EvaluationTabsPagerAdapter(getSupportFragmentManager(),EvaluationActivity.this.getApplicationContext());
        mViewPager.setAdapter(mPagerAdapter);

        // The tab background and indicator are styled before setViewPager, so the strip is built
        // with these settings.
        mSlidingTabLayout.setTabsBackgroundColor(getResources().getColor(R.color.themeColor));
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);
        // Called after setViewPager, once the pager and its adapter are in place.
        mSlidingTabLayout.setUpTabStrinp();
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen. MainActivity is then started with the slide
        // animation.
        super.onBackPressed();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }

}
