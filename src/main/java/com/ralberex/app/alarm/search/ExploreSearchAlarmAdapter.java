/*
 * Drives a sticky-header list of alarm search results. The header holds the search box and filter
 * labels, and each row shows one alarm with a swipe delete panel, a participant strip and a join
 * toggle. The four filter strings (category, content, time, availability) are mirrored into the
 * shared SearchHeaderOptions. Text edits and filter taps are debounced through a Handler, and
 * search() passes the current state to the IAlarmSearchListener, whose results come back through
 * setAlarmData. A toggle tap goes through checkRalberexStatus, which looks for another accepted
 * alarm at the same next date, and then changeStatusOfAlarm, which calls the alarm service and
 * updates the local database, scheduled system alarms and list. presenceCheckuu, selectedRalberex
 * and isFromPresence carry a replace flow across these asynchronous callbacks, so the conflicting
 * alarm is made inactive before the chosen one is made active.
 */
package com.ralberex.app.alarm.search;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.BaseFragmentActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.alarm.AlarmReceiver;
import com.ralberex.app.alarm.SocialAlarmDetailsFragment;
import com.ralberex.app.alarm.create.CreateAlarmTypeActivity;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.NonUnderlinedClickableSpan;
import com.ralberex.custom.SwipeLayout;
import com.ralberex.custom.stickylistview.StickyListHeadersAdapter;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.RalberexFilterDialogue;
import com.ralberex.utils.DialogActionCallback;
import com.ralberex.utils.KeyBoardUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.SoundEffects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the search list and its single sticky header; OK and the other unqualified constants
 * used below come from the implemented constant interfaces, since none are declared here.
 */
