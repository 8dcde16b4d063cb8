/*
 * Shows the user's upcoming social and group alarms from the local database and lets them share
 * one into the current chat. newInstance stores the chat partner, alarm id and chat type in static
 * fields, so every instance reads whatever the most recent call set. onCreateView wires the list
 * and adapter and then starts a two-level database load. The first query fetches alarms and a
 * nested query per alarm fetches its members. Each completed alarm is pushed to ShareAlarmAdapter.
 * Tapping a row turns that alarm into JSON, sends it through the app's chat service as an
 * XMPPMessages object and records a share analytics event.
 */
package com.ralberex.app.chat;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.XMPPMessages;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.RalberexStringUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareChatAlarmFragment extends Fragment implements
        View.OnClickListener, RalberexConstants,DatabaseConstants,CloudConstants {


    private BaseActivity mActivity;
    private static String otherUserId = "";
    private static String mGender = "";
    private static String chatType = "";
    private static String groupAlarmId = "";
    private static RalberexUser ralberexUser = null;
    private ListView mSocialAlamListView;
    private ShareAlarmAdapter shareAlarmAdapter;
    private View rootView = null;
    private String userProfilePath = "";

    /**
     * Only the activity is stored on the instance; the chat details go into static fields shared
     * by all instances.
     */
    public static ShareChatAlarmFragment newInstance(BaseActivity activity, RalberexUser chatUser, String mooId, String alarmId, String mType) {
        ralberexUser = chatUser;
        otherUserId = mooId;

        chatType = mType;
        groupAlarmId = alarmId;
        ShareChatAlarmFragment shareChat = new ShareChatAlarmFragment();
        shareChat.mActivity = activity;
        return shareChat;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Replaces the activity given to newInstance with the one this fragment is attached to,
        // which the later steps read from mActivity.
        mActivity = (BaseActivity) getActivity();
        rootView = inflater.inflate(
                R.layout.fragment_chat_share_alarm, container, false);

        // Order matters: initViews finds the ListView that initObjects attaches the adapter to.
        // retrieveAlarms must follow initObjects because its callbacks write into
        // shareAlarmAdapter.
        initViews();

        initObjects();

        retrieveAlarms();

        initListeners();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-binds rows so per-row state, such as the accepted or dimmed alpha, is redrawn when
        // the fragment returns.
        if (shareAlarmAdapter != null) {
            shareAlarmAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onClick(View view) {


    }

    private void initViews() {
        mSocialAlamListView = (ListView) rootView.findViewById(R.id.shareAlarmListView);
    }

    private void initListeners() {
        mSocialAlamListView.setOnItemClickListener(alarmClickListener);
    }

    private void initObjects() {

        // Read once here and attached to every message this fragment sends.
        userProfilePath = SharedPreferencesUtils.readString(mActivity, "profilePath", "");

        shareAlarmAdapter = new ShareAlarmAdapter(mActivity);

        mSocialAlamListView.setAdapter(shareAlarmAdapter);

    }
    AdapterView.OnItemClickListener alarmClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {


            RalberexAlarm item = (RalberexAlarm) shareAlarmAdapter.getItem(position);

            // The chat payload carries only these nine alarm fields. A JSONException is printed
            // and the message is still sent with whatever was added before it.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("alarmId", item.getAlarmId());
                jsonObject.put("alarmDate", item.getAlarmDate());
                jsonObject.put("alarmname", item.getName());
                jsonObject.put("category", item.getCategory());
                jsonObject.put("contenttype", item.getContentType());
                jsonObject.put("description", item.getDescription());
                jsonObject.put("privacy", item.getPrivacy());
                jsonObject.put("actual_alarm_date", item.getActualDate());
                jsonObject.put("time_zone",item.getTimeZone());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtils.verboseMsg("ShareAlarmID" + item.getAlarmId());

            sendMessage(jsonObject);

        }
    };

    public void sendMessage(JSONObject json) {
        try {

            XMPPMessages xmppMessage = new XMPPMessages();

            // Messages from this screen are sent with type "4".
            xmppMessage.setType("4");

            xmppMessage.setMessage(json.toString());

            xmppMessage.setSenderImagePath(userProfilePath);

            xmppMessage.setReceiverId(otherUserId);

            // The timestamp comes from the chat service, not the device clock read here.
            xmppMessage.setTimeStamp(mActivity.app.getChatServices().getCurrentTimeStamp());

            // In chat type "1" the message is tied to the group's alarm id from newInstance.
            // Otherwise it uses the shared alarm's own id, and a missing "alarmId" key makes
            // getString throw, so nothing is sent.
            if (chatType.equalsIgnoreCase("1")) {
                xmppMessage.setAlarmId(groupAlarmId);
            } else {
                xmppMessage.setAlarmId(json.getString("alarmId"));
            }


            xmppMessage.setMediaPath("");

            // send the message through the chat service
            mActivity.app.getChatServices().sendMessage(ralberexUser, xmppMessage,
                    chatType);
            String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
            String gender = SharedPreferencesUtils.readString(mActivity, "gender", "");
            String name = SharedPreferencesUtils.readString(mActivity, "chatUserName", "");

            // TextUtils.isEmpty treats both null and "" as empty, so either case logs a one-to-one
            // chat event instead of a group event.
            if (TextUtils.isEmpty(groupAlarmId)) {
                BKRalberexUserInfo.createChatEvent("share", userId, gender, name);
            } else {
                BKRalberexUserInfo.createGroupChatEvent("share", userId, gender, name, groupAlarmId);
            }


        } catch (JSONException e) {

            e.printStackTrace();
        }
    }
    /**
     * Compares alarmDate as text, not as numbers. For timestamps with the same number of digits,
     * such as "1699999999" before "1700000000", this matches numeric order.
     */
    public class SortAlarmComparator implements Comparator<HashMap<String,String>> {

        @Override
        public int compare(HashMap<String, String> el1, HashMap<String, String> el2) {
            //TODO: check null values
            return el1.get("alarmDate").compareTo
                    (el2.get("alarmDate"));
        }
    };
    public void retrieveAlarms(){

        // Selects social or group alarms whose nextAlarmDate is at or after the current Unix time,
        // filled into the query template from a string of getCurrentTimeinUnixTimeStamp.
        String query = RalberexStringUtils.getString("select * from Alarm WHERE (category = 'social' or category = 'group') and nextAlarmDate>=~ ORDER BY alarmDate ASC",
                "" + RalberexAlarmUtils.getCurrentTimeinUnixTimeStamp()) ;

        mActivity.dbAdapter.getData(query,new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> data, byte operationState) {

                ArrayList<RalberexAlarm> alarms = new ArrayList<>();

                if(data != null){

                    // Re-sorts the rows in memory by alarmDate using SortAlarmComparator, after
                    // the query has already ordered them.
                    Collections.sort(data,new SortAlarmComparator());
                    LogUtils.infoMsg("Rows count " + data.size());

                    for(int i = 0; i < data.size(); i++){

                        HashMap<String, String> map = data.get(i);

                        // Every row must carry a numeric "id"; a non-numeric value throws
                        // NumberFormatException here.
                        int index = Integer.parseInt(map.get("id"));
                        String mAlarmId = map.get("alarmId");
                        String mAlarmName = map.get("alarmname");
                        String mDescription = map.get("description");
                        String mDoodleId = map.get("doodleid");
                        String mRingToneId = map.get("ringtoneid");
                        String mCategory = map.get("category");
                        String mAlarmDate = map.get("alarmDate");
                        String mNextAlarmDate = map.get("nextAlarmDate");
                        String mFrequency = map.get("frequeny");
                        String mSnoozeFrequency = map.get("snoozeinterval");
                        String mNoOfPeople = map.get("noOfPeople");
                        String mNoOfPeopleJoined = map.get("noOfPeopleJoined");
                        String mPrivacy = map.get("privacy");
                        String mUrl = map.get("url");
                        String mThumbnialPath = map.get("thumbnialPath");
                        String mStatus = map.get("status");
                        String mCreatedBy = map.get("createdBy");
                        String isSurpriseAlarm = map.get("isSurprise");
                        String mContentType = map.get("contenttype");
                        String mContentText = map.get("contenttext");
                        String mAlarmContentId = map.get("alarm_content_id");
                        String mSurpriseName = map.get("surprisename");
                        String mSurpriseDesc = map.get("surprisedesc");
                        String mVideoThumbnail = map.get("videoPath");
                        String mTimeZone = map.get("timezone");
                        String mActualDate = map.get("actualdate");

                        final RalberexAlarm alarm = new RalberexAlarm(mAlarmId, mRingToneId,
                                mDoodleId, mCategory, mAlarmName, mDescription,
                                mAlarmDate, mNextAlarmDate, mFrequency,
                                mSnoozeFrequency, mNoOfPeople, mNoOfPeopleJoined,
                                mPrivacy, mUrl, mThumbnialPath, mStatus,
                                mCreatedBy, index,mContentType,mContentText,
                                isSurpriseAlarm,mSurpriseName,mSurpriseDesc,
                                mVideoThumbnail, mTimeZone, mActualDate);

                        // For "lock" time zones both dates are replaced by the stored actual date
                        // converted from milliseconds to seconds. For example, 1700000000000 ms
                        // becomes "1700000000". Other rows keep their stored values.
                        if(mTimeZone.equalsIgnoreCase("lock")){
                            alarm.setAlarmDate((RalberexAlarmUtils.getActualDate(mActualDate).getTime()/1000) + "");
                            alarm.setNextAlarmDate((RalberexAlarmUtils.getActualDate(mActualDate).getTime()/1000) + "");
                        }else {
                            alarm.setAlarmDate(mAlarmDate);
                            alarm.setNextAlarmDate(mNextAlarmDate);
                        }

                        alarm.setAlarmContentId(mAlarmContentId);

                        // The alarm id is quoted and escaped with DatabaseUtils.sqlEscapeString
                        // before being placed in the member query.
                        String groupUsers = "select * from AlarmUser where alarmId ="
                                + DatabaseUtils.sqlEscapeString(String.valueOf(mAlarmId));

                        mActivity.dbAdapter.getData(groupUsers, new DatabaseAdapter.OperationComplete() {
                            @Override
                            public void taskComplete(ArrayList<HashMap<String, String>> data, byte operationState) {

                                // When the member query returns null, the alarm is still added
                                // below without a member list being set.
                                if(data != null) {

                                    ArrayList<RalberexUser> mGroupUsers = new ArrayList<RalberexUser>();

                                    for (int i = 0; i < data.size(); i++) {

                                        RalberexUser groupUsers = new RalberexUser();
                                        groupUsers.setUserName(
                                                data.get(i).get("userName"));
                                        groupUsers.setId(
                                                data.get(i).get("userId"));
                                        groupUsers.setIsCreator(
                                                data.get(i).get("isCreator"));
                                        groupUsers.setImageThumbPath(
                                                data.get(i).get("imagePath"));

                                        groupUsers.setIsShyBird(data.get(i).get("isShyBird"));
                                        groupUsers.setGender(data.get(i).get("gender"));
                                        groupUsers.setSpecialProfile(data.get(i).get("specialprofile"));

                                        groupUsers.setNotificationStatus(
                                                data.get(i).get("notifications"));
                                        groupUsers.setStatus(
                                                data.get(i).get("status"));

                                        mGroupUsers.add(groupUsers);
                                    }

                                    alarm.setGroupUsersList(mGroupUsers);

                                }


                                // The shared alarms list is handed to the adapter after every
                                // member query completes, so the list view refreshes once per
                                // alarm as it grows.
                                alarms.add(alarm);
                                shareAlarmAdapter.setAlarmData(alarms);

                            }
                        });


                    }
                }else{
                    LogUtils.infoMsg("Data empty");
                }

            }
        });

    }


}
