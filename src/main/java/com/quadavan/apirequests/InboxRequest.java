/*
 * Parses one inbox message JSON into an InboxSection, with one InboxActivity for each usable entry
 * of its activity array. For activities whose data names a url and a filename, it also starts
 * background downloads of zipped assets. The nested ZipDownloadTask uses FileDownloader's listener
 * to mark a download with a .lock file, unzip the finished archive, delete it and then call
 * onExtracted. ZipExtractTask then renames the extracted folder to its stripAfterDash form.
 * Parsing and extraction share only paths on disk, so the folder-exists check before each download
 * is what stops an extracted activity from being fetched again.
 */
package com.quadavan.apirequests;

import com.quadavan.activity.JsonValueReader;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.core.network.FileDownloader;
import com.quadavan.core.util.JsonParser;
import com.quadavan.core.util.ZipUtils;
import com.quadavan.database.SchemaDefinitions;
import com.quadavan.inbox.InboxManager;
import com.quadavan.inbox.pojos.InboxActivity;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.inbox.pojos.InboxSection;
import com.quadavan.utils.BKUtilLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxRequest implements SchemaDefinitions {

    /**
     * Missing customData, bk or activity keys throw JSONException or ClassCastException out of
     * this method, and numeric strings that are not integers throw NumberFormatException; none of
     * them are skipped. Message fields go to the section setters as written, so the date is stored
     * through setLink and msgId through setTitle.
     */
    public static InboxSection parseInboxMessage(JSONObject popMessage, String richImageDir) throws JSONException {

        JSONObject bkParam = (JSONObject) (((JSONObject) popMessage.get("customData")).get("bk"));
        JSONArray resData = null;

        InboxSection section = new InboxSection();
        section.setLink(JsonParser.getString(popMessage, "date"));
        String msgdata = JsonParser.getString(popMessage, "msgId");
        section.setTitle(msgdata);
        section.setFooter(JsonParser.getString(popMessage, "others"));
        section.setStyle(Integer.parseInt(JsonParser.getString(popMessage, "msgStatus")));
        section.setDate(JsonParser.getString(popMessage, "message"));
        section.setSubtitle(JsonParser.getString(bkParam, "campaignId"));
        // allUsers is read once and copied as the total count onto every activity in the loop.
        int total = Integer.parseInt(JsonParser.getString(bkParam, "allUsers"));
        section.setKey(JsonParser.getString(bkParam, "ruleId"));

        JSONArray activities = (JSONArray) bkParam.get("activity");

        // repeatActivities is optional. When present it is read in step with the activity array,
        // so entry i of one describes entry i of the other.
        if (bkParam.has("repeatActivities")) {
            resData = (JSONArray) bkParam.get("repeatActivities");
        }

        ArrayList<InboxActivity> activityList = new ArrayList<>();

        for (int i = 0; i < activities.length(); ++i) {
            InboxActivity inboxContent = new InboxActivity();
            inboxContent.setTotalCount(total);
            JSONObject jsonObj = null;

            jsonObj = (JSONObject) activities.get(i);

            if (resData != null) {
                // org.json throws JSONException when repeatActivities has fewer entries than
                // activities, and that ends the whole parse.
                JSONObject repeatData = (JSONObject) resData.get(i);
                inboxContent.setPriority(JsonValueReader.getInt(repeatData, "repeatCount"));
                BKUtilLogger.showInfoLog("bk_test", "repeatCount:::" + JsonValueReader.getInt(repeatData, "repeatCount"));
                inboxContent.setPosition(JsonValueReader.getInt(repeatData, "thisSession"));
                // A considerSkip above zero marks the activity read, and the duration is one more
                // than considerSkip. For example, 0 gives unread with duration 1, and 2 gives read
                // with duration 3.
                int position = JsonValueReader.getInt(repeatData, "considerSkip");
                if (position > 0) {
                    inboxContent.setRead(true);
                }
                position++;
                inboxContent.setDuration(position);
                inboxContent.setUnreadCount(JsonValueReader.getInt(repeatData, "allowInbox"));
            }

            inboxContent.setLabel(JsonParser.getString(jsonObj, "id"));
            inboxContent.setSequence(Integer.parseInt(JsonParser.getString(jsonObj, "type")));
            inboxContent.setState(Integer.parseInt(JsonParser.getString(jsonObj, "activityTaken")));
            inboxContent.setImageUrlValue(msgdata);
            // If the data string does not parse to an object, the activity is dropped, because it
            // is only added to the list inside the branch below.
            JSONObject jsonData = JsonParser.toJsonObject(JsonParser.getString(jsonObj, "data"));

            if (jsonData != null) {
                if (jsonData.has("name")) {
                    inboxContent.setSourceId(JsonParser.getString(jsonData, "name"));
                }

                ArrayList<String> screenTips = new ArrayList<>();
                // Tags come from a top-level tag array when there is one. A tag value that is not
                // an array leaves the tags unset, and only when tag is absent are they gathered
                // from the screentips entries.
                if (jsonData.has("tag") && jsonData.get("tag") != null) {
                    if (jsonData.get("tag") instanceof JSONArray) {
                        JSONArray inboxTag = (JSONArray) jsonData.get("tag");

                        for (int j = 0; j < inboxTag.length(); j++) {
                            screenTips.add(inboxTag.get(j).toString());
                        }
                        inboxContent.setTags(screenTips);
                    }
                } else {
                    inboxContent.setTags(parseScreenTips(jsonData));
                }
                if (jsonData.has("inboxVariables")) {
                    inboxContent.setUrl(JsonParser.getString(jsonData, "inboxVariables"));
                }

                if (jsonData.has("localizedVariables")) {
                    inboxContent.setImageUrl(JsonParser.getString(jsonData, "localizedVariables"));
                }

                if (jsonData.has("metadata")) {
                    JsonParser.getString(jsonData, "metadata");
                    JSONObject json = jsonData.getJSONObject("metadata");
                    inboxContent.setMessage(new InboxMessage(json, InboxManager.getBadgeDirPathFromDir(richImageDir)));
                }

                inboxContent.setBody(jsonData.toString());

                // The activity is listed before any download is tried, so a rejected filename or a
                // failed download still leaves it in the section.
                activityList.add(inboxContent);


                if (jsonData.has("url") && jsonData.has("filename")) {

                    String urlValue = jsonData.getString("url");
                    final String filenameValue = jsonData.getString("filename");


                    inboxContent.setType(filenameValue);

                    String activityDir = null;
                    // Badge activities unpack under the badge directory of richImageDir, and all
                    // others under the inbox directory.
                    boolean isBadgeActivity = Integer.parseInt(JsonParser.getString(jsonObj, "type")) == BKActivityTypes.ACTIVITY_BADGES.getValue();
                    if (isBadgeActivity) {
                        activityDir = InboxManager.getBadgeDirPathFromDir(richImageDir);
                    } else {
                        activityDir = InboxManager.getInboxDirFromDir(richImageDir);
                    }

                    File folderFile = new File(activityDir);
                    if (!folderFile.exists()) {
                        folderFile.mkdirs();
                    }

                    // A filename such as ../other, which resolves outside activityDir, is logged
                    // and gets no download.
                    if (!isInsideDir(activityDir, filenameValue)) {
                        BKUtilLogger.showErrorLog("bk_test", "Invalid filename:" + filenameValue);
                        continue;
                    }

                    String dirPathVal = activityDir + File.separator + filenameValue;
                    // The archive is saved as the target path plus .zip and unpacked into
                    // activityDir. The folder is then looked for under the stripAfterDash form of
                    // the target path, which is the name ZipExtractTask renames it to.
                    String file_ext = dirPathVal + ".zip";
                    String zipDirPath = InboxManager.stripAfterDash(dirPathVal);


                    File activityDirFile = new File(zipDirPath);

                    BKUtilLogger.showInfoLog("bk_test", "activity dir path:" + zipDirPath);
                    // Download only when the activity has not been extracted yet
                    if (!activityDirFile.exists() || !activityDirFile.isDirectory()) {
                        // The arguments are the source url, the zip destination, the extraction
                        // directory, and the pre-rename folder path that onExtracted moves.
                        ZipExtractTask downloadTask = new ZipExtractTask(urlValue, file_ext, activityDir, dirPathVal);
                        // Each download runs on a new thread named after the file, and nothing
                        // waits for it. The returned section can therefore reach callers before
                        // the assets exist on disk.
                        Thread thread = new Thread(downloadTask, filenameValue);
                        thread.start();
                    }

                } else {
                    BKUtilLogger.showErrorLog("bk_test", "No url & filename");
                }

            }

        }
        section.setActivities(activityList);
        return section;
    }


    /**
     * Registers itself as its own listener, so FileDownloader drives the four callbacks below.
     * Subclasses only decide what happens after extraction or failure.
     */
    public abstract static class ZipDownloadTask extends FileDownloader implements FileDownloader.DownloadListener {

        private String extractDir;

        public abstract void onExtracted();

        public abstract void onFailed();

        public ZipDownloadTask(String url, String path, String dir) {
            super(url, path);
            extractDir = dir;
            setDownloadListener(this);
        }

        @Override
        public void onDownloadStarted(String fileName, boolean existed) {
            BKUtilLogger.showInfoLog("bk_test", "onDownloadStarted");

            // A .lock file beside the destination marks a download in progress. If one already
            // exists it is only logged, and this callback does not stop the download.
            String fullFileNameLock = this.getDestinationPath() + ".lock";
            File lockFile = new File(fullFileNameLock);
            if (lockFile.exists()) {
                BKUtilLogger.showInfoLog("bk_test", "File already exists" + fileName);
            } else {
                try {
                    lockFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    BKUtilLogger.showErrorLog("bk_test", "exception::" + e.getMessage());
                }
            }
        }

        @Override
        public void onDownloadProgress(String fileName, int speed, int downloaded) {
            //No need to implement

        }

        @Override
        public void onDownloadCompleted(String fileName, String fullFileName) {
            BKUtilLogger.showInfoLog("bk_test", "onDownloadCompleted");
            try {
                final File activityFile = new File(fullFileName);
                if (!activityFile.exists()) {
                    BKUtilLogger.showErrorLog("bk_test", "file not exists", new IOException(fullFileName));
                }

                // The archive is unpacked, then deleted together with its lock file, and
                // onExtracted runs only if all of this succeeds. An IOException while opening or
                // unzipping skips the rest and leaves both the archive and the lock on disk.
                final ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(fullFileName));
                ZipUtils.unzip(zipInputStream, extractDir);

                new File(fullFileName).delete();

                File lockFile = new File(fullFileName + ".lock");
                if (lockFile.exists()) {
                    lockFile.delete();
                }
                onExtracted();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            BKUtilLogger.showInfoLog("bk_test", "ZipDownloaderTask completed");
        }

        @Override
        public void onDownloadError(Exception e) {
            BKUtilLogger.showErrorLog("bk_test", "onDownload onError");
            // Failures only reach onFailed, and this path does not remove the lock file.
            onFailed();
        }
    }

    public static class ZipExtractTask extends ZipDownloadTask {

        /**
         * The folder the archive extracts to before the rename, which parseInboxMessage sets to
         * activityDir plus the filename.
         */
        final private String extractDir2;

        public ZipExtractTask(String url, String path, String dir, String dir2) {
            super(url, path, dir);
            extractDir2 = dir2;
        }

        @Override
        public void onExtracted() {
            // If stripAfterDash leaves the path unchanged there is nothing to rename. Otherwise
            // the extracted folder moves to the stripped name, which is the path parseInboxMessage
            // checks before downloading.
            String zipDirPath = extractDir2;
            String renamedPath = InboxManager.stripAfterDash(zipDirPath);
            if (!renamedPath.equals(zipDirPath)) {
                InboxManager.moveFile(zipDirPath, renamedPath);
                BKUtilLogger.showInfoLog("bk_test", "on Zip Extracted:" + renamedPath);
            }
        }

        @Override
        public void onFailed() {
            BKUtilLogger.showErrorLog("bk_test", "Zip failed");
        }
    }

    /**
     * Both paths are resolved canonically, so .. segments and symbolic links are followed, and
     * then the target must sit under base. The added trailing separator stops a sibling such as
     * /data/inbox2 from matching a base of /data/inbox. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String name) {
        try {
            File base = new File(baseDir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            String basePath = base.getPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Collects every string in the tag arrays of each screentips entry, in order. A missing
     * screentips key or a malformed entry throws JSONException, which is logged, and the tags
     * gathered so far are returned, possibly none.
     */
    private static ArrayList<String> parseScreenTips(JSONObject screenTips) {
        ArrayList<String> tags = new ArrayList<>();
        try {
            if (screenTips != null) {
                JSONArray array = screenTips.getJSONArray("screentips");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONArray tagArray = array.getJSONObject(i).getJSONArray("tag");
                        for (int j = 0; j < tagArray.length(); j++) {
                            tags.add(tagArray.get(j).toString());
                        }
                    }
                }
            } else {
                BKUtilLogger.showErrorLog("bk_test", "Json data null");
            }

        } catch (JSONException e) {
            BKUtilLogger.showErrorLog("bk_test", "Exception", e);
        }
        return tags;
    }
}
