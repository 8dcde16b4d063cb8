/*
 * Converts survey activity JSON into ActivityData holding a Survey of questions and options, and
 * turns the answered survey back into a response JSON object. parseSurvey reads the top-level
 * activity type and the "data" object, then builds each question and, through parseOptions, its
 * options, with parseQuestionType choosing the question type. toJson walks the same questions,
 * keeps the selected options, and uses questionTypeCode to write each type as a number.
 * parseSurvey stores ids in placeholder on questions and in imageUrl on options, and toJson reads
 * those fields back as question_id and option_id, so the two methods must change together.
 */
package com.quadavan.apirequests;

import com.quadavan.activity.JsonValueReader;
import com.quadavan.activity.survey.SurveyTypes;
import com.quadavan.activity.survey.pojos.Survey;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.ActivityUtils;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyJsonConverter {

    /**
     * Raw activity JSON that parseSurvey reads; the no-argument constructor leaves it null.
     */
    private String activityJson;

    public SurveyJsonConverter() {

    }

    public SurveyJsonConverter(String activityJson) {
        this.activityJson = activityJson;
    }

    /**
     * A missing "activityType", "data" or "questions" key makes the org.json getters throw
     * JSONException, which reaches the caller; a "data" value that is not an object throws
     * ClassCastException at the cast.
     */
    public ActivityData parseSurvey() throws JSONException {
        ActivityData activityData = new ActivityData();
        ArrayList<SurveyQuestion> surveyQuestionsList = new ArrayList<SurveyQuestion>();

        JSONObject jsonObj = new JSONObject(activityJson);

        activityData.setActivityType(ActivityUtils.parseActivityType(jsonObj.getString("activityType")));
        JSONObject objData = (JSONObject) jsonObj.get("data");

        String id = JsonValueReader.getString(objData,"id");
        String campaignId = JsonValueReader.getString(objData,"campaignId");
        int allUsersFlag = JsonValueReader.getInt(objData,"allUsersFlag");
        // The JSON "id" is stored as the campaign id and "campaignId" as the activity id. toJson
        // writes the campaign id as "activityId" and the activity id as "campaignId", so the
        // incoming "campaignId" comes back under the same key and the incoming "id" comes back as
        // "activityId".
        activityData.setCampaignId(id);
        activityData.setActivityId(campaignId);
        activityData.setAllUsersFlag(allUsersFlag);
        String surveyId = JsonValueReader.getString(objData,"messageId");
        activityData.setActivityTag(surveyId);

        int allowSkip = JsonValueReader.getIntFromString(objData, "allowSkip");
        boolean fullScreen = JsonValueReader.getBoolean(objData, "fullscreen");
        boolean floatButton = JsonValueReader.getBoolean(objData, "floatButton");

        String startMessageTitle = JsonValueReader.getString(objData, "title");
        String endMessageTitle = JsonValueReader.getString(objData, "thankyouMessage");
        String startMessageDescription = JsonValueReader.getString(objData, "description");

        // The setters do not follow the JSON names: "title" becomes the description, "description"
        // becomes the title, an allowSkip of 1 sets active, "fullscreen" sets started and
        // "floatButton" sets skipped.
        Survey surveyData = new Survey();
        surveyData.setDescription(startMessageTitle);
        surveyData.setThankYouMessage(endMessageTitle);
        surveyData.setTitle(startMessageDescription);
        surveyData.setActive(allowSkip == 1);
        surveyData.setStarted(fullScreen);
        surveyData.setSkipped(floatButton);

        JSONArray objQuestionsArray = objData.getJSONArray("questions");
        // Each question keeps its id in the placeholder, its text in helpText and its
        // "freeFormCommentLabel" in imageUrl; toJson reads the placeholder back as question_id.
        for (int surveyIndex = 0; surveyIndex < objQuestionsArray.length(); surveyIndex++) {
            JSONObject objTemp = (JSONObject) objQuestionsArray.get(surveyIndex);
            SurveyQuestion objMCQ = new SurveyQuestion();

            objMCQ.setPlaceholder(JsonValueReader.getString(objTemp, "questionId"));

            // parseQuestionType throws if "questionType" is not a decimal integer or falls outside
            // the enum's index range.
            objMCQ.setType(parseQuestionType(JsonValueReader.getString(objTemp, "questionType")));
            // "isRequired" is stored as the question's position, and only when the key is present.
            if(objTemp.has("isRequired")){
                int mandatory = JsonValueReader.getIntFromString(objTemp, "isRequired");
                objMCQ.setPosition(mandatory);
            }

            objMCQ.setHelpText(JsonValueReader.getString(objTemp, "question"));

            objMCQ.setImageUrl(JsonValueReader.getString(objTemp, "freeFormCommentLabel"));

            // Questions without an "optionSet" get no options set here; toJson writes a response
            // array only for questions whose options are not null.
            if(objTemp.has("optionSet")){
                JSONObject optionsObj = (JSONObject) objTemp.get("optionSet");
                JSONArray objOptionsArray = optionsObj.getJSONArray("options");
                objMCQ.setOptions(parseOptions(objOptionsArray));
            }

            surveyQuestionsList.add(objMCQ);

        }
        surveyData.setQuestions(surveyQuestionsList);
        activityData.setSurveyData(surveyData);

        return activityData;
    }

    /**
     * Builds one SurveyOption per element, in array order. The option id goes to imageUrl, which
     * toJson reads back as option_id; "option" goes to the label, "max" and "min" to the selection
     * limits, and "comment_label" to the placeholder.
     */
    private ArrayList<SurveyOption> parseOptions(JSONArray optionsArray) throws JSONException {
        ArrayList<SurveyOption> surveyOptions = new ArrayList<>();
        for (int index = 0; index < optionsArray.length(); index++) {
            SurveyOption option = new SurveyOption();
            JSONObject optiontemp = (JSONObject) optionsArray.get(index);
            option.setImageUrl(JsonValueReader.getString(optiontemp, "id"));
            option.setLabel(JsonValueReader.getString(optiontemp, "option"));
            option.setMaxSelections(JsonValueReader.getInt(optiontemp, "max"));
            option.setMinSelections(JsonValueReader.getInt(optiontemp, "min"));
            JsonValueReader.getString(optiontemp, "is_explanation_required");
            // Any nonzero value, such as 1 or 2, marks the option as taking a free-form
            // explanation; only 0 clears it.
            int required = JsonValueReader.getIntFromString(optiontemp, "is_explanation_required");
            if (required == 0) {
                option.setFreeForm(false);
            } else {
                option.setFreeForm(true);
            }
            option.setPlaceholder(JsonValueReader.getString(optiontemp, "comment_label"));
            // Reading through get and toString accepts "bit_value" as a JSON number or a numeric
            // string, such as 4 or "4". A missing key throws JSONException, and a non-integer such
            // as 2.5 throws NumberFormatException. toJson later sums these positions.
            option.setPosition(Integer.parseInt(optiontemp.get("bit_value").toString()));
            surveyOptions.add(option);

        }

        return surveyOptions;

    }

    /**
     * The number is used as an index into QuestionType.values(), meaning declaration order, not
     * the value getCode returns, so "2" selects the third declared constant. A non-numeric string
     * throws NumberFormatException, an index outside the constants throws
     * ArrayIndexOutOfBoundsException, and a constant that no case lists yields null.
     */
    private SurveyTypes.QuestionType parseQuestionType(String str) {
        SurveyTypes.QuestionType questionType = null;
        int code = Integer.parseInt(str);
        switch (SurveyTypes.QuestionType.values()[code]) {
            case Q_TEXT:
                questionType = SurveyTypes.QuestionType.Q_TEXT;
                break;
            case Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM:
                questionType = SurveyTypes.QuestionType.Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM;
                break;
            case Q_SINGLE_SELECTION_WITHOUT_FREE_FORM:
                questionType = SurveyTypes.QuestionType.Q_SINGLE_SELECTION_WITHOUT_FREE_FORM;
                break;
            case Q_RATING:
                questionType = SurveyTypes.QuestionType.Q_RATING;
                break;
            case Q_MULTIPLE_SELECTION_WITH_FREE_FORM:
                questionType = SurveyTypes.QuestionType.Q_MULTIPLE_SELECTION_WITH_FREE_FORM;
                break;
            case Q_SINGLE_SELECTION_WITH_FREE_FORM:
                questionType = SurveyTypes.QuestionType.Q_SINGLE_SELECTION_WITH_FREE_FORM;
                break;
            case Q_RATING_MULTIPLE:
                questionType = SurveyTypes.QuestionType.Q_RATING_MULTIPLE;
                break;
            case Q_EMOJI_RATING:
                questionType = SurveyTypes.QuestionType.Q_EMOJI_RATING;
                break;
            case Q_MULTIPLE_EMOJI:
                questionType = SurveyTypes.QuestionType.Q_MULTIPLE_EMOJI;
                break;
            case Q_MULTIPLE_SLIDER:
                questionType = SurveyTypes.QuestionType.Q_MULTIPLE_SLIDER;
                break;
            case Q_SLIDER_RATING:
                questionType = SurveyTypes.QuestionType.Q_SLIDER_RATING;
                break;
        }
        return questionType;
    }

    /**
     * Returns getCode() of the type, falling back to 1 for any constant that no case lists; a null
     * type throws NullPointerException at the switch. parseQuestionType reads by position, so a
     * type that is read and then written back keeps its number only where its code equals its
     * position.
     */
    private int questionTypeCode(SurveyTypes.QuestionType type) {
        int code = 1;
        switch (type) {
            case Q_TEXT:
                code = SurveyTypes.QuestionType.Q_TEXT.getCode();
                break;
            case Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM:
                code = SurveyTypes.QuestionType.Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM.getCode();
                break;
            case Q_SINGLE_SELECTION_WITHOUT_FREE_FORM:
                code = SurveyTypes.QuestionType.Q_SINGLE_SELECTION_WITHOUT_FREE_FORM.getCode();
                break;
            case Q_RATING:
                code = SurveyTypes.QuestionType.Q_RATING.getCode();
                break;
            case Q_MULTIPLE_SELECTION_WITH_FREE_FORM:
                code = SurveyTypes.QuestionType.Q_MULTIPLE_SELECTION_WITH_FREE_FORM.getCode();
                break;
            case Q_SINGLE_SELECTION_WITH_FREE_FORM:
                code = SurveyTypes.QuestionType.Q_SINGLE_SELECTION_WITH_FREE_FORM.getCode();
                break;
            case Q_RATING_MULTIPLE:
                code = SurveyTypes.QuestionType.Q_RATING_MULTIPLE.getCode();
                break;
            case Q_EMOJI_RATING:
                code = SurveyTypes.QuestionType.Q_EMOJI_RATING.getCode();
                break;
            case Q_MULTIPLE_EMOJI:
                code = SurveyTypes.QuestionType.Q_MULTIPLE_EMOJI.getCode();
                break;
            case Q_MULTIPLE_SLIDER:
                code = SurveyTypes.QuestionType.Q_MULTIPLE_SLIDER.getCode();
                break;
            case Q_SLIDER_RATING:
                code = SurveyTypes.QuestionType.Q_SLIDER_RATING.getCode();
                break;
        }
        return code;
    }


    /**
     * Adds a question to "responses" only if it is mandatory or has at least one selected option.
     * On a JSONException the stack trace is printed and the object filled up to that point is
     * returned.
     */
    public JSONObject toJson(ActivityData activityData) {
        JSONObject surveyJson = null;
        try {
            surveyJson = new JSONObject();

            String cId = activityData.getCampaignId();
            String surveyId = activityData.getActivityId();
            int allUsers = activityData.getAllUsersFlag();
            surveyJson.put("activityId", cId);
            surveyJson.put("activityType", BKActivityTypes.ACTIVITY_SURVEY.getValue());
            surveyJson.put("campaignId", surveyId);
            surveyJson.put("allUsersFlag", allUsers);

            JSONObject platformJsonObject = new JSONObject();

            platformJsonObject.put("platform", DeviceInfo.platform);
            platformJsonObject.put("version", DeviceInfo.getSdkVersion());
            platformJsonObject.put("deviceName", DeviceInfo.getModel());
            surveyJson.put("platform", platformJsonObject);

            JSONArray question_array = new JSONArray();
            Survey survey = activityData.getSurveyData();
            ArrayList<SurveyQuestion> questions = survey.getQuestions();
            for (int questionIndex = 0; questionIndex < questions.size(); questionIndex++) {
                int bitValue = 0;
                boolean isResponded = false;
                SurveyQuestion question = questions.get(questionIndex);
                ArrayList<SurveyOption> options = questions.get(questionIndex).getOptions();
                JSONObject questionObject = new JSONObject();
                questionObject.put("question_id", question.getPlaceholder());
                questionObject.put("question_type", questionTypeCode(question.getType()));
                questionObject.put("explanation", question.getText());

                // Questions with null options get neither "bit_value" nor "response", and because
                // isResponded stays false they are sent only when mandatory.
                if (options != null) {
                    JSONArray response = new JSONArray();
                    for (int l = 0; l < options.size(); l++) {
                        JSONObject responseObject = new JSONObject();
                        if (options.get(l).isSelected()) {
                            isResponded = true;
                            // bit_value is the sum of the selected options' positions, which
                            // parseOptions filled from each option's "bit_value"; selecting
                            // options worth 1 and 4 gives 5.
                            bitValue = bitValue + options.get(l).getPosition();
                            responseObject.put("option_id", options.get(l).getImageUrl());
                            String explanation = options.get(l).getHelpText();
                            // Rating, emoji and slider types send the option's score as the
                            // explanation; every other type sends the option's helpText.
                            switch (question.getType()) {
                                case Q_EMOJI_RATING:
                                case Q_RATING:
                                case Q_MULTIPLE_SLIDER:
                                case Q_SLIDER_RATING:
                                case Q_RATING_MULTIPLE:
                                case Q_MULTIPLE_EMOJI:
                                    responseObject.put("explanation", options.get(l).getScore());
                                    break;
                                default:
                                    responseObject.put("explanation", explanation);
                                    break;
                            }

                            response.put(responseObject);
                        }
                    }

                    questionObject.put("bit_value", bitValue);
                    questionObject.put("response", response);
                }
                if (question.isMandatory() || isResponded) {
                    question_array.put(questionObject);
                }

            }

            surveyJson.put("responses", question_array);

            BKUtilLogger.showDebugLog("bk_test", "json object ===" + surveyJson.toString());
        } catch (JSONException e) {

            e.printStackTrace();
        }

        return surveyJson;
    }


}
