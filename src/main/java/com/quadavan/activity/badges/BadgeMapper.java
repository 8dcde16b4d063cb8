/*
 * Converts badge database rows, given as ContentValues, into plain maps with short keys, one map
 * per row in input order. Before mapping a row, it requests a download of the badge image when no
 * file exists at the stored local path. The map's "image" entry is always that local path.
 */
package com.quadavan.activity.badges;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.inbox.InboxManager;
import com.quadavan.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BadgeMapper {

    public static List<HashMap<String, Object>> toBadgeMaps(Context context,
            List<ContentValues> values) {
        List<HashMap<String, Object>> badgeList = new ArrayList<>();
        for (ContentValues cVal : values) {
            HashMap<String, Object> badge = new HashMap<>();
            // A null "badgeImageName" makes the File constructor throw NullPointerException, which
            // ends the whole conversion.
            String path = cVal.getAsString("badgeImageName");
            File file = new File(path);
            // The map gets the local path whether or not the file exists at this point.
            if (!file.exists()) {

                InboxManager.downloadBadgeImage(context, cVal.getAsString("badgeImage"), path);
            }
            String id = cVal.getAsString("badgeId");
            String desc = cVal.getAsString("badgeDesc");
            String name = cVal.getAsString("name");
            String title = cVal.getAsString("title");
            String status = cVal.getAsString("status");
            String tag = cVal.getAsString("tags");
            String cName = cVal.getAsString("campaignName");
            Long at = cVal.getAsLong("achievedTime");
            List<String> tags = StringUtils.splitWords(tag);

            badge.put("id", id);
            badge.put("desc", desc);
            badge.put("image", path);
            badge.put("name", name);
            badge.put("title", title);
            badge.put("status", status);
            badge.put("campaignName", cName);
            badge.put("tags", tags);

            // A null or zero achieved time leaves the "at" key out entirely instead of storing 0.
            if (at != null && at != 0) {
                badge.put("at", at);
            }
            badgeList.add(badge);
        }
        return badgeList;
    }
}
