/*
 * Shows the exit and re-entry screen as swipeable tabbed pages: a ViewPager is filled by
 * ExitReEntryTabsPagerAdapter and a SlidingTabLayout is bound to it for the tab headers. Both the
 * back image and the system back button return to MainActivity by starting it and finishing this
 * activity.
 */
package obretec.valuetech.teacherappmulti_reeyada;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import obretec.valuetech.teacherappmulti_reeyada.adapter.ExitReEntryTabsPagerAdapter;
import obretec.valuetech.teacherappmulti_reeyada.libs.SlidingTabLayout;

public class Exit_Re_Entry_Activity extends AppCompatActivity {
	ExitReEntryTabsPagerAdapter mPagerAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit_reenty);
		ImageView Back = (ImageView)findViewById(R.id.imgBackInExit);
		Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(Exit_Re_Entry_Activity.this,MainActivity.class);
				startActivity(i);
				finish();
			}
		});
		Typeface SF = Typeface.createFromAsset(getAssets(), "fonts/ADAM.CG PRO.OTF");
		SlidingTabLayout tabStrip = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		final ViewPager pager = (ViewPager) findViewById(R.id.Vpager);
		mPagerAdapter = new ExitReEntryTabsPagerAdapter(getSupportFragmentManager(),this);
		// The adapter is attached before setViewPager so the tab strip can read the pages it
		// builds its tabs from.
		pager.setAdapter(mPagerAdapter);
		tabStrip.setTabsBackgroundColor(getResources().getColor(R.color.themeStripColor));
		tabStrip.setSelectedIndicatorColors(getResources().getColor(R.color.themeColor));
		tabStrip.setDistributeEvenly(true);
		tabStrip.setViewPager(pager);
	}

	@Override
	public void onBackPressed() {
		// Back opens MainActivity explicitly and finishes, with a slide animation.
		super.onBackPressed();
		startActivity(new Intent(Exit_Re_Entry_Activity.this,MainActivity.class));
		finish();
		overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
	}
}
