/*
 * The activity has no layout of its own: it puts TutorialFragmentSup straight into the window's
 * content view, and the back key finishes it and opens MainActivity.
 */
package obretec.valuetech.teacherappmulti_reeyada.supervisor;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import obretec.valuetech.teacherappmulti_reeyada.MainActivity;

/**
 * Home-grid screen that holds TutorialFragmentSup, the supervisor's help videos, as its whole
 * content.
 */
public class TutorialActivitySup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace, not add, so a fragment restored after recreation is swapped for a fresh one
        // instead of stacking.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new TutorialFragmentSup()).commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