public class ExploreSearchAlarmAdapter extends BaseAdapter implements
        StickyListHeadersAdapter, SectionIndexer, RalberexConstants,
        DatabaseConstants,CloudConstants {

    /**
     * These header widgets are rebound by every getHeaderView call, so the set*ToText methods, the
     * dialog callback and the text watcher act on the most recently built header; calling the
     * setters before any header exists dereferences null.
     */
    private TextView mAvailability;

    private TextView mCategory;

    private TextView mContent;

    /**
     * Shown only while the search text is non-blank (see onTextChanged); tapping it clears the
     * text, which in turn fires the watcher.
     */
    private ImageView mCrossImage;

    private LinearLayout mMoreOPtionsView;

    /**
     * Carries filterTextWatcher and onEditTextDoneListener; its text is seeded from
     * mSearchHeaderOptions each time the header is rebuilt.
     */
    private EditText mSearchEditText;

    private TextView mTime;

    /**
     * Alarm found by checkRalberexStatus with the same next alarm date and accepted status; the
     * presence dialog's replace answer makes this one inactive. Each matching row overwrites it,
     * so the last row from the query wins.
     */
    private RalberexAlarm presenceCheckuu;

    /**
     * Alarm the user tried to activate while a conflict existed; deleteAlarmRecordInDB and
     * inActiveRalberex activate it once the conflicting alarm has been made inactive.
     */
    private RalberexAlarm selectedRalberex;

    private LayoutInflater mLayoutInflater;

    /**
     * Current user's id, read once at construction; compared case-insensitively with user ids,
     * creators and createdBy throughout.
     */
    private String userId = "";

    /**
     * Rows currently shown; setAlarmData replaces the reference itself, so removals and in-place
     * replacements below act on the list the caller handed over.
     */
    public ArrayList<RalberexAlarm> mAlarmsList = new ArrayList<RalberexAlarm>();

    private RalberexHomeActivity mHomeActivity;

    /**
     * Shared filter and search-text state that outlives this adapter's header views; every filter
     * change writes here as well as into the matching field.
     */
    private ExploreAlarmsFragment.SearchHeaderOptions mSearchHeaderOptions = null;

    private BaseFragmentActivity context;

    private RalberexApplication ralberexApplication = null;

    /**
     * Disabled after a tap; nothing in this class enables it again.
     */
    public ImageView mSearchIcon = null;

    private BaseHomeFragment targetFragment;

    /**
     * Filter values start at "any"; the dialog callback treats all four being "any" as the case
     * where the extra options row is hidden.
     */
    private String category = "any";

    private String content = "any";

    public String time = "any";

    public String availability = "any";

    /**
     * Last non-blank search text that scheduled a search, used to skip repeats that differ only in
     * letter case.
     */
    protected String text = "";

    /**
     * Set while the box holds non-blank text, so clearing it schedules exactly one search for the
     * empty query.
     */
    protected boolean isSearchTextFilled = false;

    /**
     * Overwritten by every getView call with the row being bound and by refreshAlarmDetails, so it
     * holds whichever of those ran last and not a particular row's alarm.
     */
    protected RalberexAlarm ralberexAlarm = null;

    /**
     * Set when the presence dialog answers; deleteAlarmRecordInDB and inActiveRalberex read and
     * clear it to decide whether to chain the activation of selectedRalberex.
     */
    protected boolean isFromPresence = false;

    /**
     * Passed to the fragment's progress show and dismiss calls during a status change.
     */
    private RelativeLayout rootView = null;

    private ExploreAlarmsFragment searchFragment;

    /**
     * False until the first setAlarmData, so an empty list renders a hidden row before any search
     * and the no-results view afterwards.
     */
    private boolean isAfterSearch = false;

    private ExploreAlarmsFragment.IAlarmSearchListener alarmSearchListener;

    /**
     * Filter dialog helper, reused for both the header's filter tap and showFilterDialog.
     */
    private RalberexFilterDialogue cuckuDialogues;

    private Resources resources;

    /**
     * The activity must be a RalberexHomeActivity and the fragment an ExploreAlarmsFragment,
     * because both are cast here and a mismatch throws ClassCastException during construction.
     */
    public ExploreSearchAlarmAdapter(BaseFragmentActivity context,
            ExploreAlarmsFragment.SearchHeaderOptions searchHeaderOptions,
            BaseHomeFragment targetFragment, ExploreAlarmsFragment.IAlarmSearchListener alarmSearchListener) {
        this.context = context;
        this.mHomeActivity = (RalberexHomeActivity) context;
        ralberexApplication = (RalberexApplication) context.getApplicationContext();
        mSearchHeaderOptions = searchHeaderOptions;
        this.alarmSearchListener = alarmSearchListener;
        this.targetFragment = targetFragment;
        this.searchFragment = (ExploreAlarmsFragment) targetFragment;
        // Read once; a user id stored after construction is not seen by this adapter.
        userId = SharedPreferencesUtils.readString(context, "userId",
                "");
        resources = context.getResources();
        cuckuDialogues = new RalberexFilterDialogue();
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isAfterSearch = false;
    }


    /**
     * Stores the caller's list without copying it and marks that a search has returned, which
     * switches the empty-list rendering to the no-results view.
     */
    public void setAlarmData(ArrayList<RalberexAlarm> alarmData) {
        mAlarmsList = alarmData;
        isAfterSearch = true;
    }

    @Override
    public int getCount() {
        // Reports one row for an empty list so getView still runs and can draw either a hidden
        // placeholder or the no-results view; for example 0 alarms gives 1 and 5 alarms give 5.
        return (mAlarmsList.size() == 0) ? 1 : mAlarmsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Valid only while the list is non-empty; with an empty list the single placeholder
        // position 0 has no backing alarm and the list throws.
        return mAlarmsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across list changes.
        return position;
    }


    /**
     * Inflates the no-results layout at three times the faq_padding_new dimension in height, full
     * width and centred within a RelativeLayout parent.
     */
    private View getEmptyProfileView() {

        View layout = mLayoutInflater.inflate(
                R.layout.include_no_cuckuus_item_view, null, false);

        int height = context.getResources().getDisplayMetrics().heightPixels;
        int newHeight = (int) (3 * context.getResources().getDimension(
                R.dimen.faq_padding_new));

        RelativeLayout.LayoutParams relativeLayoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, newHeight);

        relativeLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(relativeLayoutParams2);
        return layout;

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Three cases: a real row when alarms exist, the no-results view after an empty search,
        // and an invisible placeholder row before any search has returned.
        if (mAlarmsList.size() > 0) {

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getConvertView(holder);
            } else {

                // A recycled view can be the no-results view, which carries no ViewHolder tag, so
                // a fresh row is inflated instead of reusing it.
                if (convertView.getTag() instanceof ViewHolder) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = new ViewHolder();
                    convertView = getConvertView(holder);
                }

                if (holder == null) {
                    holder = new ViewHolder();
                }

            }

            convertView.setVisibility(View.VISIBLE);
           
            // Row height comes from one of two dimensions, depending on whether the activity
            // reports immersive mode.
            if(mHomeActivity.hasImmersive(context))
            {
            	 RelativeLayout.LayoutParams paramsItem3 = new RelativeLayout.LayoutParams(
                         RelativeLayout.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.view_height_pager_software_new));
                 convertView.setLayoutParams(paramsItem3);
            }
            else
            {
            	 RelativeLayout.LayoutParams paramsItem3 = new RelativeLayout.LayoutParams(
                         RelativeLayout.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.view_height_pager_new));
                 convertView.setLayoutParams(paramsItem3);
            }
            
            // Updates the shared field as a side effect; the row's own listeners capture the
            // parameter passed to setCukcuuData, not this field.
            ralberexAlarm = mAlarmsList.get(position);
            setCukcuuData(position, ralberexAlarm, holder);

        } else if (isAfterSearch) {
            // Inflated fresh each time, with no recycling, because the tagless no-results view
            // cannot be bound through a ViewHolder.
            convertView = getEmptyProfileView();

        } else {

            // A full row is inflated but hidden, keeping the single reported position valid
            // without showing anything.
            ViewHolder holder = new ViewHolder();
            convertView = getConvertView(holder);
            convertView.setVisibility(View.GONE);

        }
        return convertView;
    }


    @Override
    public Object[] getSections() {
        // No sections: every position maps to section 0, and the list shows a single header
        // because getHeaderId returns 0 for all rows.
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view;
        // Builds a new header on every call without reusing convertView, and rebinds the adapter's
        // header fields to the new widgets, so later updates reach only the latest header.
        view = mLayoutInflater.inflate(R.layout.include_search_alarm_edit_text,
                null);
        LinearLayout search = (LinearLayout) view
                .findViewById(R.id.search_view);
        // The search_view container is hidden; only the edit text and filter widgets inside this
        // layout are wired up below.
        search.setVisibility(View.GONE);
        LinearLayout mSearchMoreOptions = (LinearLayout) view
                .findViewById(R.id.filterlayout);
        mMoreOPtionsView = (LinearLayout) view
                .findViewById(R.id.search_more_view);

        mSearchIcon = (ImageView) view.findViewById(R.id.search_icon);
        mSearchEditText = (EditText) view.findViewById(R.id.search_edittext);

        mContent = (TextView) view.findViewById(R.id.share_noof_people);
        // Each label is set from the shared options right after it is bound, which also copies
        // those values into the adapter's filter fields.
        setContentTotext(mSearchHeaderOptions.getContent());
        mCategory = (TextView) view.findViewById(R.id.share_alarm_people);
        setCategoryToText(mSearchHeaderOptions.getCategory());
        mTime = (TextView) view.findViewById(R.id.share_tolerance);
        setTimeToText(mSearchHeaderOptions.getTime());
        mAvailability = (TextView) view.findViewById(R.id.share_avilability);
        setAvailabilityToText(mSearchHeaderOptions.getAvaialability());

        mCrossImage = (ImageView) view.findViewById(R.id.cross);
        mCrossImage.setOnClickListener(crossClickListener);
        // Registered before the setText below, so restoring saved text fires the watcher and can
        // schedule a search two seconds later if that text is non-blank and differs from the last
        // one.
        mSearchEditText.addTextChangedListener(filterTextWatcher);
        LinearLayout mShareAvailabilityLayout = (LinearLayout) view
                .findViewById(R.id.share_availability_layout);
        LinearLayout mShareContentLayout = (LinearLayout) view
                .findViewById(R.id.share_people_layout);
        LinearLayout mShareCategoryLayout = (LinearLayout) view
                .findViewById(R.id.share_privacy_layout);
        LinearLayout mShareTimeLayout = (LinearLayout) view
                .findViewById(R.id.share_tolerance_layout);

        // A tap searches at once without cancelling a pending debounced search, so a search
        // already scheduled by the watcher still runs afterwards.
        mSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
                mSearchIcon.setEnabled(false);
            }
        });

        
        // Each rebuilt header gets its own EditText, so the watcher and editor listener are
        // attached once per header view.
        mSearchEditText.setOnEditorActionListener(onEditTextDoneListener);
        // The layouts carry their label as a tag because the selection listeners read the TextView
        // to update from the clicked view's tag.
        mShareAvailabilityLayout.setTag(mAvailability);
        mShareCategoryLayout.setTag(mCategory);
        mShareContentLayout.setTag(mContent);
        mShareTimeLayout.setTag(mTime);
        mSearchEditText.setText(mSearchHeaderOptions.getSearhText());
        // Moves focus and the cursor to the end of the restored text and asks for the soft
        // keyboard.
        editTextRequstFocus(mSearchEditText);
        // The filter summary row is shown only when the options mark the header visible, as set by
        // the dialog callback.
        if (!mSearchHeaderOptions.isHeaderVisible()) {
            mMoreOPtionsView.setVisibility(View.GONE);
        } else {
            mMoreOPtionsView.setVisibility(View.VISIBLE);
        }
        // Opens the filter dialog with this adapter and the shared options; the dialog's positive
        // button reaches dialogActionCallback.
        mSearchMoreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cuckuDialogues.showDialog(context,
                        R.layout.filter_preview,
                        ExploreSearchAlarmAdapter.this,
                        mSearchHeaderOptions, true,
                        dialogActionCallback);
                
                // Called right after showing the dialog, before any choice is made, which rebuilds
                // the header with the current labels.
                notifyDataSetChanged();
            }
        });
        return view;

    }

    /**
     * Same dialog as the header's filter tap, for callers outside the header.
     */
    public void showFilterDialog() {
        cuckuDialogues.showDialog(context,
                R.layout.filter_preview,
                ExploreSearchAlarmAdapter.this,
                mSearchHeaderOptions, true,
                dialogActionCallback);
        
        notifyDataSetChanged();
    }

    /**
     * Selecting at the text length puts the cursor after the last character; SHOW_IMPLICIT asks
     * the input method to show without forcing it.
     */
    private void editTextRequstFocus(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText().toString().length());
        InputMethodManager imm = (InputMethodManager) mHomeActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

    }

    @Override
    public long getHeaderId(int position) {
        // One header id for every position, so a single header stays on top of the whole list.
        return 0;
    }


    /**
     * Sends a "delete" status change with no row view; changeStatusOfAlarm skips the row dimming
     * for null and shows the progress overlay instead.
     */
    public void showDeleteView(RalberexAlarm ralberexAlarm, View toggle) {
        changeStatusOfAlarm(null, ralberexAlarm, "delete", toggle);

    }

    /**
     * Debounces searches: removing message 1 before posting it again keeps at most one pending, so
     * keystrokes at 0 ms and 1500 ms lead to a single search at about 3500 ms.
     */
    public void startHandler() {
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 2000);

    }
    
    /**
     * Sets the field, the shared options and the label together; a value other than the three
     * handled ones leaves all three unchanged.
     */
    public void setAvailabilityToText(String available) 
    
    {
    	switch (available) {
        case "any":
        	availability = "any";
        	mSearchHeaderOptions.setAvaialability("any");
            mAvailability.setText(mHomeActivity.getString(R.string.all));
            
            break;
            
        case "available":
        	availability = "available";
        	mSearchHeaderOptions.setAvaialability("available");
            mAvailability.setText(mHomeActivity
                    .getString(R.string.available_filter));
            break;
            
        case "buddies":
        	availability = "buddies";
        	mSearchHeaderOptions.setAvaialability("buddies");
            mAvailability.setText(mHomeActivity
                    .getString(R.string.buddies_filter));
            break;
            

    }
    }
    
    
    /**
     * Maps the incoming value to the stored category; an unhandled value leaves the field, options
     * and label as they were.
     */
    public void setCategoryToText(String cat)
    {
    	switch (cat) {
        // "group" is stored as "social", but its label gets the literal word instead of the
        // localized social string used for "social".
        case "group":
        	category = "social";
        	mSearchHeaderOptions.setCategory("social");
            mCategory.setText("social");
            break;
            
        case "special":
        	category = "special";
        	mSearchHeaderOptions.setCategory("special");
            mCategory.setText(mHomeActivity.getString(R.string.special_filter));
            break;
            
        case "social":
        	category = "social";
        	mSearchHeaderOptions.setCategory("social");
            mCategory.setText(mHomeActivity.getString(R.string.social_filter));
            break;
        case "any":
        	category = "any";
        	mSearchHeaderOptions.setCategory("any");
            mCategory.setText(mHomeActivity.getString(R.string.all));
            break;
    	}
    	
    }
    
    /**
     * Same pattern as the category setter; unhandled values change nothing.
     */
    public void setContentTotext(String con)
    {
    	 switch (con) {
         // "chat" is stored as "content" and labelled with the literal word, while "content" gets
         // the localized string.
         case "chat":
         	content = "content";
         	mSearchHeaderOptions.setContent("content");
         	mContent.setText("content");
             break;
             
         case "content":
         	content = "content";
         	mSearchHeaderOptions.setContent("content");
         	mContent.setText(mHomeActivity.getString(R.string.content_filter));
             break;
             
         case "just ring":
         	content = "just ring";
         	mSearchHeaderOptions.setContent("just ring");
         	mContent.setText(mHomeActivity.getString(R.string.justring_filter));
             break;
         case "any":
         	content = "any";
         	mSearchHeaderOptions.setContent("any");
         	mContent.setText(mHomeActivity.getString(R.string.all));
             break;
     	}
    }
    
    /**
     * Handles "today", "any" and "tomorrow"; any other value leaves the time filter untouched.
     */
    public void setTimeToText(String tim)
    
    {
    	switch (tim) {
        case "today":
        	time = "today";
        	mSearchHeaderOptions.setTime("today");
            mTime.setText(mHomeActivity
                    .getString(R.string.today_filter));
            break;
        case "any":
        	time = "any";
        	mSearchHeaderOptions.setTime("any");
            mTime.setText(mHomeActivity.getString(R.string.all));
            break;
        case "tomorrow":
        	time = "tomorrow";
        	mSearchHeaderOptions.setTime("tomorrow");
            mTime.setText(mHomeActivity
                    .getString(R.string.tomorrow_filter));
            break;
    	}
        
    }
   
    /**
     * Runs the debounced search when message 1 arrives; it is bound to the looper of the thread
     * that built the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                search();
            }
        }
    };
    /**
     * Receives the filter dialog's result; the dialog is expected to have updated this adapter's
     * filter fields before the positive callback fires.
     */
    DialogActionCallback dialogActionCallback = new DialogActionCallback() {

        @Override
        public void positiveOnClick() {
            // The non-short-circuit & evaluates all four comparisons, but the result matches &&:
            // the row hides only when every filter is "any".
            if ((category.equalsIgnoreCase("any")
                    & content.equalsIgnoreCase("any")
                    & time.equalsIgnoreCase("any") & availability
                        .equalsIgnoreCase("any"))) {

                mSearchHeaderOptions.setHeaderVisible(false);
                mMoreOPtionsView.setVisibility(View.GONE);
            } else {

                mSearchHeaderOptions.setHeaderVisible(true);
                mMoreOPtionsView.setVisibility(View.VISIBLE);
                // Reapplying each value refreshes the labels and normalizes legacy values, for
                // example a category of "group" becomes "social".
                setCategoryToText(category);
                setTimeToText(time);
                setAvailabilityToText(availability);
                setContentTotext(content);

            }
            // Runs whether or not the options row was hidden, so confirming the dialog always
            // triggers a fresh search.
            search();
        }

        // Cancelling the dialog keeps the current filters and does not search.
        @Override
        public void negativeOnClick() {

        }

    };
    /**
     * Keeps the shared search text current on every edit and schedules searches only on meaningful
     * changes.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            mSearchHeaderOptions.setSearhText(s.toString());
            // For example typing "ab" schedules a search and stores "ab"; editing it to "AB"
            // schedules nothing, because equalsIgnoreCase treats it as a repeat.
            if (s.toString().trim().length() > 0
                    && !s.toString().equalsIgnoreCase(text)) {
                isSearchTextFilled = true;
                text = s.toString();
                startHandler();
            } else if (s.toString().trim().length() == 0 && isSearchTextFilled) {
                // Clearing a previously filled box schedules one search with empty text; further
                // blank edits do nothing until text is typed again.
                isSearchTextFilled = false;
                startHandler();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Whitespace-only text counts as empty, so the clear icon stays hidden for "   ".
            if (s.toString().trim().length() == 0) {
                mCrossImage.setVisibility(View.GONE);
            } else {
                mCrossImage.setVisibility(View.VISIBLE);
            }
        }
    };
    private View.OnClickListener crossClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting empty text runs the watcher, which schedules a search when the box was
            // previously filled.
            mSearchEditText.setText("");

        }
    };
    
    /**
     * Cycles availability any → buddies → any, and moves "available" to "buddies"; the clicked
     * view's tag must be the availability TextView. The search is scheduled before the value
     * changes, but it reads the fields only when it fires, two seconds later.
     */
    private View.OnClickListener mAvailabilitySelectionLIstener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
           
            startHandler();
            TextView mAvailability = (TextView) v.getTag();
            switch (availability) {
                case "any":
                    
                	availability = "buddies";
                	mSearchHeaderOptions.setAvaialability("buddies");
                    mAvailability.setText(mHomeActivity.getString(R.string.buddies_filter));
                    
                    break;

                case "buddies":
                    
                	availability = "any";
                	mSearchHeaderOptions.setAvaialability("any");
                    mAvailability.setText(mHomeActivity.getString(R.string.all));
                    
                    break;

                case "available":
                    
                	availability = "buddies";
                	mSearchHeaderOptions.setAvaialability("buddies");
                    mAvailability.setText(mHomeActivity.getString(R.string.buddies_filter));
                    
                    break;
            }
           
            // Publishes the chosen availability on the application object after the switch.
            ralberexApplication.withSelector = availability;
        }
    };
    
    /**
     * Cycles category any → social → any and maps "group" to "social"; "special" is not handled
     * here and stays as it is.
     */
    private View.OnClickListener mCategorySelectionLIstener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            TextView mPrivacy = (TextView) v.getTag();
            startHandler();
            switch (category) {
                case "group":
                    
                	category = "social";
                	mSearchHeaderOptions.setCategory("social");
                    mPrivacy.setText("social");
                    break;

                case "social":
                    
                	category = "any";
                	mSearchHeaderOptions.setCategory("any");
                    mPrivacy.setText(mHomeActivity.getString(R.string.all));
                    break;

                case "any":
                    
                	category = "social";
                	mSearchHeaderOptions.setCategory("social");
                    mPrivacy.setText(mHomeActivity.getString(R.string.social_filter));
                    
                    
                    
                    break;

            }
        }
    };
    
    /**
     * Cycles content any → content → just ring → any and maps "chat" to "content", updating the
     * tagged label each step.
     */
    private View.OnClickListener mContentSelectionLIstener = new View.OnClickListener() {
        public void onClick(final View v) {
            TextView mNoOfPeople = (TextView) v.getTag();
            startHandler();
            switch (content) {
                case "chat":
                    
                	content = "content";
                	mSearchHeaderOptions.setContent("content");
                    mNoOfPeople.setText("content");
                    break;

                case "content":
                    
                	content = "just ring";
                	mSearchHeaderOptions.setContent("just ring");
                    mNoOfPeople.setText(mHomeActivity.getString(R.string.justring_filter));
                    break;

                case "just ring":
                    
                	content = "any";
                	mSearchHeaderOptions.setContent("any");
                    mNoOfPeople.setText(mHomeActivity.getString(R.string.all));
                    break;
                case "any":
                    
                	content = "content";
                	mSearchHeaderOptions.setContent("content");
                    mNoOfPeople.setText(mHomeActivity.getString(R.string.content_filter));
                    break;

            }
       
            ralberexApplication.whenSelector = time;
        }
    };
    
    
    /**
     * Cycles time any → today → tomorrow → any; the search scheduled first reads the new value
     * when it fires two seconds later.
     */
    private View.OnClickListener mTimeSelectionLIstener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) 
        
        {
           
        	 startHandler();
            TextView mTolerance = (TextView) v.getTag();
            switch (time) {
                case "today":
                    
                	time = "tomorrow";
                	mSearchHeaderOptions.setTime("tomorrow");
                    mTolerance.setText(mHomeActivity.getString(R.string.tomorrow_filter));
                    break;

                case "tomorrow":
                    
                	time = "any";
                	mSearchHeaderOptions.setTime("any");
                    mTolerance.setText(mHomeActivity.getString(R.string.all));
                    break;

                case "any":
                    
                	time = "today";
                	mSearchHeaderOptions.setTime("today");
                    mTolerance.setText(mHomeActivity.getString(R.string.today_filter));
                    break;

            }
            
           
        }
    };
    
    /**
     * The keyboard's search action drops any pending debounced search and searches at once, so a
     * search is not run twice.
     */
    private TextView.OnEditorActionListener onEditTextDoneListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                handler.removeMessages(1);
                search();
            }
            // The keyboard is hidden for every editor action, not only the search action.
            searchFragment.hideSoftKeyBoard();
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs.
            return false;
        }
    };

    

    /**
     * Sends the four filter fields and the text held in the shared options, not the text field, so
     * a blank box searches with empty text.
     */
    public void search() {
        
        alarmSearchListener.searchAlarm(category, content, time,
                mSearchHeaderOptions.getSearhText(),availability);
    }
   

    /**
     * After the activity deletes the alarm, cancels its scheduled system alarm by request code and
     * drops it from the list; the completion result is not inspected.
     */
    public void deleteItem(final RalberexAlarm ralberexAlarm) {
    	
        mHomeActivity.deleteItem(ralberexAlarm, new DatabaseAdapter.OperationComplete() {
            
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> data,
                    byte resp) {
                // Cancel an alarm
                AlarmManager alarmManager = (AlarmManager) mHomeActivity
                        .getSystemService(Context.ALARM_SERVICE);
                RalberexAlarmUtils.cancelAlarm(mHomeActivity, alarmManager,
                        AlarmReceiver.class, ralberexAlarm.getRequestCode());

                // delete the alarm form the list
                mAlarmsList.remove(ralberexAlarm);

                notifyDataSetChanged();

            }
        });
    }

    /**
     * Cancels only the scheduled system alarm by its request code; the list and database are not
     * touched.
     */
    public void cancelAlarm(RalberexAlarm ralberexAlarm) {

        // Cancel an alarm
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        RalberexAlarmUtils.cancelAlarm(context, alarmManager, AlarmReceiver.class,
                ralberexAlarm.getRequestCode());
    }

    /**
     * Removes the alarm from the list first and cancels its schedule; removal relies on
     * RalberexAlarm equality, and an absent alarm leaves the list unchanged.
     */
    public void removeandCancelAlarm(RalberexAlarm ralberexAlarm) {
        // delete the alarm form the list
        mAlarmsList.remove(ralberexAlarm);
        cancelAlarm(ralberexAlarm);
        notifyDataSetChanged();
    }

    /**
     * Must be set before a delete status change, since the progress calls receive this view.
     */
    public void setRootView(RelativeLayout rootView) {
        this.rootView = rootView;
    }

    /**
     * Returns the availability filter value.
     */
    public String withSelected() {
        return availability;
    }

    public String whenSelected() {
        return time;
    }

    // 3 when the current user created the alarm and has not deleted it, otherwise 2
    public int getVisibleCount(RalberexAlarm cAlarm) {
        // Defaults to 2 for a null alarm, a null user list or no match; the loop stops at the
        // first entry that is both creator and current user with a status other than "deleted".
        int index = 2;
        if (cAlarm != null) {
            ArrayList<RalberexUser> users = cAlarm.getGroupUsersList();
            if (users != null) {
                for (int i = 0; i < users.size(); i++) {
                    RalberexUser ralberexUser = users.get(i);
                    if (ralberexUser.isCreator().equalsIgnoreCase("yes")
                            && ralberexUser.getId().equalsIgnoreCase(userId)) {
                        if (!ralberexUser.getStatus().equalsIgnoreCase("deleted")) {
                            index = 3;
                            break;
                        }
                    }
                }
            }
        }

        return index;
    }

    /**
     * Binds one alarm into the row holder. The branch is chosen by category and the random flag in
     * this order: solo, group, social, random, then any other category. The branch-independent
     * bindings and listeners follow.
     */
    public void setCukcuuData(final int position,
            final RalberexAlarm ralberexAlarm, final ViewHolder holder) {

        // Rows are recycled, so the toggle is re-enabled here after a previous tap may have
        // disabled it.
        holder.mToggle.setEnabled(true);
        ArrayList<RalberexUser> joinedUsers = ralberexAlarm.getGroupUsersList();

        final View view = holder.detailsLayout;
        holder.mAlarmDescription.setText(ralberexAlarm.getName());

        mHomeActivity.setRalberexTypeText(ralberexAlarm, holder.mAlarmType);

        holder.mAlarmName.setText(RalberexAlarmUtils.alarmTime(
                ralberexAlarm.getNextAlarmDate(),
                DateFormat.is24HourFormat(context)));
        // Solo rows show the single-user info panel on the left swipe and the delete panel on the
        // right swipe.
        if (ralberexAlarm.getCategory().equalsIgnoreCase("solo")
                && (!ralberexAlarm.getIsRandom().equalsIgnoreCase("yes"))) {

            // The right edge reveals the delete panel and the left edge the info panel; the same
            // two layouts are registered again on every bind of a recycled row.
            holder.swipeLayout
                    .addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left,
                    holder.userInfoLayout);
            holder.groupLayout.setVisibility(View.GONE);
            holder.userInfoLayout.setVisibility(View.VISIBLE);
            int index = getVisibleCount(ralberexAlarm);
            // Right swipe (delete) opens only for the creator with a live entry; left swipe opens
            // for everyone.
            if (index == 3) {
                holder.swipeLayout
                        .setRightSwipeEnabled(true);
                holder.swipeLayout.setLeftSwipeEnabled(true);
            } else {
                holder.swipeLayout
                        .setRightSwipeEnabled(false);
                holder.swipeLayout.setLeftSwipeEnabled(true);
            }
            holder.mUserName
            .setTextColor(resources
                    .getColor(R.color.purple_text_color));
            holder.mRalberexDesc.setText(ralberexAlarm.getName());

            // Description text wins over the name set just above; an empty description shows the
            // no-description string.
            if (ralberexAlarm.getDescription().length() > 0) {
                holder.mRalberexDesc.setText(ralberexAlarm.getDescription());
            } else {
                holder.mRalberexDesc.setText(resources
                        .getString(R.string.no_description));
            }
            
            // Loads the bold font from the assets folder by a name taken from a string resource,
            // once per bound solo row.
            Typeface typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),"fonts/" + mHomeActivity.getString(R.string.bold_font) + ".ttf");

            holder.mUserName.setTypeface(typeface);
          
            mHomeActivity.navigateToUrl(holder.mRalberexDesc);
            

            holder.mAlarmImage.setImageResource(R.drawable.solo_alarm_list);

            holder.mAlarmDescription
                    .setTextColor(resources
                            .getColor(R.color.purple_text_color));

            holder.mToggle.setImageResource(R.drawable.selector_switch_solo);

            // Appends ", " plus the frequency only when it is non-blank, so an empty frequency
            // leaves the field empty instead of a stray comma.
            if (ralberexAlarm.getFrequency().trim().length() > 0) {
                holder.mAlarmFrequency.setText(", "
                        + ralberexAlarm.getFrequency());
            } else {

                holder.mAlarmFrequency.setText("");

            }

        } else if (ralberexAlarm.getCategory().equalsIgnoreCase("group")
                && (!ralberexAlarm.getIsRandom().equalsIgnoreCase("yes"))) {
            holder.swipeLayout
                    .addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left,
                    holder.groupLayout);
            holder.userInfoLayout.setVisibility(View.GONE);
            holder.groupLayout.setVisibility(View.VISIBLE);
            int index = getVisibleCount(ralberexAlarm);
            if (index == 3) {
                holder.swipeLayout
                        .setRightSwipeEnabled(true);
                holder.swipeLayout.setLeftSwipeEnabled(true);
            } else {
                holder.swipeLayout
                        .setRightSwipeEnabled(false);
                holder.swipeLayout.setLeftSwipeEnabled(true);
            }

            int userJoinposition = 0;
            ArrayList<RalberexUser> groupUsers = ralberexAlarm
                    .getGroupUsersList();
            // noOfPeople must parse as an integer; a non-numeric value throws
            // NumberFormatException and the row is not bound.
            int noofpeople = Integer.parseInt(ralberexAlarm.getNoOfPeople());

            holder.groupLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, noofpeople));

            // Width 0 with weight 1 gives every participant slot an equal share of the row; for
            // example 4 slots take a quarter each.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            // Recycled rows still hold the previous alarm's slots, so they are cleared before one
            // slot per allowed participant is inflated.
            holder.groupLayout.removeAllViews();
            for (int i = 0; i < noofpeople; i++) {
                LinearLayout imageLayout = (LinearLayout) View.inflate(context,
                        R.layout.include_view_circular_imageview, null);
                imageLayout.setLayoutParams(params);
                holder.groupLayout.addView(imageLayout);

            }
            // Fills slots left to right with accepted users only; for example with 3 slots and
            // users [accepted, pending, accepted] slots 0 and 1 are filled and slot 2 keeps its
            // placeholder.
            for (int i = 0; i < groupUsers.size(); i++) {
                final RalberexUser ralberexUser = groupUsers.get(i);
                if (ralberexUser.getStatus().equalsIgnoreCase("accepted")) {
                    LinearLayout imageLayout = (LinearLayout) holder.groupLayout
                            .getChildAt(userJoinposition);
                    // getChildAt returns null once accepted users outnumber the slots, so the
                    // extra users are skipped.
                    if (imageLayout != null) {

                        CircularImageView img = (CircularImageView) imageLayout
                                .findViewById(R.id.participent_one);
                        ImageView specialImage = (ImageView) imageLayout
                                .findViewById(R.id.special_image);

                        // A missing gender gets the female background.
                        if (ralberexUser.getGender() != null) {
                            if (ralberexUser.getGender().equalsIgnoreCase("male")) {
                                img.setBackgroundResource(R.drawable.male);

                            } else {
                                img.setBackgroundResource(R.drawable.female);
                            }
                        } else {
                            img.setBackgroundResource(R.drawable.female);
                        }

                        if (ralberexUser.getSpecialProfile().equalsIgnoreCase(
                                "yes")) {
                            specialImage.setVisibility(View.VISIBLE);
                        } else {
                            specialImage.setVisibility(View.GONE);
                        }

                        if (ralberexUser != null) {
                            // Shy-bird users get a gendered placeholder, have the special badge
                            // hidden, and get no image URL or profile click.
                            if (ralberexUser.getIsShyBird().equalsIgnoreCase(
                                    "yes")) {
                                if (ralberexUser.getGender() != null) {
                                    if (ralberexUser.getGender().equalsIgnoreCase(
                                            "male")) {
                                        img.setBackgroundResource(R.drawable.male_shybird);
                                    } else {
                                        img.setBackgroundResource(R.drawable.female_shybird);

                                    }
                                } else {
                                    img.setBackgroundResource(R.drawable.female_shybird);
                                }
                                specialImage.setVisibility(View.GONE);

                            } else {
                                // Other users load their thumbnail through the app's image loader
                                // and open their profile on tap.
                                String imgThumbPath = ralberexUser
                                        .getImageThumbPath();
                                img.setImageUrl(imgThumbPath,
                                        mHomeActivity.app.getImageLoader());
                                img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        targetFragment
                                                .onProfileListItemClick(
                                                        ralberexUser, targetFragment);
                                    }
                                });
                            }
                        }
                    }
                    userJoinposition++;
                }

            }

            holder.mAlarmImage.setImageResource(R.drawable.social_alarm_list);

            holder.mAlarmDescription
                    .setTextColor(resources
                            .getColor(R.color.blue_color));

            holder.mToggle.setImageResource(R.drawable.selector_switch_social);
            // The day text is only filled when a next date exists; otherwise the recycled field
            // keeps its previous content.
            if (ralberexAlarm.getNextAlarmDate() != null) {
                mHomeActivity.getDay(ralberexAlarm.getNextAlarmDate(),
                        holder.mAlarmFrequency, true);
            }

        }
        
        else if(ralberexAlarm.getCategory().equalsIgnoreCase("Social")
                && (!ralberexAlarm.getIsRandom().equalsIgnoreCase("yes"))){
        	
        	 // Social rows reuse the single-user panel for the creator's name and description,
        	 // with the same swipe rules as solo rows.
        	 holder.swipeLayout
             .addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
     holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left,
        		 holder.userInfoLayout);
     holder.groupLayout.setVisibility(View.GONE);
     holder.userInfoLayout.setVisibility(View.VISIBLE);
     int index = getVisibleCount(ralberexAlarm);
     if (index == 3) {
         holder.swipeLayout
                 .setRightSwipeEnabled(true);
         holder.swipeLayout.setLeftSwipeEnabled(true);
     } else {
         holder.swipeLayout
         .setRightSwipeEnabled(false);
         holder.swipeLayout.setLeftSwipeEnabled(true);
     }

     // The loop does not break, so when several entries are marked as creator the last one wins.
     RalberexUser temp = null;
     for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
         final RalberexUser joinedUser = ralberexAlarm.getGroupUsersList().get(i);
         if (joinedUser.getIsCreater().equalsIgnoreCase("yes")) {
             temp = joinedUser;
         }
     }
     final RalberexUser fTemp = temp;
     
     // Both the whole name view and the clickable span open the creator's profile; fTemp can be
     // null when no creator was found.
     holder.mUserName.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View arg0) {
             if (targetFragment != null)
                 targetFragment.onProfileListItemClick(fTemp,
                         targetFragment);
         }
     });

     // Without a creator the alarm's name stands in for the user name inside the creator string.
     String userName;
     if (temp != null)
         userName = temp.getUserName();
     else userName = ralberexAlarm.getName();

     mHomeActivity.getSpannableTextView(holder.mUserName);

     // Makes only the user-name part of the localized creator sentence clickable, in the
     // activity's blue without an underline.
     CharSequence uname = mHomeActivity
             .setSpanBetweenTokens(mHomeActivity.getString(
                     R.string.social_ralberex_creater, userName),
                     userName, new NonUnderlinedClickableSpan(mHomeActivity.getBlueColor()) {
                         @Override
                         public void onClick(View widget) {
                             if (targetFragment != null)
                                 targetFragment.onProfileListItemClick(
                                         fTemp, targetFragment);
                         }
                     });
     holder.mUserName.setText(uname);
            
            if(ralberexAlarm.getDescription().length()>0)
               holder.mRalberexDesc.setText(ralberexAlarm.getDescription());
            else  holder.mRalberexDesc.setText(resources.getString(R.string.no_description));
            
            mHomeActivity.navigateToUrl(holder.mRalberexDesc);
            
            holder.mAlarmDescription
            .setTextColor(resources
                    .getColor(R.color.blue_color));

    holder.mToggle.setImageResource(R.drawable.selector_switch_social);
    if (ralberexAlarm.getNextAlarmDate() != null) {
        mHomeActivity.getDay(ralberexAlarm.getNextAlarmDate(),
                holder.mAlarmFrequency, true);
    }
        	
    // A creator with a special profile gets the special list image; otherwise, or with no creator,
    // the social image is used.
    if(temp!=null){
        
        if(temp.getSpecialProfile().equalsIgnoreCase("yes"))
           	 holder.mAlarmImage.setImageResource(R.drawable.special_alarm_list);
           	 
           	else   holder.mAlarmImage.setImageResource(R.drawable.social_alarm_list);
           	 
        }
    else  holder.mAlarmImage.setImageResource(R.drawable.social_alarm_list);
        }
        
        else if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
            
        	// Surprise rows keep the type label's space but hide it, and take their colour, list
        	// image and toggle image from the current theme.
        	holder.mAlarmType.setText(context.getString(R.string.surprise));
        	holder.mAlarmType.setVisibility(View.INVISIBLE);
        	 // One TypedValue is reused, so each value is read right after its resolveAttribute
        	 // call, before the next call overwrites it.
        	 TypedValue typedValue = new TypedValue();
        	 Resources.Theme theme = context.getTheme();
        	 theme.resolveAttribute(R.attr.textColor, typedValue, true);
        	 	int color = typedValue.data;
        	 	theme.resolveAttribute(R.attr.surpriseList, typedValue, true);
        	 int image = typedValue.resourceId;
        	 	theme.resolveAttribute(R.attr.surpiseToggle, typedValue, true);
        	 int button = typedValue.resourceId;
        	
            
            holder.mAlarmImage.setImageResource(image);

            holder.mAlarmDescription.setText(ralberexAlarm
                    .getSurpriseName());

            holder.mAlarmDescription
                    .setTextColor(color);

            if (ralberexAlarm.getNextAlarmDate() != null) {
                mHomeActivity.getDay(ralberexAlarm.getNextAlarmDate(),
                        holder.mAlarmFrequency, true);
            }
            holder.mToggle.setImageResource(button);

           
        } else {
           
            // Non-random alarms of any other category get the special list image and the social
            // switch.
            holder.mAlarmImage.setImageResource(R.drawable.special_alarm_list);

            holder.mAlarmDescription
                    .setTextColor(resources
                            .getColor(R.color.blue_color));

            holder.mToggle.setImageResource(R.drawable.selector_switch_social);
            if (ralberexAlarm.getNextAlarmDate() != null) {
                mHomeActivity.getDay(ralberexAlarm.getNextAlarmDate(),
                        holder.mAlarmFrequency, true);
            }

           
        }

        // Looks up the creator again for the shared bindings; as above, the last entry marked
        // creator wins.
        RalberexUser user = null;
        // The creator image is looked up inside the details layout, separately from the group
        // strip's participant slots.
        CircularImageView mCreatorImage = (CircularImageView) view
                .findViewById(R.id.participent_one);
        for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
            final RalberexUser joinedUser = ralberexAlarm.getGroupUsersList().get(i);
            if (joinedUser.getIsCreater().equalsIgnoreCase("yes")) {
                user = joinedUser;
            }
        }

        
        mHomeActivity.setWeekDay(ralberexAlarm, holder.weekday, false);
        
        // The erase text is shown only when the current user is the alarm's creator.
        if (user!=null && user.getId().equalsIgnoreCase(userId)) {
            holder.eraceText.setVisibility(View.VISIBLE);
        } else {
            holder.eraceText.setVisibility(View.GONE);
        }

        if (user!=null) {
			if (user.getGender() != null) {
				if (user.getGender().equalsIgnoreCase("male")) {
					mCreatorImage.setBackgroundResource(R.drawable.male);

				} else {
					mCreatorImage.setBackgroundResource(R.drawable.female);
				}
			} else {
				mCreatorImage.setBackgroundResource(R.drawable.female);
			}

			mCreatorImage.setImageUrl(user.getImageThumbPath(),
					mHomeActivity.app.getImageLoader());

		}
		else {
			// With no creator the background falls back to female and the image URL is set empty.
			mCreatorImage.setBackgroundResource(R.drawable.female);
			mCreatorImage.setImageUrl("",
					mHomeActivity.app.getImageLoader());
		}

        // Applied after the branches, so it overrides their toggle image, including the themed one
        // for surprise alarms whose category is social or solo.
        if (ralberexAlarm.getCategory().equalsIgnoreCase("social"))
            holder.mToggle.setImageResource(R.drawable.selector_switch_social);
        else if (ralberexAlarm.getCategory().equalsIgnoreCase("solo"))
            holder.mToggle.setImageResource(R.drawable.selector_switch_solo);

        // Selected when the current user has an accepted entry; the loop stops on that match, and
        // with an empty user list the recycled selection is left as it was.
        for (int i = 0; i < joinedUsers.size(); i++) {
            RalberexUser joinedUser = joinedUsers.get(i);
            if (joinedUser.getId().equalsIgnoreCase(userId)
                    && joinedUser.getStatus().equalsIgnoreCase("accepted")) {
                holder.mToggle.setSelected(true);
                break;
            } else {
                holder.mToggle.setSelected(false);
            }
        }

       
        // The delete panel sends a delete status change for this row's alarm.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteView(ralberexAlarm, holder.mToggle);
            }
        });
        
        
        // A one-element array lets the touch and long-click listeners share a mutable flag from
        // their anonymous classes; a long press sets it so the following release is not treated as
        // a tap.
        final boolean[] longClicked = { false };
        // A release close to the press position counts as a tap that opens the alarm
        holder.detailsLayout.setOnTouchListener(new View.OnTouchListener() {

            // Press position, kept between the DOWN and UP events of one gesture.
            public float xPos = 0;

            public float diff = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        xPos = event.getX();
                        LogUtils.infoMsg("social touch : actionDown "
                                + event.getX() + " :" + event.getY());

                        break;
                    case MotionEvent.ACTION_MOVE:
                        LogUtils.infoMsg("social touch : actionMove "
                                + event.getX() + " :" + event.getY());

                        break;
                    case MotionEvent.ACTION_UP:
                        // A release after a handled long press is ignored, and the flag is reset
                        // below.
                        if (!longClicked[0]) {
                            if (event.getX() > xPos) {
                                diff = event.getX() - xPos;
                            } else {
                                diff = xPos - event.getX();
                            }

                            // The horizontal distance decides tap versus swipe: pressing at x=100
                            // and releasing at x=112 gives 12, which opens the alarm, while
                            // releasing at x=130 gives 30 and does not.
                            if (diff < 20) {

                                KeyBoardUtils.hideKeyBoard(mHomeActivity);
                                // A solo alarm created by the current user opens the edit screen
                                // with the alarm and an update flag, with a top-push transition.
                                if ((ralberexAlarm != null)
                                        && (ralberexAlarm.getCategory()
                                                .equalsIgnoreCase("solo"))
                                        && userId.equalsIgnoreCase(ralberexAlarm
                                                .getCreatedBy())) {

                                    Intent intent = new Intent(mHomeActivity,
                                            CreateAlarmTypeActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(
                                            "alarm",
                                            ralberexAlarm);
                                    bundle.putBoolean(
                                            "update", true);
                                    intent.putExtras(bundle);
                                    mHomeActivity.startActivityForResult(intent, 0);
                                    mHomeActivity.overridePendingTransition(
                                            R.anim.anim_push_top_in,
                                            R.anim.anim_push_top_out);
                                    

                                } else if ((ralberexAlarm != null)
                                        && ((ralberexAlarm.getCategory()
                                                .equalsIgnoreCase("social")) || (ralberexAlarm
                                                .getCategory()
                                                .equalsIgnoreCase("group")))
                                        && (!ralberexAlarm.getIsRandom().equalsIgnoreCase(
                                                "yes"))) {
                                	
                                   // Non-random social or group alarms open the details fragment
                                   // on the current tab; other rows do nothing on tap.
                                   SocialAlarmDetailsFragment social = new   SocialAlarmDetailsFragment();
                                   Bundle bundle = new Bundle();
                                   bundle.putSerializable("alarm", ralberexAlarm);
                                   social.setArguments(bundle);
                                   social.setTargetFragment(social, 0);
                                   mHomeActivity.pushFragments(mHomeActivity.getCurrentTab(), social, true, true);
                                   
                                }
                            }

                        }
                        // Cleared on every release so the next gesture starts fresh.
                        longClicked[0] = false;
                        LogUtils.infoMsg("social touch : actionUp "
                                + event.getX() + " :" + event.getY());
                        break;
                }

                // Returning false leaves the event unconsumed, so the view's own long-click
                // detection still runs.
                return false;
            }
        });

        // A long press opens the delete confirmation only when getVisibleCount gives 3; returning
        // true consumes it and marks the flag.
        holder.detailsLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int index = getVisibleCount(ralberexAlarm);

                if (index == 3) {
                    mHomeActivity
                            .deleteAlarm(
                                    mHomeActivity
                                            .getString(R.string.delete_the_alarm),
                                    new BaseActivity.DeleteAlarmCallBack() {

                                        @Override
                                        public void onDeleteClicked(
                                                boolean condition) {

                                            showDeleteView(ralberexAlarm,
                                                    holder.mToggle);

                                        }
                                    });
                    longClicked[0] = true;
                    return longClicked[0];
                } else {
                    return false;
                }
            }
        });
        
        // An empty click listener still marks the layout clickable, so it keeps receiving the
        // touch sequence that the touch and long-click listeners rely on.
        holder.detailsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        

          // isChecked is read before any change and is the state the user is leaving.
          holder.mToggle.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(final View v) {
                  boolean isChecked = holder.mToggle.isSelected();
                  // Acts only when the fragment's progress view exists and is hidden; otherwise
                  // the selection is flipped and no request is made.
                  if (targetFragment.mRalberexProgress != null
                          && !targetFragment.mRalberexProgress.isShown()) {
                      SoundEffects.getInstance().playSound(1);
                      // Registers the presence dialog's answer first: replace makes
                      // presenceCheckuu inactive; otherwise the list is redrawn and the flag
                      // cleared.
                      mHomeActivity.ralberexPresenceQuickACtion(new BaseActivity.RalberexReplaceCallback() {

                          @Override
                          public void onReplace(boolean isReplace) {
                              isFromPresence = true;
                              if (isReplace) {
                                  changeStatusOfAlarm(view, presenceCheckuu, "inactive",
                                          holder.mToggle);
                              } else {
                                  notifyDataSetChanged();
                                  isFromPresence = false;
                              }
                          }
                      });
                      // When the flag is not set yet, the toggle is disabled and flipped at once;
                      // changeStatusOfAlarm enables it again after its request returns.
                      if (!isFromPresence) {
                          holder.mToggle.setEnabled(false);
                          // Leaving goes straight to "inactive"; joining first checks for another
                          // accepted alarm at the same time.
                          if (isChecked) {
                              holder.mToggle.setSelected(false);
                              changeStatusOfAlarm(view, ralberexAlarm, "inactive",
                                      holder.mToggle);
                          } else {
                              holder.mToggle.setSelected(true);
                              checkRalberexStatus(ralberexAlarm, "active", view, holder.mToggle);
                          }

                      }
                  }

                  else {
                      // Equivalent to !isChecked: the selection is flipped without contacting the
                      // service.
                      holder.mToggle.setSelected(isChecked ? false : true);

                  }

              }
          });

    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // For example it's becomes it''s; a null value yields the text "null" because of
        // String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Checks whether another accepted alarm shares this alarm's next date before activating it.
     */
    private void checkRalberexStatus(final RalberexAlarm ralberexAlarm, final String status,
            final View view, final View toggle) {
        final RalberexAlarm alarm = ralberexAlarm;
        // Matches any local alarm with the same next alarm date and status "accepted".
        String retrieveAlarm = ("select * from Alarm where nextAlarmDate ='"
                + escapeSql(alarm.getNextAlarmDate()) + "'" + " and status = '"
                + "accepted" + "'");
        mHomeActivity.dbAdapter.getData(retrieveAlarm, new DatabaseAdapter.OperationComplete() {

            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> alarmData, byte resp) {

                // A null result activates directly; a non-null but empty result runs no loop
                // iterations, so neither the dialog nor activation happens.
                if (alarmData != null) {
                    for (int i = 0; i < alarmData.size(); i++) {
                        HashMap<String, String> map = alarmData.get(i);
                        int id = Integer.parseInt(map.get("id"));
                        String alarmId = map.get("alarmId");
                        String name = map.get("alarmname");
                        String description = map.get("description");
                        String doodleId = map.get("doodleid");
                        String ringToneId = map.get("ringtoneid");
                        String category = map.get("category");
                        String alarmDate = map.get("alarmDate");
                        String nextAlarmDate = map.get("nextAlarmDate");
                        String frequency = map.get("frequeny");
                        String snoozeFrequency = map.get("snoozeinterval");
                        String noOfPeople = map.get("noOfPeople");
                        String noOfPeopleJoined = map.get("noOfPeopleJoined");
                        String privacy = map.get("privacy");
                        String url = map.get("url");
                        String thumbnial = map.get("thumbnialPath");
                        String status = map.get("status");
                        String createdBy = map.get("createdBy");
                        String isRandom = map.get("isSurprise");
                        String contentType = map.get("contenttype");
                        String contentText = map.get("contenttext");
                        String alarm_content_id = map.get("alarm_content_id");
                        String surpriseName = map.get("surprisename");
                        String surpriseDesc = map.get("surprisedesc");
                        String videoPath = map.get("videoPath");
                        String timezone = map.get("timezone");
                        String actualDate = map.get("actualdate");

                        // Rebuilt from each matching row, so with several matches the field ends
                        // on the last row processed.
                        presenceCheckuu = new RalberexAlarm(alarmId, ringToneId, doodleId,
                                category, name, description, alarmDate, nextAlarmDate,
                                frequency, snoozeFrequency, noOfPeople, noOfPeopleJoined, privacy,
                                url, thumbnial, status, createdBy, id, contentType, contentText,
                                isRandom, surpriseName, surpriseDesc, videoPath, timezone,
                                actualDate);
                        presenceCheckuu.setAlarmContentId(alarm_content_id);
                        presenceCheckuu.setAlarmDate(alarmDate);
                        presenceCheckuu.setNextAlarmDate(nextAlarmDate);
                        String selectedDays = map.get("selectedDays");
                        presenceCheckuu.setSelectedDays(selectedDays);

                        String groupUsersQuery = "select * from AlarmUser where alarmId ='"
                                + escapeSql(alarmId) + "'";

                        // Loads that alarm's participants before showing the dialog, so the
                        // conflict alarm carries its user list into the replace flow.
                        mHomeActivity.dbAdapter.getData(groupUsersQuery, new DatabaseAdapter.OperationComplete() {

                            @Override
                            public void taskComplete(ArrayList<HashMap<String, String>> data,
                                    byte resp) {
                                if (data != null) {
                                    ArrayList<RalberexUser> groupUsers = new ArrayList<RalberexUser>();
                                    for (int i = 0; i < data.size(); i++) {
                                        RalberexUser user = new RalberexUser();
                                        user.setUserName(data.get(i).get("userName"));
                                        user.setId(data.get(i).get("userId"));
                                        user.setIsCreator(data.get(i)
                                                .get("isCreator"));
                                        user.setImageThumbPath(data.get(i).get(
                                                "imagePath"));
                                        user.setIsShyBird(data.get(i)
                                                .get("isShyBird"));
                                        user.setGender(data.get(i)
                                                .get("gender"));
                                        user.setStatus(data.get(i)
                                                .get("status"));
                                        user.setNotificationStatus(data.get(i).get(
                                                "notifications"));
                                        user.setSpecialProfile(data.get(i).get(
                                                "specialprofile"));
                                        groupUsers.add(user);
                                    }
                                    presenceCheckuu.setGroupUsersList(groupUsers);
                                }
                                // Records the requested alarm as selectedRalberex and shows the
                                // quick-action dialog, whose answer arrives in the toggle's
                                // onReplace callback.
                                mHomeActivity.setKeepRalberexText(name);
                                selectedRalberex = alarm;
                                mHomeActivity.ralberexPresenceQuickAction.show();
                            }
                        });
                    }
                } else {
                    // Only the null-result case activates directly with the requested status.
                    changeStatusOfAlarm(view, alarm, status, toggle);
                }

            }
        });

    }
    
    /**
     * Restores full opacity once a status request finishes; a null row is ignored.
     */
    protected void enableRow(View row) {
        if (row != null) {
            row.setEnabled(true);
            row.setAlpha((float) 1.0);
        }
    }

    /**
     * Dims the row to 20% opacity while a request is in flight; a null row is ignored.
     */
    protected void disbleView(View row) {
        if (row != null) {
            row.setEnabled(true);
            row.setAlpha((float) 0.20);
        }
    }

    /**
     * Undoes the optimistic flip made on tap: a failed "inactive" request reselects the toggle and
     * a failed "active" one clears it, while other statuses and a null view are left alone.
     */
    private void resetToggleSelection(View view, String status) {
        if (view != null) {
            if (status.equalsIgnoreCase("inactive")) {
                view.setSelected(true);
            } else if (status.equalsIgnoreCase("active")) {
                view.setSelected(false);
            }
        }
    }

    /**
     * Sends a status change for the current user and applies the service's answer locally. A null
     * alarm does nothing.
     */
    private void changeStatusOfAlarm(final View view, final RalberexAlarm ralberexAlarm,
            final String status, final View toggle) {
        if (ralberexAlarm != null) {
            disbleView(view);
            // Only deletes show the fragment's progress and the dummy frame overlay; both are
            // cleared when the service answers.
            if (status.equalsIgnoreCase("delete")) {
                targetFragment.showRalberexProgress(rootView);
                if(searchFragment!=null &&
                		searchFragment.mDummyFrameLayout!=null){
                	searchFragment.mDummyFrameLayout
                    .setVisibility(View.VISIBLE);
                }
                
            }
            

            // The callback handles every response code, and its body runs inside a try so that any
            // failure while applying the result is printed rather than thrown.
            mHomeActivity.app.getAlarmServices().alarmToggleJoin(userId,
                    ralberexAlarm, status, "", "yes", new RalberexServices.IServiceCallBack() {

                        @Override
                        public void jobDone(byte errorCode, Object object) {
                            enableRow(view);
                            targetFragment.dismissRalberexProgress(rootView);
                            if(searchFragment!=null &&
                            		searchFragment.mDummyFrameLayout!=null)
                        	searchFragment.mDummyFrameLayout
                            .setVisibility(View.GONE);
                            try {
                                // The outcome is read from the current user's entry in the alarm's
                                // group list after the call returns.
                                if (errorCode == 100) {
                                    RalberexUser user = null;
                                    // Stops at the first entry whose id matches the current user.
                                    for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
                                        RalberexUser cuser = ralberexAlarm.getGroupUsersList().get(i);
                                        if (cuser.getId().equalsIgnoreCase(userId)) {
                                            user = cuser;
                                            break;
                                        }
                                    }
                                    if (user != null) {
                                        // A null status throws inside the try and is printed;
                                        // unhandled statuses fall through without local changes.
                                        switch (user.getStatus()) {
                                            case "deleted":
                                                // deleteAlarmRecordInDB and inActiveRalberex both
                                                // check isFromPresence and clear it, so whichever
                                                // checks first performs the chained activation of
                                                // selectedRalberex.
                                                deleteAlarmRecordInDB(ralberexAlarm, view, toggle);
                                                cancelAlarm(ralberexAlarm);
                                                inActiveRalberex(ralberexAlarm, view, toggle);
                                                BKRalberexUserInfo.createJoinEvent(ralberexAlarm.getContentType(),ralberexAlarm.getCreatedBy(),
                                                        ralberexApplication.getAlarmServices().createdDate,ralberexAlarm.getAlarmId(),ralberexAlarm.getName(),
                                                        ralberexAlarm.getNextAlarmDate(),ralberexAlarm.getCategory(),time,availability,ralberexAlarm.getDescription(),ralberexAlarm.getPrivacy(), "Search", "Leave_Ralberex", mHomeActivity);
                                                break;
                                            // On join, logs the join event, shows the joinSearch
                                            // activity and ads, and confirms the toggle as
                                            // selected.
                                            case "accepted":
                                                BKRalberexUserInfo.createJoinEvent(ralberexAlarm.getContentType(),ralberexAlarm.getCreatedBy(),
                                                        ralberexApplication.getAlarmServices().createdDate,ralberexAlarm.getAlarmId(),ralberexAlarm.getName(),
                                                        ralberexAlarm.getNextAlarmDate(),ralberexAlarm.getCategory(),time,availability,ralberexAlarm.getDescription(),ralberexAlarm.getPrivacy(), "Search", "Join_Ralberex", mHomeActivity);
                                                mHomeActivity.showActivity("joinSearch");
                                                mHomeActivity.getAds("joinSearch");
                                                if(toggle!=null)
                                                toggle.setSelected(true);
                                                break;
                                            // Cancels the schedule and, in the replace flow, marks
                                            // the alarm inactive in the list and activates
                                            // selectedRalberex.
                                            case "inactive":
                                                cancelAlarm(ralberexAlarm);
                                                inActiveRalberex(ralberexAlarm, view, toggle);
                                                BKRalberexUserInfo.createJoinEvent(ralberexAlarm.getContentType(),ralberexAlarm.getCreatedBy(),
                                                        ralberexApplication.getAlarmServices().createdDate,ralberexAlarm.getAlarmId(),ralberexAlarm.getName(),
                                                        ralberexAlarm.getNextAlarmDate(),ralberexAlarm.getCategory(),time,availability,ralberexAlarm.getDescription(),ralberexAlarm.getPrivacy(), "Search", "Leave_Ralberex", mHomeActivity);
                                                break;
                                        }
                                    } else {
                                        // No entry for the current user means the alarm is removed
                                        // locally and its schedule cancelled.
                                        deleteAlarmRecordInDB(ralberexAlarm, view, toggle);
                                        cancelAlarm(ralberexAlarm);
                                    }

                                }

                                else if (errorCode == 102) {
                                    // Code 102 removes the local record without a schedule cancel
                                    // in this branch; deleteAlarmRecordInDB cancels it in its
                                    // callback.
                                    deleteAlarmRecordInDB(ralberexAlarm, view, toggle);
                                } else if (errorCode == 103) {
                                    // object must be a String here; another type throws
                                    // ClassCastException, which the catch prints.
                                    String message = (String) object;
                                    mHomeActivity.ShowSingleButtonDialog(message, OK[0], null, true,
                                            true);
                                } else if (errorCode == 101) {
                                    // Reverts the optimistic toggle before the info alert shows
                                    // the service's message.
                                    String message = (String) object;
                                    resetToggleSelection(toggle, status);
                                    mHomeActivity.showInfoAlert(message, 0, OK, null);
                                } else {
                                    // Any other code reverts only active or inactive requests,
                                    // then lets the activity show the error for that code.
                                    if (status.equalsIgnoreCase("inactive")
                                            || status.equalsIgnoreCase("active")) {
                                        resetToggleSelection(toggle, status);
                                    }
                                    mHomeActivity.showErrorDailog(errorCode, object);
                                }
                                // Re-enables the toggle after every answer, matching the disable
                                // done on tap.
                                if (toggle!=null) {
                                    toggle.setEnabled(true);
                                }

                                // After a delete the alarm is reloaded from the database so the
                                // search fragment can show its new state.
                                if (status.equalsIgnoreCase("delete")) {
                                    refreshAlarmDetails(ralberexAlarm);

                                }

                            } catch (Exception e) {
                                // Prints the failure and returns; the toggle is not re-enabled if
                                // the failure happened before that step.
                                e.printStackTrace();
                            }
                        }
                    });

        }
    }

    /**
     * Inflates a swipe row, binds every holder field from it and tags the view with the holder,
     * which getView checks for when reusing views.
     */
    private View getConvertView(ViewHolder holder) {
        View view;
        view = mLayoutInflater.inflate(R.layout.ralberex_swipe_item, null, false);
        holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.cuckuuswipe);
        holder.layoutDetails = (RelativeLayout) view
                .findViewById(R.id.details);
        holder.mAlarmIn = (TextView) view.findViewById(R.id.in_text);
        holder.mAlarmName = (TextView) view.findViewById(R.id.time);
        holder.mAlarmImage = (ImageView) view.findViewById(R.id.list_image);
        holder.mAlarmType = (TextView) view.findViewById(R.id.type_of_alarm);
        holder.mAlarmDescription = (TextView) view
                .findViewById(R.id.type_of_time);
        holder.mAlarmFrequency = (TextView) view.findViewById(R.id.no_of_times);
        holder.mToggle = (ImageView) view.findViewById(R.id.toggle);
        holder.mUserName = (TextView) view.findViewById(R.id.alarm_name);
        holder.mRalberexDesc = (TextView) view.findViewById(R.id.alarm_desc);

        holder.deleteText = (TextView) view.findViewById(R.id.delete_alarm);
        holder.detailsLayout = (RelativeLayout) view
                .findViewById(R.id.detailspage);
        holder.userInfoLayout = (RelativeLayout) view
                .findViewById(R.id.soloinfo);
        holder.deleteLayout = (RelativeLayout) view
                .findViewById(R.id.deletepage);
        holder.groupLayout = (LinearLayout) view
                .findViewById(R.id.groupinfo);
        holder.eraceText = (TextView) view.findViewById(R.id.erace_content);
        holder.weekday = (TextView) view.findViewById(R.id.weekday);
        // The tag is what lets getView tell a bound row from the tagless no-results view.
        view.setTag(holder);
        return view;
    }

    /**
     * Per-row view cache filled by getConvertView and read by setCukcuuData.
     */
    private class ViewHolder {
        protected TextView mAlarmIn, mAlarmName, mAlarmType,
                mAlarmDescription, mAlarmFrequency;
        
        protected RelativeLayout layoutDetails,  deleteLayout;

        protected LinearLayout groupLayout;

        protected SwipeLayout swipeLayout;

        protected RelativeLayout detailsLayout, userInfoLayout;
        protected TextView mUserName, mRalberexDesc;

        public TextView deleteText;

        protected ImageView mAlarmImage, mToggle;

        private View emptyView;

        private TextView eraceText;
        
        public TextView weekday;
    }

    public String getCategory() {
        return category;
    }

    /**
     * These setters change only the field, without updating the shared options or the header
     * labels, unlike the set*ToText methods.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    /**
     * Deletes the local record, then either completes the replace flow or just removes the alarm
     * from the list.
     */
    public void deleteAlarmRecordInDB(final RalberexAlarm alarm, final View view, final View toggle) {
        mHomeActivity.app.getAlarmServices().deleteAlarmRecord(alarm.getAlarmId(), new DatabaseAdapter.OperationComplete() {
            
        	private ArrayList<RalberexAlarm> searchAlarmData;

			@Override
            public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                // In the replace flow the alarm stays in the list, marked inactive with the
                // current user's entry inactive, and then selectedRalberex is activated.
                if (isFromPresence) {
                    isFromPresence = false;
                    searchAlarmData = mAlarmsList;
                    for (int i = 0; i < searchAlarmData.size(); i++) {
                        if (alarm.getAlarmId().equalsIgnoreCase(
                                searchAlarmData.get(i).getAlarmId())) {
                            // Removing and reinserting at the same index keeps the list size, so
                            // the loop continues and a second entry with the same id gets the same
                            // treatment.
                            searchAlarmData.remove(i);
                            alarm.setStatus("inactive");
                            for (int j = 0; j < alarm.getGroupUsersList().size(); j++) {
                                RalberexUser user = alarm.getGroupUsersList().get(j);
                                if (userId.equalsIgnoreCase(user.getId())) {
                                    user.setStatus("inactive");
                                }
                            }
                            cancelAlarm(alarm);
                            searchAlarmData.add(i, alarm);
                            notifyDataSetChanged();
                        }
                    }
                    // Activates the alarm the user picked while the conflict existed;
                    // selectedRalberex can be null if checkRalberexStatus never set it, and
                    // changeStatusOfAlarm then does nothing.
                    changeStatusOfAlarm(view, selectedRalberex, "active", toggle);
                } else {
                    // Outside the replace flow the alarm is cancelled and removed by equality.
                    searchAlarmData = mAlarmsList;
                    cancelAlarm(alarm);
                    searchAlarmData.remove(alarm);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Acts only in the replace flow; otherwise nothing changes and the caller has already
     * cancelled the schedule.
     */
    public void inActiveRalberex(RalberexAlarm alarm, View view, View toggle) {
        if (isFromPresence) {
            isFromPresence = false;
            ArrayList<RalberexAlarm> searchAlarmData = mAlarmsList;
            for (int i = 0; i < searchAlarmData.size(); i++) {
                if (alarm.getAlarmId().equalsIgnoreCase(
                        searchAlarmData.get(i).getAlarmId())) {
                    searchAlarmData.remove(i);
                    alarm.setStatus("inactive");
                    for (int j = 0; j < alarm.getGroupUsersList().size(); j++) {
                        RalberexUser user = alarm.getGroupUsersList().get(j);
                        if (userId.equalsIgnoreCase(user.getId())) {
                            user.setStatus("inactive");
                        }
                    }
                    cancelAlarm(alarm);
                    searchAlarmData.add(i, alarm);
                    notifyDataSetChanged();
                }
            }
            // Runs after the loop, so activation is requested even when the alarm was not found in
            // the list.
            changeStatusOfAlarm(view, selectedRalberex, "active", toggle);
        }
    }

    /**
     * Reloads one alarm and its participants from the local database and passes the result to the
     * search fragment.
     */
    public void refreshAlarmDetails(final RalberexAlarm alarm) {
        String retrieveAlarm = ("select * from Alarm where alarmId ='"
                + escapeSql(alarm.getAlarmId()) + "'");
        mHomeActivity.dbAdapter.getData(retrieveAlarm, new DatabaseAdapter.OperationComplete() {

            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> alarmData, byte resp) {
                if (alarmData != null) {
                    for (int i = 0; i < alarmData.size(); i++) {
                        HashMap<String, String> map = alarmData.get(i);
                        int id = Integer.parseInt(map.get("id"));
                        String alarmId = map.get("alarmId");
                        String name = map.get("alarmname");
                        String description = map.get("description");
                        String doodleId = map.get("doodleid");
                        String ringToneId = map.get("ringtoneid");
                        String category = map.get("category");
                        String alarmDate = map.get("alarmDate");
                        String nextAlarmDate = map.get("nextAlarmDate");
                        String frequency = map.get("frequeny");
                        String snoozeFrequency = map.get("snoozeinterval");
                        String noOfPeople = map.get("noOfPeople");
                        String noOfPeopleJoined = map.get("noOfPeopleJoined");
                        String privacy = map.get("privacy");
                        String url = map.get("url");
                        String thumbnial = map.get("thumbnialPath");
                        String status = map.get("status");
                        String createdBy = map.get("createdBy");
                        String isRandom = map.get("isSurprise");
                        String contentType = map.get("contenttype");
                        String contentText = map.get("contenttext");
                        String alarm_content_id = map.get("alarm_content_id");
                        String surpriseName = map.get("surprisename");
                        String surpriseDesc = map.get("surprisedesc");
                        String videoPath = map.get("videoPath");
                        String timezone = map.get("timezone");
                        String actualDate = map.get("actualdate");

                        // Overwrites the adapter's shared ralberexAlarm field, not the alarm
                        // passed in.
                        ralberexAlarm = new RalberexAlarm(alarmId, ringToneId, doodleId, category,
                                name, description, alarmDate, nextAlarmDate, frequency,
                                snoozeFrequency, noOfPeople, noOfPeopleJoined, privacy, url,
                                thumbnial, status, createdBy, id, contentType, contentText,
                                isRandom, surpriseName, surpriseDesc, videoPath, timezone,
                                actualDate);
                        ralberexAlarm.setAlarmContentId(alarm_content_id);
                        ralberexAlarm.setAlarmDate(alarmDate);
                        ralberexAlarm.setNextAlarmDate(nextAlarmDate);

                        String selectedDays = map.get("selectedDays");
                        ralberexAlarm.setSelectedDays(selectedDays);

                        String groupUsersQuery = "select * from AlarmUser where alarmId ='"
                                + escapeSql(alarmId) + "'";

                        mHomeActivity.dbAdapter.getData(groupUsersQuery, new DatabaseAdapter.OperationComplete() {

                            @Override
                            public void taskComplete(ArrayList<HashMap<String, String>> data,
                                    byte resp) {

                                if (data != null) {
                                    ArrayList<RalberexUser> groupUsers = new ArrayList<RalberexUser>();
                                    for (int i = 0; i < data.size(); i++) {
                                        RalberexUser user = new RalberexUser();
                                        user.setUserName(data.get(i).get("userName"));
                                        user.setId(data.get(i).get("userId"));
                                        user.setIsCreator(data.get(i)
                                                .get("isCreator"));
                                        user.setImageThumbPath(data.get(i).get(
                                                "imagePath"));
                                        user.setIsShyBird(data.get(i)
                                                .get("isShyBird"));
                                        user.setGender(data.get(i)
                                                .get("gender"));
                                        user.setStatus(data.get(i)
                                                .get("status"));
                                        user.setSpecialProfile(data.get(i).get(
                                                "specialprofile"));
                                        user.setNotificationStatus(data.get(i).get(
                                                "notifications"));

                                        groupUsers.add(user);
                                    }

                                    // The loaded users are attached to the alarm passed in, and
                                    // that alarm is the one handed to updateSearchView.
                                    alarm.setGroupUsersList(groupUsers);
                                }
                                // Runs even when the user query returns null, with the alarm's old
                                // user list.
                                searchFragment.updateSearchView(alarm);
                            }
                        });
                    }
                }
                // Runs once the alarm query returns, without waiting for the user query.
                notifyDataSetChanged();
            }
        });
    }

    
}
