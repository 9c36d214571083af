/*
 * Shows the student evaluation screen for the supervisor role. EvaluationAdapter supplies the
 * fragment pages of a ViewPager, and a theme-coloured SlidingTabLayout shows evenly spread tabs
 * for those pages. Leaving by the back icon or the back key starts MainActivity and finishes this
 * activity. Only the back key applies the slide transition.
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
import obretec.valuetech.teacherappmulti_reeyada.adapter.EvaluationAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

public class StudentEvaluationActivitySup extends FragmentActivity {

    EvaluationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_evaluation);

        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.evaluation_sliding_tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.evaluation_Vpager);
        // The adapter is kept in a field while the pager stays local. The adapter is attached to
        // the pager before the tab strip is bound, so the strip is given a pager that already
        // holds its pages.
        adapter = new EvaluationAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        tabs.setTabsBackgroundColor(getResources().getColor(R.color.themeColor));
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(viewPager);
        tabs.setUpTabStrinp();

        ImageView imgBack = (ImageView) findViewById(R.id.imgBackInEvaluation);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(StudentEvaluationActivitySup.this, MainActivity.class);
                startActivity(in);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        // The slide transition is requested before MainActivity is started and this activity
        // finished. It uses the same animation pair as the mark-sheet screen's exits.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
        startActivity(intent);
        finish();
    }
}
