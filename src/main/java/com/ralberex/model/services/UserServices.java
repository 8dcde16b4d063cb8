/*
 * Wraps the user-facing calls of a remote JSON API: sign-up, login, profile, buddies, blocking,
 * daily pictures, reviews, achievements and app settings. Most public methods pack their arguments
 * into form pairs or a UTF-8 multipart body and hand them to the inherited cloudAdapter. The
 * JSONCallback then either forwards the adapter's error byte with no payload or passes the reply
 * to a private parser. Parsers report through IServiceCallBack.jobDone, with 100 on success
 * branches, 101 on failure branches, 102 for a status of deleted, and 0 in a few message-only
 * parsers. Login and own-profile parsing also write many SharedPreferences keys, refresh the
 * application's blocked and buddy lists, and update the shared loggedUserData object.
 * Registration, profile-picture and daily-pic uploads write the bitmap to one fixed JPEG file on
 * external storage, which a successful login parse deletes.
 */
package com.ralberex.model.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.ralberex.RalberexConstants;
import com.ralberex.model.CloudAdapter;
import com.ralberex.model.pojo.Achievment;
import com.ralberex.model.pojo.AssetData;
import com.ralberex.model.pojo.Comment;
import com.ralberex.model.pojo.Content;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.DailyPic;
import com.ralberex.model.pojo.Review;
import com.ralberex.utils.Constants;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.UtilsMethods;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends RalberexServices, which supplies cloudAdapter and the response helpers getValue,
 * getIntegerValue, parseFailureResponse, parseMessageResponse and parseMessagesResp used
 * throughout. Each instance keeps its own loggedUserData, so two instances built on the same
 * context do not share a profile snapshot even though they write the same preference keys.
 */
public class UserServices extends RalberexServices {

    /**
     * Every preference read and write, every cloudAdapter call and the cast to RalberexApplication
     * in the parsers go through this reference, so it has to stay non-null for as long as replies
     * can still arrive on this instance.
     */
    private Context context = null;
    /**
     * Snapshot of the signed-in user's profile. It is created once and then changed field by field
     * in place by parseLoggedUserProfileData; it is never replaced. Any reference a caller took
     * earlier therefore shows later profile, settings and privacy refreshes. Until such a refresh
     * succeeds, its fields hold whatever a newly built RalberexUser starts with.
     */
    private RalberexUser loggedUserData = new RalberexUser();

    /**
     * The same context goes to the superclass and is also stored here. The parsers below need it
     * for preference access and for getApplicationContext, so the instance cannot be used with a
     * null context.
     */
    public UserServices(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the live loggedUserData object itself, not a copy. Anything the caller changes on it
     * is visible to this service, and later in-place updates from profile parsing are visible to
     * the caller.
     */
    public RalberexUser getLoggedUserPofileData() {
        return loggedUserData;
    }

    /**
     * This API will get the content for time and condition and privacy policy
     *
     */
    public void getContent(String parameter, final IServiceCallBack callBack) {
        // The stored theme name is sent as theme_name together with the requested content type.
        // When no theme has been saved yet, the same midnight blue default that the login and
        // profile parsers fall back to is used.
        String theme = SharedPreferencesUtils.readString(context, "theme", "midnight blue");

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", parameter));
        params.add(new BasicNameValuePair("theme_name", theme));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/content/getData.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                // A non-null reply is only treated as content when it has a ContentDetails key.
                // Any other object, including a well-formed error reply, is turned into text by
                // parseFailureResponse and reported with 101.
                if (data != null) {
                    if (data.has("ContentDetails")) {
                        parseGetTermsAndConditionsContent(data, callBack);
                    } else {
                        String message = parseFailureResponse(data);
                        if (callBack != null)
                            callBack.jobDone((byte) 101, message);
                    }
                } else {
                    // No reply object arrived: the adapter's error byte is forwarded with a null
                    // payload. Most request methods below use this same fallback, so callers can
                    // tell transport problems from server replies by the null payload.
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });

    }

