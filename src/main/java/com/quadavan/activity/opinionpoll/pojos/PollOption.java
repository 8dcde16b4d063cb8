/*
 * Holds one poll answer: its id, the label shown to the user, its vote count and whether the user
 * picked it.
 */
package com.quadavan.activity.opinionpoll.pojos;

import java.io.Serializable;

/**
 * One answer of an opinion poll with its vote count.
 */
public class PollOption implements Serializable {
    /**
     * Public so OpinionPollConfig.hasSelection reads it directly; isSelected returns the same
     * value.
     */
    public boolean selected = false;
    private String id = "";
    private String label = "";
    private int value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }
}
