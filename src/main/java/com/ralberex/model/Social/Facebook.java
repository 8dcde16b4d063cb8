/*
 * Wraps the Facebook SDK for one Activity. It logs in with read permissions, fetches the user's
 * profile and friend IDs, builds deep-link URLs from the app's canonical link host, and shows
 * share and app-invite dialogs. Each login, share and invite flow creates a fresh CallbackManager
 * and stores it in one field. The class relies on the host Activity passing its results into
 * onActivityResult, so the outcome reaches whichever flow started last. When no access token
 * exists, the invite and friends flows first run a login whose success handler resumes the request
 * by a type string, and results go back through caller-supplied callbacks because every Graph
 * request runs asynchronously.
 */
package com.ralberex.model.Social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.profile.BuddiesFragment;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook implements RalberexConstants {


    /**
     * Read permissions requested by every login entry point here (login, loginCheck and
     * loginCheckforApplink); none of them asks for publish permissions.
     */
    private static final List<String> READ_PERMISSIONS =
            Arrays.asList("public_profile", "email", "user_birthday",
                    "user_hometown", "user_location", "user_friends",
                    "read_custom_friendlists");

    private static final List<String> LOGIN_PERMISSIONS =
            Arrays.asList(
                    "publish_actions","publish_pages");

    /**
     * Activity used for SDK calls, dialogs, string resources and shared preferences; login()
     * replaces it with the activity it is given.
     */
    private Activity context = null;
    /**
     * Token from the latest successful login; onActivityResult refreshes it from
     * AccessToken.getCurrentAccessToken() on an OK result.
     */
    private AccessToken accessToken;
    /**
     * Holds only the manager of the most recently started flow, since each flow overwrites it;
     * onActivityResult forwards results to that one alone.
     */
    private CallbackManager callbackManager;
    /**
     * Set by login() and kept afterwards, so later non-OK activity results from any flow also
     * reach its onFailed.
     */
    private FacebookLoginCallback facebookCallback;
    /**
     * Set to LOGIN only by login() and never cleared; onActivityResult fetches profile details
     * only while it holds LOGIN.
     */
    private String type ="";
    private String LOGIN = "login";
    private String FRIENDS = "friends";
    private String SHARECUCKUU = "sharecuckuu";
    private String SHAREAPP = "shareapp";
    /**
     * Kept so the login started from getFbFriends can rerun the friend query with the same
     * callback once a token exists.
     */
    private BuddiesFragment.IFBFriendsCallBack ifbFriendsCallBack;
    private int sentCount;

    GraphRequest.Callback graphCallBack = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            LogUtils.infoMsg("facebbok_invites : " + response.toString());
        }
    };

    /**
     * Initialises the SDK with the activity when it is not yet initialised, so later SDK calls on
     * this instance can rely on it.
     */
    public Facebook(Activity context) {
        this.context = context;
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
    }

    /**
     * Starts the login that ends in getUserDetails: no LoginManager callback is registered here;
     * instead onActivityResult sees type LOGIN with an OK result and fetches the profile.
     */
    public void login(BaseActivity context, FacebookLoginCallback facebookCallback) {
        this.context = context;
        this.facebookCallback = facebookCallback;

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
        type = LOGIN;

        // A manager must exist for onActivityResult to act at all; with none, its whole body is
        // skipped.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().logInWithReadPermissions(context, READ_PERMISSIONS);
    }

    /**
     * Logs in and, on success, stores the token and resumes the friends query when the argument is
     * the FRIENDS field's own string; other values only store the token. The parameter shadows the
     * type field, so onActivityResult's LOGIN check is unaffected.
     */
    public void loginCheck(final String type) {

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }

        callbackManager = CallbackManager.Factory.create();

        // The login result reaches the callback below only when onActivityResult forwards it to
        // callbackManager, so registering after starting the login still catches it.
        LoginManager.getInstance().logInWithReadPermissions(context, READ_PERMISSIONS);

        //register for callback
        LoginManager.getInstance().
                registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        accessToken = loginResult.getAccessToken();

                        // Compared by reference; getFbFriends passes the FRIENDS field itself, so
                        // this matches on that path.
                        if(type==FRIENDS){
                            getFbFriends(ifbFriendsCallBack);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {

                        LogUtils.infoMsg("facebook error : " + error.toString());
                    }
                });
    }

    /**
     * Shares the alarm without an app link, so shareContent falls back to the fixed site address
     * as the content URL.
     */
    public void applinkCheck(RalberexAlarm alarm,String cloudinaryUrl,BaseActivity.onFaceBookErrorCallbac fbCallBack) {
        shareContent(alarm,null,cloudinaryUrl,fbCallBack);
    }

    /**
     * Shares the profile with no app link, so shareProfile falls back to the fixed site address as
     * the content URL.
     */
    public void applinkCheckforProfileShare(RalberexUser user,String cloudinaryUrl,BaseActivity.onFaceBookErrorCallbac fbCallBack) {
        shareProfile(null,cloudinaryUrl,fbCallBack);
    }

    /**
     * Uses the current SDK token when present; otherwise logs in first with type "appinvite", and
     * the login success handler calls sendAppInvite with the new token.
     */
    public void applinkCheckforAppInvite(final BaseActivity.onFaceBookErrorCallbac fbCallBack) {
        AccessToken mAccessToken = AccessToken.getCurrentAccessToken();
        if(mAccessToken!=null) {
            sendAppInvite(mAccessToken,fbCallBack);
        }else {
            loginCheckforApplink(null,null,null,"appinvite",fbCallBack);
        }
    }

    /**
     * The invite dialog opens only after the canonical URL arrives; if that lookup fails, no
     * dialog opens.
     */
    private void sendAppInvite(AccessToken mAccessToken, final BaseActivity.onFaceBookErrorCallbac fbCallBack) {
        getCanonicalURL(mAccessToken, new CanonicalURLCallback() {
            @Override
            public void onResponce(String canonicalUrl) {
                openAppInviteDialogue(canonicalUrl);
            }
        });

    }

    /**
     * Login step shared by the app-link flows: on success it stores the token and dispatches on
     * type, "alarm" to createAppLink, "profilepic" to createAppLinkforProfileShare, "appinvite" to
     * sendAppInvite; any other value just keeps the token. Arguments not used by the chosen branch
     * may be null, as applinkCheckforAppInvite passes them.
     */
    private void loginCheckforApplink(final RalberexUser user, final RalberexAlarm alarm, final String cloudinary_url, final String type,final BaseActivity.onFaceBookErrorCallbac facebookCallback) {

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().logInWithReadPermissions(context, READ_PERMISSIONS);

        //register for callback
        LoginManager.getInstance().
                registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        accessToken = loginResult.getAccessToken();
                        // Matched by reference against string literals; applinkCheckforAppInvite
                        // passes the literal "appinvite", which is the same interned string as the
                        // constant below.
                        if(type=="alarm") {
                            createAppLink(accessToken, alarm, cloudinary_url,facebookCallback);
                        }
                        else if(type=="profilepic") {
                            createAppLinkforProfileShare(accessToken, user, cloudinary_url,facebookCallback);
                        } else if(type=="appinvite") {
                            sendAppInvite(accessToken, facebookCallback);
                        }
                    }
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {

                        LogUtils.infoMsg("facebook error : " + error.toString());
                    }
                });
    }

    /**
     * With no manager from an earlier flow nothing happens. On RESULT_OK it refreshes accessToken
     * and, if login() set the type, fetches the profile; any other result code, whichever flow
     * produced it, reports a cancelled login to facebookCallback when one is set.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (callbackManager != null) {
            // Forwarding first lets the SDK complete the pending login or dialog before the token
            // is read below.
            callbackManager.onActivityResult(requestCode, resultCode, data);

            if (resultCode == Activity.RESULT_OK) {
                accessToken = AccessToken.getCurrentAccessToken();

                if (accessToken != null) {
                    if (type == LOGIN)
                        getUserDetails();
                }
            } else {
                if (facebookCallback != null) {
                    facebookCallback.onFailed("You have cancelled login for Facebook.");
                }
            }
        }
    }

    /**
     * Requests the logged-in user's own profile with the listed fields and hands the whole JSON
     * object to facebookCallback.onSuccess; name, id and the large picture URL are built only for
     * the log.
     */
    private void getUserDetails() {

        GraphRequest request = GraphRequest.newMeRequest(
                accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        LogUtils.infoMsg("response = " + response.toString());

                        // With no JSON object there is no profile to return, so the caller gets
                        // onFailed and nothing else runs.
                        if (object == null) {
                            if (facebookCallback != null) {
                                facebookCallback.onFailed("Failed to get Facebook profile.");
                            }
                            return;
                        }

                        String name = object.optString("name");
                        String id = object.optString("id");
                        String url = "https://graph.facebook.com/" + id + "/picture?type=large&width=500&height=500";

                        LogUtils.infoMsg("name = " + name + " id = " + id + " url =" + url);

                        if (facebookCallback != null) {
                            facebookCallback.onSuccess(object);
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // The fields list limits what the me request returns; the callback reads only name and id
        // itself and passes the rest through untouched.
        parameters.putString("fields", "id,name,link,picture,birthday,gender,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Shows a photo share of the given bitmap with a fixed caption; success is only logged, a
     * share error reaches the caller as the fb_error string, and cancel does nothing.
     */
    public void shareRalberex(Bitmap headShot, final BaseActivity.onFaceBookErrorCallbac onFaceBookErrorCallbac) {
        final ShareDialog photoShareDialogue = new ShareDialog(context);
        callbackManager = CallbackManager.Factory.create();
        photoShareDialogue.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtils.infoMsg("facebook error : success");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                if (onFaceBookErrorCallbac != null) {
                    onFaceBookErrorCallbac.onError(context.getString(R.string.fb_error));
                }
                LogUtils.infoMsg("facebook error : " + error.toString());
            }
        });

        SharePhoto photoShare = new SharePhoto.Builder()
                .setCaption( "Ralberex" )
                .setBitmap( headShot )
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto( photoShare )
                .build();

        // Result handling depends on onActivityResult forwarding to the manager created just
        // above.
        photoShareDialogue.show(content );

    }

    /**
     * Builds the alarm's deep-link URL from the canonical app link and either returns it or shares
     * it. With canonical URL C and alarm 42 it starts as
     * C?al_applink_data&type=alarmdetail&alarmID=42; if a creator with ID 7 is found and the next
     * alarm date is D, it becomes the same string followed by &creatorID=7&timeStamp=D.
     */
    public void createAppLink(final AccessToken accessToken,final RalberexAlarm alarm, final String linkUrl,final BaseActivity.onFaceBookErrorCallbac facebookCallback) {
        // Both IDs are read once, before the async request, and compared inside its callback.
        final String userId = SharedPreferencesUtils.readString(context, "userId", "");
        final String marketingUserID = SharedPreferencesUtils.readString(context, "marketing_id", "");
        getCanonicalURL(accessToken, new CanonicalURLCallback() {
            @Override
            public void onResponce(String canonicalUrl) {
                LogUtils.infoMsg("canonical URL : "+canonicalUrl);
                String al_applink_data = canonicalUrl+"?al_applink_data&type=alarmdetail"+"&alarmID="+alarm.getAlarmId();
                RalberexUser ralberexUser = null;
                // The last group user whose isCreator() equals "yes" in any case wins; with none,
                // the short form of the URL is kept.
                for ( int i = 0; i < alarm.getGroupUsersList().size(); i++){
                    RalberexUser user = alarm.getGroupUsersList().get(i);
                    if (user.isCreator().equalsIgnoreCase("yes")){
                        ralberexUser = user;
                    }
                }
                if(ralberexUser!=null) {
                    al_applink_data = canonicalUrl+"?al_applink_data&type=alarmdetail"+"&alarmID="+alarm.getAlarmId()+"&creatorID="+ralberexUser.getId()+"&timeStamp="+alarm.getNextAlarmDate();
                }
                LogUtils.infoMsg("modified URL : "+al_applink_data);
                // When the stored user ID equals the marketing ID ignoring case, the URL goes
                // straight back through onSuccess and no share dialog opens; otherwise it is
                // shared with the alarm details.
                if(userId.equalsIgnoreCase(marketingUserID)){
                    if (facebookCallback != null) {
                        facebookCallback.onSuccess(al_applink_data);
                    }
                }else {
                    shareContent(alarm, al_applink_data, linkUrl, facebookCallback);
                }
            }
        });


    }


    /**
     * Same pattern as createAppLink for a profile: user 7 gives
     * C?al_applink_data&type=profileDetail&userID=7, which the marketing user receives via
     * onSuccess and anyone else shares through shareProfile.
     */
    public void createAppLinkforProfileShare(final AccessToken accessToken, final RalberexUser user, final String linkUrl, final BaseActivity.onFaceBookErrorCallbac facebookCallback) {
        final String userId = SharedPreferencesUtils.readString(context, "userId", "");
        final String  marketingUserID = SharedPreferencesUtils.readString(context, "marketing_id", "");

        getCanonicalURL(accessToken, new CanonicalURLCallback() {
            @Override
            public void onResponce(String canonicalUrl) {
                LogUtils.infoMsg("canonical URL : "+canonicalUrl);
                String al_applink_data = canonicalUrl+"?al_applink_data&type=profileDetail&userID="+user.getId();

                LogUtils.infoMsg("modified URL : "+al_applink_data);
                if(userId.equalsIgnoreCase(marketingUserID)){
                    if (facebookCallback != null) {
                        facebookCallback.onSuccess(al_applink_data);
                    }
                }else {
                    shareProfile(al_applink_data, linkUrl, facebookCallback);
                }
            }
        });


    }

    /**
     * Asks the Graph API for the app's app_link_hosts and passes the first entry's canonical_url
     * to callback. With no JSON body a short "Failed to Create Link" toast shows; when data is
     * missing or empty, or its first entry lacks canonical_url, the JSONException is only printed.
     * In both cases callback is never called.
     */
    public void getCanonicalURL(AccessToken accessToken, final CanonicalURLCallback callback){
        GraphRequest applinkRequest = new GraphRequest(accessToken, "/YOUR_FACEBOOK_APP_ID/app_link_hosts", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if(response.getJSONObject()!=null) {
                    LogUtils.infoMsg("Graph Responce : " + response.toString()+" json "+response.getJSONObject().toString());
                    try {
                        JSONObject dataObject = response.getJSONObject();
                        JSONObject linkObject =dataObject.getJSONArray("data").getJSONObject(0);
                        String url = linkObject.getString("canonical_url");
                        if(callback!=null){
                            callback.onResponce(url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                else {
                    Toast.makeText(Facebook.this.context,"Failed to Create Link",Toast.LENGTH_SHORT).show();
                }
            }
        });

        applinkRequest.executeAsync();

    }

    /**
     * Opens an app-invite dialog for the canonical link, using the stored logo preference as the
     * preview image; outcomes are only logged, and only on error.
     */
    private void openAppInviteDialogue(String canonicalUrl) {
        AppInviteDialog appInviteDialog = new AppInviteDialog(context);
        String ralberexLogo = SharedPreferencesUtils.readString(context, "ralberexLogo", "");
// Content creation stuff
        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(canonicalUrl)
                .setPreviewImageUrl(ralberexLogo)
                .build();

        callbackManager = CallbackManager.Factory.create();

        appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

                LogUtils.infoMsg("facebook error : " + error.toString());
            }
        });

        // When the dialog cannot show this content, nothing is displayed and no caller is told.
        if (appInviteDialog.canShow(content)) {
            appInviteDialog.show(content);
        }


    }

    /**
     * Shares an alarm as a link post. Its description is the quoted alarm name, then the at
     * string, the next alarm time in the device's 12 or 24 hour format, a comma, the getAlarmDay
     * label, the createdby string and the creator's user name, ending in a period.
     */
    public void shareContent(RalberexAlarm alarm, String applinkUrl, final String photoUrl, final BaseActivity.onFaceBookErrorCallbac facebookCallback){
        RalberexUser ralberexUser = null;
        // Same creator search as createAppLink; the last matching user supplies the name used in
        // the description.
        for ( int i = 0; i < alarm.getGroupUsersList().size(); i++){
            RalberexUser user = alarm.getGroupUsersList().get(i);
            if (user.isCreator().equalsIgnoreCase("yes")){
                ralberexUser = user;
            }
        }
        String alramStatus = context.getString(R.string.at)+ " "+RalberexAlarmUtils.getAlarmTime(alarm.getNextAlarmDate(), DateFormat.is24HourFormat(context))+","+getAlarmDay(alarm.getNextAlarmDate())+" "+context.getString(R.string.createdby) +ralberexUser.getUserName()+".";
        String captionStatus = "'"+alarm.getName()+"'"+" "+alramStatus;
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentTitle(context.getString(R.string.fb_join_this_ralberex))
                .setImageUrl(Uri.parse(photoUrl))
                .setContentUrl(Uri.parse(applinkUrl != null ? applinkUrl : "https://www.alarmapp.example"))
                .setContentDescription(captionStatus)
                .build();

        final ShareDialog appLinkShareDialogue = new ShareDialog(context);

        callbackManager = CallbackManager.Factory.create();

        // Success passes the result's string to onSuccess and cancel calls onError with an empty
        // string, while a share error is only logged.
        appLinkShareDialogue.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtils.infoMsg("Graph res : Success");
                if (facebookCallback != null) {
                    facebookCallback.onSuccess(result.toString());
                }

            }

            @Override
            public void onCancel() {
                if (facebookCallback != null) {
                    facebookCallback.onError("");
                }
            }

            @Override
            public void onError(FacebookException error) {

                LogUtils.infoMsg("Graph res : error " + error.toString());
            }
        });
        appLinkShareDialogue.show(shareLinkContent);
    }

    /**
     * Profile counterpart of shareContent with fixed title and description strings; the dialog
     * outcome is only logged and never reaches facebookCallback.
     */
    public void shareProfile(String applinkUrl, final String photoUrl, final BaseActivity.onFaceBookErrorCallbac facebookCallback){

        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentTitle(context.getString(R.string.ralberex_profile_title))
                .setImageUrl(Uri.parse(photoUrl))
                .setContentUrl(Uri.parse(applinkUrl != null ? applinkUrl : "https://www.alarmapp.example"))
                .setContentDescription(context.getString(R.string.ralberex_profile_share))
                .build();

        final ShareDialog appLinkShareDialogue = new ShareDialog(context);

        callbackManager = CallbackManager.Factory.create();

        appLinkShareDialogue.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtils.infoMsg("Graph res : Success");

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

                LogUtils.infoMsg("Graph res : error " + error.toString());
            }
        });
        appLinkShareDialogue.show(shareLinkContent);
    }

    /**
     * Shares the download page as a link post titled with the app name; the registered callback
     * ignores every outcome.
     */
    public void shareApp() {
        final ShareDialog appShareDialogue = new ShareDialog(context);
        callbackManager = CallbackManager.Factory.create();
        appShareDialogue.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
        SharedPreferencesUtils.readString(context, "ralberexLogo", "");

        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("www.alarmapp.example/download/"))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentDescription(context.getString(R.string.text_to_share,"www.alarmapp.example/download/"))
                .build();

        appShareDialogue.show(linkContent);
    }

    /**
     * Fetches friend IDs in two Graph calls: a first me/friends call with limit 10 only to read
     * summary.total_count, then a second whose limit is that count, whose response
     * parseFaceBookUsersData turns into IDs. For example, a total_count of 57 makes the second
     * call ask for up to 57 friends. Without a current token it logs in via loginCheck(FRIENDS),
     * which calls back here after success.
     */
    public void getFbFriends(final BuddiesFragment.IFBFriendsCallBack friendsCallBack){
        // Stored first so the login fallback can rerun this method with the same callback.
        ifbFriendsCallBack = friendsCallBack;
        if(AccessToken.getCurrentAccessToken()!=null) {
            Bundle param = new Bundle();
            param.putString("limit", "10");
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "me/friends",
                    param,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            LogUtils.infoMsg("fb_friends : " + response.toString());
                            JSONObject jsonObject = response.getJSONObject();
                            // No JSON body means no summary to read, so the method stops and the
                            // callback is never called.
                            if (jsonObject == null) {
                                return;
                            }
                            try {
                                JSONObject summaryObject = jsonObject.getJSONObject("summary");
                                // get user's friend count
                                String friendCount = summaryObject.getString("total_count");
                                Bundle fb_param = new Bundle();
                                fb_param.putString("limit", friendCount);
                                new GraphRequest(
                                        AccessToken.getCurrentAccessToken(),
                                        "me/friends",
                                        fb_param,
                                        HttpMethod.GET,
                                        new GraphRequest.Callback() {
                                            @Override
                                            public void onCompleted(GraphResponse response) {
                                                parseFaceBookUsersData(response, friendsCallBack);

                                            }
                                        }
                                ).executeAsync();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            ).executeAsync();
        }else {
            loginCheck(FRIENDS);
        }
    }

    /**
     * Collects each entry's id from the response's data array, in order, and passes the list to
     * the callback. A null response, a missing JSON body or any JSONException ends without calling
     * it, while an empty data array yields an empty list.
     */
    protected void parseFaceBookUsersData(GraphResponse object, BuddiesFragment.IFBFriendsCallBack friendsCallBack) {
        if (object != null) {
            try {
                ArrayList<String> fbIDlist = new ArrayList<>();
                JSONObject jsonObject = object.getJSONObject();
                if (jsonObject == null) {
                    return;
                }
                JSONArray links = jsonObject.getJSONArray("data");
                for (int i = 0; i < links.length(); i++) {
                    JSONObject linkObject =links.getJSONObject(i);
                    fbIDlist.add(linkObject.getString("id"));
                }
                if (friendsCallBack != null) {
                    friendsCallBack.getFriendsData(fbIDlist);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Receives the canonical URL once getCanonicalURL parses it; it is not called when that lookup
     * fails.
     */
    public interface CanonicalURLCallback {

        public void onResponce(String canonicalUrl);
    }

    /**
     * Turns an alarm time string into a label. It gives the today string when month and day of
     * month match the current date (the year is not compared). It gives the yesterday string when
     * the current day of month is exactly one more than the alarm's, e.g. 10 and 9. Otherwise it
     * gives the getMonths entry at the zero-based Calendar month plus the day, so day 5 of the
     * third month gives months[2] + " 5". Any exception leaves the label empty.
     */
    public String getAlarmDay(final String time) {
            String fullday = "";
            String[] months = RalberexAlarmUtils.getMonths();
            try {
                Date date =RalberexAlarmUtils.getTime(time);
                Calendar calendarAlarm = Calendar.getInstance();
                calendarAlarm.setTime(date);
                Calendar calendarPresent = Calendar.getInstance();
                Date currentDate = new Date();
                calendarPresent.setTime(currentDate);
                if (calendarAlarm.get(Calendar.MONTH) == calendarPresent.get(Calendar.MONTH) && calendarAlarm.get(Calendar.DAY_OF_MONTH) == calendarPresent.get(Calendar.DAY_OF_MONTH)) {
                    fullday = context.getString(R.string.today_filter);
                } else if (calendarPresent.get(Calendar.DAY_OF_MONTH) - calendarAlarm.get(Calendar.DAY_OF_MONTH) == 1) {
                    fullday = context.getString(R.string.chat_yesterday);
                }   else {
                    fullday = months[calendarAlarm.get(Calendar.MONTH)] + " " + calendarAlarm.get(Calendar.DAY_OF_MONTH);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            return fullday;
    }



}
