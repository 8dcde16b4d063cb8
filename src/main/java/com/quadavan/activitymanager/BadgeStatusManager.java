/*
 * Reads and updates per-activity rows through InboxDatabaseOperations, mostly keyed by the current
 * QuadaVanCore user id, with every result arriving asynchronously through a ResultCallback. Loaded
 * rows go to the ActivityCallback listener, while status and badge writes are only logged. The
 * repeat logic reads an activity's stored repeat, skip and session counters, decrements them, and
 * writes back status "1" once the repeat count reaches zero. It then tells an optional
 * BadgeCompletionListener. Beyond the database handle and listener, calls share no state.
 */
package com.quadavan.activitymanager;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.QuadaVanCore;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.SchemaDefinitions;
import com.quadavan.database.operations.InboxDatabaseOperations;
import com.quadavan.utils.ActivityUtils;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DateUtils;

import java.util.ArrayList;

public class BadgeStatusManager implements SchemaDefinitions {


    /**
     * Use this constructor before calling loadActivity or loadActivities, since both report their
     * results through listener.
     */
    public BadgeStatusManager(Context context, ActivityCallback listener) {
        this.listener = listener;
        dbOperations = new InboxDatabaseOperations(context);
    }

    /**
     * Leaves listener null, so this instance suits only the update and repeat-tracking methods,
     * whose results are logged or sent to a BadgeCompletionListener.
     */
    public BadgeStatusManager(Context context) {
        dbOperations = new InboxDatabaseOperations(context);
    }

    private InboxDatabaseOperations dbOperations;
    private ActivityCallback listener;

    /**
     * Notified after the repeat counters of an activity/campaign pair have been processed and, for
     * counted repeats, saved.
     */
    public interface BadgeCompletionListener {
        void onBadgeCompleted(String actId, String campId);
    }


    /**
     * Queries rows of the given type and id for the current user. A non-empty result goes to
     * listener with true, while null or an empty list sends false and null.
     */
    public void loadActivity(final String activityType, String activityId) {
        String userId = QuadaVanCore.getInstance().userId;
        dbOperations.queryFilteredActivities(activityType, activityId, userId,
                22, new ResultCallback() {
                    @Override
                    public void onResult(ArrayList<ContentValues> dbData, byte status, int requestId) {
                        BKUtilLogger.showDebugLog("bk_test", " activity response from db ==" + dbData + " for type==" + activityType);
                        if (dbData != null && dbData.size() > 0) {
                            listener.onActivityReceived(true, dbData);
                        } else {
                            listener.onActivityReceived(false, null);
                        }

                    }
                });
    }

    /**
     * Passes both the userId argument and the core's current user id to
     * queryActivityWithCompoundId, then reports to listener the same way loadActivity does.
     */
    public void loadActivities(String userId) {

        String userID = QuadaVanCore.getInstance().userId;
        dbOperations.queryActivityWithCompoundId(userId, userID,
                55, new ResultCallback() {
                    @Override
                    public void onResult(ArrayList<ContentValues> dbData, byte status, int requestId) {
                        BKUtilLogger.showDebugLog("bk_test", " activity response from db ==" + dbData + " for type==");
                        if (dbData != null && dbData.size() > 0) {
                            listener.onActivityReceived(true, dbData);
                        } else {
                            listener.onActivityReceived(false, null);
                        }
                    }
                });
    }

    /**
     * Marks the matching activity as read for the current user; the outcome is only logged, so
     * callers get no signal of success or failure.
     */
    public void updateActivityStatus(final String activityType, String activityId) {
        final String userId = QuadaVanCore.getInstance().userId;
        BKUtilLogger.devD("BK Badges Test updateActivityStatusINDB: " + activityType + activityId);
        dbOperations.markActivityStatusRead(activityType, activityId, userId,
                33, new ResultCallback() {
                    @Override
                    public void onResult(ArrayList<ContentValues> dbData, byte status, int requestId) {
                        BKUtilLogger.showInfoLog("bk_test", "activity read in db" + activityType + "response====" + status
                                + "data ===" + dbData);
                    }
                });
    }

    /**
     * Stores the current timestamp as the badge-achieved time for actId; as with the status
     * update, the result is only logged.
     */
    public void markBadgeUpdated(final String actId) {
        long timeStamp = DateUtils.getCurrentTimestamp();

        dbOperations.markBadgeAchieved(actId, timeStamp,
                44, new ResultCallback() {
                    @Override
                    public void onResult(ArrayList<ContentValues> dbData, byte status, int requestId) {
                        BKUtilLogger.showInfoLog("bk_test", "updated badge status" + actId + "response: "
                                + status);
                    }
                });
    }


