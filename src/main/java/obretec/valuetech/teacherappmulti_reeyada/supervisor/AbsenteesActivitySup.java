/*
 * Shows a tabbed screen: a ViewPager fed by AbsenteesAdapter, with a SlidingTabLayout strip in the
 * theme color above it. Both the back icon and the system back key leave by starting MainActivity
 * and finishing this activity.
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
import obretec.valuetech.teacherappmulti_reeyada.adapter.AbsenteesAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

public class AbsenteesActivitySup extends AppCompatActivity {

    /**
     * Built in onCreate from the support fragment manager and this activity; nothing else in this
     * class reads it.
     */
    AbsenteesAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absentees);
        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.absentees_sliding_tabs);
        ViewPager vpager = (ViewPager) findViewById(R.id.absentees_Vpager);
        adapter = new AbsenteesAdapter(getSupportFragmentManager(), this);
        vpager.setAdapter(adapter);
        tabs.setTabsBackgroundColor(getResources().getColor(R.color.themeColor));
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
        tabs.setDistributeEvenly(true);
        // The pager already holds its adapter here, so the strip is bound to a pager that has its
        // pages; the strip is set up last, after its colors and even spacing.
        tabs.setViewPager(vpager);
        tabs.setUpTabStrinp();
        ImageView backBtn = (ImageView) findViewById(R.id.imgBackInAbsentees);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(AbsenteesActivitySup.this, MainActivity.class);
                startActivity(in);
                finish();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then MainActivity is started with a plain intent
        // and this activity is finished explicitly.
        super.onBackPressed();
        Intent in = new Intent(this, MainActivity.class);
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
        startActivity(in);
        this.finish();
    }
}
