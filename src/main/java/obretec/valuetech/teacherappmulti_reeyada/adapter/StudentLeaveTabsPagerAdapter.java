/*
 * Splits student leave into applied and accepted tabs, each a separate fragment with a title from
 * string resources.
 */
package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.Leave_accepted_fragment;
import obretec.valuetech.teacherappmulti_reeyada.Leave_applied_fragment;
import obretec.valuetech.teacherappmulti_reeyada.R;

public class StudentLeaveTabsPagerAdapter extends FragmentPagerAdapter {

    private String tabtitles[] ;
    public StudentLeaveTabsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Index 0 holds the leave_applied string and index 1 the leave_accepted one, in step with
        // the switch cases.
        tabtitles =new String[]{context.getResources().getString(R.string.leave_applied) , context.getResources().getString(R.string.leave_accepted)};
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                return new Leave_applied_fragment();
            case 1:
                return new Leave_accepted_fragment();

        }
        // Only positions beyond 0 and 1 reach here, giving null.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }

    @Override
    public int getCount() {
        // A count of two bounds every index passed to getItem and getPageTitle.
        return 2;
    }
}
