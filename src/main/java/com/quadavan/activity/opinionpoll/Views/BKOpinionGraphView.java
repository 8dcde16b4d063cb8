package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.activity.opinionpoll.OpinionOptionListener;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollConfig;
import com.quadavan.activity.opinionpoll.pojos.PollOption;
import com.quadavan.baseclass.BKActivityLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Results page of an opinion poll: a bar or pie chart of the votes and a colour key with each option's share.
 */
public class BKOpinionGraphView extends LinearLayout {

    private static final int[] DEFAULT_COLORS = {Color.rgb(69, 139, 186), Color.rgb(242, 153, 74), Color.rgb(111, 187, 106),
            Color.rgb(231, 96, 96), Color.rgb(155, 114, 194), Color.rgb(246, 204, 75), Color.rgb(93, 196, 201), Color.GRAY};

    private OpinionPollConfig config;
    private BKUIPrefComponents.BKGraphType graphType;
    private BKOpinionPollBarView barView;
    private BKOpinionPollPieView pieView;
    private LinearLayout legendLayout;

    public BKOpinionGraphView(Context context, boolean showImage, OpinionPollConfig config, OpinionOptionListener listener) {
        super(context);
        this.config = config;
        setOrientation(VERTICAL);
        int height = config.isFullScreen() ? BKActivityLayout.getScreenSize(false, context) : BKActivityLayout.getLayoutSize(false, context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        boolean pie = config.getChartType() == BKUIPrefComponents.BKGraphType.BKACTIVITY_PIE_GRAPH.getValue();
        graphType = pie ? BKUIPrefComponents.BKGraphType.BKACTIVITY_PIE_GRAPH : BKUIPrefComponents.BKGraphType.BKACTIVITY_BAR_GRAPH;
        if (showImage) {
            ViewGroup chart;
            if (pie) {
                pieView = new BKOpinionPollPieView(context);
                chart = pieView;
            } else {
                barView = new BKOpinionPollBarView(context);
                chart = barView;
            }
            chart.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            addView(chart);
        }
        legendLayout = new LinearLayout(context);
        legendLayout.setOrientation(VERTICAL);
        legendLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(legendLayout);
    }

    private int[] getColors(int count) {
        List<Integer> custom = new ArrayList<>();
        if (QuadaVanCore.getInstance().uiPrefComponents != null) {
            QuadaVanCore.getInstance().uiPrefComponents.setPreferencesForGraphColor(graphType, custom);
        }
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            colors[i] = custom.isEmpty() ? DEFAULT_COLORS[i % DEFAULT_COLORS.length] : custom.get(i % custom.size());
        }
        return colors;
    }

    /**
     * Draws the votes of every option, counting the user's own vote for the option at selectedIndex
     * (the poll's counts come from before that vote was sent).
     */
    public void showResults(int selectedIndex) {
        ArrayList<PollOption> options = config.getOptions();
        int count = options.size();
        int[] votes = new int[count];
        int[] percents = new int[count];
        String[] labels = new String[count];
        int[] colors = getColors(count);
        int total = 0;
        for (int i = 0; i < count; i++) {
            votes[i] = options.get(i).getValue() + (i == selectedIndex ? 1 : 0);
            labels[i] = options.get(i).getLabel();
            total += votes[i];
        }
        legendLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            percents[i] = total == 0 ? 0 : Math.round(votes[i] * 100f / total);
            legendLayout.addView(new BKOpinionPollSummaryListRow(getContext(), labels[i] + " (" + percents[i] + "%)", colors[i]));
        }
        if (barView != null) {
            barView.setDataToBarView(votes, labels, colors);
        }
        if (pieView != null) {
            pieView.setData(percents, labels, colors);
        }
    }
}
