/*
 * Callback pair reporting when a view is attached or detached.
 */
package com.quadavan.activity.ratings.views;

import android.view.View;

public interface ViewCallback {
	void onViewAttached(View v);
	void onViewDetached(View v);

}
