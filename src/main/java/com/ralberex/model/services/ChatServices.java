/*
 * Keeps the chat state of an Android client. It sends one-to-one and group messages through an
 * XMPP connection listener, stores messages in the local Chat and ChatUser tables, and posts to a
 * web API for buddy lists, history, uploads, removals and count updates. Incoming one-to-one
 * messages wait in receivedCache and are stored one at a time, each finished insert starting the
 * next. Server history takes the same path through receivedServerCache and ends by reading the
 * local table again. Shared state is the in-memory lists mMessages and mGroupMessages, the user
 * fields loaded by getDetails, and the registered callback that tells the UI to redraw.
 */
package com.ralberex.model.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.chat.ChatAdapter;
import com.ralberex.app.chat.ChatFragment;
import com.ralberex.app.chat.ChatGalleryActivity;
import com.ralberex.app.chat.GroupChatAdapter;
import com.ralberex.model.CloudAdapter;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.XMPPMessages;
import com.ralberex.utils.RalberexStringUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.xmpp.GroupChatMessageListner;
import com.ralberex.utils.xmpp.XMPPConnectionListener;
import com.ralberex.utils.xmpp.XMPPMessageCache;
import com.ralberex.utils.xmpp.XMPPMessageListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks in this class mostly use byte code 100 for a successful web call, 101 for a failure
 * the server reports (with its parsed message), and 0 for local list or database updates. When no
 * JSON comes back at all, they pass the transport error code through with null data.
 */
public class ChatServices extends RalberexServices implements RalberexConstants{

    /**
     * Gets the answer from checkMessageTimeStamp: true when a row for the same day in the same
     * conversation already carries the day header flag, so the new message must not carry one too.
     */
    public static interface ItemCheckListener {
        public void setItemExist(boolean isExist);
    }

    /**
     * Every XMPP send, roster read and listener registration goes through this object. It stays
     * null until setXMMpConnectionListner is called. The send methods return early while it is
     * null, and the two listener setters dereference it without a check.
     */
    private XMPPConnectionListener mChat;
    /**
     * This user's chat login name, read from the "chatUserName" preference by getDetails. It is
     * written as the sender id of outgoing messages and as the logged-in user in every query, and
     * it stays null until getDetails has run.
     */
    private String userId = null;
    private String userName = "";
    private String isSpecial = "no";
    /**
     * The peer of the conversation now on screen, set by setUserPresentInActivity. It decides
     * whether a stored message counts as read and whether it is appended to mMessages, and it
     * fills m_member_user_id of every inserted Chat row.
     */
    private String currentChatUserId = "";
    private String gender = "";
    /**
     * The one-to-one conversation on screen, oldest first. getChatHistory puts older pages in
     * front at index 0, and new sent or received messages are appended at the end. getMessages
     * hands out this same list, not a copy.
     */
    public ArrayList<XMPPMessages> mMessages = new ArrayList<XMPPMessages>();
    /**
     * The group conversation on screen, filled by sendMessage, notifyMediaMessage and
     * chatMessageListner. setGroupMessages can replace the whole list object.
     */
    public ArrayList<XMPPMessages> mGroupMessages = new ArrayList<XMPPMessages>();
    public HashMap<String,XMPPMessages> mCurrentDownloadingMessages = new HashMap<>();
    /**
     * Group media messages this user sent, keyed by the timestamp string given to
     * sendMediaMessage. A second message with the same timestamp overwrites the first.
     */
    public HashMap<String,XMPPMessages> mGCHistory = new HashMap<String, XMPPMessages>();


    private String TAG = "ChatServices";
    public HashMap<String, ChatAdapter.VideoDownloaderHandler> handlerInstances = new HashMap<String, ChatAdapter.VideoDownloaderHandler>();
    public HashMap<String, GroupChatAdapter.VideoGroupDownloaderHandler> handlerGroupInstances= new HashMap<String, GroupChatAdapter.VideoGroupDownloaderHandler>();
    private Roster roster = null;
    private Context mContext;
    private String ralberexId = "";
    private Resources resources = null;
    /**
     * While true, group messages whose sender is this user are appended as they arrive, as during
     * a history replay. sendMessage and notifyMediaMessage set it to false for group chats; after
     * that, own messages that arrive are only appended when their type is "5". setMUCHistoryObject
     * sets it back to true.
     */
    private boolean isMUCChatHistory = true;


    /**
     * Only keeps the context and its resources. getDetails must run before userId is used, since
     * the constructor leaves it null.
     */
    public ChatServices(Context context){
        super(context);
        mContext = context;
        resources = context.getResources();
        userId = null;
        userName = "";
        currentChatUserId = "";
        gender = "";
    }


    /**
     * Call this before a group history replay so that this user's own messages in the replay are
     * added to mGroupMessages again.
     */
    public  void setMUCHistoryObject(){
        isMUCChatHistory = true;
    }

    /**
     * Reads the five profile preferences again on each call, so later sends pick up a changed
     * profile. gender falls back to "male" and the others to an empty string. sendMessage,
     * notifyMediaMessage, getChatHistory and both listeners call this themselves;
     * insertMediaMsgInDb and sendMediaMessage rely on an earlier call.
     */
    public void getDetails() {
        userName = SharedPreferencesUtils.readString(mContext, "name", "");
        userId = SharedPreferencesUtils.readString(mContext, "chatUserName", "");
        gender = SharedPreferencesUtils.readString(mContext, "gender", "male");
        ralberexId = SharedPreferencesUtils.readString(mContext, "ralberexId", "");
        isSpecial = SharedPreferencesUtils.readString(mContext, "isSpecialProfile", "");
    }

    /**
     * Builds the directory, a separator and the timestamp with an extension. For example,
     * timestamp "1500" under directory D gives D/1500.jpeg. The two methods below differ only in
     * the extension.
     */
    private String getImageFilePath(String timeStamp,File ralberexType) {
        return ""+ralberexType + File.separator + timeStamp + ".jpeg";
    }

    private String getVideoFilePath(String timeStamp,File ralberexType) {
        return ""+ralberexType + File.separator + timeStamp + ".mp4";
    }

    private String getAudioFilePath(String timeStamp,File ralberexType) {
        return ""+ralberexType + File.separator + timeStamp + ".mp3";
    }

