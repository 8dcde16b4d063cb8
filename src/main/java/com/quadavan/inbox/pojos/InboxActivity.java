/*
 * Holds one inbox activity as mutable public fields that setters and getters also expose, and the
 * class is Serializable so an instance can travel through Java serialization. BKInboxChildRow
 * reads state, where a value of 1 means the activity is already read, and hands the whole object
 * to ActivityController when it opens one.
 */
package com.quadavan.inbox.pojos;

import java.io.Serializable;
import java.util.ArrayList;

public class InboxActivity implements Serializable {
	

	/**
	 * Read-state code. BKInboxChildRow compares it with 1, and it is separate from the boolean
	 * read field below.
	 */
	public int state = 0;
	public String label = "";	
	public int sequence = 0;
	public String subject = "";
	public String body = "";
	/**
	 * Has no default, so getTags returns null until setTags runs.
	 */
	public ArrayList<String> tags;
    public String url;
    /**
     * Private and only reached through getImageUrlValue and setImageUrlValue. setImageUrl writes
     * the public imageUrl field instead.
     */
    private String imageUrlValue;
	public String type;
	public int priority = 0;
	public int duration = 0;
	public InboxMessage message;
	public int position = 0;
	public boolean read = false;
    /**
     * Private counters with no initializer, so they stay 0 until their setters run.
     */
    private int unreadCount;
    public String sourceId = "";
    public String imageUrl;
    private int totalCount;

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isRead() {
        return read;
    }

    public void setPosition(int position) {
		this.position = position;
	}

    public int getPosition() {
		return position;
	}

    public void setPriority(int priority) {
		this.priority = priority;
	}

    public int getPriority() {
		return priority;
	}

    public void setDuration(int duration) {
		this.duration = duration;

	}

    public int getDuration() {
		return duration;
	}

    public void setType(String type) {
		this.type = type;
	}

    public void setMessage(InboxMessage msg) {
		this.message = msg;
	}

    public InboxMessage getMessage() {
		return message;
	}

    public String getSubject() {
		return subject;
	}

    public void setSubject(String subject) {
		this.subject = subject;
	}

    public int getState() {
		return state;
	}

    public void setState(int state) {
		this.state = state;
	}

    public String getLabel() {
		return label;
	}

    public void setLabel(String label) {
		this.label = label;
	}

    public int getSequence() {
		return sequence;
	}

    public void setSequence(int sequence) {
		this.sequence = sequence;
	}

    public ArrayList<String> getTags() {
		return tags;
	}

    public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

    public String getBody() {
		return body;
	}

    public void setBody(String body) {
		this.body = body;
	}

    public void setUrl(String url) {
		this.url = url;
	}

	public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Stores into imageUrl, not into imageUrlValue, so getImageUrlValue does not see this value.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTotalCount(int total) {
        this.totalCount = total;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getImageUrlValue() {
        return imageUrlValue;
    }

    public void setImageUrlValue(String imageUrlValue) {
        this.imageUrlValue = imageUrlValue;
    }
}
