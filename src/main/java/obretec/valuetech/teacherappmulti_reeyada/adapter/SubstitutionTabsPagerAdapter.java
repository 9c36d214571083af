/*
 * Two-tab substitution pager: position 0 shows ViewStubstitutionFragment and position 1 the
 * history fragment, each with a title from resources.
 */
package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.ViewStubstitutionFragment;
import obretec.valuetech.teacherappmulti_reeyada.ViewSubstitutionHistoryFragment;

public class SubstitutionTabsPagerAdapter extends FragmentPagerAdapter {

    private String tabtitles[] ;
    public SubstitutionTabsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // The strings are read once here and the context is not kept, so the titles do not change
        // if the language changes while the adapter lives.
        tabtitles =new String[]{context.getResources().getString(R.string.view_substitution) , context.getResources().getString(R.string.substitution_hist)};
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                return new ViewStubstitutionFragment();
            case 1:
                return new ViewSubstitutionHistoryFragment();

        }
        // Any position other than 0 or 1 yields null.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }

    @Override
    public int getCount() {
        // Must stay equal to the title count of two.
        return 2;
    }
}
