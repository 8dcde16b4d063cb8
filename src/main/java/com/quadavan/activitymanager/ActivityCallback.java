/*
 * Receives the activity rows loaded for a request, with a flag saying whether any exist.
 */
package com.quadavan.activitymanager;

import android.content.ContentValues;

import java.util.ArrayList;

public interface ActivityCallback {

    void onActivityReceived(boolean activityAvailable, ArrayList<ContentValues> activityValues);

}