    /**
     * This function updates the user profile picture
     *
     * @param userId     login user id
     * @param ralberexUser user pojo
     * @param callBack   call back
     */
    public void updateProfilePic(String userId, final RalberexUser ralberexUser, final IServiceCallBack callBack) {

        // Browser-compatible multipart body with UTF-8 text parts, so non-ASCII descriptions keep
        // their characters. getRegistration, logIn and shareDailyPic build their bodies the same
        // way.
        MultipartEntity signUpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
        try {
            // Building a StringBody can throw UnsupportedEncodingException. The outer catch at the
            // end of the method swallows it, so in that case nothing is posted and the callback is
            // never called.
            signUpEntity.addPart("user_id", new StringBody(userId, "text/plain", Charset.forName("UTF-8")));
            signUpEntity.addPart("description", new StringBody(ralberexUser.getDescription(), "text/plain", Charset.forName("UTF-8")));

            // An image part is only added when the user carries a bitmap. If writing the JPEG
            // throws an IOException, the image part is left out but the request is still sent with
            // the user id and description.
            if (ralberexUser.getBitmap() != null) {
                Bitmap bitmap = ralberexUser.getBitmap();
                if (bitmap != null) {
                    try {
                        // This fixed path under external storage is also used by getRegistration
                        // and shareDailyPic, and parseLogInData deletes it. Each upload overwrites
                        // whatever an earlier one left there, so two uploads running at once would
                        // share one file.
                        String path = Environment.getExternalStorageDirectory()
                                + File.separator + "abc.jpeg";
                        FileOutputStream fileOutputStream = new FileOutputStream(
                                path);
                        // JPEG at quality 75 trades some image detail for a smaller upload;
                        // changing the format would also require changing the image/jpeg type
                        // given to FileBody below.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75,
                                fileOutputStream);
                        fileOutputStream.flush();
                        // The stream is flushed and closed before FileBody is created, so the
                        // complete compressed image is on disk when the multipart body reads the
                        // file for sending.
                        fileOutputStream.close();

                        FileBody fileBody = new FileBody(new File(path),
                                "image/jpeg");
                        signUpEntity.addPart("image_path", fileBody);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            cloudAdapter.postMultipart(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/updateProfilePicture.json", signUpEntity, new CloudAdapter.JSONCallback() {
                @Override
                public void getJsonData(byte error, JSONObject jObj) {

                    // Replies are handled inside this callback rather than by a shared parser,
                    // because a success has to write back into the ralberexUser the caller passed
                    // in.
                    if (jObj != null) {
                        try {
                            // getString throws if status is absent. The JSONException catch below
                            // then reports 101 with a null message instead of the adapter's error
                            // byte.
                            String status = jObj.getString("status");

                            if (status.equalsIgnoreCase("success")) {
                                String message = jObj.getString("message");

                                // org.json's getJSONObject throws instead of returning null when
                                // userDetails is missing. A success reply without it therefore
                                // lands in the catch and reaches the callback as 101 with no
                                // message, not as 100.
                                JSONObject userDetails = jObj.getJSONObject("userDetails");
                                if (userDetails != null) {

                                    // The stored image path and description from the reply are
                                    // copied onto the caller's own ralberexUser before the
                                    // callback fires. A screen holding that object sees the new
                                    // picture path as soon as it is told 100.
                                    String path = getValue(userDetails, "image_path");
                                    String desciption = getValue(userDetails, "description");
                                    ralberexUser.setImagePath(path);
                                    ralberexUser.setDescription(desciption);
                                }
                                if (callBack != null)
                                    callBack.jobDone((byte) 100, message);

                            } else {
                                String message = parseFailureResponse(jObj);
                                if (callBack != null)
                                    callBack.jobDone((byte) 101, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callBack != null)
                                callBack.jobDone((byte) 101, null);
                        }

                    } else {
                        if (callBack != null)
                            callBack.jobDone(error, null);
                    }
                }
            });

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * This function invokes the Registration API
     *
     * @param cukuser
     * @param deviceToken
     * @param email
     * @param callBack
     */
    public void getRegistration(RalberexUser cukuser,
                                String deviceToken, String email, final IServiceCallBack callBack) {

        LogUtils.infoMsg("Ralberex User " + cukuser.toString());

        // Always sent: username, name, dob, actual_gender, gender, email, device_token,
        // device_type and account_type. Sent only when present: password, description, city,
        // country, time_zone and the picture. A user without a password sends no password part at
        // all rather than an empty one.
        MultipartEntity signUpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
        try {
            signUpEntity.addPart("username", new StringBody(cukuser.getUserName(), "text/plain", Charset.forName("UTF-8")));
            if (cukuser.getPassword() != null) {
                signUpEntity.addPart("password", new StringBody(cukuser.getPassword(), "text/plain", Charset.forName("UTF-8")));
            }
            signUpEntity.addPart("name", new StringBody(cukuser.getName(), "text/plain", Charset.forName("UTF-8")));
            signUpEntity.addPart("dob", new StringBody(cukuser.getDob(), "text/plain", Charset.forName("UTF-8")));
            signUpEntity.addPart("actual_gender", new StringBody(cukuser.getActualGender(), "text/plain", Charset.forName("UTF-8")));

            signUpEntity.addPart("gender", new StringBody(cukuser.getGender(), "text/plain", Charset.forName("UTF-8")));
            signUpEntity.addPart("email", new StringBody(email, "text/plain", Charset.forName("UTF-8")));

            // The picture goes through the same fixed JPEG file and quality as updateProfilePic. A
            // write failure drops only the image part, and registration still goes ahead.
            if (cukuser.getBitmap() != null) {
                Bitmap bitmap = cukuser.getBitmap();
                if (bitmap != null) {
                    try {
                        String path = Environment.getExternalStorageDirectory()
                                + File.separator + "abc.jpeg";
                        FileOutputStream fileOutputStream = new FileOutputStream(
                                path);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75,
                                fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();

                        FileBody fileBody = new FileBody(new File(path),
                                "image/jpeg");
                        signUpEntity.addPart("image_path", fileBody);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // description is tested with TextUtils.isEmpty, so both null and an empty string skip
            // it. The city, country and time zone checks below only skip null, so an empty string
            // for those is still sent as an empty part.
            if (!TextUtils.isEmpty(cukuser.getDescription())) {
                signUpEntity.addPart("description", new StringBody(cukuser.getDescription(), "text/plain", Charset.forName("UTF-8")));
            }

            if (cukuser.getCity() != null) {
                signUpEntity.addPart("city", new StringBody(cukuser.getCity(), "text/plain", Charset.forName("UTF-8")));
            }

            if (cukuser.getCountry() != null) {
                signUpEntity.addPart("country", new StringBody(cukuser.getCountry(), "text/plain", Charset.forName("UTF-8")));
            }

            if (cukuser.getTimezone() != null) {
                signUpEntity.addPart("time_zone", new StringBody(cukuser.getTimezone(), "text/plain", Charset.forName("UTF-8")));
            }

            signUpEntity.addPart("device_token", new StringBody(deviceToken, "text/plain", Charset.forName("UTF-8")));
            // device_type is always the literal android here; logIn sends the same literal.
            signUpEntity.addPart("device_type", new StringBody("android", "text/plain", Charset.forName("UTF-8")));
            signUpEntity.addPart("account_type", new StringBody(cukuser.getAccountType(), "text/plain", Charset.forName("UTF-8")));

            // Logs the multipart entity through its toString. This shows the object, not the
            // encoded form values.
            LogUtils.infoMsg("object value is " + signUpEntity.toString());

            // Registration replies are parsed by parseLogInData, just like login replies. A
            // successful registration therefore writes the same preferences, application lists and
            // returned user as a login does.
            cloudAdapter.postMultipart(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/register.json", signUpEntity, new CloudAdapter.JSONCallback() {
                @Override
                public void getJsonData(byte error, JSONObject data) {
                    if (data != null) {
                        parseLogInData(data, callBack);
                    } else {
                        if (callBack != null)
                            callBack.jobDone(error, null);
                    }
                }
            });


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
    }

    /**
     * This function invokes the Log in API
     *
     * @param username
     * @param password
     * @param device_token
     * @param cuckuUser
     * @param email
     * @param callBack
     */

    public void logIn(String username, String password, String device_token, final RalberexUser cuckuUser,
                      String email, final IServiceCallBack callBack) {

        // username, device_type and device_token are always sent. password and email are added
        // only when non-null, so a login without a password, such as a social one, leaves those
        // parts out entirely.
        MultipartEntity signUpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
        try {
            signUpEntity.addPart("username", new StringBody(username, "text/plain", Charset.forName("UTF-8")));
            if (password != null) {
                signUpEntity.addPart("password", new StringBody(password, "text/plain", Charset.forName("UTF-8")));
            }
            signUpEntity.addPart("device_type", new StringBody("android", "text/plain", Charset.forName("UTF-8")));
            signUpEntity.addPart("device_token", new StringBody(device_token, "text/plain", Charset.forName("UTF-8")));
            if (email != null) {
                signUpEntity.addPart("email", new StringBody(email, "text/plain", Charset.forName("UTF-8")));
            }

            // Profile fields are attached only when a user object is passed and its account type
            // is facebook, google or twitter, compared without regard to case. For any other type,
            // or for a null user, only the credential parts go out. getAccountType must not return
            // null here, because equalsIgnoreCase is called on its result.
            if (cuckuUser != null) {
                if (cuckuUser.getAccountType().equalsIgnoreCase("facebook") || cuckuUser.getAccountType().equalsIgnoreCase("google") ||
                        cuckuUser.getAccountType().equalsIgnoreCase("twitter")) {

                    signUpEntity.addPart("name", new StringBody(cuckuUser.getName(), "text/plain", Charset.forName("UTF-8")));
                    signUpEntity.addPart("dob", new StringBody(cuckuUser.getDob(), "text/plain", Charset.forName("UTF-8")));
                    signUpEntity.addPart("gender", new StringBody(cuckuUser.getGender(), "text/plain", Charset.forName("UTF-8")));
                    signUpEntity.addPart("actual_gender", new StringBody(cuckuUser.getActualGender(), "text/plain", Charset.forName("UTF-8")));
                    if (cuckuUser.getCity() != null) {
                        signUpEntity.addPart("city", new StringBody(cuckuUser.getCity(), "text/plain", Charset.forName("UTF-8")));
                    }
                    if (cuckuUser.getCountry() != null) {
                        signUpEntity.addPart("country", new StringBody(cuckuUser.getCountry(), "text/plain", Charset.forName("UTF-8")));
                    }
                    if (cuckuUser.getTimezone() != null) {
                        signUpEntity.addPart("time_zone", new StringBody(cuckuUser.getTimezone(), "text/plain", Charset.forName("UTF-8")));
                    }
                    signUpEntity.addPart("account_type", new StringBody(cuckuUser.getAccountType(), "text/plain", Charset.forName("UTF-8")));

                    LogUtils.infoMsg("object value is " + signUpEntity.toString());

                    // Unlike registration, the picture is not re-encoded. The file at the user's
                    // image path is attached as it is, and only when the user also holds a bitmap
                    // and UtilsMethods.hasPermission grants Constants.READ_WRITE. Any exception
                    // while building the part leaves the image out, and the login is still sent.
                    if (cuckuUser.getBitmap() != null) {
                        Bitmap bitmap = cuckuUser.getBitmap();
                        if (bitmap != null) {
                            try {
                                if (UtilsMethods.hasPermission(context, Constants.READ_WRITE)) {
                                    FileBody fileBody = new FileBody(new File(cuckuUser.getImagePath()),
                                            "image/jpeg");
                                    signUpEntity.addPart("image_path", fileBody);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // parseLogInData can report 100 with a RalberexUser, 102 with the raw reply when
            // status is deleted, or 101 with the joined error text. Callers must therefore check
            // the code before casting the payload.
            cloudAdapter.postMultipart(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/login.json", signUpEntity, new CloudAdapter.JSONCallback() {
                @Override
                public void getJsonData(byte error, JSONObject data) {
                    if (data != null) {
                        parseLogInData(data, callBack);
                    } else {
                        if (callBack != null)
                            callBack.jobDone(error, null);
                    }
                }
            });


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * This function queries the web service to find whether the user name is existed or not
     *
     * @param userName user name
     * @param callBack IServiceCallBack call back
     */
    public void isUserExists(String userName, final IServiceCallBack callBack) {

        // Only the username is sent. The reply is handed to the shared parseMessagesResp helper,
        // so the code and payload the callback receives are decided there, not here.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", userName));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/exists.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseMessagesResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * This function invokes the forgot password API
     *
     * @param emailId email id
     * @param callBack IServiceCallBack call back
     */
    public void getForgotPass(String emailId, final IServiceCallBack callBack) {


        // The email is the only parameter. parseForgotPass reports a deleted account separately
        // from every other reply.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", emailId));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/forgotPassword.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseForgotPass(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * this method applies the special Profile
     */
    public void applySpecialProfile(String userId, String name, String category,
                                    String email, String workplace, String about, final IServiceCallBack callBack) {

        // All six profile-application values are sent as plain form pairs in the order shown; none
        // of them is checked for null or empty here.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("categories", category));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("work", workplace));
        params.add(new BasicNameValuePair("about", about));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/applySpecialProfile.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                // Any reply object is reported as 100 with the text from parseMessageResponse. The
                // status field is not looked at, so a refusal and an acceptance both arrive with
                // the same code.
                if (data != null) {
                    String msg = parseMessageResponse(data);
                    if (callBack != null)
                        callBack.jobDone((byte) 100, msg);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * @param userId
     * @param password
     * @param status
     * @param callBack
     */
    public void changePassword(String userId, String password, String status, final IServiceCallBack callBack) {
        // userId, the new password and the status value are sent unchanged. parseChangePass
        // reports every non-null reply with code 0 and a message.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("status", status));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/changePassword.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseChangePass(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * This Method is used to get all the Term and Condition details
     *
     * @param jObj parameter
     */
    private void parseGetTermsAndConditionsContent(JSONObject jObj, IServiceCallBack callback) {
        // Nothing is parsed when no callback is given. If ContentDetails is not an array, for
        // example a single object, the result is an empty list that is still reported with code 0.
        // Each element must have type, description and name. A missing key throws, the catch
        // swallows it, and the callback is then not called at all.
        if (callback != null) {
            try {
                LogUtils.infoMsg("Response msg is " + jObj);

                ArrayList<Content> staticContentResponse = new ArrayList<Content>();
                JSONObject contentlist = null;
                if (jObj.get("ContentDetails") instanceof JSONArray) {
                    JSONArray contentDetails = jObj.getJSONArray("ContentDetails");
                    for (int i = 0; i < contentDetails.length(); i++) {
                        contentlist = contentDetails.getJSONObject(i);

                        String type = contentlist.getString("type");
                        String description = contentlist.getString("description");
                        String name = contentlist.getString("name");

                        Content staticContent = new Content();
                        // The content's type string is stored as the Content's category id, so
                        // callers pick terms versus privacy text by that field.
                        staticContent.setCategoryId(type);
                        staticContent.setName(name);
                        staticContent.setDescription(description);

                        staticContentResponse.add(staticContent);
                    }
                }

                if (callback != null)
                    callback.jobDone((byte) 0, staticContentResponse);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This Method will be invoked to parse the log in response
     *
     * @param jObj
     */
    @SuppressWarnings("unused")
    private void parseLogInData(JSONObject jObj, final IServiceCallBack callBack) {
        // The callback is checked first, so without one nothing is stored. Every getString on
        // userDetails is strict: a missing key throws, the catch at the bottom swallows it, and
        // the callback is never reached. Only the preferences written before that key stay
        // updated.
        try {
            if (callBack != null) {
                ArrayList<String> blockedUsersList = new ArrayList<String>();
                ArrayList<String> myBuddiesList = new ArrayList<String>();
                RalberexUser user = new RalberexUser();
                String message = "";
                String status = jObj.getString("status");
                // status must be present. Its value, compared without regard to case, chooses
                // success, deleted, or the failure branch, which handles every other value.
                if (status.equalsIgnoreCase("success")) {
                    message = jObj.getString("message");
                    JSONObject loginlist = jObj.getJSONObject("userDetails");
                    // Every field read with getString in this block is required. email and
                    // game_mode go through getValue instead, and the optional fields further down
                    // are guarded with has.
                    String banned = loginlist.getString("banned_description");
                    String accType = loginlist.getString("account_type");
                    String cash = loginlist.getString("cash");
                    String city = loginlist.getString("city");
                    String country = loginlist.getString("country");
                    String dob = loginlist.getString("dob");
                    String gender = loginlist.getString("gender");
                    String imagePath = loginlist.getString("image_path");
                    String imageThumbPath = loginlist.getString("image_thumb_path");
                    String name = loginlist.getString("name");
                    String points = loginlist.getString("points");
                    String profileDesc = loginlist.getString("profile_description");
                    String specialProf = loginlist.getString("special_profile");
                    String notificationCount = loginlist.getString("notification_count");//notofication count

                    String loginStatus = loginlist.getString("status");
                    String timezone = loginlist.getString("time_zone");
                    String ringtone = loginlist.getString("ringtone_id");
                    String appVersion = loginlist.getString("app_version");
                    String email = getValue(loginlist, "email");
                    String userName = loginlist.getString("username");
                    String userId = loginlist.getString("user_id");
                    String chatUserName = loginlist.getString("chat_username");
                    String chatUserPassword = loginlist.getString("chat_password");
                    String theme = loginlist.getString("theme");
                    String snoozeInterval = loginlist.getString("snooze_interval");
                    String sessionKey = loginlist.getString("session_key");
                    String gameMode = getValue(loginlist, "game_mode");
                    String tictocs = loginlist.getString("tictocs");
                    String level = loginlist.getString("level_name");
                    String chatServerDomain = loginlist.getString("chat_server_domain");
                    String chatServerPort = loginlist.getString("chatserver_port");
                    String isTermsAndConitions = loginlist.getString("terms_n_conditions");

                    // description, special_profile_category, chat_count and is_recur are optional
                    // and fall back to an empty string or 0 when absent.
                    String description = "";
                    if (loginlist.has("description")) {
                        description = loginlist.getString("description");
                    }
                    // Written right away, before later required keys are read, so a failure
                    // further down still leaves the new description stored.
                    SharedPreferencesUtils.writeString(context, "description", description);

                    String category = "";
                    if (loginlist.has("special_profile_category")) {
                        category = loginlist.getString("special_profile_category");
                    }

                    int chatCount = 0;
                    if (loginlist.has("chat_count")) {
                        chatCount = loginlist.getInt("chat_count");
                    }

                    String isRecurrence = "";
                    if (loginlist.has("is_recur")) {
                        isRecurrence = loginlist.getString("is_recur");
                    }

                    SharedPreferencesUtils.writeString(context, "is_recurence", isRecurrence);

                    int levelNumber = getIntegerValue(loginlist, "level_number");

                    // The blocked list joins users this account blocked with users who blocked it,
                    // and any buddy found in that combined list is dropped. Example: blocked_users
                    // [7], blocked_me_users [9] and my_buddies [7, 8, 9] give blocked [7, 9] and
                    // buddies [8].
                    JSONArray blockedUsers = loginlist.getJSONArray("blocked_users");
                    for (int i = 0; i < blockedUsers.length(); i++) {
                        blockedUsersList.add(blockedUsers.getString(i));
                    }

                    JSONArray blockedByUsers = loginlist.getJSONArray("blocked_me_users");
                    JSONArray myBuddies = loginlist.getJSONArray("my_buddies");

                    for (int i = 0; i < blockedByUsers.length(); i++) {
                        blockedUsersList.add(blockedByUsers.getString(i));
                    }

                    for (int i = 0; i < myBuddies.length(); i++) {

                        // contains is a linear scan of the blocked list for each buddy, so the
                        // filter's cost grows with buddies times blocked entries.
                        if (!blockedUsersList.contains(myBuddies.getString(i))) {
                            myBuddiesList.add(myBuddies.getString(i));
                        }
                    }

                    // The preference named current_tictocs receives next_level_tictocs, and
                    // previous_tictocs receives current_level_tictocs. parseLoggedUserProfileData
                    // writes the same pairing, so any code reading these keys sees one consistent
                    // meaning.
                    int nextLevelTictacs = getIntegerValue(loginlist, "next_level_tictocs");
                    int currentLevelTictacs = getIntegerValue(loginlist, "current_level_tictocs");
                    SharedPreferencesUtils.writeInteger(context, "current_tictocs", nextLevelTictacs);
                    SharedPreferencesUtils.writeInteger(context, "previous_tictocs", currentLevelTictacs);

                    // The application context has to be a RalberexApplication; a
                    // ClassCastException here is swallowed by the outer catch with no callback.
                    // The two lists just built are handed to the application object.
                    RalberexApplication application = (RalberexApplication) context.getApplicationContext();
                    application.setBlockedUsers(blockedUsersList);
                    application.setMyBuddies(myBuddiesList);

                    // alarm_missed_count is stored under a different key, alarm_history_count,
                    // which getHistoryCount also refreshes.
                    int count = getIntegerValue(loginlist, "alarm_missed_count");
                    SharedPreferencesUtils.writeInteger(context, "alarm_history_count", count);

                    // buddies_count is required here and stored as a string, while
                    // parseLoggedUserProfileData stores an integer it read and converted to a
                    // string.
                    String buddiesCount = loginlist.getString("buddies_count");
                    SharedPreferencesUtils.writeString(context, "buddy_count", "" + buddiesCount);

                    SharedPreferencesUtils.writeString(context, "game_mode", gameMode);

                    // An empty interval falls back to 5. A non-numeric one makes parseInt throw,
                    // which stops the rest of the parse without a callback. Example: "10" stores
                    // 10, "" stores 5.
                    if (snoozeInterval != null && snoozeInterval.length() > 0) {
                        SharedPreferencesUtils.writeInteger(context, "snooz_interval", Integer.parseInt(snoozeInterval));
                    } else {
                        SharedPreferencesUtils.writeInteger(context, "snooz_interval", 5);
                    }


                    SharedPreferencesUtils.writeInteger(context, "chatCount", chatCount);
                    SharedPreferencesUtils.writeInteger(context, "levelnumber", levelNumber);
                    SharedPreferencesUtils.writeString(context, "special", specialProf);
                    SharedPreferencesUtils.writeString(context, "special_category", category);
                    SharedPreferencesUtils.writeString(context, "app_version", appVersion);
                    SharedPreferencesUtils.writeString(context, "gender", gender);
                    SharedPreferencesUtils.writeString(context, "name", name);

                    // All the tutorial flags are read before any of them is written. A missing key
                    // therefore leaves every stored flag unchanged, although email and the earlier
                    // keys have already been written.
                    String alarmTutorial = loginlist.getString("is_alarm_completed");
                    String buzzTutorial = loginlist.getString("is_buzz_completed");
                    String chatTutorial = loginlist.getString("is_chat_completed");
                    String profileTutorial = loginlist.getString("is_profile_completed");
                    String publicityTutorial = loginlist.getString("is_publicity_completed");
                    String applaunchTutorial = loginlist.getString("is_first_completed");
                    String searchTutorial = loginlist.getString("is_search_ralberex_completed");

                    SharedPreferencesUtils.writeString(context, "email", email);


                    // Only the literal no, in any letter case, maps to false. yes, an empty string
                    // or any other value counts as completed. Example: "NO" stores false, "done"
                    // stores true. The same rule applies to each flag below.
                    if (alarmTutorial.equalsIgnoreCase("no")) {
                        SharedPreferencesUtils.writeBoolean(context, "is_alarm_completed", false);
                    } else {
                        SharedPreferencesUtils.writeBoolean(context, "is_alarm_completed", true);
                    }
                    if (buzzTutorial.equalsIgnoreCase("no")) {
                        SharedPreferencesUtils.writeBoolean(context, "is_buzz_completed", false);
                    } else {
                        SharedPreferencesUtils.writeBoolean(context, "is_buzz_completed", true);
                    }
                    if (chatTutorial.equalsIgnoreCase("no")) {
                        SharedPreferencesUtils.writeBoolean(context, "is_chat_completed", false);
                    } else {
                        SharedPreferencesUtils.writeBoolean(context, "is_chat_completed", true);
                    }
                    if (profileTutorial.equalsIgnoreCase("no")) {
                        SharedPreferencesUtils.writeBoolean(context, "is_profile_completed", false);
                    } else {
                        SharedPreferencesUtils.writeBoolean(context, "is_profile_completed", true);
                    }
                    if (applaunchTutorial.equalsIgnoreCase("no")) {
                        SharedPreferencesUtils.writeBoolean(context, "is_first_completed", false);
                    } else {
                        SharedPreferencesUtils.writeBoolean(context, "is_first_completed", true);
                    }
                    if (searchTutorial.equalsIgnoreCase("no")) {
                        SharedPreferencesUtils.writeBoolean(context, "is_search_ralberex_completed", false);
                    } else {
                        SharedPreferencesUtils.writeBoolean(context, "is_search_ralberex_completed", true);
                    }


                    if (ringtone != null) {
                        SharedPreferencesUtils.writeString(context, "ringtone_id", ringtone);
                    }
                    SharedPreferencesUtils.writeString(context, "city", city);
                    SharedPreferencesUtils.writeString(context, "country", country);
                    SharedPreferencesUtils.writeString(context, "imagepath", imagePath);
                    SharedPreferencesUtils.writeString(context, "tictocs", tictocs);
                    SharedPreferencesUtils.writeString(context, "level", level);
                    SharedPreferencesUtils.writeString(context, "chat_server_domain", chatServerDomain);
                    SharedPreferencesUtils.writeString(context, "chatserver_port", chatServerPort);

                    // ralberex_user_id, cuckuum_user_id and ralberex_logo are required. Only
                    // cuckuum_user_id is stored, as marketing_id; the other two only go onto the
                    // returned user.
                    String ralberexId = loginlist.getString("ralberex_user_id");
                    String marketingId = loginlist.getString("cuckuum_user_id");

                    SharedPreferencesUtils.writeString(context, "marketing_id", marketingId);

                    String ralberexLogo = loginlist.getString("ralberex_logo");


                    //Added RalberexUser data
                    user.setId(userId);
                    user.setEmail(email);
                    user.setDescription(description);
                    user.setSnoozeInterval(snoozeInterval);
                    user.setName(name);
                    user.setNotificationCount(notificationCount);
                    user.setAccountType(accType);
                    user.setRingtoneId(ringtone);
                    user.setBannedDescription(banned);
                    user.setCash(cash);

                    // An empty game mode leaves the user's own default in place. The game_mode
                    // preference written earlier still holds the raw, possibly empty, value.
                    if (gameMode.length() > 0) {
                        user.setGameMode(gameMode);
                    }

                    user.setSpecialProfile(specialProf);
                    user.setIsTermsAndConditions(isTermsAndConitions);
                    user.setCategory(category);
                    // An empty theme becomes midnight blue, the same default getContent reads. The
                    // resolved name goes both onto the user and into the theme preference.
                    if (theme.length() < 1) {
                        theme = "midnight blue";
                    }
                    user.setTheme(theme);
                    SharedPreferencesUtils.writeString(context, "theme", theme);
                    user.setCity(city);
                    user.setCountry(country);
                    user.setDob(dob);
                    // An empty gender becomes male on the returned user only. The gender
                    // preference written earlier keeps the raw value from the reply.
                    if (gender.length() == 0) {
                        gender = "male";
                    }
                    user.setGender(gender);
                    user.setImagePath(imagePath);
                    user.setImageThumbPath(imageThumbPath);
                    user.setPoints(points);
                    user.setProfileDescription(profileDesc);
                    user.setSpecialProfile(specialProf);
                    user.setStatus(loginStatus);
                    user.setTimezone(timezone);
                    user.setUserName(userName);
                    user.setChatUserName(chatUserName);
                    user.setChatUserPassword(chatUserPassword);
                    user.setSessionKey(sessionKey);
                    user.setRalberexLogo(ralberexLogo);
                    user.setRalberexId(ralberexId);

                    // The shared JPEG left by registration or picture uploads is deleted once the
                    // login data is fully parsed, just before the user is handed back with 100. A
                    // failed parse leaves the file in place.
                    if (callBack != null) {
                        File file = new File(Environment.getExternalStorageDirectory()
                                + File.separator + "abc.jpeg");
                        if (file.exists()) {
                            file.delete();
                        }
                        callBack.jobDone((byte) 100, user);
                    }

                } else if (status.equalsIgnoreCase("deleted")) {

                    // A deleted status still requires userDetails with a user_id, or the reply is
                    // swallowed. The callback receives the raw reply object with 102, not a
                    // message string, so callers read any details from it themselves.
                    message = jObj.getString("message");
                    JSONObject loginlist = jObj.getJSONObject("userDetails");
                    String userId = loginlist.getString("user_id");
                    if (callBack != null)
                        callBack.jobDone((byte) 102, jObj);

                } else {

                    // Failure replies must contain an error array, and its entries are joined with
                    // no separator. Example: ["Bad", "login"] becomes "Badlogin". A reply without
                    // error throws, which skips both the force-update check and the callback.
                    JSONArray array = jObj.getJSONArray("error");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            message += array.get(i).toString();
                        }
                    }

                    // force_update is stored only when its value is yes. Nothing in this class
                    // clears it, so once set it stays set.
                    if (jObj.has("force_update")) {
                        String isForceUpdate = jObj.getString("force_update");
                        if (isForceUpdate.equalsIgnoreCase("yes")) {
                            SharedPreferencesUtils.writeString(context, "force_update", isForceUpdate);
                        }
                    }

                    if (callBack != null)
                        callBack.jobDone((byte) 101, message);
                }

            }
        } catch (Exception e1) {
            // Swallows every failure in the parse, including the cast to the application object
            // and number parsing, and reports nothing to the callback.
            e1.printStackTrace();
        }
    }

    /**
     * This method will parse the forgot response
     *
     * @param jObj     jsonobject
     * @param callBack call back
     */
    private void parseForgotPass(JSONObject jObj, final IServiceCallBack callBack) {
        try {
            // status is required. Without it the catch swallows the reply and nothing is reported.
            String status = jObj.getString("status");

            String message = parseMessageResponse(jObj);

            // A deleted status hands the raw reply back with 102. Every other status, success or
            // failure alike, reaches the callback as code 0 with the message taken above.
            if (status.equalsIgnoreCase("deleted")) {
                if (callBack != null)
                    callBack.jobDone((byte) 102, jObj);
            } else {
                if (callBack != null)
                    callBack.jobDone((byte) 0, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method will parse change password response
     *
     * @param jObj     jsonobject
     * @param callBack call back
     */
    private void parseChangePass(JSONObject jObj, final IServiceCallBack callBack) {

        // There is no status check. Whatever parseMessageResponse extracts is passed with code 0,
        // so success and failure share one code and differ only in text.
        String message = parseMessageResponse(jObj);

        if (callBack != null)
            callBack.jobDone((byte) 0, message);
    }

    /**
     * This API is used to get my buddy list with rank
     *
     * @param userId   current user id
     * @param callBack IServiceCallBack callback
     */
    public void getBuddyListWithRank(String userId, final RalberexUser user, String searchBuddy, String type,
                                     final IServiceCallBack callBack) {

        // page and size come from the passed user, not from arguments. Entries built by
        // parseBuddyListResp carry the page and size of the reply they came from, so an entry from
        // an earlier result can be passed back to supply them.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("search_text", searchBuddy));
        params.add(new BasicNameValuePair("page", user.getPageNumber()));
        params.add(new BasicNameValuePair("size", user.getPageSize()));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("rank", "yes"));

        // last_rank and last_tictocs are sent as the user's numbers only when they are greater
        // than 0, and otherwise as empty strings. Example: rank 20 with 350 tictocs sends "20" and
        // "350"; a new RalberexUser whose values are 0 sends "" for both.
        if (user.getRank() > 0)
            params.add(new BasicNameValuePair("last_rank", "" + user.getRank()));
        else
            params.add(new BasicNameValuePair("last_rank", ""));

        if (user.getTictacs() > 0)
            params.add(new BasicNameValuePair("last_tictocs", "" + user.getTictacs()));
        else
            params.add(new BasicNameValuePair("last_tictocs", ""));


        // Same endpoint as getBuddyList; this variant adds rank=yes and the two cursor values.
        // Both parse the reply with parseBuddyListResp.
        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/buddy/me.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseBuddyListResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });

    }


    /**
     * This API is used to get my snoozers list
     *
     * @param userId   current user id
     * @param callBack IServiceCallBack callback
     */
    public void getSnoozersWithRank(String userId, final RalberexUser user, String searchBuddy,
                                    final IServiceCallBack callBack) {

        // Follows the same paging scheme as getBuddyListWithRank, with the snooze count in place
        // of tictocs, and with no type or rank flag.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("search_text", searchBuddy));
        params.add(new BasicNameValuePair("page", user.getPageNumber()));
        params.add(new BasicNameValuePair("size", user.getPageSize()));

        if (user.getRank() > 0)
            params.add(new BasicNameValuePair("last_rank", "" + user.getRank()));
        else
            params.add(new BasicNameValuePair("last_rank", ""));

        // A snooze count of 0 or less is sent as an empty string. Example: 3 sends "3", 0 sends
        // "".
        if (user.getSnoozeCount() > 0)
            params.add(new BasicNameValuePair("last_snooze_count", "" + user.getSnoozeCount()));
        else
            params.add(new BasicNameValuePair("last_snooze_count", ""));


        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/snoozersList.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    // Snoozer replies share parseBuddyListResp, which sets a snooze count on each
                    // returned user whose entry has a non-empty snooze_count.
                    parseBuddyListResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });

    }


    /**
     * This API is used to get my buddy list
     *
     * @param userId   current user id
     * @param callBack IServiceCallBack callback
     */
    public void getBuddyList(String userId, String otherUserID, String searchBuddy, String page, String size, String type,
                             final IServiceCallBack callBack) {

        // Page and size are passed as strings supplied by the caller, and other_user_id selects
        // whose buddies are listed. No rank cursor is sent.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("other_user_id", otherUserID));
        params.add(new BasicNameValuePair("search_text", searchBuddy));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("size", size));
        params.add(new BasicNameValuePair("type", type));


        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/buddy/me.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseBuddyListResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });

    }

    /**
     * this method will get the social users list.
     *
     * @param userId
     * @param alarmId
     * @param callBack
     */
    public void getSocialUsersList(String userId, String alarmId, String searchBuddy, String page, String size, final IServiceCallBack callBack) {

        // Lists users for one alarm, filtered by search text and paged; the reply is parsed as
        // buddy entries.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_id", alarmId));
        params.add(new BasicNameValuePair("search_text", searchBuddy));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("size", size));


        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/alarm/socialusers.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseBuddyListResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * This method shall return the privacy users list.
     */
    public void getPrivacyUsersList(String userId, String alarmId, String searchBuddy, String page, String size, final IServiceCallBack callBack) {

        // Sends the same parameters to the same endpoint as getSocialUsersList and parses the
        // reply the same way, so both methods give identical results for identical arguments.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_id", alarmId));
        params.add(new BasicNameValuePair("search_text", searchBuddy));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("size", size));


        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/alarm/socialusers.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseBuddyListResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });


    }

    /**
     * this method will get the participated user in current alarm
     * that user can send the buzz/message
     */
    public void getParticipatedUsersList(String userId, String alarmId, String searchBuddy, String page, String size, final IServiceCallBack callBack) {

        // Lists the participants of one alarm. A reply entry with received_tictocs also gives that
        // user received tictocs and an attended position.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_id", alarmId));
        params.add(new BasicNameValuePair("search_text", searchBuddy));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("size", size));


        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/alarm/listParticipants.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseBuddyListResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * this method will will return the list of participated/joinedusers for that alarm instance
     *
     * @param userId
     * @param alarmId
     * @param historyId
     * @param searchBuddy
     * @param page
     * @param size
     * @param callBack
     */
    public void getParticipatedUsersInHistoryAlarmListInLastWord(String userId, String alarmId, String historyId, String searchBuddy,
                                                                 String page, String size, final IServiceCallBack callBack) {

        // Adds alarm_history_id to select one history record of the alarm. The reply is parsed as
        // buddy entries, like the other participant lists.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_id", alarmId));
        params.add(new BasicNameValuePair("alarm_history_id", historyId));
        params.add(new BasicNameValuePair("search_text", searchBuddy));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("size", size));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/alarmHistory/listParticipantsAndJoinedUsers.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseBuddyListResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });

    }

    /**
     * this method will will return the list of participated users for that alarm instance
     *
     * @param userId
     * @param alarmId
     * @param historyId
     * @param searchBuddy
     * @param page
     * @param size
     * @param callBack
     */
    public void getParticipatedUsersInHistoryAlarmList(String userId, String alarmId, String historyId,
                                                       String searchBuddy, String page, String size, final IServiceCallBack callBack) {

        // Same parameters as getParticipatedUsersInHistoryAlarmListInLastWord but a different
        // endpoint; both feed parseBuddyListResp.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_id", alarmId));
        params.add(new BasicNameValuePair("alarm_history_id", historyId));
        params.add(new BasicNameValuePair("search_text", searchBuddy));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("size", size));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/alarmHistory/listParticipants.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseBuddyListResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });

    }


    /**
     * This Method will be invoked to parse the buddy list response
     *
     * @param jObj
     */
    private void parseBuddyListResp(JSONObject jObj, final IServiceCallBack callBack) {
        // Shared by every buddy-style listing above. page and size are optional and default to
        // empty strings. list is required, and a success reply without it is swallowed with no
        // callback. A failure status reports parseFailureResponse's text with 101.
        ArrayList<RalberexUser> buddyList = new ArrayList<RalberexUser>();
        if (jObj != null) {
            try {
                String page = "";
                String pageSize = "";
                String status = jObj.getString("status");
                if (status.equalsIgnoreCase("success")) {

                    if (jObj.has("page")) {
                        page = jObj.getString("page");
                    }

                    if (jObj.has("size")) {
                        pageSize = jObj.getString("size");
                    }

                    JSONArray buddyArray = jObj.getJSONArray("list");
                    if (buddyArray != null) {
                        // Each entry is parsed in its own try, so one bad entry is skipped and the
                        // rest still arrive. Example: with three entries where the second has
                        // tictocs "", parseInt throws for that one and the callback gets a list of
                        // two.
                        for (int i = 0; i < buddyArray.length(); i++) {
                            try {
                                RalberexUser ralberexUser = new RalberexUser();

                                JSONObject userObject = buddyArray.getJSONObject(i);

                                ralberexUser.setName(getValue(userObject, "name"));
                                ralberexUser.setId(getValue(userObject, "user_id"));
                                String gender = getValue(userObject, "gender");
                                // An empty gender is replaced with male on each entry; every list
                                // parser in this class applies the same default.
                                if (gender.length() == 0) {
                                    gender = "male";
                                }
                                ralberexUser.setGender(gender);

                                ralberexUser.setSpecialProfile(getValue(userObject, "special_profile"));
                                ralberexUser.setImagePath(getValue(userObject, "image_path"));
                                ralberexUser.setCity(getValue(userObject, "city"));
                                ralberexUser.setCountry(getValue(userObject, "country"));
                                ralberexUser.setIsBuddy(getValue(userObject, "is_buddy"));
                                ralberexUser.setIsChatBuddy(getValue(userObject, "is_chat_buddy"));
                                ralberexUser.setChatUserName(getValue(userObject, "chat_username"));

                                // tictocs must be numeric on every entry. When received_tictocs is
                                // present, attended_position must be present and numeric as well,
                                // or the entry is dropped.
                                ralberexUser.setTictacs(Integer.parseInt(getValue(userObject, "tictocs")));
                                if (userObject.has("received_tictocs")) {
                                    ralberexUser.setRecievedTicTocs(Integer.parseInt(getValue(userObject, "received_tictocs")));
                                    ralberexUser.setAttendedPosition(Integer.parseInt(getValue(userObject, "attended_position")));
                                }

                                String rank = getValue(userObject, "rank");
                                // rank and snooze_count are optional. An empty value leaves the
                                // user's default, while a non-numeric one drops the whole entry
                                // through the per-entry catch.
                                if (rank != null && rank.length() > 0) {
                                    ralberexUser.setRank(Integer.parseInt(rank));
                                }

                                String snoozeCount = getValue(userObject, "snooze_count");
                                if (snoozeCount != null && snoozeCount.length() > 0) {
                                    ralberexUser.setSnoozeCount(Integer.parseInt(snoozeCount));
                                }

                                // The reply's page and size are copied onto every entry, so the
                                // ranked list methods can read them back from any returned user.
                                ralberexUser.setPageNumber(page);
                                ralberexUser.setPageSize(pageSize);

                                buddyList.add(ralberexUser);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Reported with 100 even when the list is empty or every entry was
                        // skipped.
                        if (callBack != null)
                            callBack.jobDone((byte) 100, buddyList);
                    }
                } else {
                    String message = parseFailureResponse(jObj);

                    if (callBack != null)
                        callBack.jobDone((byte) 101, message);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /*
    This Method is used to get date and time stamp
    */
    @SuppressLint("SimpleDateFormat")
    public String getDateTimeStamp(long inMillisSeconds) {
        // Formats in the device's default time zone and keeps only the date. Millis 0 gives
        // 1970-01-01 at UTC but 1969-12-31 in zones west of it. A new formatter is built on each
        // call, so no SimpleDateFormat instance is shared between threads.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date resultdate = new Date(inMillisSeconds);
        return dateFormat.format(resultdate);
    }

    /**
     * This API is used to get search profile buddy list
     *
     * @param userId   current user id
     * @param callBack IServiceCallBack callback
     */
    public void getSearchProfileBuddyList(String userId, String searchBuddy, String page, String size,
                                          final IServiceCallBack callBack) {

        // Unranked user search. Results go through parseSearchBuddyListResp, so each entry also
        // carries username and the reply's is_social_over.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("search_text", searchBuddy));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("size", size));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/list.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseSearchBuddyListResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });

    }

    /**
     * This API is used to get FB list detail as same buddy List
     * except the Rank
     *
     * @param userId
     * @param FBIds
     * @param callBack
     */

    public void getFacebookFriends(String userId, String FBIds, String page, String size, final IServiceCallBack callBack) {
        // The id string is sent unchanged under facebook_ids with paging values, and results use
        // the same search parser as user search.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("facebook_ids", FBIds));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("size", size));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/facebookBuddies.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseSearchBuddyListResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * Sends the ids under facebook_ids plus the caller's is_social_over. The reply's own
     * is_social_over is copied onto every returned entry by parseSearchBuddyListResp.
     */
    public void getPopular(String userId, String ids, String page, String size, String isSocialOver, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("facebook_ids", ids));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("size", size));
        params.add(new BasicNameValuePair("is_social_over", isSocialOver));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/popularList.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseSearchBuddyListResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * To Buddy to All FB buddies
     * Parameters:-
     * 1.user_id – Logged in user id
     * 2. facebook_ids – Multiple facebook_ids using ‘,’ separator
     *
     * @param userId
     * @param FBIds
     * @param callBack
     */
    public void inviteFBFriends(String userId, String FBIds, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("facebook_ids", FBIds));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/userFacebookBuddies/inviteAll.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseMessagesResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * Only the user id is sent; the reply goes to parseMessagesResp like the other invite call.
     */
    public void invitePopular(String userId, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("user_id", userId));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/invitePopularUsers.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseMessagesResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }


    /**
     * This API is used to get search profile buddy list with rank
     *
     * @param userId   current user id
     * @param callBack IServiceCallBack callback
     */
    public void getSearchProfileBuddyListWithRank(String userId, final RalberexUser user, String searchBuddy,
                                                  final IServiceCallBack callBack) {

        // Ranked variant of user search, using the same page, size, last_rank and last_tictocs
        // rules as getBuddyListWithRank. The reply goes through parseSearchBuddyListResp, which
        // also stores page and size on each entry for the next call.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("search_text", searchBuddy));
        params.add(new BasicNameValuePair("page", user.getPageNumber()));
        params.add(new BasicNameValuePair("size", user.getPageSize()));
        params.add(new BasicNameValuePair("rank", "yes"));

        if (user.getRank() > 0)
            params.add(new BasicNameValuePair("last_rank", "" + user.getRank()));
        else
            params.add(new BasicNameValuePair("last_rank", ""));

        if (user.getTictacs() > 0)
            params.add(new BasicNameValuePair("last_tictocs", "" + user.getTictacs()));
        else
            params.add(new BasicNameValuePair("last_tictocs", ""));


        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/list.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseSearchBuddyListResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });

    }

    /**
     * This Method will be invoked to parse the search list response.
     *
     * @param jObj
     */
    private void parseSearchBuddyListResp(JSONObject jObj, final IServiceCallBack callBack) {
        // Mirrors parseBuddyListResp, but it also reads username and is_social_over, and it does
        // not read received_tictocs or attended_position. The same rules hold: optional page and
        // size, required list, and bad entries skipped one at a time.
        ArrayList<RalberexUser> buddyList = new ArrayList<RalberexUser>();
        if (jObj != null) {
            try {

                String status = jObj.getString("status");
                String page = "";
                String pageSize = "";
                String isSocialOver = "";

                if (status.equalsIgnoreCase("success")) {
                    if (jObj.has("page")) {
                        page = jObj.getString("page");
                    }

                    // is_social_over is read once from the top of the reply and stamped on every
                    // entry, defaulting to empty when absent.
                    if (jObj.has("is_social_over")) {
                        isSocialOver = jObj.getString("is_social_over");
                    }

                    if (jObj.has("size")) {
                        pageSize = jObj.getString("size");
                    }
                    JSONArray buddyArray = jObj.getJSONArray("list");
                    if (buddyArray != null) {
                        for (int i = 0; i < buddyArray.length(); i++) {
                            try {
                                RalberexUser ralberexUser = new RalberexUser();

                                JSONObject userObject = buddyArray.getJSONObject(i);

                                ralberexUser.setName(getValue(userObject, "name"));
                                ralberexUser.setId(getValue(userObject, "user_id"));
                                String gender = getValue(userObject, "gender");
                                if (gender.length() == 0) {
                                    gender = "male";
                                }
                                ralberexUser.setGender(gender);
                                ralberexUser.setSpecialProfile(getValue(userObject, "special_profile"));
                                ralberexUser.setUserName(getValue(userObject, "username"));
                                ralberexUser.setIsBuddy(getValue(userObject, "is_buddy"));
                                ralberexUser.setIsChatBuddy(getValue(userObject, "is_chat_buddy"));

                                ralberexUser.setImagePath(getValue(userObject, "image_path"));
                                ralberexUser.setCity(getValue(userObject, "city"));
                                ralberexUser.setCountry(getValue(userObject, "country"));

                                // A non-numeric or empty tictocs value drops only that entry.
                                ralberexUser.setTictacs(Integer.parseInt(getValue(userObject, "tictocs")));

                                String rank = getValue(userObject, "rank");
                                if (rank != null && rank.length() > 0) {
                                    ralberexUser.setRank(Integer.parseInt(rank));
                                }

                                String snoozeCount = getValue(userObject, "snooze_count");
                                if (snoozeCount != null && snoozeCount.length() > 0) {
                                    ralberexUser.setSnoozeCount(Integer.parseInt(snoozeCount));
                                }

                                ralberexUser.setPageNumber(page);
                                ralberexUser.setPageSize(pageSize);
                                ralberexUser.setIsSocialOver(isSocialOver);

                                buddyList.add(ralberexUser);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (callBack != null)
                            callBack.jobDone((byte) 100, buddyList);
                    }
                } else {
                    String message = parseFailureResponse(jObj);

                    if (callBack != null)
                        callBack.jobDone((byte) 101, message);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * This API is used to get my blocked  list
     *
     * @param userId   current user id
     * @param callBack IServiceCallBack callback
     */
    public void getBlockedList(String userId, String searchBuddy, String page, String size,
                               final IServiceCallBack callBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("search_text", searchBuddy));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("size", size));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/blockUser/me.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseBlockedUserListResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });

    }

    /**
     * This Method will be invoked to parse the blocked user list response
     *
     * @param jObj
     */
    private void parseBlockedUserListResp(JSONObject jObj, final IServiceCallBack callBack) {
        // Blocked entries carry only identity, gender, the special-profile flag, the picture and
        // the location. No paging values are stored, and a success without list is swallowed with
        // no callback.
        ArrayList<RalberexUser> buddyList = new ArrayList<RalberexUser>();
        if (jObj != null) {
            try {

                String status = jObj.getString("status");
                if (status.equalsIgnoreCase("success")) {
                    JSONArray buddyArray = jObj.getJSONArray("list");
                    if (buddyArray != null) {
                        for (int i = 0; i < buddyArray.length(); i++) {
                            try {
                                RalberexUser ralberexUser = new RalberexUser();

                                JSONObject userObject = buddyArray.getJSONObject(i);

                                ralberexUser.setName(getValue(userObject, "name"));
                                ralberexUser.setId(getValue(userObject, "user_id"));
                                String gender = getValue(userObject, "gender");
                                if (gender.length() == 0) {
                                    gender = "male";
                                }
                                ralberexUser.setGender(gender);
                                ralberexUser.setSpecialProfile(getValue(userObject, "special_profile"));
                                ralberexUser.setImagePath(getValue(userObject, "image_path"));
                                ralberexUser.setCity(getValue(userObject, "city"));
                                ralberexUser.setCountry(getValue(userObject, "country"));

                                buddyList.add(ralberexUser);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (callBack != null)
                            callBack.jobDone((byte) 100, buddyList);
                    }
                } else {
                    String message = parseFailureResponse(jObj);

                    if (callBack != null)
                        callBack.jobDone((byte) 101, message);
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * This logout service call to get logout by user
     *
     * @param userId   current user id
     * @param callBack IServiceCallBack callback
     */
    public void logOut(String userId, final IServiceCallBack callBack) {

        // Only the request is made here. Preferences, loggedUserData and the application's lists
        // are left as they are, and parseLogoutResp passes the reply's message with code 0.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/logout.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseLogoutResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });

    }

    /**
     * This Method will be invoked to Parse Logout response
     *
     * @param jObj
     */
    private void parseLogoutResp(JSONObject jObj, final IServiceCallBack callBack) {

        String message = parseMessageResponse(jObj);
        if (callBack != null)
            callBack.jobDone((byte) 0, message);
    }

    /**
     * Method to invite a buddy.
     *
     * @param userId
     * @param type
     * @param buddyId
     * @param callBack
     */
    public void inviteBuddy(String userId, String type, String buddyId, final IServiceCallBack callBack) {

        // userId, type and buddyId are sent unchanged. On success the callback receives the
        // details' is_buddy string rather than a message.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("buddy_id", buddyId));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/buddy/invite.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseInviteBuddyResponce(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }

        });
    }


    /**
     * This method acts as parser for invite buddy service call
     *
     * @param data
     * @param callBack
     */
    protected void parseInviteBuddyResponce(JSONObject data, final IServiceCallBack callBack) {
        // A success reply must include a details object with is_buddy. If either is missing, the
        // exception is swallowed and the callback is not called. Other statuses report
        // parseFailureResponse's text with 101.
        if (data != null) {
            try {
                String status = data.getString("status");
                if (status.equalsIgnoreCase("success")) {
                    JSONObject buddyArray = data.getJSONObject("details");
                    if (buddyArray != null) {
                        String buddyStatus = buddyArray.getString("is_buddy");
                        if (callBack != null)
                            callBack.jobDone((byte) 100, buddyStatus);
                    }
                } else {

                    String message = parseFailureResponse(data);

                    if (callBack != null)
                        callBack.jobDone((byte) 101, message);
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }

    }

    /**
     * Method for approving the buddy
     *
     * @param userId
     * @param type
     * @param buddyId
     * @param status
     * @param notificationId
     * @param callBack
     */
    public void approveBuddy(String userId, String type, String buddyId, String status, String notificationId, final IServiceCallBack callBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("buddy_id", buddyId));
        params.add(new BasicNameValuePair("status", status));
        params.add(new BasicNameValuePair("notification_id", notificationId));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/buddy/approve.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    try {

                        // When buddy_count is in the reply, both stored counts are refreshed, and
                        // chat_buddy_count is then required. If it is missing, the exception is
                        // swallowed after buddy_count was already written, parseMessagesResp never
                        // runs, and the callback is not called.
                        if (data.has("buddy_count")) {
                            SharedPreferencesUtils.writeString(context, "buddy_count", data.getString("buddy_count"));
                            SharedPreferencesUtils.writeString(context, "chat_buddy_count", data.getString("chat_buddy_count"));
                        }
                        parseMessagesResp(data, callBack);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * Method for Removing the buddy
     *
     * @param userId
     * @param type
     * @param buddyId
     * @param callBack
     */
    public void removeBuddy(String userId, String type, String buddyId, final IServiceCallBack callBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("buddy_id", buddyId));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/buddy/remove.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    try {

                        // Same count refresh and the same failure behaviour as in approveBuddy.
                        if (data.has("buddy_count")) {
                            SharedPreferencesUtils.writeString(context, "buddy_count", data.getString("buddy_count"));
                            SharedPreferencesUtils.writeString(context, "chat_buddy_count", data.getString("chat_buddy_count"));
                        }

                        parseMessagesResp(data, callBack);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * Method to send a report through notify us
     *
     * @param email
     * @param reporterId
     * @param category
     * @param subject
     * @param description
     * @param alarmId
     * @param userId
     * @param callBack
     */
    public void notifyUs(String email, String reporterId, String category, String subject, String description, String alarmId, String userId, final IServiceCallBack callBack) {

        // All seven values go out as form pairs without checks. When no reply object arrives, the
        // callback gets the adapter's error with a null payload.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("reported_by", reporterId));
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("alarm_id", alarmId));
        params.add(new BasicNameValuePair("type", category));
        params.add(new BasicNameValuePair("subject", subject));
        params.add(new BasicNameValuePair("description", description));
        params.add(new BasicNameValuePair("email", email));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/helpCenter/notifyUs.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseMessagesResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, data);
                }
            }
        });
    }

    /**
     * This API is used to get Profile data
     *
     * @param userId   current user id
     * @param callBack IServiceCallBack callback
     */
    public void getProfileData(final String userId, final String otherUserId, final IServiceCallBack callBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("other_user_id", otherUserId));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/profileDetails.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    // The two ids are compared without regard to case. Equal ids parse the reply
                    // as the signed-in user's own profile, which updates loggedUserData and
                    // preferences. Any other id produces a separate RalberexUser for the viewed
                    // profile.
                    if (userId.equalsIgnoreCase(otherUserId)) {
                        parseLoggedUserProfileData(data, callBack);
                    } else {
                        parseOtherUserProfileData(data, callBack);
                    }

                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });

    }

    private void parseDeletedUserDetails(JSONObject jObj, IServiceCallBack callBack) {


    }

    /**
     * This Method will be invoked to parse the logged-in profile response
     *
     * @param jObj
     */
    private void parseLoggedUserProfileData(JSONObject jObj, final IServiceCallBack callBack) {
        // Used by getProfileData for one's own id and by updateProfile, parseUpdateSettingsResp
        // and parsePrivacySettingsResp, so all of those replies need userDetails. Nothing happens
        // without a callback. Most fields go through getValue, but the blocked_users,
        // blocked_me_users and my_buddies arrays use getJSONArray and throw when absent.
        try {
            if (callBack != null) {
                ArrayList<String> blockedUsersList = new ArrayList<String>();
                ArrayList<String> myBuddiesList = new ArrayList<String>();

                String status = jObj.getString("status");
                if (status.equalsIgnoreCase("success")) {
                    String message = jObj.getString("message");
                    JSONObject profilelist = jObj.getJSONObject("userDetails");
                    String banned = getValue(profilelist, "banned_description");
                    String accType = getValue(profilelist, "account_type");
                    String cash = getValue(profilelist, "cash");
                    String city = getValue(profilelist, "city");
                    String country = getValue(profilelist, "country");
                    String dob = getValue(profilelist, "dob");
                    String gender = getValue(profilelist, "gender");
                    String imagePath = getValue(profilelist, "image_path");
                    String imageThumbPath = getValue(profilelist, "image_thumb_path");
                    String name = getValue(profilelist, "name");
                    String points = getValue(profilelist, "points");
                    String profileDesc = getValue(profilelist, "profile_description");
                    String specialProf = getValue(profilelist, "special_profile");
                    String loginStatus = getValue(profilelist, "status");
                    String timezone = getValue(profilelist, "time_zone");
                    String userName = getValue(profilelist, "username");
                    String userId = getValue(profilelist, "user_id");
                    String myAlarms = getValue(profilelist, "my_alarms");
                    String dailyPics = getValue(profilelist, "daily_pics");
                    String stuaff = getValue(profilelist, "stuff");
                    String reviews = getValue(profilelist, "reviews");
                    String ringtoneId = getValue(profilelist, "ringtone_id");
                    String levelName = getValue(profilelist, "level_name");
                    String sessionKey = getValue(profilelist, "session_key");
                    String snoozeInterval = getValue(profilelist, "snooze_interval");
                    String theme = getValue(profilelist, "theme");
                    String buddies = getValue(profilelist, "buddies");
                    String gameMode = getValue(profilelist, "game_mode");
                    String email = getValue(profilelist, "email");
                    String chatServerDomain = getValue(profilelist, "chat_server_domain");
                    String chatServerPort = getValue(profilelist, "chatserver_port");

                    String description = "";

                    if (profilelist.has("description")) {
                        description = profilelist.getString("description");
                    }

                    SharedPreferencesUtils.writeString(context, "description", description);
                    String specialUserInfo = "";
                    // special_profile_about is read only when special_profile equals yes in any
                    // letter case; otherwise the info stays an empty string.
                    if (specialProf.equalsIgnoreCase("yes")) {
                        specialUserInfo = getValue(profilelist, "special_profile_about");
                    }

                    String category = "";
                    if (profilelist.has("special_profile_category")) {
                        category = getValue(profilelist, "special_profile_category");
                    }

                    String isRecurrence = "";
                    if (profilelist.has("is_recur")) {
                        isRecurrence = profilelist.getString("is_recur");
                    }

                    SharedPreferencesUtils.writeString(context, "is_recurence", isRecurrence);

                    int currentTictacs = getIntegerValue(profilelist, "tictocs");
                    int nextLevelTictacs = getIntegerValue(profilelist, "next_level_tictocs");
                    int currentLevelTictacs = getIntegerValue(profilelist, "current_level_tictocs");
                    int buddiesCount = getIntegerValue(profilelist, "buddies_count");
                    int chatBuddiesCount = getIntegerValue(profilelist, "chat_buddies_count");
                    int mutualBuddiesCount = getIntegerValue(profilelist, "mutual_buddies");
                    int blockListCount = getIntegerValue(profilelist, "blocked_users_count");
                    int levelNumber = getIntegerValue(profilelist, "level_number");

                    // Unlike login, an empty interval leaves the stored snooze interval untouched
                    // instead of resetting it to 5. A non-numeric value still throws and stops the
                    // parse.
                    if (!TextUtils.isEmpty(snoozeInterval)) {
                        SharedPreferencesUtils.writeInteger(context, "snooz_interval", Integer.parseInt(snoozeInterval));
                    }
                    SharedPreferencesUtils.writeInteger(context, "levelnumber", levelNumber);
                    // Same pairing as in parseLogInData: current_tictocs holds next_level_tictocs
                    // and previous_tictocs holds current_level_tictocs.
                    SharedPreferencesUtils.writeInteger(context, "current_tictocs", nextLevelTictacs);
                    SharedPreferencesUtils.writeInteger(context, "previous_tictocs", currentLevelTictacs);

                    // The previous theme has to be read here, before the theme preference is
                    // overwritten further down. Otherwise the themeUpdated comparison would always
                    // see the new value.
                    String oldTheme = SharedPreferencesUtils.readString(context, "theme", "midnight blue");

                    SharedPreferencesUtils.writeString(context, "name", name);
                    SharedPreferencesUtils.writeString(context, "special_category", category);
                    SharedPreferencesUtils.writeString(context, "special", specialProf);
                    SharedPreferencesUtils.writeString(context, "buddy_count", "" + buddiesCount);
                    SharedPreferencesUtils.writeString(context, "chat_buddy_count", "" + chatBuddiesCount);
                    SharedPreferencesUtils.writeString(context, "game_mode", gameMode);
                    // This is the only place in the class that stores the session key, under the
                    // key session. Login puts it only on the returned user.
                    SharedPreferencesUtils.writeString(context, "session", sessionKey);
                    SharedPreferencesUtils.writeString(context, "imagepath", imagePath);
                    // The numeric tictocs value is stored as a string, matching the string login
                    // stores under the same key.
                    SharedPreferencesUtils.writeString(context, "tictocs", currentTictacs + "");
                    SharedPreferencesUtils.writeString(context, "level", levelName);
                    SharedPreferencesUtils.writeString(context, "city", city);
                    SharedPreferencesUtils.writeString(context, "country", country);
                    SharedPreferencesUtils.writeString(context, "chat_server_domain", chatServerDomain);
                    SharedPreferencesUtils.writeString(context, "chatserver_port", chatServerPort);
                    SharedPreferencesUtils.writeString(context, "gender", gender);
                    SharedPreferencesUtils.writeString(context, "email", email);
                    SharedPreferencesUtils.writeString(context, "username", userName);
                    SharedPreferencesUtils.writeString(context, "timezone", timezone);

                    JSONArray blockedUsers = profilelist.getJSONArray("blocked_users");
                    for (int i = 0; i < blockedUsers.length(); i++) {
                        blockedUsersList.add(blockedUsers.getString(i));
                    }

                    JSONArray blockedByUsers = profilelist.getJSONArray("blocked_me_users");
                    JSONArray myBuddies = profilelist.getJSONArray("my_buddies");

                    for (int i = 0; i < blockedByUsers.length(); i++) {
                        blockedUsersList.add(blockedByUsers.getString(i));
                    }

                    for (int i = 0; i < myBuddies.length(); i++) {

                        if (!blockedUsersList.contains(myBuddies.getString(i))) {
                            myBuddiesList.add(myBuddies.getString(i));
                        }
                    }


                    RalberexApplication application = (RalberexApplication) context.getApplicationContext();
                    application.setBlockedUsers(blockedUsersList);
                    application.setMyBuddies(myBuddiesList);

                    // An empty theme resolves to midnight blue before the comparison. With
                    // midnight blue already stored, a blank theme sets themeUpdated to false,
                    // while a reply of ocean would set it to true.
                    if (theme.length() == 0) {
                        theme = "midnight blue";
                    }

                    if (oldTheme.equalsIgnoreCase(theme)) {
                        SharedPreferencesUtils.writeBoolean(context, "themeUpdated", false);
                    } else {
                        SharedPreferencesUtils.writeBoolean(context, "themeUpdated", true);
                    }
                    // getValue's result is stored only when non-null, so a null ringtone id keeps
                    // the previously stored one.
                    if (ringtoneId != null) {
                        SharedPreferencesUtils.writeString(context, "ringtone_id", ringtoneId);
                    }

                    SharedPreferencesUtils.writeString(context, "theme", theme);

                    String marketingId = getValue(profilelist, "cuckuum_user_id");

                    SharedPreferencesUtils.writeString(context, "marketing_id", marketingId);

                    // blockCount here is the server's blocked_users_count. parseBlockBuddyResponce
                    // later overwrites it with the length of its own blocked_users array.
                    SharedPreferencesUtils.writeInteger(context, "blockCount", blockListCount);

                    // loggedUserData is updated only after every read and preference write above
                    // has succeeded. A parse failure therefore leaves the snapshot unchanged even
                    // though some preferences were already rewritten.
                    loggedUserData.setCategory(category);
                    loggedUserData.setBuddies(buddies);
                    loggedUserData.setEmail(email);
                    loggedUserData.setGameMode(gameMode);
                    loggedUserData.setDescription(description);
                    loggedUserData.setTheme(theme);
                    loggedUserData.setMyAlarm(myAlarms);
                    loggedUserData.setDailyPics(dailyPics);
                    loggedUserData.setStuff(stuaff);
                    loggedUserData.setReviews(reviews);
                    loggedUserData.setRingtoneId(ringtoneId);
                    loggedUserData.setLevelNumber(levelNumber);
                    loggedUserData.setLevelName(levelName);
                    loggedUserData.setSnoozeInterval(snoozeInterval);
                    loggedUserData.setBlockListCount(blockListCount);
                    loggedUserData.setMutualBuddiesCount(mutualBuddiesCount);
                    loggedUserData.setBuddiesCount(buddiesCount);
                    loggedUserData.setChatBuddiesCount(chatBuddiesCount);
                    loggedUserData.setTictacs(currentTictacs);
                    loggedUserData.setNextLevelTictacs(nextLevelTictacs);
                    loggedUserData.setCurrentLevelTictacs(currentLevelTictacs);
                    loggedUserData.setId(userId);
                    loggedUserData.setName(name);
                    loggedUserData.setAccountType(accType);
                    loggedUserData.setBannedDescription(banned);
                    loggedUserData.setCash(cash);
                    loggedUserData.setCity(city);
                    loggedUserData.setCountry(country);
                    loggedUserData.setDob(dob);
                    loggedUserData.setSpecialProfileInfo(specialUserInfo);

                    // As in login, the male default applies to the snapshot only; the gender
                    // preference written above keeps the raw value.
                    if (gender.length() == 0) {
                        gender = "male";
                    }

                    loggedUserData.setGender(gender);
                    loggedUserData.setImagePath(imagePath);
                    loggedUserData.setImageThumbPath(imageThumbPath);
                    loggedUserData.setPoints(points);
                    loggedUserData.setProfileDescription(profileDesc);
                    loggedUserData.setSpecialProfile(specialProf);
                    loggedUserData.setStatus(loginStatus);
                    loggedUserData.setTimezone(timezone);
                    loggedUserData.setUserName(userName);

                    if (callBack != null)
                        callBack.jobDone((byte) 100, message);
                } else {
                    String message = parseFailureResponse(jObj);
                    callBack.jobDone((byte) 101, message);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * This Method will be invoked to parse the other user profile response
     *
     * @param jObj
     */
    private void parseOtherUserProfileData(JSONObject jObj, final IServiceCallBack callBack) {
        // Builds a separate RalberexUser for someone else's profile. Apart from storing the viewed
        // name under otherusername, it writes no preferences and leaves loggedUserData and the
        // application's lists alone. It also reads is_blocked, is_buddy and is_chat_buddy, which
        // describe how the two users relate.
        if (callBack != null) {
            try {
                LogUtils.infoMsg("Response message is" + jObj);

                String status = jObj.getString("status");
                if (status.equalsIgnoreCase("success")) {
                    String message = jObj.getString("message");
                    JSONObject profilelist = jObj.getJSONObject("userDetails");
                    String banned = getValue(profilelist, "banned_description");
                    String accType = getValue(profilelist, "account_type");
                    String cash = getValue(profilelist, "cash");
                    String city = getValue(profilelist, "city");
                    String country = getValue(profilelist, "country");
                    String dob = getValue(profilelist, "dob");
                    String gender = getValue(profilelist, "gender");
                    String imagePath = getValue(profilelist, "image_path");
                    String imageThumbPath = getValue(profilelist, "image_thumb_path");
                    String name = getValue(profilelist, "name");
                    String points = getValue(profilelist, "points");
                    String profileDesc = getValue(profilelist, "profile_description");
                    String specialProf = getValue(profilelist, "special_profile");
                    String loginStatus = getValue(profilelist, "status");
                    String timezone = getValue(profilelist, "time_zone");
                    String gameMode = getValue(profilelist, "game_mode");
                    String isBlocked = getValue(profilelist, "is_blocked");
                    String userName = getValue(profilelist, "username");
                    String userId = getValue(profilelist, "user_id");
                    String myAlarms = getValue(profilelist, "my_alarms");
                    String dailyPics = getValue(profilelist, "daily_pics");
                    String stuaff = getValue(profilelist, "stuff");
                    String reviews = getValue(profilelist, "reviews");
                    String ringtoneId = getValue(profilelist, "ringtone_id");
                    String levelName = getValue(profilelist, "level_name");
                    String snoozeInterval = getValue(profilelist, "snooze_interval");
                    String theme = getValue(profilelist, "theme");
                    String isBuddy = getValue(profilelist, "is_buddy");
                    String buddies = getValue(profilelist, "buddies");
                    int currentTictacs = getIntegerValue(profilelist, "tictocs");
                    int buddiesCount = getIntegerValue(profilelist, "buddies_count");
                    String isChatBuddy = getValue(profilelist, "is_chat_buddy");
                    int chatBuddiesCount = getIntegerValue(profilelist, "chat_buddies_count");
                    int mutualBuddiesCount = getIntegerValue(profilelist, "mutual_buddies");
                    int blockListCount = getIntegerValue(profilelist, "blocked_users_count");
                    int levelNumber = getIntegerValue(profilelist, "level_number");
                    String specialUserInfo = "";

                    if (specialProf.equalsIgnoreCase("yes")) {
                        specialUserInfo = getValue(profilelist, "special_profile_about");
                    }


                    String category = "";
                    if (profilelist.has("special_profile_category")) {
                        category = getValue(profilelist, "special_profile_category");
                    }

                    String description = "";
                    if (profilelist.has("description")) {
                        description = profilelist.getString("description");
                    }

                    int nextLevelTictacs = getIntegerValue(profilelist, "next_level_tictocs");
                    int currentLevelTictacs = getIntegerValue(profilelist, "current_level_tictocs");

                    // Only the viewed user's name is kept in preferences, under a key separate
                    // from the signed-in user's name.
                    SharedPreferencesUtils.writeString(context, "otherusername", name);

                    RalberexUser userData = new RalberexUser();

                    userData.setCategory(category);
                    userData.setSpecialProfile(getValue(profilelist, "special_profile"));
                    userData.setGameMode(gameMode);
                    userData.setBuddies(buddies);
                    userData.setIsChatBuddy(isChatBuddy);
                    userData.setBlockStatus(isBlocked);
                    userData.setTheme(theme);
                    userData.setMyAlarm(myAlarms);
                    userData.setIsBuddy(isBuddy);
                    userData.setDailyPics(dailyPics);
                    userData.setStuff(stuaff);
                    userData.setReviews(reviews);
                    userData.setRingtoneId(ringtoneId);
                    userData.setLevelNumber(levelNumber);
                    userData.setLevelName(levelName);
                    userData.setSnoozeInterval(snoozeInterval);
                    userData.setBlockListCount(blockListCount);
                    userData.setMutualBuddiesCount(mutualBuddiesCount);
                    userData.setBuddiesCount(buddiesCount);
                    userData.setChatBuddiesCount(chatBuddiesCount);
                    userData.setTictacs(currentTictacs);
                    userData.setNextLevelTictacs(nextLevelTictacs);
                    userData.setCurrentLevelTictacs(currentLevelTictacs);
                    userData.setId(userId);
                    userData.setName(name);
                    userData.setAccountType(accType);
                    userData.setBannedDescription(banned);
                    userData.setCash(cash);
                    userData.setCity(city);
                    userData.setCountry(country);
                    userData.setSpecialProfileInfo(specialUserInfo);
                    userData.setDob(dob);
                    if (gender.length() == 0) {
                        gender = "male";
                    }
                    userData.setGender(gender);
                    userData.setImagePath(imagePath);
                    userData.setImageThumbPath(imageThumbPath);
                    userData.setPoints(points);
                    userData.setProfileDescription(profileDesc);
                    userData.setSpecialProfile(specialProf);
                    userData.setStatus(loginStatus);
                    userData.setTimezone(timezone);
                    userData.setDescription(description);
                    userData.setUserName(userName);

                    if (callBack != null)
                        callBack.jobDone((byte) 100, userData);
                } else {
                    String message = parseFailureResponse(jObj);
                    callBack.jobDone((byte) 101, message);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * This API is used to delete my Account
     *
     * @param userId   current user id
     * @param callBack IServiceCallBack callback
     */
    public void deleteAccount(String userId, final IServiceCallBack callBack) {

        // Only the request is made. No local preferences or snapshot are cleared here, and the
        // reply goes to parseMessagesResp.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/deleteAccount.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseMessagesResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });

    }

    /**
     * This API is used to update my profile
     *
     * @param userId   current user id
     * @param callBack IServiceCallBack callback
     */
    public void updateProfile(String userId, RalberexUser user, String oldPassword, String newPassword, final IServiceCallBack callBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));

        // Accounts of type ralberex, in any letter case, send username; every other type sends
        // email instead. Both cases need a non-null account type.
        if (user.getAccountType().equalsIgnoreCase("ralberex")) {
            params.add(new BasicNameValuePair("username", user.getUserName()));
        } else {
            params.add(new BasicNameValuePair("email", user.getEmail()));
        }

        params.add(new BasicNameValuePair("name", user.getName()));
        params.add(new BasicNameValuePair("dob", user.getDob()));
        params.add(new BasicNameValuePair("gender", user.getGender()));
        params.add(new BasicNameValuePair("city", user.getCity()));
        params.add(new BasicNameValuePair("country", user.getCountry()));
        // Password fields are sent only when oldPassword is non-empty, and then newPassword goes
        // along with it without any check. oldPassword must not be null, because isEmpty is called
        // on it.
        if (!oldPassword.isEmpty()) {
            params.add(new BasicNameValuePair("old_password", oldPassword));
            params.add(new BasicNameValuePair("password", newPassword));
        }

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/updateProfile.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject jObj) {
                if (jObj != null) {
                    // The reply is parsed as the signed-in profile, so a successful update
                    // refreshes loggedUserData and the stored profile preferences in one step.
                    parseLoggedUserProfileData(jObj, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });

    }

    /**
     * This API is used to update my ralberex setting
     *
     * @param userId   current user id
     * @param callBack IServiceCallBack callback
     */
    public void updateRalberexSettings(String userId, String ringtoneId, String snoozeInterval, String theme, String gamemode, final IServiceCallBack callBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("ringtone_id", ringtoneId));
        params.add(new BasicNameValuePair("snooze_interval", snoozeInterval));
        params.add(new BasicNameValuePair("theme", theme));
        // The game-mode form key comes from RalberexConstants.IUpdateByKey.GAME_MODE rather than a
        // literal, so renaming it there changes this request too.
        params.add(new BasicNameValuePair(RalberexConstants.IUpdateByKey.GAME_MODE, gamemode));
        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/updateAppSettings.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseUpdateSettingsResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * This Method will be invoked to parse the update settings response.
     *
     * @param jObj
     */
    private void parseUpdateSettingsResp(JSONObject jObj, final IServiceCallBack callBack) {
        try {
            // status is checked here and again inside parseLoggedUserProfileData. A failure is
            // reported with 0, not 101, while a success reaches 100 through that parser.
            String status = jObj.getString("status");
            if (status.equalsIgnoreCase("success")) {
                String message = jObj.getString("message");
                parseLoggedUserProfileData(jObj, callBack);
            } else {
                String message = parseFailureResponse(jObj);

                if (callBack != null)
                    callBack.jobDone((byte) 0, message);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * This API is used to update my privacy setting
     *
     * @param userId   current user id
     * @param callBack IServiceCallBack callback
     */
    public void updatePrivacySettings(String userId, final RalberexUser ralberexUser, final IServiceCallBack callBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        // The five visibility values are read from the passed user. On success the reply is parsed
        // as the signed-in profile, which copies my_alarms, daily_pics, buddies, stuff and reviews
        // from userDetails into loggedUserData.
        params.add(new BasicNameValuePair("my_alarms", ralberexUser.getMyAlarms()));
        params.add(new BasicNameValuePair("daily_pics", ralberexUser.getDailyPics()));
        params.add(new BasicNameValuePair("buddies", ralberexUser.getBuddies()));
        params.add(new BasicNameValuePair("stuff", ralberexUser.getStuff()));
        params.add(new BasicNameValuePair("reviews", ralberexUser.getReviews()));


        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/updatePrivacySettings.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parsePrivacySettingsResp(data, ralberexUser, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * This Method will be invoked to parse the privacy settings response.
     *
     * @param jObj
     */
    private void parsePrivacySettingsResp(JSONObject jObj, RalberexUser ralberexUser, final IServiceCallBack callBack) {
        try {
            // Same flow as parseUpdateSettingsResp. The ralberexUser argument is not read or
            // changed here, so only loggedUserData reflects the saved settings.
            String status = jObj.getString("status");
            if (status.equalsIgnoreCase("success")) {
                String message = jObj.getString("message");
                parseLoggedUserProfileData(jObj, callBack);
            } else {
                String message = parseFailureResponse(jObj);

                if (callBack != null)
                    callBack.jobDone((byte) 0, message);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * This API is used to get Daily Pics list
     *
     * @param userId   current user id
     * @param callBack IServiceCallBack callback
     */
    public void getDailyPics(String userId, final IServiceCallBack callBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/userSharedPic/list.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseDailyPicsResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * This Method will be invoked to get the daily pics.
     *
     * @param jObj
     */
    protected void parseDailyPicsResp(JSONObject jObj, final IServiceCallBack callBack) {
        // Each entry keeps only the id and the two picture paths. A success without list is
        // swallowed with no callback, while a bad entry is skipped on its own.
        ArrayList<DailyPic> dailyPicsList = new ArrayList<DailyPic>();
        try {
            String status = jObj.getString("status");
            if (status.equalsIgnoreCase("success")) {
                JSONArray dailyPicsArray = jObj.getJSONArray("list");

                if (dailyPicsArray != null) {
                    for (int i = 0; i < dailyPicsArray.length(); i++) {
                        try {
                            DailyPic dailyPic = new DailyPic();

                            JSONObject userObject = dailyPicsArray.getJSONObject(i);

                            dailyPic.setPicId(getValue(userObject, "shared_pic_id"));
                            dailyPic.setPicPath(getValue(userObject, "pic_path"));
                            dailyPic.setPicThumbPath(getValue(userObject, "pic_thumb_path"));

                            dailyPicsList.add(dailyPic);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (callBack != null)
                        callBack.jobDone((byte) 100, dailyPicsList);
                }
            } else {
                String message = parseFailureResponse(jObj);

                if (callBack != null)
                    callBack.jobDone((byte) 101, message);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * This API is used to share the Daily Pic
     *
     * @param userId   current user id
     * @param callBack IServiceCallBack callback
     */
    public void shareDailyPic(String userId, DailyPic pics, final IServiceCallBack callBack) {

        // created_date and description are sent as text parts, so both must be set on the pic. The
        // request is posted only when the pic carries a bitmap; without one, this method returns
        // without posting and without calling back.
        MultipartEntity shareEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
        try {
            shareEntity.addPart("user_id", new StringBody(userId, "text/plain", Charset.forName("UTF-8")));
            shareEntity.addPart("created_date", new StringBody(pics.getCreatedDate(), "text/plain", Charset.forName("UTF-8")));
            shareEntity.addPart("description", new StringBody(pics.getDescription(), "text/plain", Charset.forName("UTF-8")));

            if (pics.getBitmap() != null) {
                Bitmap bitmap = pics.getBitmap();
                if (bitmap != null) {
                    try {
                        String path = Environment.getExternalStorageDirectory()
                                + File.separator + "abc.jpeg";
                        FileOutputStream fileOutputStream = new FileOutputStream(
                                path);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75,
                                fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();

                        FileBody fileBody = new FileBody(new File(path),
                                "image/jpeg");
                        // The image part is named pic here, unlike image_path for profile and
                        // registration pictures, although it uses the same temporary file.
                        shareEntity.addPart("pic", fileBody);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                cloudAdapter.postMultipart(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/userSharedPic/share.json", shareEntity, new CloudAdapter.JSONCallback() {
                    @Override
                    public void getJsonData(byte error, JSONObject data) {
                        if (data != null) {
                            // Any reply object counts as 100 with parseMessageResponse's text,
                            // whatever its status says.
                            String message = parseMessageResponse(data);
                            if (callBack != null)
                                callBack.jobDone((byte) 100, message);
                        } else {
                            if (callBack != null)
                                callBack.jobDone(error, null);
                        }
                    }
                });
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }


    }

    /**
     * This API is used to get the Daily Pic details
     *
     * @param userId   current user id
     * @param callBack IServiceCallBack callback
     */
    public void getSharedPicDetails(String userId, String otherUserId, String sharedPicID, String order,
                                    final boolean onlyComments, String timeStamp, final IServiceCallBack callBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("other_user_id", otherUserId));
        params.add(new BasicNameValuePair("shared_pic_id", sharedPicID));
        params.add(new BasicNameValuePair("order", order));

        // With onlyComments the request asks for comments only and sends the timestamp. Without
        // it, no timestamp is sent whatever value was passed.
        if (onlyComments) {
            params.add(new BasicNameValuePair("load_type", "comments"));
            params.add(new BasicNameValuePair("timestamp", timeStamp));
        }

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/userSharedPic/details.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseDailyPicDetails(data, onlyComments, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }

            // Declared inside the anonymous callback, so only this request can use it. With
            // onlyComments the returned DailyPic has no detail fields, only comments. comments is
            // required in both modes, and comment entries have no try of their own, so one bad
            // comment abandons the reply with no callback.
            private void parseDailyPicDetails(JSONObject jObj, boolean onlyComments,
                                              final IServiceCallBack callBack) {
                try {

                    String status = jObj.getString("status");
                    if (status.equalsIgnoreCase("success")) {

                        DailyPic dailyPic = new DailyPic();

                        if (!onlyComments) {
                            // getJSONObject throws when sharedPicDetails is missing, so a full
                            // load without it ends in the catch rather than returning an empty
                            // pic.
                            JSONObject picDetails = jObj.getJSONObject("sharedPicDetails");

                            if (picDetails != null) {

                                String isUserLiked = getValue(picDetails, "is_user_liked");
                                String picUserId = getValue(picDetails, "user_id");
                                String sharedPicId = getValue(picDetails, "shared_pic_id");
                                String picPath = getValue(picDetails, "pic_path");
                                String picThumb = getValue(picDetails, "pic_thumb_path");
                                String postedBy = getValue(picDetails, "posted_by");
                                String description = getValue(picDetails, "description");
                                String createdDate = getValue(picDetails, "created_date");
                                int boostCount = getIntegerValue(picDetails, "boost_count");

                                dailyPic.setIsUserLiked(isUserLiked);
                                dailyPic.setPicUserId(picUserId);
                                dailyPic.setPicId(sharedPicId);
                                dailyPic.setPicPath(picPath);
                                dailyPic.setPicThumbPath(picThumb);
                                dailyPic.setPostedBy(postedBy);
                                dailyPic.setDescription(description);
                                dailyPic.setCreatedDate(createdDate);
                                dailyPic.setBoostCount(boostCount);
                            }
                        }

                        JSONArray commentsObj = jObj.getJSONArray("comments");

                        if (commentsObj != null) {

                            // Comments are appended, in reply order, to the list that
                            // getPicComments returns on the new DailyPic.
                            ArrayList<Comment> comments = dailyPic.getPicComments();
                            for (int i = 0; i < commentsObj.length(); i++) {
                                Comment comment = new Comment();
                                JSONObject cmntObj = commentsObj.getJSONObject(i);

                                String cmntUserId = getValue(cmntObj, "user_id");
                                String cmntDesc = getValue(cmntObj, "description");
                                String cmntcreatedDate = getValue(cmntObj, "created_date");
                                String name = getValue(cmntObj, "name");
                                String cmntThumbPath = getValue(cmntObj, "image_thumb_path");

                                comment.setName(name);
                                comment.setThumbPath(cmntThumbPath);
                                comment.setUserId(cmntUserId);
                                comment.setDescription(cmntDesc);
                                comment.setCreatedDate(cmntcreatedDate);

                                comments.add(comment);
                            }
                        }
                        if (callBack != null)
                            callBack.jobDone((byte) 100, dailyPic);

                    } else {
                        String message = parseFailureResponse(jObj);

                        if (callBack != null)
                            callBack.jobDone((byte) 101, message);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * This API is used to add the comments Pic
     *
     * @param userId   current user id
     * @param callBack IServiceCallBack callback
     */
    public void addComment(String userId, String sharedPicId, String desc, final IServiceCallBack callBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("shared_pic_id", sharedPicId));
        params.add(new BasicNameValuePair("description", desc));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/userSharedPic/addComment.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseMessagesResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * This API is used to delete the comments Pic
     *
     * @param userId   current user id
     * @param callBack IServiceCallBack callback
     */
    public void deleteComment(String userId, String commentId, final IServiceCallBack callBack) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("comment_id", commentId));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/userSharedPic/deleteComment.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseMessagesResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * This API is used to get the mutual buddies
     *
     * @param userId      current user id
     * @param otherUserId other user id
     * @param callBack    IServiceCallBack callback
     */
    public void getMututalBuddies(String userId, String otherUserId, String lastUserId,
                                  String searchBuddy, String page, String size, final IServiceCallBack callBack) {


        // Mutual buddies of the two users, with search text and paging. The lastUserId argument is
        // not sent.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("other_user_id", otherUserId));
        params.add(new BasicNameValuePair("search_text", searchBuddy));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("size", size));


        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/mutualBuddies.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseMutualBuddiesResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }

            // Unlike parseBuddyListResp, page and size are required here, so a success without
            // them is swallowed. Entries have no tictocs or rank, so none of them is dropped over
            // a number.
            private void parseMutualBuddiesResp(JSONObject jObj, final IServiceCallBack callBack) {
                ArrayList<RalberexUser> mutalBuddyList = new ArrayList<RalberexUser>();
                if (jObj != null) {

                    try {
                        String status = jObj.getString("status");
                        if (status.equalsIgnoreCase("success")) {

                            String page = jObj.getString("page");
                            String pageSize = jObj.getString("size");

                            JSONArray buddyArray = jObj.getJSONArray("list");
                            if (buddyArray != null) {
                                for (int i = 0; i < buddyArray.length(); i++) {
                                    try {
                                        RalberexUser ralberexUser = new RalberexUser();

                                        JSONObject userObject = buddyArray.getJSONObject(i);

                                        ralberexUser.setName(getValue(userObject, "name"));
                                        ralberexUser.setImagePath(getValue(userObject, "image_path"));
                                        ralberexUser.setId(getValue(userObject, "user_id"));
                                        String gender = getValue(userObject, "gender");
                                        if (gender.length() == 0) {
                                            gender = "male";
                                        }
                                        ralberexUser.setGender(gender);
                                        ralberexUser.setSpecialProfile(getValue(userObject, "special_profile"));
                                        ralberexUser.setCity(getValue(userObject, "city"));
                                        ralberexUser.setCountry(getValue(userObject, "country"));
                                        ralberexUser.setIsChatBuddy(getValue(userObject, "is_chat_buddy"));
                                        ralberexUser.setPageNumber(page);
                                        ralberexUser.setPageSize(pageSize);

                                        mutalBuddyList.add(ralberexUser);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (callBack != null)
                                    callBack.jobDone((byte) 100, mutalBuddyList);
                            }
                        } else {
                            String message = parseFailureResponse(jObj);

                            if (callBack != null)
                                callBack.jobDone((byte) 101, message);
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * This service is used to block the buddy
     *
     * @param userId
     * @param blockbuddyId
     * @param status
     * @param callBack
     */

    public void blockUser(String userId, String blockbuddyId, String status, final IServiceCallBack callBack) {


        // status is passed through as given. On success, parseBlockBuddyResponce rebuilds the
        // application's blocked list from the reply.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair(" blocked_user_id", blockbuddyId));
        params.add(new BasicNameValuePair(" status", status));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/blockUser/toggle.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseBlockBuddyResponce(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }

        });
    }

    /*
    This method parse the service response
    */

    private void parseBlockBuddyResponce(JSONObject jObj, final IServiceCallBack callBack) {

        // On success the application's blocked list is rebuilt from both arrays in the reply, but
        // blockCount counts only blocked_users. Example: blocked_users [4, 6] and blocked_me_users
        // [9] store 2 and hand [4, 6, 9] to the application. The application's buddy list is not
        // filtered again here.
        ArrayList<String> blockedUsersList = new ArrayList<String>();
        try {
            String status = jObj.getString("status");
            if (status.equalsIgnoreCase("success")) {

                String message = jObj.getString("message");
                JSONArray blockedUsers = jObj.getJSONArray("blocked_users");
                for (int i = 0; i < blockedUsers.length(); i++) {
                    blockedUsersList.add(blockedUsers.getString(i));
                }

                SharedPreferencesUtils.writeInteger(context, "blockCount", blockedUsers.length());

                // blocked_me_users is required. If it is missing, blockCount has already been
                // written, but the application list and the callback are skipped.
                JSONArray blockedByUsers = jObj.getJSONArray("blocked_me_users");
                for (int i = 0; i < blockedByUsers.length(); i++) {
                    blockedUsersList.add(blockedByUsers.getString(i));
                }

                RalberexApplication application = (RalberexApplication) context.getApplicationContext();
                application.setBlockedUsers(blockedUsersList);

                if (callBack != null)
                    callBack.jobDone((byte) 100, message);

            } else {
                String message = parseFailureResponse(jObj);
                if (callBack != null)
                    callBack.jobDone((byte) 101, message);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * This service is used to toogle booster
     */

    public void toogleBoost(String userId, String sharedPicId, String createdDate, String category, final IServiceCallBack callBack) {


        // Four values identify the pic and its category. The reply only goes to parseMessagesResp,
        // and no local boost count is changed here.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("shared_pic_id", sharedPicId));
        params.add(new BasicNameValuePair("created_date", createdDate));
        params.add(new BasicNameValuePair("category", category));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/userSharedPic/toggleLike.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseMessagesResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }

        });
    }

    /**
     * This method will update the tutorials status as complete
     */

    public void updateByKey(String userId, final String key, final IServiceCallBack callBack) {


        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("key", key));

        LogUtils.infoMsg("Tutorial Key " + key);

        // The value depends on the key: status, in any letter case, sends active, and every other
        // key sends yes. Example: key is_chat_completed sends yes. The matching local tutorial
        // preference is not changed here.
        if (key.equalsIgnoreCase("status")) {
            params.add(new BasicNameValuePair("value", "active"));
        } else {
            params.add(new BasicNameValuePair("value", "yes"));
        }

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/updateByKey.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseMessagesResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }

        });
    }

    /**
     * This Method will be invoked to parse an asset object.
     *
     * @param assetObject
     */
    public AssetData parseAssetResponse(JSONObject assetObject) {

        // A pure mapping with no network call. A null object returns an AssetData with nothing
        // set, so this method never returns null.
        AssetData asset = new AssetData();

        if (assetObject != null) {
            String id = getValue(assetObject, "id");
            String parent_id = getValue(assetObject, "parent_id");
            String name = getValue(assetObject, "name");
            String category = getValue(assetObject, "category");
            String file_path = getValue(assetObject, "file_path");
            String is_default = getValue(assetObject, "is_default");
            String status = getValue(assetObject, "status");
            String subCategory = getValue(assetObject, "sub_category");
            String type = getValue(assetObject, "type");
            String levelId = getValue(assetObject, "level_id");
            String acheivementId = getValue(assetObject, "achievement_id");

            asset.setId(id);
            asset.setParentId(parent_id);
            asset.setCategory(category);
            asset.setFilepath(file_path);
            asset.setIsdefault(is_default);
            asset.setStatus(status);
            asset.setName(name);
            asset.setSubCategory(subCategory);
            asset.setTypeOpen(type);
            asset.setAssetLevelId(levelId);
            asset.setAssetAchievementId(acheivementId);

        }
        return asset;
    }


    /**
     * This method will update the background status
     */

    public void updateBackgroundStatus(String userId, final String value, final IServiceCallBack callBack) {


        // Uses the same update-by-key endpoint as updateByKey, with the fixed key
        // background_status and the caller's value in place of yes or active.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("key", "background_status"));
        params.add(new BasicNameValuePair("value", value));

        LogUtils.infoMsg("background_status : " + value);

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/updateByKey.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseMessagesResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }

        });
    }

    /**
     * This method will return the video tutorial url
     */

    public void getVideoTutorial(String userId, final IServiceCallBack callBack) {


        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/setting/getVideoTutorialUrl.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseVideoTutorial(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }

        });
    }

    /**
     * Two cases never reach the callback: a reply without status, and a success without video_url.
     * On success the callback receives the URL string itself.
     */
    private void parseVideoTutorial(JSONObject data, IServiceCallBack callBack) {
        if (data.has("status")) {
            try {
                String status = data.getString("status");

                if (status.equalsIgnoreCase("success")) {
                    if (data.has("video_url")) {
                        String videopath = getValue(data, "video_url");
                        if (callBack != null)
                            callBack.jobDone((byte) 100, videopath);
                    }

                } else {
                    if (callBack != null) {
                        String message = parseFailureResponse(data);
                        callBack.jobDone((byte) 101, message);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * This method will return the notification details
     */

    public void getNotificationSettings(String userId, final IServiceCallBack callBack) {


        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/userNotificationsSettings/list.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseNotificationSettings(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }

        });
    }

    /**
     * list must be a JSON object, and only buddy_auto_accept from it is stored. A reply without
     * list gets no callback, and a missing message key throws after the preference was already
     * written.
     */
    private void parseNotificationSettings(JSONObject data, IServiceCallBack callBack) {
        if (data.has("list")) {
            try {
                JSONObject settingslist = data.getJSONObject("list");

                if (settingslist.has("buddy_auto_accept")) {
                    String autoAccept = getValue(settingslist, "buddy_auto_accept");
                    SharedPreferencesUtils.writeString(context, "buddy_auto_accept", autoAccept);
                }

                if (callBack != null)
                    callBack.jobDone((byte) 100, data.getString("message"));

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * This method will update the notification status
     */

    public void updateNotificationSettings(String userId, String key, String value, final IServiceCallBack callBack) {


        // Key and value are sent as given. The local buddy_auto_accept preference is not changed
        // here; it is refreshed only by getNotificationSettings.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("value", value));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/userNotificationsSettings/updateByKey.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseMessagesResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }

        });
    }

    public void reactivateAccount(String userId, String key, final IServiceCallBack callBack) {


        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("value", "active"));

        // Any reply object is treated as success: the callback gets 100 with no payload, and the
        // status is never read.
        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/reactivate.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    if (callBack != null)
                        callBack.jobDone((byte) 100, null);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    public void addReview(String userId, String specialUserid, String review, final IServiceCallBack callBack) {


        // The review text is sent as reviewer_text for the special user. The reply goes to
        // parseMessagesResp.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("special_user_id", specialUserid));
        params.add(new BasicNameValuePair("reviewer_text", review));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/specialProfileReviews/add.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseMessagesResp(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }

        });
    }

    public void getReviews(String userId, String loadType, String reviewId, String size, final IServiceCallBack callBack) {

        // load_type, review_id and size are passed unchanged, so the caller chooses how the list
        // is paged.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("load_type", loadType));
        params.add(new BasicNameValuePair("review_id", reviewId));
        params.add(new BasicNameValuePair("size", size));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/specialProfileReviews/list.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseReviewsResponse(data, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    protected void parseReviewsResponse(JSONObject jObj, final IServiceCallBack callBack) {
        // Each review keeps its id, text, date and a RalberexUser built from reviewerInfo. An
        // entry without reviewerInfo is skipped by its own catch, so the list can be shorter than
        // the reply's.
        ArrayList<Review> reviewsList = new ArrayList<Review>();

        if (jObj != null) {
            try {
                String status = jObj.getString("status");
                if (status.equalsIgnoreCase("success")) {

                    JSONArray reviewsArray = jObj.getJSONArray("list");

                    if (reviewsArray != null) {

                        for (int i = 0; i < reviewsArray.length(); i++) {
                            try {
                                JSONObject reviewObj = reviewsArray.getJSONObject(i);
                                Review review = new Review();

                                review.setReviewId(getValue(reviewObj, "review_id"));
                                review.setReviewText(getValue(reviewObj, "reviewer_text"));
                                review.setCreatedDate(getValue(reviewObj, "created_date"));

                                JSONObject reviewerObj = reviewObj.getJSONObject("reviewerInfo");

                                RalberexUser ralberexUser = new RalberexUser();
                                ralberexUser.setName(getValue(reviewerObj, "name"));
                                ralberexUser.setImagePath(getValue(reviewerObj, "image_path"));
                                ralberexUser.setId(getValue(reviewerObj, "user_id"));
                                String gender = getValue(reviewerObj, "gender");
                                if (gender.length() == 0) {
                                    gender = "male";
                                }
                                ralberexUser.setGender(gender);
                                ralberexUser.setSpecialProfile(getValue(reviewerObj, "special_profile"));

                                review.setRalberexUser(ralberexUser);

                                reviewsList.add(review);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (callBack != null)
                            callBack.jobDone((byte) 100, reviewsList);
                    }
                } else {
                    String message = parseFailureResponse(jObj);

                    if (callBack != null)
                        callBack.jobDone((byte) 101, message);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void deleteReview(String userId, String reviewId, final IServiceCallBack callBack) {


        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("review_id", reviewId));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/specialProfileReviews/delete.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject jObj) {
                if (jObj != null) {
                    parseMessagesResp(jObj, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    public void getAchievments(String userId, final IServiceCallBack callBack) {


        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/achievements/get.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject jObj) {
                if (jObj != null) {
                    parseAchievementResponce(jObj, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * completed, reward and count are kept as the strings read. A success without list is
     * swallowed, and a failure status reports 101.
     */
    protected void parseAchievementResponce(JSONObject jObj, final IServiceCallBack callBack) {
        if (jObj != null) {
            try {
                String status = jObj.getString("status");
                if (status.equalsIgnoreCase("success")) {

                    JSONArray achievementsArray = jObj.getJSONArray("list");

                    ArrayList<Achievment> achievments = new ArrayList<Achievment>();

                    if (achievementsArray != null) {

                        for (int i = 0; i < achievementsArray.length(); i++) {
                            try {

                                JSONObject achievObject = achievementsArray.getJSONObject(i);
                                Achievment achievment = new Achievment();

                                achievment.setCompleted(getValue(achievObject, "completed"));
                                achievment.setName(getValue(achievObject, "name"));
                                achievment.setDescription(getValue(achievObject, "description"));
                                achievment.setRewards(getValue(achievObject, "reward"));
                                achievment.setCount(getValue(achievObject, "count"));

                                achievments.add(achievment);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (callBack != null)
                            callBack.jobDone((byte) 100, achievments);
                    }
                } else {
                    String message = parseFailureResponse(jObj);

                    if (callBack != null)
                        callBack.jobDone((byte) 101, message);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * this method will query the service to notify the installations to server
     */
    public void notifyTheNoOfInstallatonsToServer(String device_token, String android_id, final IServiceCallBack callBack) {


        // Unlike the other calls, the raw reply object is passed with 100 whenever one arrives. A
        // missing reply is reported as 101 instead of the adapter's error byte.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("device_type", device_token));
        params.add(new BasicNameValuePair("device_id", android_id));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/installs/track.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    if (callBack != null)
                        callBack.jobDone((byte) 100, data);
                } else {
                    if (callBack != null)
                        callBack.jobDone((byte) 101, null);
                }
            }
        });
    }

    /**
     * this method will send the app version to the server
     */
    public void versionCheck(String userId, String version, String deviceType, final IServiceCallBack callBack) {


        // Posts to the same tracking endpoint as notifyTheNoOfInstallatonsToServer, but sends the
        // user, version and device type, and parses the reply with parseMessagesResp.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("version", version));
        params.add(new BasicNameValuePair("device_type", deviceType));

        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/installs/track.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject jObj) {
                if (jObj != null) {
                    parseMessagesResp(jObj, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * This method will check the api version of backend
     *
     * @param userId
     */

    public void APIversionCheck(String userId, final IServiceCallBack callBack) {
        LogUtils.infoMsg("api check");

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));

        // Only the user id is sent; the reply goes to parseMessagesResp, with log lines before the
        // request and before parsing.
        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/version/check.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject jObj) {
                if (jObj != null) {
                    LogUtils.infoMsg("api check parse");
                    parseMessagesResp(jObj, callBack);
                } else {
                    if (callBack != null)
                        callBack.jobDone(error, null);
                }
            }
        });
    }

    /**
     * This method will fetch the missed alarm count of the particular user
     *
     * @param userId
     */

    public void getHistoryCount(String userId, final IServiceCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));

        // On success the callback is not called: only alarm_history_count and is_recurence are
        // refreshed, each only when its key is present. A failure status reports 101, a missing
        // reply reports 1 rather than the adapter's error, and parse errors are swallowed.
        cloudAdapter.postData(context, "https://api.alarm-service.example/app-v1.8/api/v1.8/user/notificationsCounts.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject jObj) {
                if (jObj != null) {
                    try {
                        String status = jObj.getString("status");
                        if (status.equalsIgnoreCase("success")) {

                            if (jObj != null && jObj.has("userDetails")) {
                                JSONObject object = jObj.getJSONObject("userDetails");

                                if (object.has("alarm_missed_count")) {
                                    int count = getIntegerValue(object, "alarm_missed_count");
                                    SharedPreferencesUtils.writeInteger(context, "alarm_history_count", count);
                                }

                                if (object.has("is_recur")) {
                                    String isRecurrence = object.getString("is_recur");
                                    SharedPreferencesUtils.writeString(context, "is_recurence", isRecurrence);
                                }

                            }

                        } else {
                            String message = parseFailureResponse(jObj);

                            if (callBack != null)
                                callBack.jobDone((byte) 101, message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (callBack != null)
                        callBack.jobDone((byte) 1, null);
                }
            }
        });
    }

}
