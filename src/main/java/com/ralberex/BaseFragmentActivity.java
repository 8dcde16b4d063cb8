/*
 * Keeps one fragment back stack per bottom tab, keyed by the tab names in tabStringArray, and
 * shows each tab's fragments in the R.id.realtabcontent container. initializeStacks must run
 * before any method that indexes mStacks by tag. pushFragments filters out a repeat push of the
 * fragment class already on screen and hands the rest to addFragment, which records the fragment
 * on its tab stack and swaps it into the container. popFragments reveals the entry below the top,
 * falls back to the shared home fragment, or asks to exit. The two badge methods read counts from
 * shared preferences and the chat service's unread count to draw tab badges and the app badge.
 */
package com.ralberex;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.QuadaVan;
import com.ralberex.app.HomeScreenRalberexFragment;
import com.ralberex.app.PopularCuckuusFragment;
import com.ralberex.app.alarm.AlarmFinalActivity;
import com.ralberex.app.alarm.InviteBuddiesToAlarmFragment;
import com.ralberex.app.alarm.create.CreateAlarmTypeActivity;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.chat.ChatFragment;
import com.ralberex.custom.CustomTabHost;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.utils.SharedPreferencesUtils;
import com.flurry.android.FlurryAgent;

import io.lqd.sdk.Liquid;

import java.util.HashMap;
import java.util.Stack;

public class BaseFragmentActivity extends BaseActivity {
    public CustomTabHost mTabHost;
    /**
     * Maps each of the six tab names to its fragment stack; it stays null until initializeStacks
     * runs, and any tag passed to the stack methods must be one of those names, since an unknown
     * key yields null.
     */
    public HashMap<String, Stack<Fragment>> mStacks;
    protected String mCurrentTab;
    public LinearLayout profileLayout;
    /**
     * While true, pushFragments skips its same-class check; addFragment resets it to false on
     * every add.
     */
    protected boolean isDoubleTapped = false;
    /**
     * Static, so one home fragment instance is shared across activity instances; popFragments
     * creates it lazily and reuses it afterwards.
     */
    protected static HomeScreenRalberexFragment homeFragment = null;
    protected boolean isClickFromHome = false;
    public String requestType = "";
    public String otherProfileUserId = "";
    /**
     * Index i must match tab widget child i, because setSelection pairs them by position.
     */
    private String[] tabStringArray = {"alarm", "explore", "createalarm", "notification", "chat", "myprofile"};
    public LinearLayout alarmLayout = null;
    public RelativeLayout chatLayout = null;
    public RelativeLayout buzzLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Sets isClickFromHome before switching tabs; does nothing while the tab host is unset.
     */
    public void changeTab(int i) {
        if (mTabHost != null) {
            isClickFromHome = true;
            mTabHost.setCurrentTab(i);
        }
    }

    /**
     * Restores full opacity to the alarm layout for 1 and the profile layout for 4; any other
     * value changes nothing.
     */
    public void setAlphaValue(int val, float val2) {
        switch (val) {
            case 1:
                if (alarmLayout != null) {
                    alarmLayout.setAlpha(1);
                }
                break;
            case 4:
                if (profileLayout != null) {
                    profileLayout.setAlpha(1);
                }
                break;
        }
    }