    /**
     * Runs the repeat bookkeeping without a completion listener.
     */
    public void checkActivityRepeats(String activityName, String campaignId, boolean considerSkip) {
        processActivityRepeats(activityName, campaignId, considerSkip, null);
    }


    /**
     * Decrements the stored repeat (and, if considered, skip) counts of the activity for the
     * given campaign and saves the resulting status.
     */
    public void processActivityRepeats(final String actId, final String campId, final boolean considerSkip, final BadgeCompletionListener completionListener) {
        final String userId = QuadaVanCore.getInstance().userId;
        BKUtilLogger.devD("BK Badges Test updateActivityStatusINDB 111 : " + actId + campId);

        // Each returned row is processed independently, so several rows for one pair lead to
        // several writes and several completion calls. A null result calls no listener at all, and
        // an empty list does nothing.
        dbOperations.queryActivityByCampaign(actId, campId, userId,
                1111112, new ResultCallback() {
                    @Override
                    public void onResult(ArrayList<ContentValues> dbData, byte status, int requestId) {
                        if (dbData != null) {

                            for (ContentValues values : dbData) {

                                // getAsInteger returns boxed values that are unboxed here, so each
                                // of these four columns has to be present in every row.
                                int repeat = values.getAsInteger("RepeatCount");
                                int skipCount = values.getAsInteger("SkipCount");
                                int considerSkipInDB = values.getAsInteger("ConsiderSkip");
                                int currentSession = values.getAsInteger("CurrentSession");
                                // A row whose CurrentSession is 0 adds the concatenated
                                // activity-campaign name to the core's eventNames before any
                                // counting happens.
                                if (currentSession == 0) {
                                    String activityName = ActivityUtils.concat(actId, campId);
                                    QuadaVanCore.getInstance().eventNames.add(activityName);
                                }

                                // A stored repeat count of -1 is never decremented or saved; the
                                // listener is told of completion straight away.
                                if (repeat != -1) {

                                    // Example: repeat 2, skip 1, ConsiderSkip 1 and considerSkip
                                    // true gives skip 0, so repeat drops to 1 and status "0" is
                                    // saved. With ConsiderSkip 0, only repeat drops. When the
                                    // caller passes considerSkip false, repeat drops by one
                                    // whatever the stored flag says.
                                    if (considerSkip) {
                                        if (considerSkipInDB == 1) {
                                            skipCount--;
                                        }

                                        if (considerSkipInDB == 1 && skipCount == 0) {
                                            repeat--;
                                        } else if (considerSkipInDB == 0) {
                                            repeat--;
                                        }

                                    } else {
                                        repeat--;
                                    }

                                    // Only a decrement that brings repeat to exactly 0 saves
                                    // status "1"; any other value saves "0" together with the
                                    // updated counters.
                                    if (repeat == 0) {
                                        BKUtilLogger.showInfoLog("bk_test", "create event Badge responded:"
                                                + dbData.toString());

                                        saveRepeatStatus(skipCount, repeat, "1", actId, campId, completionListener);
                                    } else {
                                        saveRepeatStatus(skipCount, repeat, "0", actId, campId, completionListener);
                                    }
                                } else {
                                    BKUtilLogger.showInfoLog("bk_test", "Repeat activity multiple times");
                                    if (completionListener != null) {
                                        completionListener.onBadgeCompleted(actId, campId);
                                    }
                                }

                            }
                        } else {
                            BKUtilLogger.showInfoLog("bk_test", "No data with requested actId & campId");
                        }
                    }
                });

    }

    /**
     * Writes the status and both counters back for the current user. It notifies
     * completionListener once the write returns, whatever status the database reports.
     */
    private void saveRepeatStatus(int skipCount, int repeat, String actvityStatus, final String actId, final String campId, final BadgeCompletionListener completionListener) {

        ContentValues values = new ContentValues();
        values.put("ActStatus", actvityStatus);
        values.put("SkipCount", skipCount);
        values.put("RepeatCount", repeat);

        String userId = QuadaVanCore.getInstance().userId;
        dbOperations.updateActivity(values, actId, campId, userId,
                1111122,
                new ResultCallback() {
                    @Override
                    public void onResult(ArrayList<ContentValues> dbData, byte status, int requestId) {
                        BKUtilLogger.showDebugLog("bk_test", "activity read in db" + actId + "response====" + status
                                + "data ===" + dbData);
                        if (completionListener != null) {
                            completionListener.onBadgeCompleted(actId, campId);
                        }
                    }
                });
    }


}
