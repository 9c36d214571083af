/*
 * Supervisor pager with two tabs, one to allot substitutions and one for their history, titled
 * from string resources.
 */
package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.Allot_SubstitutionSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.SubstitutionHistoryFragmentSup;

public class SubstituitonAdapter extends FragmentPagerAdapter {

    private String tabtitles[];
    Context context;
    public SubstituitonAdapter(FragmentManager fm, Context context) {
        super(fm);
        // The context is kept in a field as well as being used right away for the titles.
        this.context=context;
        // Titles reflect the resources at construction, and the array order, allot then history,
        // must match cases 0 and 1.
        tabtitles =new String[]{context.getResources().getString(R.string.allot) ,context.getResources().getString(R.string.history)};
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                return new Allot_SubstitutionSup();
            case 1:
                return new SubstitutionHistoryFragmentSup();

        }
        // Positions other than 0 and 1 produce null.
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
