/*
 * Supervisor pager for teacher leave, split into applied and accepted tabs with titles from string
 * resources.
 */
package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeacherLeaveAcceptedFragmentSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.TeacherLeaveAppliedFragmentSup;

public class TeachLeaveAdapter extends FragmentPagerAdapter {

    private String tabtitles[];

    public TeachLeaveAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Uses the same leave_applied and leave_accepted strings as StudentLeaveTabsPagerAdapter,
        // so both pagers show the same labels.
        tabtitles =new String[]{context.getResources().getString(R.string.leave_applied) , context.getResources().getString(R.string.leave_accepted)};
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                // Position 0 builds the applied-leave fragment under the first title, and position
                // 1 builds the accepted one.
                return new TeacherLeaveAppliedFragmentSup();
            case 1:
                return new TeacherLeaveAcceptedFragmentSup();

        }
        // Positions outside 0 and 1 return null.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }

    @Override
    public int getCount() {
        return 2;
    }
}
