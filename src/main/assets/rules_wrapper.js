/*
 * Glue between the QuadaVan SDK (ruleengine.BkJsEngine) and the rule engine $BK$ of the downloaded rules.js.
 * engineListener and engineLogger are the Java objects BkJsEngine puts in the global scope.
 */
function processInbox(inboxJson, contextJson) {
    return JSON.stringify($BK$.filterInbox(JSON.parse(inboxJson), JSON.parse(contextJson)));
}

function prepareAggregateMap(aggValues, aggDefs, localMap) {
    $BK$.setAggregates(aggValues, aggDefs, localMap);
}

function processEvent(evt, callback) {
    var fired = $BK$.onEvent(evt);
    engineListener.onAggregatesUpdate(JSON.stringify($BK$.aggregateValues()));
    for (var i = 0; i < fired.length; i++) {
        engineLogger.log("rule " + fired[i].ruleId + " fired");
        callback(fired[i].ruleId, JSON.stringify(fired[i].params || {}));
    }
}
