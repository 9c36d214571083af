/*
 * Shows the substitution screens as swipeable tabs. SubstitutionTabsPagerAdapter supplies the
 * pages to the ViewPager, and SlidingTabLayout is bound to that pager to draw the tab headers.
 * Both the back icon and system back return to MainActivity and finish this activity.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import obretec.valuetech.teacherappmulti_reeyada.adapter.SubstitutionTabsPagerAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

public class Substitution extends AppCompatActivity {
    SubstitutionTabsPagerAdapter substitutionTabsPagerAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_substitution);
        ImageView imgBack = (ImageView)findViewById(R.id.imgBackInSubstitution);
        //---------------------------------------- Back -----------------------------------------------------
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Substitution.this,MainActivity.class);
                startActivity(it);
                finish();
            }
        });
        //----------------------------------------------- Tab ---------------------------------------------------
        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabsInSubstitution);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.VpagerInSubstitution);
        // The support fragment manager matches the androidx ViewPager that hosts the adapter's
        // pages.
        substitutionTabsPagerAdapter = new SubstitutionTabsPagerAdapter(getSupportFragmentManager(),this);
        mViewPager.setAdapter(substitutionTabsPagerAdapter);
        mSlidingTabLayout.setTabsBackgroundColor(getResources().getColor(R.color.themeColor));
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
        // With distribute-evenly set, the tabs share the strip width equally instead of sizing to
        // their titles.
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);
        // This is called only after setViewPager, once the layout is bound to the pager.
        mSlidingTabLayout.setUpTabStrinp();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After super.onBackPressed finishes this activity, MainActivity is started explicitly, so
        // back always lands there, and the slide animations replace the default transition.
        Intent it = new Intent(this,MainActivity.class);
        startActivity(it);
        finish();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
    }
}
