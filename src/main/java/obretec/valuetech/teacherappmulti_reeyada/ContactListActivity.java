package obretec.valuetech.teacherappmulti_reeyada;

import android.os.Bundle;
import android.widget.TextView;

import obretec.valuetech.teacherappmulti_reeyada.commonclass.PrefManager;
import obretec.valuetech.teacherappmulti_reeyada.supervisor.ContactListActivitySup;

/**
 * The teacher's chat threads (home tile "communication"): supervisor/ContactListActivitySup's list,
 * unread counts and 5-second refresh for the threads of "teacher-{emp_id}" (with parents, and any a
 * supervisor started), under the teacher's header. A tap opens supervisor/ChattingActivitySup;
 * "new chat" picks a parent in NewChatActivity.
 */
public class ContactListActivity extends ContactListActivitySup {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.lblHeaderNameInContactList)).setText(getString(R.string.request_corner));
    }

    @Override
    protected Class<?> newChatScreen() {
        return NewChatActivity.class;
    }

    @Override
    protected String currentUserCode() {
        return "teacher-" + new PrefManager(this).getEmp_id();
    }
}
