/*
 * Activity that adds nothing to BaseActivity's own onCreate behaviour.
 */
package com.ralberex.app;

import android.os.Bundle;

import com.ralberex.BaseActivity;

public class ReachedLevelActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
