/*
 * Shows a bottom-anchored grid of apps that can take an ACTION_SEND share built from an in-app
 * message section, then hands the share to the chosen app and records the response as an activity
 * event. onCreate reads the image path, message object, section and activity type from the
 * launching Intent's extras, fills the send intent according to the section's share type and
 * queries the matching activities. A grid click aims the intent at that activity, starts it
 * through a chooser, closes this screen and logs a share with shared set to 1. Pressing back logs
 * "Cancel" with shared set to 0.
 */
package com.quadavan.activity.inappmessage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.quadavan.QuadaVanCore;
import com.quadavan.BKProperties;
import com.quadavan.R;
import com.quadavan.activity.badges.BadgeInfo;
import com.quadavan.activity.inappmessage.pojos.InAppMessageResponse;
import com.quadavan.activity.inappmessage.pojos.SectionElement;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.BKUtilLogger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BKIAMShareActivity extends Activity {

    private GridView shareGridView;
    private SectionElement section;
    /**
     * Defaults to the in-app message type when the extra is absent; logShareEvent uses it to
     * decide whether the message object is read as a BadgeInfo.
     */
    private int actType;
    private List<ResolveInfo> shareTargets;
    private InAppMessageResponse iamObject;
    /**
     * Holds the activity class name of the last tapped target, which is logged as the shareType
     * value.
     */
    private String selectedClassName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        setContentView(R.layout.sharelist);

        shareGridView = (GridView) findViewById(R.id.shareGridView);
        Bundle extras = getIntent().getExtras();
        String imagePath = extras.getString("imagePath");
        iamObject = (InAppMessageResponse) extras.get("iamObject");
        section = (SectionElement) extras.get("sectionObject");
        actType = extras.getInt("actType", BKActivityTypes.ACTIVITY_IN_APP_MESSAGE.getValue());

        if (section != null) {
            final Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            // Type 0 leaves the intent with no MIME type or extras, 1 attaches the image, 2
            // attaches text, and 3 attaches both under the image/jpeg type.
            switch (section.getShareType()) {
                case 0:
                    break;
                case 1:
                    // Returning here leaves the screen open with an empty grid and logs nothing.
                    if (imagePath == null) {
                        BKUtilLogger.showErrorLog("bk_test", "Share imagePath is null");
                        return;
                    }
                    // The file is exposed as a content URI under the authority built from the
                    // package name plus ".fileprovider"; the receiving app gets read access
                    // through the flag added on click.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imagePath)));
                    shareIntent.setType("image/jpeg");

                    BKUtilLogger
                            .showDebugLog("bk_test", "Image path showShareIntent:" + imagePath);
                    break;
                case 2:
                    shareIntent.putExtra(Intent.EXTRA_TEXT, iamObject.getMessage().replaceVariables(section.getCustomText()));
                    shareIntent.setType("text/plain");
                    break;
                case 3:
                    if (imagePath == null) {
                        BKUtilLogger.showErrorLog("bk_test", "Share imagePath is null");
                        return;
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imagePath)));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, iamObject.getMessage().replaceVariables(section.getCustomText()));

                    shareIntent.setType("image/jpeg");
                    break;
            }

            // The adapter and the click handler share this list, so a grid position indexes
            // straight into it.
            shareTargets = getPackageManager().queryIntentActivities(shareIntent, 0);


            if (!shareTargets.isEmpty()) {
                for (ResolveInfo resolveInfo : shareTargets) {
                }
            }
            // With no matching app the user sees a toast and no event is logged.
            if (shareTargets.isEmpty()) {
                Toast.makeText(this, "Cant share your data", Toast.LENGTH_SHORT).show();
                return;
            }

            AppListAdapter adapter =
                    new AppListAdapter(getApplicationContext(), shareTargets);
            shareGridView.setAdapter(adapter);

            shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    selectedClassName = shareTargets.get(i).activityInfo.name;
                    BKUtilLogger.showDebugLog("bk_test",
                            "clicked" + selectedClassName + "custom text::");
                    // Naming an explicit component means the chooser resolves to that single
                    // target.
                    shareIntent.setClassName(shareTargets.get(i).activityInfo.packageName,
                            selectedClassName);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String customText = iamObject.getMessage().replaceVariables(section.getCustomText());
                    // This replaces any EXTRA_TEXT set earlier, so an image-only share of type 1
                    // also carries the custom text.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, customText);
                    Intent chooserIntent = Intent.createChooser(shareIntent, customText);
                    // Request code 1000 is passed, but finish() follows at once, so this activity
                    // handles no result.
                    startActivityForResult(chooserIntent, 1000);
                    finish();
                    logShareEvent(selectedClassName, 1);
                }
            });
        }

    }

    /**
     * Sends one activity-responded event built from the message and section that onCreate stored.
     */
    private void logShareEvent(String shareType, int shared) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("campaignId", iamObject.getMessage().getCampaignId());
        data.put("activityId", iamObject.getMessage().getId());
        data.put("activityType", actType);
        data.put("elementId", section.getElementId());
        data.put("reT", section.getActionType());
        data.put("shareType", shareType);
        data.put("shared", shared);
        data.put("allUsers", iamObject.getMessage().getAllUsersFlag());
        // For badge activities the message object must be a BadgeInfo so that its locale code can
        // be added.
        if(actType ==  BKActivityTypes.ACTIVITY_BADGES.getValue()) {
            data.put("localeCode", ((BadgeInfo) iamObject).getLocaleCode());
        }
        String eventId =
                QuadaVanCore.createNamelessEvent(BKProperties.BKEventType.BK_EVENT_ACTIVITY,
                        BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_RESPONDED.getValue(), data,
                        false);
        BKUtilLogger.showDebugLog("bk_test", eventId +"data: "+data);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // Back always counts as a cancel, whether or not a target was tapped first.
        logShareEvent("Cancel", 0);
    }
}
