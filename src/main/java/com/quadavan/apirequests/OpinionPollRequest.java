/*
 * Converts an opinion poll activity between its server JSON and ActivityData. buildActivity fills
 * an OpinionPollConfig with the poll text, display flags and options. toJson builds the answer
 * request from the option the user selected. applyResponses writes the option values sent back by
 * the server onto the existing PollOption objects, matching them by option id.
 */
package com.quadavan.apirequests;

import com.quadavan.activity.JsonValueReader;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollConfig;
import com.quadavan.activity.opinionpoll.pojos.PollOption;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.ActivityUtils;
import com.quadavan.utils.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpinionPollRequest {

    /**
     * Only buildActivity reads it; toJson and applyResponses work without it.
     */
    private String jsonData;

    public OpinionPollRequest() {

    }

    public OpinionPollRequest(String jsonString) {
        jsonData = jsonString;
    }

    /**
     * A missing data or options key, or a data or option entry that is not an object, throws
     * instead of returning a partial activity.
     */
    public ActivityData buildActivity() throws JSONException {
        ActivityData activityData = new ActivityData();
        OpinionPollConfig opinionPollData = new OpinionPollConfig();
        JSONObject obj = new JSONObject(jsonData);
        String activityType = JsonValueReader.getString(obj, "activityType");
        activityData.setActivityType(ActivityUtils.parseActivityType(activityType));
        JSONObject opinionPollJson = (JSONObject) obj.get("data");
        String activityId = JsonValueReader.getString(opinionPollJson, "id");
        String campaignId = JsonValueReader.getString(opinionPollJson, "campaignId");
        int allUsers = JsonValueReader.getInt(opinionPollJson, "allUsersFlag");
        // The data id is stored as the campaign id and campaignId as the activity id. toJson maps
        // them back the same way, so the request carries activityId and campaignId with their
        // original values.
        activityData.setCampaignId(activityId);
        activityData.setActivityId(campaignId);
        activityData.setAllUsersFlag(allUsers);
        String activityTag = JsonValueReader.getString(opinionPollJson, "messageId");
        activityData.setActivityTag(activityTag);
        String name = JsonValueReader.getString(opinionPollJson, "opinionPollName");
        opinionPollData.setName(name);
        String title = JsonValueReader.getString(opinionPollJson, "title");
        opinionPollData.setTitle(title);
        String thankYouMsg = JsonValueReader.getString(opinionPollJson, "thankyouMessage");
        opinionPollData.setThankYouMessage(thankYouMsg);
        String submitBtnTitle = JsonValueReader.getString(opinionPollJson, "submitTitle");
        opinionPollData.setSubmitTitle(submitBtnTitle);

        // allowSkip arrives as a numeric string, and only 1 enables the skip button.
        int shouldAllowSkipBtn = JsonValueReader.getIntFromString(opinionPollJson, "allowSkip");
        boolean fullScreen = JsonValueReader.getBoolean(opinionPollJson, "fullscreen");
        boolean floatBtn = JsonValueReader.getBoolean(opinionPollJson, "floatButton");
        opinionPollData.setAllowSkip(shouldAllowSkipBtn == 1);
        opinionPollData.setFullScreen(fullScreen);
        opinionPollData.setFloatButton(floatBtn);

        String question = JsonValueReader.getString(opinionPollJson, "opinionPollQuestion");
        opinionPollData.setQuestion(question);
        int optionSelectionType = JsonValueReader.getIntFromString(opinionPollJson, "chartType");
        opinionPollData.setChartType(optionSelectionType);
        JSONArray jsonArray = opinionPollJson.getJSONArray("options");
        ArrayList<PollOption> pollOptions = new ArrayList<>();
        // Options keep the order the server sent them in.
        for (int i = 0; i < jsonArray.length(); i++) {
            PollOption pollOption = new PollOption();
            JSONObject option = (JSONObject) jsonArray.get(i);
            int pollOptionValue = JsonValueReader.getIntFromString(option, "optionValue");
            pollOption.setValue(pollOptionValue);
            String id = JsonValueReader.getString(option, "optionId");
            pollOption.setId(id);
            String label = JsonValueReader.getString(option, "optionLabel");
            pollOption.setLabel(label);
            pollOptions.add(pollOption);
        }
        opinionPollData.setOptions(pollOptions);
        activityData.setOpinionPollData(opinionPollData);
        return activityData;

    }

    /**
     * Any exception is printed, and the object built up to that point is returned.
     */
    public JSONObject toJson(ActivityData activityData) {
        JSONObject requestObj = null;
        try {
            requestObj = new JSONObject();
            requestObj.put("activityId", activityData.getCampaignId());
            requestObj.put("activityType", BKActivityTypes.ACTIVITY_OPINION_POLL.getValue());
            requestObj.put("campaignId", activityData.getActivityId());
            requestObj.put("allUsersFlag", activityData.getAllUsersFlag());
            JSONObject platform = new JSONObject();
            platform.put("platform", DeviceInfo.PLATFORM);
            platform.put("version", DeviceInfo.getSdkVersion());
            platform.put("deviceName", DeviceInfo.getModel());
            requestObj.put("platform", platform);
            JSONObject response = new JSONObject();
            final OpinionPollConfig config = activityData.getOpinionPollData();
            final ArrayList<PollOption> optionsArray = config.getOptions();
            int length = optionsArray.size();
            // Only the first selected option is sent, as opinion_id. When no option is selected,
            // the responses key is left out entirely.
            for (int i = 0; i < length; i++) {
                if (optionsArray.get(i).isSelected()) {
                    response.put("opinion_id", optionsArray.get(i).getId());
                    requestObj.put("responses", response);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestObj;
    }

    /**
     * Each returned option is matched to a local option by optionId, and its optionValue is parsed
     * into an int. Local options the server omits keep their values, and server ids with no local
     * match are ignored. A JSONException stops the update partway, leaving earlier matches
     * applied. A non-numeric value throws NumberFormatException, which this catch does not cover.
     */
    public void applyResponses(Object apiResponse, OpinionPollConfig pollConfig) {
        JSONObject responseObj;
        try {
            responseObj = new JSONObject(apiResponse.toString());
            JSONObject dataObj = responseObj.getJSONObject("data");
            JSONArray options = dataObj.getJSONArray("options");
            final ArrayList<PollOption> optionsArray = pollConfig.getOptions();
            for (int i = 0; i < options.length(); i++) {
                JSONObject options1 = (JSONObject) options.get(i);
                String label = options1.get("optionId").toString();
                String value = options1.get("optionValue").toString();
                for (int j = 0; j < optionsArray.size(); j++) {
                    PollOption pollOption = optionsArray.get(j);
                    if (label.equals(pollOption.getId()))
                        pollOption.setValue(Integer.parseInt(value));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