    /**
     * Quotes a value for hand-built SQL. DatabaseUtils.sqlEscapeString wraps it in single quotes
     * and doubles any quote inside, so O'Neil becomes 'O''Neil'. A null value first turns into the
     * text "null" and so matches the literal 'null', not SQL NULL.
     */
    private static String sqlValue(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Turns the buddy list JSON into RalberexUser objects and hands the whole list to the callback
     * with code 100. A status other than "success" gives code 101 with the parsed failure message.
     * A JSONException at the top level, such as a missing "status", ends the parse without any
     * callback.
     */
    private void parseBuddyListResp(final JSONObject jObj,final RalberexServices.IServiceCallBack callBack) {
        ArrayList<RalberexUser> buddyList = new ArrayList<RalberexUser>();
        if (jObj != null) {
            try {
                int unreadCount = 0;
                final String status = jObj.getString("status");
                if (status.equalsIgnoreCase("success")) {
                    String page = jObj.getString("page");
                    String pageSize = jObj.getString("size");
                    final JSONArray buddyArray = jObj.getJSONArray("list");
                    if (buddyArray != null) {
                        // Each user is parsed inside its own try block. An entry that throws, for
                        // example a non-numeric "tictocs" making Integer.parseInt throw, is left
                        // out and the remaining users still load.
                        for (int i = 0; i < buddyArray.length(); i++) {
                            try {
                                final RalberexUser ralberexUser = new RalberexUser();
                                final JSONObject userObject = buddyArray.getJSONObject(i);
                                String userName = getValue(userObject, "name");
                                ralberexUser.setName(userName);
                                String userId = getValue(userObject, "user_id");
                                ralberexUser.setId(userId);
                                String gender = getValue(userObject, "gender");
                                // An empty gender is stored as "male", the same default getDetails
                                // uses for the logged-in user.
                                if (gender.length() == 0) {
                                    gender = "male";
                                }
                                ralberexUser.setGender(gender);
                                String specialProfile = getValue(userObject, "special_profile");
                                ralberexUser.setSpecialProfile(specialProfile);
                                String imagePath = getValue(userObject, "image_path");
                                ralberexUser.setImagePath(imagePath);
                                String city = getValue(userObject, "city");
                                ralberexUser.setCity(city);
                                String country = getValue(userObject, "country");
                                ralberexUser.setCountry(country);
                                String isBuddy = getValue(userObject, "is_buddy");
                                ralberexUser.setIsBuddy(isBuddy);
                                String isChatBuddy = getValue(userObject, "is_chat_buddy");
                                ralberexUser.setIsChatBuddy(isChatBuddy);
                                String chatUserName = getValue(userObject, "chat_username");
                                ralberexUser.setChatUserName(chatUserName);
                                String tictacs = getValue(userObject, "tictocs");
                                ralberexUser.setTictacs(Integer.parseInt(tictacs));
                                String rank = getValue(userObject, "rank");
                                // The count is reset for each user so that one buddy's unread
                                // number never carries over to the next one, which lacks a "count"
                                // key.
                                unreadCount = 0;
                                if (userObject.has("count")){
                                    unreadCount = getIntegerValue(userObject, "count");
                                }
                                // rank and snooze_count are only parsed when present and
                                // non-empty, so either may be missing without dropping the user.
                                if (rank != null && rank.length() > 0) {
                                    ralberexUser.setRank(Integer.parseInt(rank));
                                }
                                String snoozeCount = getValue(userObject, "snooze_count");
                                if (snoozeCount != null && snoozeCount.length() > 0) {
                                    ralberexUser.setSnoozeCount(Integer.parseInt(snoozeCount));
                                }

                                XMPPMessages xmppMsg = null;
                                // A last-message preview is built only when the entry has a "body"
                                // object; otherwise the user gets a null last message.
                                if (userObject.optJSONObject("body") != null) {
                                    xmppMsg = new XMPPMessages();
                                    final JSONObject xmppObject = userObject.getJSONObject("body");
                                    final String chatId = getValue(userObject, "chat_id");
                                    final String timeStamp = getValue(userObject, "timestamp");
                                    final String senderId = getValue(xmppObject, "sid");
                                    final String senderGender = getValue(xmppObject,"sgender");
                                    final String senderName = getValue(xmppObject, "sname");
                                    final String senderImagePath = getValue(xmppObject,"simagepath");
                                    final String chatMsg = getValue(xmppObject, "text");
                                    final String receiverId = getValue(xmppObject,"rid");
                                    final String chatType = getValue(xmppObject, "ctype");
                                    final String mediaUrl = getValue(xmppObject,"murl");
                                    final String alarmId = getValue(xmppObject, "alarmid");
                                    final String type = getValue(xmppObject, "type");
                                    xmppMsg.setChatId(chatId);
                                    xmppMsg.setSenderId(senderId);
                                    xmppMsg.setGender(senderGender);
                                    xmppMsg.setTimeStamp(timeStamp);
                                    xmppMsg.setSenderName(senderName);
                                    xmppMsg.setSenderImagePath(senderImagePath);
                                    xmppMsg.setMessage(chatMsg);
                                    xmppMsg.setReceiverId(receiverId);
                                    xmppMsg.setChatType(chatType);
                                    xmppMsg.setMediaPath(mediaUrl);
                                    xmppMsg.setAlarmId(alarmId);
                                    xmppMsg.setType(type);
                                    // The preview is marked unread exactly when the server reports
                                    // a positive unread count for this buddy. For example, count 3
                                    // gives isRead false and count 0 gives true.
                                    if (unreadCount > 0){
                                        xmppMsg.setIsRead(false);
                                    }else {
                                        xmppMsg.setIsRead(true);
                                    }
                                    xmppMsg.setDisplayDayTime("false");
                                    // The server timestamp is in seconds and is multiplied by 1000
                                    // for the date formatter. For example, 1500000000 becomes
                                    // 1500000000000 ms and then a yyyy-MM-dd day key. A
                                    // non-numeric timestamp throws and drops this user.
                                    xmppMsg.setCommonDate(getDateTimeStamp(Long.parseLong(timeStamp)*1000));
                                }
                                ralberexUser.setLastChatMessage(xmppMsg);
                                ralberexUser.setPageNumber(page);
                                ralberexUser.setChatCount(unreadCount);
                                ralberexUser.setPageSize(pageSize);
                                buddyList.add(ralberexUser);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The callback fires only when "list" was present, after all entries have
                        // been tried. An empty array still gives code 100 with an empty list.
                        if (callBack != null) {
                            callBack.jobDone((byte) 100, buddyList);
                        }
                    }
                } else {
                    final String message = parseFailureResponse(jObj);
                    if (callBack != null) {
                        callBack.jobDone((byte) 101, message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the paging and search parameters. When a JSON body comes back it is handed to
     * parseBuddyListResp. With no body, the callback gets the transport error code and null.
     */
    public void getBuddyList(final String userId,final String otherUserID,final String searchBuddy,final String page,final String size,final String type,final RalberexServices.IServiceCallBack callBack) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("other_user_id", otherUserID));
        params.add(new BasicNameValuePair("search_text", searchBuddy));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("size", size));
        params.add(new BasicNameValuePair("type", type));
        cloudAdapter.postData(mContext, "https://api.chat-service.example/app-v1.8/api/v1.8/buddy/me.json", params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {
                if (data != null) {
                    parseBuddyListResp(data, callBack);
                } else {
                    if (callBack != null) {
                        callBack.jobDone(error, null);
                    }
                }
            }
        });
    }

    /**
     * Stores the cached incoming message at index, then removes it and calls refreshChatCache for
     * the next one. This makes the queue drain strictly one message at a time. Callers pass 0, so
     * the entry removed is the same one that was just stored.
     */
    public void processCachedMsg(final int index) {
        insertChatMessageinDB(receivedCache.get(index).getMsg(),receivedCache.get(index).getxMsg(),receivedCache.get(index).getSenderId(),false,new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                // The size check keeps the remove from throwing if the cache was emptied while the
                // database insert was running.
                if (receivedCache != null && receivedCache.size() >0) {
                    receivedCache.remove(index);
                    refreshChatCache();
                }
            }
        });
    }

    /**
     * Stores one server history message at index, then removes it and continues with
     * refreshChatServerCache, passing the same paging timestamp and callback along the chain.
     */
    public void processServerCachedMsg(final int index,final String timeStamp,final RalberexServices.IServiceCallBack callBack,final boolean showDateonTop) {
        insertServerChatHistoryinDB(receivedServerCache.get(index),showDateonTop,new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                receivedServerCache.remove(index);
                refreshChatServerCache(timeStamp,callBack);
            }
        });
    }

    /**
     * Starts or continues the draining of receivedCache from the front. With an empty cache it
     * does nothing.
     */
    public void refreshChatCache() {
        if (receivedCache.size() > 0) {
            processCachedMsg(0);
        }
    }

    /**
     * When the server cache is empty, which includes the moment it has just been drained, the
     * conversation is read again from the local table through getChatHistory. That call uses the
     * userId and currentChatUserId fields, so the final result goes to the callback that started
     * the chain.
     */
    public void refreshChatServerCache(final String timeStamp,final RalberexServices.IServiceCallBack callBack) {
        if (receivedServerCache.size() > 0) {
            processServerCachedMsg(0,timeStamp,callBack,false);
        }else {
            getChatHistory(userId,currentChatUserId, timeStamp,callBack);
        }
    }

    /**
     * setXMMpConnectionListner must be called first; mChat is dereferenced without a null check
     * here and in the group variant below.
     */
    public void setXMMpMessageListner(XMPPMessageListener listener){
        mChat.registerMessageListener(listener);
    }
    public void setGroupChatMessageListener(GroupChatMessageListner listener) {mChat.registerGroupChatMessageListener(listener);}
    public void setXMMpConnectionListner(XMPPConnectionListener listener){
        this.mChat =listener;
    }

    /**
     * Starts as a no-op so that redraw notifications are harmless before a screen registers its
     * own callback. Registering null turns them off, because each call site checks for null.
     */
    private RalberexServices.IServiceCallBack callback = new RalberexServices.IServiceCallBack() {
        @Override
        public void jobDone(byte errorCode,Object object) {

        }
    };

    /**
     * Only one UI callback is held; registering a new one replaces the previous one.
     */
    public void registerDataUpdateCallback(RalberexServices.IServiceCallBack c) {
        this.callback = c;
    }
    public void setUserPresentInActivity(String userId) {
        this.currentChatUserId = userId;
    }

    /**
     * Appends the chat server domain from preferences to the id. For example, id "42" with domain
     * d gives "42@d". With no stored domain the result ends in "@".
     */
    public String getUserAddress(final String userId) {
        final String chatServerDomain = SharedPreferencesUtils.readString(mContext, "chat_server_domain", "");
        final StringBuffer sb = new StringBuffer();
        sb.append(userId);
        sb.append("@").append(chatServerDomain);
        return sb.toString();
    }

    /**
     * Deletes the peer's ChatUser row only; the Chat rows are left in place. Exceptions are
     * printed and swallowed.
     */
    public void deleteChatUserFromDb(final String userId) {
        try {
            String whereCaluse = "userId=" + sqlValue(userId);
            mDBAdapter.deleteData("ChatUser", whereCaluse, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method and the two below forward to the connection listener and do nothing while none
     * is set.
     */
    public void initConnection() {
        if (mChat != null) {
            mChat.initConnection(null);
        }
    }

    public void disConnect() {
        if (mChat != null) {
            mChat.disConnect();
        }
    }

    public void reconnectToServerInRegularInterval() {
        if (mChat != null) {
            mChat.reconnectToServerInRegularInterval();
        }
    }

    /**
     * Sends a text-type message. It serializes the message as JSON for the connection, then keeps
     * a local copy: for one-to-one it stores the copy in the database and the open conversation,
     * and for group it appends the copy to mGroupMessages. The incoming timestamp must be in
     * milliseconds, since it is cut to seconds for both the JSON and the local copy.
     */
    public void sendMessage(RalberexUser ralberexUser,XMPPMessages xmppMessage,String chatType) {
        try {
            if (mChat==null){
                LogUtils.verboseMsg(TAG+"Chat reinitalize :::::::::mchat is null:::::::::::::");
                return;
            }
            // Refreshes the sender fields so that sid, sname, sgender and special reflect the
            // current profile.
            getDetails();
            final JSONObject data = new JSONObject();
            data.put("type", xmppMessage.getType());
            data.put("text", xmppMessage.getMessage());
            data.put("alarmid", xmppMessage.getAlarmId());
            data.put("simagepath", xmppMessage.getSenderImagePath());
            data.put("murl", xmppMessage.getMediaPath());
            data.put("rid", xmppMessage.getReceiverId());
            data.put("ctype", chatType);
            data.put("blockbyme", xmppMessage.getBlockedByMe());
            data.put("whomiblock", xmppMessage.getWhomIBlocked());
            // Integer division turns milliseconds into whole seconds. For example, "1500000000123"
            // becomes "1500000000". The receiving side parses this "ts" value as seconds.
            data.put("ts", "" +Long.parseLong(xmppMessage.getTimeStamp())/1000);
            data.put("sid", userId);
            data.put("sname", userName);
            data.put("sgender", gender);
            data.put("special", isSpecial);
            data.put("thumbnail_path", xmppMessage.getThumbPath());
            final String receiverId = xmppMessage.getReceiverId();
            // "0" is a one-to-one chat, "1" a group chat
            if (chatType == "0") {
                mChat.sendMessage(data.toString(),getUserAddress(xmppMessage.getReceiverId()));
            } else if (chatType == "1") {
                mChat.sendMessageToGroup(data.toString());
            }
            // When the receiver is the id stored under "ralberexId", a notification request is
            // also posted for this user through sendMessagetoRalberex.
            if (xmppMessage.getReceiverId().equalsIgnoreCase(ralberexId)){
                sendMessagetoRalberex(userId);
            }
            // The local copy is marked as sent by this user, already uploaded and read, and dated
            // with today's day key rather than the message's own date.
            final XMPPMessages xMsg = new XMPPMessages();
            xMsg.setType(xmppMessage.getType());
            xMsg.setMessage(xmppMessage.getMessage());
            // An empty timestamp is kept empty in the local copy instead of being parsed.
            if(xmppMessage.getTimeStamp().length() > 0){
                xMsg.setTimeStamp(""+Long.parseLong(xmppMessage.getTimeStamp())/1000);
            }else {
                xMsg.setTimeStamp("");
            }
            xMsg.setReceiverId(receiverId);
            xMsg.setAlarmId(xmppMessage.getAlarmId());
            xMsg.setSenderImagePath(xmppMessage.getSenderImagePath());
            xMsg.setMediaPath(xmppMessage.getMediaPath());
            xMsg.setBlockedByMe(xmppMessage.getBlockedByMe());
            xMsg.setWhomIBlocked(xmppMessage.getWhomIBlocked());
            xMsg.setThumbPath(xmppMessage.getThumbPath());
            xMsg.setSenderId(userId);
            xMsg.setIsSpecial(isSpecial);
            xMsg.setSender(true);
            xMsg.setSenderName(userName);
            xMsg.setCommonDate(getDateTimeStamp());
            xMsg.setFileUploaded(true);
            xMsg.setGender(gender);
            xMsg.setIsRead(true);
            xMsg.setDisplayDayTime(resources.getString(R.string.false_val));
            // For one-to-one, the peer's row in ChatUser is written first when a user object is
            // given, then the message is stored. With a null user only the message is stored.
            if (chatType == "0") {
                if (ralberexUser != null) {
                    //Insert User Data
                    ContentValues userCv = new ContentValues();
                    userCv.put("userId",ralberexUser.getId());
                    userCv.put("userName",ralberexUser.getName());
                    userCv.put("imagePath",ralberexUser.getImagePath());
                    userCv.put("gender",ralberexUser.getGender());
                    LogUtils.infoMsg("RalberexUser " + ralberexUser);
                    String whereClause = "userId=" +
                            sqlValue(ralberexUser.getId());
                    mDBAdapter.insert("ChatUser", whereClause,userCv,new DatabaseAdapter.OperationCountComplete() {
                        @Override
                        public void taskComplete(int data, byte resp) {

                        }
                    });
                 }
                // Passing currentChatUserId as the sender id makes the isPresent check in
                // insertChatMessageinDB pass. The copy is therefore appended to mMessages, and it
                // is marked read only while the "ChatFragment" preference is true.
                insertChatMessageinDB(data.toString(),xMsg,currentChatUserId,false);
            } else {
                // From here on, own group messages that arrive from the server are appended only
                // if their type is "5", because the local copy is already in mGroupMessages.
                isMUCChatHistory = false;
                // Types "6" and "7" are sent but not added to the group list, and for them no
                // redraw is signalled.
                if (!xmppMessage.getType().equalsIgnoreCase(
                        "6") && !xmppMessage.getType().equalsIgnoreCase(
                        "7")) {
                    xMsg.setDisplayDayTime(resources.getString(R.string.false_val));
                        mGroupMessages.add(xMsg);
                    if (callback != null) {
                        callback.jobDone((byte) 0,true);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores an outgoing media message before its upload finishes. Nothing is sent over the
     * connection here. The row has m_isfileuploaded "false", and the added flag keeps it out of
     * mMessages. The timestamp goes in unchanged, and insertChatMessageinDB reads it as seconds.
     * The sender fields come from the last getDetails call.
     */
    public void insertMediaMsgInDb(RalberexUser ralberexUser,XMPPMessages xmppMessage,String mediaUrl) {
        final JSONObject data = new JSONObject();
        try {
            data.put("type", xmppMessage.getType());
            data.put("text", xmppMessage.getMessage());
            data.put("alarmid", xmppMessage.getAlarmId());
            data.put("simagepath", xmppMessage.getSenderImagePath());
            data.put("murl", mediaUrl);
            data.put("rid", xmppMessage.getReceiverId());
            data.put("ctype", "0");
            data.put("thumbnail_path", xmppMessage.getThumbPath());
            data.put("ts", xmppMessage.getTimeStamp());
            data.put("sid", userId);
            data.put("sname", userName);
            data.put("sgender", gender);
            data.put("special", isSpecial);
            final String receiverId = xmppMessage.getReceiverId();

            final XMPPMessages xMsg = new XMPPMessages();
            xMsg.setType(xmppMessage.getType());
            xMsg.setMessage(xmppMessage.getMessage());
            xMsg.setTimeStamp(xmppMessage.getTimeStamp());
            xMsg.setReceiverId(receiverId);
            xMsg.setAlarmId(xmppMessage.getAlarmId());
            xMsg.setSenderImagePath(xmppMessage.getSenderImagePath());
            xMsg.setMediaPath(xmppMessage.getMediaPath());
            xMsg.setThumbPath(xmppMessage.getThumbPath());
            xMsg.setSender(true);
            xMsg.setSenderId(userId);
            xMsg.setIsSpecial(isSpecial);
            xMsg.setSenderName(userName);
            xMsg.setCommonDate(getDateTimeStamp());
            xMsg.setFileUploaded(false);
            xMsg.setGender(gender);
            xMsg.setIsRead(true);
            xMsg.setDisplayDayTime(resources.getString(R.string.false_val));

            // updateXmppMessage later finds this row by the same m_timestamp to fill in the
            // uploaded URL.
            insertChatMessageinDB(data.toString(),xMsg,currentChatUserId,true);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a media message once its URL is known. One-to-one goes to the peer's address, and
     * group goes to the room and is also recorded in mGCHistory. Without a connection it logs and
     * returns. This method writes the peer to ChatUser for one-to-one but writes no Chat row.
     */
    public void sendMediaMessage(RalberexUser ralberexUser,XMPPMessages xmppMessage,String mediaUrl,String chatType) {
        try {
            if (mChat==null){
                LogUtils.verboseMsg(TAG + "Chat reinitalize :::::::::mchat is null:::::::::::::");
                return;
            }
            final JSONObject data = new JSONObject();
            data.put("type", xmppMessage.getType());
            data.put("text", xmppMessage.getMessage());
            data.put("alarmid", xmppMessage.getAlarmId());
            data.put("simagepath", xmppMessage.getSenderImagePath());
            data.put("murl", mediaUrl);
            data.put("rid", xmppMessage.getReceiverId());
            data.put("ctype", chatType);
            data.put("thumbnail_path", xmppMessage.getThumbPath());
            data.put("ts", xmppMessage.getTimeStamp());
            data.put("sid", userId);
            data.put("sname", userName);
            data.put("sgender", gender);
            data.put("special", isSpecial);
            final String receiverId = xmppMessage.getReceiverId();
            if (chatType == "0") {
                mChat.sendMessage(data.toString(),getUserAddress(xmppMessage.getReceiverId()));
            } else if (chatType == "1") {
                LogUtils.infoMsg("Added to the list "+xmppMessage);
                // Keyed by the raw timestamp string, so a later message with the same timestamp
                // replaces the earlier entry.
                mGCHistory.put(xmppMessage.getTimeStamp(),xmppMessage);
                mChat.sendMessageToGroup(data.toString());
            }
            if (xmppMessage.getReceiverId().equalsIgnoreCase(ralberexId)){
                sendMessagetoRalberex(userId);
            }
            final XMPPMessages xMsg = new XMPPMessages();
            xMsg.setType(xmppMessage.getType());
            xMsg.setMessage(xmppMessage.getMessage());
            xMsg.setTimeStamp(xmppMessage.getTimeStamp());
            xMsg.setReceiverId(receiverId);
            xMsg.setAlarmId(xmppMessage.getAlarmId());
            xMsg.setSenderImagePath(xmppMessage.getSenderImagePath());
            xMsg.setMediaPath(xmppMessage.getMediaPath());
            xMsg.setThumbPath(xmppMessage.getThumbPath());
            xMsg.setSender(true);
            xMsg.setSenderId(userId);
            xMsg.setIsSpecial(isSpecial);
            xMsg.setSenderName(userName);
            xMsg.setCommonDate(getDateTimeStamp());
            xMsg.setFileUploaded(false);
            xMsg.setGender(gender);
            xMsg.setIsRead(true);
            xMsg.setDisplayDayTime(resources.getString(R.string.false_val));

            if (chatType == "0") {
                //Insert User Data
                 if (ralberexUser != null) {
                    ContentValues userCv = new ContentValues();
                    userCv.put("userId",ralberexUser.getId());
                    userCv.put("userName",ralberexUser.getName());
                    userCv.put("imagePath",ralberexUser.getImagePath());
                    userCv.put("gender",ralberexUser.getGender());
                    LogUtils.infoMsg("RalberexUser " + ralberexUser);
                    String whereClause = "userId=" + sqlValue(ralberexUser.getId());
                    mDBAdapter.insert("ChatUser", whereClause,userCv,new DatabaseAdapter.OperationCountComplete() {
                        @Override
                        public void taskComplete(int data, byte resp) {

                        }
                    });
                }
            } else {
                xMsg.setDisplayDayTime(resources.getString(R.string.false_val));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows an outgoing media message in the open conversation before it is sent. It appends a
     * sender-side copy marked not yet uploaded and signals a redraw. Nothing is written to the
     * Chat table here.
     */
    public void notifyMediaMessage(final XMPPMessages xmppMessage,final String chatType) {
        try {
            getDetails();
            final String receiverId = xmppMessage.getReceiverId();

            final XMPPMessages xMsg = new XMPPMessages();
            xMsg.setType(xmppMessage.getType());
            xMsg.setMessage(xmppMessage.getMessage());
            xMsg.setTimeStamp(xmppMessage.getTimeStamp());
            xMsg.setReceiverId(xmppMessage.getReceiverId());
            xMsg.setAlarmId(xmppMessage.getAlarmId());
            xMsg.setSenderImagePath(xmppMessage.getSenderImagePath());
            xMsg.setMediaPath(xmppMessage.getMediaPath());
            xMsg.setThumbPath(xmppMessage.getThumbPath());
            xMsg.setSenderId(userId);
            xMsg.setSender(true);
            xMsg.setSenderName(userName);
            xMsg.setCommonDate(getDateTimeStamp());
            xMsg.setFileUploaded(false);
            xMsg.setGender(gender);
            xMsg.setIsRead(true);
            xMsg.setDisplayDayTime(resources.getString(R.string.false_val));
            LogUtils.infoMsg("Data" + xMsg);

            // For one-to-one, the day header is shown only if no row of today's date in this
            // conversation already has it. The copy is appended inside the asynchronous check, so
            // it reaches mMessages only after the count query returns.
            if (chatType == "0") {
                checkMessageTimeStamp(getDateTimeStamp(),receiverId,userId,
                        new ItemCheckListener() {
                            @Override
                            public void setItemExist(boolean isExist) {
                                if (isExist) {
                                    xMsg.setDisplayDayTime(resources.getString(R.string.false_val));
                                } else {
                                    xMsg.setDisplayDayTime(resources.getString(R.string.true_val));
                                }
                                mMessages.add(xMsg);
                                if (callback != null) {
                                    callback.jobDone((byte) 0, true);
                                }
                            }
                        });
            } else {
                // Group media is appended at once with no day-header check, and own copies that
                // arrive afterwards are limited to type "5".
                isMUCChatHistory =false;
                xMsg.setDisplayDayTime(resources.getString(R.string.false_val));
                mGroupMessages.add(xMsg);
                if (callback != null) {
                    callback.jobDone((byte) 0, true);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Milliseconds since the epoch as a string. sendMessage expects this form before it divides by
     * 1000.
     */
    public String getCurrentTimeStamp() {
        return "" + System.currentTimeMillis();
    }

    /**
     * Today's day key as yyyy-MM-dd in the device's default time zone. Rows are grouped by this
     * value in m_commondate for day headers.
     */
    public String getDateTimeStamp() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date resultdate = new Date(System.currentTimeMillis());
        return dateFormat.format(resultdate);
    }

    /**
     * Same day key for a given time in milliseconds. Callers holding seconds multiply by 1000
     * first.
     */
    public String getDateTimeStamp(long inMillisSeconds) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date resultdate = new Date(inMillisSeconds);
        return dateFormat.format(resultdate);
    }

    /**
     * Variant without a completion callback, used for messages this user sends. Because dbComplete
     * is null, no unread broadcast is sent.
     */
    private void insertChatMessageinDB(String msg,XMPPMessages xMsg,String senderId,boolean added) {
        LogUtils.infoMsg("xmsg "+xMsg);
        insertChatMessageinDB(msg,xMsg, senderId,added, null);
    }

    /**
     * Marks a media message as uploaded once its URL is known. Every Chat row whose m_timestamp
     * equals the message's timestamp gets the URL, the type and m_isfileuploaded "true".
     */
    public void updateXmppMessage(final XMPPMessages xmppMessage,final String mediaUrl,final DatabaseAdapter.OperationComplete complete) {
        LogUtils.infoMsg("Inside task complete 1 chatservices "+xmppMessage.getTimeStamp()+" "+xmppMessage.getType());

            String whereClause = "m_timestamp=" + sqlValue(xmppMessage.getTimeStamp());
            final ContentValues values = new ContentValues();
            values.put("m_media_url", mediaUrl);
            values.put("m_type", xmppMessage.getType());
            values.put("m_isfileuploaded","true");
            mDBAdapter.insertUpdateOnCondition("Chat", whereClause,
                    values, complete);

    }

    /**
     * Stores one message in two asynchronous steps. First the day-header count is checked and the
     * message is put on screen. Then the row is inserted and its database id is written back into
     * the message. The timestamp must be numeric seconds: a non-numeric value throws
     * NumberFormatException out of this method before anything is stored.
     */
    private void insertChatMessageinDB(String msg,final XMPPMessages xMsg, final String senderId,final boolean added, final DatabaseAdapter.OperationComplete dbComplete) {
        boolean isPresent = true;
        if (!senderId.equalsIgnoreCase(currentChatUserId)){
            isPresent = false;
        }
        // A message is read only when the chat screen flag in preferences is true and the message
        // belongs to the open conversation. A message from anyone else, or one arriving while the
        // screen is closed, is stored as unread.
        boolean isRunning = SharedPreferencesUtils.readBoolean(mContext,
                "ChatFragment",false);
        if (isRunning && isPresent){
           xMsg.setIsRead(true);
        }else {
            xMsg.setIsRead(false);
        }
        final String date = getDateTimeStamp(Long.parseLong(xMsg.getTimeStamp())*1000);
        // The count query matches the pair in both directions, so a header set by either side on
        // the same day counts.
        checkMessageTimeStamp(date,senderId,userId,new ItemCheckListener() {
            @Override
            public void setItemExist(boolean isExist) {
                if (isExist) {
                    xMsg.setDisplayDayTime(resources.getString(R.string.false_val));
                } else {
                    xMsg.setDisplayDayTime(resources.getString(R.string.true_val));
                }
                // The message is appended only for the open conversation, and not when the caller
                // has already placed it, as insertMediaMsgInDb signals with added true.
                if (senderId.equalsIgnoreCase(currentChatUserId) && !added){
                    mMessages.add(xMsg);
                }

                // The redraw is signalled before the insert, so the list can update without
                // waiting for the database; the message id is filled in later.
                if (callback != null) {
                    callback.jobDone((byte) 0,true);
                }

                    try{
                        ContentValues values = new ContentValues();
                        values.put("m_type", xMsg.getType());
                        values.put("m_text", xMsg.getMessage());
                        values.put("m_sender_id", xMsg.getSenderId());
                        values.put("m_sender_image_path", xMsg.getSenderImagePath());
                        values.put("m_media_url", xMsg.getMediaPath());
                        values.put("m_sender_name", xMsg.getSenderName());
                        values.put("m_receiver_gender", xMsg.getGender());
                        values.put("m_alarm_id", xMsg.getAlarmId());
                        values.put("m_receiver_id", xMsg.getReceiverId());
                        values.put("m_timestamp", xMsg.getTimeStamp());
                        values.put("m_display_daytime", xMsg.getIsDisplayDayTime());
                        values.put("m_thumb_path",xMsg.getThumbPath());
                        values.put("m_is_sender",xMsg.isSender()+"");
                        values.put("m_commondate", xMsg.getCommonDate());
                        values.put("m_isread",xMsg.isRead()+"");
                        // Own messages keep their upload state, so pending media stays "false"
                        // until updateXmppMessage. Received rows are always stored as uploaded.
                        if (xMsg.isSender()){
                            values.put("m_isfileuploaded",xMsg.isFileUploaded()+"");
                        }else {
                            values.put("m_isfileuploaded","true");
                        }
                        values.put("m_logged_user_id", userId);
                        // The row is tagged with the conversation open at insert time.
                        // getChatUsersFromDB reads distinct values of this column.
                        values.put("m_member_user_id", currentChatUserId);
                        // The insert callback gets the new row id. Only the cached incoming path
                        // passes dbComplete; there an unread message triggers the unread broadcast
                        // before the queue moves on.
                        mDBAdapter.insert("Chat", null,values,new DatabaseAdapter.OperationCountComplete() {
                            @Override
                            public void taskComplete(int data, byte resp) {
                                xMsg.setMessageId(data);
                                LogUtils.infoMsg("Message id of current message in chat ---------- " + data + "  ");
                                if (dbComplete != null){
                                    if (!xMsg.isRead()){
                                        Intent updateIntent = new Intent("com.ralberex.alarm.unread");
                                        mContext.sendBroadcast(updateIntent);
                                    }
                                    dbComplete.taskComplete(null, (byte) 0);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
    }

    /**
     * Stores one message from server history. Every stored row is marked read and uploaded. The
     * day header is decided by the existing rows of the message's own date, or forced by
     * showDateonTop, which the caller sets for the first message of a fetched page.
     */
    private void insertServerChatHistoryinDB(final XMPPMessages xMsg,final boolean showDateonTop,final DatabaseAdapter.OperationComplete dbComplete) {
        final String date = getDateTimeStamp(Long.parseLong(xMsg.getTimeStamp())*1000);
        checkMessageTimeStamp(date,xMsg.getSenderId(),xMsg.getReceiverId(),new ItemCheckListener() {

            @Override
            public void setItemExist(boolean isExist) {
                // Without a forced header and with an existing header for that day, this row gets
                // none. Otherwise the older header flags of that date are cleared and this row
                // carries the header.
                if (isExist && !showDateonTop) {
                    xMsg.setDisplayDayTime(resources.getString(R.string.false_val));
                } else {
                    // The clearing uses the userId and currentChatUserId fields, while the check
                    // above used the message's own sender and receiver.
                    updateRecordMessageStamp(date,userId,currentChatUserId);
                    xMsg.setDisplayDayTime(resources.getString(R.string.true_val));
                }
                    try {
                        ContentValues values = new ContentValues();
                        values.put("m_type", xMsg.getType());
                        values.put("m_text", xMsg.getMessage());
                        values.put("m_sender_id", xMsg.getSenderId());
                        values.put("m_sender_image_path", xMsg.getSenderImagePath());
                        values.put("m_media_url", xMsg.getMediaPath());
                        values.put("m_sender_name", xMsg.getSenderName());
                        values.put("m_receiver_gender", xMsg.getGender());
                        values.put("m_alarm_id", xMsg.getAlarmId());
                        values.put("m_receiver_id", xMsg.getReceiverId());
                        values.put("m_timestamp", xMsg.getTimeStamp());
                        values.put("m_display_daytime", xMsg.getIsDisplayDayTime());
                        values.put("m_is_sender", xMsg.isSender() + "");
                        values.put("m_commondate", xMsg.getCommonDate());
                        values.put("m_isread", "true");
                        values.put("m_thumb_path",xMsg.getThumbPath());
                        values.put("m_isfileuploaded","true");
                        values.put("m_logged_user_id", userId);
                        values.put("m_member_user_id", currentChatUserId);
                        mDBAdapter.insert("Chat", null, values, new DatabaseAdapter.OperationCountComplete() {
                            @Override
                            public void taskComplete(int data, byte resp) {
                                xMsg.setMessageId(data);
                                if (dbComplete != null) {
                                    dbComplete.taskComplete(null, (byte) 0);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
    }


    /**
     * Shows a system notification for an incoming one-to-one message, unless its conversation is
     * open on screen. In that case nothing happens, not even the unread broadcast.
     */
    private void sendNotification(String msg,String senderId) {
        boolean isPresent = true;
        if (!senderId.equalsIgnoreCase(currentChatUserId)){
            isPresent = false;
        }
        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) mContext.getSystemService
                (Context.NOTIFICATION_SERVICE);
        boolean restoredText = SharedPreferencesUtils.readBoolean(mContext,
                "ChatFragment",false);
        if (restoredText && isPresent){

        }else {
            // The unread broadcast goes out before the JSON is parsed, so it is sent even when the
            // payload is malformed and no notification is shown.
            Intent updateIntent = new Intent("com.ralberex.alarm.unread");
            mContext.sendBroadcast(updateIntent);
            try {
                final JSONObject data = new JSONObject(msg);
                final String message = data.getString("text");
                final String senderName = data.getString("sname");
                final String messageType = data.getString("type");
                String text = message;
                // Media types get a localized label instead of their text. Type "0" keeps the
                // text, and any type not listed also keeps the raw text.
                if (messageType.equalsIgnoreCase("0")) {
                    text = data.getString("text");
                }else if (messageType.equalsIgnoreCase("3")) {
                    text = mContext.getString(R.string.wink);
                }else if (messageType.equalsIgnoreCase("1")) {
                    text = mContext.getString(R.string.image);
                }else if (messageType.equalsIgnoreCase("2")) {
                    text = mContext.getString(R.string.audio);
                } else if (messageType.equalsIgnoreCase("4")) {
                    text = mContext.getString(R.string.alarm);
                }else if (messageType.equalsIgnoreCase("8")) {
                    text = mContext.getString(R.string.video);
                }
                final Bundle bundle = new Bundle();
                bundle.putString("userChatName", senderId);
                bundle.putString("userName", senderName);
                bundle.putString("chatMessage", msg);
                Intent intent = new Intent(mContext, ChatFragment.class);
                final RalberexUser ralberexUser = new RalberexUser();
                ralberexUser.setId(senderId);
                ralberexUser.setUserName(senderName);
                intent.putExtra("Bundle", ralberexUser);
                // Tapping the notification opens the home activity with type "chat"; the activity
                // itself decides which conversation to show.
                final Intent chatIntent = new Intent(mContext, RalberexHomeActivity.class);
                chatIntent.putExtra("type", "chat");
                chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                chatIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and only
                // updates its extras, so a tap leads to the same screen whichever notification it
                // was.
                PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                        chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                int smallIcon;
                // Devices below Lollipop use the app icon as the small icon.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    smallIcon = R.drawable.app_icon;
                }else {
                    smallIcon = R.drawable.iconnotifi;
                }
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(mContext)
                                .setSmallIcon(smallIcon)
                                .setContentTitle(senderName)
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(text))
                                .setContentText(text);
                mBuilder.setContentIntent(contentIntent);
                mBuilder.setAutoCancel(true);
                mBuilder.setSound(Uri.parse("android.resource://com.ralberex/" + R.raw.ralberex));
                // The fixed id 4 makes each new chat notification replace the previous one instead
                // of stacking.
                mNotificationManager.notify(4, mBuilder.build());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads up to 30 messages of a one-to-one conversation from the Chat table and puts them in
     * front of mMessages, oldest first. The callback gets the number of rows loaded. When the
     * query returns null, the call falls back to the server history for the same page.
     */
    public void getChatHistory(final String logged_user,final String other_user_id,final String timeStamp,final RalberexServices.IServiceCallBack callback){
        String where_clause = "";
        String select_query = "";
        getDetails();
        // A non-null timestamp asks for the page before it: only rows strictly older than it, in
        // either direction. The comparison is on the quoted column text.
        if (timeStamp != null){
            where_clause = " where (" + "m_sender_id"
                    + "=" + sqlValue(logged_user) + " and " + "m_receiver_id"
                    + "=" + sqlValue(other_user_id) + " and " + "m_timestamp"
                    + "<" + sqlValue(timeStamp) +")" + " or (" + "m_sender_id"
                    + "=" + sqlValue(other_user_id) + " and " + "m_receiver_id"
                    + "=" + sqlValue(logged_user) + " and " + "m_timestamp"
                    + "<" + sqlValue(timeStamp) + ")";
        }
        else {
            // A null timestamp means a fresh load, so the open list is cleared before the newest
            // page is added.
            mMessages.clear();
            where_clause = " where (" + "m_sender_id"
                    + "=" + sqlValue(logged_user) + " and " + "m_receiver_id"
                    + "=" + sqlValue(other_user_id) + ")" + " or (" + "m_sender_id"
                    + "=" + sqlValue(other_user_id) + " and " + "m_receiver_id"
                    + "=" + sqlValue(logged_user) + ")" ;
        }

        // The inner query takes the newest 30 rows and the outer query puts them oldest first. For
        // example, with 100 matching rows this returns rows 71 to 100 in ascending order.
        select_query = RalberexStringUtils.getString("Select * from (Select * from Chat~ order by m_timestamp DESC limit 30) order by m_timestamp ASC",
                where_clause);
        LogUtils.infoMsg("select_query === " + select_query);
        mDBAdapter.getData(select_query, new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                if (data != null) {
                    LogUtils.verboseMsg("Data " + data);
                    final ArrayList<XMPPMessages> historyMessages = new ArrayList<XMPPMessages>();
                    if (!data.isEmpty()) {
                        for (int i = 0; i < data.size(); i++) {
                        final XMPPMessages messages = new XMPPMessages();

                            messages.setMessageId(Integer.parseInt(data.get(i).get("ID")));
                            messages.setType(data.get(i).get("m_type"));
                            messages.setSenderId(data.get(i).get("m_sender_id"));
                            messages.setMessage(data.get(i).get("m_text"));
                            messages.setTimeStamp(data.get(i).get("m_timestamp"));
                            messages.setReceiverId(data.get(i).get("m_receiver_id"));
                            messages.setAlarmId(data.get(i).get("m_alarm_id"));
                            messages.setSenderImagePath(data.get(i).get("m_sender_image_path"));
                            messages.setMediaPath(data.get(i).get("m_media_url"));
                            messages.setSenderName(data.get(i).get("m_sender_name"));
                            messages.setDisplayDayTime(data.get(i).get("m_display_daytime"));
                            messages.setThumbPath(data.get(i).get("m_thumb_path"));
                            messages.setIsRead(Boolean.parseBoolean(data.get(i).get("m_isread")));
                            messages.setFileUploaded(Boolean.parseBoolean(data.get(i).get("m_isfileuploaded")));
                            if (Boolean.parseBoolean(data.get(i).get("m_isfileuploaded"))){
                                messages.setProgress(100);
                            }else {
                                messages.setProgress(0);
                            }

                            // Any stored value other than the "true" string resource makes the row
                            // a received message.
                            if (data.get(i).get("m_is_sender").equalsIgnoreCase(mContext.getString(R.string.true_val))){
                                messages.setSender(true);
                               historyMessages.add(messages);
                            }else {
                                messages.setSender(false);
                                historyMessages.add(messages);
                            }
                            LogUtils.verboseMsg("Latest messages size = " + messages);
                        }
                        // Prepending at index 0 keeps the list oldest first when an older page
                        // comes in after a newer one.
                        mMessages.addAll(0,historyMessages);
                   }else {
                        LogUtils.infoMsg("No data available*************");
                    }
                    // An empty result still calls back, with 0, which tells the caller there is
                    // nothing older.
                    if (callback != null){
                        callback.jobDone((byte)0,historyMessages.size());
                    }
                }else {
                    // The server fallback only runs when a callback is given and uses the stored
                    // user fields, not the arguments of this call.
                    if (callback != null){
                        if (timeStamp==null){
                            getChatHistoryFromServer(userId,currentChatUserId,null,callback);
                        }else {
                            getChatHistoryFromServer(userId,currentChatUserId,timeStamp,callback);
                        }
                     }
                }
        }});
    }


    /**
     * Deletes every Chat row between the two users in either direction. The in-memory lists are
     * left as they are, and nothing happens when there is no database adapter.
     */
    public void deleteChatHistory(final String logged_user,final String other_user_id,final DatabaseAdapter.OperationComplete operationComplete){

        String where_clause = "";

        where_clause = "(" + "m_sender_id"
                + "=" + sqlValue(logged_user) + " and " + "m_receiver_id"
                + "=" + sqlValue(other_user_id) + ")" + " or (" + "m_sender_id"
                + "=" + sqlValue(other_user_id) + " and " + "m_receiver_id"
                + "=" + sqlValue(logged_user) + ")" ;

        if (mDBAdapter != null) {
            mDBAdapter.deleteData("Chat", where_clause, null, operationComplete);
        }
    }

    /**
     * Only logs the distinct conversation ids found in the Chat table; nothing is returned.
     */
    public void getChatUsersFromDB(){
        String select_query = "SELECT DISTINCT m_member_user_id FROM Chat";
        mDBAdapter.getData(select_query, new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                LogUtils.verboseMsg("Data ::" + data);
            }
        });
    }


    /**
     * Collects the image messages (type '1') of one conversation for the gallery. A null query
     * result calls nothing back, and an empty one calls back with null.
     */
    public void getChatMediaFiles(final String logged_user,final String other_user_id,final ChatGalleryActivity.IGalleryCallback callback){
        String where_clause = "";
        where_clause = " where (" + "m_sender_id"
                + "=" + sqlValue(logged_user) + " and " + "m_receiver_id"
                + "=" + sqlValue(other_user_id) + " and " + "m_type"
                +"='1') or (" + "m_sender_id"
                + "=" + sqlValue(other_user_id) + " and " + "m_receiver_id"
                + "=" + sqlValue(logged_user) + " and " + "m_type"
                +"='1')" ;
        final String select_query = "Select * from Chat" + where_clause ;
        LogUtils.infoMsg("select_query === " + select_query);
        mDBAdapter.getData(select_query, new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                if (data != null) {
                    if (!data.isEmpty()) {
                        final ArrayList<String> urlTimeStamps = new ArrayList<String>();
                        for (int i = 0; i < data.size(); i++) {
                            final String url = data.get(i).get("m_media_url");
                            // uploaded files are referenced by timestamp, local ones by their path
                            if (url.startsWith("https://")|| url.startsWith("http://")){
                                urlTimeStamps.add(data.get(i).get("m_timestamp"));
                            }else {
                                urlTimeStamps.add(data.get(i).get("m_media_url"));
                            }
                        }
                        callback.setUrlTimeStamps(urlTimeStamps);
                    } else {
                        LogUtils.infoMsg("No data available*************");
                        callback.setUrlTimeStamps(null);
                    }
                }
            }
        });
}


    /**
     * Maps each roster JID to 1 when its presence type is available and to 0 otherwise, such as
     * unavailable. It returns null when there is no roster or anything throws, for example while
     * the connection listener is unset.
     */
    public HashMap<String, Integer> getBuddyList() {
        try {
            Roster roster = mChat.getRoster();
            if (roster != null) {
                Collection<RosterEntry> entries = roster.getEntries();
                HashMap<String, Integer> mUserStatus = new HashMap<String, Integer>();
                for (RosterEntry entry : entries) {
                    Presence entryPresence = roster.getPresence(entry.getUser());
                    Presence.Type type = entryPresence.getType();
                    mUserStatus.put(entry.getUser(), type == Presence.Type.available ? 1 : 0);
                }
                return mUserStatus;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<XMPPMessages> getMessages() {
        return mMessages;
    }

    /**
     * Returns the roster name of the first entry whose JID is a prefix of the given id, so a full
     * id with a resource still matches its bare JID. It returns an empty string when nothing
     * matches or the lookup fails.
     */
    public String getNameFromId(String socialId) {
        try {
            Roster roster = mChat.getRoster();
            if (roster != null) {
                Collection<RosterEntry> entries = roster.getEntries();
                for (RosterEntry entry : entries) {
                    if (socialId.startsWith(entry.getUser())) {
                        return entry.getName();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public Roster getRosterObject() {
        Roster roster = mChat.getRoster();
        return roster;
    }

    public void addBuddy(String buddyId, String buddyName) {
        getUserAddress(buddyId);
        if (buddyName.trim().length() == 0) {
        }

    }

    /**
     * Unsubscribes from the buddy's full chat address. The connection listener must be set, since
     * mChat is used without a check.
     */
    public void removeBuddy(String buddyId) {
        final String bId = getUserAddress(buddyId);
        mChat.unSubscribeRequests(bId);

    }

    /**
     * Reads one row of the conversation through getLastRecordData over an ascending list; which
     * row that call picks is up to the adapter. A null result calls back with null, while an empty
     * non-null result calls nothing back.
     */
    public void getLastChatRecord(final String logged_user,final String other_user_id, final RalberexServices.IServiceCallBack callback) {
        String where_clause = "";
        where_clause = " where (" + "m_sender_id"
                + "=" + sqlValue(logged_user) + " and " + "m_receiver_id"
                + "=" + sqlValue(other_user_id) + ") or (" + "m_sender_id"
                + "=" + sqlValue(other_user_id) + " and " + "m_receiver_id"
                + "=" + sqlValue(logged_user) + ")";
        final String select_query = RalberexStringUtils.getString("Select * from Chat~ order by m_timestamp ASC",
                where_clause);
        LogUtils.infoMsg("select_query === " + select_query);
        mDBAdapter.getLastRecordData(select_query, new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                if (data != null) {
                    if (!data.isEmpty()) {
                        final XMPPMessages messages = new XMPPMessages();
                        messages.setType(data.get(0).get("m_type"));
                        messages.setSenderId(data.get(0).get("m_sender_id"));
                        messages.setMessage(data.get(0).get("m_text"));
                        messages.setTimeStamp(data.get(0).get("m_timestamp"));
                        messages.setReceiverId(data.get(0).get("m_receiver_id"));
                        messages.setAlarmId(data.get(0).get("m_alarm_id"));
                        messages.setSenderImagePath(data.get(0).get("m_sender_image_path"));
                        messages.setMediaPath(data.get(0).get("m_media_url"));
                        messages.setSenderName(data.get(0).get("m_sender_name"));
                        messages.setDisplayDayTime(data.get(0).get("m_display_daytime"));
                        messages.setIsRead(Boolean.parseBoolean(data.get(0).get("m_isread")));
                        messages.setThumbPath(data.get(0).get("m_thumb_path"));
                        if (data.get(0).get("m_is_sender").equalsIgnoreCase(mContext.getString(R.string.true_val))) {
                            messages.setSender(true);
                        } else {
                            messages.setSender(false);
                        }
                        if (callback != null) {
                            callback.jobDone((byte)0,messages);
                        }
                    }
                } else {
                    LogUtils.infoMsg("No data available*************");
                    if (callback != null) {
                        callback.jobDone((byte)0,null);
                    }
                }
            }
        });
    }

    /**
     * Turns off the day header on every row of the given date between the two users in either
     * direction, so a newly stored row can carry the only header for that day.
     */
    private void updateRecordMessageStamp(final String date,final String senderId,final String recieverId){
        final String trueValue = "true";
        final String whereClause ="(m_commondate="+sqlValue(date)+" and m_display_daytime='"+trueValue
                +"' and m_receiver_id="+sqlValue(senderId)+" and m_sender_id="+sqlValue(recieverId)+") or (m_commondate="
                +sqlValue(date)+" and m_display_daytime='"+trueValue+"' and m_receiver_id="+sqlValue(recieverId)
                +" and m_sender_id="+sqlValue(senderId)+")";
        final ContentValues contentValues = new ContentValues();
        contentValues.put("m_display_daytime", "false");
        mDBAdapter.insertUpdateOnCondition("Chat", whereClause,contentValues,new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                LogUtils.verboseMsg("====  Data Updated ========= ");
            }
        });
    }

    /**
     * Marks as read, in both directions, every message of the pair whose m_isread equals the given
     * status. Passing "false" therefore marks the whole conversation read. The update runs without
     * a completion callback.
     */
    public void updateReadChatRecord(final String logged_user, final String other_user_id,final String status,final RalberexServices.IServiceCallBack callback) {
        final XMPPMessages messages = new XMPPMessages();
        String where_clause = "";
        where_clause = "(" + "m_sender_id"
                + "=" + sqlValue(logged_user) + " and " + "m_receiver_id"
                + "=" + sqlValue(other_user_id) + " and " + "m_isread"
                + "=" + sqlValue(status) + ") or (" + "m_sender_id"
                + "=" + sqlValue(other_user_id) + " and " + "m_receiver_id"
                + "=" + sqlValue(logged_user) + " and " + "m_isread"
                + "=" + sqlValue(status) + ")";
        ContentValues values = new ContentValues();
        values.put("m_isread", "true");
        mDBAdapter.insertUpdateOnCondition("Chat", where_clause,
                values, null);
    }

    /**
     * Counts unread rows across all conversations in the Chat table, not just the open one, and
     * passes the number to countComplete.
     */
    public void unreadMessageCount(final DatabaseAdapter.OperationCountComplete countComplete) {
        String status = "false";
        String where_clause = "";
        where_clause = " where " + "m_isread"
                + "=" + "\'" + status + "\'";
        String select_query = "Select * from Chat" + where_clause ;
        mDBAdapter.getDataCount(select_query,countComplete);

    }

    /**
     * Counts rows of the pair, in either direction, on the given day that already carry the day
     * header. It reports true for any positive count. For example, one earlier header row that day
     * gives true, so the new message gets no header.
     */
    private void checkMessageTimeStamp(String date,String senderId,String recieverId,final ItemCheckListener itemCheckListener) {
        final String where_clause = " where (" + "m_commondate"
                + "=" + sqlValue(date) + " and "
                + "m_display_daytime" +
                "=" + "\'" +"true"+ "\'" + " and "
                + "m_receiver_id" +
                "=" + sqlValue(senderId) + " and "
                + "m_sender_id" +
                "=" + sqlValue(recieverId) +")"
                + " or (" + "m_commondate"
                + "=" + sqlValue(date) + " and "
                + "m_display_daytime" +
                "=" + "\'" +"true"+ "\'" + " and "
                + "m_receiver_id" +
                "=" + sqlValue(recieverId) + " and "
                + "m_sender_id" +
                "=" + sqlValue(senderId) +")" ;
        String select_query = "Select * from Chat" + where_clause ;
        mDBAdapter.getDataCount(select_query, new DatabaseAdapter.OperationCountComplete() {
            @Override
            public void taskComplete(int data, byte resp) {
                final int length = data;
                if (length > 0) {
                    itemCheckListener.setItemExist(true);
                } else {
                    itemCheckListener.setItemExist(false);
                }
            }
        });
    }

    /**
     * Uploads a local file as multipart form data with the user id, the file under the given MIME
     * type, and the media type. The result in the response depends on the MIME type. A StringBody
     * encoding failure is printed and the upload is not sent.
     */
    public void uploadMedia(final String userId, final String storedPath, final String contentType, final String mimeType, final String thumbPath, final RalberexServices.IServiceCallBack callBack) {
        final MultipartEntity signUpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
                Charset.forName("UTF-8"));
        try {
            signUpEntity.addPart("user_id", new StringBody(userId, "text/plain", Charset.forName("UTF-8")));
            final FileBody fileBody = new FileBody(new File(storedPath), mimeType);
            signUpEntity.addPart("media_path", fileBody);
            signUpEntity.addPart("media_type", new StringBody(contentType));
            switch (mimeType) {
                case "video/*":
                    break;
                default:
                    break;
            }
            cloudAdapter.postMultipart(mContext, "https://api.chat-service.example/app-v1.8/api/v1.8/chat/upload.json",
                    signUpEntity, new CloudAdapter.JSONCallback() {
                @Override
                public void getJsonData(byte error, JSONObject jObj) {
                    if (jObj != null) {
                        String thumbPath = "";
                        try {
                            if (jObj.getString("status").equalsIgnoreCase("success")) {
                                String uploadedUrl;
                                switch (mimeType) {
                                    case "video/*": {
                                        // videos report both the media and the thumbnail url
                                        uploadedUrl = jObj.getString("media_url");
                                        if (jObj.has("thumbnail_url")) {
                                            thumbPath = jObj.getString("thumbnail_url");
                                        }
                                        // Video results go back as a two-item list: the media URL
                                        // first, then the thumbnail URL, or an empty string when
                                        // the response has none.
                                        final ArrayList<String> paths = new ArrayList<String>();
                                        paths.add(uploadedUrl);
                                        paths.add(thumbPath);
                                        if (callBack != null) {
                                            callBack.jobDone((byte) 100, paths);
                                        }
                                        break;
                                    }
                                    case "image/jpeg":
                                    case "audio/mp3":
                                        uploadedUrl = jObj.getString("media_url");
                                        if (callBack != null) {
                                            callBack.jobDone((byte) 100, uploadedUrl);
                                        }
                                        break;
                                    // Any other MIME type ends with no callback, even after a
                                    // successful upload.
                                    default:
                                        break;
                                }
                            } else {
                                final String message = parseFailureResponse(jObj);
                                if (callBack != null) {
                                    callBack.jobDone((byte) 101, message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (callBack != null) {
                            callBack.jobDone(error, null);
                        }
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the message from the open list by equality and deletes its row by database id. A
     * message that was never stored keeps its default id, which then goes into the delete. Without
     * a database adapter, neither step runs.
     */
    public void deleteChatRecord(final XMPPMessages message, final DatabaseAdapter.OperationComplete operationComplete) {
        String whereClause = "ID= '" + message.getMessageId() + "'";
        if (mDBAdapter != null) {
            mMessages.remove(message);
            mDBAdapter.deleteData("Chat", whereClause, null, operationComplete);
        }
    }

    /**
     * Posts the given user id to the default-message endpoint; the response is ignored.
     */
    public void sendMessagetoRalberex(final String userId) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("toUserName", userId));
        cloudAdapter.postData(mContext,
                "https://api.chat-service.example/app-v1.8/api/v1.8/notification/sendDefaultMessage.json", params,
                new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject data) {

            }
        });
    }

    /**************** Cache Handlers ***************/

    public ArrayList<XMPPMessageCache> receivedCache = new ArrayList<XMPPMessageCache>();

    /**
     * Server history messages waiting to be stored. getChatHistoryFromServer fills it and
     * processServerCachedMsg empties it from the front.
     */
    public ArrayList<XMPPMessages> receivedServerCache = new ArrayList<>();

    /**
     * Receives group chat messages and adds them to mGroupMessages according to the sender. A
     * redraw with true is signalled after every message, including own messages that were not
     * added.
     */
    public GroupChatMessageListner chatMessageListner = new GroupChatMessageListner() {
        @Override
        public void getMessage(final XMPPMessages message) {
            getDetails();
            // Own messages are marked as sent by this user, and a media path starting with "http"
            // counts as already uploaded.
            if (message.getSenderId().equalsIgnoreCase(ChatServices.this.userId)) {
                message.setSender(true);
                final String mediaPath = message.getMediaPath();
                if (mediaPath != null && mediaPath.length()>0 && mediaPath.startsWith("http")){
                    message.setFileUploaded(true);
                }

                // Own messages are added when their type is "5" with non-empty text, or, during a
                // history replay, for any type other than "5". For example, an own type "0"
                // message is added only while isMUCChatHistory is true.
                if (message.getType().equalsIgnoreCase("5")||isMUCChatHistory){
                    if (!message.getMessage().equalsIgnoreCase("")||!message.getType().equalsIgnoreCase("5"))
                        mGroupMessages.add(message);
                }
            } else {
                //Check the type
                String path = null;
                // For received media, a local target path is built from the timestamp and the
                // received-files directory for that kind.
                switch (message.getType()) {
                    case "1":
                        path = getAudioFilePath(message.getTimeStamp(), RalberexConstants.RALBEREX_IMAGE_RECEIVED_DIRECTORY);

                        break;
                    case "8":
                        path = getAudioFilePath(message.getTimeStamp(), RalberexConstants.RALBEREX_VIDEO_RECEIVED_DIRECTORY);
                        break;
                    case "2":
                        path = getAudioFilePath(message.getTimeStamp(), RalberexConstants.RALBEREX_AUDIO_RECEIVED_DIRECTORY);
                        break;
                    default:
                        break;
                }
                if (path != null && path.length()>0 && path.startsWith("http")){
                    message.setFileUploaded(true);
                    message.setProgress(100);
                }
                // Messages from other members are added whatever their type.
                message.setSender(false);
                mGroupMessages.add(message);
                LogUtils.infoMsg("Received "+message);
                // A received message with empty text first calls back with the sender's id instead
                // of true.
                if (message.getMessage().equalsIgnoreCase("")) {
                    if (callback != null) {
                        callback.jobDone((byte) 0, message.getSenderId());
                    }
                }
            }

            if (callback != null) {
                callback.jobDone((byte) 0,true);
            }
        }

        @Override
        public void sentMessage(XMPPMessages message) {

        }
    };

    /**
     * Receives one-to-one messages. The JSON body becomes a received message, which is queued in
     * receivedCache, announced with a notification and written to ChatUser. A JSONException, such
     * as a missing key, drops the message before it is queued.
     */
    public XMPPMessageListener messageListener = new XMPPMessageListener() {

        @Override
        public void getMessage(String name, String message) {
            String senderId = null;
            try {
                ChatServices.this.getDetails();
                // The sender id is the JID part before "@"; for example, "42@d/res" gives "42".
                senderId = name.substring(0, name.indexOf("@"));
                final JSONObject data = new JSONObject(message);
                LogUtils.infoMsg("RECEIVE" + message + " UserId == " + userId + " SenderId == " + senderId);
                final String senderName = data.getString("sname");
                // "ts" is in seconds, as sendMessage writes it, and is multiplied by 1000 only to
                // build the day key.
                final long msgReceived = Long.parseLong(data.getString("ts"));
                final XMPPMessages xMsg = new XMPPMessages();
                xMsg.setType(data.getString("type"));
                xMsg.setSenderId(senderId);
                xMsg.setMessage(data.getString("text"));
                xMsg.setSender(false);
                xMsg.setTimeStamp("" + msgReceived);
                xMsg.setReceiverId(ChatServices.this.userId);
                xMsg.setAlarmId(data.getString("alarmid"));
                xMsg.setSenderImagePath(data.getString("simagepath"));
                xMsg.setMediaPath(data.getString("murl"));
                xMsg.setSenderName(senderName);
                xMsg.setCommonDate(getDateTimeStamp(msgReceived * 1000));
                xMsg.setDisplayDayTime(resources.getString(R.string.false_val));

                // The raw JSON text is kept with the parsed message, and processCachedMsg passes
                // both to the database insert.
                receivedCache.add(new XMPPMessageCache(message, xMsg, senderId));
                sendNotification(message, senderId);
                //Insert User Data
                ContentValues userCv = new ContentValues();
                userCv.put("userId", xMsg.getSenderId());
                userCv.put("userName", xMsg.getSenderName());
                userCv.put("imagePath", xMsg.getSenderImagePath());
                userCv.put("gender", xMsg.getGender());
                LogUtils.infoMsg("RalberexUser " + xMsg.getSenderName());
                String whereClause = "userId=" + sqlValue(xMsg.getSenderId());
                // Once the sender is written to ChatUser, the unread broadcast lets other screens
                // refresh their counts.
                mDBAdapter.insert("ChatUser", whereClause, userCv, new DatabaseAdapter.OperationCountComplete() {
                    @Override
                    public void taskComplete(int data, byte resp) {
                        Intent updateIntent = new Intent("com.ralberex.alarm.unread");
                        mContext.sendBroadcast(updateIntent);
                    }
                });
                // a message that comes while an earlier one is still being stored waits for it (processCachedMsg goes on)
                if (receivedCache.size() == 1) {
                    ChatServices.this.refreshChatCache();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };


    /**
     * Fetches one page of history from the server, queues every parsed message in
     * receivedServerCache and starts storing them one by one. The chain ends in getChatHistory,
     * which puts the stored page on screen.
     */
    public void getChatHistoryFromServer(final String userId, final String chatBuddyId,final String timeStamp, final RalberexServices.IServiceCallBack callBack) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("chat_buddy_id", chatBuddyId));
        // A null timestamp is sent as an empty value, which asks for the newest page.
        if (timeStamp == null){
            params.add(new BasicNameValuePair("timestamp", ""));
        }else {
            params.add(new BasicNameValuePair("timestamp", timeStamp));
        }
        cloudAdapter.postData(mContext, "https://api.chat-service.example/app-v1.8/api/v1.8/chat/history.json",params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject jObj) {
                try {
                    if (jObj != null) {
                        final String status = jObj.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            try {
                                JSONArray chatList = jObj.getJSONArray("list");
                                    if (chatList != null && chatList.length() >0){
                                    for (int i = 0; i < chatList.length(); i++) {
                                        try {
                                            XMPPMessages xmppMsg = new XMPPMessages();
                                            JSONObject chatObject = chatList.getJSONObject(i);
                                            final String chatId = getValue(chatObject, "chat_id");
                                            final JSONObject xmppObject = chatObject.getJSONObject("body");
                                            final String senderId = getValue(xmppObject, "sid");
                                            final String gender = getValue(xmppObject, "sgender");
                                            final String messageTimeStamp = getValue(chatObject, "timestamp");
                                            final String senderName = getValue(xmppObject, "sname");
                                            final String senderImagePath = getValue(xmppObject, "simagepath");
                                            final String chatMsg = getValue(xmppObject, "text");
                                            final String receiverId = getValue(xmppObject, "rid");
                                            final String chatType = getValue(xmppObject, "ctype");
                                            final String mediaUrl = getValue(xmppObject, "murl");
                                            final String alarmId = getValue(xmppObject, "alarmid");
                                            final String type = getValue(xmppObject, "type");
                                            final String thumbPath = getValue(xmppObject, "thumbnail_path");
                                            xmppMsg.setChatId(chatId);
                                            xmppMsg.setSenderId(senderId);
                                            // Only messages whose sid equals the given user id are
                                            // marked as sent by this user; others keep the
                                            // default.
                                            if (senderId.equalsIgnoreCase(userId)) {
                                                xmppMsg.setSender(true);
                                            }
                                            xmppMsg.setGender(gender);
                                            xmppMsg.setTimeStamp(messageTimeStamp);
                                            xmppMsg.setSenderName(senderName);
                                            xmppMsg.setSenderImagePath(senderImagePath);
                                            xmppMsg.setMessage(chatMsg);
                                            xmppMsg.setReceiverId(receiverId);
                                            xmppMsg.setChatType(chatType);
                                            xmppMsg.setMediaPath(mediaUrl);
                                            xmppMsg.setAlarmId(alarmId);
                                            xmppMsg.setType(type);
                                            xmppMsg.setIsRead(true);
                                            xmppMsg.setDisplayDayTime("false");
                                            xmppMsg.setFileUploaded(true);
                                            xmppMsg.setThumbPath(thumbPath);
                                            xmppMsg.setCommonDate(getDateTimeStamp(Long.parseLong(messageTimeStamp)*1000));
                                            receivedServerCache.add(xmppMsg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The first stored message of the page is forced to carry the
                                    // day header; the rest of the chain passes false.
                                    processServerCachedMsg(0,timeStamp,callBack,true);
                                }else {
                                    // An empty list reports 101 with the count 0, which tells the
                                    // caller there is no more history.
                                    callBack.jobDone((byte)101,0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            parseFailureResponse(jObj);
                            callBack.jobDone((byte)101,0);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.jobDone(error, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server to remove messages by chat id and timestamp, or the whole conversation
     * through delete_conversation. The local rows are not touched here. On success the callback
     * gets the server's message with code 100.
     */
    public void removeChat(String userId, String chatBuddyId,String chatid,String timestamp,String deleteConversation,final RalberexServices.IServiceCallBack callBack) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("chat_buddy_id", chatBuddyId));
        params.add(new BasicNameValuePair("chat_ids", chatid));
        params.add(new BasicNameValuePair("timestamps", timestamp));
        params.add(new BasicNameValuePair("delete_conversation", deleteConversation));
        cloudAdapter.postData(mContext, "https://api.chat-service.example/app-v1.8/api/v1.8/chat/remove.json"
                , params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject jObj) {
                try {
                    if (jObj != null) {
                        final String status = jObj.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            try {
                                final String message = jObj.getString("message");
                                callBack.jobDone((byte)100,message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            final String message = parseFailureResponse(jObj);
                            callBack.jobDone((byte)101,message);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.jobDone(error, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Passes the row and where clause to the database adapter without a completion callback.
     */
    public void insertAssetDatatoDB(String tableName,String whereClause,ContentValues contentValues){
      mDBAdapter.insert(tableName,whereClause,contentValues,null);
    }

    /**
     * Removes inactive and deleted assets from both the Wink and the Ringtone tables.
     */
    public void deleteAssetDataFromDB(){
        String whereClause = "asset_status='inactive' or asset_status ='deleted'";
        mDBAdapter.deleteData("Wink",whereClause,null,null);
        mDBAdapter.deleteData("Ringtone", whereClause,null,null);
    }


    /**
     * A level of -10 skips the update. Otherwise every Wink and Ringtone row tied to that level
     * gets asset_type "open".
     */
    public void updateAssetStatusbyLevel(int levelNumber) {
        if (levelNumber != -10) {
            String where_clause = "asset_level_id=" + "'" + levelNumber + "'";
            final ContentValues values = new ContentValues();
            values.put("asset_type", "open");
            mDBAdapter.insertUpdateOnCondition("Wink", where_clause,
                    values, null);
            mDBAdapter.insertUpdateOnCondition("Ringtone", where_clause,
                    values, null);
        }
    }

    /**
     * Same as the level update, but matched by achievement id, again with -10 skipping it.
     */
    public void updateAssetStatusbyAchievement(int achievementNumber) {
        if (achievementNumber != -10) {
            String where_clause = "asset_achievement_id=" + "'" + achievementNumber + "'";
            final ContentValues values = new ContentValues();
            values.put("asset_type", "open");
            mDBAdapter.insertUpdateOnCondition("Wink", where_clause,
                    values, null);
            mDBAdapter.insertUpdateOnCondition("Ringtone", where_clause,
                    values, null);
        }
    }

    /**
     * Posts the counts JSON under the id from the "userId" preference, not the chat login name. On
     * success the callback gets the server's message with code 100.
     */
    public void updateChatCounts(final String object,final RalberexServices.IServiceCallBack callBack) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        final String id = SharedPreferencesUtils.readString(mContext, "userId", "");
        params.add(new BasicNameValuePair("user_id", id));
        params.add(new BasicNameValuePair("json_object", object));
        cloudAdapter.postData(mContext, "https://api.chat-service.example/app-v1.8/api/v1.8/chat/updateCounts.json"
                , params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject jObj) {
                try {
                    if (jObj != null) {
                        final String status = jObj.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            try {
                                final String message = jObj.getString("message");
                                callBack.jobDone((byte)100,message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            final String message = parseFailureResponse(jObj);
                            callBack.jobDone((byte)101,message);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.jobDone(error, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same request shape as updateChatCounts, sent to the reset endpoint.
     */
    public void resetChatCount(final String object,final RalberexServices.IServiceCallBack callBack) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        final String id = SharedPreferencesUtils.readString(mContext, "userId", "");
        params.add(new BasicNameValuePair("user_id", id));
        params.add(new BasicNameValuePair("json_object", object));
        cloudAdapter.postData(mContext, "https://api.chat-service.example/app-v1.8/api/v1.8/chat/resetCounts.json"
                , params, new CloudAdapter.JSONCallback() {
            @Override
            public void getJsonData(byte error, JSONObject jObj) {
                try {
                    if (jObj != null) {
                        final String status = jObj.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            try {
                                final String message = jObj.getString("message");
                                callBack.jobDone((byte)100,message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            final String message = parseFailureResponse(jObj);
                            callBack.jobDone((byte)101,message);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.jobDone(error, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the live group list, so changes made here show up for every holder.
     */
    public ArrayList<XMPPMessages> getGroupMessages() {
        return mGroupMessages;
    }

    /**
     * Clears the list in place, so holders of the returned list see it empty.
     */
    public void clearGroupMessages(){
        mGroupMessages.clear();
    }

    /**
     * Replaces the list object. Holders of the previous list keep the old one and no longer see
     * new messages.
     */
    public void setGroupMessages(ArrayList<XMPPMessages> mGroupMessages) {
        this.mGroupMessages = mGroupMessages;
    }



}
