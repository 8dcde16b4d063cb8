// Stand-in for io.lqd.sdk.Liquid (Liquid analytics SDK, not on Maven Central): keeps what it is told in memory.
package io.lqd.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Tracks named events and the identified user. */
public class Liquid {

    private static final Liquid instance = new Liquid();

    private final List<Event> events = new ArrayList<Event>();
    private String userIdentifier;
    private Map<String, Object> userAttributes = new HashMap<String, Object>();

    /** One tracked event. */
    public static class Event {
        public final String name;
        public final Map<String, Object> attributes;

        Event(String name, Map<String, Object> attributes) {
            this.name = name;
            this.attributes = attributes;
        }
    }

    public static Liquid getInstance() {
        return instance;
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, Map<String, Object> attributes) {
        events.add(new Event(eventName, attributes != null ? new HashMap<String, Object>(attributes) : new HashMap<String, Object>()));
    }

    public synchronized void identifyUser(String identifier, Map<String, Object> attributes) {
        userIdentifier = identifier;
        userAttributes = attributes != null ? new HashMap<String, Object>(attributes) : new HashMap<String, Object>();
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<Event>(events);
    }

    public synchronized String getUserIdentifier() {
        return userIdentifier;
    }

    public synchronized Map<String, Object> getUserAttributes() {
        return userAttributes;
    }
}
