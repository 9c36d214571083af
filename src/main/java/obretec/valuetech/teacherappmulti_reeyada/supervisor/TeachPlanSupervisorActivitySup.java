/*
 * Hosts the supervisor teach-plan screens as ViewPager pages supplied by TeachPlanSupAdapter,
 * under a sliding tab strip in the theme colours. Both the back image and the system back key open
 * MainActivity and finish this activity, so the screen is not left underneath it.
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
import obretec.valuetech.teacherappmulti_reeyada.adapter.TeachPlanSupAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

public class TeachPlanSupervisorActivitySup extends AppCompatActivity {

    TeachPlanSupAdapter teachPlanAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teach_plan_activity);

        SlidingTabLayout slidingTab = (SlidingTabLayout) findViewById(R.id.teachplan_sliding_tabs);
        ViewPager Vpager = (ViewPager) findViewById(R.id.teachplan_Vpager);
        teachPlanAdapter = new TeachPlanSupAdapter(getSupportFragmentManager(), this);
        Vpager.setAdapter(teachPlanAdapter);
        slidingTab.setTabsBackgroundColor(getResources().getColor(R.color.themeStripColor));
        slidingTab.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));

        // Tabs share the strip width evenly; the strip is linked to the pager only after the pager
        // has its adapter.
        slidingTab.setDistributeEvenly(true);
        slidingTab.setViewPager(Vpager);

        ImageView mdBack = (ImageView) findViewById(R.id.imgBackInTpSup);
        mdBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike onBackPressed, this path starts the dashboard without a custom
                // transition.
                Intent dashboard_Intent = new Intent(TeachPlanSupervisorActivitySup.this, MainActivity.class);
                TeachPlanSupervisorActivitySup.this.startActivity(dashboard_Intent);
                TeachPlanSupervisorActivitySup.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first; the slide transition is set before MainActivity is
        // started.
        super.onBackPressed();
        Intent dashboard_Intent = new Intent(this, MainActivity.class);
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
        startActivity(dashboard_Intent);
        this.finish();
    }
}
