/*
 * Shows a tabbed attendance screen: AttendanceAdapter supplies the ViewPager's pages and a
 * SlidingTabLayout in the theme color switches between them. Leaving by the back icon or the back
 * key always reopens MainActivity and finishes this activity.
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
import obretec.valuetech.teacherappmulti_reeyada.adapter.AttendanceAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

public class AttendanceSup extends AppCompatActivity {

    /**
     * Created once in onCreate with the support fragment manager and this activity, then handed to
     * the pager; no other method uses it.
     */
    AttendanceAdapter attendanceAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.attendance_sliding_tabs);
        ViewPager vpager = (ViewPager) findViewById(R.id.attendance_Vpager);
        attendanceAdapter = new AttendanceAdapter(getSupportFragmentManager(), this);
        vpager.setAdapter(attendanceAdapter);
        tabs.setTabsBackgroundColor(getResources().getColor(R.color.themeColor));
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
        tabs.setDistributeEvenly(true);
        // Colors and even spacing go on the strip before the pager, which already has its adapter,
        // is attached; the strip setup call comes last.
        tabs.setViewPager(vpager);
        tabs.setUpTabStrinp();
        ImageView backBtn = (ImageView) findViewById(R.id.imgBackInAttendance);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon skips the slide animation used by the back key below.
                Intent in = new Intent(AttendanceSup.this, MainActivity.class);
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
        // After the default back handling, the slide animation is requested and MainActivity is
        // started with a flag-free intent.
        super.onBackPressed();
        Intent in = new Intent(this, MainActivity.class);
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
        startActivity(in);
        this.finish();
    }
}
