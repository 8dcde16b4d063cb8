package com.quadavan;

/**
 * BKProperties used to configure the SDK.
 */

public interface BKProperties {

    /**
     * Key to toggle the verbose logging of application.
     */
    String BK_ENABLE_DEBUG_LOGS = "bkDebugLogger" ;

    String BK_APPLICATION_ID = "bkApplicationID" ;

    /**
     * This is an optional property used to map the application with its respective owner.
     */
    String BK_APPLICATION_OWNER_ID = "bkApplicationOwnerID" ;

    String BK_FETCH_LOCATION = "bkFetchLocation" ;

    /**
     * This is an optional property that is associated to the exceptions reported by the SDK.
     */
    String BK_EXCEPTION_HANDLER = "bkExceptionHandler" ;

    /**
     * If Passed Application Launch options will be used in SDK.
     */
    String BK_APPLICATION_LAUNCH_OPTIONS = "bkApplicationLaunchOptions" ;

    /**
     * Property for Defining whether user will use cellular data or not.
     */
    String BK_USE_CELLULAR_DATA = "bkUseCellularData" ;


    /**
     * BKAnalytics Event Type
     */
    enum BKEventType{
        /**
         * The codes 1 to 9 are read with getValue. ordinal() is one lower for every constant, so
         * it cannot stand in for the code.
         */
        BK_EVENT_SESSION(1),
        BK_EVENT_IN_APP_PURCHASE(2),
        BK_EVENT_HEATMAP(3),
        BK_EVENT_LOCATION(4),
        BK_EVENT_PAGEVIEW(5),
        BK_EVENT_SYSTEM(6),
        BK_EVENT_ACTIVITY(7),
        BK_EVENT_CUSTOM(8),
        BK_EVENT_ADS(9);

        private final int value;
        private BKEventType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * BKAnalytics Event SubType
     */
    enum BKEventSubType{
        /**
         * Subtype codes are sparse: 8, 100-102, 112-117, 120-127 and 130-140. Only getValue gives
         * the code. BK_EVENT_CUSTOM reuses 8, the same number as BKEventType.BK_EVENT_CUSTOM.
         */
        BK_EVENT_CUSTOM(8),
        BK_EVENT_SESSION_STARTED(100),
        BK_EVENT_SESSION_INTERRUPTED(101),
        BK_EVENT_SESSION_COMPLETED(102),
        BK_EVENT_PAGEVIEW_NATIVE(112),
        BK_EVENT_PAGEVIEW_WEB(113),
        BK_EVENT_CRASH(114),
        BK_EVENT_OOM(115),
        BK_EVENT_SOCIAL_SHARE(116),
        BK_EVENT_SOCIAL_COMMENT(117),
        /**
         * BKAbsActivity sends 120 when an activity is requested, 121 when it is taken and 124 when
         * it is skipped.
         */
        BK_SEVENT_ACTIVITY_REQUESTED(120),
        BK_SEVENT_ACTIVITY_TAKEN(121),
        BK_SEVENT_ACTIVITY_RESPONDED(122),
        BK_SEVENT_ACTIVITY_PUSH_RECEIVED(123),
        BK_SEVENT_ACTIVITY_SKIPPED(124),
        BK_SEVENT_ACTIVITY_DONT_SHOW_AGAIN(125),
        BK_SEVENT_ACTIVITY_AD_DISPLAYED(126),
        BK_SEVENT_ACTIVITY_AD_CLICKED(127),
        BK_EVENT_HEATMAP_TAP(130),
        BK_EVENT_HEATMAP_DOUBLE_TAP(131),
        BK_EVENT_HEATMAP_TRIPLE_TAP(132),
        BK_EVENT_HEATMAP_LONG_TAP(133),
        BK_EVENT_HEATMAP_PINCH(134),
        BK_EVENT_HEATMAP_SWIPE(135),
        BK_EVENT_HEATMAP_CUSTOM_GESTURE(136),
        BK_EVENT_BANNER_DISPLAYED(137),
        BK_EVENT_BANNER_UNIT_CLICKED(138),
        BK_EVENT_IN_APP_PURCHASE(139),
        BK_EVENT_TUTORIAL_MAX_SLIDE(140);
        private final int value;
        private BKEventSubType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * String values for the two page view kinds, matching the web and native subtypes 113 and 112
     * in name only.
     */
    interface BKPageViewEvent{
        /**
         * BKAnalytics PageView type of Events.
         *
         * */
        String WEB = "pageViewWeb";
        String NATIVE = "pageViewNative";
    }

    /**
     * Plain int selectors 0 to 2 rather than an enum, so any int can be passed where these are
     * expected.
     */
    interface BKEventTimeType{
         int BK_ALL_EVENTS = 0;
         int BK_EVENT_LATEST = 1;
         int BK_EVENT_OLDEST = 2;
    }
}
