// Stands in for the Ralberex REST API (api.alarm-service / alarmhub / chat-service / wakeapp / alarmapp .example,
// /app-v1.8/api/v1.8/<module>/<action>.json): one API, routed by path, part of StandInServer.
package com.ralberex.server;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** The app's REST API of the stand-in: accounts, buddies, alarms, comments, notifications and chat, held in memory. */
final class AppApi {

    /**
     * Types that notificationList folds into one item per type on an unfiltered feed: later hits
     * of the same type only raise its count and add their actor to notifier_info.
     */
    private static final Set<String> GROUPED = new HashSet<String>(Arrays.asList("buddy_request", "chat_buddy_request",
            "buddy_accepted", "now_buddy", "review_add", "alarm_request", "alarm_privacy"));
    /**
     * Every new user gets these flags as "no", and the reset_tutorial key of updateByKey sets them
     * all back to "no".
     */
    private static final String[] TUTORIALS = {"is_alarm_completed", "is_buzz_completed", "is_chat_completed",
            "is_profile_completed", "is_publicity_completed", "is_first_completed", "is_search_ralberex_completed"};
    /**
     * Key and value pairs read two at a time by newUser, so the length must stay even; the empty
     * strings make every listed field present, since getString throws on a missing key.
     */
    private static final String[] USER_DEFAULTS = {"email", "", "name", "", "dob", "", "gender", "", "actual_gender", "",
            "city", "", "country", "", "time_zone", "", "description", "", "image_path", "", "image_thumb_path", "",
            "account_type", "ralberex", "status", "active", "theme", "midnight blue", "snooze_interval", "5",
            "ringtone_id", "11", "game_mode", "off", "terms_n_conditions", "yes", "my_alarms", "anybody",
            "daily_pics", "anybody", "buddies", "anybody", "stuff", "anybody", "reviews", "anybody",
            "special_profile", "no", "special_profile_category", "", "special_profile_about", "",
            "buddy_auto_accept", "no", "session_key", "", "device_token", ""};
    /** Seconds a ring stays the current one: the app's window of 3 x (snooze interval 5 + 3) minutes. */
    private static final long RINGING = 3 * (5 + 3) * 60;
    /**
     * On create every field is put from r.get even when absent; on update only fields the request
     * has change.
     */
    private static final String[] ALARM_FIELDS = {"name", "description", "frequency", "snooze_frequency", "no_of_people",
            "privacy", "category", "tolerance", "content_type", "content_text", "time_zone", "actual_alarm_date", "url",
            "invite_type", "user_profile_type", "selected_days", "hash_words", "doodle_id", "ringtone_id", "alarm_date",
            "created_date"};

    private final StandInServer server;
    private final JSONObject data;
    /**
     * Start time in seconds; assets reports it as last_modified_date, so that date changes only
     * when this object is created again.
     */
    private final long started = now();
    /**
     * Keyed by user_id; insertion order is the order of search, related and blocked lists.
     */
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    /**
     * Passwords by user id, as sent; users loaded in the constructor get no entry, so a password
     * login for them fails.
     */
    private final Map<String, String> passwords = new HashMap<String, String>();
    /**
     * Keyed by the e-mail string exactly as the forgot-password request sent it.
     */
    private final Map<String, String> mailedPasswords = new HashMap<String, String>();
    private final Map<String, JSONObject> alarms = new LinkedHashMap<String, JSONObject>();
    /**
     * alarm_id to (user_id to membership); saveAlarm creates the inner map with the alarm, and
     * every members.get of a known alarm relies on that.
     */
    private final Map<String, Map<String, JSONObject>> members = new HashMap<String, Map<String, JSONObject>>();
    private final List<JSONObject> comments = new ArrayList<JSONObject>();
    private final List<JSONObject> notifications = new ArrayList<JSONObject>();
    private final List<JSONObject> attendances = new ArrayList<JSONObject>();
    private final List<JSONObject> history = new ArrayList<JSONObject>();
    private final List<JSONObject> chats = new ArrayList<JSONObject>();
    private final List<JSONObject> reviews = new ArrayList<JSONObject>();
    private final List<JSONObject> pics = new ArrayList<JSONObject>();
    private final List<JSONObject> reports = new ArrayList<JSONObject>();
    /**
     * Relations as "type|from|to"; a link is stored in both directions, a pending request only
     * from requester to receiver.
     */
    private final Set<String> links = new HashSet<String>();
    private final Set<String> requests = new HashSet<String>();
    /**
     * "blocker|blocked" pairs; isBlocked checks both orders, blocked and details read one
     * direction.
     */
    private final Set<String> blocks = new HashSet<String>();
    /**
     * "user_id|shared_pic_id" pairs, one per boost.
     */
    private final Set<String> likes = new HashSet<String>();
    private final Set<String> installs = new HashSet<String>();
    /**
     * "alarm_id|user_id" pairs already recorded as missed, so historyOf adds a missed record at
     * most once per user and alarm.
     */
    private final Set<String> missed = new HashSet<String>();
    /**
     * "user_id|chat_id" or "user_id|timestamp" of archived messages hidden from that user's chat
     * history.
     */
    private final Set<String> removedChats = new HashSet<String>();
    /**
     * "owner|buddy" to the owner's unread count from that buddy; chatCount sums every entry under
     * the owner's prefix.
     */
    private final Map<String, Integer> unread = new HashMap<String, Integer>();
    // ids differ from one start to the next, so chat accounts left on prosody by an earlier run are not reused
    private int seq = (int) (1000 + now() % 100000 * 1000);

