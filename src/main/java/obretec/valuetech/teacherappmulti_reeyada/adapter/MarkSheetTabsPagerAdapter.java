/*
 * Holds a single-page pager that shows the mark-sheet report under one localized title.
 */
package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.MarkSheetReportFragment;
import obretec.valuetech.teacherappmulti_reeyada.R;

public class  MarkSheetTabsPagerAdapter extends FragmentPagerAdapter {

    private String tabTitles[] ;
    Context context;
    public MarkSheetTabsPagerAdapter(FragmentManager supportFragmentManager , Context context) {
        super(supportFragmentManager);
        // This is a one-element array, so only position 0 has a title.
        tabTitles = new String[]{context.getResources().getString(R.string.report)};
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                // This is the only case, and with getCount at 1 the pager asks for no other
                // position.
                return new MarkSheetReportFragment();
        }

        // Any position except 0 returns null here.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return 1;
    }
}
