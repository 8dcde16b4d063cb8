/*
 * Stands in for the QuadaVan rules script (cdn.rules-host.example/websdk/v1.3.3/rules.js), served by StandInServer.
 * $BK$ is the rule engine the SDK's rules_wrapper.js drives: it filters inbox messages by their conditions and
 * fires live rules when an event matches, counting events into the aggregates the rules may wait for.
 */
var $BK$ = (function () {
    var rules = [];
    var aggregateDefs = [];
    var values = {};

    function eventMatches(item, evt) {
        if (item.type !== undefined && Number(item.type) !== Number(evt.type)) {
            return false;
        }
        if (item.subtype !== undefined && Number(item.subtype) !== Number(evt.subtype)) {
            return false;
        }
        var params = item.eventParams || {};
        for (var key in params) {
            if (!evt.params || String(evt.params[key]) !== String(params[key])) {
                return false;
            }
        }
        return true;
    }

    return {
        loadRules: function (rulesJson) {
            rules = JSON.parse(rulesJson) || [];
        },

        // the server's counts and the ones kept on the device: the larger of the two is the current count
        setAggregates: function (serverValues, defs, localValues) {
            aggregateDefs = defs || [];
            values = {};
            var lists = [serverValues || [], localValues || []];
            for (var l = 0; l < lists.length; l++) {
                for (var i = 0; i < lists[l].length; i++) {
                    var v = lists[l][i];
                    values[v.id] = Math.max(values[v.id] || 0, Number(v.value) || 0);
                }
            }
        },

        aggregateValues: function () {
            var list = [];
            for (var id in values) {
                list.push({id: id, value: values[id]});
            }
            return list;
        },

        // counts the event and gives the rules it fires; a rule on an aggregate fires when the count reaches atLeast
        onEvent: function (evt) {
            for (var i = 0; i < aggregateDefs.length; i++) {
                if (eventMatches(aggregateDefs[i], evt)) {
                    values[aggregateDefs[i].id] = (values[aggregateDefs[i].id] || 0) + 1;
                }
            }
            var fired = [];
            for (var j = 0; j < rules.length; j++) {
                var rule = rules[j];
                if (eventMatches(rule, evt) && (!rule.aggregate || (values[rule.aggregate] || 0) === Number(rule.atLeast))) {
                    fired.push(rule);
                }
            }
            return fired;
        },

        // keeps the messages whose conditions all hold in the context (Platform, appVersion, sdkVersion, PushToken)
        filterInbox: function (messages, context) {
            var kept = [];
            for (var i = 0; i < messages.length; i++) {
                var conditions = messages[i].conditions || {};
                var holds = true;
                for (var key in conditions) {
                    holds = holds && String(context[key]) === String(conditions[key]);
                }
                if (holds) {
                    kept.push(messages[i]);
                }
            }
            return kept;
        }
    };
})();
