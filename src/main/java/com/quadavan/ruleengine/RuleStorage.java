/*
 * Saves and reads rule-engine data through the shared DbAdapter. Every write to BKRuleEngine goes
 * through upsertRules, which counts the rows first, inserts when there are none and updates
 * otherwise, writing only the columns the caller put in its ContentValues. Reads are raw SELECT
 * statements whose rows reach the given ResultCallback under the caller's queryId. Two methods
 * also read or update the Activities table for one rule id and app uid; those string values are
 * escaped by doubling single quotes before they go into the SQL.
 */
package com.quadavan.ruleengine;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.database.DbAdapter;
import com.quadavan.database.DatabaseProvider;
import com.quadavan.database.ResultCallback;
import com.quadavan.database.SchemaDefinitions;

import java.util.ArrayList;

public class RuleStorage implements SchemaDefinitions {
    /**
     * Comes from DatabaseProvider.getInstance, the same accessor RuleEngine.clearRules uses.
     */
    private DbAdapter database;

    public RuleStorage(Context context) {
        database = DatabaseProvider.getInstance(context);
    }

    public void saveRulesJs(String rulesJs, int queryId, ResultCallback resultCallback) {
        ContentValues values = new ContentValues();
        values.put("rulesJS", rulesJs);
        upsertRules(values, queryId, resultCallback);
    }

    private void upsertRules(final ContentValues values, final int queryId,
                             final ResultCallback resultCallback) {
        // The count uses query id -1; the caller's queryId and callback are used only for the
        // insert or update that follows, so the caller hears about the write, not the count.
        database.count("BKRuleEngine", -1, new ResultCallback() {
            @Override
            public void onResult(ArrayList<ContentValues> result, byte isFromCache, int
                    countQueryId) {
                Long count = DbAdapter.getCountFromRows(result);
                // Inserts only when the table is empty; otherwise it updates with a null where
                // clause.
                if (count == 0) {
                    database.insert("BKRuleEngine", values, queryId, resultCallback);
                } else {
                    database.update("BKRuleEngine", null, values, queryId,
                            resultCallback);
                }
            }
        });

    }

    public void saveAggregates(String aggDefs, String aggValues, String rules,
                               int queryId, ResultCallback resultCallback) {
        // Definitions, values and rules are stored together in one write.
        ContentValues values = new ContentValues();
        values.put("aggDef", aggDefs);
        values.put("aggValues", aggValues);
        values.put("rules", rules);
        upsertRules(values, queryId, resultCallback);
    }

    public void saveAggMap(String aggMap, int queryId, ResultCallback resultCallback) {
        ContentValues values = new ContentValues();
        values.put("aggMap", aggMap);
        upsertRules(values, queryId, resultCallback);
    }

    public void loadRules(int queryId, ResultCallback resultCallback) {
        // Returns every column of the rule table.
        String sql = "SELECT * FROM BKRuleEngine";
        database.query(sql, queryId, resultCallback);

    }

    public void loadAggMap(int queryId, ResultCallback resultCallback) {
        String sql = "SELECT aggMap FROM BKRuleEngine";
        database.query(sql, queryId, resultCallback);
    }

    public void loadActivities(String ruleId, String appUid, int queryId, ResultCallback resultCallback) {
        // With ruleId r1 and appUid u1 this yields SELECT ActID, CampaignID FROM Activities WHERE
        // ruleId = 'r1' AND appuid = 'u1' AND ActStatus = '0' AND vInboxFlag != 2.
        String sql = String.format("SELECT %1$s, %2$s FROM %3$s WHERE %4$s = '%5$s' AND %6$s = '%7$s' AND %8$s = '%9$s' AND %10$s != %11$s"
                , "ActID", "CampaignID", "Activities", "ruleId", escapeSqlValue(ruleId), "appuid", escapeSqlValue(appUid), "ActStatus", "0",
                "vInboxFlag", 2);
        database.query(sql, queryId, resultCallback);
    }

    public void loadRulesJs(int queryId, ResultCallback resultCallback) {
        String sql = "SELECT rulesJS FROM BKRuleEngine";
        database.query(sql, queryId, resultCallback);
    }

    public void markBadgeActivitiesDone(String ruleId, String appUid) {
        // Matches badge activities for the rule and user that still have status '0' and vInboxFlag
        // equal to 2, which is the flag value loadActivities leaves out.
        String whereClause = String.format("%1$s = '%2$s' AND %3$s = '%4$s' AND %5$s = '%6$s' AND %7$s = %8$s AND %9$s = '%10$s'"
                ,
                "ruleId", escapeSqlValue(ruleId), "appuid", escapeSqlValue(appUid), "ActStatus", "0", "vInboxFlag", 2,
                "ActType", BKActivityTypes.ACTIVITY_BADGES.getValue());
        ContentValues values = new ContentValues();
        // Matching rows move from status "0" to "1", so a second call finds none of them.
        values.put("ActStatus", "1");
        // Query id -1 and a null callback mean no result is delivered to anyone.
        database.update("Activities", whereClause, values, -1, null);
    }

    // doubles single quotes so a value cannot end the quoted SQL literal
    private static String escapeSqlValue(String value) {
        // For example, O'Brien becomes O''Brien; null stays null, which String.format then writes
        // as the word null.
        return value == null ? null : value.replace("'", "''");
    }

}
