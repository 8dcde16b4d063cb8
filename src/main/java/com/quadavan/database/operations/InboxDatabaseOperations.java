/*
 * Stores inbox sections, their activities, activity tags and badges in a local database through a
 * DbAdapter, and keeps stored activities in line with newer copies. Each operation builds a SQL
 * string or ContentValues, passes quoted values through escapeSql, and hands the result to a
 * ResultCallback rather than returning it. insertIntoInbox writes one Inbox row, one Activities
 * row per activity and one ActivityTags row per tag, then fires the caller's callback once through
 * a shared counter. syncActivities updates only activity rows that already exist: it lowers
 * counts, replaces data, diffs tags, and, when the "mdate" in the activity JSON grows, deletes the
 * old resource directory and starts a download-and-extract thread. Most rows are scoped by the
 * appuid column, which is filled from QuadaVanCore's userId.
 */
package com.quadavan.database.operations;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.QuadaVanCore;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.apirequests.InboxRequest;
import com.quadavan.database.DatabaseProvider;
import com.quadavan.database.DbAdapter;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.SchemaDefinitions;
import com.quadavan.inbox.InboxManager;
import com.quadavan.inbox.pojos.InboxActivity;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.inbox.pojos.InboxSection;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DateUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keys rows across the Inbox, Activities, ActivityTags and Badges tables; the compound key
 * ActID||CampaignID on Activities is the same string stored as badgeId in Badges.
 */
public class InboxDatabaseOperations implements SchemaDefinitions
{
    /**
     * Static, so it counts insertIntoInbox calls across all instances; it is read only by the
     * debug log lines.
     */
    private static int insertCount=0;
    /**
     * Held weakly, so contextRef.get() in syncActivity can return null once the context is gone;
     * it is only used there to resolve the inbox and badge directories.
     */
    private WeakReference<Context> contextRef;
    private DbAdapter database = null;
    /**
     * Collapses the per-row callbacks of one insertIntoInbox call into a single call of the
     * caller's callback. Each insert is followed by registerPending, and seal is called after the
     * last one. The caller is notified only when sealed and completed equals expected, whether the
     * last row finishes before or after sealing. The caller always receives null values, status 0
     * and request id 501, whatever the individual statuses were.
     */
    private static final class PendingCallbackCounter implements ResultCallback
    {
        private int expected;
        private int completed;
        private ResultCallback callback;
        private boolean sealed;
        public PendingCallbackCounter(ResultCallback callback)
        {
            this.callback = callback;
        }
        @Override
        public void onResult(ArrayList<ContentValues> values, byte status,
                             int requestId)
        {
            // A row may finish before its registerPending runs, so completed can briefly exceed
            // expected; this is harmless because equality is only acted on once sealed is set.
            completed++;
            // Without the sealed guard, the Inbox row finishing as the first registered insert
            // would give expected == completed == 1 and fire the callback before any activity was
            // inserted.
            if (sealed && (expected == completed))
            {
                // all pending requests are completed. invoke callback.
                callback.onResult(null, (byte) 0, 501);
            }
        }
        public void seal(boolean sealed)
        {
            this.sealed = sealed;
            // Covers the case where every insert finished before sealing, for example when the
            // adapter calls back synchronously; then no later onResult would fire the callback.
            if (sealed && (expected == completed))
            {
                callback.onResult(null, (byte) 0, 501);
            }
        }
        public void registerPending()
        {
            expected++;
        }

    }

