package com.quadavan.uicomponents;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Thin horizontal line separating the options of a survey question.
 */
public class BKHorizontalLine extends View {

    /**
     * Draws only its background, so its thickness is whatever size the layout gives it.
     */
    public BKHorizontalLine(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }
}
