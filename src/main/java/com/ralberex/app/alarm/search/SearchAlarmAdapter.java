/*
 * Drives a searchable alarm list: a sticky header holds a search box and four filter labels, and
 * the rows below show one alarm each, with swipe, tap, long-press and toggle actions. Header edits
 * and filter taps go through a two-second debounce Handler and then to search(), which passes
 * category, content, time, text and availability to the search listener; results come back through
 * setAlarmData. Toggling a row calls the alarm service through changeStatusOfAlarm, whose callback
 * updates the local database, scheduled system alarms and the list. When activating would clash
 * with an accepted alarm at the same time, presenceCheckuu, selectedRalberex and isFromPresence
 * carry the replace flow across several callbacks.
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
 * Every row reports header id 0, so the list has one sticky header: the search header. The
 * SectionIndexer methods return no sections and 0 for every lookup.
 */
public class SearchAlarmAdapter extends BaseAdapter implements StickyListHeadersAdapter,
		SectionIndexer, RalberexConstants,DatabaseConstants,CloudConstants {

	/**
	 * The activity passed to the constructor; it is also cast to RalberexHomeActivity, so it must
	 * be one.
	 */
	private BaseFragmentActivity context;
	private LayoutInflater mLayoutInflater;	

	/**
	 * Id of the signed-in user, read from shared preferences under "userId" with "" as the
	 * default; it is compared case-insensitively with user ids in each alarm's group list.
	 */
	private String userId = "";
	
	/**
	 * Backing list for the rows; setAlarmData replaces the reference rather than copying, and
	 * delete paths remove from it in place.
	 */
	public ArrayList<RalberexAlarm> mAlarmsList = new ArrayList<RalberexAlarm>();
	private RalberexHomeActivity mHomeActivity;
	private SearchAlarmsFragment.SearchHeaderOptions mSearchHeaderOptions = null;
	private RalberexApplication ralberexApplication = null;

	private EditText mSearchEditText;
	private LinearLayout mMoreOPtionsView;
	public ImageView mSearchIcon = null;
	private TextView mContent;
	private TextView mCategory;
	private TextView mAvailability;
	/**
	 * Together with content, time and availability, this is the filter state sent by search(); the
	 * setXToText methods and the header click listeners keep it in step with mSearchHeaderOptions
	 * and the header labels.
	 */
	private String category = "any";// any, social or special
	private String content = "any";
	public String time="any";
	public String availability = "any";
	private TextView mTime;
	private ImageView mCrossImage;

	/**
	 * Last non-blank search text that scheduled a search; the text watcher compares new input
	 * against it ignoring case.
	 */
	protected String text = "";
	/**
	 * True after non-blank text has been entered, so clearing the box schedules exactly one search
	 * with empty text.
	 */
	protected boolean isSearchTextFilled = false;
	/**
	 * Shared slot: getView stores the row being bound here, and refreshAlarmDetails later
	 * overwrites it with the alarm rebuilt from the database.
	 */
	protected RalberexAlarm ralberexAlarm = null;
	private BaseHomeFragment targetFragment;

	/**
	 * Set by replaceCallBack when the replace dialog answers; deleteAlarmRecordInDB and
	 * inActiveRalberex test and clear it to decide whether to activate selectedRalberex after the
	 * clashing alarm is left.
	 */
	protected boolean isFromPresence = false;

	/**
	 * Container given to showRalberexProgress and dismissRalberexProgress; it stays null until
	 * setRootView is called.
	 */
	private RelativeLayout rootView = null;

	/**
	 * False until the first setAlarmData call; it picks between a hidden placeholder row and the
	 * no-results view when the list is empty.
	 */
	private boolean isAfterSearch = false;

	private RalberexFilterDialogue cuckuDialogues;
	
	private SearchAlarmsFragment.IAlarmSearchListener alarmSearchListener;
	private Resources resources;
	/**
	 * Alarm already accepted at the same nextAlarmDate as the one being switched on, built by
	 * checkRalberexStatus; it is what gets set inactive when the user chooses to replace.
	 */
	private RalberexAlarm presenceCheckuu;
	/**
	 * Alarm the user tried to switch on when a clash was found; it is activated after
	 * presenceCheckuu has been left.
	 */
	private RalberexAlarm selectedRalberex;

	/**
	 * Same object as targetFragment, cast to SearchAlarmsFragment, so the target fragment must be
	 * of that type.
	 */
	private SearchAlarmsFragment searchFragment;

	public SearchAlarmAdapter(BaseFragmentActivity context,SearchAlarmsFragment.SearchHeaderOptions searchHeaderOptions,
			BaseHomeFragment targetFragment,SearchAlarmsFragment.IAlarmSearchListener alarmSearchListener) {
		// Both casts below throw ClassCastException unless the activity is a RalberexHomeActivity
		// and its application object is a RalberexApplication.
		this.context = context;
		this.mHomeActivity = (RalberexHomeActivity)context;
		this.ralberexApplication = (RalberexApplication) context
				.getApplicationContext();
		this.mSearchHeaderOptions = searchHeaderOptions;
		this.alarmSearchListener = alarmSearchListener;
		this.targetFragment = targetFragment;
		this.searchFragment = (SearchAlarmsFragment) targetFragment;
		this.userId = SharedPreferencesUtils.readString(context,
				"userId", "");
		this.resources = context.getResources();
		
		this.cuckuDialogues = new RalberexFilterDialogue();
		this.mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Until setAlarmData runs, an empty list shows a hidden placeholder instead of the
		// no-results view.
		this.isAfterSearch = false;
	}

	/**
	 * Replaces the rows without calling notifyDataSetChanged, so the caller must refresh the list
	 * afterwards.
	 */
	public void setAlarmData(ArrayList<RalberexAlarm> alarmData) {
		this.mAlarmsList = alarmData;
		this.isAfterSearch = true;
	}

	@Override
	public int getCount() {
		// Reports one row when the list is empty so getView still runs once to draw either the
		// no-results view or the hidden placeholder; 0 alarms gives 1, 5 alarms give 5.
		return this.mAlarmsList.size() == 0 ? 1 : this.mAlarmsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Only valid while the list has items; the single row shown for an empty list does not map
		// to an alarm.
		return this.mAlarmsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds the no-results row, sized to three times the pager height; the software-keys
	 * dimension is used when the home activity reports immersive mode. Its tag is not a
	 * ViewHolder, so getView inflates a fresh row instead of reusing it.
	 */
	private View getEmptyProfileView() {
		View convertView = mLayoutInflater.inflate(
				R.layout.include_no_cuckuus_item_view, null, false);
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		int parentHeight = 0;
		if (this.mHomeActivity.hasImmersive(this.context)) {
			parentHeight = (int) (context.getResources().getDimension(
					R.dimen.view_height_pager_software) * 3);
		} else {
			parentHeight = (int) (context.getResources().getDimension(
					R.dimen.view_height_pager) * 3);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,parentHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		convertView.setLayoutParams(params);
		return convertView;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// With data, a recycled view is reused only when its tag is a ViewHolder; any other view,
		// such as the no-results row, is replaced by a newly inflated row.
		if (mAlarmsList.size() > 0) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getConvertView(holder);
			} else {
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
			// Recycled views may have been hidden as the empty placeholder, so visibility is
			// restored before binding.
			convertView.setVisibility(View.VISIBLE);
			this.ralberexAlarm = mAlarmsList.get(position);

			setCukcuuData(position,this.ralberexAlarm, holder);
		} else {
			// An empty list before any search returns a row inflated and hidden, so nothing shows;
			// after a search it returns the no-results view.
			if (this.isAfterSearch) {
				convertView = getEmptyProfileView();
			} else {
				holder = new ViewHolder();
				convertView = getConvertView(holder);
				convertView.setVisibility(View.GONE);
			}

		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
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
		// A new header is inflated on every call and the header fields are rebound to its views,
		// so listeners and labels always act on the latest header.
		View view = mLayoutInflater.inflate(
				R.layout.include_search_alarm_edit_text, null);
		LinearLayout mSearchMoreOptions = (LinearLayout) view
				.findViewById(R.id.filterlayout);
		mMoreOPtionsView = (LinearLayout) view
				.findViewById(R.id.search_more_view);
		mSearchIcon = (ImageView) view.findViewById(R.id.search_icon);

		mSearchEditText = (EditText) view.findViewById(R.id.search_edittext);
		mContent = (TextView) view.findViewById(R.id.share_noof_people);
		// Each label must be found before its setXToText call, because those methods write into
		// the field just assigned.
		setContentTotext(mSearchHeaderOptions.getContent());
		mCategory = (TextView) view.findViewById(R.id.share_alarm_people);
		setCategoryToText(mSearchHeaderOptions.getCategory());
		mTime = (TextView) view.findViewById(R.id.share_tolerance);
		setTimeToText(mSearchHeaderOptions.getTime());
		mAvailability = (TextView) view.findViewById(R.id.share_avilability);
		setAvailabilityToText(mSearchHeaderOptions.getAvaialability());
		mCrossImage = (ImageView) view.findViewById(R.id.cross);
		
		mCrossImage.setOnClickListener(crossClickListener);
		// The watcher is attached before the saved text is restored below, so restoring it goes
		// through afterTextChanged; if the text equals the last searched text ignoring case, no
		// new search is scheduled.
		mSearchEditText.addTextChangedListener(filterTextWatcher);

		LinearLayout mShareAvailabilityLayout = (LinearLayout) view
				.findViewById(R.id.share_availability_layout);
		LinearLayout mShareContentLayout = (LinearLayout) view
				.findViewById(R.id.share_people_layout);
		LinearLayout mShareCategoryLayout = (LinearLayout) view
				.findViewById(R.id.share_privacy_layout);
		LinearLayout mShareTimeLayout = (LinearLayout) view
				.findViewById(R.id.share_tolerance_layout);

		// The icon disables itself after one tap; a later header rebuild looks up a fresh icon.
		mSearchIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
				mSearchIcon.setEnabled(false);
			}
		});

		mSearchEditText.setOnEditorActionListener(onEditTextDoneListener);

		// Each filter row carries its label as a tag; the selection listeners read the label from
		// the clicked view's tag.
		mShareAvailabilityLayout.setTag(mAvailability);
		mShareCategoryLayout.setTag(mCategory);
		mShareContentLayout.setTag(mContent);
		mShareTimeLayout.setTag(mTime);

		mSearchEditText.setText(mSearchHeaderOptions.getSearhText());

		// Puts the cursor after the restored text and asks the keyboard to show, each time the
		// header is built.
		editTextRequstFocus(mSearchEditText);
		
		if (!mSearchHeaderOptions.isHeaderVisible()) {
			mMoreOPtionsView.setVisibility(View.GONE);
		} else {
			mMoreOPtionsView.setVisibility(View.VISIBLE);
		}

		// Tapping the filter area only redraws the list, which rebuilds the header from
		// mSearchHeaderOptions.
		mSearchMoreOptions.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				notifyDataSetChanged();
			}
		});
		return view;
	}

	/**
	 * Focuses the box, moves the cursor to the end and requests the soft keyboard implicitly.
	 */
	private void editTextRequstFocus(EditText editText){
	    editText.requestFocus();
	    editText.setSelection(editText.getText().toString().length());  // set cursor position.
	    InputMethodManager imm = (InputMethodManager) mHomeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	/**
	 * Leaving an alarm goes through the same service call as toggling, with the status "delete";
	 * that status also shows the progress overlay.
	 */
	public void showDeleteView(final RalberexAlarm ralberexAlarm) {
		changeStatusOfAlarm(null, ralberexAlarm,"delete");
	}

	/**
	 * Holds the row's views so getConvertView's lookups run once per inflated row; getView
	 * identifies reusable rows by this tag type.
	 */
	private class ViewHolder {
		protected SwipeLayout swipeLayout;
		protected TextView mAlarmName;
		protected TextView mAlarmIn;
		protected ImageView mAlarmImage;
		protected TextView mAlarmType;
		protected TextView mAlarmDescription;
		protected TextView mAlarmFrequency;
		protected ImageView mToggle;
		protected TextView mUserName;
		protected TextView mRalberexDesc;
		protected RelativeLayout deleteLayout;
		protected RelativeLayout layoutDetails;
		protected LinearLayout groupLayout;
		protected RelativeLayout userInfoLayout;
		public TextView deleteText;
		private View emptyView;
		protected RelativeLayout detailsLayout;
		private TextView eraceText;
		public TextView weekday;
	}

	/**
	 * Debounce for searches: only message 1 is used, and it runs search() on the thread whose
	 * looper the Handler was created on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message m) {
			if (m.what == 1)
				search();
		}
	};

	/**
	 * Cancels any pending search and schedules a new one two seconds later, so a burst of
	 * keystrokes or filter taps yields a single search two seconds after the last one.
	 */
	public void startHandler() {
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 2000);
	}

	/**
	 * Cycles availability: "any" and "available" go to "buddies", and "buddies" goes back to
	 * "any"; the label comes from the clicked row's tag. The result is also copied to the
	 * application's withSelector.
	 */
	private View.OnClickListener mAvailabilitySelectionLIstener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startHandler();
			TextView mAvailability = (TextView) v.getTag();
			switch (availability) {
			case "any":
				availability = "buddies";
				mSearchHeaderOptions
						.setAvaialability("buddies");
				mAvailability
						.setText(mHomeActivity.getString(R.string.buddies_filter));
				break;
			case "available":
				availability = "buddies";
				mSearchHeaderOptions
						.setAvaialability("buddies");
				mAvailability
						.setText(mHomeActivity.getString(R.string.buddies_filter));
				break;
			case "buddies":
				availability = "any";
				mSearchHeaderOptions
						.setAvaialability("any");
				mAvailability.setText(mHomeActivity.getString(R.string.all));
				break;
			}
			ralberexApplication.withSelector = availability;
		}
	};

	/**
	 * Cycles category: "any" and "group" go to "social", and "social" goes back to "any"; a value
	 * of "special" matches no case and is left as it is.
	 */
	private View.OnClickListener mCategorySelectionLIstener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView mPrivacy = (TextView) v.getTag();
			startHandler();
			switch (category) {
			case "any":
				category = "social";
				mSearchHeaderOptions.setCategory("social");
				mPrivacy.setText(mHomeActivity.getString(R.string.social_filter));
				break;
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
			}
		}
	};

	/**
	 * Cycles content in the order "any", "content", "just ring", then "any" again; "chat" is
	 * folded into "content".
	 */
	private View.OnClickListener mContentSelectionLIstener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView mNoOfPeople = (TextView) v.getTag();
			startHandler();
			switch (content) {
			case "just ring":
				content = "any";
				mSearchHeaderOptions.setContent("any");
				mNoOfPeople.setText(mHomeActivity.getString(R.string.all));
				break;
			case "chat":
				content = "content";
				mSearchHeaderOptions.setContent("content");
				mNoOfPeople.setText("content");
				break;
			case "any":
				content = "content";
				mSearchHeaderOptions.setContent("content");
				mNoOfPeople.setText(mHomeActivity.getString(R.string.content_filter));
				break;
			case "content":
				content = "just ring";
				mSearchHeaderOptions.setContent("just ring");
				mNoOfPeople.setText(mHomeActivity.getString(R.string.justring_filter));
				break;	
			}
			ralberexApplication.whenSelector = time;
		}
	};

	/**
	 * Cycles time through "any", "today", "tomorrow" and back to "any", and schedules a search.
	 */
	private View.OnClickListener mTimeSelectionLIstener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startHandler();

			TextView mTolerance = (TextView) v.getTag();
			switch (time) {
			case "any":
				time = "today";
				mSearchHeaderOptions.setTime("today");
				mTolerance
						.setText(mHomeActivity.getString(R.string.today_filter));
				break;
			case "today":
				time = "tomorrow";
				mSearchHeaderOptions.setTime("tomorrow");
				mTolerance
						.setText(mHomeActivity.getString(R.string.tomorrow_filter));
				break;
			case "tomorrow":
				time = "any";
				mSearchHeaderOptions.setTime("any");
				mTolerance.setText(mHomeActivity
						.getString(R.string.all));
				break;
			}
		}
	};

	/**
	 * The keyboard's search action cancels the pending debounced search and searches at once; the
	 * keyboard is hidden for every editor action, and returning false leaves the event to default
	 * handling.
	 */
	private android.widget.TextView.OnEditorActionListener onEditTextDoneListener = new android.widget.TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				handler.removeMessages(1);
				search();
			}
			searchFragment.hideSoftKeyBoard();
			return false;
		}
	};
	
	public String withSelected() {
		return availability;
	}

	public String whenSelected() {
		return time;
	}
	
	/**
	 * Returns 3 when the signed-in user is listed as a creator whose status is not "deleted",
	 * otherwise 2. Rows use 3 to enable the right swipe to delete and the long-press delete. For
	 * example, a creator entry with the signed-in id and status "accepted" gives 3; the same entry
	 * with "deleted" gives 2.
	 */
	public int getVisibleCount(RalberexAlarm ralberexAlarm){
		int length = 2;
		if (ralberexAlarm != null) {
			ArrayList<RalberexUser> groupUsersList = ralberexAlarm.getGroupUsersList();
			if (groupUsersList != null) {
				for (int i = 0; i < groupUsersList.size(); i++) {
					RalberexUser participent = groupUsersList.get(i);
					if (participent.isCreator().equalsIgnoreCase("yes")
							&& participent.getId().equalsIgnoreCase(userId)){
						if (!participent.getStatus().equalsIgnoreCase("deleted")) {
							length = 3;
							break;
						}
					}
				}
			}
		}
		return length;
	}

	/**
	 * Binds one alarm to a row. The branches are chosen by category and surprise flag: solo, group
	 * and Social when not random, then random alarms, then everything else. After the branches
	 * come steps shared by every row: creator image, erase label, weekday, toggle state and all
	 * listeners. Because rows are recycled, every view each branch touches is set explicitly.
	 */
	@SuppressWarnings("deprecation")
	public void setCukcuuData(final int pos,final RalberexAlarm ralberexAlarm,
			final ViewHolder holder) {

		// A previous toggle tap may have disabled the toggle on this recycled row, so it is
		// enabled again first.
		holder.mToggle.setEnabled(true);
		final ArrayList<RalberexUser> joinedUsers = ralberexAlarm.getGroupUsersList();
		final View view = holder.detailsLayout;

		holder.mAlarmDescription.setText(ralberexAlarm.getName());
		mHomeActivity.setRalberexTypeText(ralberexAlarm,holder.mAlarmType);

		holder.mAlarmName.setText(RalberexAlarmUtils.alarmTime(ralberexAlarm.getNextAlarmDate(),
				DateFormat.is24HourFormat(context)));
		// Solo rows: the left swipe shows the description panel, and the right swipe shows delete
		// only for the alarm's creator.
		if (ralberexAlarm.getCategory().equalsIgnoreCase("solo") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
			holder.userInfoLayout.setVisibility(View.VISIBLE);
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.userInfoLayout);
			holder.groupLayout.setVisibility(View.GONE);
			int visibleCount = getVisibleCount(ralberexAlarm);
			if(visibleCount == 3){
				holder.swipeLayout.setRightSwipeEnabled(true);
				holder.swipeLayout.setLeftSwipeEnabled(true);
			}else{
				holder.swipeLayout.setRightSwipeEnabled(false);
				holder.swipeLayout.setLeftSwipeEnabled(true); 
			}
			holder.mUserName.setTextColor(resources.getColor(R.color.purple_text_color));
			// The name set here is overwritten on the next lines by the description or the
			// no-description text.
			holder.mRalberexDesc.setText(ralberexAlarm.getName());
			if (ralberexAlarm.getDescription().length() > 0) {
				holder.mRalberexDesc.setText(ralberexAlarm.getDescription());
			} else {
				holder.mRalberexDesc.setText(resources.getString(R.string.no_description));
			}

			// Loads the typeface from the asset folder each time a solo row binds; the file name
			// comes from the bold_font string resource.
			Typeface typeface = Typeface.createFromAsset(
					context.getApplicationContext()
					.getAssets(), "fonts/" + mHomeActivity.getString(R.string.bold_font) + ".ttf");
			holder.mUserName.setTypeface(typeface);
			mHomeActivity.navigateToUrl(holder.mRalberexDesc);
			holder.mAlarmImage.setImageResource(R.drawable.solo_alarm_list);
			holder.mAlarmDescription.setTextColor(resources
					.getColor(R.color.purple_text_color));
			holder.mToggle
					.setImageResource(R.drawable.selector_switch_solo);
			// Non-blank frequency is appended after a comma; blank frequency clears text left over
			// from a recycled row.
			if (ralberexAlarm.getFrequency().trim().length() > 0) {
				holder.mAlarmFrequency.setText(", "
						+ ralberexAlarm.getFrequency());
			} else {
				holder.mAlarmFrequency.setText("");
			}
		} else if (ralberexAlarm.getCategory().equalsIgnoreCase("group") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
			holder.groupLayout.setVisibility(View.VISIBLE);
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.groupLayout);
			holder.userInfoLayout.setVisibility(View.GONE);
			int visibleCount = getVisibleCount(ralberexAlarm);
			if(visibleCount == 3){
				holder.swipeLayout.setRightSwipeEnabled(true);
				holder.swipeLayout.setLeftSwipeEnabled(true);
			}else{
				holder.swipeLayout.setRightSwipeEnabled(false);
				holder.swipeLayout.setLeftSwipeEnabled(true); 
			}
			int userJoinposition = 0;
			final ArrayList<RalberexUser> groupUsers = ralberexAlarm.getGroupUsersList();
			// getNoOfPeople must be a decimal integer or parseInt throws; that number is how many
			// avatar slots are built.
			int noofpeople = Integer.parseInt(ralberexAlarm.getNoOfPeople());
			holder.groupLayout.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
					noofpeople));

			// Zero width with weight 1 gives each slot an equal share; 4 people give four
			// quarter-width slots.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.weight = 1;

			holder.groupLayout.removeAllViews();
			for (int i = 0; i < noofpeople; i++) {
				LinearLayout imageLayout = (LinearLayout) View.inflate(
						context, R.layout.include_view_circular_imageview,
						null);
				imageLayout.setLayoutParams(params);
				holder.groupLayout.addView(imageLayout);
			}
			// Only users with status "accepted" fill slots, in list order; userJoinposition counts
			// those users, and when there are more accepted users than slots, getChildAt returns
			// null and the extra users are skipped.
			for (int i = 0; i < groupUsers.size(); i++) {
				final RalberexUser ralberexUser = groupUsers.get(i);
				if (ralberexUser.getStatus().equalsIgnoreCase(
						"accepted")) {
					LinearLayout imageLayout = (LinearLayout) holder.groupLayout
							.getChildAt(userJoinposition);
					if (imageLayout != null) {
						CircularImageView img = (CircularImageView) imageLayout
								.findViewById(R.id.participent_one);
						ImageView specialImage = (ImageView)imageLayout.findViewById(R.id.special_image);
						if (ralberexUser.getGender() != null && ralberexUser.getGender().equalsIgnoreCase("male")) {
							img.setBackgroundResource(R.drawable.male);
						} else {
							img.setBackgroundResource(R.drawable.female);
						}
						if(ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")){
							specialImage.setVisibility(View.VISIBLE);
						}else{
							specialImage.setVisibility(View.GONE);
						}
						// Users flagged as shy get a gender placeholder, no photo, no special
						// badge and no profile click listener; other users load their thumbnail
						// and open their profile on tap.
						if (ralberexUser != null
								&& ralberexUser.getIsShyBird().equalsIgnoreCase("yes")) {
							if (ralberexUser.getGender() != null
									&& ralberexUser.getGender()
											.equalsIgnoreCase("male")) {
								img.setBackgroundResource(R.drawable.male_shybird);
							} else {
								img.setBackgroundResource(R.drawable.female_shybird);
							}
							specialImage.setVisibility(View.GONE);
						} else {
							String imgThumbPath = ralberexUser.getImageThumbPath();
							img.setImageUrl(imgThumbPath,
									mHomeActivity.app.getImageLoader());
							img.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									targetFragment.onProfileListItemClick(
											ralberexUser,targetFragment);
								}
							});
						}
					}
					userJoinposition++;
				}
			}
			holder.mAlarmImage.setImageResource(R.drawable.social_alarm_list);
			holder.mAlarmDescription.setTextColor(resources
					.getColor(R.color.blue_color));
			holder.mToggle
					.setImageResource(R.drawable.selector_switch_social);
			if (ralberexAlarm.getNextAlarmDate() != null) {
				mHomeActivity.getDay(ralberexAlarm.getNextAlarmDate(),
						holder.mAlarmFrequency, true);
			}
		} else if (ralberexAlarm.getCategory().equalsIgnoreCase("Social") && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.deleteLayout);
			holder.userInfoLayout.setVisibility(View.VISIBLE);
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.userInfoLayout);
			holder.groupLayout.setVisibility(View.GONE);
			int visibleCount = getVisibleCount(ralberexAlarm);
			if(visibleCount == 3){
				holder.swipeLayout.setRightSwipeEnabled(true);
				holder.swipeLayout.setLeftSwipeEnabled(true);
			}else{
				holder.swipeLayout.setRightSwipeEnabled(false);
				holder.swipeLayout.setLeftSwipeEnabled(true); 
			}
			RalberexUser creator = null;

			// The loop does not break, so if several users are marked as creator, the last one
			// wins.
			for (int j = 0; j < ralberexAlarm.getGroupUsersList().size(); j++) {
				RalberexUser user2 = ralberexAlarm.getGroupUsersList().get(j);
				if (user2.getIsCreater().equalsIgnoreCase("yes")) {
					creator = user2;
				}
			}
			final RalberexUser temp = creator;
			holder.mUserName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (targetFragment != null)
						targetFragment.onProfileListItemClick(temp,
								targetFragment);
				}
			});

			String userName;
			// Without a creator entry, the alarm's own name is shown in the creator line.
			if (creator != null) {
				userName = creator.getUserName();
			} else {
				userName = ralberexAlarm.getName();
			}
			mHomeActivity.getSpannableTextView(holder.mUserName);

			// Builds the creator line from a format string and makes only the user name part a
			// clickable span that opens the creator's profile.
			CharSequence uname = mHomeActivity.setSpanBetweenTokens(
					mHomeActivity.getString(R.string.social_ralberex_creater,userName),
					userName,
					new NonUnderlinedClickableSpan(mHomeActivity.getBlueColor()) {
						@Override
						public void onClick(View widget) {
							if (targetFragment != null)
								targetFragment.onProfileListItemClick(temp,
										targetFragment);
						}
					});

			holder.mUserName.setText(uname);
			if (ralberexAlarm.getDescription().length() > 0) {
				holder.mRalberexDesc.setText(ralberexAlarm.getDescription());
			} else {
				holder.mRalberexDesc.setText(resources.getString(R.string.no_description));
			}

			mHomeActivity.navigateToUrl(holder.mRalberexDesc);
			holder.mAlarmDescription.setTextColor(resources
					.getColor(R.color.blue_color));
			holder.mToggle
					.setImageResource(R.drawable.selector_switch_social);
			if (ralberexAlarm.getNextAlarmDate() != null) {
				mHomeActivity.getDay(ralberexAlarm.getNextAlarmDate(),
						holder.mAlarmFrequency, true);
			}
			// Social alarms whose creator has a special profile get the special list icon.
			if(creator != null && creator.getSpecialProfile().equalsIgnoreCase("yes")){
				holder.mAlarmImage.setImageResource(R.drawable.special_alarm_list);
			}else{
				holder.mAlarmImage.setImageResource(R.drawable.social_alarm_list);
			}
		} else if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
			holder.mAlarmType.setText(context.getString(R.string.surprise));
			holder.mAlarmType.setVisibility(View.INVISIBLE);
			
			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = context.getTheme();
			
			theme.resolveAttribute(R.attr.textColor, typedValue, true);
			int color = typedValue.data;
			
			theme.resolveAttribute(R.attr.surpriseList, typedValue, true);
			int image = typedValue.resourceId;
			
			theme.resolveAttribute(R.attr.surpiseToggle, typedValue, true);
			int button = typedValue.resourceId;
			
			holder.mAlarmImage.setImageResource(image);
			holder.mAlarmDescription.setText(ralberexAlarm.getSurpriseName());
			holder.mAlarmDescription.setTextColor(color);
			
			if (ralberexAlarm.getNextAlarmDate()!= null) {
				mHomeActivity.getDay(ralberexAlarm.getNextAlarmDate(),
						holder.mAlarmFrequency, true);
			}
			holder.mToggle.setImageResource(button);
		} else {
			holder.mAlarmImage.setImageResource(R.drawable.special_alarm_list);
			holder.mAlarmDescription.setTextColor(resources
					.getColor(R.color.blue_color));
			holder.mToggle
					.setImageResource(R.drawable.selector_switch_social);
			if (ralberexAlarm.getNextAlarmDate() != null) {
				mHomeActivity.getDay(ralberexAlarm.getNextAlarmDate(),
						holder.mAlarmFrequency, true);
			}
		}

		// Shared by every branch: finds the creator again, with the last match winning, to set the
		// creator picture on the details panel and the erase label.
		RalberexUser creator = null;

		CircularImageView mCreatorImage = (CircularImageView) view.findViewById(R.id.participent_one);

		for (int j = 0; j < ralberexAlarm.getGroupUsersList().size(); j++) {
			RalberexUser user2 = ralberexAlarm.getGroupUsersList().get(j);
			if (user2.getIsCreater().equalsIgnoreCase("yes")) {
				creator = user2;
			}
		}
		
		mHomeActivity.setWeekDay(ralberexAlarm,holder.weekday,false);
		
		// The erase label shows only when the signed-in user created the alarm.
		if (creator != null && creator.getId().equalsIgnoreCase(userId)) {
			holder.eraceText.setVisibility(View.VISIBLE);
		} else {
			holder.eraceText.setVisibility(View.GONE);
		}

		if (creator != null && creator.getGender() != null
				&& creator.getGender().equalsIgnoreCase("male")) {
			mCreatorImage.setBackgroundResource(R.drawable.male);
		} else {
			mCreatorImage.setBackgroundResource(R.drawable.female);
		}

		if (creator != null) {
			mCreatorImage.setImageUrl(creator.getImageThumbPath(),
					mHomeActivity.app.getImageLoader());
		} else {
			mCreatorImage.setImageUrl("", mHomeActivity.app.getImageLoader());
		}

		// Social and solo rows reset the toggle drawable here; other categories keep the drawable
		// their branch set.
		if (ralberexAlarm.getCategory()
				.equalsIgnoreCase("social")) {
			holder.mToggle
					.setImageResource(R.drawable.selector_switch_social);
		} else if (ralberexAlarm.getCategory().equalsIgnoreCase(
				"solo")) {
			holder.mToggle.setImageResource(R.drawable.selector_switch_solo);
		}

		// Leaves the toggle selected only when the signed-in user has an entry with status
		// "accepted"; each other entry sets it unselected, and the first accepted match selects it
		// and stops the loop.
		for (int i = 0; i < joinedUsers.size(); i++) {
			RalberexUser joinedUser = joinedUsers.get(i);
			if (joinedUser.getId().equalsIgnoreCase(userId)) {
				if (joinedUser.getStatus().equalsIgnoreCase(
						"accepted")) {
					holder.mToggle.setSelected(true);
					break;
				}
			}
			holder.mToggle.setSelected(false);

		}
		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteView(ralberexAlarm);
			}
		});

		// One-element array so the long-click and touch listeners can share a mutable flag from
		// inside anonymous classes.
		final boolean[] longClicked = { false };
		// Tells a tap from a swipe: ACTION_DOWN records x, and on ACTION_UP a horizontal move
		// under 20 px counts as a tap. Down at 100 and up at 112 gives 12, which opens the alarm;
		// up at 140 gives 40, which is left to the swipe layout. Every case returns false so the
		// swipe layout and long-click still receive events.
		holder.detailsLayout.setOnTouchListener(new View.OnTouchListener() {
			private float xPos = 0;
			private float diff = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					xPos = event.getX();
					LogUtils.infoMsg("social touch : actionDown "
							+ event.getX() + " :" + event.getY());
					return false;
				case MotionEvent.ACTION_UP:
					if (!longClicked[0]) {
						if (event.getX() > xPos) {
							diff = event.getX() - xPos;
						} else {
							diff = xPos - event.getX();
						}
						if (diff < 20) {
							KeyBoardUtils.hideKeyBoard(mHomeActivity);
							// Tapping a solo alarm created by the signed-in user opens the editor
							// in update mode; tapping a non-random social or group alarm pushes
							// its details fragment onto the current tab.
							if (ralberexAlarm != null
									&& ralberexAlarm.getCategory()
											.equalsIgnoreCase("solo")
									&& userId
											.equalsIgnoreCase(ralberexAlarm.getCreatedBy())) {
								Intent intent = new Intent(mHomeActivity,
										CreateAlarmTypeActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("alarm",
										ralberexAlarm);
								bundle.putBoolean("update", true);
								intent.putExtras(bundle);
								mHomeActivity.startActivityForResult(intent, 0);
								mHomeActivity.overridePendingTransition(
										R.anim.anim_push_top_in,
										R.anim.anim_push_top_out);
							} else if (ralberexAlarm != null
									&& (ralberexAlarm.getCategory()
											.equalsIgnoreCase("social") 
											|| ralberexAlarm.getCategory()
											.equalsIgnoreCase("group"))
									&& !ralberexAlarm.getIsRandom()
											.equalsIgnoreCase("yes")) {

								SocialAlarmDetailsFragment fragment = new SocialAlarmDetailsFragment();
								Bundle bundle = new Bundle();
								bundle.putSerializable("alarm",ralberexAlarm);
								fragment.setArguments(bundle);
								fragment.setTargetFragment(fragment, 0);
								mHomeActivity.pushFragments(mHomeActivity.getCurrentTab(), fragment, true, true);
							}
						}
					}
					// Reset on every ACTION_UP, so only the touch sequence that raised the long
					// press is suppressed.
					longClicked[0] = false;
					LogUtils.infoMsg("social touch : actionUp " + event.getX()
							+ " :" + event.getY());
					return false;
				case MotionEvent.ACTION_MOVE:
					LogUtils.infoMsg("social touch : actionMove "
							+ event.getX() + " :" + event.getY());
					return false;
				}
				return false;
			}
		});

		// Long press offers delete only when getVisibleCount returns 3, and it sets the flag so
		// the ACTION_UP that follows does not also open the alarm.
		holder.detailsLayout
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						boolean handled = false;
						if(getVisibleCount(ralberexAlarm) == 3){
							mHomeActivity.deleteAlarm(mHomeActivity.getString(R.string.delete_the_alarm),new BaseActivity.DeleteAlarmCallBack() {
								public void onDeleteClicked(boolean condition) {
									showDeleteView(ralberexAlarm);
								}
							});
							longClicked[0] = true;
							handled = longClicked[0];
						}
						return handled;
					}

				});

		// Registering a click listener makes the view clickable, so it takes ACTION_DOWN and keeps
		// getting the later events the touch listener needs.
		holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// A toggle tap is handled only when the fragment's progress view exists and is not
		// showing; otherwise the selected state is inverted locally without any service call. The
		// new state is drawn at once and the toggle stays disabled until the row is bound again.
		holder.mToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = holder.mToggle.isSelected();
				if (targetFragment.mRalberexProgress != null && !targetFragment.mRalberexProgress.isShown()) {
					SoundEffects.getInstance().playSound(1);
					mHomeActivity.ralberexPresenceQuickACtion(replaceCallBack);
					if (!isFromPresence) {
						holder.mToggle.setEnabled(false);
						if (isChecked) {
							holder.mToggle.setSelected(false);
							// Switching off goes straight to the service; switching on first
							// checks for an accepted alarm at the same time.
							changeStatusOfAlarm(view,ralberexAlarm,"inactive");
						} else {
							holder.mToggle.setSelected(true);
							checkRalberexStatus(ralberexAlarm,"active", view);
						}
					}
				} else {
					holder.mToggle.setSelected(isChecked?false:true);
				}
			}
		});
	}

	/**
	 * Answer from the replace dialog. Replacing sets the clashing alarm inactive, and
	 * isFromPresence makes the later callbacks activate selectedRalberex. Declining redraws the
	 * list so the toggle shows its stored state again.
	 */
	protected BaseActivity.RalberexReplaceCallback replaceCallBack = new BaseActivity.RalberexReplaceCallback() {

		public void onReplace(boolean isReplaced) {
			SearchAlarmAdapter.this.isFromPresence = true;
			if (isReplaced) {
				changeStatusOfAlarm(null, presenceCheckuu, "inactive");
			} else {
				notifyDataSetChanged();
				isFromPresence = false;
			}
		}
	};

	/**
	 * A null value becomes the text "null", since String.valueOf is applied before quoting.
	 */
	private static String quoteSql(String value) {
		// doubles single quotes so the value cannot end its SQL string literal
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Looks for alarms with the same nextAlarmDate and status "accepted". A null result activates
	 * the requested alarm at once. For each returned row, it rebuilds that alarm and its users
	 * into presenceCheckuu, remembers the requested alarm in selectedRalberex and shows the
	 * quick-action dialog whose answer reaches replaceCallBack.
	 */
	private void checkRalberexStatus(final RalberexAlarm alarm,
			final String status, final View view) {

		String retrieveAlarm = "select * from Alarm where nextAlarmDate ='"
				+ quoteSql(alarm.getNextAlarmDate()) + "' and status = 'accepted'";

		mHomeActivity.dbAdapter.getData(retrieveAlarm,
				new DatabaseAdapter.OperationComplete() {

					@Override
					public void taskComplete(
							ArrayList<HashMap<String, String>> alarmData,
							byte resp) {
						if (alarmData != null) {
							for (int i = 0; i < alarmData.size(); i++) {
								final HashMap<String, String> map = alarmData.get(i);
								// The id column must hold a decimal integer, or parseInt throws
								// inside this callback.
								int id = Integer.parseInt(map.get("id"));
								final String alarmId = map.get("alarmId");
								final String name = map.get("alarmname");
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

								presenceCheckuu = new RalberexAlarm(alarmId,
										ringToneId, doodleId, category, name,
										description, alarmDate, nextAlarmDate,
										frequency, snoozeFrequency, noOfPeople,
										noOfPeopleJoined, privacy, url,
										thumbnial, status, createdBy, id,contentType, contentText, isRandom,surpriseName,surpriseDesc,videoPath,timezone,actualDate);

								presenceCheckuu.setAlarmContentId(alarm_content_id);
								presenceCheckuu.setAlarmDate(alarmDate);
								presenceCheckuu.setNextAlarmDate(nextAlarmDate);
								
								String selectedDays = map.get("selectedDays");
								presenceCheckuu.setSelectedDays(selectedDays);

								// Loads the clashing alarm's participants so presenceCheckuu
								// carries a full group list before it can be set inactive.
								String groupUsersQuery = "select * from AlarmUser where alarmId ='"
										+ quoteSql(alarmId) + "'";

								mHomeActivity.dbAdapter.getData(
										groupUsersQuery,
										new DatabaseAdapter.OperationComplete() {

											@Override
											public void taskComplete(ArrayList<HashMap<String, String>> data,
													byte resp) {
												if (data != null) {
													ArrayList<RalberexUser> groupUsers = new ArrayList<RalberexUser>();
													for (int i = 0; i < data.size(); i++) {
														RalberexUser user = new RalberexUser();
														user.setUserName(data.get(i).get("userName"));
														user.setId(data.get(i).get("userId"));
														user.setIsCreator(data.get(i).get("isCreator"));
														user.setImageThumbPath(data.get(i).get("imagePath"));
														user.setIsShyBird(data.get(i).get("isShyBird"));
														user.setGender(data.get(i).get("gender"));
														user.setStatus(data.get(i).get("status"));
														user.setNotificationStatus(data.get(i).get("notifications"));
														user.setSpecialProfile(data.get(i).get("specialprofile"));
														groupUsers.add(user);
													}
													presenceCheckuu.setGroupUsersList(groupUsers);
												}
												// Runs even when the user query returns null, so the
												// dialog still shows with the alarm name.
												mHomeActivity.setKeepRalberexText(name);
												SearchAlarmAdapter.this.selectedRalberex = alarm;
												mHomeActivity.ralberexPresenceQuickAction.show();
											}
										});
							}
						} else {
							changeStatusOfAlarm(view, alarm,"active");
						}

					}
				});
	}

	/**
	 * Full opacity once the service answers; enableRow and disbleView both ignore a null row.
	 */
	protected void enableRow(View row) {
		if (row != null) {
			row.setEnabled(true);
			row.setAlpha(1.0f);
		}
	}

	/**
	 * Dims the row to 20 % opacity while a status request is pending.
	 */
	protected void disbleView(View row) {
		if (row != null) {
			row.setEnabled(true);
			row.setAlpha(.2f);
		}
	}

	/**
	 * Sends status "active", "inactive" or "delete" for the signed-in user to the alarm service; a
	 * null alarm does nothing. The callback restores the row and progress state, then branches on
	 * errorCode: 100 is success, 102 removes the local record, 101 and 103 show the server
	 * message, and other codes go to the generic error dialog. Every branch ends by reloading the
	 * alarm from the database.
	 */
	private void changeStatusOfAlarm(final View view,
			final RalberexAlarm ralberexAlarm, final String status) {

		if (ralberexAlarm != null) {
			disbleView(view);
			
			if(status.equalsIgnoreCase("delete")){
				// Only "delete" shows the progress view and the dummy frame; the callback
				// dismisses both for every status.
				targetFragment.showRalberexProgress(rootView);
				if(searchFragment != null && searchFragment.mDummyFrameLayout != null){
					searchFragment.mDummyFrameLayout.setVisibility(View.VISIBLE);
				}
			}
			
			mHomeActivity.app.getAlarmServices().alarmToggleJoin(userId,
					ralberexAlarm, status, "", "yes",
					new RalberexServices.IServiceCallBack() {
						@Override
						public void jobDone(byte errorCode, Object object) {
							enableRow(view);
							targetFragment.dismissRalberexProgress(rootView);
							if(searchFragment != null && searchFragment.mDummyFrameLayout != null){
								searchFragment.mDummyFrameLayout.setVisibility(View.GONE);
							}
							try {
								if (errorCode == 100) {
									// On success, the action taken depends on the status now held
									// by the signed-in user's entry in the alarm's own user list:
									// "accepted" logs a join event and triggers the joinSearch
									// screen and ads; "deleted" and "inactive" leave the alarm.
									RalberexUser joinedUser = null;
									for (int i = 0; i < ralberexAlarm
											.getGroupUsersList().size(); i++) {
										RalberexUser user = ralberexAlarm
												.getGroupUsersList().get(i);
										if (user.getId()
												.equalsIgnoreCase(userId)) {
											joinedUser = user;
											break;
										}
									}
									if (joinedUser != null) {

										switch (joinedUser.getStatus()) {
										case "accepted":
											BKRalberexUserInfo.createJoinEvent(ralberexAlarm.getContentType(),
													ralberexAlarm.getCreatedBy(),
													ralberexApplication.getAlarmServices().createdDate,
													ralberexAlarm.getAlarmId(),
													ralberexAlarm.getName(),
													ralberexAlarm.getNextAlarmDate(),
													ralberexAlarm.getCategory(),
													time,availability,
													ralberexAlarm.getDescription(),
													ralberexAlarm.getPrivacy(),
													"Search", 
													"Join_Ralberex",mHomeActivity);
											mHomeActivity.showActivity("joinSearch");
											mHomeActivity.getAds("joinSearch");

											break;
										case "deleted":
											deleteAlarmRecordInDB(ralberexAlarm, view);
											// falls through: a deleted alarm is also left
										case "inactive":

											cancelAlarm(ralberexAlarm);
											inActiveRalberex(ralberexAlarm, view);
											BKRalberexUserInfo.createJoinEvent(ralberexAlarm.getContentType(),
													ralberexAlarm.getCreatedBy(),
													ralberexApplication.getAlarmServices().createdDate,
													ralberexAlarm.getAlarmId(),
													ralberexAlarm.getName(),
													ralberexAlarm.getNextAlarmDate(),
													ralberexAlarm.getCategory(),
													time,availability,
													ralberexAlarm.getDescription(),
													ralberexAlarm.getPrivacy(),"Search",
													"Leave_Ralberex",mHomeActivity);

											break;
										}

									} else {
										deleteAlarmRecordInDB(ralberexAlarm, view);
										cancelAlarm(ralberexAlarm);
									}
								} else if (errorCode == 102) {
									deleteAlarmRecordInDB(ralberexAlarm, view);
								} else if (errorCode == 103) {
									// Codes 101 and 103 carry a String message as the object; a
									// different type would throw ClassCastException, which the
									// catch below prints.
									String message = (String) object;
									mHomeActivity.ShowSingleButtonDialog(
											message,
											RalberexConstants.OK[0], null, true,
											true);
								} else if (errorCode == 101) {
									String message = (String) object;
									mHomeActivity.showInfoAlert(message,0,RalberexConstants.OK,null);
								} else {
									mHomeActivity.showErrorDailog(errorCode,
											object);
								}
								
								// Runs after every response code, not only success.
								refreshAlarmDetails(ralberexAlarm);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

		}
	}

	/**
	 * Inflates a swipe row, fills the holder with its views and tags the row with it so getView
	 * can recycle it.
	 */
	private View getConvertView(ViewHolder holder) {
		View view = mLayoutInflater.inflate(R.layout.ralberex_swipe_item, null,
				false);
		holder.swipeLayout = (SwipeLayout) view
				.findViewById(R.id.cuckuuswipe);
		holder.layoutDetails = (RelativeLayout) view.findViewById(R.id.details);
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

		holder.groupLayout = (LinearLayout) view.findViewById(R.id.groupinfo);

		holder.eraceText = (TextView) view.findViewById(R.id.erace_content);
		holder.weekday = (TextView) view.findViewById(R.id.weekday);
		view.setTag(holder);
		return view;
	}

	/**
	 * Applies a stored availability to the internal field, header options and label; a value
	 * matching no case changes nothing.
	 */
	public void setAvailabilityToText(String available) {
		switch (available) {
		case "any":
			availability = "any";
			mSearchHeaderOptions.setAvaialability("any");
			mAvailability
					.setText(mHomeActivity.getString(R.string.all));
			break;
		case "available":
			availability = "available";
			mSearchHeaderOptions.setAvaialability("available");
			mAvailability
					.setText(mHomeActivity.getString(R.string.available_filter));
			break;
		case "buddies":
			availability = "buddies";
			mSearchHeaderOptions.setAvaialability("buddies");
			mAvailability
					.setText(mHomeActivity.getString(R.string.buddies_filter));
			break;
		}
	}

	/**
	 * "group" is stored and shown as "social"; "special" is accepted here even though the category
	 * click cycle never produces it.
	 */
	public void setCategoryToText(String cat) {
		switch (cat) {
		case "any":
			category = "any";
			mSearchHeaderOptions.setCategory("any");
			mCategory
					.setText(mHomeActivity.getString(R.string.all));
			break;
		case "group":
			category = "social";
			mSearchHeaderOptions.setCategory("social");
			mCategory.setText("social");
			break;
		case "social":
			category = "social";
			mSearchHeaderOptions.setCategory("social");
			mCategory
					.setText(mHomeActivity.getString(R.string.social_filter));
			break;
		case "special":
			category = "special";
			mSearchHeaderOptions.setCategory("special");
			mCategory
					.setText(mHomeActivity.getString(R.string.special_filter));
			break;
		}
	}

	/**
	 * "chat" is stored and shown as "content"; any other value outside the four cases leaves state
	 * unchanged.
	 */
	public void setContentTotext(String con) {
		switch (con) {
		case "content":
			content = "content";
			mSearchHeaderOptions.setContent("content");
			mContent.setText(mHomeActivity
					.getString(R.string.content_filter));
			break;
		case "chat":
			content = "content";
			mSearchHeaderOptions.setContent("content");
			mContent.setText("content");
			break;
		case "just ring":
			content = "just ring";
			mSearchHeaderOptions.setContent("just ring");
			mContent.setText(mHomeActivity
					.getString(R.string.justring_filter));
			break;
		case "any":
			content = "any";
			mSearchHeaderOptions.setContent("any");
			mContent.setText(mHomeActivity.getString(R.string.all));
			break;
		}
	}

	public void setTimeToText(String tim) {
		switch (tim) {
		case "today":
			time = "today";
			mSearchHeaderOptions.setTime("today");
			mTime.setText(mHomeActivity.getString(R.string.today_filter));
			break;
		case "tomorrow":
			time = "tomorrow";
			mSearchHeaderOptions.setTime("tomorrow");
			mTime.setText(mHomeActivity.getString(R.string.tomorrow_filter));
			break;
		case "any":
			time = "any";
			mSearchHeaderOptions.setTime("any");
			mTime.setText(mHomeActivity.getString(R.string.all));
			break;
		}
	}

	/**
	 * afterTextChanged always saves the raw text into the header options. A search is scheduled
	 * when the trimmed text is non-empty and differs from the last searched text ignoring case, or
	 * once when the box becomes blank after holding text. Typing "abc" then changing it to "ABC"
	 * schedules only one search.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			mSearchHeaderOptions.setSearhText(s.toString());
			if (s.toString().trim().length() > 0
					&& !s.toString().equalsIgnoreCase(text)) {
				isSearchTextFilled = true;
				text = s.toString();
				startHandler();
			} else if (s.toString().trim().length() == 0 && isSearchTextFilled) {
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
			// The clear button shows only while the box holds non-whitespace text.
			if (s.toString().trim().length() == 0) {
				mCrossImage.setVisibility(View.GONE);
			} else {
				mCrossImage.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * Sends the current filter fields and the saved search text; it does not read the edit box
	 * directly.
	 */
	public void search() {
		alarmSearchListener.searchAlarm(category, content, time,mSearchHeaderOptions.getSearhText(),availability);
	}

	private View.OnClickListener crossClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing goes through the text watcher, which schedules one empty-text search if
			// text had been entered.
			mSearchEditText.setText("");
		}
	};

	/**
	 * Filter dialog confirmation: when all four filters are "any", the filter row is hidden;
	 * otherwise it is shown and each label is rewritten from the fields. A search runs at once,
	 * not through the debounce.
	 */
	DialogActionCallback dialogActionCallback = new DialogActionCallback() {

		@Override
		public void positiveOnClick() {

			if ((category.equalsIgnoreCase("any") & content
					.equalsIgnoreCase("any"))
					& time.equalsIgnoreCase("any")
					& availability.equalsIgnoreCase("any")) {
				mSearchHeaderOptions.setHeaderVisible(false);
				mMoreOPtionsView.setVisibility(View.GONE);
			} else {
				mSearchHeaderOptions.setHeaderVisible(true);
				mMoreOPtionsView.setVisibility(View.VISIBLE);
				setCategoryToText(category);
				setTimeToText(time);
				setAvailabilityToText(availability);
				setContentTotext(content);
			}

			search();
		}

		@Override
		public void negativeOnClick() {

		}
	};

	/**
	 * After the home activity finishes the delete, cancels the system alarm by its request code,
	 * drops the alarm from the list and redraws.
	 */
	public void deleteItem(final RalberexAlarm ralberexAlarm) {

		mHomeActivity.deleteItem(ralberexAlarm,
				new DatabaseAdapter.OperationComplete() {
					@Override
					public void taskComplete(
							ArrayList<HashMap<String, String>> data, byte resp) {
						AlarmManager alarmManager = (AlarmManager) mHomeActivity
								.getSystemService(Context.ALARM_SERVICE);
						RalberexAlarmUtils.cancelAlarm(
								mHomeActivity, alarmManager,
								AlarmReceiver.class,ralberexAlarm.getRequestCode());

						mAlarmsList.remove(ralberexAlarm);
						notifyDataSetChanged();
					}
				});
	}

	/**
	 * Cancels the pending AlarmReceiver alarm identified by the alarm's request code.
	 */
	public void cancelAlarm(RalberexAlarm ralberexAlarm) {

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		RalberexAlarmUtils.cancelAlarm(context, alarmManager,
				AlarmReceiver.class,ralberexAlarm.getRequestCode());
	}

	/**
	 * Removal by object, so only an entry equal to this alarm is taken out before the system alarm
	 * is cancelled.
	 */
	public void removeandCancelAlarm(RalberexAlarm ralberexAlarm) {
		mAlarmsList.remove(ralberexAlarm);
		cancelAlarm(ralberexAlarm);
		notifyDataSetChanged();
	}

	public void setRootView(RelativeLayout rootView) {
		this.rootView = rootView;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * These setters change only the field; header labels and mSearchHeaderOptions keep their old
	 * values until a setXToText call or a header rebuild.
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

	/*
	 * code for joinalarm & leave alarm
	 */

	public void deleteAlarmRecordInDB(final RalberexAlarm alarm, final View view) {

		// After the service deletes the local record: in the replace flow, the matching list entry
		// is swapped in place for this alarm marked inactive, with the signed-in user's entry also
		// inactive, and then selectedRalberex is activated. Otherwise the system alarm is
		// cancelled and the alarm is removed from the list.
		mHomeActivity.app.getAlarmServices().deleteAlarmRecord(
				alarm.getAlarmId(), new DatabaseAdapter.OperationComplete() {
					private ArrayList<RalberexAlarm> searchAlarmData;

					@Override
					public void taskComplete(
							ArrayList<HashMap<String, String>> data, byte resp) {

						// The flag is cleared before activating, so the activation's own callbacks
						// take the ordinary path.
						if (SearchAlarmAdapter.this.isFromPresence) {
							SearchAlarmAdapter.this.isFromPresence = false;
							searchAlarmData = SearchAlarmAdapter.this.mAlarmsList;
							for (int i = 0; i < searchAlarmData.size(); i++) {
								if (alarm.getAlarmId().equalsIgnoreCase(
										searchAlarmData.get(i).getAlarmId())) {
									// Removing and inserting at the same index keeps the row in
									// its position while the entry is replaced.
									searchAlarmData.remove(i);
									alarm.setStatus("inactive");
									for (int j = 0; j < alarm
											.getGroupUsersList().size(); j++) {
										RalberexUser user = alarm
												.getGroupUsersList().get(j);
										if (userId
												.equalsIgnoreCase(user.getId())) {
											user.setStatus("inactive");
										}
									}
									cancelAlarm(alarm);
									searchAlarmData.add(i, alarm);
									notifyDataSetChanged();
								}
							}
							changeStatusOfAlarm(view, selectedRalberex,
									"active");
						} else {
							searchAlarmData = SearchAlarmAdapter.this.mAlarmsList;
							cancelAlarm(alarm);
							searchAlarmData.remove(alarm);
							notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Does something only during the replace flow: it marks the matching list entry and the
	 * signed-in user's entry inactive in place, cancels its system alarm, then activates the alarm
	 * the user chose. Outside that flow it returns without changes.
	 */
	public void inActiveRalberex(RalberexAlarm alarm, View view) {

		if (isFromPresence) {
			isFromPresence = false;

			ArrayList<RalberexAlarm> searchAlarmData = this.mAlarmsList;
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
			changeStatusOfAlarm(view, selectedRalberex, "active");
		}
	}
	
	/**
	 * Reloads the alarm by id. The rebuilt object goes into the shared ralberexAlarm field, while
	 * the reloaded participant list is set on the alarm passed in, and that alarm is what
	 * updateSearchView receives.
	 */
	public void refreshAlarmDetails(final RalberexAlarm alarm){

		String retrieveAlarm = "select * from Alarm where alarmId ='"
				+ quoteSql(alarm.getAlarmId()) + "'";
		
		mHomeActivity.dbAdapter.getData(retrieveAlarm,
				new DatabaseAdapter.OperationComplete() {

					@Override
					public void taskComplete(
							ArrayList<HashMap<String, String>> alarmData,
							byte resp) {
						if (alarmData != null) {
							for (int i = 0; i < alarmData.size(); i++) {
								final HashMap<String, String> map = alarmData.get(i);
								// As in checkRalberexStatus, the id column must parse as an
								// integer.
								int id = Integer.parseInt(map.get("id"));
								final String alarmId = map.get("alarmId");
								final String name = map.get("alarmname");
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

								ralberexAlarm = new RalberexAlarm(alarmId,
										ringToneId, doodleId, category, name,
										description, alarmDate, nextAlarmDate,
										frequency, snoozeFrequency, noOfPeople,
										noOfPeopleJoined, privacy, url,
										thumbnial, status, createdBy, id,contentType, contentText, isRandom,surpriseName,surpriseDesc,videoPath,timezone,actualDate);

								ralberexAlarm.setAlarmContentId(alarm_content_id);
								ralberexAlarm.setAlarmDate(alarmDate);
								ralberexAlarm.setNextAlarmDate(nextAlarmDate);
								
								String selectedDays = map.get("selectedDays");
								ralberexAlarm.setSelectedDays(selectedDays);

								String groupUsersQuery = "select * from AlarmUser where alarmId ='"
										+ quoteSql(alarmId) + "'";

								mHomeActivity.dbAdapter.getData(
										groupUsersQuery,
										new DatabaseAdapter.OperationComplete() {

											@Override
											public void taskComplete(ArrayList<HashMap<String, String>> data,
													byte resp) {
												if (data != null) {
													ArrayList<RalberexUser> groupUsers = new ArrayList<RalberexUser>();
													for (int i = 0; i < data.size(); i++) {
														RalberexUser user = new RalberexUser();
														user.setUserName(data.get(i).get("userName"));
														user.setId(data.get(i).get("userId"));
														user.setIsCreator(data.get(i).get("isCreator"));
														user.setImageThumbPath(data.get(i).get("imagePath"));
														user.setIsShyBird(data.get(i).get("isShyBird"));
														user.setGender(data.get(i).get("gender"));
														user.setStatus(data.get(i).get("status"));
														user.setSpecialProfile(data.get(i).get("specialprofile"));
														user.setNotificationStatus(data.get(i).get("notifications"));
														groupUsers.add(user);
													}
													alarm.setGroupUsersList(groupUsers);
												}
												
												// Runs even when the user query returns null, in
												// which case the passed alarm keeps its old
												// participants.
												searchFragment.updateSearchView(alarm);
											}
										});
							}
						}
						// Called at the end of the outer query's callback, not inside the nested
						// participant query's callback.
						notifyDataSetChanged();
					}
				});
	}
}
