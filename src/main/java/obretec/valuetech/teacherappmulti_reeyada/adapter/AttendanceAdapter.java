/*
 * Feeds a two-tab pager that pairs each position with its page, mark_attendance or
 * attendance_history, and a matching localized title.
 */
package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.Attendance_FragmentSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.Attendance_History_FragmentSup;

public class AttendanceAdapter extends FragmentPagerAdapter {

    private String tabtitles[];

    public AttendanceAdapter(FragmentManager fm , Context context) {
        super(fm);
        // Both strings are read from resources at construction, so the titles stay in the language
        // active then. The array length of two must equal getCount.
        tabtitles = new String[]{context.getResources().getString(R.string.mark_attendance) , context.getResources().getString(R.string.attendance_history)};
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                return new Attendance_FragmentSup();
            case 1:
                return new Attendance_History_FragmentSup();
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An index of 2 or more would throw ArrayIndexOutOfBoundsException, but the pager only
        // asks for positions below getCount.
        return tabtitles[position];
    }

    @Override
    public int getCount() {
        return 2;
    }
}
