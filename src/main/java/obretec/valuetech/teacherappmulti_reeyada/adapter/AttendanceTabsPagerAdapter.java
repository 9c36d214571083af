package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.AttendanceFragment;
import obretec.valuetech.teacherappmulti_reeyada.Out_attendance_Fragment;

/**
 * Pager with AttendanceFragment and Out_attendance_Fragment. The getCount of 2 matches the titles.
 */
public class AttendanceTabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * These titles are literals, not string resources, so they stay the same in every language.
     */
    private String tabtitles[] = new String[]{"ATTENDANCE", "OUT"};
    Context context;
    public AttendanceTabsPagerAdapter(FragmentManager fm) {
        super(fm);


    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                return new AttendanceFragment();
            case 1:
                return new Out_attendance_Fragment();

        }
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
