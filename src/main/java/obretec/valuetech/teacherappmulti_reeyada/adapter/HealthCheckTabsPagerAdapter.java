/*
 * Pairs a checkup-apply page and a status-view page in a two-tab pager.
 */
package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.HealthCheckApplyFragment;
import obretec.valuetech.teacherappmulti_reeyada.HealthCheckViewFragment;

public class HealthCheckTabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * These are fixed English literals rather than resources, so the tab labels do not follow the
     * device language. Index 0 is the apply tab.
     */
    private String tabtitles[] = new String[]{"APPLY FOR CHECKUP", "VIEW STATUS"};
    Context context;
    public HealthCheckTabsPagerAdapter(FragmentManager fm) {
        super(fm);


    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                return new HealthCheckApplyFragment();
            case 1:
                return new HealthCheckViewFragment();
        }
        // Positions other than 0 and 1 end here with null.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }

    @Override
    public int getCount() {
        // Two, matching the two literal titles and the two cases.
        return 2;
    }
}