    /**
     * Taken together, the condition holds only when not double tapped and the on-screen fragment
     * has the same simple class name as the new one, that name contains neither UserProfile nor
     * AlarmFinal, and the new name lacks ProfileScreenFragmentTest. For example, pushing a second
     * ProfileScreenFragmentTest goes to the else branch and is added.
     */
    public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd) {
        // The same fragment is only pushed again for create/search requests
        if (!isDoubleTapped
                && getSupportFragmentManager().findFragmentById(R.id.realtabcontent) != null
                && !getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getClass().getSimpleName().contains("UserProfile")
                && !getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getClass().getSimpleName().contains("AlarmFinal")
                && (!getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getClass().getSimpleName().equalsIgnoreCase(fragment.getClass().getSimpleName())
                || !fragment.getClass().getSimpleName().contains("ProfileScreenFragmentTest"))
                && getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getClass().getSimpleName().equalsIgnoreCase(fragment.getClass().getSimpleName())) {

            // Besides the request type, homeFragment must already exist; otherwise the repeat push
            // is dropped without any change.
            if (requestType.equalsIgnoreCase("create_ralberex") || requestType.equalsIgnoreCase("search_ralberex")) {

                if (homeFragment != null) {
                    addFragment(tag, fragment, shouldAnimate, shouldAdd);
                }
            }
        } else {

            addFragment(tag, fragment, shouldAnimate, shouldAdd);
        }
    }

    /**
     * Empties only the recorded stack; the fragment in the container stays on screen.
     */
    public void clearStack(String id) {
        mStacks.get(id).clear();
    }

    /**
     * Idempotent: existing stacks and their contents are kept if it runs again.
     */
    protected void initializeStacks() {

        if (mStacks == null) {
            mStacks = new HashMap<String, Stack<Fragment>>();
            mStacks.put("alarm", new Stack<Fragment>());
            mStacks.put("explore", new Stack<Fragment>());
            mStacks.put("createalarm", new Stack<Fragment>());
            mStacks.put("notification", new Stack<Fragment>());
            mStacks.put("chat", new Stack<Fragment>());
            mStacks.put("myprofile", new Stack<Fragment>());
        }
    }

    /**
     * Sends the search text to Liquid as the Search_Word event, under the Search_Text key.
     */
    public void createFlurrySearchWordEvent(String searchWord) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Search_Text", searchWord);
        Liquid.getInstance().track("Search_Word", params);
    }

    /**
     * Marks selected the tab whose position name matches mCurrentTab, ignoring case, and clears
     * the rest; mCurrentTab must be set first, and the tab count must not exceed the six names.
     */
    public void setSelection() {
        if (mTabHost != null) {
            for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
                View view = mTabHost.getTabWidget().getChildTabViewAt(i);
                if (mCurrentTab.equalsIgnoreCase(tabStringArray[i])) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            }
        }

    }

    /**
     * Logs the stored theme name, defaulting to midnight blue, as a Flurry Color event, then
     * recreates the activity through relaunchApp.
     */
    public void setApplicationTheme() {
        HashMap<String, String> params = new HashMap<String, String>();
        String theme = SharedPreferencesUtils.readString(context, "theme", "midnight blue");
        params.put("Color_Name", theme);
        FlurryAgent.logEvent("Color", params);
        relaunchApp();
    }

    /**
     * Finishes this instance and starts a fresh one of the same runtime class, so subclasses
     * relaunch as themselves.
     */
    public void relaunchApp() {
        finish();
        Intent intent = new Intent(this, getClass());
        animationStyle(4);
        startActivity(intent);
    }

    /**
     * Passes the current user as the serializable extra ralberexUser and slides the new screen in
     * from the top.
     */
    public void openCreateRalberex() {
        Intent activityIntent = new Intent(this, CreateAlarmTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ralberexUser", app.getRalberexUser());
        activityIntent.putExtras(bundle);
        startActivity(activityIntent);
        overridePendingTransition(R.anim.anim_push_top_in, R.anim.anim_push_top_out);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {

        return super.onCreateView(parent, name, context, attrs);
    }

    public void setCurrentTab(String tab) {
        mCurrentTab = tab;
    }

    public String getCurrentTab() {
        return mCurrentTab;
    }

    /**
     * Callers such as pushFragments and popFragments rely on this to both record and display a
     * fragment.
     */
    protected void addFragment(String tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd) {

        isDoubleTapped = false;

        // The fragment is recorded on its tab stack only when asked to and when stacks and tag
        // exist; otherwise it is shown without being recorded.
        if (shouldAdd && mStacks != null && tag != null) {
            mStacks.get(tag).push(fragment);
        }

        final FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        // Chat and AlarmFinalActivity fragments get the top push animation even when shouldAnimate
        // is false; others slide in from the right only when it is true.
        if (!fragment.getClass().getSimpleName().contains(ChatFragment.class.getSimpleName()) &&
                !fragment.getClass().getSimpleName().equalsIgnoreCase(AlarmFinalActivity.class.getSimpleName())) {
            if (shouldAnimate) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else {
            ft.setCustomAnimations(R.anim.anim_push_top_in, R.anim.anim_push_top_out);
        }
        ft.replace(R.id.realtabcontent, fragment);
        ft.addToBackStack(null);
        // Committing while allowing state loss avoids an exception when this runs after the
        // activity has saved its state.
        ft.commitAllowingStateLoss();
        // Runs the transaction at once, so the new fragment is in the container when this returns,
        // which the next pushFragments check reads.
        manager.executePendingTransactions();
    }

    /**
     * Changes only the recorded stack, not the screen; java.util.Stack throws EmptyStackException
     * if the stack is empty.
     */
    public void popFragmentFromStack(String tag) {
        mStacks.get(tag).pop();
    }

    /**
     * Pops until the stack holds the app's start position plus value entries. Example: size 6,
     * start 2, value 2 makes index run 4 then 3, two pops, leaving 4. Nothing is popped when the
     * start position is 0 or less.
     */
    public void popFragmentsFromStackTo(String tag) {
        int value = 2;
        if (tag.equalsIgnoreCase("alarm_flow")) {
            value = 1;
        }

        if (app.getStartFragmentPosition() > 0) {

            for (int index = mStacks.get(tag).size() - value; index > app.getStartFragmentPosition(); index--) {
                mStacks.get(tag).pop();
            }
        }

    }

    /**
     * Returns the count of entries below the top, while getAlarmStackSize returns the full size;
     * both give 0 before the stacks exist.
     */
    public int getStackSize(String str) {
        return mStacks != null ? mStacks.get(str).size() - 1 : 0;
    }

    public int getAlarmStackSize(String str) {
        return mStacks != null ? mStacks.get(str).size() : 0;
    }

    /**
     * Three cases, by the size of the tag's stack: more than one entry reveals the one below,
     * exactly one may return home or exit, and none inspects the on-screen fragment instead.
     */
    public void popFragments(String tag) {
        if (mStacks != null) {

            if (mStacks.get(tag).size() > 1) {
                // fragment is the entry below the top and becomes visible; prevFragment is the
                // current top being left.
                Fragment fragment = mStacks.get(tag).elementAt(mStacks.get(tag).size() - 2);
                Fragment prevFragment = mStacks.get(tag).elementAt(mStacks.get(tag).size() - 1);
                mStacks.get(tag).pop();
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                // The animation is chosen by the fragment being left, mirroring addFragment: top
                // push for chat and AlarmFinal, slide right otherwise.
                if (!prevFragment.getClass().getSimpleName().contains("ChatFragment") &&
                        !prevFragment.getClass().getSimpleName().contains("AlarmFinal")) {
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    ft.setCustomAnimations(R.anim.anim_push_top_in, R.anim.anim_push_top_out);
                }

                if (prevFragment.getClass().getSimpleName().contains("ChatFragment")) {
                    // A chat fragment is removed explicitly as well as replaced. Unlike
                    // addFragment, this transaction is not added to the back stack.
                    ft.remove(prevFragment);
                }
                ft.replace(R.id.realtabcontent, fragment);
                ft.commitAllowingStateLoss();
                manager.executePendingTransactions();
            } else if (mStacks.get(tag).size() == 1) {
                // This branch checks the bottom of mCurrentTab's stack, not of tag's, so both tags
                // must point at the same stack for the check to follow the popped entry.
                if (mStacks.get(mCurrentTab).get(0).getClass().getSimpleName().contains("AlarmFinal") ||
                        mStacks.get(mCurrentTab).get(0).getClass().getSimpleName().contains(PopularCuckuusFragment.class.getSimpleName())) {
                    mStacks.get(tag).pop();
                    if (homeFragment == null) {
                        homeFragment = new HomeScreenRalberexFragment();
                    }
                    // Home is recorded on the alarm stack, so later pops on that tab see it.
                    addFragment("alarm", homeFragment, true, true);
                } else {
                    // An InviteBuddiesToAlarmFragment at the bottom leaves everything unchanged
                    // instead of offering to exit.
                    if (!mStacks.get(mCurrentTab).get(0).getClass().getSimpleName().equalsIgnoreCase(InviteBuddiesToAlarmFragment.class.getSimpleName())) {
                        exit();
                    }
                }
            } else {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
                if (fragment.getClass().getSimpleName().contains(PopularCuckuusFragment.class.getSimpleName())) {
                    if (homeFragment == null) {
                        homeFragment = new HomeScreenRalberexFragment();
                    }
                    addFragment("alarm", homeFragment, true, true);
                } else {
                    exit();
                }
            }
        }
    }

    /**
     * The stored notification count must parse as an integer, because the posted code calls
     * Integer.parseInt on it.
     */
    public void updateNotificationText() {
        if (buzzLayout != null) {
            TypedValue icon = new TypedValue();
            Resources.Theme currTheme = context.getTheme();
            final String value = SharedPreferencesUtils.readString(this, "notificationCount", "0");
            final int chatcount = SharedPreferencesUtils.readInteger(this, "chatCount", 0);
            final TextView buzzCount = (TextView) buzzLayout.findViewById(R.id.count);
            TextView buzzText = (TextView) buzzLayout.findViewById(R.id.text);
            final ImageView buzzImage = (ImageView) buzzLayout.findViewById(R.id.tab_icon);
            if (buzzCount != null && !value.equalsIgnoreCase("0")) {
                // Three or more characters pick the wider badge drawable; for example 150 uses it
                // and is shown as +99.
                if (value.length() > 2) {
                    currTheme.resolveAttribute(R.attr.notification_count_more_chars_icon, icon, true);
                } else {
                    currTheme.resolveAttribute(R.attr.notification_count_icon, icon, true);
                }
                final int drawableNotificationCount = icon.resourceId;

                buzzCount.setVisibility(View.VISIBLE);
                // Posting to the icon defers the work until after layout, so the icon's bounds
                // used for positioning are known.
                buzzImage.post(new Runnable() {
                    @Override
                    public void run() {

                        buzzCount.setBackgroundResource(drawableNotificationCount);
                        buzzCount.setText(Integer.parseInt(value) > 99 ? "+99" : value);
                        // The app badge shows notifications plus the stored chat count, e.g. 3 and
                        // 2 give 5.
                        setBadge(context, Integer.parseInt(value) + chatcount);
                        // Measuring with zero, which is the unspecified spec, gives the badge a
                        // measured height before it is laid out.
                        buzzCount.measure(0,
                                0);
                        // x is the icon's horizontal center; y puts the badge's bottom 2 pixels
                        // below the icon's vertical middle.
                        buzzCount.setX(buzzImage.getLeft()
                                + (buzzImage.getRight() - buzzImage.getLeft()) / 2);
                        buzzCount.setY(buzzImage.getTop() + (buzzImage.getBottom() - buzzImage.getTop()) / 2 - buzzCount.getMeasuredHeight() + 2);
                    }
                });

            } else {
                currTheme.resolveAttribute(R.attr.selectorTabsNotification, icon, true);
                int drawableNotification = icon.resourceId;

                buzzImage.setImageResource(drawableNotification);

                if (SharedPreferencesUtils.readString(getApplicationContext(), "theme", "midnight blue").equalsIgnoreCase("aurora")) {

                }

                buzzCount.setVisibility(View.GONE);
                buzzCount.setText("");
                // With no notifications, the badge falls back to the unread chat count, fetched
                // asynchronously and also stored under count.
                app.getChatServices().unreadMessageCount(new DatabaseAdapter.OperationCountComplete() {
                    @Override
                    public void taskComplete(int databaseResponse, byte error) {
                        SharedPreferencesUtils.writeInteger(context, "count", databaseResponse);
                        setBadge(context, databaseResponse);
                    }
                });
            }

        }
    }

    public void updateChatNotificationText() {


        if (chatLayout != null) {

            final TextView unreadCount = (TextView) chatLayout.findViewById(R.id.count);
            final ImageView chatImage = (ImageView) chatLayout.findViewById(R.id.tab_icon);

            final TextView name = (TextView) chatLayout.findViewById(R.id.text);
            name.setVisibility(View.VISIBLE);
            final String value = SharedPreferencesUtils.readString(this, "notificationCount", "0");
            final int chatcount = SharedPreferencesUtils.readInteger(this, "chatCount", 0);
            final boolean isAfterLogin = SharedPreferencesUtils.readBoolean(this, "afterLogin", false);
            // The unread count arrives in a callback, so the views and preference values read
            // above are captured as finals.
            app.getChatServices().unreadMessageCount(new DatabaseAdapter.OperationCountComplete() {
                @Override
                public void taskComplete(int databaseResponse, byte error) {
                    // Example: notificationCount 3 and 5 unread before login show 5, store
                    // chatCount 5, and badge 8.
                    if (unreadCount != null && databaseResponse != 0 && !isAfterLogin) {
                        unreadCount.setText(databaseResponse + "");
                        SharedPreferencesUtils.writeInteger(BaseFragmentActivity.this, "chatCount", databaseResponse);
                        setBadge(context, Integer.parseInt(value) + databaseResponse);
                        unreadCount.setVisibility(View.VISIBLE);
                        chatImage.setImageResource(R.drawable.chat_purple);
                        name.setTextColor(getResources()
                                .getColor(R.color.purple_text_color));
                    } else if (chatcount > 0 && isAfterLogin) {
                        unreadCount.setText(chatcount  + "");
                        setBadge(context, chatcount + databaseResponse + Integer.parseInt(value));
                        unreadCount.setVisibility(View.VISIBLE);
                        chatImage.setImageResource(R.drawable.chat_purple);
                        name.setTextColor(getResources()
                                .getColor(R.color.purple_text_color));
                    } else {
                        // No unread messages: restores the themed chat icon and text color, hides
                        // the count, and the badge shows notifications only.
                        TypedValue icon = new TypedValue();
                        Resources.Theme currTheme = context.getTheme();
                        currTheme.resolveAttribute(R.attr.selectorChat, icon, true);
                        int drawableNotification = icon.resourceId;
                        if (SharedPreferencesUtils.readString(getApplicationContext(), "theme", "midnight blue").equalsIgnoreCase("aurora")) {
                            name.setTextColor(getResources().getColorStateList(R.color.selector_white_text));
                        } else {
                            name.setTextColor(getResources()
                                    .getColorStateList(R.color.selector_blue_text));
                        }
                        chatImage.setImageResource(drawableNotification);
                        unreadCount.setVisibility(View.GONE);
                        unreadCount.setText("");
                        SharedPreferencesUtils.writeInteger(context, "count", Integer.parseInt(value));
                        setBadge(context, Integer.parseInt(value));
                    }
                }
            });
        }
    }

    /**
     * Only a confirming answer acts: it terminates the QuadaVan instance when one exists, then
     * finishes the activity.
     */
    protected void exit() {
        showInfoAlert(getString(R.string.exit), 1, OK, new IAlertCallBack() {

            @Override
            public void callback(boolean flag) {
                if (flag) {
                    if (QuadaVan.getBKInstance() != null) {
                        QuadaVan.getBKInstance().terminate(BaseFragmentActivity.this);
                    }
                    finish();
                }
            }
        });
    }
}
