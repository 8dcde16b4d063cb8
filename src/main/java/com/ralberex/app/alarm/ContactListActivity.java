/*
 * Lists the device's phone contacts so the user can pick numbers to invite by SMS. allContacts
 * holds every loaded contact, contactList holds the ones currently shown (possibly filtered by
 * name), and selectedUsers holds the chosen phone numbers. The Contact objects' selected flags are
 * the record of choice, and syncSelectedUsers rebuilds the number list from them before each
 * filter run. Typing is debounced through the handler into ContactFilter, a name-prefix match.
 * Holding save fills a progress bar; when it completes, an SMS app chooser opens for all selected
 * numbers with the message from the "msg" extra, an analytics event is logged, and the activity
 * finishes with RESULT_OK.
 */
package com.ralberex.app.alarm;

import android.app.Activity;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

import com.ralberex.BaseActivity;
import com.ralberex.R;
import com.ralberex.app.callbacks.IProgressBarCallBack;
import com.ralberex.model.pojo.Contact;
import com.ralberex.utils.AnimUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactListActivity extends BaseActivity  implements View.OnClickListener{

	private TextView mTitleText = null;
	private ContactsAdapter adapter;
	/**
	 * Stores phone numbers, not contact ids. remove drops only the first equal entry, so two
	 * contacts sharing a number share entries here.
	 */
	private ArrayList<String> selectedUsers = new ArrayList<String>();
	private ProgressBar mProgressBar = null;
	private RelativeLayout mSave = null;
	private ImageView mCrossImage;
	private ListView mBuddiesLv = null;
	private EditText mSearchEditText = null;
	private TextView mSaveText;
	private RelativeLayout mSelectAllBuddies = null;
	private TextView mInviteText;

	private LinearLayout mBottomLayout = null;
	/**
	 * Adapter positions index into contactList. Filter results reuse the Contact objects from
	 * allContacts, so selection flags carry across filtering.
	 */
	private ArrayList<Contact> contactList = null;
	private ArrayList<Contact> allContacts = null;
	private FrameLayout mDummyFrameLayout = null;

	private String message = "";
	private ContactFilter filter;
	
	private String mEventId = "";
	/**
	 * Runs only after the hold-to-save progress completes, which is why the send and finish live
	 * here rather than in the click listener.
	 */
	private IProgressBarCallBack mProgressFillCallback = new IProgressBarCallBack() {
		@Override
		public void onProgressComplete() {
			sendSMS(selectedUsers, message);
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ResponseAction", "NewRalberex");
			map.put("InviteBy", "contacts");
			// Counts the numbers selected at send time.
			map.put("BuddiesCnt", selectedUsers.size());
			createCustomEvents(map, "Invite_to_app");
			
			ContactListActivity.this.setResult(Activity.RESULT_OK);
			ContactListActivity.this.finish();
			ContactListActivity.this.overridePendingTransition(R.anim.anim_push_left_in,R.anim.anim_push_left_out);
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			isClickOnProfile = false;
			// Position refers to the list currently shown, which may be a filtered subset of
			// allContacts.
			final Contact contact = contactList.get(position);
			if(contact != null){
				if(contact.isSelected()){
					contact.setSelected(false);
					selectedUsers.remove(contact.getNumber());
				}else{
					contact.setSelected(true);
					selectedUsers.add(contact.getNumber());
				}
				adapter.notifyDataSetChanged();
				updateTitleText();
			}
		}
	};
	/**
	 * Set true only by select-all and reset by any single item click. updateTitleText uses it to
	 * report every visible contact as selected.
	 */
	private boolean isClickOnProfile = false;
	
	protected View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The click does not save directly; mProgressFillCallback is handed to the progress
			// animation and does the work.
			AnimUtils.updateSaveProgressBar(mProgressBar,mProgressFillCallback);
		}
	};
	private TextView.OnEditorActionListener onEditTextDoneListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Pressing search on the keyboard syncs selections and reschedules the filter, just as
			// typing does.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				syncSelectedUsers();
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 1000);
			}
			return false;
		}
	};

	private android.view.View.OnClickListener crossClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Clearing the text fires onTextChanged with an empty value, which reloads the full
			// contact list.
			mSearchEditText.setText("");
		}
	};

	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// An empty query reloads contacts from the provider as new Contact objects and clears
			// selectedUsers, so earlier selections are discarded.
			if (s.toString().trim().length() == 0) {
				selectedUsers.clear();
				mCrossImage.setVisibility(View.GONE);
				getAllContacts();
				updateTitleText();
			} else {
				mCrossImage.setVisibility(View.VISIBLE);
				// Removing any pending message 1 before posting a new one means the filter runs
				// only once, 1000 ms after the last keystroke.
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		}
	};
	// Message 1 runs the contact filter once the search text has settled
	private android.os.Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Selections are synced before filtering because publishResults replaces contactList.
			if (msg.what == 1) {
				syncSelectedUsers();
				String query = mSearchEditText.getText().toString();
				if (filter != null)
					filter.filter(query);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_contacts_list);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Views must exist before initObjects attaches the adapter to mBuddiesLv, and the adapter
		// must exist before getAllContacts hands it data.
		initViews();
		initObjects();
		initListeners();
		getBundleData();
		getAllContacts();
	}

	private void getBundleData() {
		Bundle bundle =getIntent().getExtras();
		if(bundle != null){
			// Without a "msg" extra, message becomes null and that is what the SMS body receives.
			message = bundle.getString("msg");
		}
	}

	private void getAllContacts() {
		ContentResolver cr = getContentResolver();
		// Queries phone-number rows sorted by display name, so a person with two numbers appears
		// as two Contact entries.
		Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null, null,"display_name ASC");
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
		// Both fields point at the same list until the filter publishes a new one.
		allContacts = contactList;
		adapter.setDat(contactList);
		phones.close();
	}

	/**
	 * Scans allContacts rather than the visible list, so selections hidden by the current filter
	 * are kept.
	 */
	private void syncSelectedUsers() {
		selectedUsers.clear();
		for (Contact contact : allContacts) {
			if (contact.isSelected()) {
				selectedUsers.add(contact.getNumber());
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Closes the previous page event before opening a new one, so only one event id is open at
		// a time.
		closeEvent(mEventId);
		createFlurryScreenEvent("Invite_Buddies_Via_Contacts_From_Create");
		mEventId = createPageEvent("Invite_Buddies_Via_Contacts_From_Create");
	}
	

	@Override
	public void onPause() {
		super.onPause();
		closeEvent(mEventId);

	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		closeFlurryEvent("Invite_Buddies_Via_Contacts_From_Create");
	}

	private void initObjects() {
		adapter = new ContactsAdapter(this);
		mBuddiesLv.setAdapter(adapter);
		mTitleText.setText(getString(R.string.invite));
	}

	private void initViews() {
		filter = new ContactFilter();
		mTitleText = (TextView) findViewById(R.id.screen_title);
		mBuddiesLv = (ListView) findViewById(R.id.buddies_lv);

		mBottomLayout = (LinearLayout) findViewById(R.id.bottomarbar);
		mSearchEditText = (EditText) findViewById(R.id.search_et);
		mSave = (RelativeLayout) findViewById(R.id.hold_to_save);
		mSaveText = (TextView) findViewById(R.id.save);
		mSaveText.setText(getResources().getString(R.string.save));
		mProgressBar = (ProgressBar) findViewById(R.id.hold_save_progress_bar);
		mSelectAllBuddies =  (RelativeLayout) findViewById(R.id.select_all_buddies);
		mCrossImage = (ImageView) findViewById(R.id.cross);
		mCrossImage.setOnClickListener(crossClickListener);
		mDummyFrameLayout = (FrameLayout) findViewById(R.id.dummyFrame);
		mSelectAllBuddies.setSelected(false);
		mInviteText = (TextView) findViewById(R.id.invitetext);
		SpannableString str = new SpannableString(mInviteText.getText().toString());
		// Bolds characters 6 through 9 of the layout's invite text, which therefore must be at
		// least 10 characters long or setSpan throws.
		str.setSpan(new TextAppearanceSpan(this, R.style.bold_style), 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mInviteText.setText(str);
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

	private void updateTitleText() {
		String title = "";
		// After select-all, the first count is the full visible size; otherwise it is the number
		// of selected numbers. For example, 3 picked out of 20 shown gives the arguments (3, 20).
		if(isSelectAll){
			if(isClickOnProfile){
				title = String.format(getString(R.string.invite_buddies), contactList.size(), contactList.size());
			}else{
				title = String.format(getString(R.string.invite_buddies), selectedUsers.size(),contactList.size());
			}
		}else{
			title = String.format(getString(R.string.invite_buddies), selectedUsers.size(),contactList.size());
		}

		// The bottom bar holding the save control appears only while at least one number is
		// selected.
		if (selectedUsers.size() > 0) {
			mBottomLayout.setVisibility(View.VISIBLE);
		} else {
			mBottomLayout.setVisibility(View.GONE);
		}
		mTitleText.setText(title);
	}

	/**
	 * Sends directly through SmsManager, splitting long text into parts with divideMessage. Any
	 * failure is only printed.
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
	 * Joins the numbers into one smsto URI, so ["111", "222"] becomes "smsto:111, 222". It then
	 * opens a chooser, and the user sends from the chosen app. If no app can handle the intent, a
	 * toast is shown instead.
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
			startActivity(Intent.createChooser(smsIntent, "share"));
			Log.i("Finished sending SMS...", "");
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "SMS faild, please try again later.", Toast.LENGTH_SHORT).show();
		}
	}

	protected boolean isSelectAll = false;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Toggles on the button's own selected state and acts only on contactList. With a
			// filter showing 5 of 40 contacts, it selects those 5.
			case R.id.select_all_buddies:
				selectedUsers.clear();
				if(!mSelectAllBuddies.isSelected()){
					mSelectAllBuddies.setSelected(true);
					for (int i = 0; i < contactList.size(); i++) {
						contactList.get(i).setSelected(true);
						selectedUsers.add(contactList.get(i).getNumber());
					}
					isSelectAll = true;
					isClickOnProfile = true;
				}else{
					mSelectAllBuddies.setSelected(false);
					for (int i = 0; i < contactList.size(); i++) {
						contactList.get(i).setSelected(false);
					}
					isSelectAll = false;
					isClickOnProfile = false;
					selectedUsers.clear();
				}
				
				adapter.notifyDataSetChanged();
				updateTitleText();
				break;
			}
		}
	};
	/**
	 * Matches contact names case-insensitively by prefix against a copy of allContacts. The Filter
	 * base class runs performFiltering off the UI thread and publishResults on it.
	 */
	private class ContactFilter extends Filter{
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			constraint = constraint.toString().toLowerCase();
			FilterResults result = new FilterResults();
			ArrayList<Contact> f = new ArrayList<Contact>();
			ArrayList<Contact> p =  new ArrayList<Contact>();
			for(Contact product : allContacts) {
				p.add(product);
			}
			if(constraint != null && constraint.toString().length() > 0){
				for(int i = 0; i < p.size(); i++){
					String product = p.get(i).getName();
					// A query of "an" matches "Anna" and "andrew" but not "Joanne".
					if(product.toLowerCase().startsWith(constraint.toString())){
						f.add(p.get(i));
					}
				}  
				result.count = f.size();
				result.values = f;
			} else {
				// An empty query yields a full copy of allContacts.
				result.values = p;
				result.count = p.size();
			}
			return result;
		}
		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {
			// From here on, item positions and select-all work against the filtered list.
			contactList = (ArrayList<Contact>)results.values;
			updateTitleText();
			adapter.setDat(contactList);
		}
	}
	
	/**
	 * This listener is registered on mDummyFrameLayout; the switch handles no ids, so those clicks
	 * are consumed with no effect.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
