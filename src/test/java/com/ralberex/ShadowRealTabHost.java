package com.ralberex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's ShadowTabHost (which never selects the first tab, calls no tab content factory and fires
 * the tab listener for any index) so the framework's own TabHost runs, as it does on a device.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    /** Lets the framework's own TabSpec keep its indicator and content. */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }
}
