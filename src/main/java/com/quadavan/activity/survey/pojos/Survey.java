/*
 * A serializable model of a whole survey, holding its display texts, its question list and the
 * respondent's progress flags. Text fields start as empty strings, questions starts null, and each
 * flag and the page index start as false or 0. Every setter overwrites one field with no checks or
 * links between fields, so callers must keep started, submitted, skipped and closed consistent
 * themselves.
 */
package com.quadavan.activity.survey.pojos;

import java.io.Serializable;
import java.util.ArrayList;

public class Survey implements Serializable {
    public boolean active = false;
    public String title = "";
    public String description = "";
    public String thankYouMessage = "";
    /**
     * Null until setQuestions is called; getQuestions hands back this same list, so changes made
     * to it change the survey.
     */
    public ArrayList<SurveyQuestion> questions;
    private boolean started;
    private boolean submitted;
    private boolean skipped;
    /**
     * Page index that starts at 0 and is never checked against the number of questions.
     */
    private int currentPage;
    private boolean closed;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThankYouMessage() {
        return thankYouMessage;
    }

    public void setThankYouMessage(String thankYouMessage) {
        this.thankYouMessage = thankYouMessage;
    }

    public ArrayList<SurveyQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<SurveyQuestion> questions) {
        this.questions = questions;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public boolean isSkipped() {
        return skipped;

    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
