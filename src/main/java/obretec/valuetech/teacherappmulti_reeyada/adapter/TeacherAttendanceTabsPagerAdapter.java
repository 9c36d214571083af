/*
 * Two-tab pager pairing the teacher attendance page with its history page, with titles read from
 * string resources.
 */
package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.TeacherAttencanceHistory;
import obretec.valuetech.teacherappmulti_reeyada.TeacherAttendanceFragment;

public class TeacherAttendanceTabsPagerAdapter  extends FragmentPagerAdapter {

    private String tabtitles[] ;
    public TeacherAttendanceTabsPagerAdapter(FragmentManager supportFragmentManager, Context context) {
        super(supportFragmentManager);
        // The order, teacher_attendance then history, matches cases 0 and 1. For position 1 the
        // title is the history string and the page is TeacherAttencanceHistory.
        tabtitles = new String[]{context.getResources().getString(R.string.teacher_attendance) , context.getResources().getString(R.string.history)};
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                return new TeacherAttendanceFragment();
            case 1:
                return new TeacherAttencanceHistory();

        }
        // Positions other than 0 and 1 fall through to null.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }

    @Override
    public int getCount() {
        // Two, matching both the title array length and the switch.
        return 2;
    }
}