    /**
     * The adapter instance comes from DatabaseProvider, and the same adapter serves every
     * operation on this object.
     */
    public InboxDatabaseOperations(final Context context) {
        database = DatabaseProvider.getInstance(context);
        contextRef = new WeakReference<>(context);
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal.
    private static String escapeSql(String value) {
        // A null value stays null, and String.format then writes it as the four letters null
        // inside the quotes. Example: O'Brien becomes O''Brien, which SQLite reads back as
        // O'Brien.
        return value == null ? null : value.replace("'", "''");
    }

    // Tells whether a path resolves to a location below the given directory.
    private static boolean isWithinDir(String baseDir, String path) {
        try {
            // getCanonicalPath resolves ".." segments and symlinks, so a filename such as "../x"
            // cannot pass by prefix alone.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator keeps a sibling such as /data/inbox2 from counting as inside
            // /data/inbox. The base directory itself also returns false, because base plus
            // separator is not a prefix of base.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // Treats a path that cannot be resolved as outside the directory, so callers skip the
            // delete or extract.
            return false;
        }
    }

    /**
     * section.getActivities() must be non-null and callback must be non-null, since the counter
     * calls it directly. The requestId only tags the Inbox insert; the activity rows use 15467 and
     * the tag rows 15477.
     */
    public void insertIntoInbox(final InboxSection section,
                                final int requestId, ResultCallback callback)
    {
        insertCount++;
        final ArrayList<InboxActivity> activities = section.getActivities();
        // One counter per call; with two activities, one of which has three tags, it expects 1 + 2
        // + 3 = 6 completions before calling back.
        PendingCallbackCounter pending = new PendingCallbackCounter(callback);
        BKUtilLogger.showDebugLog("bk_test", "insertIntoInbox" + insertCount);
        ContentValues inboxCV = new ContentValues();
        inboxCV.put("Date", section.getLink());
        inboxCV.put("MessageID", section.getTitle());
        inboxCV.put("Title", section.getDate());
        inboxCV.put("MsgStatus", section.getStyle());
        // Stored in seconds, as the timestamp is divided by 1000.
        inboxCV.put("InsertedDate", "" + DateUtils.getCurrentTimestamp() / 1000);
        String appUid = QuadaVanCore.getInstance().userId;
        inboxCV.put("appuid", appUid);
        database.insert("Inbox", inboxCV, requestId, pending);
        pending.registerPending();

        for (int j = 0; j < activities.size(); j++)
        {
            BKUtilLogger.showDebugLog("bk_test", "insertIntoInbox for" + insertCount);
            // A random ActSLNo per activity row is the link that the ActivityTags rows below and
            // syncTags later use to find this activity's tags.
            String actslno = UUID.randomUUID().toString();
            ContentValues actCV = new ContentValues();
            actCV.put("ActSLNo", actslno);
            actCV.put("MessageID", section.getTitle());
            actCV.put("CampaignID", section.getSubtitle());
            actCV.put("ActID", activities.get(j).getLabel());
            actCV.put("ActType", activities.get(j).getSequence());
            // New activities start with ActStatus "0"; markActivityStatusRead and
            // updatePendingBadgeStatus set it to "1".
            actCV.put("ActStatus", "0");
            actCV.put("ActivityData", activities.get(j).getBody());
            actCV.put("CurrentSession", activities.get(j).getPosition());
            actCV.put("RepeatCount",activities.get(j).getPriority());
            actCV.put("SkipCount", activities.get(j).getDuration());
            actCV.put("ConsiderSkip", activities.get(j).isRead()?1:0);
            actCV.put("ActName", section.getDate());
            actCV.put("ruleId", section.getKey());
            actCV.put("vInboxFlag", activities.get(j).getUnreadCount());
            actCV.put("allUsers", activities.get(j).getTotalCount());
            actCV.put("appuid", appUid);
            BKUtilLogger.showErrorLog("bk_test","act status=== insertIntoInbox"+activities.get(j).getState()+activities.get(j).getSourceId());
            database.insert("Activities", actCV, 15467, pending);
            // Registration follows each insert so that expected counts exactly the inserts issued
            // so far when seal runs.
            pending.registerPending();
            if (activities.get(j).getTags()!=null && !activities.get(j).getTags().isEmpty()){
                for (int t = 0; t < activities.get(j).getTags().size(); t++) {
                    ContentValues tagValues = new ContentValues();
                    tagValues.put("TagSLNo", UUID.randomUUID().toString());
                    tagValues.put("ActSLNo", actslno);
                    tagValues.put("ActID", "" + activities.get(j).getLabel());
                    tagValues.put("ActTag", "" + activities.get(j).getTags().get(t));
                    database.insert("ActivityTags", tagValues, 15477, pending);
                    pending.registerPending();
                }
            }
            BKUtilLogger.showDebugLog("bk_test", "inbox insert into inbox ==" + insertCount + "==data======" + activities.get(j).getBody() + "repeatCount:" + activities.get(j).getPriority());
        }
        // Sealed only after the loop, so the caller is notified once, after every row has been
        // issued.
        pending.seal(true);
    }
    /**
     * Inserts a Badges row only for activities whose type value equals ACTIVITY_BADGES; a null
     * activity list does nothing. The same requestId and callback are handed to each badge insert.
     */
    public void insertBadges(final InboxSection section, final int requestId, ResultCallback callback)
    {
        ArrayList<InboxActivity> activities = section.getActivities();
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                InboxActivity activity = activities.get(i);
                if (activity.getSequence() == BKActivityTypes.ACTIVITY_BADGES.getValue()) {
                    BKUtilLogger.showDebugLog("bk_test", "insert into badge table:");
                    insertBadge(activity.getMessage(), requestId, callback);
                } else {
                    BKUtilLogger.showDebugLog("bk_test", "insertIntoBadge Not a badge activity");
                }
            }
        }
    }
    /**
     * New badges get status 2; markBadgeAchieved and updatePendingBadgeStatus later set status 1.
     */
    private void insertBadge(InboxMessage message, final int requestId, ResultCallback callback)
    {
        ContentValues badgeCV = new ContentValues();
        badgeCV.put("badgeDesc", message.getDescription());
        badgeCV.put("badgeId", message.getUniqueKey());
        badgeCV.put("badgeImage", message.getImage());
        badgeCV.put("name", message.getName());
        badgeCV.put("title", message.getTitle());
        badgeCV.put("badgeImageName", message.getLocalPath());
        badgeCV.put("status", 2);
        badgeCV.put("campaignName", message.getCampName());
        badgeCV.put("tags", message.getTags());
        database.insertWithConflict("Badges", badgeCV, requestId, callback, true);
    }
    /**
     * Inserts the badge only when no Badges row with its badgeId exists. With isSync true no latch
     * is made and the method returns at once; with isSync false it blocks until a path that counts
     * down the latch runs. The caller's callback is invoked only when an insert happens, and it
     * receives resultRequestId instead of the insert's own id.
     */
    private void saveBadge(final InboxMessage message, final int resultRequestId,  final ResultCallback callback, boolean isSync)
    {
        String where = String.format("%1$s = '%2$s'", "badgeId", escapeSql(message.getUniqueKey()));
        final CountDownLatch doneLatch = isSync ? null : new CountDownLatch(1);
        database.countWhere("Badges", where, 255, new ResultCallback() {
            @Override
            public void onResult(ArrayList<ContentValues> values, byte status, int requestId) {
                if (status == 0) {
                    // A failed count takes the else branch below and releases the latch without
                    // inserting.
                    long count = DbAdapter.getCountFromRows(values);
                    if (count == 0) {
                        insertBadge(message, 254,  new ResultCallback() {
                                    @Override
                                    public void onResult(ArrayList<ContentValues> values, byte status, int requestId) {
                                        if (callback != null) {
                                            callback.onResult(values, status, resultRequestId);
                                        }
                                        if (doneLatch != null)
                                            doneLatch.countDown();
                                    }
                                }
                        );
                    } else {
                        if (doneLatch != null)
                            doneLatch.countDown();
                    }

                } else {
                    if (doneLatch != null)
                        doneLatch.countDown();
                }
            }
        });
        if (doneLatch != null) {
            try {
                // An interruption ends the wait early, and the insert may still finish afterwards.
                doneLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    public void insertBadgeValues(ContentValues values, int requestId, ResultCallback callback) {
        if (values != null) {
            database.insert("Badges", values, requestId,  callback);
        }
    }

    /**
     * Returns every column of the matching Badges rows through the callback.
     */
    public void queryBadgeById(String badgeUID, int requestId, ResultCallback callback)
    {
        String query = "SELECT * FROM Badges WHERE badgeId = '" + escapeSql(badgeUID) + "'";
        database.query(query, requestId, callback);
    }
    /**
     * Sets status 1 together with the given achievedTime; rows with no matching badgeId are left
     * alone.
     */
    public void markBadgeAchieved(String badgeUID, long achievedTime, int requestId, ResultCallback callback)
    {
        ContentValues badgeCV = new ContentValues();
        badgeCV.put("status", 1);
        badgeCV.put("achievedTime", achievedTime);
        String where = "badgeId = '" + escapeSql(badgeUID) + "'";
        database.update("Badges", where, badgeCV, requestId, callback);

    }

    /**
     * Matches on all four keys, so the same activity filed under another MessageID is not
     * returned.
     */
    public void queryActivity(String actID, String campID, String appUid, String messageID,
                              int requestId, ResultCallback callback) {
        String query = String.format("SELECT * FROM %1$s WHERE %2$s = '%3$s' AND %4$s = '%5$s' AND %6$s = '%7$s' AND %8$s = '%9$s'",
                "Activities", "CampaignID", escapeSql(campID), "ActID", escapeSql(actID), "MessageID", escapeSql(messageID), "appuid", escapeSql(appUid));
        database.query(query, requestId, callback);
    }
    /**
     * Activities with no stored row are skipped, not inserted; insertIntoInbox is the only path
     * that creates them.
     */
    public void syncActivities(InboxSection section)
    {
        ArrayList<InboxActivity> newActivities=  section.getActivities();
        String appUid = QuadaVanCore.getInstance().userId;
        for (int i = 0; i < newActivities.size(); i++)
        {
            InboxActivity newActivity=newActivities.get(i);
            // The subject must be set before syncActivity, which reads the campaign id from
            // getSubject().
            newActivity.setSubject(section.getSubtitle());
            if(newActivity.getSequence() == BKActivityTypes.ACTIVITY_BADGES.getValue()){
                // Passes isSync true, so no latch is made and the loop does not wait for the badge
                // insert.
                saveBadge(newActivity.getMessage() , 250, null, true);
            }
            syncActivity(newActivity, appUid);
        }
    }
    /**
     * Looks up the stored row by ActID, CampaignID and appuid, then collects only changed columns
     * into newValues and writes them in a single update at the end.
     */
    private void syncActivity(final InboxActivity newActivity, final String appUid)
    {
        final String actID = newActivity.getLabel();
        final String campID = newActivity.getSubject();
        final String activityQuery = String.format("SELECT * FROM %1$s WHERE %2$s = '%3$s' AND %4$s = '%5$s' AND %6$s = '%7$s'",
                "Activities", "ActID", escapeSql(actID), "CampaignID", escapeSql(campID), "appuid", escapeSql(appUid));
        database.query(activityQuery, -1, new ResultCallback() {
            @Override
            public void onResult(ArrayList<ContentValues> values, byte status, int requestId) {
                // Only the first matching row is compared and updated.
                if (values == null || values.size() == 0)
                    return; // not present
                final ContentValues activityMO = values.get(0);
                // activity already present, needs to be synced
                ContentValues newValues = new ContentValues();
                // sync actName
                String currentName = activityMO.getAsString("ActName");
                // ActName is compared against getSourceId(), not against the section value used
                // when the row was inserted.
                String newName = newActivity.getSourceId();
                if (!currentName.equals(newName))
                    newValues.put("ActName", newName);
                // sync repeatcount
                int currentRepeatCount = activityMO.getAsInteger("RepeatCount");
                int newRepeatCount = newActivity.getPriority();
                // Counts only move down. For example, a stored RepeatCount of 5 becomes 3 when the
                // new value is 3, but stays 5 when the new value is 7.
                if (newRepeatCount < currentRepeatCount)
                    newValues.put("RepeatCount", newRepeatCount);
                // sync skipcount
                int currentSkipCount = activityMO.getAsInteger("SkipCount");
                int newSkipCount = newActivity.getDuration();
                if (newSkipCount < currentSkipCount)
                    newValues.put("SkipCount", newSkipCount);
                // screen tips carry no data or bundle to sync
                if (newActivity.getSequence() != BKActivityTypes.ACTIVITY_SCREEN_TIPS.getValue()) {
                    // sync data or bundle
                    String currentActivityData = activityMO.getAsString("ActivityData");
                    JSONObject currentJSON = null;
                    try {
                        currentJSON = new JSONObject(currentActivityData);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // Unparseable stored data is treated as an empty object, so its mdate
                        // reads 0 and any positive new mdate counts as newer.
                        currentJSON = new JSONObject();
                    }
                    long currentTimestamp = currentJSON.optLong("mdate");
                    String newActivityData = newActivity.getBody();
                    JSONObject newActivityJSON = null;
                    try {
                        newActivityJSON = new JSONObject(newActivityData);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // Unparseable new data returns before the final update, so the name and
                        // count changes collected above are not written either.
                        return;
                    }
                    long newTimestamp = newActivityJSON.optLong("mdate");
                    // The data column is replaced whenever the text differs, even when the new
                    // mdate is not newer.
                    if (!currentActivityData.equals(newActivityData))
                        newValues.put("ActivityData", newActivityData);
                    // Tags are diffed whenever both JSON bodies parse, independent of the
                    // timestamp check.
                    syncTags(activityMO);
                    // Only a strictly larger mdate triggers the resource refresh; equal or older
                    // timestamps leave files untouched.
                    if (newTimestamp > currentTimestamp) {
                        final boolean badge = newActivity.getSequence() == BKActivityTypes.ACTIVITY_BADGES.getValue();
                        // delete resources of the current version and
                        // fetch the bundle of the new version
                        String filenamekey = "filename";
                        String filenameValue = null;
                        if (currentJSON.has(filenamekey)) {
                            try {
                                filenameValue = currentJSON.getString(filenamekey);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                return;
                            }
                            // The stored filename is reduced with InboxManager.stripAfterDash, and
                            // badges resolve under the badge directory while other activities
                            // resolve under the inbox directory.
                            filenameValue = InboxManager.stripAfterDash(filenameValue);
                            String currentSubdir = badge ? InboxManager.getBadgeDirPath(contextRef.get()) : InboxManager.getInboxDir(contextRef.get());
                            String localPath = currentSubdir
                                    + File.separator + filenameValue;
                            // Deletion runs only when the resolved path stays inside that
                            // directory, so a filename containing ".." cannot delete anything
                            // outside it.
                            if (isWithinDir(currentSubdir, localPath)) {
                                try {
                                    InboxManager.deleteRecursive(new File(localPath));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // A download starts only when the new JSON has both "filename" and "url".
                        if (newActivityJSON.has(filenamekey) && newActivityJSON.has("url")) {
                            String path = null;
                            try {
                                path = newActivityJSON.getString("url");
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                            String inboxSubdir = badge ? InboxManager.getBadgeDirPath(contextRef.get()) : InboxManager.getInboxDir(contextRef.get());
                            String filename = "";
                            try {
                                filename = newActivityJSON.getString(filenamekey);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                            String destinationPath = inboxSubdir + File.separator + filename;

                            String zipPath = destinationPath + ".zip";
                            // The archive is downloaded to destination plus ".zip", and the
                            // extraction target is the destination passed through stripAfterDash.
                            String extractedFilePath = InboxManager.stripAfterDash(destinationPath);
                            File file = new File(extractedFilePath);
                            // The extraction thread starts only when both paths resolve inside the
                            // directory and the extraction target is not already an existing
                            // directory, so a bundle that is already present is not fetched again.
                            if (isWithinDir(inboxSubdir, destinationPath)
                                    && isWithinDir(inboxSubdir, extractedFilePath)
                                    && !(file.exists() && file.isDirectory())) {
                                Runnable runnable = new InboxRequest.ZipExtractTask(path, zipPath, inboxSubdir, destinationPath);
                                // The thread is named after the filename and runs detached;
                                // nothing here waits for it or checks its result.
                                new Thread(runnable, filename).start();
                            }
                        }
                        if (badge) {
                            JSONObject newValuesJSON = newActivityJSON.optJSONObject("metadata");
                            if (newValuesJSON != null) {
                                // The badge row is refreshed from the "metadata" object of the new
                                // data, using the badge directory as the base for local paths.
                                updateBadge(new com.quadavan.inbox.pojos.InboxMessage(newValuesJSON, InboxManager.getBadgeDirPath(contextRef.get())));
                            }
                        }
                    }
                }
                // Nothing is written when no column changed, and the update runs without a
                // callback.
                if (newValues.size() > 0) {
                    String where = String.format("%1$s = '%2$s' AND %3$s = '%4$s' AND %5$s = '%6$s'",
                            "ActID", escapeSql(actID), "CampaignID", escapeSql(campID), "appuid", escapeSql(appUid));
                    database.update("Activities", where, newValues, -1, null);
                }

            }

            private void updateBadge(final com.quadavan.inbox.pojos.InboxMessage newValuesJSON) {
                // The badge is found by getId() and getCampaignId() concatenated, the same
                // compound form as ActID||CampaignID.
                String badgeQuery = String.format("SELECT * FROM %1$s WHERE %2$s = '%3$s'", "Badges", "badgeId", escapeSql(newValuesJSON.getId()+newValuesJSON.getCampaignId()));
                database.query(badgeQuery, -1, new ResultCallback() {
                    @Override
                    public void onResult(ArrayList<ContentValues> values, byte status, int requestId) {
                        if (values == null || values.size() == 0)
                            return; // not present

                        ContentValues currentValues = values.get(0);

                        ContentValues updateValues = new ContentValues();

                        // Each copyChangedValue call adds its column only when it differs from the
                        // stored row, so the update below touches only changed columns.
                        copyChangedValue(currentValues, "badgeDesc", newValuesJSON.getDescription(), updateValues);
                        copyChangedValue(currentValues, "badgeImage", newValuesJSON.getImage(), updateValues);
                        copyChangedValue(currentValues, "name", newValuesJSON.getName(), updateValues);
                        copyChangedValue(currentValues, "title", newValuesJSON.getTitle(), updateValues);
                        copyChangedValue(currentValues, "tags", newValuesJSON.getTags(), updateValues);
                        copyChangedValue(currentValues, "badgeImageName", newValuesJSON.getLocalPath(), updateValues);

                        if (updateValues.size() > 0) {
                            String where = String.format("%1$s = '%2$s'", "badgeId", escapeSql(newValuesJSON.getId()+newValuesJSON.getCampaignId()));
                            database.update("Badges", where, updateValues, -1, null);
                        }
                    }
                });
            }
            private void syncTags(final ContentValues activityMO) {
                // Diffs stored against new tags for this ActSLNo. For example, stored [a, b] and
                // new [b, c] delete 'a' and insert 'c'. When getTags() is non-null, the removeAll
                // below runs on that same list, so afterwards it holds only the tags that were
                // added.
                final ArrayList<String> newTags = newActivity.getTags() != null ? newActivity.getTags() : new ArrayList<String>();
                final String actSLNo = activityMO.getAsString("ActSLNo");
                String tagQuery = String.format("SELECT * FROM %1$s WHERE %2$s = '%3$s'", "ActivityTags", "ActSLNo", escapeSql(actSLNo));
                database.query(tagQuery, -1, new ResultCallback() {
                    @Override
                    public void onResult(ArrayList<ContentValues> values, byte status, int requestId) {
                        // A null result stops here, while an empty result skips the delete and
                        // inserts every new tag.
                        if (values == null)
                            return;
                        List<String> currentTags = new ArrayList<String>();
                        // A second copy is kept because the first list is reduced by removeAll
                        // before the insert step needs the full stored set.
                        List<String> currentTags1 = new ArrayList<String>();
                        for (ContentValues v : values) {
                            currentTags.add(v.getAsString("ActTag"));
                            currentTags1.add(v.getAsString("ActTag"));
                        }
                        currentTags.removeAll(newTags);
                        if (currentTags.size() != 0) {
                            // delete tags
                            // AND ActTag IN ('tag1','tag2')
                            StringBuilder tagList = new StringBuilder();
                            for (int i = 0; i < currentTags.size(); i++) {
                                if (i != 0)
                                    tagList.append(',');
                                // Each tag is quoted separately, producing a list such as 'a','b'
                                // for the IN clause.
                                tagList.append('\'').append(escapeSql(currentTags.get(i)))
                                        .append('\'');
                            }
                            String where = String.format("%1$s = '%2$s' AND %3$s IN (%4$s)", "ActSLNo",
                                    escapeSql(actSLNo), "ActTag", tagList.toString());
                            database.delete("ActivityTags", where,
                                    -1, null);
                        }
                        newTags.removeAll(currentTags1);
                        if (newTags.size() != 0) {
                            // insert new tags
                            for (String tag : newTags) {
                                ContentValues cv = new ContentValues();
                                cv.put("TagSLNo", UUID.randomUUID().toString());
                                cv.put("ActSLNo", actSLNo);
                                cv.put("ActID", actID);
                                cv.put("ActTag", tag);
                                database.insert("ActivityTags", cv,
                                        -1, null);
                            }
                        }
                    }
                });
            }
        });
    }
    /**
     * A null-aware comparison: a stored null against a new "x" puts "x" and returns true, two
     * nulls return false, and equal strings return false.
     */
    public static boolean copyChangedValue(ContentValues oldValues, String key, String value, ContentValues newValues) {
        String str = oldValues.getAsString(key);
        if (str == null ? value != null : !str.equals(value)) {
            newValues.put(key, value);
            return true;
        }
        return false;
    }
    /**
     * Replaces only the ActivityData column of the rows matching activity, campaign and app user.
     */
    public void updateActivityData(String actID, String campID,
                                   String activityData, String appUid, int requestId, ResultCallback callback)
    {
        ContentValues cv = new ContentValues();
        cv.put("ActivityData", activityData);
        String where = String.format("%1$s = '%2$s' AND %3$s = '%4$s' AND %5$s = '%6$s'",
                "ActID", escapeSql(actID), "CampaignID", escapeSql(campID), "appuid", escapeSql(appUid));
        database.update("Activities", where, cv, requestId, callback);
    }
    /**
     * Sets ActStatus to "1", the value that queryActivityStatus later reads back.
     */
    public void markActivityStatusRead(String actID, String campID, String appUid, int requestId, ResultCallback callback)
    {
        ContentValues act = new ContentValues();
        act.put("ActStatus", "1");
        String where = String.format("%1$s = '%2$s' AND %3$s = '%4$s' AND %5$s = '%6$s'",
                "ActID", escapeSql(actID), "CampaignID", escapeSql(campID), "appuid", escapeSql(appUid));
        database.update("Activities", where, act, requestId, callback);
    }
    public void updateActivity(ContentValues values, String actID, String campID, String appUid, int requestId, ResultCallback callback) {
        String where = String.format("%1$s = '%2$s' AND %3$s = '%4$s' AND %5$s = '%6$s'",
                "ActID", escapeSql(actID), "CampaignID", escapeSql(campID), "appuid", escapeSql(appUid));
        database.update("Activities", where, values, requestId, callback);
    }

    public void queryActivityByCampaign(String actID, String campID, String appUid, int requestId, ResultCallback callback) {
        String query = String.format("SELECT * FROM %1$s WHERE %2$s = '%3$s' AND %4$s = '%5$s' AND %6$s = '%7$s'",
                "Activities", "ActID", escapeSql(actID), "CampaignID", escapeSql(campID), "appuid", escapeSql(appUid));
        database.query(query, requestId, callback);
    }
    /**
     * Sets MsgStatus to "2" on the message rows for this app user.
     */
    public void markInboxRead(String messageID, String appUid, int requestId, ResultCallback callback) {
        ContentValues msg = new ContentValues();
        msg.put("MsgStatus", "2");
        String where = String.format("%1$s = '%2$s' AND %3$s = '%4$s'", "MessageID", escapeSql(messageID), "appuid", escapeSql(appUid));
        database.update("Inbox", where, msg, requestId, callback);
    }
    public void queryInbox(String messageID, String appUid, int requestId, ResultCallback callback) {
        String query = String.format("SELECT * FROM %1$s WHERE %2$s = '%3$s' AND %4$s = '%5$s'", "Inbox", "MessageID",
                escapeSql(messageID), "appuid", escapeSql(appUid));
        database.query(query, requestId, callback);
    }
    /**
     * Uses the fixed request id 1111111 and returns only the MessageID column.
     */
    public void queryMessageIds(String appUid, ResultCallback callback) {
        String query = String.format("SELECT %1$s from %2$s WHERE %3$s='%4$s'", "MessageID", "Inbox", "appuid", escapeSql(appUid));
        database.query(query, 1111111, callback);
    }
    /**
     * Runs a raw DELETE through the query path. It compares the Date column against
     * DateUtils.getTimeFiveDaysAgo() and is not limited to one appuid.
     */
    public void deleteOldInbox(int requestId, ResultCallback callback) {
        String query = "DELETE FROM Inbox WHERE Date < "+ DateUtils.getTimeFiveDaysAgo();
        database.query(query, requestId, callback);
    }
    /**
     * Removes only the Inbox row; its Activities and ActivityTags rows stay, and no callback is
     * given.
     */
    public void deleteInboxMessage(String messageID, String appUid) {
        String where = String.format("%1$s = '%2$s' AND %3$s = '%4$s'", "MessageID", escapeSql(messageID), "appuid", escapeSql(appUid));
        database.delete("Inbox", where, 12345677, null);
    }

    public void queryInboxJoined(String appUid, int requestId, ResultCallback callback) {
        // Positional arguments 10 and 11 add the appuid match to the first join. Because the tags
        // join is an inner join on ActID, activities without any tag row are left out of the
        // result.
        String query = String.format("SELECT * FROM %1$s AS I INNER JOIN %2$s AS A ON I.%3$s = A.%4$s AND I.%10$s = A.%11$s INNER JOIN %5$s AS T ON A.%6$s = T.%7$s WHERE I.%8$s = '%9$s'",
                "Inbox", "Activities", "MessageID", "MessageID", "ActivityTags", "ActID", "ActID", "appuid", escapeSql(appUid),
                "appuid", "appuid");
        database.query(query, requestId, callback);
    }
    public void queryActivitiesByMessage(String messageID, String appUid, int requestId, ResultCallback callback) {
        String query = String.format("SELECT * FROM %1$s WHERE %2$s = '%3$s' AND %4$s = '%5$s'", "Activities", "MessageID",
                escapeSql(messageID), "appuid", escapeSql(appUid));
        database.query(query, requestId, callback);
    }

    /**
     * actType must parse as an int, or Integer.parseInt throws; it is inserted unquoted. For
     * ACTIVITY_ANY with no tag, the query reduces to the appuid filter, "A.vInboxFlag != 2" and
     * the empty-ruleId check. With a tag and a specific type, both "T.ActTag" and "A.ActType"
     * conditions are added.
     */
    public void queryFilteredActivities(String actType, String tag, String appUid, int requestId, ResultCallback callback) {
        String query = null;
        if ((tag != null) && !(tag.isEmpty())) {
            // need to join activity tags
            query = String.format("SELECT * FROM %1$s AS A INNER JOIN %2$s AS T ON A.%3$s = T.%4$s WHERE A.%5$s = '%6$s'",
                    "Activities", "ActivityTags", "ActID", "ActID", "appuid", escapeSql(appUid));
        } else {
            query = String.format("SELECT A.* FROM %1$s AS A WHERE A.%2$s = '%3$s'", "Activities", "appuid", escapeSql(appUid));
        }
        if (!((Integer.parseInt(actType) == BKActivityTypes.ACTIVITY_ANY.getValue()) && ((tag == null) || tag.isEmpty())))
        {
            // if tag and type are given, AND
            // else, only the one which is given
            if ((tag != null) && !(tag.isEmpty()))
            {
                if (Integer.parseInt(actType) == BKActivityTypes.ACTIVITY_ANY.getValue()) {
                    query += String.format(" AND T.%1$s = '%2$s'", "ActTag", escapeSql(tag));
                } else {
                    query = query + String.format(" AND T.%1$s = '%2$s' AND A.%3$s = %4$s", "ActTag", escapeSql(tag), "ActType", actType);
                }

            } else {
                if (Integer.parseInt(actType) != BKActivityTypes.ACTIVITY_ANY.getValue()) {
                    query = query + String.format(" AND A.%1$s = %2$s", "ActType", actType);
                }
            }
        }
        // only activities that are not deactivated
        String viewFlagclause = " A.vInboxFlag != 2";
        // Both base queries already contain " WHERE ", so the flag clause is joined with AND.
        if (query.contains(" WHERE "))
        {
            query += " AND" + viewFlagclause;
        } else
        {
            query += " WHERE" + viewFlagclause;
        }
        // Only activities whose ruleId is NULL or empty are returned.
        String ruleIDClause = " AND ( A.ruleId IS NULL OR A.ruleId = '')";
        query += ruleIDClause;
        database.query(query, requestId, callback);
    }
    public void queryAllBadges(int requestId, ResultCallback callback) {
        String query = "SELECT * FROM Badges";
        database.query(query, requestId, callback);
    }
    /**
     * Visible here means vInboxFlag is anything other than 0, including 2, which
     * queryFilteredActivities excludes.
     */
    public void queryVisibleActivities(String appUid, int requestId, ResultCallback callback) {
        String query = String.format("SELECT * FROM %1$s WHERE %2$s = '%3$s' AND %4$s != %5$s", "Activities", "appuid", escapeSql(appUid),
                "vInboxFlag", Integer.valueOf(0));
        database.query(query, requestId, callback);
    }
    public void queryActivityWithCompoundId(String compoundId, String appUid, int requestId, ResultCallback callback) {
        // SQLite lets the CompoundID alias of ActID||CampaignID be used in WHERE. For example,
        // ActID "12" with CampaignID "C7" matches the compound id "12C7".
        String query = String.format("SELECT *, %1$s||%2$s AS %3$s FROM %4$s WHERE %3$s = '%5$s' AND %6$s = '%7$s'",
                "ActID", "CampaignID", "CompoundID", "Activities", escapeSql(compoundId), "appuid", escapeSql(appUid));
        database.query(query, requestId, callback);
    }
    public void queryActivityStatus(String actID, String campID, String appUid, int requestId, ResultCallback callback) {
        String query = String.format("SELECT %1$s FROM %2$s WHERE %3$s = '%4$s' AND %5$s = '%6$s' AND %7$s = '%8$s'",
                "ActStatus", "Activities", "ActID", escapeSql(actID), "CampaignID", escapeSql(campID), "appuid", escapeSql(appUid));
        database.query(query, requestId, callback);
    }
    /**
     * Marks the activity as read and the badge as achieved, using the same compound id matched as
     * ActID||CampaignID on Activities and as badgeId on Badges. Both updates run without a
     * callback.
     */
    public void updatePendingBadgeStatus(String badgeID) {
        BKUtilLogger.devD("BK Badges Test updatePendingBadgeStatus 222: on init");
        StringBuilder where = new StringBuilder();
        where.append("ActID").append("||")
                .append("CampaignID").append(" = '").append(escapeSql(badgeID))
                .append("'");
        String appUid = QuadaVanCore.getInstance().userId;
        where.append(" AND ").append("appuid").append(" = '").append(escapeSql(appUid))
                .append("'");
        ContentValues cv = new ContentValues();
        cv.put("ActStatus", "1");
        database.update("Activities", where.toString(), cv,
                -1, null);

        where = new StringBuilder();
        where.append("badgeId").append(" = '").append(escapeSql(badgeID))
                .append("'");
        cv = new ContentValues();
        cv.put("status", 1);
        // The timestamp is stored unconverted, unlike InsertedDate in insertIntoInbox, which is
        // divided by 1000.
        cv.put("achievedTime", DateUtils.getCurrentTimestamp());
        database.update("Badges", where.toString(), cv,
                -1, null);

    }
    /**
     * Passes the table name and where clause through unescaped, so the caller must quote any
     * values itself.
     */
    public void updateTable(String tblName, String where, ContentValues contVal,int requestId, ResultCallback callback) {
        database.update(tblName, where, contVal, requestId, callback);
    }


}
