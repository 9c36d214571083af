/*
 * Teacher teaching-plan pager with three tabs, titled time table, reschedule and progress, each
 * paired by position with its fragment.
 */
package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.TeachPlanPendingListFragment;
import obretec.valuetech.teacherappmulti_reeyada.TeachPlanReportFragment;
import obretec.valuetech.teacherappmulti_reeyada.TeachPlanTeacherTimeTableFragment;

public class TeachPlanTabsPagerAdapter extends FragmentPagerAdapter {

    private String tabTitles[] ;
    public TeachPlanTabsPagerAdapter(FragmentManager fm , Context context) {
        super(fm);
        // Uses the same first three titles as TeachPlanSupAdapter, which adds a fourth, while the
        // count here stays at three.
        tabTitles = new String[]{context.getResources().getString(R.string.time_table) , context.getResources().getString(R.string.reschedule) , context.getResources().getString(R.string.progress)};
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new TeachPlanTeacherTimeTableFragment();
            case 1:
                // Index 1 carries the reschedule title but shows the pending list fragment, so
                // changing either the array or this case means changing both.
                return new TeachPlanPendingListFragment();
            case 2:
                return new TeachPlanReportFragment();
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return 3;
    }
}
