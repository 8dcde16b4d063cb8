/*
 * Base activity for SDK screens. On create it registers a receiver for this package's
 * ".removetutorial" broadcast, which calls the onTutorialRemoved hook; onDestroy unregisters it.
 * Subclasses report activity events through ActivityEvents; only the "taken" event keeps its id,
 * so sendTakenEvent must run before respondToActivity can close that event. Touches outside the
 * decor view's hit rectangle are refused. On destroy, the core's activity callback gets the type
 * read from the launching intent. showNextPendingActivity pulls keys from the core's shared
 * trackedKeys set and persists what remains.
 */
package com.quadavan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.quadavan.activitymanager.ActivityEvents;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.utils.AppPreferences;
import com.quadavan.utils.BKUtilLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class BKAbsActivity extends BKBaseActivity{

    /**
     * Id returned by the taken event and used by respondToActivity; null until sendTakenEvent
     * runs.
     */
    String activityId;
    private BroadcastReceiver finishReceiver;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver reaches the activity only through a WeakReference, so a delivery after the
        // activity has been collected does nothing.
        finishReceiver = new FinishReceiver(new WeakReference<BKAbsActivity>(this));
        // The same package-prefixed action string is checked again in FinishReceiver.onReceive.
        final IntentFilter filter = new IntentFilter(getPackageName() + ".removetutorial");
        registerReceiver(finishReceiver,filter);
    }

    protected void sendRequestedEvent(final HashMap<String ,Object> properties) {
        ActivityEvents.createActivityEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_REQUESTED.getValue(),properties,false);
    }

    protected void sendTakenEvent(final HashMap<String , Object> properties) {
        // Only this event passes true and stores the returned id.
        activityId = ActivityEvents.createActivityEvent( BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_TAKEN.getValue(),properties,true);
    }

    protected void respondToActivity(){
        // Depends on sendTakenEvent having set activityId earlier.
        ActivityEvents.closeActivityEvent(activityId);
    }

    protected void sendSkippedEvent(final HashMap<String , Object> properties) {
        ActivityEvents.createActivityEvent( BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_SKIPPED.getValue(),properties,false);
        BKUtilLogger.showInfoLog("bk_test","Created skip event");
    }

    protected void onTutorialRemoved(){}

    // Touches outside the window's bounds are not dispatched.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Example: hit rect (0,0,1080,600) and a touch at y=700 returns false, so no view receives
        // the event.
        View v = getWindow().getDecorView();
        Rect r = new Rect();
        v.getHitRect(r);
        if (!r.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The launching intent must carry a "bundle" extra holding an int "ActivityType".
        // BKActivityTypes.parse turns that int into the type passed to onActivityDestroyed.
        if(QuadaVanCore.getInstance().activityCallback!=null){
            final Intent intent = getIntent();
            final Bundle configBundle = intent.getBundleExtra("bundle");
            int activityType = configBundle.getInt("ActivityType");
            QuadaVanCore.getInstance().activityCallback.onActivityDestroyed(BKActivityTypes.parse(activityType));
        }
        // Nulling after unregistering keeps a second pass through here from unregistering again.
        if(finishReceiver!=null){
            unregisterReceiver(finishReceiver);
            finishReceiver=null;
        }
    }

    protected static final class FinishReceiver extends BroadcastReceiver {

        private WeakReference<BKAbsActivity> activityRef;

        public FinishReceiver(WeakReference<BKAbsActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final BKAbsActivity activity = activityRef.get();
            // Acts only while the activity is still reachable and the action matches this
            // package's tutorial action.
            if(activity!=null && intent.getAction().equals(context.getPackageName() + ".removetutorial")){
                activity.onTutorialRemoved();
            }
        }
    }


     /**
      * Requests the first key the iterator returns from the core's trackedKeys. It then removes
      * that key and stores a copy of the remaining keys under "PendingBadges". An empty set does
      * nothing.
      */
     protected void showNextPendingActivity() {
        final QuadaVanCore instance = QuadaVanCore.getInstance();
        if(instance.trackedKeys.size()!=0){
            final String activityKey = instance.trackedKeys.iterator().next();
            final QuadaVan bkInstance = QuadaVan.getBKInstance();
            bkInstance.getActivity(activityKey, new BKActivityCallback() {
                @Override
                public void onActivityCreated(BKActivityTypes activityType) { }

                @Override
                public void quadaVanActivityPerformedActionWithParams(BKActivityTypes activityType, Map<String, Object> userInfo) { }

                @Override
                public void onActivityDestroyed(BKActivityTypes activityType) { }

                @Override
                public void onActivityError(int errorCode) {
                    // If this key fails, the next pending key is tried.
                    showNextPendingActivity();
                }
            });
            instance.trackedKeys.remove(activityKey);
            // The copy means the stored set is a snapshot, not the live set.
            HashSet<String> trackedKeys = new HashSet<>(QuadaVanCore.getInstance().trackedKeys);
            AppPreferences.getInstance(this.getApplicationContext()).putStringSet2( "PendingBadges", trackedKeys);
        }
    }
}
