/*
 * Runs the rule engine's lifecycle around one BkJsEngine. downloadRules saves rules.js into the
 * app cache on a background thread. init builds the JavaScript engine from the given scripts; if
 * that fails, it deletes the cached file and blanks the stored rulesJS column. prepareEngine waits
 * briefly for init, loads aggregates and rules, then sets prepared, and processEvent forwards
 * events only after that. The initialized and prepared flags gate each step, so the expected order
 * is init, then prepareEngine, then processEvent; processInbox needs only init.
 */
package com.quadavan.ruleengine;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.quadavan.core.network.FileDownloader;
import com.quadavan.database.DatabaseProvider;
import com.quadavan.utils.BKUtilLogger;

import java.io.File;

public class RuleEngine {

    /**
     * Replaced by each init call and null before the first one, so processInbox needs init to have
     * run.
     */
    private BkJsEngine jsEngine;
    private final BkJsEngine.BkRuleEngineListener listener;
    private final BkJsEngine.EngineLogger logger;
    private final String rulesFileName = "rules.js";
    /**
     * initialized is set only after both scripts load, and prepared only after the JavaScript
     * prepare step returns; nothing here resets either flag.
     */
    private boolean initialized, prepared;


    public RuleEngine(BkJsEngine.EngineLogger logger,
                      BkJsEngine.BkRuleEngineListener listener) {
        this.logger = logger;
        this.listener = listener;
    }

    /**
     * An unset or empty property keeps the default URL; otherwise the path and file name stay, and
     * only the scheme and authority come from the property's value.
     */
    private String getRulesUrl() {
        String url = "https://cdn.rules-host.example/websdk/v1.3.3/rules.js";
        // the system property ralberex.server (a base URL) replaces scheme and host
        String server = System.getProperty("ralberex.server");
        if (server != null && !server.isEmpty()) {
            Uri base = Uri.parse(server);
            url = Uri.parse(url).buildUpon().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority()).build().toString();
        }
        return url;
    }

    public void downloadRules(final Context context, final FileDownloader.DownloadListener downloadListener) {
        // Resolves to the cache directory plus rules.js, the same file init deletes when the
        // script fails to load.
        final String path = getCachePath(rulesFileName, context);
        FileDownloader downloader = new FileDownloader(getRulesUrl(), path);
        downloader.setDownloadListener(downloadListener);
        // The download runs on its own thread, and this method returns without waiting for it.
        Thread thread = new Thread(downloader, "RuleJsDownloader");
        thread.start();
    }

    private String getCachePath(String fileName, Context context) {
        return context.getCacheDir().getAbsolutePath() + File.separator + fileName;
    }

    public void prepareEngine(String aggregateDefs, String aggregateValues,
                              String rules, String localListMap) {
        // wait for 1 second
        long start = System.currentTimeMillis();
        // The flag is checked after each 100 ms sleep, and the method gives up at the first check
        // at or past 1000 ms, which is about ten sleeps. If init failed, the flag stays false and
        // this always times out.
        while (!initialized) {
            SystemClock.sleep(100);
            if ((System.currentTimeMillis() - start) >= 1000) {
                // do not prepare, js engine not initialized
                BKUtilLogger.showErrorLog("bk", "BK JS ENGINE not initialized, preparation skipped");
                return;
            }
        }
        BKUtilLogger.showDebugLog("bk_test", "BKRuleEngine :: prepareEngine before");
        jsEngine.prepareEngine(aggregateDefs, aggregateValues, rules,
                localListMap);
        BKUtilLogger.showDebugLog("bk_test", "BKRuleEngine :: prepareEngine after");
        // Set only after the JavaScript call returns; if that call throws, prepared stays false
        // and processEvent keeps dropping events.
        prepared = true;

    }

    public void processEvent(String event) {
        // Events that arrive before preparation are logged and discarded, not queued.
        if (prepared) {
            BKUtilLogger.showDebugLog("bk_test", "BKRuleEngine :: processEvent before");
            jsEngine.processEvent2(event);
            BKUtilLogger.showDebugLog("bk_test", "BKRuleEngine :: processEvent after");
        } else {
            BKUtilLogger.showErrorLog("bk_test", "BKRuleEngine:: bk rule engine not prepared yet.");
        }
    }

    public void init(Context context, String rulesJs, String wrapperJS) {
        // A new instance each time, so a retry after a failed load starts from an empty JavaScript
        // context.
        jsEngine = new BkJsEngine();
        BKUtilLogger.showDebugLog("bk_test", "BKRuleEngine :: init before");
        try {
            jsEngine.initialize(rulesJs, wrapperJS, logger, listener);
            BKUtilLogger.showDebugLog("bk_test", "BKRuleEngine :: init after");
            // Reached only when both scripts evaluated without throwing.
            initialized = true;
        } catch (Exception ex) {
            BKUtilLogger.showDebugLog("bk_test", "Syntax error in rules.js, clearing rules file in cache and db.");
            File rulesFile = new File(context.getCacheDir().getAbsolutePath()
                    + File.separator + rulesFileName);
            if (rulesFile.exists()) {
                rulesFile.delete();
            }
            // Removes the stored copy of the script as well as the cached file.
            clearRules(context);
        }

    }

    public void clearRules(Context context) {
        ContentValues values = new ContentValues();
        // The column is set to an empty string, not to null.
        values.put("rulesJS", "");
        DatabaseProvider.getInstance(context).update("BKRuleEngine", null, values, -1, null);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String processInbox(String inboxItems, String contextJson) {
        return jsEngine.processInbox2(inboxItems, contextJson);
    }

}
