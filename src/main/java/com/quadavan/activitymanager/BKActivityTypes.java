package com.quadavan.activitymanager;

/**
 * Types of the activities the SDK shows; the code of a type is its position, ACTIVITY_ANY is -1.
 */
public enum BKActivityTypes {
    ACTIVITY_SURVEY(0),
    ACTIVITY_RATINGS(1),
    ACTIVITY_BANNER_AD(2),
    ACTIVITY_FULLSCREEN_AD(3),
    ACTIVITY_CUSTOM_AD(4),
    ACTIVITY_OPINION_POLL(5),
    // code 6 is not used by the server
    ACTIVITY_UNUSED(6),
    ACTIVITY_TUTORIAL(7),
    ACTIVITY_IN_APP_MESSAGE(8),
    ACTIVITY_BADGES(9),
    ACTIVITY_SCREEN_TIPS(10),
    ACTIVITY_ANY(-1);

    private final int value;

    BKActivityTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a code no constant has, for example 11; callers must check before use.
     */
    public static BKActivityTypes parse(int value) {
        for (BKActivityTypes type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * Gives the constant's name, or the text "null" for an unknown code.
     */
    public static String toString(int value) {
        return String.valueOf(parse(value));
    }
}
