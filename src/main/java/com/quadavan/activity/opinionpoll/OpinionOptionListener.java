package com.quadavan.activity.opinionpoll;

import android.view.View;

/**
 * Told when the user submits a poll option and when the user leaves the results.
 */
public interface OpinionOptionListener {
    void onOptionSubmitted(int position, View view);

    void onFinish(View view);
}
