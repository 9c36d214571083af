package obretec.valuetech.teacherappmulti_reeyada;

import obretec.valuetech.teacherappmulti_reeyada.commonclass.Config;
import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.NewChatActivitySup;

/**
 * The teacher's "new chat" (from ContactListActivity): supervisor/NewChatActivitySup's list for the
 * parents of the students in the sections the teacher teaches, kept in table AllContacts. A chat is
 * coded "teacher-{emp_id}_parent-{parent_id}" unless a thread with that parent exists.
 */
public class NewChatActivity extends NewChatActivitySup {
    {
        table = "AllContacts";
        idColumn = "Parent_Id";
        nameColumn = "Parent_Name";
        idKey = "parent_id";
        nameKey = "parent_name";
        contactPrefix = "parent-";
        header = R.string.select_parent;
        noContacts = R.string.no_parents;
        retrieving = R.string.retrieving_parent;
    }

    @Override
    protected String contactsUrl() {
        PrefManager pm = new PrefManager(this);
        return Config.ip + "AllContactList_api/parentsListByTeacher/teacher_id/" + pm.getEmp_id() + "/school_id/" + pm.getSchool_id();
    }

    @Override
    protected String currentUserCode() {
        return "teacher-" + new PrefManager(this).getEmp_id();
    }

    @Override
    protected Class<?> contactListScreen() {
        return ContactListActivity.class;
    }
}
