/*
 * Pairs a notice-to-teacher page with a history page in a two-tab pager, both titled from string
 * resources.
 */
package obretec.valuetech.teacherappmulti_reeyada.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import obretec.valuetech.teacherappmulti_reeyada.NoticeToTeacherFragment;
import obretec.valuetech.teacherappmulti_reeyada.NoticeToTecherHistoryFragment;
import obretec.valuetech.teacherappmulti_reeyada.R;

public class NoticeToTeacherTabsPagerAdapter extends FragmentPagerAdapter {

    private String tabtitles[] ;
    public NoticeToTeacherTabsPagerAdapter(FragmentManager fm , Context context) {
        super(fm);
        // Titles are looked up once from the given context, so position 1 always shows the history
        // string over NoticeToTecherHistoryFragment.
        tabtitles = new String[]{context.getResources().getString(R.string.notice_to_teacher) , context.getResources().getString(R.string.history)};
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                return new NoticeToTeacherFragment();
            case 1:
                // A new fragment is returned here, but FragmentPagerAdapter reuses an existing one
                // for the position while the manager still holds it, so this runs only when none
                // is found.
                return new NoticeToTecherHistoryFragment();

        }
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
