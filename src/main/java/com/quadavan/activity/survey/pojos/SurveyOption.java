/*
 * A serializable model of one answer choice within a question: its label, image, help and
 * placeholder text, selection state, free-form flag, score and position, plus exclusive and
 * min/max selection settings. Each field is set and read through plain accessors with no
 * validation or cross-checks between fields.
 */
package com.quadavan.activity.survey.pojos;

import java.io.Serializable;

public class SurveyOption implements Serializable {
    public String label = "";
    public String imageUrl = "";
    public String helpText = "";
    public String placeholder = "";
    public boolean selected = false;
    public boolean freeForm = false;
    /**
     * score defaults to 0.0 and position to 0 when they are never set.
     */
    public float score;
    public int position;

    /**
     * Package-private, unlike its neighbours, so code outside this package reaches it only through
     * isExclusive and setExclusive; it defaults to false.
     */
    boolean exclusive = false;
    /**
     * Both limits default to 0 and are stored as given; nothing here ensures that minSelections is
     * at most maxSelections.
     */
    public int minSelections = 0;
    public int maxSelections = 0;

    public void setMaxSelections(int maxSelections) {
        this.maxSelections = maxSelections;
    }

    public int getMaxSelections() {
        return maxSelections;
    }

    public void setMinSelections(int minSelections) {
        this.minSelections = minSelections;
    }

    public int getMinSelections() {
        return minSelections;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isFreeForm() {
        return freeForm;
    }

    public void setFreeForm(boolean freeForm) {
        this.freeForm = freeForm;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }


}
