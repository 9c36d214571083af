/*
 * Supplies one homework tab to a pager, with its title read from string resources so it follows
 * the app's language.
 */
package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.Homework_view_frag;
import obretec.valuetech.teacherappmulti_reeyada.R;

/**
 * Single tab holding Homework_view_frag. The title array length and getCount must both be 1.
 */
public class HomeworkTabsPagerAdapter extends FragmentPagerAdapter {

    private String tabtitles[];

    public HomeworkTabsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        tabtitles = new String[]{context.getResources().getString(R.string.homework)};
    }

    @Override
    public Fragment getItem(int position) {
        // position is ignored and each call builds a fresh fragment; FragmentPagerAdapter calls
        // getItem only when it holds no fragment for that position.
        return new Homework_view_frag();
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
