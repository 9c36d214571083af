package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.AttendanceFragment;

/**
 * Single-tab pager that holds only AttendanceFragment. The getCount of 1 matches the one title.
 */
public class AttendanceTabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * This title is a literal, not a string resource, so it stays the same in every language.
     */
    private String tabtitles[] = new String[]{"ATTENDANCE"};
    Context context;
    public AttendanceTabsPagerAdapter(FragmentManager fm) {
        super(fm);


    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                return new AttendanceFragment();

        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }

    @Override
    public int getCount() {
        return 1;
    }
}
