/*
 * Teacher leave pager with a leave-request tab and a tab titled pending that shows
 * TeacherLeaveStatus.
 */
package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.TeacherLeaveRequest;
import obretec.valuetech.teacherappmulti_reeyada.TeacherLeaveStatus;

public class TeacherLeaveTabsPagerAdapter extends FragmentPagerAdapter {

    private String tabtitles[] ;

    public TeacherLeaveTabsPagerAdapter(FragmentManager supportFragmentManager , Context context) {
        super(supportFragmentManager);
        // Index 1 uses the pending string while case 1 builds TeacherLeaveStatus, so title and
        // page are linked only by their shared index.
        tabtitles = new String[]{context.getResources().getString(R.string.leave_request) , context.getResources().getString(R.string.pending)};
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                return new TeacherLeaveRequest();
            case  1:
                return new TeacherLeaveStatus();
        }

        // Reached only for positions other than 0 and 1, returning null.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }

    @Override
    public int getCount() {
        // Limits the positions the pager passes in to 0 and 1.
        return 2;
    }
}
