/*
 * A serializable model of one survey question, holding its type, texts, image, position, mandatory
 * flag and list of options. The accessors store and return values directly, with no validation.
 */
package com.quadavan.activity.survey.pojos;

import com.quadavan.activity.survey.SurveyTypes.QuestionType;
import java.io.Serializable;
import java.util.ArrayList;

public class SurveyQuestion implements Serializable {
    /**
     * Starts null; QuestionTypeChecks switches on this value, and a switch on a null enum throws
     * NullPointerException, so it must be set before those checks run.
     */
    public QuestionType type;
    public String text = "";
    public String helpText = "";
    public String placeholder = "";
    public String imageUrl = "";
    public int position =0;
    /**
     * Private and false by default, so a question is optional until setMandatory(true) is called.
     */
    private boolean mandatory = false;
    /**
     * Null until setOptions is called; the getter returns the same list instance, not a copy.
     */
    public ArrayList<SurveyOption> options;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public QuestionType getType() {
        return type;
    }

    public void setType(QuestionType type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public ArrayList<SurveyOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<SurveyOption> options) {
        this.options = options;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

}
