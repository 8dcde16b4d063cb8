/*
 * Builds one legend line for the poll summary: a coloured square followed by a grey single-line
 * label, laid out horizontally in a nested row. All sizes come from
 * OpinionPollUtils.getLegendSize, so the square, its gap and the row margins scale together. The
 * label and colour are fixed at construction.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.activity.opinionpoll.OpinionPollUtils;
import com.quadavan.activity.survey.ScreenSizeHelper;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;

public class BKOpinionPollSummaryListRow extends LinearLayout {

    /**
     * Text shown beside the square; it is set once by the constructor.
     */
    private String label = null;
    private int color;


    public BKOpinionPollSummaryListRow(Context context, String label, int color) {
        super(context);
        this.label = label;
        this.color = color;
        addView(createRowLayout());
    }


    public LinearLayout createRowLayout() {
        LinearLayout row = new LinearLayout(getContext());
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(rowParams);
        row.setOrientation(HORIZONTAL);
        // Margins are half the legend size on every side, e.g. a 40 px legend gives 20 px. They
        // are set after setLayoutParams but on the same params object, so they still apply.
        int margin = OpinionPollUtils.getLegendSize(getContext()) / 2;
        rowParams.bottomMargin = margin;
        rowParams.topMargin = margin;
        rowParams.leftMargin = margin;
        rowParams.rightMargin = margin;

        row.addView(getLegendColorView());
        row.addView(getLabelView());

        return row;
    }


    public View getLegendColorView() {
        View legend = new View(getContext());
        int size = OpinionPollUtils.getLegendSize(getContext());
        // A size-by-size square, centred vertically, with a right gap equal to its side, e.g. a 40
        // px square and a 40 px gap before the label.
        LayoutParams params = new LayoutParams(size, size);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(0, 0, size, 0);

        legend.setLayoutParams(params);
        legend.setBackgroundColor(color);
        return legend;
    }


    public View getLabelView() {
        TextView labelView = new TextViewOpenSansRegular(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelView.setLayoutParams(params);
        // Text size follows the screen-based title size from ScreenSizeHelper.
        labelView.setTextSize(new ScreenSizeHelper(getContext()).getTitleTextSize());
        labelView.setGravity(Gravity.CENTER_HORIZONTAL);
        labelView.setPadding(0, 0, 0, 0);
        // Long labels stay on one line and are cut with an ellipsis at the end.
        labelView.setSingleLine(true);
        labelView.setTextColor(Color.parseColor("#777777"));
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        labelView.setText(label);
        return labelView;
    }
}
