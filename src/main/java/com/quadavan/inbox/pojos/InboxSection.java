/*
 * Groups inbox activities under one row, together with display strings for that row.
 * BKInboxChildRow shows date as the row text and parses link as epoch milliseconds. It sends title
 * as the notification id when marking the row read, and a style of 2 gives the row its read
 * colour.
 */
package com.quadavan.inbox.pojos;

import java.util.ArrayList;

public class InboxSection {

    /**
     * Public as well as exposed through the getter. BKInboxChildRow reads element 0 of this list,
     * so it must not be empty when that row is built.
     */
    public ArrayList<InboxActivity> activities = new ArrayList<InboxActivity>();
    private String title = "";
    private String subtitle = "";
    private String date = "";
    private int style = 0;
    /**
     * Has a setter but no getter here.
     */
    private String footer = "";
    private String link = "";
    /**
     * Has no default, so it stays null until setKey runs.
     */
    private String key;

    public ArrayList<InboxActivity> getActivities() {
        return activities;
    }

    public void setActivities(ArrayList<InboxActivity> activities) {
        this.activities = activities;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
