/*
 * Lets the user pick phone contacts and invite them by SMS through a messaging app. onCreateView
 * builds the screen once and loads every phone number from the contacts provider into contactList
 * and allContactList. Tapping rows or select-all toggles selection flags and selectedUsers, the
 * numbers to message, and updateTitleText refreshes the count and the save bar. Search typing is
 * debounced through a Handler message, then ContactFilter swaps contactList for the name-prefix
 * matches. When the hold-to-save progress completes, a message is built from the arguments and an
 * smsto chooser is opened; a delivered result pops the fragment.
 */
package com.ralberex.app.alarm;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralberex.BaseHomeFragment;
import com.ralberex.R;
import com.ralberex.app.callbacks.IProgressBarCallBack;
import com.ralberex.model.pojo.Contact;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsListFragment extends BaseHomeFragment implements OnClickListener {
	/**
	 * Phone numbers of selected contacts. Rebuilt from the flags in allContactList by
	 * syncSelectedUsers before each filter.
	 */
	private ArrayList<String> selectedUsers = new ArrayList<String>();
	private ContactsAdapter contactAdapter = null;
	private ProgressBar mProgressBar = null;
	private RelativeLayout mSave = null;
	private RelativeLayout rootView = null;
	private ListView mBuddiesLv = null;
	private EditText mSearchEditText = null;
	private RelativeLayout mSelectAllBuddies = null;
	private LinearLayout mBottomLayout = null;
	/**
	 * The list currently shown, either full or filtered; ListView positions index into it.
	 */
	private ArrayList<Contact> contactList = null;
	/**
	 * Full unfiltered list. Filtering copies its Contact objects, so selection flags follow the
	 * same objects across filters.
	 */
	private ArrayList<Contact> allContactList = null;
	private FrameLayout mDummyFrameLayout = null;
	private ContactFilter contactFilter;
	List<String> asList = null;
	/**
	 * Only read from the arguments when no "type" key is present, together with creator.
	 */
	RalberexAlarm ralberexAlarm = null;
	private String creator = "";
	private String type = "";

	private TextView mTitleText;
	private ImageView mCrossImage;
	private TextView mInviteText, mSaveText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is built once; on a later call it is detached from its old parent first, since
		// a view that still has a parent cannot be added to another one.
		if (rootView == null) {
			rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_contacts_list, container, false);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// Order matters: initObjects needs the views found by initViews, and getAllContacts
			// calls setDat on the adapter created in initObjects.
			initViews();
			initObjects();
			initListeners();
			getBundleData();
			getAllContacts();
		} else {
			if (rootView.getParent() != null)
				((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	/**
	 * A "type" argument selects the social-details message; without it, the alarm and creator name
	 * for the alarm message are read instead.
	 */
	private void getBundleData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("type")) {
				type = bundle.getString("type");
			} else {
				ralberexAlarm = (RalberexAlarm) bundle.getSerializable("ralberexAlarm");
				creator = bundle.getString("userName");
			}
		}
	}

	private void getAllContacts() {
		ContentResolver cr = mActivity.getContentResolver();
		// Queries phone rows sorted by display name, so a contact with several numbers yields one
		// Contact per number.
		Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		contactList = new ArrayList<Contact>();
		while (phones.moveToNext()) {
			String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			String ID = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

			Contact contact = new Contact();
			contact.setName(name);
			contact.setNumber(phoneNumber);
			contact.setId(ID);
			contactList.add(contact);
		}
		contactAdapter.setDat(contactList);
		// Both fields point at the same list until a filter result replaces contactList.
		allContactList = contactList;
		phones.close();// close cursor
	}

	/**
	 * Derives the selection from the full list, so picks made while a filter was showing survive
	 * the next filter.
	 */
	private void syncSelectedUsers() {
		selectedUsers.clear();
		for (Contact contact : allContactList)
			if (contact.isSelected())
				selectedUsers.add(contact.getNumber());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setTargetFragment(null, -1);
	}

	@Override
	public void onResume() {
		super.onResume();
		setRootView(rootView);
		// Closes any earlier page event before opening a new one; mEventId carries the id until
		// onPause closes it.
		mActivity.closeEvent(mEventId);
		createFlurryScreenEvent("Invite_Buddies_Via_Contacts_From_Ralberex_Details");
		mEventId = mActivity.createPageEvent("Invite_Buddies_Via_Contacts_From_Ralberex_Details");
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		mActivity.closeEvent(mEventId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		closeFlurryEvent("Invite_Buddies_Via_Contacts_From_Ralberex_Details");
	}

	String mEventId = "";
	
	private void initObjects() {
		contactAdapter = new ContactsAdapter(mActivity);
		mBuddiesLv.setAdapter(contactAdapter);
		mTitleText.setText(getString(R.string.invite));
	}

	private void initViews() {
		contactFilter = new ContactFilter();
		mTitleText = (TextView) rootView.findViewById(R.id.screen_title);
		mBuddiesLv = (ListView) rootView.findViewById(R.id.buddies_lv);
		mBottomLayout = (LinearLayout) rootView.findViewById(R.id.bottomarbar);
		mSearchEditText = (EditText) rootView.findViewById(R.id.search_et);
		mSave = (RelativeLayout) rootView.findViewById(R.id.hold_to_save);
		mSaveText = (TextView) rootView.findViewById(R.id.save);
		mSaveText.setText(getResources().getString(R.string.save));
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.hold_save_progress_bar);
		mSelectAllBuddies = (RelativeLayout) rootView.findViewById(R.id.select_all_buddies);
		mCrossImage = (ImageView) rootView.findViewById(R.id.cross);
		mCrossImage.setOnClickListener(crossClickListener);

		mDummyFrameLayout = (FrameLayout) rootView.findViewById(R.id.dummyFrame);
		mSelectAllBuddies.setSelected(false);
		mInviteText = (TextView) rootView.findViewById(R.id.invitetext);
		SpannableString text = new SpannableString(mInviteText.getText().toString());
		// Bolds characters 6 to 9 of the layout's invite text (end index 10 is exclusive); setSpan
		// throws if that text is shorter than 10 characters.
		text.setSpan(new TextAppearanceSpan(mActivity, R.style.bold_style), 6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mInviteText.setText(text);
		mSelectAllBuddies.setSelected(false);
	}

	private void initListeners() {
		mBuddiesLv.setOnItemClickListener(itemClickListener);
		mSearchEditText.setOnEditorActionListener(onEditTextDoneListener);
		mSearchEditText.addTextChangedListener(filterTextWatcher);
		mSelectAllBuddies.setOnClickListener(onClickListener);
		mDummyFrameLayout.setOnClickListener(this);
		mSave.setOnClickListener(saveClickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			isClickOnProfile = false;
			// The position indexes the shown, possibly filtered contactList. Flag and
			// selectedUsers are toggled together to stay aligned; remove drops only the first
			// equal number string.
			Contact contact = contactList.get(position);
			if (contact != null) {
				if (contact.isSelected()) {
					contact.setSelected(false);
					selectedUsers.remove(contact.getNumber());
				} else {
					contact.setSelected(true);
					selectedUsers.add(contact.getNumber());
				}
				contactAdapter.notifyDataSetChanged();
				updateTitleText();
			}
		}
	};

	/**
	 * The title is filled with the selected count and the shown count; for example, 3 picked out
	 * of 40 shown gives (3, 40). Right after select-all, before any row tap clears
	 * isClickOnProfile, both values are contactList.size(). The bottom bar shows only when at
	 * least one number is selected.
	 */
	private void updateTitleText() {
		String title;
		if (isSelectAll) {
			if (isClickOnProfile)
				title = String.format(getString(R.string.invite_buddies), contactList.size(), contactList.size());
			else
				title = String.format(getString(R.string.invite_buddies), selectedUsers.size(), contactList.size());
		} else {
			title = String.format(getString(R.string.invite_buddies), selectedUsers.size(), contactList.size());
		}
		if (selectedUsers.size() > 0) {
			mBottomLayout.setVisibility(View.VISIBLE);
		} else {
			mBottomLayout.setVisibility(View.GONE);
		}
		mTitleText.setText(title);
	}

	private boolean isClickOnProfile = false;
	protected OnClickListener saveClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {

			// Starts the hold animation only; the SMS is prepared in mProgressFillCallback once
			// the bar fills.
			AnimUtils.updateSaveProgressBar(mProgressBar, mProgressFillCallback);

		}

	};

	private IProgressBarCallBack mProgressFillCallback = new IProgressBarCallBack() {
		@Override
		public void onProgressComplete() {

			String loggedUserName = SharedPreferencesUtils.readString(mActivity, "name", "");
			String message = "";

			// type defaults to empty, so the alarm message is used unless "type" was passed; with
			// no alarm either, the message stays empty.
			if (type.equalsIgnoreCase("social_details")) {
				message = getString(R.string.text_to_sms, "www.wakeapp.example/download/");
			} else {
				if (ralberexAlarm != null) {
					// Arguments are the sender's stored name, the alarm name, the next alarm time
					// in the device's 12 or 24 hour style, the creator and the download address.
					message = mActivity.getString(R.string.smsstring, loggedUserName, ralberexAlarm.getName(),
							RalberexAlarmUtils.getAlarmTime(ralberexAlarm.getNextAlarmDate(), DateFormat.is24HourFormat(mActivity)), creator, "www.wakeapp.example/download/");
				}
			}
			sendSMS(selectedUsers, message);
			HashMap<String, Object> data=new HashMap<String, Object>();
			Bundle bundle=getArguments();
			// A known screenName argument is copied as the analytics ResponseAction, alongside the
			// number of selected recipients.
			if(bundle!=null&&bundle.containsKey("screenName")){
				if(bundle.get("screenName").equals("Profile"))
				data.put("ResponseAction","Profile");
				if(bundle.get("screenName").equals("SocialAlarm"))
					data.put("ResponseAction","SocialAlarm");
				if(bundle.get("screenName").equals("Settings"))
					data.put("ResponseAction","Settings");
			}
			data.put("InviteBy","contacts");
			data.put("BuddiesCnt", selectedUsers.size());
			mActivity.createCustomEvents(data, "Invite_to_app");
		}
	};

	private TextView.OnEditorActionListener onEditTextDoneListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The search key restarts the same one-second debounce that typing uses; returning
			// false lets the editor's default handling continue.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				syncSelectedUsers();
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 1000);
			}
			return false;
		}
	};

	private View.OnClickListener crossClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Emptying the text fires onTextChanged, which reloads the full list.
			mSearchEditText.setText("");
		}
	};

	private TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A blank query reloads contacts from the provider as new Contact objects, so every
			// selection is reset. Otherwise the one-second timer restarts, so filtering runs once,
			// one second after the last change.
			if (s.toString().trim().length() == 0) {
				selectedUsers.clear();
				mCrossImage.setVisibility(View.GONE);
				getAllContacts();
				updateTitleText();
			} else {
				mCrossImage.setVisibility(View.VISIBLE);
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		}
	};

	/**
	 * Message 1 is the debounced search. It is handled on the looper of the thread that created
	 * the fragment.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				syncSelectedUsers();
				String search = mSearchEditText.getText().toString();
				if (contactFilter != null)
					contactFilter.filter(search);
			}
		}
	};

	/**
	 * Set by select-all and read by updateTitleText.
	 */
	protected boolean isSelectAll = false;
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.select_all_buddies:
				// Select-all walks contactList, the shown list, so with a filter active only the
				// matching contacts get selected.
				selectedUsers.clear();
				if (!mSelectAllBuddies.isSelected()) {
					mSelectAllBuddies.setSelected(true);
					for (int i = 0; i < contactList.size(); i++) {
						contactList.get(i).setSelected(true);
						selectedUsers.add(contactList.get(i).getNumber());
					}
					isSelectAll = true;
					isClickOnProfile = true;
				} else {
					mSelectAllBuddies.setSelected(false);
					for (int i = 0; i < contactList.size(); i++) {
						contactList.get(i).setSelected(false);
					}
					isSelectAll = false;
					isClickOnProfile = false;
					selectedUsers.clear();
				}
				contactAdapter.notifyDataSetChanged();
				updateTitleText();
			default:
				break;
			}
		}
	};

	/**
	 * Filters the contacts by name prefix
	 */
	private class ContactFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Case-insensitive prefix match on names; for example, "jo" matches "John Smith" but
			// not "Mary Jones". An empty query returns a copy of all contacts.
			CharSequence sequence = constraint.toString().toLowerCase();
			FilterResults result = new FilterResults();
			ArrayList<Contact> filtered = new ArrayList<Contact>();
			ArrayList<Contact> allContacts = new ArrayList<Contact>();
			for (Contact product : allContactList) {
				allContacts.add(product);
			}
			if (sequence != null && sequence.toString().length() > 0) {
				for (int i = 0, l = allContacts.size(); i < l; i++) {
					String product = allContacts.get(i).getName();
					if (product.toLowerCase().startsWith(sequence.toString()))
						filtered.add(allContacts.get(i));
				}
				result.count = filtered.size();
				result.values = filtered;
			} else {
				result.values = allContacts;
				result.count = allContacts.size();
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread. Replacing contactList here keeps item clicks and select-all
			// aligned with what the adapter shows.
			contactList = (ArrayList<Contact>) results.values;
			updateTitleText();
			contactAdapter.setDat(contactList);
		}
	}

	/**
	 * Sends directly through SmsManager, splitting long text into parts; any failure is only
	 * printed.
	 */
	public void sendSMS(String phoneNumber, String message) {
		SmsManager sms = SmsManager.getDefault();

		try {
			ArrayList<String> parts = sms.divideMessage(message);
			sms.sendMultipartTextMessage(phoneNumber, null, parts, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Joins the numbers with ", " into one smsto URI, e.g. numbers A and B give "smsto:A, B". The
	 * text travels in the sms_body extra, and a chooser lets the user pick the app.
	 */
	protected void sendSMS(ArrayList<String> phoneNumber, String message) {
		Log.i("Send SMS", "");
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < phoneNumber.size(); i++) {
			if (i == 0) {
				builder.append(phoneNumber.get(i));
			} else {
				builder.append(", " + phoneNumber.get(i));
			}
		}
		smsIntent.setData(Uri.parse("smsto:" + builder.toString()));

		smsIntent.putExtra("sms_body", message);

		try {
			mActivity.startActivityForResult(Intent.createChooser(smsIntent, "share"), 1111);
			Log.i("Finished sending SMS...", "");
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(mActivity, "SMS faild, please try again later.", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pops the current tab's fragment stack for any request or result code, closing this
		// screen.
		mActivity.popFragments(mActivity.getCurrentTab());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
