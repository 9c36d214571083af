/*
 * Offers the same three evaluation tabs as EvaluationAdapter but with the non-supervisor
 * fragments, titled from the same three string resources.
 */
package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.CoScholastic_fragment;
import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.Scholastic_fragment;
import obretec.valuetech.teacherappmulti_reeyada.Scholastic_monthly_fragment;

public class EvaluationTabsPagerAdapter extends FragmentPagerAdapter {

    Context context;
    private String tabTitles[] ;

    public EvaluationTabsPagerAdapter(FragmentManager supportFragmentManager , Context context) {
        super(supportFragmentManager);
        // Titles are fixed at construction from the current resources, so showing titles in a new
        // language needs a new adapter.
        tabTitles = new String[]{context.getResources().getString(R.string.scholastic) , context.getResources().getString(R.string.co_scholastic) , context.getResources().getString(R.string.monthly)};
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new Scholastic_fragment();
            case 1:
                return new CoScholastic_fragment();
            case 2:
                return new Scholastic_monthly_fragment();
        }

        // Any position other than 0, 1 or 2 falls through the switch to this null.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        // This count must equal the length of tabTitles and the number of switch cases, or titles
        // and pages go out of step.
        return 3;
    }
}
