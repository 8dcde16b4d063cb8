/*
 * Shows a modal filter dialog for exploring alarms, with four option groups: category (any,
 * social, special), content (any, content, just ring), time (any, today, tomorrow) and
 * availability (any, buddies). Within each group the rows act like radio buttons. Tapping a row
 * clears its group, marks the row, its icon, its label and its heading as selected, and writes the
 * value straight into both the shared SearchHeaderOptions and the adapter. showDialog must run
 * first because it creates the dialog and binds every view field that the other methods touch.
 * Apply dismisses and notifies the callback, while the cross button and the back key go through
 * onCrossClick, which either resets every group to "any" or closes the dialog.
 */
package com.ralberex.utils;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.BaseFragmentActivity;
import com.ralberex.R;
import com.ralberex.TutorialDialogFragment;
import com.ralberex.app.alarm.search.ExploreAlarmsFragment;
import com.ralberex.app.alarm.search.ExploreSearchAlarmAdapter;

public class RalberexFilterDialogue extends BaseActivity implements
														View.OnClickListener {
	/**
	 * Each option has a clickable row layout, an icon and a label, and all three carry the
	 * selected state together. These fields stay null until showDialog binds them.
	 */
	ImageView imageForFilterWhenToday, imageForFilterWhenTmrw,
			imageForFilterWhatContent, imageForFilterWhatJustRing,
			imageForFilterWhenAll, imageForFilterWithAll,
			imageForFilterTypeAll, imageForFilterTypeSocial,
			imageForFilterTypeSpecial, imageForFilterWithBuddies,
			imageForFilterWhatAll;
	RelativeLayout layoutFilterWhenToday, layoutFilterWhenTmrw,
			layoutFilterWhatContent, layoutFilterWhatJustRing,
			layoutFilterWhenAll, layoutFilterWithall, layoutFilterTypeAll,
			layoutFilterTypeSocial, layoutFilterTypeSpecial,
			layoutFilterWithBuddies, layoutFilterWhatAll;
	/**
	 * The heading views are per-option markers: within a group, only the heading of the selected
	 * option is VISIBLE and the rest are INVISIBLE.
	 */
	TextView tvForFilterWhenToday, tvForFilterWhatContent,
			tvForFilterWhatJustRing, tvForFilterWhenAll, tvForFilterWithAll,
			tvForFilterTypeAll, tvForFilterTypeSocial, tvForFilterTypeWhenTmrw,
			tvForFilterTypeHeading1, tvForFilterTypeHeading2,
			tvForFilterTypeHeading3, tvForFilterWhatHeading1,
			tvForFilterWhatHeading2, tvForFilterWhatHeading3,
			tvForFilterWhenHeading1, tvForFilterWhenHeading2,
			tvForFilterWhenHeading3, tvForFilterWithHeading1,
			tvForFilterWithHeading2,
			tvForFilterTypeSpecial, tvForFilterWithBuddies,
			tvForFilterTypeWhatAll;
	/**
	 * Set to true after the cross button resets the filters and cleared at each showDialog. It
	 * decides whether a later close reports positiveOnClick (filters changed) or negativeOnClick.
	 */
	private boolean isReset = false;
	/**
	 * This object is changed at the moment a row is tapped, not when Apply is pressed, so the
	 * caller's options already hold the new values when either callback fires.
	 */
	protected ExploreAlarmsFragment.SearchHeaderOptions mSearchHeaderOptions;
	/**
	 * Static, so it is shared by every instance: opening a new dialog from any instance first
	 * dismisses the one still held here.
	 */
	protected static Dialog mAlertDialog;
	private ExploreSearchAlarmAdapter adapter;
	private DialogActionCallback filterCallback;
	/**
	 * Kept only to reach the FragmentManager when the tutorial dialog is opened.
	 */
	private BaseFragmentActivity mContext;
	/**
	 * Holds the id returned by createPageEvent in onResume, so that onPause can close that same
	 * event.
	 */
	private String mEventId = "";

	public static void initDialog (Context context){

	}

	/**
	 * The layout must contain every view id looked up below. findViewById returns null for a
	 * missing id, and the later setSelected or setOnClickListener calls would then throw.
	 * mSearchHeaderOptions and its four getters must be non-null, because the values are fed to
	 * String switches.
	 */
	public void showDialog(BaseFragmentActivity context, int layout,
						   ExploreSearchAlarmAdapter adapter,
						   ExploreAlarmsFragment.SearchHeaderOptions mSearchHeaderOptions,
						   boolean negativeButton, DialogActionCallback callback) {
		// Dismisses and drops any dialog that is still open, so at most one filter dialog is held
		// at a time.
		if (mAlertDialog != null) {
			if (mAlertDialog.isShowing())
				mAlertDialog.dismiss();
			mAlertDialog = null;
		}

		mContext = context;

		this.mSearchHeaderOptions = mSearchHeaderOptions;
		this.adapter = adapter;
		this.filterCallback = callback;

		mAlertDialog = new Dialog(context,R.style.CustomDialogTheme);
		// Because the dialog is not cancelable, neither back nor an outside touch closes it on its
		// own. Back is handled only through the key listener below.
		mAlertDialog.setCancelable(false);
		mAlertDialog.setContentView(layout);

		final TextView mButtonPositive = (TextView) mAlertDialog
				.findViewById(R.id.apply_btn_atFilter);

		layoutFilterTypeAll = (RelativeLayout) mAlertDialog
				.findViewById(R.id.layoutForFilterTypeAll);
		layoutFilterTypeSocial = (RelativeLayout) mAlertDialog
				.findViewById(R.id.layoutForFilterTypeSocial);
		layoutFilterTypeSpecial = (RelativeLayout) mAlertDialog
				.findViewById(R.id.layoutForFilterTypeSpecial);
		layoutFilterWhatAll = (RelativeLayout) mAlertDialog
				.findViewById(R.id.layoutForFilterWhatAll);
		layoutFilterWhatContent = (RelativeLayout) mAlertDialog
				.findViewById(R.id.layoutForFilterWhatContent);
		layoutFilterWhatJustRing = (RelativeLayout) mAlertDialog
				.findViewById(R.id.layoutForFilterWhatJustRing);
		layoutFilterWhenAll = (RelativeLayout) mAlertDialog
				.findViewById(R.id.layoutForFilterWhenAll);
		layoutFilterWhenTmrw = (RelativeLayout) mAlertDialog
				.findViewById(R.id.layoutForFilterWhenTmrw);
		layoutFilterWhenToday = (RelativeLayout) mAlertDialog
				.findViewById(R.id.layoutForFilterWhenToday);
		layoutFilterWithall = (RelativeLayout) mAlertDialog
				.findViewById(R.id.layoutForFilterWithAll);
		layoutFilterWithBuddies = (RelativeLayout) mAlertDialog
				.findViewById(R.id.layoutForFilterWithBuddies);

		imageForFilterTypeAll = (ImageView) mAlertDialog
				.findViewById(R.id.imageForfilterTypeAll);
		imageForFilterTypeSocial = (ImageView) mAlertDialog
				.findViewById(R.id.imageForfilterTypeSocial);
		imageForFilterTypeSpecial = (ImageView) mAlertDialog
				.findViewById(R.id.imageForfilterTypeSpecial);

		imageForFilterWhatContent = (ImageView) mAlertDialog
				.findViewById(R.id.imageForfilterWhatContent);
		imageForFilterWhatJustRing = (ImageView) mAlertDialog
				.findViewById(R.id.imageForfilterWhatJustRing);
		imageForFilterWhatAll = (ImageView) mAlertDialog
				.findViewById(R.id.imageforFilterWhatAll);

		imageForFilterWhenAll = (ImageView) mAlertDialog
				.findViewById(R.id.imageForfilterWhenAll);
		imageForFilterWhenTmrw = (ImageView) mAlertDialog
				.findViewById(R.id.imageForfilterWhenTmrw);
		imageForFilterWhenToday = (ImageView) mAlertDialog
				.findViewById(R.id.imageForfilterWhenToday);

		imageForFilterWithAll = (ImageView) mAlertDialog
				.findViewById(R.id.imageForfilterWithAll);
		imageForFilterWithBuddies = (ImageView) mAlertDialog
				.findViewById(R.id.imageForfilterWithTmrw);

		tvForFilterTypeAll = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterTypeAll);
		tvForFilterTypeSocial = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterTypeSocial);
		tvForFilterTypeSpecial = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterTypeSpecial);

		tvForFilterTypeWhatAll = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterWhatAll);
		tvForFilterWhatContent = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterWhatContent);
		tvForFilterWhatJustRing = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterWhatJustRing);

		tvForFilterWhenAll = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterWhenAll);
		tvForFilterTypeWhenTmrw = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterWhenTmrw);
		tvForFilterWhenToday = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterWhenToday);

		tvForFilterWithAll = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterWithAll);
		tvForFilterWithBuddies = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterWithTmrw);


		tvForFilterTypeHeading1 = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterTypeHeading1);
		tvForFilterTypeHeading2 = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterTypeHeading2);
		tvForFilterTypeHeading3 = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterTypeHeading3);

		tvForFilterWhatHeading1 = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterWhatHeading1);
		tvForFilterWhatHeading2 = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterWhatHeading2);
		tvForFilterWhatHeading3 = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterWhatHeading3);

		tvForFilterWhenHeading1 = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterWhenHeading1);
		tvForFilterWhenHeading2 = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterWhenHeading2);
		tvForFilterWhenHeading3 = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterWhenHeading3);

		tvForFilterWithHeading1 = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterWithHeading1);
		tvForFilterWithHeading2 = (TextView) mAlertDialog
				.findViewById(R.id.tvForFilterWithHeading2);


		ImageView imageViewTutorial = (ImageView) mAlertDialog.findViewById(R.id.imageview_tutorial);
		imageViewTutorial.setVisibility(View.VISIBLE);
		imageViewTutorial.setOnClickListener(mTutorialListener);


		// The order matters here. Every group is cleared first, and then the current option values
		// are applied. This leaves exactly one row selected per group when each value matches a
		// known case, or none when it does not.
		unSelectFilteType();
		unSelectWhatType();
		unSelectWhenType();
		unSelectWithType();
		setAvailabilitySelected(mSearchHeaderOptions.getAvaialability());
		setCategorySelected(mSearchHeaderOptions.getCategory());
		setContentSelected(mSearchHeaderOptions.getContent());
		setTimeSelected(mSearchHeaderOptions.getTime());

		// Listeners are attached after the initial state is drawn, so restoring the selection
		// never runs onClick and never writes back to the options.
		layoutFilterTypeAll.setOnClickListener(this);
		layoutFilterTypeSocial.setOnClickListener(this);
		layoutFilterTypeSpecial.setOnClickListener(this);
		layoutFilterWhatAll.setOnClickListener(this);
		layoutFilterWhatContent.setOnClickListener(this);
		layoutFilterWhatJustRing.setOnClickListener(this);
		layoutFilterWhenAll.setOnClickListener(this);
		layoutFilterWhenTmrw.setOnClickListener(this);
		layoutFilterWhenToday.setOnClickListener(this);
		layoutFilterWithall.setOnClickListener(this);
		layoutFilterWithBuddies.setOnClickListener(this);

		isReset = false;

		// Apply does not copy any values, since each tap has already written them. It only closes
		// the dialog and reports positiveOnClick.
		mButtonPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				if (callback != null) {
					callback.positiveOnClick();
				}
			}
		});

		// The cross button is wired only when negativeButton is true. The back key still reaches
		// onCrossClick either way.
		if (negativeButton) {
			final TextView mButtonNegative = (TextView) mAlertDialog
					.findViewById(R.id.cross_btn_at_Filter);
			mButtonNegative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onCrossClick(callback);

				}
			});
		}

		mAlertDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				// The action is limited to ACTION_DOWN, or a null event, so that one back press
				// does not run onCrossClick twice through its UP event. Returning false leaves the
				// event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
					onCrossClick(callback);
				}

				return false;
			}
		});

		// If show() throws, the stack trace is printed and the method returns normally, with
		// mAlertDialog still set but not showing.
		try {
			mAlertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes any fragment already tagged "dialog" and adds the transaction to the back stack, so
	 * back pops the tutorial. It then shows a new TutorialDialogFragment under the same tag, which
	 * means repeated taps never stack two tutorials.
	 */
	private void showUserTutorialDialog(String type) {
		FragmentManager fragmentManager = mContext.getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment prev = fragmentManager.findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		TutorialDialogFragment newFragment = TutorialDialogFragment.newInstance(type);
		newFragment.show(ft, "dialog");
	}

	private View.OnClickListener mTutorialListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showUserTutorialDialog("ralberex_filters");
				}
			};

	// Closes the dialog when every filter is at its default; otherwise resets all filters first.
	private void onCrossClick(DialogActionCallback callback) {

		// The comparison ignores case and reads the adapter, not mSearchHeaderOptions, although
		// onClick keeps the two in step. For example, if the dialog opens with category "social",
		// the first press resets it, sets isReset and leaves the dialog open. A second press then
		// sees all four values as "any", dismisses the dialog and calls positiveOnClick. If the
		// dialog opens with all values at "any", one press dismisses it and calls negativeOnClick.
		if (adapter.getCategory().equalsIgnoreCase("any")
				&& adapter.getContent().equalsIgnoreCase(
				"any")
				&& adapter.getAvailability().equalsIgnoreCase(
				"any")
				&& adapter.getTime().equalsIgnoreCase(
				"any")) {
				mAlertDialog.dismiss();
				// After a reset, positiveOnClick is reported so the caller reloads with the
				// cleared filters. Without a reset nothing changed here, so negativeOnClick is
				// reported.
				if (isReset) {
					if (callback != null) {
						callback.positiveOnClick();
						return;
					}
				} else {
					if (callback != null) {
						callback.negativeOnClick();
						return;
					}
				}
		} else {
			// Clearing must come before selectAllDefaultValues, because that method only sets
			// selections and would otherwise leave the previous row in each group selected as
			// well.
			unSelectFilteType();
			unSelectWhatType();
			unSelectWhenType();
			unSelectWithType();
			selectAllDefaultValues();
			isReset = true;
		}
	}

	/**
	 * The page event is opened on each resume and closed on each pause using the stored id, so
	 * every visible period is tracked as its own event.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mEventId = createPageEvent("Explore_Filter");
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeEvent(mEventId);
	}

	/**
	 * Each case ignores a tap on a row that is already selected, which keeps the values unchanged
	 * and avoids redrawing. For example, tapping Today while Any is selected runs unSelectWhenType
	 * to clear all three time rows and hide their headings. It then selects the Today row, icon
	 * and label, shows heading 2, and sets the time to "today" in both the options and the
	 * adapter.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layoutForFilterTypeAll:
				if (!v.isSelected()) {
					unSelectFilteType();
					v.setSelected(true);
					imageForFilterTypeAll.setSelected(true);
					tvForFilterTypeAll.setSelected(true);
					tvForFilterTypeHeading1.setVisibility(View.VISIBLE);
					mSearchHeaderOptions.setCategory("any");
					adapter.setCategory("any");

				}
				break;
			case R.id.layoutForFilterTypeSocial:
				if (!v.isSelected()) {
					unSelectFilteType();
					v.setSelected(true);
					imageForFilterTypeSocial.setSelected(true);
					tvForFilterTypeSocial.setSelected(true);
					tvForFilterTypeHeading2.setVisibility(View.VISIBLE);
					mSearchHeaderOptions.setCategory("social");
					adapter.setCategory("social");
				}
				break;
			case R.id.layoutForFilterTypeSpecial:
				if (!v.isSelected()) {
					unSelectFilteType();
					v.setSelected(true);
					imageForFilterTypeSpecial.setSelected(true);
					tvForFilterTypeSpecial.setSelected(true);
					tvForFilterTypeHeading3.setVisibility(View.VISIBLE);
					mSearchHeaderOptions.setCategory("special");
					adapter.setCategory("special");
				}
				break;
			case R.id.layoutForFilterWhatAll:
				if (!v.isSelected()) {
					unSelectWhatType();
					v.setSelected(true);
					imageForFilterWhatAll.setSelected(true);
					tvForFilterTypeWhatAll.setSelected(true);
					tvForFilterWhatHeading1.setVisibility(View.VISIBLE);
					mSearchHeaderOptions.setContent("any");
					adapter.setContent("any");
				}
				break;
			case R.id.layoutForFilterWhatContent:
				if (!v.isSelected()) {
					unSelectWhatType();
					v.setSelected(true);
					imageForFilterWhatContent.setSelected(true);
					tvForFilterWhatContent.setSelected(true);
					tvForFilterWhatHeading2.setVisibility(View.VISIBLE);
					mSearchHeaderOptions.setContent("content");
					adapter.setContent("content");
				}
				break;
			case R.id.layoutForFilterWhatJustRing:
				if (!v.isSelected()) {
					unSelectWhatType();
					v.setSelected(true);
					imageForFilterWhatJustRing.setSelected(true);
					tvForFilterWhatJustRing.setSelected(true);
					tvForFilterWhatHeading3.setVisibility(View.VISIBLE);
					mSearchHeaderOptions.setContent("just ring");
					adapter.setContent("just ring");
				}
				break;
			case R.id.layoutForFilterWhenAll:
				if (!v.isSelected()) {
					unSelectWhenType();
					v.setSelected(true);
					imageForFilterWhenAll.setSelected(true);
					tvForFilterWhenAll.setSelected(true);
					tvForFilterWhenHeading1.setVisibility(View.VISIBLE);
					mSearchHeaderOptions.setTime("any");
					adapter.setTime("any");
				}
				break;
			case R.id.layoutForFilterWhenToday:
				if (!v.isSelected()) {
					unSelectWhenType();
					v.setSelected(true);
					imageForFilterWhenToday.setSelected(true);
					tvForFilterWhenToday.setSelected(true);
					tvForFilterWhenHeading2.setVisibility(View.VISIBLE);
					mSearchHeaderOptions.setTime("today");
					adapter.setTime("today");
				}
				break;
			case R.id.layoutForFilterWhenTmrw:
				if (!v.isSelected()) {
					unSelectWhenType();
					v.setSelected(true);
					imageForFilterWhenTmrw.setSelected(true);
					tvForFilterTypeWhenTmrw.setSelected(true);
					tvForFilterWhenHeading3.setVisibility(View.VISIBLE);
					mSearchHeaderOptions.setTime("tomorrow");
					adapter.setTime("tomorrow");
				}
				break;

			case R.id.layoutForFilterWithAll:
				if (!v.isSelected()) {
					unSelectWithType();
					v.setSelected(true);
					imageForFilterWithAll.setSelected(true);
					tvForFilterWithAll.setSelected(true);
					tvForFilterWithHeading1.setVisibility(View.VISIBLE);
					mSearchHeaderOptions.setAvaialability("any");
					adapter.setAvailability("any");
				}
				break;

			case R.id.layoutForFilterWithBuddies:
				if (!v.isSelected()) {
					unSelectWithType();
					v.setSelected(true);
					imageForFilterWithBuddies.setSelected(true);
					tvForFilterWithBuddies.setSelected(true);
					tvForFilterWithHeading2.setVisibility(View.VISIBLE);
					mSearchHeaderOptions.setAvaialability("buddies");
					adapter.setAvailability("buddies");
				}
				break;
			// The tutorial icon, Apply and cross views have their own listeners, so only the
			// eleven filter rows reach this switch.
			default:
				break;
		}
	}

	/**
	 * Clears the selected state of the category rows, labels and icons and hides their headings.
	 * INVISIBLE keeps the space the headings take up, so the layout does not shift when the
	 * selection moves.
	 */
	void unSelectFilteType() {
		layoutFilterTypeAll.setSelected(false);
		layoutFilterTypeSocial.setSelected(false);
		layoutFilterTypeSpecial.setSelected(false);

		tvForFilterTypeAll.setSelected(false);
		tvForFilterTypeSocial.setSelected(false);
		tvForFilterTypeSpecial.setSelected(false);

		imageForFilterTypeAll.setSelected(false);
		imageForFilterTypeSpecial.setSelected(false);
		imageForFilterTypeSocial.setSelected(false);

		tvForFilterTypeHeading1.setVisibility(View.INVISIBLE);
		tvForFilterTypeHeading2.setVisibility(View.INVISIBLE);
		tvForFilterTypeHeading3.setVisibility(View.INVISIBLE);
	}

	/**
	 * This is the time group. Its tomorrow label is held in tvForFilterTypeWhenTmrw, so a change
	 * to that label must use the field name as it stands.
	 */
	void unSelectWhenType() {
		layoutFilterWhenAll.setSelected(false);
		layoutFilterWhenTmrw.setSelected(false);
		layoutFilterWhenToday.setSelected(false);

		tvForFilterWhenAll.setSelected(false);
		tvForFilterWhenToday.setSelected(false);

		tvForFilterTypeWhenTmrw.setSelected(false);

		imageForFilterWhenAll.setSelected(false);
		imageForFilterWhenTmrw.setSelected(false);
		imageForFilterWhenToday.setSelected(false);

		tvForFilterWhenHeading1.setVisibility(View.INVISIBLE);
		tvForFilterWhenHeading3.setVisibility(View.INVISIBLE);
		tvForFilterWhenHeading2.setVisibility(View.INVISIBLE);

	}

	/**
	 * Clears the content group. The label for its "any" row is held in tvForFilterTypeWhatAll.
	 */
	void unSelectWhatType() {
		layoutFilterWhatAll.setSelected(false);
		layoutFilterWhatContent.setSelected(false);
		layoutFilterWhatJustRing.setSelected(false);

		tvForFilterWhatContent.setSelected(false);
		tvForFilterWhatJustRing.setSelected(false);

		tvForFilterTypeWhatAll.setSelected(false);
		imageForFilterWhatAll.setSelected(false);
		imageForFilterWhatContent.setSelected(false);
		imageForFilterWhatJustRing.setSelected(false);

		tvForFilterWhatHeading1.setVisibility(View.INVISIBLE);
		tvForFilterWhatHeading3.setVisibility(View.INVISIBLE);
		tvForFilterWhatHeading2.setVisibility(View.INVISIBLE);
	}

	/**
	 * Clears the availability group, which has only two rows and two headings.
	 */
	void unSelectWithType() {
		layoutFilterWithall.setSelected(false);
		layoutFilterWithBuddies.setSelected(false);

		tvForFilterWithAll.setSelected(false);
		tvForFilterWithBuddies.setSelected(false);

		imageForFilterWithAll.setSelected(false);
		imageForFilterWithBuddies.setSelected(false);

		tvForFilterWithHeading1.setVisibility(View.INVISIBLE);
		tvForFilterWithHeading2.setVisibility(View.INVISIBLE);
	}


	/**
	 * Marks "any" in all four groups and writes "any" into both the options and the adapter.
	 * Afterwards, the all-"any" check in onCrossClick passes on the next press. It does not clear
	 * anything itself, so the caller must clear the groups first.
	 */
	protected void selectAllDefaultValues() {

		layoutFilterWithall.setSelected(true);
		imageForFilterWithAll.setSelected(true);
		tvForFilterWithAll.setSelected(true);
		tvForFilterWithHeading1.setVisibility(View.VISIBLE);
		mSearchHeaderOptions.setAvaialability("any");
		adapter.setAvailability("any");

		layoutFilterWhatAll.setSelected(true);
		imageForFilterWhatAll.setSelected(true);
		tvForFilterTypeWhatAll.setSelected(true);
		tvForFilterWhatHeading1.setVisibility(View.VISIBLE);
		mSearchHeaderOptions.setContent("any");
		adapter.setContent("any");

		layoutFilterWhenAll.setSelected(true);
		imageForFilterWhenAll.setSelected(true);
		tvForFilterWhenAll.setSelected(true);
		tvForFilterWhenHeading1.setVisibility(View.VISIBLE);
		mSearchHeaderOptions.setTime("any");
		adapter.setTime("any");

		layoutFilterTypeAll.setSelected(true);
		imageForFilterTypeAll.setSelected(true);
		tvForFilterTypeAll.setSelected(true);
		tvForFilterTypeHeading1.setVisibility(View.VISIBLE);
		mSearchHeaderOptions.setCategory("any");
		adapter.setCategory("any");

	}

	/**
	 * Only updates the views and never writes to the options or the adapter. The switch is
	 * case-sensitive, so a value such as "Any" matches no case and leaves the group with nothing
	 * selected. A null value throws NullPointerException.
	 */
	void setCategorySelected(String category) {

		switch (category) {
			case "any":
				imageForFilterTypeAll.setSelected(true);
				layoutFilterTypeAll.setSelected(true);
				tvForFilterTypeAll.setSelected(true);
				tvForFilterTypeHeading1.setVisibility(View.VISIBLE);
				break;
			case "special":
				imageForFilterTypeSpecial.setSelected(true);
				layoutFilterTypeSpecial.setSelected(true);
				tvForFilterTypeSpecial.setSelected(true);
				tvForFilterTypeHeading3.setVisibility(View.VISIBLE);
				break;
			case "social":
				tvForFilterTypeSocial.setSelected(true);
				imageForFilterTypeSocial.setSelected(true);
				layoutFilterTypeSocial.setSelected(true);
				tvForFilterTypeHeading2.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * Maps "any" to heading 1, "today" to heading 2 and "tomorrow" to heading 3. This mapping must
	 * stay the same as in onClick, or reopening the dialog would show a different heading from the
	 * one the tap displayed.
	 */
	void setTimeSelected(String category) {
		switch (category) {
			case "any":
				imageForFilterWhenAll.setSelected(true);
				layoutFilterWhenAll.setSelected(true);
				tvForFilterWhenAll.setSelected(true);
				tvForFilterWhenHeading1.setVisibility(View.VISIBLE);
				break;
			case "tomorrow":
				imageForFilterWhenTmrw.setSelected(true);
				layoutFilterWhenTmrw.setSelected(true);
				tvForFilterTypeWhenTmrw.setSelected(true);
				tvForFilterWhenHeading3.setVisibility(View.VISIBLE);
				break;
			case "today":
				imageForFilterWhenToday.setSelected(true);
				layoutFilterWhenToday.setSelected(true);
				tvForFilterWhenToday.setSelected(true);
				tvForFilterWhenHeading2.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}


	/**
	 * Maps "any", "content" and "just ring" to headings 1 to 3. The strings must be spelled
	 * exactly as onClick stores them, including the space in "just ring".
	 */
	void setContentSelected(String category) {
		switch (category) {
			case "any":
				imageForFilterWhatAll.setSelected(true);
				layoutFilterWhatAll.setSelected(true);
				tvForFilterTypeWhatAll.setSelected(true);
				tvForFilterWhatHeading1.setVisibility(View.VISIBLE);
				break;
			case "content":
				imageForFilterWhatContent.setSelected(true);
				layoutFilterWhatContent.setSelected(true);
				tvForFilterWhatContent.setSelected(true);
				tvForFilterWhatHeading2.setVisibility(View.VISIBLE);
				break;
			case "just ring":
				imageForFilterWhatJustRing.setSelected(true);
				layoutFilterWhatJustRing.setSelected(true);
				tvForFilterWhatJustRing.setSelected(true);
				tvForFilterWhatHeading3.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * Maps "any" to heading 1 and "buddies" to heading 2. Any other value leaves the availability
	 * group with nothing selected.
	 */
	void setAvailabilitySelected(String category) {
		switch (category) {
			case "any":
				layoutFilterWithall.setSelected(true);
				imageForFilterWithAll.setSelected(true);
				tvForFilterWithAll.setSelected(true);
				tvForFilterWithHeading1.setVisibility(View.VISIBLE);
				break;
			case "buddies":
				imageForFilterWithBuddies.setSelected(true);
				tvForFilterWithBuddies.setSelected(true);
				layoutFilterWithBuddies.setSelected(true);
				tvForFilterWithHeading2.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}

	}
}
