/*
 * Backs a two-tab pager that pairs an apply page with a status page and titles each one from
 * string resources.
 */
package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.Exit_ReEntry_Apply_fragment;
import obretec.valuetech.teacherappmulti_reeyada.Exit_ReEntry_Status_fragment;
import obretec.valuetech.teacherappmulti_reeyada.R;

public class ExitReEntryTabsPagerAdapter extends FragmentPagerAdapter {

    private String tabtitles[] ;
    Context context;
    public ExitReEntryTabsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Index 0 holds the apply title and index 1 the status title, matching cases 0 and 1 in
        // getItem.
        tabtitles =new String[]{context.getResources().getString(R.string.apply) , context.getResources().getString(R.string.status)};
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                return new Exit_ReEntry_Apply_fragment();
            case 1:
                return new Exit_ReEntry_Status_fragment();

        }
        // Reached only for positions other than 0 and 1, which yield null.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }

    @Override
    public int getCount() {
        // With this count, the pager asks getItem and getPageTitle for positions 0 and 1 only.
        return 2;
    }
}
