/*
 * Turns an incoming push payload Bundle into analytics events and an inbox request. handlePushData
 * reads the message id from the "bk" key and records either a button-click event, when a non-empty
 * "actionId" is present, or a received event. In both cases it then asks InboxManager to retrieve
 * that message. Each tracking method builds a small data map and passes it to
 * QuadaVanCore.createNamelessEvent with the activity type and the push-received subtype.
 */
package com.quadavan.pushnotifications;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavan.BKProperties;
import com.quadavan.QuadaVanCore;
import com.quadavan.inbox.InboxManager;
import com.quadavan.utils.BKUtilLogger;

import java.util.HashMap;

public class PushNotificationHandler {

    public PushNotificationHandler(){

    }

    public void handlePushData(Bundle bundle, Context context){
        // The id stays an empty string when the bundle has no "bk" key, so the events and the
        // inbox request still get a non-null id in that case.
        String msgId = "";
        if(bundle != null){
            if(bundle.containsKey("bk")){
                msgId = bundle.getString("bk");
            }
            // The key must be present and its text non-empty, so an empty actionId is tracked as a
            // plain receipt.
            if(bundle.containsKey("actionId") && !TextUtils.isEmpty(bundle.getString("actionId"))){
                //track user action.
                trackPushButtonClick(msgId, bundle.getString("actionId"));
            }else {
                //track push received event.
                trackPushReceived(msgId);
            }
            //send data to inbox.
            forwardToInbox(context, msgId);

        }else{
            // A null bundle is only logged: no event is created and the inbox is not asked for
            // anything.
            BKUtilLogger.showErrorLog("bk_test","handle Push data null");
        }

    }

    public void trackPushReceived(String msgId)
    {
        HashMap<String, Object> data = new HashMap<>();
        data.put("msgId", msgId);
        QuadaVanCore.createNamelessEvent(BKProperties.BKEventType.BK_EVENT_ACTIVITY,BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_PUSH_RECEIVED.getValue() , data, false);
        BKUtilLogger.showDebugLog("bk_test","eventId: data:" + data);
    }

    public void forwardToInbox(Context context, String msgId)
    {
        InboxManager im = InboxManager.newInstance(context);
        im.retrievePushMessage(context, msgId);

    }

    public void trackPushButtonClick(String msgId, String buttonId)
    {
        HashMap<String, Object> data = new HashMap<>();
        data.put("msgId", msgId);
        data.put("buttonId", buttonId);

        // Clicks use the same event type and subtype as receipts, so only the extra "buttonId"
        // entry in the data sets them apart.
        String eventId = QuadaVanCore.createNamelessEvent(BKProperties.BKEventType.BK_EVENT_ACTIVITY,BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_PUSH_RECEIVED.getValue() , data, false);
        BKUtilLogger.showDebugLog("bk_test","eventId:" +eventId +" data:" + data);
    }
}
