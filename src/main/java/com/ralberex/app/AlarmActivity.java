package com.ralberex.app;

import android.os.Bundle;

import com.ralberex.BaseFragmentActivity;
import com.ralberex.R;
import com.ralberex.app.alarm.AlarmFinalActivity;

/**
 * Alarm screen that hosts the final alarm fragment.
 */
public class AlarmActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_activity);
		initializeStacks();
		getBundelData();
        // Runs after setContentView and initializeStacks, so the fragment is added only once the
        // layout and stacks are set up.
        navigateToAlarmFinalScreen();

	}

	private void getBundelData() {
	}

	/**
	 * Navigating to AlarmFinalActivity
	 */
	public void navigateToAlarmFinalScreen() {

		// Dismisses any dialog held by the base activity before the fragment is added on top.
		if(dialog != null) {
			dialog.dismiss();
		}
		AlarmFinalActivity finalScreen = new AlarmFinalActivity();
		// passing the intent extras on to the final screen
		finalScreen.setArguments(getIntent().getExtras());
		addFragment("store", finalScreen, true, true);
	}

}
