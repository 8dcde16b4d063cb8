/*
 * Carries out the redirect configured on a pressed message element. performAction switches on the
 * redirect code and uses the element's Android URL: it opens it in the in-app web screen, hands it
 * to the app's activity callback, dials it, views it through the system, or opens the share sheet.
 * Codes 0 and 6, and any unlisted value, do nothing. The call and share paths also advance the
 * survey listener to its next page.
 */
package com.quadavan.activity.inappmessage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quadavan.QuadaVanCore;
import com.quadavan.activity.ActivityUtils;
import com.quadavan.activity.inappmessage.pojos.InAppMessageResponse;
import com.quadavan.activity.inappmessage.pojos.SectionElement;
import com.quadavan.activity.survey.SurveyNavigationListener;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.BKUtilLogger;

import java.util.HashMap;

public class InAppMessageActionHandler {

    private Context context = null;
    private SectionElement section = null;
    private String deepLink = "";
    private InAppMessageResponse iamObject;
    private SurveyNavigationListener surveyListener = null;

    public InAppMessageActionHandler(Context context, SectionElement sectionElement,
                                     SurveyNavigationListener surveyListener,
                                     InAppMessageResponse iamObject) {
        this.context = context;
        this.section = sectionElement;
        this.surveyListener = surveyListener;
        // Precondition: getAndroidUrl() returns non-null, since isEmpty is called on it.
        this.deepLink = sectionElement.getAndroidUrl().isEmpty() ? "" : sectionElement.getAndroidUrl();
        this.iamObject = iamObject;
    }

    public void performAction (int redirectAction, String trackingId, int activityType) {
        switch (redirectAction) {
            case 0:
                break;
            case 1:
                openInWebView(deepLink);
                break;
            case 2:
                HashMap<String, Object> map = new HashMap<>();
                map.put("deepLink", deepLink);
                // The callback is invoked only when the app has set one on the core instance. It
                // receives a map with the single key "deepLink" and the type parsed back from the
                // int activityType.
                if (QuadaVanCore.getInstance().activityCallback != null) {
                    QuadaVanCore.getInstance().activityCallback.quadaVanActivityPerformedActionWithParams(
                            BKActivityTypes.parse(activityType), map);
                }

                break;
            case 3:
                openInWebView(deepLink);

                break;
            case 4:
                // After the call redirect, the listener moves on; surveyListener must be non-null
                // on this path and on the share path.
                ActivityUtils.redirectToCall(deepLink, context);
                surveyListener.onNextPage();
                break;
            case 5:
                openUrl(deepLink);
                break;
            case 6:
                break;
            case 7:
                // trackingId reaches the share screen as its "imagePath" extra.
                openShareActivity(section, trackingId, activityType);
                break;
        }
    }

    private void openShareActivity(SectionElement sectionElement, String trackingId, int actType) {
        Bundle extras = new Bundle();
        extras.putSerializable("sectionObject", sectionElement);
        extras.putSerializable("iamObject", iamObject);
        extras.putString("imagePath", trackingId);
        extras.putInt("actType", actType);
        context.startActivity(new Intent(context, BKIAMShareActivity.class).putExtras(extras));
        surveyListener.onNextPage();
    }

    private void openUrl(String url) {
        try {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A null from resolveActivity means no app can view the URL, and nothing is started.
            // The catch logs ActivityNotFoundException if starting still fails.
            if (webIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(webIntent);
            }
        } catch (ActivityNotFoundException e) {
            BKUtilLogger.showErrorLog("bk_test", "Exception:", e);
        }
    }

    /**
     * Puts the "from" key, which BKIAMWebActivity checks before it reads the URL. "redirectAction"
     * is 3 whether code 1 or code 3 led here.
     */
    private void openInWebView(String url) {
        Bundle extras = new Bundle();
        extras.putString("from", "redirections");
        extras.putInt("redirectAction", 3);
        extras.putString("url", url);
        context.startActivity(
                new Intent(context, BKIAMWebActivity.class).putExtras(
                        extras));
    }
}
