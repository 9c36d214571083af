/*
 * Supervisor substitution screen built on AppCompatActivity. SubstituitonAdapter provides fragment
 * pages to a ViewPager, which a theme-coloured SlidingTabLayout with evenly distributed tabs
 * controls. Leaving by either path goes to MainActivity and finishes this activity. The back key
 * adds a right-slide transition that the back icon does not.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import obretec.valuetech.teacherappmulti_reeyada.MainActivity;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.adapter.SubstituitonAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

public class SubstitutionSup extends AppCompatActivity {
SubstituitonAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_substitution_sup);

        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.substitution_sliding_tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.substitution_Vpager);
        // Pages come from the support fragment manager. The adapter is set on the pager before the
        // tab strip is linked, so the strip is handed a pager that already has its pages.
        adapter = new SubstituitonAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        tabs.setTabsBackgroundColor(getResources().getColor(R.color.themeColor));
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(viewPager);
        tabs.setUpTabStrinp();

        ImageView imgBack = (ImageView) findViewById(R.id.imgBackInSubstitutionSub);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(SubstitutionSup.this, MainActivity.class);
                startActivity(in);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first. MainActivity is then opened explicitly, with the slide
        // animation requested before the start call.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
        startActivity(intent);
        finish();
    }
}
