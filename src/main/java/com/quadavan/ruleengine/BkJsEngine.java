/*
 * Wraps one Duktape JavaScript context that runs the rule scripts. initialize must come first: it
 * evaluates the rules script, exposes the Java logger and listener as the globals engineLogger and
 * engineListener, and then evaluates the wrapper script. prepareEngine, processEvent2 and
 * processInbox2 then build JavaScript call expressions as text. Each argument goes through
 * parseJson, so the caller's JSON reaches the script as a quoted string literal that is parsed,
 * not as code. These three methods use the engine field with no null check, so they depend on
 * initialize having run first.
 */
package com.quadavan.ruleengine;

import com.quadavan.utils.BKUtilLogger;
import com.squareup.duktape.Duktape;

public class BkJsEngine {

    /**
     * Bound into the JavaScript context under the global name engineLogger.
     */
    public interface EngineLogger {
        void log(String message);
    }

    /**
     * Bound as engineListener; processEvent2 hands onActionReceived to the script's processEvent
     * as its callback.
     */
    public interface BkRuleEngineListener {
        void onActionReceived(String action, String data);

        void onAggregatesUpdate(String data);
    }

    /**
     * Null until initialize runs; once it is assigned, later initialize calls return early and
     * leave the loaded scripts as they are.
     */
    private Duktape engine;

    public void initialize(String rulesJs, String wrapperJS,
                           EngineLogger logger, BkRuleEngineListener listener) {
        if (engine != null) {
            // already loaded
            BKUtilLogger.showDebugLog("RuleEngine", "BkJsEngine :: rule engine already initialized.");
            return;
        }

        // create new engine
        engine = Duktape.create();
        // now load rules.js
        // Duktape does not support let
        String finalJS = rulesJs.replaceAll("let ", "var ");
        // The earlier replacement is plain text, so it changes every "let " in the script,
        // including inside string literals or after words that end in "let".
        BKUtilLogger.showDebugLog("RuleEngine", "rulesJS: " + finalJS);
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: init.. before loading ruleJS");
        // If this evaluation throws, engine is already assigned, so this instance will not load
        // again; RuleEngine.init creates a fresh BkJsEngine on each call.
        engine.evaluate(finalJS, "rulesJS");

        // The $BK$ check is only logged; its result does not stop loading.
        BKUtilLogger.showInfoLog("bk_test", "BkJsEngine :: rules.js loaded.." + engine.evaluate("typeof $BK$ !== 'undefined'"));

        // add listener methods
        engine.set("engineLogger", EngineLogger.class, logger);
        // Both globals are set before the wrapper is evaluated, so top-level wrapper code can
        // already call them.
        engine.set("engineListener", BkRuleEngineListener.class, listener);
        BKUtilLogger.showInfoLog("bk_test", "BkJsEngine loaded ;; updated engineLogger and engineListener");

        // now load wrapperJS
        engine.evaluate(wrapperJS, "wrapperJS");
        BKUtilLogger.showInfoLog("bk_test", "BkJsEngine loaded wrapperJS");

    }

    /* Methods that interact with the rule engine */
    // method exposed for inbox
    public String processInbox2(String inboxItems, String contextJson) {
        // Each argument is parsed and then turned back into text with JSON.stringify, so
        // processInbox gets compact JSON strings; for example, '{ "a": 1 }' arrives as {"a":1},
        // and a null argument arrives as the string "null".
        Object returnVal = engine.evaluate("processInbox(JSON.stringify(" + parseJson(inboxItems) + ")," +
                "JSON.stringify(" + parseJson(contextJson) + "));");
        return returnVal != null ? returnVal.toString() : null;
    }

    public void prepareEngine(String aggregateDefs, String aggregateValues,
                              String rules, String localListMap) {
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: prepareEngine.. before prepareAggregateMap");
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: aggDefs:" + aggregateDefs);
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: aggVales:" + aggregateValues);
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: localMap:" + localListMap);
        // A null or empty local map becomes an empty array, because JSON.parse of empty text
        // throws; the other arguments get no such default.
        localListMap = localListMap == null || localListMap.isEmpty() ? "[]" : localListMap;
        // The JavaScript argument order is values, definitions, local map, which differs from this
        // method's parameter order.
        engine.evaluate("prepareAggregateMap(" + parseJson(aggregateValues) + "," + parseJson(aggregateDefs) + ","
                + parseJson(localListMap) + ");");
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: prepareEngine.. after prepreAggregateMap");
        // Rules load only after the aggregate map is prepared, and they are passed as a JSON
        // string rather than a parsed object.
        engine.evaluate("$BK$.loadRules(JSON.stringify(" + parseJson(rules) + "));");
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: prepareEngine.. after loadRules");
    }

    // method exposed for processEvent
    public void processEvent2(String event) {
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: processEvent.. ");
        // The event is passed as a parsed object, and actions the rules produce come back to Java
        // through the listener's onActionReceived.
        engine.evaluate("processEvent(" + parseJson(event)
                + ",engineListener.onActionReceived);");
        BKUtilLogger.showDebugLog("bk_test", "BkJsEngine:: processEvent.. --");
    }

    // builds a JS expression that parses the given JSON text as data
    private static String parseJson(String json) {
        // For the text {"k":1} this returns JSON.parse("{\"k\":1}"); for null it returns
        // JSON.parse(null).
        return "JSON.parse(" + toJsString(json) + ")";
    }

    private static String toJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == 0x7f) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
        return sb.toString();
    }

}
