/*
 * Hosts VirtualClassRoomFragment inside the vcrFrame container and gives the back icon and the
 * system back key the same exit: start MainActivity, finish this activity and play a slide
 * transition.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class VirtualClassroomActivity extends AppCompatActivity {

    ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_classroom);

        imgBack = findViewById(R.id.imgBackInVCR);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new VirtualClassRoomFragment();
        // Custom animations apply only to operations added after this call, so it must come before
        // replace.
        ft.setCustomAnimations(R.anim.right_to_left, R.anim.right_to_left);
        ft.replace(R.id.vcrFrame, fragment);
        ft.commit();

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(VirtualClassroomActivity.this, MainActivity.class);
                startActivity(in);
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; MainActivity is then started explicitly, the same
        // exit the back icon takes.
        super.onBackPressed();
        Intent in= new Intent(VirtualClassroomActivity.this,MainActivity.class);
        startActivity(in);
        finish();
        overridePendingTransition(R.anim.slide_out_right,R.anim.slide_in_left);
    }
}