    /** A failed request: answered with status failure and the message in error[]. */
    static final class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }

    /**
     * Each system user first gets all defaults from newUser, then copy overwrites them with every
     * key the data entry has, so the data can set any field, status included; no chat account is
     * created on the XMPP server for these users here.
     */
    AppApi(StandInServer server, JSONObject data) throws JSONException {
        this.server = server;
        this.data = data;
        JSONArray system = data.getJSONArray("system_users");
        for (int i = 0; i < system.length(); i++) {
            JSONObject u = newUser(system.getJSONObject(i).getString("user_id"), system.getJSONObject(i).getString("username"));
            copy(system.getJSONObject(i), u);
        }
    }

    /** Answers one API path, or null when the path is not part of the API. */
    synchronized JSONObject handle(String path, StandInServer.Request r) throws Exception {
        // Synchronized, so all the maps and lists are touched by one request at a time; a Failure
        // anywhere below becomes a status failure answer, while any other exception goes on to the
        // caller.
        try {
            return route(path, r);
        } catch (Failure f) {
            return fail(f.getMessage());
        }
    }

    private JSONObject route(String path, StandInServer.Request r) throws Exception {
        // Paths match exactly, case included: alarmComment/List.json has a capital L.
        switch (path) {
            case "user/register.json": return register(r);
            case "user/login.json": return login(r);
            case "user/exists.json": return exists(r);
            case "user/forgotPassword.json": return forgotPassword(r);
            // Like logout and deleteAccount, acts on user_id alone: me only looks the id up, no
            // session_key is compared.
            case "user/reactivate.json": me(r).put("status", "active"); return ok("Your account is active again");
            case "user/changePassword.json": return changePassword(r);
            case "user/logout.json": me(r).put("session_key", "").put("device_token", ""); return ok("Logged out");
            // Only a status change: the record stays, search leaves it out through active, and
            // register, login, exists and forgotPassword answer status deleted for it.
            case "user/deleteAccount.json": me(r).put("status", "deleted"); return ok("Your account was deleted");
            case "user/profileDetails.json": return profile(r);
            case "user/updateProfile.json": return updateProfile(r);
            case "user/updateProfilePicture.json": return updatePicture(r);
            case "user/updateAppSettings.json": return updateFields(r, "Settings saved", "ringtone_id", "snooze_interval", "theme", "game_mode");
            case "user/updatePrivacySettings.json": return updateFields(r, "Privacy settings saved", "my_alarms", "daily_pics", "buddies", "stuff", "reviews");
            case "user/updateByKey.json": return updateByKey(r);
            // missedCount and isRecur both call into history and achievements; missedCount may add
            // missed records and notifications before it counts.
            case "user/notificationsCounts.json": return ok("Counts").put("userDetails", new JSONObject()
                    .put("alarm_missed_count", missedCount(me(r))).put("is_recur", isRecur(me(r))));
            case "user/applySpecialProfile.json": reports.add(form(r, "user_id", "name", "categories", "email", "work", "about"));
                return ok("Your application was received");
            // rank yes sorts by tic-tocs, highest first, and adds rank and snooze_count to each
            // item.
            case "user/list.json": return people(r, search(me(r), r.get("search_text")), "yes".equals(r.get("rank")) ? "tictocs" : null);
            case "user/facebookBuddies.json": return people(r, facebookUsers(r), null);
            case "user/popularList.json": return people(r, popular(me(r)), null);
            case "user/invitePopularUsers.json": return invitePopular(r);
            // Invites every matching facebook account as a plain buddy; invite links at once when
            // that user already asked or auto-accepts.
            case "userFacebookBuddies/inviteAll.json": for (JSONObject u : facebookUsers(r)) invite(me(r), u, "buddy");
                return ok("Your Facebook friends were invited");
            case "user/mutualBuddies.json": return people(r, mutual(me(r), user(r.get("other_user_id"))), null);
            case "user/snoozersList.json": return people(r, search(me(r), r.get("search_text")), "snooze_count");
            case "content/getData.json": return content(r);
            case "setting/getVideoTutorialUrl.json": return ok("Video tutorial").put("video_url", server.fileUrl(data.getString("video_tutorial")));
            case "achievements/get.json": return ok("Achievements").put("list", achievements(me(r)));
            case "installs/track.json": installs.add(r.get("device_id") + r.get("user_id")); return ok("Install recorded");
            // The request's API version comes from its path; the current one comes from the
            // server.
            case "version/check.json": return versionCheck(r.apiVersion, server.currentApiVersion);
            case "helpCenter/notifyUs.json": reports.add(form(r, "reported_by", "user_id", "alarm_id", "type", "subject", "description", "email"));
                return ok("Thank you, we received your message");
            case "userNotificationsSettings/list.json": return ok("Notification settings").put("list",
                    new JSONObject().put("buddy_auto_accept", me(r).getString("buddy_auto_accept")));
            // Stores value under whatever key the request names.
            case "userNotificationsSettings/updateByKey.json": me(r).put(r.get("key"), r.get("value")); return ok("Notification settings saved");
            case "specialProfileReviews/list.json": return reviewList(r);
            case "specialProfileReviews/add.json": return addReview(r);
            case "specialProfileReviews/delete.json": removeOwned(reviews, "review_id", r.get("review_id"), me(r)); return ok("Review deleted");
            case "userSharedPic/list.json": return picList(r);
            case "userSharedPic/share.json": return sharePic(r);
            case "userSharedPic/details.json": return picDetails(r);
            case "userSharedPic/addComment.json": return picComment(r);
            case "userSharedPic/deleteComment.json": return picUncomment(r);
            case "userSharedPic/toggleLike.json": return toggleLike(r);
            case "buddy/me.json": return buddyList(r);
            // is_buddy carries invite's result: yes, sent, or the relation as it stood for a
            // self-invite or an existing link.
            case "buddy/invite.json": return ok("Request sent").put("details", new JSONObject()
                    .put("is_buddy", invite(me(r), user(r.get("buddy_id")), type(r))));
            case "buddy/approve.json": return approve(r);
            // Removes the link both ways, then answers with the buddy counts after the removal.
            case "buddy/remove.json": unlink(type(r), me(r), user(r.get("buddy_id"))); return withCounts(ok("Buddy removed"), me(r));
            case "blockUser/toggle.json": return block(r);
            case "blockUser/me.json": return blockedList(r);
            case "alarm/create.json": return saveAlarm(r, null);
            case "alarm/update.json": return saveAlarm(r, ownAlarm(r));
            // Only flags the alarm; alarm() then answers "This alarm was deleted" for it.
            case "alarm/delete.json": ownAlarm(r).put("deleted", "yes"); return ok("Alarm deleted");
            case "alarm/me.json": return myAlarms(r);
            case "alarm/details.json": return ok("Alarm details").put("alarmDetails", alarmJson(alarm(r), id(me(r))));
            case "alarm/toggleJoin.json": return toggleJoin(r);
            case "alarm/invite.json": inviteToAlarm(me(r), alarm(r), r.get("buddies")); return ok("Invitations sent");
            case "alarm/turnnotifications.json": return turnNotifications(r);
            case "alarm/search.json": return searchAlarms(r);
            case "alarm/popular.json": return ok("Popular alarms").put("list", new JSONArray(popularAlarms(me(r))));
            case "alarm/servertime.json": return serverTime(r);
            case "alarm/TrackActivities.json": return track(r);
            // Counts joined members, the creator included, not attendances.
            case "alarm/countParticipants.json": return ok("Participants").put("count", String.valueOf(joined(alarm(r)).size()));
            case "alarm/listParticipants.json": return people(r, attendees(alarm(r), null), null);
            case "alarm/socialusers.json": return people(r, joined(alarm(r)), null);
            case "alarmHistory/list.json": return historyList(r);
            // Marks the record seen, so it no longer counts in alarm_missed_count.
            case "alarmHistory/update.json": historyRecord(r).put("is_seen", 1);
                return ok("Marked as seen").put("details", new JSONObject().put("alarm_missed_count", missedCount(me(r))));
            case "alarmHistory/delete.json": history.remove(historyRecord(r)); return ok("Removed from your history");
            // Answers for the date of that history record, not for the next ring.
            case "alarmHistory/trackActivities.json": return trackAnswer(alarm(r), me(r), historyRecord(r).getString("alarm_date"));
            case "alarmHistory/countParticipants.json": return ok("Participants").put("count",
                    String.valueOf(attendees(alarm(r), historyRecord(r).getString("alarm_date")).size()));
            case "alarmHistory/listParticipants.json": return people(r, attendees(alarm(r), historyRecord(r).getString("alarm_date")), null);
            case "alarmHistory/listParticipantsAndJoinedUsers.json": return people(r, joinedAndAttended(r), null);
            case "alarmCategories/list.json": return categories(r);
            case "alarmComment/add.json": return addComment(r);
            case "alarmComment/List.json": return commentList(r);
            case "alarmComment/delete.json": removeOwned(comments, "alarm_comment_id", r.get("alarm_comment_id"), me(r)); return ok("Comment deleted");
            case "asset/list.json": return assets(r);
            case "asset/homeCarousel.json": return ok("Carousel").put("list", new JSONObject().put("assets", carousel()));
            case "asset/tutorialList.json": return ok("Tutorials").put("list", new JSONObject().put("assets", tutorials(r.get("type"))));
            case "chat/upload.json": return upload(r);
            case "chat/history.json": return chatHistory(r);
            case "chat/remove.json": return removeChats(r);
            case "chat/updateCounts.json": return chatCounts(r, false);
            case "chat/resetCounts.json": return chatCounts(r, true);
            case "notification/sendDefaultMessage.json": return defaultMessage(r);
            case "notification/me.json": return notificationList(r, "notification", null, null);
            case "buzzNotification/me.json": return notificationList(r, "buzz", null, null);
            case "notification/buddyRequests.json": return notificationList(r, "notification", "buddy_request", null);
            case "notification/buddyAccepts.json": return notificationList(r, "notification", "buddy_accepted", null);
            case "notification/nowBuddy.json": return notificationList(r, "notification", "now_buddy", null);
            case "notification/reviews.json": return notificationList(r, "notification", "review_add", null);
            case "notification/AlarmRequest.json": return notificationList(r, "notification", "alarm_request", r.get("notifier_id"));
            case "notification/AlarmPrivacy.json": return notificationList(r, "notification", "alarm_privacy", null);
            default: return null;
        }
    }

    /** The temporary password the last forgot-password request mailed to that address. */
    synchronized String mailedPassword(String email) {
        // Synchronized like handle, so it reads the map between requests; null when no reset was
        // asked for that exact string, as the key is the e-mail as sent.
        return mailedPasswords.get(email);
    }

    // ---- accounts

    private JSONObject newUser(String id, String username) throws JSONException {
        // chat_username is the user id itself; the counters are ints while the default fields are
        // strings, and details turns tic-tocs into a string.
        JSONObject u = new JSONObject().put("user_id", id).put("username", username).put("chat_username", id)
                .put("tictocs", 0).put("snooze_count", 0).put("alarms_created", 0).put("alarms_joined", 0);
        // Steps by two: USER_DEFAULTS[i] is a key and [i + 1] its value, so i = 0 puts email ""
        // and i = 2 puts name "".
        for (int i = 0; i < USER_DEFAULTS.length; i += 2) {
            u.put(USER_DEFAULTS[i], USER_DEFAULTS[i + 1]);
        }
        for (String key : TUTORIALS) {
            u.put(key, "no");
        }
        // Made from id and username after both are set; the same pair always gives the same
        // password, so createAccount can retry with a new id.
        u.put("chat_password", chatPassword(id, username));
        // Registered at once, before the chat account exists; createAccount removes it again when
        // the chat name is taken.
        users.put(id, u);
        return u;
    }

    private JSONObject register(StandInServer.Request r) throws Exception {
        // byUsername matches the username or a non-empty e-mail, ignoring case, so a new username
        // equal to someone's e-mail also counts as taken.
        JSONObject existing = byUsername(r.get("username"));
        if (existing != null) {
            if ("deleted".equals(existing.getString("status"))) {
                // A deleted account gets status deleted with its user id instead of a failure, and
                // stays deleted.
                return deleted(existing, "This account was deleted");
            }
            throw new Failure("This e-mail address is already registered");
        }
        return loginAnswer(createAccount(r), "Welcome to Ralberex");
    }

    private JSONObject createAccount(StandInServer.Request r) throws Exception {
        // ++seq gives the id; alarms, reviews, comments and notifications draw from the same
        // counter, so user ids are not consecutive.
        JSONObject u = newUser(String.valueOf(++seq), r.get("username"));
        // Retries with a new id only while the XMPP server reports a conflict; any other error
        // counts as created, so an unreachable server does not stop a registration.
        while (!createChatAccount(u.getString("chat_username"), u.getString("chat_password"))) {
            // another run of the stand-in (tests share prosody) holds that chat account: take the next id
            users.remove(id(u));
            u = newUser(String.valueOf(++seq), r.get("username"));
        }
        // Only these request keys are taken; everything else keeps its default, e.g. status active
        // and theme midnight blue.
        for (String key : new String[]{"name", "dob", "gender", "actual_gender", "email", "description", "city", "country",
                "time_zone", "device_token", "account_type"}) {
            if (r.has(key)) {
                u.put(key, r.get(key));
            }
        }
        // Any account type but the default starts with terms_n_conditions no.
        if (!"ralberex".equals(u.getString("account_type"))) {
            u.put("terms_n_conditions", "no");
        }
        setPicture(u, r);
        passwords.put(u.getString("user_id"), r.get("password"));
        return u;
    }

    private JSONObject login(StandInServer.Request r) throws Exception {
        JSONObject u = byUsername(r.get("username"));
        // A request is social when it names an account type other than the default one.
        boolean social = r.has("account_type") && !"ralberex".equals(r.get("account_type"));
        // An unknown social user is created on the spot; an unknown default-type user or a wrong
        // password gets one message for both; a known social user skips the password check.
        if (u == null && social) {
            u = createAccount(r);
        } else if (u == null || (!social && !r.get("password").equals(passwords.get(id(u))))) {
            throw new Failure("The e-mail address or the password is wrong");
        } else if ("deleted".equals(u.getString("status"))) {
            return deleted(u, "This account was deleted");
        }
        // Every login replaces the stored device token with the one the request sends.
        u.put("device_token", r.get("device_token"));
        return loginAnswer(u, "Logged in");
    }

    private JSONObject loginAnswer(JSONObject u, String message) throws JSONException {
        // A new random session_key on each login and registration; details(u, u) keeps it and
        // chat_password because the viewer is the user.
        u.put("session_key", UUID.randomUUID().toString());
        return ok(message).put("userDetails", details(u, u));
    }

    private JSONObject deleted(JSONObject u, String message) throws JSONException {
        return new JSONObject().put("status", "deleted").put("message", message)
                .put("userDetails", new JSONObject().put("user_id", id(u)));
    }

    private JSONObject exists(StandInServer.Request r) throws Exception {
        JSONObject u = byUsername(r.get("username"));
        if (u != null && "deleted".equals(u.getString("status"))) {
            return deleted(u, "This account was deleted");
        }
        if (u != null) {
            throw new Failure("This e-mail address is already registered");
        }
        return ok("This e-mail address is free");
    }

    private JSONObject forgotPassword(StandInServer.Request r) throws Exception {
        JSONObject u = byUsername(r.get("email"));
        if (u == null) {
            throw new Failure("There is no account with this e-mail address");
        }
        if ("deleted".equals(u.getString("status"))) {
            return deleted(u, "This account was deleted");
        }
        // The first 8 characters of a random UUID, e.g. "1b4e28ba"; it replaces the stored
        // password at once, so the old one stops working.
        String temporary = UUID.randomUUID().toString().substring(0, 8);
        passwords.put(id(u), temporary);
        mailedPasswords.put(r.get("email"), temporary);
        // Stays reset_password until changePassword sets active again.
        u.put("status", "reset_password");
        // The temporary password goes only to the console and to mailedPassword; nothing is mailed
        // from here.
        System.out.println("StandInServer: temporary password of " + u.getString("username") + ": " + temporary);
        return ok("A new password was sent to " + r.get("email"));
    }

    private JSONObject changePassword(StandInServer.Request r) throws Exception {
        JSONObject u = me(r);
        passwords.put(id(u), r.get("password"));
        // Ends the reset_password state that forgotPassword set.
        u.put("status", "active");
        return ok("Your password was changed");
    }

    private JSONObject profile(StandInServer.Request r) throws Exception {
        JSONObject viewer = me(r);
        JSONObject other = user(r.get("other_user_id"));
        // Identity comparison works because user() returns the stored record; viewing one's own
        // profile sends no profile_visit.
        if (other != viewer) {
            notify(other, "notification", "profile_visit", viewer, null);
        }
        return ok("Profile details").put("userDetails", details(other, viewer));
    }

    private JSONObject updateProfile(StandInServer.Request r) throws Exception {
        JSONObject u = me(r);
        // An empty old_password leaves the password alone; a non-empty one must match, and its
        // Failure also stops the field updates below.
        if (r.get("old_password").length() > 0) {
            if (!r.get("old_password").equals(passwords.get(id(u)))) {
                throw new Failure("The old password is wrong");
            }
            passwords.put(id(u), r.get("password"));
        }
        // username and email can change here, and byUsername uses both for login and register.
        return updateFields(r, "Profile saved", "username", "email", "name", "dob", "gender", "city", "country");
    }

    private JSONObject updatePicture(StandInServer.Request r) throws Exception {
        JSONObject u = me(r);
        setPicture(u, r);
        // description is overwritten on every call, also when no picture is sent.
        u.put("description", r.get("description"));
        return ok("Profile picture saved").put("userDetails", details(u, u));
    }

    /**
     * The full image URL serves as thumbnail too; without a file both paths stay as they were.
     */
    private void setPicture(JSONObject u, StandInServer.Request r) throws JSONException {
        if (r.file("image_path") != null) {
            String url = server.storeMedia(r.file("image_path"), r.fileName("image_path"));
            u.put("image_path", url).put("image_thumb_path", url);
        }
    }

    /**
     * Only listed keys that the request has change; the answer carries the user's full record.
     */
    private JSONObject updateFields(StandInServer.Request r, String message, String... keys) throws Exception {
        JSONObject u = me(r);
        for (String key : keys) {
            if (r.has(key)) {
                u.put(key, r.get(key));
            }
        }
        return ok(message).put("userDetails", details(u, u));
    }

    private JSONObject updateByKey(StandInServer.Request r) throws Exception {
        JSONObject u = me(r);
        String key = r.get("key");
        // snooze_count goes up by one per call, ignoring value; reset_tutorial sets every tutorial
        // flag back to no; any other key is stored as sent.
        if ("snooze_count".equals(key)) {
            u.put("snooze_count", u.getInt("snooze_count") + 1);
        } else if ("reset_tutorial".equals(key)) {
            for (String tutorial : TUTORIALS) {
                u.put(tutorial, "no");
            }
        } else {
            u.put(key, r.get("value"));
        }
        return ok("Saved");
    }

    /** The full user record as the login and profile answers carry it, seen by viewer. */
    private JSONObject details(JSONObject u, JSONObject viewer) throws JSONException {
        // Starts from a copy of the whole stored record, so every default field appears, then adds
        // computed fields as strings where the app reads strings, e.g. 25 tic-tocs give "25" under
        // both tictocs and points.
        JSONObject d = copy(u, new JSONObject());
        int tictocs = u.getInt("tictocs");
        JSONObject level = level(tictocs);
        JSONObject next = nextLevel(level);
        d.put("tictocs", String.valueOf(tictocs)).put("points", String.valueOf(tictocs)).put("cash", "0")
                .put("banned_description", "").put("profile_description", u.getString("description"))
                .put("notification_count", String.valueOf(unreadNotifications(u))).put("app_version", "1.8")
                .put("chat_server_domain", "localhost").put("chatserver_port", "5222")
                .put("level_name", level.getString("name")).put("level_number", level.getInt("number"))
                .put("current_level_tictocs", level.getInt("tictocs")).put("next_level_tictocs", next.getInt("tictocs"))
                .put("buddies_count", String.valueOf(related("buddy", u).size()))
                .put("chat_buddies_count", String.valueOf(related("chat_buddy", u).size()))
                .put("mutual_buddies", String.valueOf(mutual(u, viewer).size()))
                .put("blocked_users", ids(blocked(u, true))).put("blocked_me_users", ids(blocked(u, false)))
                .put("blocked_users_count", String.valueOf(blocked(u, true).size()))
                .put("my_buddies", ids(related("buddy", u))).put("chat_count", chatCount(u))
                .put("alarm_missed_count", missedCount(u)).put("is_recur", isRecur(u))
                .put("ralberex_user_id", data.getString("official_user_id"))
                .put("cuckuum_user_id", data.getString("marketing_user_id"))
                .put("ralberex_logo", server.imageUrl(data.getString("logo")));
        // Someone else's view drops chat_password, session_key and device_token and gets the
        // relation flags from the viewer's side; is_blocked is only whether the viewer blocked
        // this user.
        if (u != viewer) {
            d.remove("chat_password");
            d.remove("session_key");
            d.remove("device_token");
            d.put("is_buddy", relation("buddy", viewer, u)).put("is_chat_buddy", relation("chat_buddy", viewer, u))
                    .put("is_blocked", blocks.contains(id(viewer) + "|" + id(u)) ? "yes" : "no");
        }
        return d;
    }

    /**
     * The compact entry of people lists; relations are seen from the viewer's side.
     */
    private JSONObject userItem(JSONObject u, JSONObject viewer) throws JSONException {
        return new JSONObject().put("user_id", id(u)).put("name", u.getString("name")).put("gender", u.getString("gender"))
                .put("special_profile", u.getString("special_profile")).put("image_path", u.getString("image_path"))
                .put("city", u.getString("city")).put("country", u.getString("country"))
                .put("username", u.getString("username")).put("chat_username", u.getString("chat_username"))
                .put("is_buddy", relation("buddy", viewer, u)).put("is_chat_buddy", relation("chat_buddy", viewer, u))
                .put("tictocs", String.valueOf(u.getInt("tictocs")));
    }

    /**
     * is_shybird is always no here; alarmJson and trackAnswer put the membership's values over it
     * where they have them.
     */
    private JSONObject mini(JSONObject u) throws JSONException {
        return new JSONObject().put("user_id", id(u)).put("name", u.getString("name"))
                .put("image_thumb_path", u.getString("image_thumb_path")).put("image_path", u.getString("image_path"))
                .put("gender", u.getString("gender")).put("special_profile", u.getString("special_profile")).put("is_shybird", "no");
    }

    /**
     * Keeps the last level whose threshold is at most tictocs, so levels must be sorted ascending;
     * below every threshold the first level is used, e.g. thresholds 0, 50, 150 and 70 tic-tocs
     * give the 50 level.
     */
    private JSONObject level(int tictocs) throws JSONException {
        JSONArray levels = data.getJSONArray("levels");
        JSONObject level = levels.getJSONObject(0);
        for (int i = 0; i < levels.length(); i++) {
            if (levels.getJSONObject(i).getInt("tictocs") <= tictocs) {
                level = levels.getJSONObject(i);
            }
        }
        return level;
    }

    private JSONObject nextLevel(JSONObject level) throws JSONException {
        JSONArray levels = data.getJSONArray("levels");
        // Uses the level number as an index, which is the next entry when numbers run 1, 2, 3 in
        // array order; the last level maps to itself, e.g. with 3 levels number 3 gives index
        // min(3, 2) = 2.
        return levels.getJSONObject(Math.min(level.getInt("number"), levels.length() - 1));
    }

    private JSONArray achievements(JSONObject u) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray all = data.getJSONArray("achievements");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            String counter = a.getString("counter");
            // counter names a user field such as tictocs or alarms_created, read with optInt so an
            // unknown one counts 0; buddies is counted from the current links.
            int value = "buddies".equals(counter) ? related("buddy", u).size() : u.optInt(counter);
            list.put(new JSONObject().put("name", a.getString("name")).put("description", a.getString("description"))
                    .put("reward", a.getString("reward")).put("count", String.valueOf(a.getInt("count")))
                    .put("completed", value >= a.getInt("count") ? "yes" : "no"));
        }
        return list;
    }

    private String isRecur(JSONObject u) throws JSONException {
        JSONArray list = achievements(u);
        for (int i = 0; i < list.length(); i++) {
            // yes when any completed achievement has the reward recurrence.
            if ("recurrence".equals(list.getJSONObject(i).getString("reward")) && "yes".equals(list.getJSONObject(i).getString("completed"))) {
                return "yes";
            }
        }
        return "no";
    }

    private void addTictocs(JSONObject u, int amount) throws JSONException {
        JSONObject before = level(u.getInt("tictocs"));
        u.put("tictocs", u.getInt("tictocs") + amount);
        JSONObject after = level(u.getInt("tictocs"));
        // JSONObject does not override equals, so this compares the level objects held in data,
        // which level returns the same for the same level.
        if (!after.equals(before)) {
            for (JSONObject buddy : related("buddy", u)) {
                notify(buddy, "buzz", "level_reached", u, null).put("level_info",
                        new JSONObject().put("id", String.valueOf(after.getInt("number"))).put("name", after.getString("name")));
            }
        }
    }

    /**
     * A connection to prosody on this machine (loopback, no TLS), not connected yet. A login through it sends no
     * presence: messages to the user keep going to the user's own devices only.
     */
    static XMPPConnection prosody() {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        // No reconnection, so a connection that fails or drops stays closed.
        config.setReconnectionAllowed(false);
        config.setSendPresence(false);
        return new XMPPConnection(config);
    }

    /** Creates the chat account on prosody; false when that name is taken already. */
    private boolean createChatAccount(String name, String password) {
        XMPPConnection connection = null;
        try {
            connection = prosody();
            connection.connect();
            // Registers the account in band through Smack's AccountManager on a fresh connection.
            new AccountManager(connection).createAccount(name, password);
        } catch (Exception e) {
            // Only the conflict condition means the name is taken; any other failure is printed
            // and still returns true.
            if (e instanceof XMPPException && ((XMPPException) e).getXMPPError() != null
                    && "conflict".equals(((XMPPException) e).getXMPPError().getCondition())) {
                return false;
            }
            System.out.println("StandInServer: chat account " + name + " not created on prosody: " + e);
        } finally {
            // Disconnects only a connection that got connected, so a failed connect leaves nothing
            // to close.
            if (connection != null && connection.isConnected()) {
                connection.disconnect();
            }
        }
        return true;
    }

    /** The chat password the stand-in gives a user: made from the user id and login. */
    private static String chatPassword(String id, String username) {
        try {
            // SHA-256 of "id:username"; the first 8 bytes as two lowercase hex digits each give a
            // 16-character password.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((id + ":" + username).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(String.format("%02x", hash[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- people lists

    private JSONObject people(StandInServer.Request r, List<JSONObject> list, final String rankBy) throws Exception {
        // other_user_id is the viewer only on buddy/ paths naming a known user, so another user's
        // buddy list shows relations from that user's side; otherwise the requester is.
        JSONObject viewer = users.containsKey(r.get("other_user_id")) && r.path.startsWith("buddy/") ? user(r.get("other_user_id")) : me(r);
        List<JSONObject> items = new ArrayList<JSONObject>();
        if (rankBy != null) {
            list = new ArrayList<JSONObject>(list);
            // Sorts a copy, highest rankBy value first, e.g. 40 before 12; users without the
            // counter count 0.
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return b.optInt(rankBy) - a.optInt(rankBy);
                }
            });
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject u = list.get(i);
            JSONObject item = userItem(u, viewer);
            if (rankBy != null) {
                // rank is the 1-based place in the whole sorted list, so page 2 of size 20 starts
                // at rank 21.
                item.put("rank", String.valueOf(i + 1)).put("snooze_count", String.valueOf(u.getInt("snooze_count")));
            }
            // Only copies made by attendees carry attended_position and received_tictocs.
            if (u.has("attended_position")) {
                item.put("attended_position", u.getString("attended_position")).put("received_tictocs", u.getString("received_tictocs"));
            }
            // Chat-buddy lists also get the count and last message of the server-sent chat with
            // each buddy.
            if (r.path.equals("buddy/me.json") && "chat_buddy".equals(r.get("type"))) {
                chatSummary(item, viewer, u);
            }
            items.add(item);
        }
        return page(ok("List").put("is_social_over", "yes"), items, r, "list");
    }

    private List<JSONObject> search(JSONObject me, String text) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject u : users.values()) {
            // Leaves out the searcher, deleted users and anyone blocked in either direction; an
            // empty or null text matches everyone, which facebookUsers and popular use.
            if (u != me && active(u) && !isBlocked(me, u) && (contains(u.getString("name"), text) || contains(u.getString("username"), text))) {
                list.add(u);
            }
        }
        return list;
    }

    private List<JSONObject> facebookUsers(StandInServer.Request r) throws Exception {
        // Split on commas with no trimming, so "a, b" matches a but not b.
        List<String> ids = Arrays.asList(r.get("facebook_ids").split(","));
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject u : search(me(r), "")) {
            if ("facebook".equals(u.getString("account_type")) && ids.contains(u.getString("username"))) {
                list.add(u);
            }
        }
        return list;
    }

    private List<JSONObject> popular(JSONObject me) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject u : search(me, "")) {
            // Pending requests either way still count as not buddies, so such users stay in the
            // list.
            if (!"yes".equals(relation("buddy", me, u))) {
                list.add(u);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optInt("tictocs") - a.optInt("tictocs");
            }
        });
        return list;
    }

    private JSONObject invitePopular(StandInServer.Request r) throws Exception {
        List<JSONObject> list = popular(me(r));
        // The first 5 by tic-tocs at most, fewer when the list is shorter.
        for (int i = 0; i < list.size() && i < 5; i++) {
            invite(me(r), list.get(i), "buddy");
        }
        return ok("Buddy requests sent");
    }

    private JSONObject content(StandInServer.Request r) throws Exception {
        // The type names a key of data's content object; an unknown type fails.
        JSONArray entries = data.getJSONObject("content").optJSONArray(r.get("type"));
        if (entries == null) {
            throw new Failure("No content of type " + r.get("type"));
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            list.put(copy(entries.getJSONObject(i), new JSONObject()).put("type", r.get("type")));
        }
        return new JSONObject().put("status", "success").put("ContentDetails", list);
    }

    // ---- buddies and blocks (relations are "type|from|to"; links are stored both ways)

    private String type(StandInServer.Request r) {
        // Any type but chat_buddy, a missing one included, is a plain buddy.
        return "chat_buddy".equals(r.get("type")) ? "chat_buddy" : "buddy";
    }

    /**
     * Checked in order: yes for a link, sent for my pending request, received for theirs,
     * otherwise no.
     */
    private String relation(String type, JSONObject me, JSONObject other) {
        if (links.contains(type + "|" + id(me) + "|" + id(other))) {
            return "yes";
        }
        if (requests.contains(type + "|" + id(me) + "|" + id(other))) {
            return "sent";
        }
        return requests.contains(type + "|" + id(other) + "|" + id(me)) ? "received" : "no";
    }

    private List<JSONObject> related(String type, JSONObject u) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject other : users.values()) {
            // Blocked users drop out of lists and counts, but their links stay and come back on
            // unblock.
            if (links.contains(type + "|" + id(u) + "|" + id(other)) && !isBlocked(u, other)) {
                list.add(other);
            }
        }
        return list;
    }

    private List<JSONObject> mutual(JSONObject a, JSONObject b) {
        List<JSONObject> list = related("buddy", a);
        // Both lists hold the stored records and JSONObject equals is identity, so retainAll keeps
        // exactly the shared buddies.
        list.retainAll(related("buddy", b));
        return list;
    }

    private String invite(JSONObject me, JSONObject other, String type) throws JSONException {
        // A self-invite or an existing link changes nothing and returns the current relation.
        if (me == other || "yes".equals(relation(type, me, other))) {
            return relation(type, me, other);
        }
        // An opposite pending request, or the other's buddy_auto_accept for plain buddies, links
        // at once.
        if (requests.contains(type + "|" + id(other) + "|" + id(me))
                || ("buddy".equals(type) && "yes".equals(other.getString("buddy_auto_accept")))) {
            link(type, me, other);
            return "yes";
        }
        // Set.add is false for a repeated request, so it notifies only once.
        if (requests.add(type + "|" + id(me) + "|" + id(other))) {
            notify(other, "notification", type + "_request", me, null);
        }
        return "sent";
    }

    /** requester's request to accepter becomes a link; the requester hears of it. */
    private void link(String type, JSONObject requester, JSONObject accepter) throws JSONException {
        requests.remove(type + "|" + id(requester) + "|" + id(accepter));
        requests.remove(type + "|" + id(accepter) + "|" + id(requester));
        // The request notification the accepter got is removed with the request.
        dropNotifications(accepter, type + "_request", requester);
        links.add(type + "|" + id(requester) + "|" + id(accepter));
        links.add(type + "|" + id(accepter) + "|" + id(requester));
        notify(requester, "notification", type + "_accepted", accepter, null);
        if ("buddy".equals(type)) {
            notify(accepter, "notification", "now_buddy", requester, null);
            // Each side's other buddies get a buzz naming the new buddy: when A, with buddies X
            // and Y, links with B, X and Y hear of A with B's details; related already holds the
            // new link, so other is skipped.
            for (JSONObject u : new JSONObject[]{requester, accepter}) {
                JSONObject other = u == requester ? accepter : requester;
                for (JSONObject buddy : related("buddy", u)) {
                    if (buddy != other) {
                        notify(buddy, "buzz", "buddy", u, null).put("buddy_info", new JSONArray().put(mini(other)));
                    }
                }
            }
        }
    }

    private void unlink(String type, JSONObject a, JSONObject b) {
        links.remove(type + "|" + id(a) + "|" + id(b));
        links.remove(type + "|" + id(b) + "|" + id(a));
    }

    private JSONObject approve(StandInServer.Request r) throws Exception {
        JSONObject me = me(r);
        String type = type(r);
        String status = r.get("status");
        // the chat-buddy request's pick sends the chosen users' ids comma separated
        for (String buddyId : r.get("buddy_id").split(",")) {
            JSONObject other = user(buddyId);
            if ("approve".equals(status)) {
                // Approving needs a request from the other user to me.
                if (!requests.contains(type + "|" + id(other) + "|" + id(me))) {
                    throw new Failure("There is no request to approve");
                }
                link(type, other, me);
            } else if ("cancel".equals(status)) {
                requests.remove(type + "|" + id(me) + "|" + id(other));
                dropNotifications(other, type + "_request", me);
            } else {
                requests.remove(type + "|" + id(other) + "|" + id(me));
                dropNotifications(me, type + "_request", other);
            }
        }
        return withCounts(ok("Request " + status), me);
    }

    private JSONObject withCounts(JSONObject out, JSONObject u) throws JSONException {
        return out.put("buddy_count", String.valueOf(related("buddy", u).size()))
                .put("chat_buddy_count", String.valueOf(related("chat_buddy", u).size()));
    }

    private JSONObject buddyList(StandInServer.Request r) throws Exception {
        JSONObject owner = me(r);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject u : related(type(r), owner)) {
            // Filters by name only; a missing search_text keeps everyone.
            if (contains(u.getString("name"), r.get("search_text"))) {
                list.add(u);
            }
        }
        return people(r, list, "yes".equals(r.get("rank")) ? "tictocs" : null);
    }

    private boolean isBlocked(JSONObject a, JSONObject b) {
        return blocks.contains(id(a) + "|" + id(b)) || blocks.contains(id(b) + "|" + id(a));
    }

    private List<JSONObject> blocked(JSONObject u, boolean byMe) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject other : users.values()) {
            if (blocks.contains(byMe ? id(u) + "|" + id(other) : id(other) + "|" + id(u))) {
                list.add(other);
            }
        }
        return list;
    }

    private JSONObject block(StandInServer.Request r) throws Exception {
        JSONObject me = me(r);
        // Key is "blocker|blocked"; unblock removes it, any other status adds it.
        String key = id(me) + "|" + id(user(r.get("blocked_user_id")));
        if ("unblock".equals(r.get("status"))) {
            blocks.remove(key);
        } else {
            blocks.add(key);
        }
        return ok("unblock".equals(r.get("status")) ? "User unblocked" : "User blocked")
                .put("blocked_users", ids(blocked(me, true))).put("blocked_me_users", ids(blocked(me, false)));
    }

    private JSONObject blockedList(StandInServer.Request r) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject u : blocked(me(r), true)) {
            if (contains(u.getString("name"), r.get("search_text"))) {
                list.add(userItem(u, me(r)));
            }
        }
        return page(ok("Blocked users"), list, r, "list");
    }

    // ---- reviews and shared pictures

    private JSONObject reviewList(StandInServer.Request r) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        // Walks backwards, so the newest reviews come first.
        for (int i = reviews.size() - 1; i >= 0; i--) {
            JSONObject review = reviews.get(i);
            int reviewId = review.getInt("review_id");
            // old keeps ids below review_id, new keeps ids above it, anything else keeps all; a
            // missing review_id counts as 0, so old without one gives nothing.
            if (review.getString("special_user_id").equals(id(me(r))) && ("old".equals(r.get("load_type"))
                    ? reviewId < toInt(r.get("review_id"), 0) : !"new".equals(r.get("load_type")) || reviewId > toInt(r.get("review_id"), 0))) {
                list.add(new JSONObject().put("review_id", review.getString("review_id"))
                        .put("reviewer_text", review.getString("reviewer_text")).put("created_date", review.getString("created_date"))
                        .put("reviewerInfo", mini(user(review.getString("user_id")))));
            }
        }
        return page(ok("Reviews"), list, r, "list");
    }

    private JSONObject addReview(StandInServer.Request r) throws Exception {
        JSONObject special = user(r.get("special_user_id"));
        // review_id comes from seq, so later reviews always have bigger ids, which the old and new
        // filters rely on.
        reviews.add(new JSONObject().put("review_id", String.valueOf(++seq)).put("user_id", id(me(r)))
                .put("special_user_id", id(special)).put("reviewer_text", r.get("reviewer_text")).put("created_date", String.valueOf(now())));
        notify(special, "notification", "review_add", me(r), null);
        return ok("Review added");
    }

    private void removeOwned(List<JSONObject> list, String key, String value, JSONObject me) throws Exception {
        for (JSONObject item : list) {
            if (item.getString(key).equals(value)) {
                // The author or the reviewed user may delete; a comment has no special_user_id, so
                // optString gives "" and only its author passes.
                if (!item.getString("user_id").equals(id(me)) && !item.optString("special_user_id").equals(id(me))) {
                    throw new Failure("You can't delete this");
                }
                // The loop returns right after removing, so the list iterator never steps past the
                // removal.
                list.remove(item);
                return;
            }
        }
        throw new Failure("Not found");
    }

    private JSONObject picList(StandInServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject pic : pics) {
            if (pic.getString("user_id").equals(id(me(r)))) {
                // The thumbnail path is the full picture path.
                list.put(new JSONObject().put("shared_pic_id", pic.getString("shared_pic_id"))
                        .put("pic_path", pic.getString("pic_path")).put("pic_thumb_path", pic.getString("pic_path")));
            }
        }
        return ok("Daily pictures").put("list", list);
    }

    private JSONObject sharePic(StandInServer.Request r) throws Exception {
        if (r.file("pic") == null) {
            throw new Failure("No picture");
        }
        pics.add(new JSONObject().put("shared_pic_id", String.valueOf(++seq)).put("user_id", id(me(r)))
                .put("pic_path", server.storeMedia(r.file("pic"), r.fileName("pic"))).put("description", r.get("description"))
                .put("created_date", String.valueOf(now())).put("comments", new JSONArray()));
        return ok("Picture shared");
    }

    private JSONObject pic(String id) throws Failure, JSONException {
        for (JSONObject pic : pics) {
            if (pic.getString("shared_pic_id").equals(id)) {
                return pic;
            }
        }
        throw new Failure("This picture is gone");
    }

    private JSONObject picDetails(StandInServer.Request r) throws Exception {
        JSONObject pic = pic(r.get("shared_pic_id"));
        JSONObject owner = user(pic.getString("user_id"));
        int boosts = 0;
        // Likes end in "|" plus the picture id, so counting those suffixes gives the boost count.
        for (String like : likes) {
            boosts += like.endsWith("|" + pic.getString("shared_pic_id")) ? 1 : 0;
        }
        JSONArray list = new JSONArray();
        JSONArray all = pic.getJSONArray("comments");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            // With load_type comments only comments created before timestamp are listed; without a
            // parsable timestamp the bound is Integer.MAX_VALUE, which passes every current date
            // in seconds.
            if (!"comments".equals(r.get("load_type")) || c.getLong("created_date") < toInt(r.get("timestamp"), Integer.MAX_VALUE)) {
                JSONObject author = user(c.getString("user_id"));
                list.put(copy(c, new JSONObject()).put("name", author.getString("name")).put("image_thumb_path", author.getString("image_thumb_path")));
            }
        }
        return ok("Picture").put("comments", list).put("sharedPicDetails", new JSONObject()
                .put("is_user_liked", likes.contains(id(me(r)) + "|" + pic.getString("shared_pic_id")) ? "yes" : "no")
                .put("user_id", id(owner)).put("shared_pic_id", pic.getString("shared_pic_id")).put("pic_path", pic.getString("pic_path"))
                .put("pic_thumb_path", pic.getString("pic_path")).put("posted_by", owner.getString("name"))
                .put("description", pic.getString("description")).put("created_date", pic.getString("created_date")).put("boost_count", boosts));
    }

    private JSONObject picComment(StandInServer.Request r) throws Exception {
        pic(r.get("shared_pic_id")).getJSONArray("comments").put(new JSONObject().put("comment_id", String.valueOf(++seq))
                .put("user_id", id(me(r))).put("description", r.get("description")).put("created_date", String.valueOf(now())));
        return ok("Comment added");
    }

    private JSONObject picUncomment(StandInServer.Request r) throws Exception {
        for (JSONObject pic : pics) {
            JSONArray all = pic.getJSONArray("comments");
            for (int i = 0; i < all.length(); i++) {
                // Only the author's own comment matches; the first match in any picture is
                // removed.
                if (all.getJSONObject(i).getString("comment_id").equals(r.get("comment_id"))
                        && all.getJSONObject(i).getString("user_id").equals(id(me(r)))) {
                    all.remove(i);
                    return ok("Comment deleted");
                }
            }
        }
        throw new Failure("Not found");
    }

    private JSONObject toggleLike(StandInServer.Request r) throws Exception {
        JSONObject pic = pic(r.get("shared_pic_id"));
        String key = id(me(r)) + "|" + pic.getString("shared_pic_id");
        // Removing an existing like undoes the boost and notifies nobody; a new like notifies the
        // owner.
        if (likes.remove(key)) {
            return ok("Boost removed");
        }
        likes.add(key);
        notify(user(pic.getString("user_id")), "notification", "pic_boost", me(r), null);
        return ok("Boosted");
    }

    // ---- alarms (members: status active = creator, accepted = joined, inactive = invited or left)

    private JSONObject saveAlarm(StandInServer.Request r, JSONObject alarm) throws Exception {
        JSONObject me = me(r);
        boolean created = alarm == null;
        if (created) {
            // Two seq values: the alarm id and a content id right after, e.g. seq 1005 gives alarm
            // 1006 and content 1007.
            String id = String.valueOf(++seq);
            alarm = new JSONObject().put("alarm_id", id).put("created_by", id(me)).put("alarm_content_id", String.valueOf(++seq))
                    .put("thumbnail_path", "").put("video_path", "");
            alarms.put(id, alarm);
            members.put(id, new LinkedHashMap<String, JSONObject>());
            // The creator's membership is active and marked as creator.
            member(alarm, me, "active").put("is_creator", "yes");
            me.put("alarms_created", me.getInt("alarms_created") + 1);
        }
        for (String key : ALARM_FIELDS) {
            if (created || r.has(key)) {
                alarm.put(key, r.get(key));
            }
        }
        // Set from the category on every save, so changing the category can turn surprise on or
        // off.
        alarm.put("is_surprise", "surprise".equals(alarm.getString("category")) ? "yes" : "no");
        if (alarm.getString("no_of_people").length() == 0) {
            // a number, as the app parses it: one sleeper for a solo alarm, no limit (0) otherwise
            alarm.put("no_of_people", "solo".equals(alarm.getString("category")) ? "1" : "0");
        }
        if (r.file("thumbnail_path") != null) {
            alarm.put("thumbnail_path", server.storeMedia(r.file("thumbnail_path"), r.fileName("thumbnail_path")));
        }
        if (r.file("video_path") != null) {
            alarm.put("video_path", server.storeMedia(r.file("video_path"), r.fileName("video_path")));
        }
        // Updates invite too; only ids that are not members yet get an invitation.
        inviteToAlarm(me, alarm, r.get("buddies"));
        return ok(created ? "Alarm created" : "Alarm updated").put("alarmDetails", alarmJson(alarm, id(me)));
    }

    private JSONObject member(JSONObject alarm, JSONObject u, String status) throws JSONException {
        JSONObject m = new JSONObject().put("user_id", id(u)).put("status", status).put("is_creator", "no")
                .put("is_shybird", "no").put("notifications", "on");
        // Replaces any membership the user had in that alarm.
        members.get(alarm.getString("alarm_id")).put(id(u), m);
        return m;
    }

    private void inviteToAlarm(JSONObject me, JSONObject alarm, String buddies) throws JSONException {
        // Ids are trimmed; unknown ids and any current member, also one who left or rejected, are
        // skipped, so nobody is invited twice.
        for (String buddyId : buddies.split(",")) {
            JSONObject buddy = users.get(buddyId.trim());
            if (buddy != null && !members.get(alarm.getString("alarm_id")).containsKey(id(buddy))) {
                member(alarm, buddy, "inactive").put("invited", "yes");
                notify(buddy, "notification", "alarm_invite_request", me, alarm);
            }
        }
    }

    /** The ALARM shape of the API for the user viewerId. */
    private JSONObject alarmJson(JSONObject alarm, String viewerId) throws JSONException {
        JSONObject o = copy(alarm, new JSONObject());
        // The deleted flag never reaches the answer.
        o.remove("deleted");
        Map<String, JSONObject> all = members.get(alarm.getString("alarm_id"));
        JSONArray list = new JSONArray();
        for (JSONObject m : all.values()) {
            JSONObject u = users.get(m.getString("user_id"));
            list.put(mini(u).put("is_creator", m.getString("is_creator")).put("status", m.getString("status"))
                    .put("is_shybird", m.getString("is_shybird")).put("notifications", m.getString("notifications")));
        }
        // user_status is "" when the viewer is not a member.
        o.put("users", list).put("next_alarm_date", String.valueOf(nextDate(alarm)))
                .put("no_of_people_joined", String.valueOf(joined(alarm).size()))
                .put("user_status", all.containsKey(viewerId) ? all.get(viewerId).getString("status") : "");
        // Surprise alarms also repeat name and description under surprise_details.
        if ("yes".equals(alarm.getString("is_surprise"))) {
            o.put("surprise_details", new JSONObject().put("name", alarm.getString("name")).put("description", alarm.getString("description")));
        }
        return o;
    }

    /**
     * The next ring of the alarm, stepping by its frequency (selected_days are 0-based week days); a ring stays the next one
     * while it rings and is snoozed (RINGING), as the app moves a repeating alarm on from it then.
     */
    private long nextDate(JSONObject alarm) throws JSONException {
        // Seconds; an unparsable alarm_date counts as 0, unset.
        long date = toLong(alarm.getString("alarm_date"), 0);
        String frequency = alarm.getString("frequency").toLowerCase();
        long from = now() - RINGING;
        // Future rings, rings less than RINGING (1440 s) ago, unset dates, and one-time or
        // frequency-less alarms return alarm_date as it is.
        if (date >= from || date == 0 || frequency.length() == 0 || frequency.equals("just once")) {
            return date;
        }
        List<String> days = Arrays.asList(alarm.getString("selected_days").split(","));
        // Weekly with selected days steps a day at a time until a chosen weekday; weekly without
        // days steps whole weeks.
        boolean weekly = frequency.startsWith("week") && alarm.getString("selected_days").length() > 0;
        // Any frequency not starting with month, year or week steps by days.
        int field = frequency.startsWith("month") ? Calendar.MONTH : frequency.startsWith("year") ? Calendar.YEAR
                : frequency.startsWith("week") && !weekly ? Calendar.WEEK_OF_YEAR : Calendar.DAY_OF_MONTH;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date * 1000);
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so minus 1 gives 0 for Sunday; the 5000-step guard
        // stops a daily alarm older than about 13.7 years before it reaches now.
        for (int guard = 0; guard < 5000 && (c.getTimeInMillis() / 1000 < from
                || (weekly && !days.contains(String.valueOf(c.get(Calendar.DAY_OF_WEEK) - 1)))); guard++) {
            c.add(field, 1);
        }
        return c.getTimeInMillis() / 1000;
    }

    private List<JSONObject> joined(JSONObject alarm) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject m : members.get(alarm.getString("alarm_id")).values()) {
            // Every status but inactive and rejected counts as joined: active, accepted, and the
            // creator's deleted too.
            if (!m.getString("status").equals("inactive") && !m.getString("status").equals("rejected")) {
                list.add(users.get(m.getString("user_id")));
            }
        }
        return list;
    }

    private boolean visible(JSONObject alarm, JSONObject u) throws JSONException {
        // Secret alarms are visible only to users with a membership of any status.
        return !alarm.has("deleted") && (!"secret".equals(alarm.getString("privacy"))
                || members.get(alarm.getString("alarm_id")).containsKey(id(u)));
    }

    private JSONObject alarm(StandInServer.Request r) throws Failure, JSONException {
        JSONObject alarm = alarms.get(r.get("alarm_id"));
        // A deleted alarm answers the same as an unknown id.
        if (alarm == null || alarm.has("deleted")) {
            throw new Failure("This alarm was deleted");
        }
        return alarm;
    }

    private JSONObject ownAlarm(StandInServer.Request r) throws Exception {
        JSONObject alarm = alarm(r);
        if (!alarm.getString("created_by").equals(id(me(r)))) {
            throw new Failure("Only the creator can change this alarm");
        }
        return alarm;
    }

    private JSONObject myAlarms(StandInServer.Request r) throws Exception {
        // "next" lists user_id's upcoming alarms as other_user_id (the viewer, when given) sees them
        JSONObject owner = me(r);
        JSONObject me = users.containsKey(r.get("other_user_id")) ? user(r.get("other_user_id")) : owner;
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject alarm : alarms.values()) {
            JSONObject m = members.get(alarm.getString("alarm_id")).get(id(owner));
            if (m == null || !visible(alarm, me) || !contains(alarm.getString("name"), r.get("keyword"))) {
                continue;
            }
            // Own list, not next: every alarm with a membership that is not rejected, invitations
            // included; otherwise alarms the owner joined whose next ring is still ahead.
            boolean listed = owner == me && !"next".equals(r.get("type")) ? !"rejected".equals(m.getString("status"))
                    : joined(alarm).contains(owner) && nextDate(alarm) >= now();
            if (listed) {
                list.add(alarmJson(alarm, id(me)));
            }
        }
        // Paged only when page or size is given; otherwise the whole list.
        if (r.has("page") || r.has("size")) {
            return page(ok("Alarms"), list, r, "list");
        }
        return ok("Alarms").put("list", new JSONArray(list));
    }

    private JSONObject toggleJoin(StandInServer.Request r) throws Exception {
        JSONObject me = me(r);
        JSONObject alarm = alarms.get(r.get("alarm_id"));
        if (alarm == null || alarm.has("deleted")) {
            // A gone alarm gives status deleted instead of a failure.
            return new JSONObject().put("status", "deleted").put("message", "This alarm was deleted");
        }
        Map<String, JSONObject> all = members.get(alarm.getString("alarm_id"));
        JSONObject creator = user(alarm.getString("created_by"));
        JSONObject m = all.get(id(me));
        // the details and group chat screens send join / leave
        String status = "join".equals(r.get("status")) ? "accepted" : "leave".equals(r.get("status")) ? "inactive" : r.get("status");
        if ("accepted".equals(status) || "active".equals(status)) {
            int limit = toInt(alarm.getString("no_of_people"), 0);
            // A limit of 0 means no limit; with no_of_people 1 and the creator joined, anyone else
            // gets status full.
            if ((m == null || !joined(alarm).contains(me)) && limit > 0 && joined(alarm).size() >= limit) {
                return new JSONObject().put("status", "full").put("message", "This alarm is full");
            }
            if (m == null || !joined(alarm).contains(me)) {
                // A member who was invited notifies the creator with alarm_invite_accepted, anyone
                // else with alarm_accepted.
                notify(creator, "notification", m != null && m.has("invited") ? "alarm_invite_accepted" : "alarm_accepted", me, alarm);
                // Counts every join, including a rejoin after leaving.
                me.put("alarms_joined", me.getInt("alarms_joined") + 1);
            }
            m = m != null ? m : member(alarm, me, status);
            // The creator stays active; everyone else joined is accepted.
            m.put("status", me == creator ? "active" : "accepted");
        } else if ("delete".equals(status) && me == creator) {
            alarm.put("deleted", "yes");
            m.put("status", "deleted");
            return ok("Alarm deleted").put("alarmDetails", alarmJson(alarm, id(me)));
        } else if (m != null) {
            if ("delete".equals(status)) {
                all.remove(id(me));
            } else {
                m.put("status", status);
            }
            // The creator hears of every leave or delete by someone else, not of a rejection.
            if (!"rejected".equals(status) && me != creator) {
                notify(creator, "notification", "alarm_left", me, alarm);
            }
        }
        // Only when the user still has a membership after the change.
        if (r.has("is_shybird") && all.containsKey(id(me))) {
            all.get(id(me)).put("is_shybird", r.get("is_shybird"));
        }
        return ok("Saved").put("alarmDetails", alarmJson(alarm, id(me)));
    }

    private JSONObject turnNotifications(StandInServer.Request r) throws Exception {
        JSONObject alarm = alarm(r);
        JSONObject m = members.get(alarm.getString("alarm_id")).get(id(me(r)));
        if (m == null) {
            throw new Failure("You are not in this alarm");
        }
        // Stores value as sent; the message repeats it.
        m.put("notifications", r.get("value"));
        return ok("Notifications " + r.get("value")).put("alarmDetails", alarmJson(alarm, id(me(r))));
    }

    private JSONObject searchAlarms(StandInServer.Request r) throws Exception {
        JSONObject me = me(r);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject alarm : alarms.values()) {
            if (visible(alarm, me) && matches(alarm, me, r)) {
                list.add(alarmJson(alarm, id(me)));
            }
        }
        return page(ok("Alarms"), list, r, "list");
    }

    /** The search filters: keyword, hash tag, special category, category, content, buddies only, day of the next ring. */
    private boolean matches(JSONObject alarm, JSONObject me, StandInServer.Request r) throws Exception {
        String keyword = r.get("keyword");
        // The keyword may match the name, the description or the hash words.
        if (!contains(alarm.getString("name"), keyword) && !contains(alarm.getString("description"), keyword)
                && !contains(alarm.getString("hash_words"), keyword)) {
            return false;
        }
        if (!contains(alarm.getString("hash_words"), r.get("hash_tag"))
                || ("yes".equals(r.get("is_sp_cat")) && r.get("sp_user_id").length() > 0 && !alarm.getString("created_by").equals(r.get("sp_user_id")))) {
            return false;
        }
        String category = r.get("category");
        // The category filter matches the alarm's category or its privacy, ignoring case; empty,
        // any or all skip it.
        if (!any(category) && !category.equalsIgnoreCase(alarm.getString("category")) && !category.equalsIgnoreCase(alarm.getString("privacy"))) {
            return false;
        }
        // Spaces are dropped, so "Just Ring" compares as "JustRing".
        String content = r.get("content_type").replace(" ", "");
        String alarmContent = alarm.getString("content_type").replace(" ", "");
        // The filter content keeps every alarm whose content is not just ring; any other filter
        // must match the content type.
        if (!any(content) && ("content".equalsIgnoreCase(content) ? "justring".equalsIgnoreCase(alarmContent) : !content.equalsIgnoreCase(alarmContent))) {
            return false;
        }
        if ("buddies".equalsIgnoreCase(r.get("privacy")) && !"yes".equals(relation("buddy", me, user(alarm.getString("created_by"))))) {
            return false;
        }
        long from = toLong(r.get("alarm_date"), 0);
        // An empty, any or all tolerance, or no alarm_date, skips the day filter; otherwise the
        // next ring must fall within 86400 s from alarm_date.
        return any(r.get("tolerance")) || from == 0 || (nextDate(alarm) >= from && nextDate(alarm) < from + 86400);
    }

    private List<JSONObject> popularAlarms(JSONObject me) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject alarm : alarms.values()) {
            if (visible(alarm, me) && !"secret".equals(alarm.getString("privacy")) && nextDate(alarm) >= now()) {
                list.add(alarm);
            }
        }
        // Member counts are taken once before sorting, most members first.
        final Map<JSONObject, Integer> counts = new HashMap<JSONObject, Integer>();
        for (JSONObject alarm : list) {
            counts.put(alarm, joined(alarm).size());
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return counts.get(b) - counts.get(a);
            }
        });
        List<JSONObject> out = new ArrayList<JSONObject>();
        // 20 alarms at most.
        for (int i = 0; i < list.size() && i < 20; i++) {
            out.add(alarmJson(list.get(i), id(me)));
        }
        return out;
    }

    private JSONObject serverTime(StandInServer.Request r) throws Exception {
        // time is the phone's clock in seconds; the difference is whole minutes toward zero, so
        // 359 s off passes and 360 s fails.
        long off = (now() - toLong(r.get("time"), 0)) / 60;
        if (Math.abs(off) > 5) {
            throw new Failure("The clock of your phone is off by " + Math.abs(off) + " minutes");
        }
        // The message carries milliseconds, while the check above uses seconds.
        return ok("Server time " + System.currentTimeMillis());
    }

    /** A user waking up with the alarm: the first to attend gets the most tic-tocs. */
    private JSONObject track(StandInServer.Request r) throws Exception {
        JSONObject me = me(r);
        JSONObject alarm = alarm(r);
        // Without alarm_date the attendance counts for the next ring.
        String date = r.get("alarm_date").length() > 0 ? r.get("alarm_date") : String.valueOf(nextDate(alarm));
        // is_joined no only answers; one attendance per user and ring date.
        if (!"no".equals(r.get("is_joined")) && attendance(alarm, me, date) == null) {
            // Position is the number of earlier attendees at that date plus one.
            int position = attendees(alarm, date).size() + 1;
            // The first gets 10, the second 9, the tenth and everyone after 1.
            int tictocs = Math.max(1, 11 - position);
            attendances.add(new JSONObject().put("alarm_id", alarm.getString("alarm_id")).put("alarm_date", date).put("user_id", id(me))
                    .put("attended_position", String.valueOf(position)).put("received_tictocs", String.valueOf(tictocs))
                    .put("attended_duration", r.get("attended_duration")));
            addTictocs(me, tictocs);
            // Attendance also writes a history record, already seen.
            history.add(new JSONObject().put("alarm_history_id", String.valueOf(++seq)).put("alarm_id", alarm.getString("alarm_id"))
                    .put("user_id", id(me)).put("alarm_date", date).put("is_seen", 1));
        }
        return trackAnswer(alarm, me, date);
    }

    private JSONObject trackAnswer(JSONObject alarm, JSONObject me, String date) throws JSONException {
        JSONObject response = alarmJson(alarm, id(me));
        JSONObject mine = attendance(alarm, me, date);
        JSONArray list = new JSONArray();
        // every sleeper of the alarm, position "0" for those who did not wake up with it (the app lists them as missed)
        for (JSONObject u : joined(alarm)) {
            JSONObject a = attendance(alarm, u, date);
            list.put(mini(u).put("is_creator", id(u).equals(alarm.getString("created_by")) ? "yes" : "no")
                    .put("attended_position", a != null ? a.getString("attended_position") : "0")
                    .put("tictocs", a != null ? a.getString("received_tictocs") : "0"));
        }
        JSONObject screen = data.getJSONObject("final_screen");
        // alarm_users_count counts attendees, not joined members.
        response.put("users", list).put("alarm_users_count", String.valueOf(attendees(alarm, date).size()))
                .put("received_tictocs", mine != null ? mine.getString("received_tictocs") : "0")
                .put("final_screen_image", server.imageUrl(screen.getString("image"))).put("adv_url", screen.getString("adv_url"));
        return ok("Alarm tracked").put("response", response);
    }

    private JSONObject attendance(JSONObject alarm, JSONObject u, String date) throws JSONException {
        for (JSONObject a : attendances) {
            // Dates compare as strings, so the same ring must be sent in the same form each time.
            if (a.getString("alarm_id").equals(alarm.getString("alarm_id")) && a.getString("alarm_date").equals(date)
                    && a.getString("user_id").equals(id(u))) {
                return a;
            }
        }
        return null;
    }

    /** Users who attended the alarm (at date, or at any date when null), carrying their position and tic-tocs. */
    private List<JSONObject> attendees(JSONObject alarm, String date) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject a : attendances) {
            if (a.getString("alarm_id").equals(alarm.getString("alarm_id")) && (date == null || a.getString("alarm_date").equals(date))) {
                // Copies, so the added position and tic-tocs never touch the stored user.
                list.add(copy(users.get(a.getString("user_id")), new JSONObject()).put("attended_position", a.getString("attended_position"))
                        .put("received_tictocs", a.getString("received_tictocs")));
            }
        }
        return list;
    }

    private List<JSONObject> joinedAndAttended(StandInServer.Request r) throws Exception {
        JSONObject alarm = alarm(r);
        // Attendees come first in attendance order, then joined members without an attendance at
        // that date.
        List<JSONObject> list = attendees(alarm, historyRecord(r).getString("alarm_date"));
        for (JSONObject u : joined(alarm)) {
            boolean attended = false;
            for (JSONObject a : list) {
                attended |= id(a).equals(id(u));
            }
            if (!attended) {
                list.add(u);
            }
        }
        return list;
    }

    /** History of the user's alarms; a passed one-time alarm the user did not attend is recorded as missed. */
    private List<JSONObject> historyOf(JSONObject u) throws JSONException {
        for (JSONObject alarm : alarms.values()) {
            String date = alarm.getString("alarm_date");
            // Missed when the alarm is not deleted, the user joined, it rings just once, its date
            // is over 60 s past (an unparsable date counts as now and never qualifies), no
            // attendance exists, and it was not recorded before.
            if (!alarm.has("deleted") && joined(alarm).contains(u) && "just once".equalsIgnoreCase(alarm.getString("frequency"))
                    && toLong(date, now()) < now() - 60 && attendance(alarm, u, date) == null
                    && missed.add(alarm.getString("alarm_id") + "|" + id(u))) {
                history.add(new JSONObject().put("alarm_history_id", String.valueOf(++seq)).put("alarm_id", alarm.getString("alarm_id"))
                        .put("user_id", id(u)).put("alarm_date", date).put("is_seen", 0));
                // The user is also the actor of their own missed notification.
                notify(u, "notification", "alarm_missed", u, alarm);
            }
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject h : history) {
            if (h.getString("user_id").equals(id(u))) {
                list.add(h);
            }
        }
        return list;
    }

    private int missedCount(JSONObject u) throws JSONException {
        int count = 0;
        for (JSONObject h : historyOf(u)) {
            // Counts records not yet seen.
            count += h.getInt("is_seen") == 0 ? 1 : 0;
        }
        return count;
    }

    private JSONObject historyRecord(StandInServer.Request r) throws Exception {
        // historyOf runs first, so a missed ring can be found by its new id in the same call.
        for (JSONObject h : historyOf(me(r))) {
            if (h.getString("alarm_history_id").equals(r.get("alarm_history_id"))) {
                return h;
            }
        }
        throw new Failure("This alarm is not in your history");
    }

    private JSONObject historyList(StandInServer.Request r) throws Exception {
        JSONObject me = me(r);
        List<JSONObject> list = new ArrayList<JSONObject>();
        List<JSONObject> records = historyOf(me);
        // Newest records first.
        for (int i = records.size() - 1; i >= 0; i--) {
            JSONObject h = records.get(i);
            JSONObject alarm = alarms.get(h.getString("alarm_id"));
            // Records of deleted alarms are still listed, since alarms keeps flagged entries.
            if (contains(alarm.getString("name"), r.get("keyword"))) {
                list.add(alarmJson(alarm, id(me)).put("alarm_date", h.getString("alarm_date"))
                        .put("alarm_history_id", h.getString("alarm_history_id")).put("is_seen", h.getInt("is_seen")));
            }
        }
        return page(ok("History").put("alarm_missed_count", missedCount(me)), list, r, "list");
    }

    private JSONObject categories(StandInServer.Request r) throws Exception {
        JSONArray all = data.getJSONArray("categories");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            // The keyword may match the title or the hash tag.
            if (contains(c.getString("title"), r.get("keyword")) || contains(c.getString("hash_tag"), r.get("keyword"))) {
                list.add(copy(c, new JSONObject()).put("image_path", server.imageUrl(c.getString("image"))));
            }
        }
        return page(ok("Categories"), list, r, "list");
    }

    // ---- comments

    private JSONObject addComment(StandInServer.Request r) throws Exception {
        JSONObject me = me(r);
        JSONObject alarm = alarm(r);
        // Files are stored only when sent; otherwise media_path and thumbnail_path are "".
        JSONObject c = new JSONObject().put("alarm_comment_id", String.valueOf(++seq)).put("alarm_id", alarm.getString("alarm_id"))
                .put("user_id", id(me)).put("description", r.get("description")).put("type", r.get("type"))
                .put("asset_id", r.get("asset_id")).put("alarm_date", r.get("alarm_date")).put("created_date", String.valueOf(now()))
                .put("media_path", r.file("media_path") != null ? server.storeMedia(r.file("media_path"), r.fileName("media_path")) : "")
                .put("thumbnail_path", r.file("thumbnail_path") != null ? server.storeMedia(r.file("thumbnail_path"), r.fileName("thumbnail_path")) : "");
        comments.add(c);
        JSONObject info = new JSONObject().put("description", c.getString("description")).put("comment_id", c.getString("alarm_comment_id"))
                .put("media_path", c.getString("media_path")).put("user_id", id(me)).put("alarm_id", alarm.getString("alarm_id"));
        for (JSONObject u : joined(alarm)) {
            if (u != me) {
                notify(u, "notification", "comment_on_alarm", me, alarm).put("comment_info", info);
            }
        }
        // Type 1 is an image and type 2 audio; only those also buzz the author's buddies.
        if ("1".equals(c.getString("type")) || "2".equals(c.getString("type"))) {
            for (JSONObject buddy : related("buddy", me)) {
                notify(buddy, "buzz", "1".equals(c.getString("type")) ? "comment_image" : "comment_audio", me, alarm).put("comment_info", info);
            }
        }
        return ok("Comment added").put("details", commentJson(c));
    }

    private JSONObject commentJson(JSONObject c) throws JSONException {
        JSONObject author = users.get(c.getString("user_id"));
        return copy(c, new JSONObject()).put("name", author.getString("name")).put("gender", author.getString("gender"))
                .put("special_profile", author.getString("special_profile")).put("is_shybird", "no")
                .put("image_thumb_path", author.getString("image_thumb_path"));
    }

    private JSONObject commentList(StandInServer.Request r) throws Exception {
        JSONObject alarm = alarm(r);
        long timestamp = toLong(r.get("timestamp"), 0);
        // Five comments unless size is given.
        int size = toInt(r.get("size"), 5);
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject c : comments) {
            if (c.getString("alarm_id").equals(alarm.getString("alarm_id"))) {
                all.add(c);
            }
        }
        JSONArray list = new JSONArray();
        boolean newer = !"old".equals(r.get("load_type"));
        // Walks from the newest and stops once size comments are taken.
        for (int i = all.size() - 1; i >= 0 && list.length() < size; i--) {
            long created = all.get(i).getLong("created_date");
            // timestamp 0 takes the newest; load_type old takes comments created before it,
            // anything else those created after.
            if (timestamp == 0 || (newer ? created > timestamp : created < timestamp)) {
                list.put(commentJson(all.get(i)));
            }
        }
        // count is every comment of the alarm, not the number returned.
        return ok("Comments").put("count", String.valueOf(all.size())).put("comments", list);
    }

    // ---- assets and media

    private JSONObject assets(StandInServer.Request r) throws Exception {
        JSONObject me = me(r);
        String modified = String.valueOf(started);
        JSONArray list = new JSONArray();
        JSONArray all = data.getJSONArray("assets");
        JSONArray done = achievements(me);
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            // achievement_id is a 1-based position in the achievements list, so 2 looks at the
            // second entry.
            int achievement = toInt(a.getString("achievement_id"), 0);
            // Open when marked open, when the user's level number reaches level_id (an unparsable
            // one counts as 99), or when the linked achievement is completed.
            boolean open = "open".equals(a.getString("type")) || (a.getString("level_id").length() > 0
                    && level(me.getInt("tictocs")).getInt("number") >= toInt(a.getString("level_id"), 99))
                    || (achievement > 0 && achievement <= done.length() && "yes".equals(done.getJSONObject(achievement - 1).getString("completed")));
            // An empty asset_id keeps every asset of the category.
            if (a.getString("category").equals(r.get("category")) && (r.get("asset_id").length() == 0 || a.getString("id").equals(r.get("asset_id")))) {
                list.put(copy(a, new JSONObject()).put("parent_id", "").put("status", "active").put("type", open ? "open" : "closed")
                        .put("file_path", server.baseUrl() + "/assets/" + a.getString("id") + ".zip"));
            }
        }
        return ok("Assets").put("last_modified_date", modified).put("list", new JSONObject().put("assets", list));
    }

    private JSONArray carousel() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray all = data.getJSONArray("carousel");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            list.put(copy(c, new JSONObject()).put("category", "home_carousel").put("status", "active")
                    .put("file_path", server.imageUrl(c.getString("image"))));
        }
        return list;
    }

    private JSONArray tutorials(String type) throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject all = data.getJSONObject("tutorials");
        for (Iterator<String> keys = all.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray images = all.getJSONArray(key);
            for (int i = 0; i < images.length() && (key.equals(type) || "all".equals(type)); i++) {
                list.put(new JSONObject().put("id", key + (i + 1)).put("name", key).put("category", "tutorial")
                        .put("sub_category", key).put("status", "active").put("file_path", server.imageUrl(images.getString(i))));
            }
        }
        return list;
    }

    private JSONObject upload(StandInServer.Request r) throws Exception {
        // Called only to fail for an unknown user.
        me(r);
        if (r.file("media_path") == null) {
            throw new Failure("No file");
        }
        String url = server.storeMedia(r.file("media_path"), r.fileName("media_path"));
        JSONObject out = ok("Uploaded").put("media_url", url);
        // A video gets a thumbnail named after the stored file, e.g. ".../abc.mp4" gives
        // "thumb-abc.mp4.png".
        if (r.get("media_type").startsWith("video") || r.fileType("media_path").startsWith("video")) {
            out.put("thumbnail_url", server.imageUrl("thumb-" + url.substring(url.lastIndexOf('/') + 1) + ".png"));
        }
        return out;
    }

    // ---- chat (messages kept here are the ones the server sends itself, e.g. the official welcome message; what users
    // write to each other goes over prosody, which archives it: ChatArchive)

    private JSONObject chatHistory(StandInServer.Request r) throws Exception {
        JSONObject me = me(r);
        // Starts with the messages the server itself sent between the two users.
        List<JSONObject> between = conversation(id(me), r.get("chat_buddy_id"));
        // A missing timestamp means no upper bound.
        long before = toLong(r.get("timestamp"), Long.MAX_VALUE);
        JSONObject buddy = users.get(r.get("chat_buddy_id"));
        if (buddy != null) {
            // the archive goes by prosody's time of arrival, a moment after the sender's ts
            for (JSONObject c : ChatArchive.messages(me.getString("chat_username"), me.getString("chat_password"),
                    buddy.getString("chat_username") + "@localhost", before == Long.MAX_VALUE ? 0 : before + 1)) {
                // A message stays hidden when the user removed it by chat_id or by timestamp.
                if (!removedChats.contains(id(me) + "|" + c.getString("chat_id"))
                        && !removedChats.contains(id(me) + "|" + c.getString("timestamp"))) {
                    between.add(c);
                }
            }
        }
        Collections.sort(between, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optLong("timestamp"), b.optLong("timestamp"));
            }
        });
        List<JSONObject> page = new ArrayList<JSONObject>();
        // Walks from the newest and keeps up to 20 older than before, putting each at the front so
        // the page stays oldest first.
        for (int i = between.size() - 1; i >= 0 && page.size() < 20; i--) {
            if (between.get(i).getLong("timestamp") < before) {
                page.add(0, between.get(i));
            }
        }
        return ok("History").put("list", new JSONArray(page));
    }

    private List<JSONObject> conversation(String a, String b) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : chats) {
            String from = c.getJSONObject("body").getString("sid");
            String to = c.getJSONObject("body").getString("rid");
            if ((from.equals(a) && to.equals(b)) || (from.equals(b) && to.equals(a))) {
                list.add(c);
            }
        }
        return list;
    }

    private void chatSummary(JSONObject item, JSONObject owner, JSONObject buddy) throws JSONException {
        List<JSONObject> between = conversation(id(owner), id(buddy));
        Integer count = unread.get(id(owner) + "|" + id(buddy));
        // Unread count from this buddy, 0 when none was ever saved.
        item.put("count", count == null ? 0 : count);
        if (!between.isEmpty()) {
            // The last message in the list order, which is the order of sending.
            JSONObject last = between.get(between.size() - 1);
            item.put("chat_id", last.getString("chat_id")).put("timestamp", last.getString("timestamp")).put("body", last.getJSONObject("body"));
        }
    }

    private int chatCount(JSONObject u) {
        int count = 0;
        for (Map.Entry<String, Integer> e : unread.entrySet()) {
            // The "|" after the id keeps user 12 from counting the keys of user 123.
            count += e.getKey().startsWith(id(u) + "|") ? e.getValue() : 0;
        }
        return count;
    }

    private JSONObject removeChats(StandInServer.Request r) throws Exception {
        List<String> ids = Arrays.asList(r.get("chat_ids").split(","));
        List<String> timestamps = Arrays.asList(r.get("timestamps").split(","));
        // prosody's archive keeps the messages: the ones the user removed are left out of the user's history
        for (String removed : (r.get("chat_ids") + "," + r.get("timestamps")).split(",")) {
            removedChats.add(id(me(r)) + "|" + removed);
        }
        // conversation returns a new list, so removing from chats inside this loop does not
        // disturb it.
        for (JSONObject c : conversation(id(me(r)), r.get("chat_buddy_id"))) {
            // the app names a message by its chat_id, or by its timestamp when it has none
            if ("yes".equals(r.get("delete_conversation")) || ids.contains(c.getString("chat_id"))
                    || timestamps.contains(c.getString("timestamp"))) {
                chats.remove(c);
            }
        }
        return ok("Messages removed");
    }

    private JSONObject chatCounts(StandInServer.Request r, boolean add) throws Exception {
        JSONObject me = me(r);
        // json_object is a JSON array of buddy_id and unread_count; updateCounts adds to the
        // stored count and resetCounts replaces it, e.g. stored 3 and unread_count 2 give 5 or 2,
        // never below 0.
        JSONArray counts = new JSONArray(r.get("json_object").length() > 0 ? r.get("json_object") : "[]");
        for (int i = 0; i < counts.length(); i++) {
            String key = id(me) + "|" + counts.getJSONObject(i).getString("buddy_id");
            int value = counts.getJSONObject(i).getInt("unread_count") + (add && unread.containsKey(key) ? unread.get(key) : 0);
            unread.put(key, Math.max(0, value));
        }
        return ok("Counts saved");
    }

    private JSONObject defaultMessage(StandInServer.Request r) throws Exception {
        // The local part of the chat address is the user id, as chat_username is the id:
        // "1006@localhost" gives user 1006.
        JSONObject to = user(r.get("toUserName").split("@")[0]);
        JSONObject from = user(data.getString("official_user_id"));
        long now = System.currentTimeMillis();
        // ts in the body is in milliseconds; the stored timestamp below is in seconds.
        JSONObject body = new JSONObject().put("type", "0").put("text", data.getString("default_chat_message")).put("alarmid", "")
                .put("simagepath", from.getString("image_path")).put("murl", "").put("rid", id(to)).put("ctype", "0")
                .put("ts", String.valueOf(now)).put("sid", id(from)).put("sname", from.getString("name"))
                .put("sgender", from.getString("gender")).put("special", from.getString("special_profile"))
                .put("thumbnail_path", "").put("blockbyme", "").put("whomiblock", "");
        chats.add(new JSONObject().put("chat_id", String.valueOf(++seq)).put("timestamp", String.valueOf(now / 1000)).put("body", body));
        String key = id(to) + "|" + id(from);
        // The recipient's unread count from the official user goes up by one.
        unread.put(key, (unread.containsKey(key) ? unread.get(key) : 0) + 1);
        return ok("Message sent");
    }

    // ---- notifications ("notification" feed and buddies' "buzz" feed)

    private JSONObject notify(JSONObject to, String feed, String type, JSONObject actor, JSONObject alarm) throws JSONException {
        // Returns the stored record, so callers can add fields such as comment_info that later
        // show in the list.
        JSONObject n = new JSONObject().put("notification_id", String.valueOf(++seq)).put("to", id(to)).put("feed", feed)
                .put("type", type).put("actor", id(actor)).put("notified_date", String.valueOf(now())).put("read_status", "no");
        if (alarm != null) {
            n.put("alarm_id", alarm.getString("alarm_id"));
        }
        notifications.add(n);
        return n;
    }

    private void dropNotifications(JSONObject to, String type, JSONObject actor) throws JSONException {
        for (Iterator<JSONObject> it = notifications.iterator(); it.hasNext(); ) {
            JSONObject n = it.next();
            // Removes every notification to that user of that type from that actor.
            if (n.getString("to").equals(id(to)) && n.getString("type").equals(type) && n.getString("actor").equals(id(actor))) {
                it.remove();
            }
        }
    }

    private int unreadNotifications(JSONObject u) throws JSONException {
        int count = 0;
        for (JSONObject n : notifications) {
            count += n.getString("to").equals(id(u)) && "no".equals(n.getString("read_status")) ? 1 : 0;
        }
        return count;
    }

    private JSONObject notificationList(StandInServer.Request r, String feed, String type, String notifier) throws Exception {
        JSONObject me = me(r);
        // historyOf runs first so that missed alarms have their notifications before listing.
        historyOf(me);
        Map<String, JSONObject> groups = new HashMap<String, JSONObject>();
        List<JSONObject> items = new ArrayList<JSONObject>();
        List<JSONObject> shown = new ArrayList<JSONObject>();
        long cursor = toLong(r.get("notification_id"), 0);
        long before = toLong(r.get("notified_date"), Long.MAX_VALUE);
        // Newest first.
        for (int i = notifications.size() - 1; i >= 0; i--) {
            JSONObject n = notifications.get(i);
            long id = n.getLong("notification_id");
            // A typed list also takes the chat_ variant, e.g. buddy_request lists
            // chat_buddy_request too.
            boolean typeMatches = type == null || type.equals(n.getString("type")) || ("chat_" + type).equals(n.getString("type"));
            // old keeps ids below the cursor, anything else ids above it; the notified_date bound
            // applies only to typed lists.
            if (!n.getString("to").equals(id(me)) || !n.getString("feed").equals(feed) || !typeMatches
                    || (notifier != null && notifier.length() > 0 && !notifier.equals(n.getString("actor")))
                    || (cursor > 0 && ("old".equals(r.get("load_type")) ? id >= cursor : id <= cursor))
                    || (type != null && n.getLong("notified_date") >= before)) {
                continue;
            }
            JSONObject item = groups.get(n.getString("type"));
            if (type == null && item != null) {
                // A repeated grouped type adds one to count and the actor to the first item's
                // notifier_info.
                item.put("count", item.getInt("count") + 1).getJSONArray("notifier_info").put(mini(users.get(n.getString("actor"))));
            } else {
                item = render(n, me);
                items.add(item);
                if (type == null && GROUPED.contains(n.getString("type"))) {
                    groups.put(n.getString("type"), item);
                }
            }
            shown.add(n);
        }
        // Every matching notification is marked read, also those outside the page returned; the
        // items keep the read_status they had.
        JSONObject out = page(ok("Notifications"), items, r, "notificationDetails");
        for (JSONObject n : shown) {
            n.put("read_status", "yes");
        }
        return out;
    }

    private JSONObject render(JSONObject n, JSONObject me) throws JSONException {
        JSONObject actor = users.get(n.getString("actor"));
        JSONObject item = new JSONObject().put("notification_id", n.getString("notification_id")).put("type", n.getString("type"))
                .put("notified_date", n.getString("notified_date")).put("read_status", n.getString("read_status")).put("count", 0)
                .put("mutual_buddies_count", mutual(me, actor).size()).put("notifier_info", new JSONArray().put(mini(actor)));
        for (String key : new String[]{"comment_info", "level_info", "buddy_info"}) {
            if (n.has(key)) {
                item.put(key, n.get(key));
            }
        }
        if (n.has("alarm_id")) {
            // A deleted alarm is still rendered, without its deleted flag.
            item.put("alarm_info", alarmJson(alarms.get(n.getString("alarm_id")), id(me)));
        }
        return item;
    }

    // ---- helpers

    private JSONObject me(StandInServer.Request r) throws Failure {
        return user(r.get("user_id"));
    }

    private JSONObject user(String id) throws Failure {
        JSONObject u = users.get(id);
        if (u == null) {
            // Every id-based lookup fails here for an unknown or missing id.
            throw new Failure("Unknown user " + id);
        }
        return u;
    }

    private JSONObject byUsername(String username) throws JSONException {
        for (JSONObject u : users.values()) {
            // Ignores case; the e-mail counts only when it is not empty, so users without e-mail
            // never match on "".
            if (u.getString("username").equalsIgnoreCase(username) || (u.getString("email").length() > 0 && u.getString("email").equalsIgnoreCase(username))) {
                return u;
            }
        }
        return null;
    }

    private static String id(JSONObject u) {
        // "" when the record has no user_id.
        return u.optString("user_id");
    }

    private static boolean active(JSONObject u) {
        return !"deleted".equals(u.optString("status"));
    }

    private static JSONArray ids(List<JSONObject> list) {
        JSONArray ids = new JSONArray();
        for (JSONObject u : list) {
            ids.put(id(u));
        }
        return ids;
    }

    private static JSONObject form(StandInServer.Request r, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String key : keys) {
            // Takes each key as r.get returns it.
            o.put(key, r.get(key));
        }
        return o;
    }

    private static JSONObject copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Shallow: nested objects and arrays are shared with the source.
            to.put(key, from.get(key));
        }
        return to;
    }

    private static JSONObject page(JSONObject out, List<JSONObject> all, StandInServer.Request r, String key) throws JSONException {
        // A size of 0, below 0 or unparsable becomes 20, a page below 1 becomes 1; e.g. 45 items,
        // size 20: page 2 gives items 20 to 39 and page "3", page 3 gives 40 to 44 and page "".
        int size = toInt(r.get("size"), 20);
        size = size > 0 ? size : 20;
        int page = Math.max(1, toInt(r.get("page"), 1));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        return out.put(key, new JSONArray(all.subList(from, to))).put("page", to < all.size() ? String.valueOf(page + 1) : "")
                .put("size", String.valueOf(size));
    }

    private static boolean contains(String text, String part) {
        // A null or empty part matches any text; text must not be null.
        return part == null || part.length() == 0 || text.toLowerCase().contains(part.toLowerCase());
    }

    private static boolean any(String filter) {
        // An empty filter counts as any.
        return filter.length() == 0 || "any".equalsIgnoreCase(filter) || "all".equalsIgnoreCase(filter);
    }

    private static int toInt(String s, int fallback) {
        try {
            // Trims first, so " 12 " gives 12; unparsable text gives the fallback.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long toLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long now() {
        // Seconds since the epoch, the unit of all stored dates.
        return System.currentTimeMillis() / 1000;
    }

    /** An update is available when the request's API version (from its path) is older than the current one. */
    private static JSONObject versionCheck(String version, String current) throws JSONException {
        String[] mine = version.split("\\."), latest = current.split("\\.");
        // Compares parts as numbers, missing parts as 0: "1.8" against "1.10" is 8 below 10, so an
        // update; "1.8" against "1.8.0" is equal, so none.
        for (int i = 0; i < Math.max(mine.length, latest.length); i++) {
            int a = i < mine.length ? Integer.parseInt(mine[i]) : 0, b = i < latest.length ? Integer.parseInt(latest[i]) : 0;
            if (a != b) {
                return a < b ? ok("A new version of Ralberex is available. Update now?") : fail("No update available");
            }
        }
        return fail("No update available");
    }

    static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("status", "success").put("message", message);
    }

    static JSONObject fail(String message) throws JSONException {
        // The message goes into the error array.
        return new JSONObject().put("status", "failure").put("error", new JSONArray().put(message));
    }
}
