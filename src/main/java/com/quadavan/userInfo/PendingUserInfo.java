/*
 * Holds one changed user-info field that is waiting to be sent to a server, and turns it into
 * ContentValues keyed by column name. toContentValues writes the whole record and leaves out the
 * key, value and appuid columns when they are null. toUploadContentValues writes only the upload
 * time, for updating a record once it has been sent. The one-argument constructor sets only that
 * time, to build such an update.
 */
package com.quadavan.userInfo;

import android.content.ContentValues;

public class PendingUserInfo {

    private int fieldType;
    private String fieldKey;
    private Object fieldValue;
    private int fieldDataType;
    private long updatedTime;
    private long serverUploadTime;
    private String appuid;

    public PendingUserInfo(long uploadTime) {
        this.serverUploadTime = uploadTime;
    }

    public PendingUserInfo(int datatype, int type, String key, Object value, long updateTime, long uploadTime, String appuid) {
        this.fieldDataType = datatype;
        this.fieldKey = key;
        this.fieldValue = value;
        this.updatedTime = updateTime;
        this.serverUploadTime = uploadTime;
        this.fieldType =type;
        this.serverUploadTime = uploadTime;
        this.appuid = appuid;
    }

    /**
     * gets the content values object from pending user info table fields
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The int and long fields are always written, so a record built with the upload-time
        // constructor would store zeros in these columns.
        values.put("fieldDataType", fieldDataType);
        values.put("fieldType", fieldType);

        if (!isNull(fieldKey)) {
            values.put("fieldKey", fieldKey);
        }
        if (!isNull(fieldValue)) {
            // Integer values are stored as integers, and every other non-null value as its string
            // form. For example, 42 stays the number 42, while 4.2 becomes the text "4.2".
            if(fieldValue instanceof Integer){
                values.put("fieldValue", Integer.parseInt(fieldValue+""));
            }else {
                values.put("fieldValue", fieldValue + "");
            }
        }

        values.put("updatedTime", updatedTime);
        values.put("serverUploadTime", serverUploadTime);
        if (!isNull(appuid)) {
            values.put("appuid", appuid);
        }
        return values;
    }

    private boolean isNull(Object object) {
        return object == null;
    }

    /**
     * gets the content values object from pending user info table server upload time field
     */
    public ContentValues toUploadContentValues() {
        ContentValues values = new ContentValues();
        values.put("serverUploadTime", serverUploadTime);
        return values;
    }


}
