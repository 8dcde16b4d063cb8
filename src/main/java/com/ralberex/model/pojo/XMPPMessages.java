/*
 * A serializable holder for one chat message and the display state that goes with it: who sent and
 * received it, its text or media, timestamps, read and upload flags, and audio playback progress.
 * Every field starts at a fixed default, so a new instance needs no constructor arguments, and
 * each field is filled through its own setter. Most String fields start as the empty string rather
 * than null, so their getters return non-null values unless a caller stores null. The class holds
 * data only; nothing in it checks or links one field to another.
 */
package com.ralberex.model.pojo;

import java.io.Serializable;

public class XMPPMessages implements Serializable {
    /**
     * The fixed serialVersionUID lets Java serialization accept instances written before fields
     * were added or removed, provided the changes stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The value -1 marks a message that has not been given an id; setMessageId is the only way to
     * replace it.
     */
    private int messageId = -1;
    private String type = "";
    /**
     * getSenderId and setSenderId read and write this string. They are separate from isSender and
     * setSender, which use the boolean isSender below.
     */
    private String sender = "";
    private String message = "";
    /**
     * Note the name overlap: setSender(boolean) changes this flag, not the sender string, so a
     * call with the wrong argument type picks a different field.
     */
    private boolean isSender = false;
    private String timeStamp = "";
    private String isDisplayDayTime = "";
    private String receiver = "";
    private String senderImagePath = "";
    private String senderName = "";
    private String mediaPath = "";
    private String alarmId = "";
    private String commonDate = "";
    private boolean isRead = false;
    private String chatType = "";
    private boolean fileUploaded = false;
    /**
     * Unlike the other String fields, this one defaults to a real value, so an instance whose
     * gender was never set reports "male".
     */
    private String gender="male";
    private String groupName = "";
    /**
     * Progress starts at 100 rather than 0. A message that never goes through an upload therefore
     * already reads as complete.
     */
    private int progress = 100;
    /**
     * This flag is kept as the text "no" rather than a boolean, so any comparison must use string
     * values.
     */
    private String isSpecial = "no";
    private String blockedByMe = "";
    private String whomIBlocked = "";
    private String chatId = "";
    private int playState = 0;
    private  int audioProgress=0;
    private int maxTime=0;
    private  String thumbPath="";
    private boolean isUploading=false;

    public boolean isUploading() {
        return isUploading;
    }

    public void setUploading(boolean uploading) {
        isUploading = uploading;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setAudioProgress(int audioProgress) {
        this.audioProgress = audioProgress;
    }

    public int getAudioProgress() {
        return audioProgress;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public int getPlayState() {
        return playState;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setBlockedByMe(String blockedByMe) {
        this.blockedByMe = blockedByMe;
    }

    public String getBlockedByMe() {
        return blockedByMe;
    }

    public void setWhomIBlocked(String whomIBlocked) {
        this.whomIBlocked = whomIBlocked;
    }

    public String getWhomIBlocked() {
        return whomIBlocked;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getChatType() {
        return chatType;
    }

    public String getSenderId() {
        return sender;
    }

    public void setSenderId(String sender) {
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSender() {
        return isSender;
    }

    public void setSender(boolean isSender) {
        this.isSender = isSender;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getIsDisplayDayTime() {
        return isDisplayDayTime;
    }

    /**
     * The setter is named without the "Is" prefix that its getter getIsDisplayDayTime uses. Search
     * for both names when renaming the field.
     */
    public void setDisplayDayTime(String isDisplayDayTime) {
        this.isDisplayDayTime = isDisplayDayTime;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderImagePath() {
        return senderImagePath;
    }

    public void setSenderImagePath(String senderImagePath) {
        this.senderImagePath = senderImagePath;
    }

    public String getReceiverId() {
        return receiver;
    }

    public void setReceiverId(String receiver) {
        this.receiver = receiver;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCommonDate() {
        return commonDate;
    }

    public void setCommonDate(String commonDate) {
        this.commonDate = commonDate;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isFileUploaded() {
        return fileUploaded;
    }

    @Override
    public String toString() {
        // Only sender, timeStamp, mediaPath, fileUploaded and progress appear in the text. Two
        // messages with different bodies or receivers can print the same way.
        return "XMPPMessages [sender=" + sender + ", timeStamp=" + timeStamp + ", mediaPath=" + mediaPath
                + ", fileUploaded=" + fileUploaded + ", progress=" + progress + "]";
    }

    public void setFileUploaded(boolean fileUploaded) {
        this.fileUploaded = fileUploaded;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender=gender;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getIsSpecial() {
        return isSpecial;
    }

    public void setIsSpecial(String isSpecial) {
        this.isSpecial = isSpecial;
    }
}
