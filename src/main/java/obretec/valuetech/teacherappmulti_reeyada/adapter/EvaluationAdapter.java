/*
 * Drives a three-tab evaluation pager for the supervisor package, returning a new fragment and a
 * resource-based title for each position from 0 to 2.
 */
package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.StudentEvaluationCoScholasticSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.StudentEvaluationMonthlySup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.StudentEvaluationScholasticSup;

public class EvaluationAdapter extends FragmentPagerAdapter {

    private String tabtitles[];
    Context context;
    public EvaluationAdapter(FragmentManager fm , Context context) {
        super(fm);
        this.context=context;
        // The title order scholastic, co-scholastic, monthly matches the switch below. So
        // getPageTitle(2) gives the monthly string over the StudentEvaluationMonthlySup page.
        tabtitles =new String[]{context.getResources().getString(R.string.scholastic) , context.getResources().getString(R.string.co_scholastic) , context.getResources().getString(R.string.monthly)};
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                // FragmentPagerAdapter calls getItem only when the manager holds no fragment for
                // that position, so each instance here is built only the first time its position
                // is needed.
                return new StudentEvaluationScholasticSup();
            case 1:
                return new StudentEvaluationCoScholasticSup();
            case 2:
                return new StudentEvaluationMonthlySup();

        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }

    @Override
    public int getCount() {
        return 3;
    }
}
