/*
 * Supplies the three curriculum tabs to a pager, building a new fragment for a position when asked
 * and giving each tab a fixed English title.
 */
package obretec.valuetech.teacherappmulti_reeyada.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.HighSchoolFrag;
import obretec.valuetech.teacherappmulti_reeyada.PreSchoolFrag;
import obretec.valuetech.teacherappmulti_reeyada.PrimarySchoolFrag;

/**
 * Three tabs: preschool at 0, primary at 1, high school at 2.
 */
public class CurriculumTabsPagerAdapter extends FragmentPagerAdapter {

    private String tabtitles[] = new String[]{"PRESCHOOL", "PRIMARY", "HIGH SCHOOL"};

    public CurriculumTabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new PreSchoolFrag();
            case 1:
                return new PrimarySchoolFrag();
        }
        // Every position other than 0 and 1 falls through to the high school tab.
        return new HighSchoolFrag();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }

    @Override
    public int getCount() {
        // Must equal the length of tabtitles, since getPageTitle indexes that array directly.
        return 3;
    }
}
