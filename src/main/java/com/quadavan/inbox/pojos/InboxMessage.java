/*
 * Builds a serializable inbox message from a JSON object by copying its string fields and an
 * optional tags array, then derives where the message image sits locally under a root path given
 * by the caller. A null object leaves every field at its empty default. If parsing throws a
 * JSONException, the stack trace is printed and any field not yet assigned keeps its default.
 */
package com.quadavan.inbox.pojos;

import com.quadavan.activity.JsonValueReader;
import com.quadavan.utils.ActivityUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxMessage implements Serializable {

    String id = "";
    String name = "";
    String description = "";
    String title = "";
    String image = "";
    String imageName = "";
    String localPath = "";
    String campaignId = "";
    String campName = "";
    List<String> tags = new ArrayList<>();

    public InboxMessage(JSONObject data, String path) {
        if (data != null) {
            try {
                description = JsonValueReader.getString(data, "description");
                id = JsonValueReader.getString(data, "id");
                name = JsonValueReader.getString(data, "name");
                title = JsonValueReader.getString(data, "title");
                image = JsonValueReader.getString(data, "image");
                campaignId = JsonValueReader.getString(data, "campaignId");
                campName = JsonValueReader.getString(data, "campName");
                imageName = JsonValueReader.getString(data, "imageName");

                // Tags go into a fresh list that is assigned only after every element is read, so
                // a failing element leaves tags as the empty default list.
                if (data.has("tags")) {
                    JSONArray jsonArray = data.getJSONArray("tags");
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.getString(i));
                    }
                    tags = list;
                }

                // Runs after id and imageName are set. For example, path "/files/inbox", id "42"
                // and imageName "a.png" give "/files/inbox/42/a.png" where the separator is '/'.
                localPath = path + File.separator + getId() + File.separator + imageName;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public String getCampName() {
        return campName;
    }

    public String getCampaignId() {
        return campaignId;
    }

    /**
     * Returns the tags as one string built by ActivityUtils.joinWithComma, not the list itself.
     */
    public String getTags() {
        return ActivityUtils.joinWithComma(tags);
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }


    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }


    public String getTitle() {
        return title;
    }

    /**
     * Concatenates id and campaignId with no separator, so id "7" and campaignId "12" give "712".
     */
    public String getUniqueKey() {
        return id + campaignId;
    }
}
