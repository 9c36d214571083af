package obretec.valuetech.teacherappmulti_reeyada;

import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;

/**
 * Tab 1 of Substitution: the teacher's past substitutions, newest first, kept in the table
 * SubstitutionHistory. Screen and rows are those of ViewStubstitutionFragment.
 */
public class ViewSubstitutionHistoryFragment extends ViewStubstitutionFragment {

    public ViewSubstitutionHistoryFragment() {
        table = "SubstitutionHistory";
        order = "date DESC, Start_Time DESC";
    }

    @Override
    String url() {
        return Config.ip + "ClassRoutine_api/substitutionHistoryForTeacher/teacher_id/" + new PrefManager(getActivity()).getEmp_id();
    }
}
