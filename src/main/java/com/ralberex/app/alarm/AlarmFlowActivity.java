/*
 * Runs the alarm screens as one fragment stack under the key "alarm_flow": onCreate builds that
 * stack, hides the bottom bar, passes the launching intent's extras to an AlarmFinalActivity
 * fragment and pushes it as the first screen. Later results and back presses go to whichever
 * fragment is on top of that stack.
 */
package com.ralberex.app.alarm;

import android.content.Intent;
import android.os.Bundle;

import com.ralberex.BaseFragmentActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.R;
import com.ralberex.utils.LogUtils;

import java.util.HashMap;
import java.util.Stack;

public class AlarmFlowActivity extends BaseFragmentActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_flow);

        mStacks = new HashMap<>();
        mStacks.put("alarm_flow", new Stack<>());

        app.setBottomBarNotRequired(true);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        AlarmFinalActivity firstScreen = new AlarmFinalActivity();
        firstScreen.setArguments(bundle);

        LogUtils.errorMsg("Current Tab :" + getCurrentTab());

        // The tab must be set before pushFragments, which receives getCurrentTab().
        setCurrentTab("alarm_flow");
        pushFragments(getCurrentTab(), firstScreen, true, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Forwards every result to the top fragment; Stack.lastElement throws if the stack is
        // empty.
        mStacks.get("alarm_flow").lastElement().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The top fragment may handle the back press itself; otherwise one fragment is popped, but
        // never the first screen, so back then does nothing.
        if ((mStacks.get(mCurrentTab).size() > 0)
                && !((BaseHomeFragment) mStacks.get(mCurrentTab).lastElement()).onBackPressed())
        {
            if (mStacks.get(mCurrentTab).size() > 1)
            {
                popFragments(mCurrentTab);
            }
        }
    }

}
