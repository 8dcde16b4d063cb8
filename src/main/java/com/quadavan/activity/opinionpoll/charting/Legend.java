package com.quadavan.activity.opinionpoll.charting;

/**
 * Row of colour keys a chart draws under itself.
 */
public class Legend {

    boolean enabled = true;

    /**
     * Shows or hides the legend.
     */
    public void d(boolean enabled) {
        this.enabled = enabled;
    }
}
