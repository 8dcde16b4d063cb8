/*
 * Holds one opinion poll's texts, display flags, chart choice, progress state and answer options,
 * read back through getters that turn some raw fields into what the screen needs. Its getters
 * apply defaults or derive values: the submit text falls back to "Submit", the chart flag follows
 * from whether options exist, and selection is found by scanning the options. It is Serializable,
 * so every field, including the option list of PollOption objects, must stay serializable.
 */
package com.quadavan.activity.opinionpoll.pojos;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Settings, options and progress of an opinion poll.
 */
public class OpinionPollConfig implements Serializable {
    private String name = "";
    private String title = "";
    private String thankYouMessage = "";
    private String submitTitle = "";
    private String question = "";
    private boolean allowSkip;
    private boolean fullScreen;
    private boolean floatButton;
    private boolean showImage = true;
    // 0: bar chart, 1: pie chart (BKUIPrefComponents.BKGraphType)
    private int chartType;
    // 0: choosing, 1: results shown, 2: done
    private int pollState;
    /**
     * Starts empty rather than null, so hasSelection and isImageEnabled work before setOptions is
     * called.
     */
    private ArrayList<PollOption> options = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThankYouMessage(String thankYouMessage) {
        this.thankYouMessage = thankYouMessage;
    }

    public void setSubmitTitle(String submitTitle) {
        this.submitTitle = submitTitle;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setAllowSkip(boolean allowSkip) {
        this.allowSkip = allowSkip;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setFloatButton(boolean floatButton) {
        this.floatButton = floatButton;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    public int getChartType() {
        return chartType;
    }

    public void setPollState(int pollState) {
        this.pollState = pollState;
    }

    public int getPollState() {
        return pollState;
    }

    /**
     * Replaces the list reference itself, so later changes to the caller's list show up here too.
     */
    public void setOptions(ArrayList<PollOption> options) {
        this.options = options;
    }

    /**
     * Returns the live list, not a copy; edits through it change this config.
     */
    public ArrayList<PollOption> getOptions() {
        return options;
    }

    public String getQuestion() {
        return question;
    }

    public String getSubmitText() {
        return submitTitle.isEmpty() ? "Submit" : submitTitle;
    }

    public String getThankYouText() {
        return thankYouMessage;
    }

    public boolean getSkipVisibility() {
        return allowSkip;
    }

    /**
     * Reads the same floatButton flag as isRoundedStyle, so both always agree.
     */
    public boolean hasLargeBottomLayout() {
        return floatButton;
    }

    public boolean isRoundedStyle() {
        return floatButton;
    }

    public boolean hasSelection() {
        // Stops at the first option whose selected field is true; with no options, or none
        // selected, the result is false.
        for (PollOption option : options) {
            if (option.selected) {
                return true;
            }
        }
        return false;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Whether the results chart is drawn when the layout has room for it.
     */
    public boolean isImageEnabled() {
        // True as soon as the poll has at least one option, whatever the showImage flag says.
        return !options.isEmpty();
    }

    /**
     * Whether the results chart is drawn on this screen.
     */
    public boolean isShowImage() {
        return showImage;
    }
}
