package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeachPlanAssignSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeachPlanSupervisorPendingListFragmentSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeachPlanSupervisorReportFragmentSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeachPlanSupervisorTimeTableFragmentSup;

/**
 * Supervisor teaching-plan pager with four tabs. Tab 1 is titled reschedule but shows the pending
 * list fragment, so the title index and the case number must move together.
 */
public class TeachPlanSupAdapter extends FragmentPagerAdapter {

    private String tabTitles[] ;
    public TeachPlanSupAdapter(FragmentManager fm , Context context) {
        super(fm);
        // The order here fixes the tab order: 0 time table, 1 reschedule, 2 progress, 3 generate.
        tabTitles = new String[]{context.getResources().getString(R.string.time_table) , context.getResources().getString(R.string.reschedule) , context.getResources().getString(R.string.progress) , context.getResources().getString(R.string.generat)};
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new TeachPlanSupervisorTimeTableFragmentSup();
            case 1:
                return new TeachPlanSupervisorPendingListFragmentSup();
            case 2:
                return new TeachPlanSupervisorReportFragmentSup();
            case 3:
                return new TeachPlanAssignSup();
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return 4;
    }
}
