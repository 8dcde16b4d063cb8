/*
 * Base FragmentActivity that finishes itself when this package's ".BKCloseAllActivities" broadcast
 * arrives. It listens only between onResume and onPause, so only an activity that is currently
 * resumed reacts to the broadcast.
 */
package com.quadavan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

public abstract class BKBaseActivity extends FragmentActivity {

    private BroadcastReceiver closeAllReceiver;

    private static final class CloseAllReceiver extends BroadcastReceiver {

        /**
         * Weak, so a pending receiver does not keep the activity reachable.
         */
        private WeakReference<BKBaseActivity> activityRef;

        public CloseAllReceiver(WeakReference<BKBaseActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The action is compared against the same package-derived string used for
            // registration.
            if(intent.getAction().equals(getCloseAllActivitiesAction(context))){
                final BKBaseActivity activity = activityRef.get();
                if(activity!=null){
                    activity.finish();
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(closeAllReceiver!=null){
            closeAllReceiver=null;
        }
        // A new receiver is registered on each resume and paired with the unregister call in
        // onPause.
        closeAllReceiver = new CloseAllReceiver(new WeakReference<BKBaseActivity>(this));
        registerReceiver(closeAllReceiver,new IntentFilter(getCloseAllActivitiesAction(this)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(closeAllReceiver);
        closeAllReceiver=null;
    }

    /*Utility Methods*/


    public static String getCloseAllActivitiesAction(final Context context){
        // Prefixing with the package name gives each app its own action string.
        return context.getPackageName() + ".BKCloseAllActivities";
    }


}
