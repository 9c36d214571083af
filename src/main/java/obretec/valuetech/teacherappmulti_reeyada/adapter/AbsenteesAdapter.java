/*
 * Supplies a three-tab pager whose pages and titles are both chosen by position, so indexes 0, 1
 * and 2 in the title array and in the switch must stay aligned.
 */
package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.R;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.Absent_History_New_FragmentSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.Absent_Today_FragmentSup;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.Leave_Record_FragmentSup;

public class AbsenteesAdapter extends FragmentPagerAdapter {

    private String tabtitles[];
    Context context;
    public AbsenteesAdapter(FragmentManager fm , Context context) {
        super(fm);
        this.context=context;
        // Titles are read once here from the context's resources, so they follow the locale in
        // effect at construction. For example, position 1 shows the reports string as its title
        // and Absent_History_New_FragmentSup as its page.
        tabtitles =new String[]{context.getResources().getString(R.string.today) , context.getResources().getString(R.string.reports) , context.getResources().getString(R.string.leave_records) };
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                return new Absent_Today_FragmentSup();
            case 1:
                return new Absent_History_New_FragmentSup();
            case 2:
                return new Leave_Record_FragmentSup();

        }
        // Positions outside 0 to 2 reach this line and yield null.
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
