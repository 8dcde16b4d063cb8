/*
 * Binds a list of RalberexNotification objects to the rows of a sticky-header list. Each row is
 * one inflated customlist_notification layout, reused through a ViewHolder kept in the view's tag.
 * getView chooses a rendering from the notification's type string, and for some types from its
 * modified type and count. It fills text and images, builds linked description text through
 * BaseActivity helpers, and uses updateViews to hide the optional sub-layouts before showing the
 * ones the row needs. Row taps are sent to the activity through one INotificationClicks callback
 * as the notification plus an action string. The chat-buddy picker keeps its selection in image
 * alpha values and the shared selectedUsers list.
 */
package com.ralberex.app.buzz;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.NonUnderlinedClickableSpan;
import com.ralberex.custom.stickylistview.StickyListHeadersAdapter;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexNotification;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SoundEffects;

import java.util.ArrayList;

/**
 * Extends BaseAdapter for the row views and implements StickyListHeadersAdapter for the header
 * callbacks at the end of the class. Rows are addressed by position only, because getItem and
 * getItemId return fixed values.
 */
public class NotificationsAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, RalberexConstants {
	/**
	 * Obtained once in the constructor from the activity's system service and used only to inflate
	 * new rows.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Supplies strings, colors, the image loader (through its app field), and the span, day and
	 * type helpers used in getView. It is also the Context for inflating the group-people images.
	 */
	private BaseActivity mActivity;
	/**
	 * Receives the action strings produced by row taps. The listeners in getView call it without a
	 * null check, so setViewClickListener must be called before the list can be tapped.
	 */
	private BaseActivity.INotificationClicks clickListener = null;
	/**
	 * Kept by reference from setData. getView also writes to its entries: it changes the count and
	 * modified type of accepted alarm requests.
	 */
	private ArrayList<RalberexNotification> notifications;
	/**
	 * Set by most description spans when they handle a tap, and read by the desc click listener,
	 * which then skips applyClickListener once and clears the flag. One flag serves all rows of
	 * the adapter.
	 */
	private boolean isHighlighted = false;
	/**
	 * Read for whenSelector and withSelector when the alarm toggle records a join event.
	 */
	private RalberexApplication ralberexApplication = null;
	private Resources resources;
	/**
	 * Holds the tick image of the chat_buddy_request row that was bound most recently.
	 */
	private ImageView acceptImage;
	/**
	 * Ids of group images that groupImageClickListener has toggled to full opacity. The list is
	 * shared by every chat row of the adapter and decides whether a row's tick is drawn at full or
	 * faded alpha.
	 */
	private ArrayList<String> selectedUsers = new ArrayList<String>();

	/**
	 * The cast of getApplicationContext requires the app's Application class to be
	 * RalberexApplication; otherwise construction throws ClassCastException.
	 */
	public NotificationsAdapter(BaseActivity activity) {

		mActivity = activity;
		resources = mActivity.getResources();
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ralberexApplication = (RalberexApplication) mActivity
				.getApplicationContext();

	}

	/**
	 * Method to update the data to list
	 * 
	 * @param notifications
	 */
	public void setData(ArrayList<RalberexNotification> notifications) {
		// No copy is made, so the adapter reads, and in getView writes, the caller's list.
		this.notifications = notifications;
		// Redraws the visible rows from the new list.
		notifyDataSetChanged();
	}

	/**
	 * Method to set view click listener to activity
	 * 
	 * @param clickListener
	 */
	public void setViewClickListener(
			BaseActivity.INotificationClicks clickListener) {

		// The listeners built in getView read this field when they are tapped, not when they are
		// bound, so replacing it takes effect for rows already on screen.
		this.clickListener = clickListener;

	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0, so the list can be attached before setData is
		// called.
		return notifications != null && notifications.size() > 0 ? notifications
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads rows straight from notifications instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	/**
	 * Builds or reuses a row, then redraws it fully from the notification at position. Read state,
	 * type-specific text and images, visible sub-layouts and every click listener are reset on
	 * each call, because a recycled view still carries the previous row's state.
	 */
	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			// Inflated without a parent. The holder built next caches the child lookups, so
			// recycled rows skip findViewById for these views.
			view = inflater.inflate(R.layout.customlist_notification, null);
			viewHolder = new ViewHolder();
			viewHolder.alarmLayout = (RelativeLayout) view
					.findViewById(R.id.alarm_layout);
			viewHolder.requestLayout = (LinearLayout) view
					.findViewById(R.id.frnd_req_layout);
			viewHolder.contentLayout = (RelativeLayout) view
					.findViewById(R.id.content);
			viewHolder.ralberexAlarmLayout = (RelativeLayout) view
					.findViewById(R.id.ralberex_alarm_req);
			viewHolder.frndrequestmorelayout = (RelativeLayout) view
					.findViewById(R.id.frnd_req_more_layout);
			viewHolder.alarminvitemorelayout = (RelativeLayout) view
					.findViewById(R.id.alarm_invite_more_layout);
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.info = (TextView) view.findViewById(R.id.info);
			viewHolder.desc = (TextView) view.findViewById(R.id.desc);
			viewHolder.alarmCreatorImageLayout = (LinearLayout) view
					.findViewById(R.id.alarm_creator_image_layout);
			viewHolder.alarmCreatorImage = (CircularImageView) view
					.findViewById(R.id.creator_image_alarm);
			viewHolder.alarmFreq = (TextView) view.findViewById(R.id.no_of_times);
			viewHolder.alarmContent = (LinearLayout) view
					.findViewById(R.id.alarm_content);
			viewHolder.toggleButton = (ImageView) view.findViewById(R.id.toggle);
			viewHolder.alarmTime = (TextView) view.findViewById(R.id.alarm_time);
			viewHolder.alarmDes = (TextView) view.findViewById(R.id.alarm_desc);
			viewHolder.alarmType = (TextView) view.findViewById(R.id.alarm_type);
			viewHolder.weekday = (TextView) view.findViewById(R.id.weekday);
			viewHolder.alarm_invite_more_text = (TextView) view
					.findViewById(R.id.no_of_invites);
			viewHolder.alarm_invite_line = view
					.findViewById(R.id.alarm_view_height);
			// accept and reject are looked up inside requestLayout, the area holding the buddy
			// request buttons, not in the whole row.
			viewHolder.accept = (TextView) viewHolder.requestLayout
					.findViewById(R.id.accept);
			viewHolder.reject = (TextView) viewHolder.requestLayout
					.findViewById(R.id.reject);
			viewHolder.frnd_request_more_text = (TextView) view
					.findViewById(R.id.no_of_requests);
			viewHolder.frnd_req_line = view.findViewById(R.id.frnd_req_view);
			// The holder travels with the view as its tag and is read back in the else branch when
			// the view is recycled.
			view.setTag(viewHolder);

		} else
			viewHolder = (ViewHolder) view.getTag();
		// Assumes setData has supplied a list that covers position. When the entry itself is null,
		// the view is returned without being redrawn.
		final RalberexNotification notification = notifications.get(position);
		if (notification != null) {
			// Only the first user of the notification drives the row. A notification with an empty
			// user list goes to the else branch at the end, which hides the sub-layouts and clears
			// the listeners.
			RalberexUser ralberexUser = (notification.getRalberexUsers().size() > 0) ? notification
					.getRalberexUsers().get(0) : null;
			if (ralberexUser != null) {
				// Rows whose read status equals yes, ignoring case, get a transparent background;
				// any other value gets the buddy_pic_color background.
				if (notification.getReadStatus().equalsIgnoreCase("yes")) {
					view.setBackgroundColor(resources
							.getColor(android.R.color.transparent));
				} else {
					view.setBackgroundColor(resources
							.getColor(R.color.buddy_pic_color));
				}

				final String notificationType = notification.getType();
				LogUtils.infoMsg("notificationType " + notificationType
						+ " position  " + position);
				// These four views are looked up on every bind instead of when the holder is
				// built. On a view that has only shown rows without a user they stay null, which
				// is why the else branch checks profileImage.
				viewHolder.specialImage = (CircularImageView) view
						.findViewById(R.id.special_image);
				viewHolder.profileImage = (CircularImageView) view
						.findViewById(R.id.user_image);
				viewHolder.creatorImage = (CircularImageView) view
						.findViewById(R.id.creator_image);
				viewHolder.ralberexImage = (ImageView) view
						.findViewById(R.id.ralberex_image);

				// Re-enables the views and restores visibility first. alarm_invite_request and
				// chat_buddy_request disable the row, and alarm_lastword swaps the profile image
				// for the creator and alarm images; a recycled view would otherwise keep that
				// state.
				viewHolder.profileImage.setEnabled(true);
				viewHolder.name.setEnabled(true);
				viewHolder.info.setEnabled(true);
				view.setEnabled(true);
				viewHolder.creatorImage.setVisibility(View.GONE);
				viewHolder.ralberexImage.setVisibility(View.GONE);
				viewHolder.profileImage.setVisibility(View.VISIBLE);
				if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
					viewHolder.specialImage.setVisibility(View.VISIBLE);
				} else {
					viewHolder.specialImage.setVisibility(View.GONE);
				}
				viewHolder.name.setText(ralberexUser.getName());
				// Any gender other than male, ignoring case, gets the female placeholder. It is
				// set as the background of both images, beneath any photo loaded from a URL.
				if (ralberexUser.getGender().equalsIgnoreCase("male")) {
					viewHolder.profileImage.setBackgroundResource(R.drawable.male);
					viewHolder.creatorImage.setBackgroundResource(R.drawable.male);
				} else {
					viewHolder.profileImage.setBackgroundResource(R.drawable.female);
					viewHolder.creatorImage.setBackgroundResource(R.drawable.female);
				}

				// groupText and groupTextPeople feed the grouped-name spans of several cases. With
				// count 3, groupText is group_text formatted with the user's name, and
				// groupTextPeople is group_text_people formatted with 3. With count 0, groupText
				// is the name plus a space and groupTextPeople stays empty.
				String groupText = "";
				String groupTextPeople = "";
				if (notification.getCount() > 0) {
					groupText = mActivity.getString(R.string.group_text,
							ralberexUser.getName());
					groupTextPeople = mActivity.getString(
							R.string.group_text_people,
							notification.getCount());
				} else {
					groupText = ralberexUser.getName() + " ";
				}
				// A switch on a String compares with equals, so type matching here is
				// case-sensitive, and a null type throws NullPointerException. Types not listed
				// fall to default and keep only the common setup above.
				switch (notificationType) {

				// buddy_request has three forms, chosen by modified type. static_buddy shows a
				// summary that links to all pending requests. now_buddy shows a request that is
				// already a buddy. Any other value shows accept and reject buttons.
				case "buddy_request":
					viewHolder.profileImage.setImageUrl(ralberexUser
							.getImageThumbPath(), mActivity.app
							.getImageLoader());
					if (notification.getModifiedType().length() > 0
							&& notification.getModifiedType().equalsIgnoreCase(
									"static_buddy")) {
						// The summary form hides the special badge and replaces the user's
						// thumbnail with an empty URL over the invite_buddies background.
						viewHolder.specialImage.setVisibility(View.GONE);
						viewHolder.profileImage
								.setBackgroundResource(R.drawable.invite_buddies);
						viewHolder.profileImage.setImageUrl("",
								mActivity.app.getImageLoader());
						updateViews(viewHolder, null);
						viewHolder.info.setText(RalberexAlarmUtils.getCommentTime(
								notification.getNotifiedDate(),
								mActivity));
						viewHolder.name.setText(mActivity
								.getString(R.string.buddy_request));
						// The summary counts this request plus the grouped ones. Count 2 gives
						// new_pending_requests formatted with 3. The see_all text and a blue span
						// are passed to setSpanBetweenTokens.
						CharSequence descText = mActivity
								.setSpanBetweenTokens(
										mActivity
										.getString(R.string.new_pending_requests,
												(notification.getCount() + 1)),
										mActivity.getString(R.string.see_all),
										new NonUnderlinedClickableSpan(
												mActivity.getBlueColor()) {
											@Override
											public void onClick(View widget) {
												// Marks the tap as handled by the span, so the desc
												// click listener does not also run
												// applyClickListener for it.
												isHighlighted = true;
												clickListener
														.onNotificationClick(
																notification,
																"buddy_request",
																"");

											}

										});
						viewHolder.desc.setText(descText);

					} else if (notification.getModifiedType().length() > 0
							&& notification.getModifiedType().equalsIgnoreCase(
									"now_buddy")) {
						updateViews(viewHolder, null);
						// More than one mutual buddy uses the plural string. Both 0 and 1 use
						// one_mutal_buddies_count. The same rule repeats in the other cases below.
						if (notification.getMutBuddiesCnt() > 1)
							viewHolder.info
									.setText(mActivity.getString(
											R.string.mutal_buddies_count,
											notification.getMutBuddiesCnt()));
						else
							viewHolder.info
									.setText(mActivity
											.getString(
													R.string.one_mutal_buddies_count,
													notification
															.getMutBuddiesCnt()));
						viewHolder.desc.setText(mActivity
								.getString(R.string.now_buddy));

						// pendingCount plus one equals count again, so the summary shows the raw
						// count. Count 2 shows 2 pending. Count 0 gives -1 + 1 = 0, so the block
						// is skipped and the more-requests layout stays hidden as updateViews left
						// it.
						final int pendingCount = notification.getCount() - 1;
						CharSequence descText = mActivity
								.setSpanBetweenTokens(
										mActivity
										.getString(R.string.new_pending_requests,
												(pendingCount + 1)),
										mActivity.getString(R.string.see_all),
										new NonUnderlinedClickableSpan(
												mActivity.getBlueColor()) {
											@Override
											public void onClick(View widget) {
												isHighlighted = true;
												clickListener
														.onNotificationClick(
																notification,
																"buddy_request",
																"");

											}

										});
						if ((pendingCount + 1) > 0) {
							viewHolder.frndrequestmorelayout
									.setVisibility(View.VISIBLE);
							viewHolder.frnd_request_more_text.setText(descText);
							viewHolder.frnd_request_more_text
									.setVisibility(View.VISIBLE);
							// In this form the divider above the summary text is hidden.
							viewHolder.frnd_req_line.setVisibility(View.GONE);

						}
					}

					else {
						// Only the accept/reject area is made visible. Both buttons get new
						// listeners on every bind, so they report the notification the recycled
						// row now shows.
						updateViews(viewHolder, viewHolder.requestLayout);
						if (notification.getMutBuddiesCnt() > 1)
							viewHolder.info
									.setText(mActivity.getString(
											R.string.mutal_buddies_count,
											notification.getMutBuddiesCnt()));
						else
							viewHolder.info
									.setText(mActivity
											.getString(
													R.string.one_mutal_buddies_count,
													notification
															.getMutBuddiesCnt()));
						viewHolder.desc
								.setText(mActivity
										.getString(R.string.want_to_be_buddy));
						viewHolder.accept
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										clickListener.onNotificationClick(
												notification, "approve", "");

									}
								});
						viewHolder.reject
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										clickListener.onNotificationClick(
												notification, "reject", "");

									}
								});

						// With other requests grouped in, the more-requests layout appears below
						// the buttons. Count 1 shows 2 pending, this one included.
						if (notification.getCount() > 0) {

							viewHolder.frndrequestmorelayout
									.setVisibility(View.VISIBLE);
							CharSequence descText = mActivity
									.setSpanBetweenTokens(
											mActivity
											.getString(R.string.new_pending_requests,
													(notification.getCount() + 1)),
													mActivity.getString(R.string.see_all),
													new NonUnderlinedClickableSpan(
															mActivity.getBlueColor()) {
														@Override
														public void onClick(View widget) {
															isHighlighted = true;
															clickListener
															.onNotificationClick(
																	notification,
																	"buddy_request",
																	"");

														}

													});
							viewHolder.frnd_request_more_text.setText(descText);
							if (notification.getModifiedType().length() > 0
									&& notification.getModifiedType().equals(
											"now_buddy")) {
								viewHolder.frnd_req_line.setVisibility(View.GONE);
							} else {
								viewHolder.frnd_req_line
										.setVisibility(View.VISIBLE);
							}

						}
					}

					break;
				case "now_buddy":
					// A grouped now_buddy row shows the comment time and linked names. A single
					// one shows the mutual buddy count, a plain sentence and the user's photo.
					if (notification.getCount() > 0) {
						updateViews(viewHolder, null);
						viewHolder.info.setText(RalberexAlarmUtils.getCommentTime(
								notification.getNotifiedDate(),
								mActivity));

						mActivity.getSpannableTextView(viewHolder.desc);
						CharSequence buddyName = "";
						CharSequence buddynameCount = "";
						if (ralberexUser != null) {
							// buddyName links the user's name inside ralberex_comment_notification
							// formatted with groupText, and a tap reports profile_visit.
							// buddynameCount does the same for groupTextPeople and reports
							// now_buddy.
							buddyName = mActivity.setSpanBetweenTokens(
									mActivity.getString(
											R.string.ralberex_comment_notification,
											groupText),
											ralberexUser.getName(),
											new NonUnderlinedClickableSpan(mActivity
													.getBlueColor()) {
												@Override
												public void onClick(View widget) {

													clickListener
													.onNotificationClick(
															notification,
															"profile_visit",
															"");

												}

											});

						}

						if (notification.getCount() > 0) {
							buddynameCount = mActivity
									.setSpanBetweenTokens(
											mActivity
											.getString(R.string.ralberex_comment_notification,
													groupTextPeople),
													groupTextPeople,
													new NonUnderlinedClickableSpan(
															mActivity.getBlueColor()) {
														@Override
														public void onClick(View widget) {

															clickListener
															.onNotificationClick(
																	notification,
																	"now_buddy",
																	"");
														}
													});
						}

						viewHolder.name.setText(ralberexUser.getName());
						// The description starts with the left-to-right mark U+200E, and the
						// linked parts are appended after it, so the text opens with a
						// left-to-right character whatever script the name uses.
						viewHolder.desc.setText("\u200E");
						viewHolder.desc.append(buddyName);
						viewHolder.desc.append(buddynameCount);
						if (notification.getCount() > 0) {
							viewHolder.desc.append(mActivity
									.getString(R.string.now_buddy_more));
						} else {
							viewHolder.desc.append(mActivity
									.getString(R.string.now_buddy));
						}

						viewHolder.profileImage.setImageUrl(ralberexUser
								.getImageThumbPath(), mActivity.app
								.getImageLoader());
					} else {

						updateViews(viewHolder, null);
						if (notification.getMutBuddiesCnt() > 1)
							viewHolder.info
									.setText(mActivity.getString(
											R.string.mutal_buddies_count,
											notification.getMutBuddiesCnt()));
						else
							viewHolder.info
									.setText(mActivity
											.getString(
													R.string.one_mutal_buddies_count,
													notification
															.getMutBuddiesCnt()));
						viewHolder.desc.setText(mActivity
								.getString(R.string.now_buddy));

						viewHolder.profileImage.setImageUrl(ralberexUser
								.getImageThumbPath(), mActivity.app
								.getImageLoader());

					}
					break;
				case "buddy_accepted":
					// Grouped buddy_accepted rows are built like grouped now_buddy rows, with
					// has_accepted_buddy texts. The people span reports buddy_acceptance.
					if (notification.getCount() > 0) {
						updateViews(viewHolder, null);
						viewHolder.info.setText(RalberexAlarmUtils.getCommentTime(
								notification.getNotifiedDate(),
								mActivity));

						mActivity.getSpannableTextView(viewHolder.desc);
						CharSequence acceptName = "";
						CharSequence acceptCount = "";
						if (ralberexUser != null) {
							acceptName = mActivity.setSpanBetweenTokens(
									mActivity.getString(
											R.string.ralberex_comment_notification,
											groupText),
											ralberexUser.getName(),
											new NonUnderlinedClickableSpan(mActivity
													.getBlueColor()) {
												@Override
												public void onClick(View widget) {

													clickListener
													.onNotificationClick(
															notification,
															"profile_visit",
															"");

												}

											});

						}

						if (notification.getCount() > 0) {
							acceptCount = mActivity
									.setSpanBetweenTokens(
											mActivity
											.getString(R.string.ralberex_comment_notification,
													groupTextPeople),
													groupTextPeople,
													new NonUnderlinedClickableSpan(
															mActivity.getBlueColor()) {
														@Override
														public void onClick(View widget) {

															clickListener
															.onNotificationClick(
																	notification,
																	"buddy_acceptance",
																	"");
														}
													});
						}

						viewHolder.name.setText(ralberexUser.getName());
						viewHolder.desc.setText("\u200E");
						viewHolder.desc.append(acceptName);
						viewHolder.desc.append(acceptCount);
						if (notification.getCount() > 0) {
							viewHolder.desc.append(mActivity
									.getString(R.string.has_accepted_buddy_more));
						} else {
							viewHolder.desc.append(mActivity
									.getString(R.string.has_accepted_buddy));
						}

						viewHolder.profileImage.setImageUrl(ralberexUser
								.getImageThumbPath(), mActivity.app
								.getImageLoader());

					} else {

						updateViews(viewHolder, null);
						if (notification.getMutBuddiesCnt() > 1)
							viewHolder.info
									.setText(mActivity.getString(
											R.string.mutal_buddies_count,
											notification.getMutBuddiesCnt()));
						else
							viewHolder.info
									.setText(mActivity
											.getString(
													R.string.one_mutal_buddies_count,
													notification
															.getMutBuddiesCnt()));
						viewHolder.desc.setText(mActivity
								.getString(R.string.has_accepted_buddy));

						viewHolder.profileImage.setImageUrl(ralberexUser
								.getImageThumbPath(), mActivity.app
								.getImageLoader());

					}
					break;
				case "review_add":
					// Built like buddy_accepted, but both forms end in reviews_your_profile. In
					// the grouped form the people span reports review_add.
					if (notification.getCount() > 0) {
						updateViews(viewHolder, null);
						viewHolder.info.setText(RalberexAlarmUtils.getCommentTime(
								notification.getNotifiedDate(),
								mActivity));

						mActivity.getSpannableTextView(viewHolder.desc);
						CharSequence acceptName = "";
						CharSequence acceptCount = "";
						if (ralberexUser != null) {
							acceptName = mActivity.setSpanBetweenTokens(
									mActivity.getString(
											R.string.ralberex_comment_notification,
											groupText),
											ralberexUser.getName(),
											new NonUnderlinedClickableSpan(mActivity
													.getBlueColor()) {
												@Override
												public void onClick(View widget) {

													clickListener
													.onNotificationClick(
															notification,
															"profile_visit",
															"");

												}

											});

						}

						if (notification.getCount() > 0) {
							acceptCount = mActivity
									.setSpanBetweenTokens(
											mActivity
											.getString(R.string.ralberex_comment_notification,
													groupTextPeople),
													groupTextPeople,
													new NonUnderlinedClickableSpan(
															mActivity.getBlueColor()) {
														@Override
														public void onClick(View widget) {

															clickListener
															.onNotificationClick(
																	notification,
																	"review_add",
																	"");
														}
													});
						}

						viewHolder.name.setText(ralberexUser.getName());
						viewHolder.desc.setText("\u200E");
						viewHolder.desc.append(acceptName);
						viewHolder.desc.append(acceptCount);

						viewHolder.desc.append(mActivity
								.getString(R.string.reviews_your_profile));

						viewHolder.profileImage.setImageUrl(ralberexUser
								.getImageThumbPath(), mActivity.app
								.getImageLoader());

					} else {

						updateViews(viewHolder, null);
						if (notification.getMutBuddiesCnt() > 1)
							viewHolder.info
									.setText(mActivity.getString(
											R.string.mutal_buddies_count,
											notification.getMutBuddiesCnt()));
						else
							viewHolder.info
									.setText(mActivity
											.getString(
													R.string.one_mutal_buddies_count,
													notification
															.getMutBuddiesCnt()));
						viewHolder.desc.setText(mActivity
								.getString(R.string.reviews_your_profile));

						viewHolder.profileImage.setImageUrl(ralberexUser
								.getImageThumbPath(), mActivity.app
								.getImageLoader());

					}
					break;

				// A single-form row: mutual buddy count, the gave_a_boost text and the user's
				// photo.
				case "pic_boost":
					updateViews(viewHolder, null);
					if (notification.getMutBuddiesCnt() > 1)
						viewHolder.info
								.setText(mActivity.getString(
										R.string.mutal_buddies_count,
										notification.getMutBuddiesCnt()));
					else
						viewHolder.info
								.setText(mActivity.getString(
										R.string.one_mutal_buddies_count,
										notification.getMutBuddiesCnt()));
					viewHolder.desc.setText(mActivity
							.getString(R.string.gave_a_boost));

					viewHolder.profileImage.setImageUrl(ralberexUser
							.getImageThumbPath(), mActivity.app
							.getImageLoader());

					break;
				case "alarm_invite_request":
					// The row, photo, name and info are disabled, and the world drawable stands in
					// for the photo. These flags are turned back on at the top of the next bind.
					viewHolder.profileImage.setEnabled(false);
					viewHolder.name.setEnabled(false);
					viewHolder.info.setEnabled(false);
					view.setEnabled(false);
					viewHolder.name
							.setText(mActivity.getString(R.string.ralberex_request));
					viewHolder.profileImage
							.setBackgroundResource(R.drawable.worldwide_blue);
					viewHolder.profileImage
							.setImageResource(R.drawable.worldwide_blue);

					updateViews(viewHolder, null);
					if (notification.getMutBuddiesCnt() > 1)
						viewHolder.info
								.setText(mActivity.getString(
										R.string.mutal_buddies_count,
										notification.getMutBuddiesCnt()));
					else
						viewHolder.info
								.setText(mActivity.getString(
										R.string.one_mutal_buddies_count,
										notification.getMutBuddiesCnt()));

					mActivity.getSpannableTextView(viewHolder.desc);
					CharSequence sequence = "";
					if (notification.getRalberexAlarm() != null
							&& notification.getRalberexAlarm().getName() != null) {
						// The alarm name is passed as the linked token inside
						// ralberex_alarm_invite_request formatted with that same name. A tap
						// reports alarm_request.
						sequence = mActivity
								.setSpanBetweenTokens(
										mActivity
										.getString(
												R.string.ralberex_alarm_invite_request,
												notification.getRalberexAlarm()
												.getName()),
												notification.getRalberexAlarm().getName(),
												new NonUnderlinedClickableSpan(mActivity
														.getBlueColor()) {
													@Override
													public void onClick(View widget) {
														isHighlighted = true;
														clickListener
														.onNotificationClick(
																notification,
																"alarm_request",
																"");

													}

												});

						viewHolder.desc.setText(sequence);
					}

					viewHolder.profileImage.setImageUrl(ralberexUser
							.getImageThumbPath(), mActivity.app
							.getImageLoader());

					break;
				// Links the alarm name inside ralberex_notification_accept; a tap reports
				// comment_on_alarm.
				case "alarm_invite_accepted":
					updateViews(viewHolder, null);

					if (notification.getMutBuddiesCnt() > 1)
						viewHolder.info
								.setText(mActivity.getString(
										R.string.mutal_buddies_count,
										notification.getMutBuddiesCnt()));
					else
						viewHolder.info
								.setText(mActivity.getString(
										R.string.one_mutal_buddies_count,
										notification.getMutBuddiesCnt()));
					mActivity.getSpannableTextView(viewHolder.desc);
					if (notification.getRalberexAlarm() != null
							&& notification.getRalberexAlarm().getName() != null) {
						CharSequence ralberexName = mActivity
								.setSpanBetweenTokens(
										mActivity
										.getString(
												R.string.ralberex_notification_accept,
												notification.getRalberexAlarm()
												.getName()),
												notification.getRalberexAlarm().getName(),
												new NonUnderlinedClickableSpan(mActivity
														.getBlueColor()) {
													@Override
													public void onClick(View widget) {

														isHighlighted = true;
														clickListener
														.onNotificationClick(
																notification,
																"comment_on_alarm",
																"");

													}

												});

						viewHolder.desc.setText(ralberexName);
					}

					viewHolder.profileImage.setImageUrl(ralberexUser
							.getImageThumbPath(), mActivity.app
							.getImageLoader());

					break;

				// A plain row: comment time, birthday text and the user's photo.
				case "birthday":
					updateViews(viewHolder, null);
					viewHolder.info.setText(RalberexAlarmUtils.getCommentTime(
							notification.getNotifiedDate(),
							mActivity));
					viewHolder.desc.setText(mActivity
							.getString(R.string.ralberex_birthday));

					viewHolder.profileImage.setImageUrl(ralberexUser
							.getImageThumbPath(), mActivity.app
							.getImageLoader());

					break;
				// All three spans need the alarm and its name. They are appended in the order
				// user, other people, alarm sentence after the left-to-right mark. The row's title
				// becomes the alarm name instead of the user name.
				case "comment_on_alarm":
					updateViews(viewHolder, null);
					viewHolder.info.setText(RalberexAlarmUtils.getCommentTime(
							notification.getNotifiedDate(),
							mActivity));
					mActivity.getSpannableTextView(viewHolder.desc);

					CharSequence sequence1 = "";
					CharSequence groupComment = "";
					CharSequence groupPeopleComment = "";
					if (notification.getRalberexAlarm() != null
							&& notification.getRalberexAlarm().getName() != null) {
						sequence1 = mActivity
								.setSpanBetweenTokens(
										mActivity
										.getString(
												R.string.has_commented_alarm,
												notification.getRalberexAlarm()
												.getName()),
												notification.getRalberexAlarm().getName(),
												new NonUnderlinedClickableSpan(mActivity
														.getBlueColor()) {
													@Override
													public void onClick(View widget) {
														isHighlighted = true;
														clickListener
														.onNotificationClick(
																notification,
																"comment_on_alarm",
																"");

													}

												});
					}

					if (notification.getRalberexAlarm() != null
							&& notification.getRalberexAlarm().getName() != null) {
						groupComment = mActivity
								.setSpanBetweenTokens(
										mActivity
										.getString(R.string.ralberex_comment_notification,
												groupText),
												ralberexUser.getName(),
												new NonUnderlinedClickableSpan(mActivity
														.getBlueColor()) {
													@Override
													public void onClick(View widget) {
														isHighlighted = true;
														clickListener
														.onNotificationClick(
																notification,
																"profile_visit",
																"");
													}

												});
					}

					if (notification.getRalberexAlarm() != null
							&& notification.getRalberexAlarm().getName() != null) {
						groupPeopleComment = mActivity
								.setSpanBetweenTokens(
										mActivity
										.getString(R.string.ralberex_comment_notification,
												groupTextPeople),
												groupTextPeople,
												new NonUnderlinedClickableSpan(mActivity
														.getBlueColor()) {
													@Override
													public void onClick(View widget) {
														isHighlighted = true;
														clickListener
														.onNotificationClick(
																notification,
																"comment_on_alarm",
																"");

													}
												});
					}

					if (notification.getRalberexAlarm() != null)
						viewHolder.name.setText(notification.getRalberexAlarm()
								.getName());

					viewHolder.desc.setText("\u200E");
					viewHolder.desc.append(groupComment);
					viewHolder.desc.append(groupPeopleComment);
					viewHolder.desc.append(sequence1);

					// checkIsShyBird may change the title and swap the background for a shy-bird
					// drawable. When it returns true, the photo URL is set to empty instead of the
					// user's thumbnail.
					if (!checkIsShyBird(notification.getRalberexAlarm(),
							viewHolder.profileImage, viewHolder.name,
							ralberexUser, viewHolder.specialImage)) {
						viewHolder.profileImage.setImageUrl(ralberexUser
								.getImageThumbPath(), mActivity.app
								.getImageLoader());
					} else {
						viewHolder.profileImage.setImageUrl("", mActivity.app
								.getImageLoader());
					}

					break;

				// Works like comment_on_alarm but uses notification_join. The people span reports
				// joined_users. There is no leading mark: desc is set to the user span and the
				// others are appended to it.
				case "alarm_accepted":
					updateViews(viewHolder, null);
					RalberexAlarm alarmAccepted = notification.getRalberexAlarm();
					viewHolder.info.setText(RalberexAlarmUtils.getCommentTime(
							notification.getNotifiedDate(),
							mActivity));

					CharSequence ralberexName = "";
					CharSequence group = "";
					CharSequence groupPeople = "";
					mActivity.getSpannableTextView(viewHolder.desc);
					if (alarmAccepted != null)
						viewHolder.name.setText(alarmAccepted.getName());

					if (alarmAccepted != null
							&& alarmAccepted.getName() != null) {
						ralberexName = mActivity.setSpanBetweenTokens(
								mActivity.getString(R.string.notification_join,
										alarmAccepted.getName()),
										alarmAccepted.getName(),
										new NonUnderlinedClickableSpan(mActivity
												.getBlueColor()) {
											@Override
											public void onClick(View widget) {
												isHighlighted = true;
												clickListener
												.onNotificationClick(
														notification,
														"comment_on_alarm",
														"");

											}

										});
					}

					if (alarmAccepted != null
							&& alarmAccepted.getName() != null) {
						group = mActivity.setSpanBetweenTokens(mActivity
								.getString(R.string.ralberex_comment_notification,
										groupText), ralberexUser.getName(),
										new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
											@Override
											public void onClick(View widget) {
												isHighlighted = true;
												clickListener.onNotificationClick(
														notification, "profile_visit", "");

											}
										});

					}

					if (alarmAccepted != null
							&& alarmAccepted.getName() != null) {
						groupPeople = mActivity.setSpanBetweenTokens(mActivity
								.getString(R.string.ralberex_comment_notification,
										groupTextPeople), groupTextPeople,
										new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
											@Override
											public void onClick(View widget) {
												isHighlighted = true;
												clickListener.onNotificationClick(
														notification, "joined_users", "");
											}
										});

					}
					viewHolder.desc.setText(group);
					viewHolder.desc.append(groupPeople);
					viewHolder.desc.append(ralberexName);

					if (!checkIsShyBird(notification.getRalberexAlarm(),
							viewHolder.profileImage, viewHolder.name,
							ralberexUser, viewHolder.specialImage)) {
						viewHolder.profileImage.setImageUrl(ralberexUser
								.getImageThumbPath(), mActivity.app
								.getImageLoader());
					} else {
						viewHolder.profileImage.setImageUrl("", mActivity.app
								.getImageLoader());
					}

					break;

				// alarm_request has three forms. static_alarm is a summary of pending invites,
				// alarm_invite_accepted is a joined invite, and any other modified type shows the
				// full alarm card with a join toggle.
				case "alarm_request":
					if (notification.getModifiedType().length() > 0
							&& notification.getModifiedType().equals(
									"static_alarm")) {
						updateViews(viewHolder, null);
						// Count 4 gives new_pending_invites formatted with 5, because this invite
						// is counted too.
						CharSequence descText = mActivity
								.setSpanBetweenTokens(
										mActivity
										.getString(R.string.new_pending_invites,
												(notification.getCount() + 1)),
												mActivity.getString(R.string.see_all),
												new NonUnderlinedClickableSpan(
														mActivity.getBlueColor()) {
													@Override
													public void onClick(
															View widget) {
														isHighlighted = true;
														clickListener
														.onNotificationClick(
																notification,
																"alarm_request",
																"");

													}

												});
						viewHolder.desc.setText(descText);
					} else if (notification.getModifiedType().length() > 0
							&& notification.getModifiedType().equals(
									"alarm_invite_accepted")) {
						updateViews(viewHolder, null);

						if (notification.getMutBuddiesCnt() > 1)
							viewHolder.info
									.setText(mActivity.getString(
											R.string.mutal_buddies_count,
											notification.getMutBuddiesCnt()));
						else
							viewHolder.info
									.setText(mActivity
											.getString(
													R.string.one_mutal_buddies_count,
													notification
															.getMutBuddiesCnt()));
						mActivity.getSpannableTextView(viewHolder.desc);
						if (notification.getRalberexAlarm() != null
								&& notification.getRalberexAlarm().getName() != null) {
							CharSequence ralberexName1 = mActivity
									.setSpanBetweenTokens(
											mActivity
											.getString(
													R.string.ralberex_notification_accept,
													notification.getRalberexAlarm()
													.getName()),
													notification.getRalberexAlarm().getName(),
													new NonUnderlinedClickableSpan(mActivity
															.getBlueColor()) {
														@Override
														public void onClick(
																View widget) {

															isHighlighted = true;
															clickListener
															.onNotificationClick(
																	notification,
																	"comment_on_alarm",
																	"");

														}

													});

							viewHolder.desc.setText(ralberexName1);
						}
						viewHolder.profileImage.setImageUrl(ralberexUser
								.getImageThumbPath(), mActivity.app
								.getImageLoader());
					} else {

						// Shows the alarm card layout. When the notification has no alarm, the
						// else at the end of this block hides the card again.
						updateViews(viewHolder, viewHolder.alarmLayout);

						RalberexAlarm ralberexAlarm = notification
								.getRalberexAlarm();

						if (ralberexAlarm != null) {
							RalberexUser creater = null;
							// If several group users are marked as creator, the last one wins.
							// With none, the creator image layout is made invisible but keeps its
							// space.
							for (int i = 0; i < ralberexAlarm.getGroupUsersList()
									.size(); i++) {
								RalberexUser user = ralberexAlarm.getGroupUsersList()
										.get(i);
								if (user.isCreator().equalsIgnoreCase("yes")) {
									creater = user;
								}
							}

							if (creater != null) {
								if (creater.getGender().equalsIgnoreCase("male")) {
									viewHolder.alarmCreatorImage
									.setBackgroundResource(R.drawable.male);
								} else {
									viewHolder.alarmCreatorImage
									.setBackgroundResource(R.drawable.female);
								}
								viewHolder.alarmCreatorImageLayout
								.setVisibility(View.VISIBLE);
								viewHolder.alarmCreatorImage.setImageUrl(creater
										.getImageThumbPath(),
										mActivity.app.getImageLoader());
							} else {
								viewHolder.alarmCreatorImageLayout
								.setVisibility(View.INVISIBLE);

							}
							// Logs the alarm's fields at error level on every bind of this form.
							LogUtils.errorMsg(ralberexAlarm.getAlarmId() + "  "
									+ ralberexAlarm.getNextAlarmDate() + "  "
									+ ralberexAlarm.getMessage() + "  "
									+ ralberexAlarm.getCategory() + "  "
									+ ralberexAlarm.getUserName() + " "
									+ ralberexAlarm.getCreatedBy()
									+ " modification type =="
									+ notification.getModifiedType());

							// The time is formatted in the device's 12 or 24 hour setting.
							viewHolder.alarmTime
							.setText(RalberexAlarmUtils.alarmTime(
									ralberexAlarm.getNextAlarmDate(),
									DateFormat
									.is24HourFormat(mActivity)));
							viewHolder.alarmDes.setText(ralberexAlarm.getName());

							mActivity.setWeekDay(ralberexAlarm,
									viewHolder.weekday, false);

							mActivity.setRalberexTypeText(ralberexAlarm,
									viewHolder.alarmType);

							viewHolder.profileImage.setEnabled(true);
							viewHolder.name.setEnabled(true);
							viewHolder.info.setEnabled(true);

							// The frequency text is only set when a next alarm date exists and is
							// not empty.
							if (ralberexAlarm.getNextAlarmDate() != null
									&& ralberexAlarm.getNextAlarmDate().length() > 0) {
								LogUtils.infoMsg("alarm ID Is : "
										+ ralberexAlarm.getAlarmId());
								mActivity.getDay(ralberexAlarm.getNextAlarmDate(),
										viewHolder.alarmFreq, true);
							}
							viewHolder.toggleButton.setSelected(false);

							viewHolder.info
							.setText(RalberexAlarmUtils.getCommentTime(
									notification.getNotifiedDate(),
									mActivity));

							viewHolder.desc
							.setText(mActivity.getString(R.string.invited_new_ralberex));

							// An accepted alarm changes the notification itself: count drops by
							// one, modified type becomes alarm_invite_accepted, and
							// notifyDataSetChanged redraws. The next bind then takes the
							// alarm_invite_accepted branch above, so this runs once per
							// notification. With count 3, the redrawn row has count 2.
							if (ralberexAlarm.getStatus().equalsIgnoreCase(
									"accepted")) {
								viewHolder.toggleButton
								.setImageResource(R.drawable.toggle_social);
								notification
								.setCount(notification.getCount() - 1);
								notification
								.setModifiedType("alarm_invite_accepted");
								notifyDataSetChanged();
							} else {
								viewHolder.toggleButton
								.setImageResource(R.drawable.toggle_off);
							}
							// The toggle is disabled and faded to 0.2 alpha when the alarm is
							// already accepted or when checkValidAlarm rejects the next alarm
							// date. Otherwise it is enabled at full alpha.
							if (ralberexAlarm.getStatus().equalsIgnoreCase(
									"accepted")
									|| !RalberexAlarmUtils
									.checkValidAlarm(ralberexAlarm
											.getNextAlarmDate())) {
								viewHolder.toggleButton.setEnabled(false);
								viewHolder.toggleButton.setAlpha(0.2f);

							} else {
								viewHolder.toggleButton.setEnabled(true);
								viewHolder.toggleButton.setAlpha(1.0f);
							}

							viewHolder.toggleButton
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									SoundEffects.getInstance().playSound(1);

									// Status is read when tapped, not when bound. Accepted sends
									// reject_alarm. Any other status sends accept_alarm and
									// records a join event with the alarm's fields and the source
									// labels Notification and Join_Ralberex.
									if (ralberexAlarm.getStatus()
											.equalsIgnoreCase("accepted")) {

										clickListener.onNotificationClick(
												notification,
												"reject_alarm", "");

									} else {
										clickListener.onNotificationClick(
												notification,
												"accept_alarm", "");

										BKRalberexUserInfo
										.createJoinEvent(
												ralberexAlarm.getContentType(),
												ralberexAlarm.getCreatedBy(),
												ralberexAlarm.getCreatedDate(),
												ralberexAlarm.getAlarmId(),
												ralberexAlarm.getName(),
												ralberexAlarm
												.getNextAlarmDate(),
												ralberexAlarm.getCategory(),
												ralberexApplication.whenSelector,
												ralberexApplication.withSelector,
												ralberexAlarm.getDescription(),
												ralberexAlarm.getPrivacy(),
												"Notification",
												"Join_Ralberex", mActivity);
									}
								}
							});

						} else {
							updateViews(viewHolder, null);
						}
						// Grouped invites add the more-invites summary under the card. The divider
						// is hidden only when modified type is exactly alarm_invite_accepted.
						if (notification.getCount() > 0) {
							viewHolder.alarminvitemorelayout
							.setVisibility(View.VISIBLE);
							CharSequence descText = mActivity
									.setSpanBetweenTokens(
											mActivity
											.getString(R.string.new_pending_invites,
													(notification.getCount() + 1)),
													mActivity.getString(R.string.see_all),
													new NonUnderlinedClickableSpan(
															mActivity.getBlueColor()) {
														@Override
														public void onClick(View widget) {
															isHighlighted = true;
															clickListener
															.onNotificationClick(
																	notification,
																	"alarm_request",
																	"");

														}

													});
							viewHolder.alarm_invite_more_text
							.setText(descText);
							if (notification.getModifiedType().length() > 0
									&& notification.getModifiedType().equals(
											"alarm_invite_accepted")) {
								viewHolder.alarm_invite_line
								.setVisibility(View.GONE);
							} else {
								viewHolder.alarm_invite_line
								.setVisibility(View.VISIBLE);
							}
						}

					}

					// Runs after all three alarm_request forms.
					viewHolder.profileImage.setImageUrl(ralberexUser
							.getImageThumbPath(), mActivity.app
							.getImageLoader());

					break;
				// Shows creatorImage and ralberexImage instead of profileImage. The alarm icon
				// depends on whether the user has a special profile.
				case "alarm_lastword":
					updateViews(viewHolder, null);

					viewHolder.specialImage.setVisibility(View.GONE);
					viewHolder.profileImage
							.setBackgroundResource(R.drawable.social_alarm_list);

					CharSequence ralberexMembers = "";
					viewHolder.creatorImage.setVisibility(View.VISIBLE);
					viewHolder.ralberexImage.setVisibility(View.VISIBLE);
					viewHolder.profileImage.setVisibility(View.GONE);
					viewHolder.specialImage.setVisibility(View.GONE);

					if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes"))
						viewHolder.ralberexImage
								.setBackgroundResource(R.drawable.special_alarm_list);

					else
						viewHolder.ralberexImage
								.setBackgroundResource(R.drawable.social_alarm_list);

					mActivity.getSpannableTextView(viewHolder.desc);
					if (notification.getRalberexAlarm() != null
							&& notification.getRalberexAlarm().getName() != null) {
						// When getAlarmDay returns anything other than today or yesterday,
						// ignoring case, the value is prefixed, so a value D becomes " on D".
						String day = mActivity.getAlarmDay(notification
								.getRalberexAlarm().getNextAlarmDate());
						if (!day.equalsIgnoreCase("today")
								&& !day.equalsIgnoreCase("yesterday"))
							day = " on " + day;

						viewHolder.name.setText(notification.getRalberexAlarm()
								.getName());
						viewHolder.info.setText(String.format(mActivity
								.getString(R.string.have_done_ralberex), day));

						viewHolder.name.setText(notification.getRalberexAlarm()
								.getName());
						viewHolder.info
								.setText(String.format(mActivity
										.getString(R.string.have_done_ralberex),
										mActivity.getAlarmDay(notification
												.getRalberexAlarm()
												.getNextAlarmDate())));
						// count is the number of other people. A positive count links more_people
						// formatted with it inside notification_last_word, and a tap reports
						// alarm_lastword. Zero or less uses notification_last_word_1 without a
						// link.
						int numberOfPeopleJoined = notification.getCount();
						if (numberOfPeopleJoined > 0) {
							String peopleText = mActivity.getString(
									R.string.more_people, numberOfPeopleJoined);
							ralberexMembers = mActivity.setSpanBetweenTokens(
									mActivity.getString(
											R.string.notification_last_word,
											peopleText),
									peopleText,
									new NonUnderlinedClickableSpan(mActivity
											.getBlueColor()) {
										@Override
										public void onClick(View widget) {

											isHighlighted = true;
											clickListener
													.onNotificationClick(
															notification,
															"alarm_lastword",
															"");
										}
									});
						} else
							ralberexMembers = mActivity
									.getString(R.string.notification_last_word_1);
					}

					// The creator image shows the user's thumbnail. ralberexMembers stays empty
					// when the alarm or its name is missing.
					viewHolder.creatorImage.setImageUrl(ralberexUser
							.getImageThumbPath(), mActivity.app
							.getImageLoader());

					viewHolder.desc.setText(ralberexMembers);

					break;
				// The title is the user name. The description is the linked alarm sentence
				// followed by the count part.
				case "alarm_missed":
					updateViews(viewHolder, null);
					RalberexAlarm Alarm = notification.getRalberexAlarm();
					viewHolder.info.setText(RalberexAlarmUtils.getCommentTime(
							notification.getNotifiedDate(),
							mActivity));

					viewHolder.name.setText(ralberexUser.getName());
					mActivity.getSpannableTextView(viewHolder.desc);
					CharSequence ralberexName2 = "";
					if (Alarm != null && Alarm.getName() != null) {
						ralberexName2 = mActivity.setSpanBetweenTokens(mActivity
								.getString(R.string.missed_alarm_text,
										Alarm.getName()), Alarm.getName(),
										new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
											@Override
											public void onClick(View widget) {
												isHighlighted = true;
												clickListener.onNotificationClick(
														notification, "alarm_missed", "");

											}

										});

					}

					CharSequence groupAlarmSpanText = "";
					// The count includes this alarm. Count 3 sets groupText to "2 more" and links
					// it inside n_missed_alarms formatted with 2. Count 1 or less uses
					// one_missed_alarm. groupText is local to this bind, so the change does not
					// reach other rows.
					if (notification.getCount() > 1) {
						groupText = (notification.getCount() - 1) + " more";
						groupAlarmSpanText = mActivity
								.setSpanBetweenTokens(
										mActivity.getString(
												R.string.n_missed_alarms,
												(notification.getCount() - 1)),
												groupText,
												new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
													@Override
													public void onClick(View widget) {
														isHighlighted = true;
														clickListener.onNotificationClick(
																notification, "alarm_missed", "");

													}

												});

					} else {
						groupAlarmSpanText = mActivity
								.getString(R.string.one_missed_alarm);
					}

					viewHolder.profileImage.setImageUrl(ralberexUser
							.getImageThumbPath(), mActivity.app
							.getImageLoader());
					viewHolder.desc.setText("\u200E");
					viewHolder.desc.append(ralberexName2);
					viewHolder.desc.append(groupAlarmSpanText);

					break;
				// Same structure as alarm_accepted, using notification_left. Both the alarm span
				// and the people span report alarm_request.
				case "alarm_left":
					updateViews(viewHolder, null);
					viewHolder.info.setText(RalberexAlarmUtils.getCommentTime(
							notification.getNotifiedDate(),
							mActivity));
					CharSequence ralberex = "";
					CharSequence gtext = "";
					CharSequence gpeople = "";
					mActivity.getSpannableTextView(viewHolder.desc);
					if (notification.getRalberexAlarm() != null
							&& notification.getRalberexAlarm().getName() != null) {
						ralberex = mActivity
								.setSpanBetweenTokens(mActivity.getString(
										R.string.notification_left, notification
										.getRalberexAlarm().getName()),
										notification.getRalberexAlarm().getName(),
										new NonUnderlinedClickableSpan(mActivity
												.getBlueColor()) {
											@Override
											public void onClick(View widget) {
												isHighlighted = true;
												clickListener.onNotificationClick(
														notification, "alarm_request", "");

											}

										});
					}

					if (notification.getRalberexAlarm() != null
							&& notification.getRalberexAlarm().getName() != null) {
						gtext = mActivity
								.setSpanBetweenTokens(
										mActivity
										.getString(R.string.ralberex_comment_notification,
												groupText), ralberexUser.getName(),
												new NonUnderlinedClickableSpan(mActivity
														.getBlueColor()) {
													@Override
													public void onClick(View widget) {
														isHighlighted = true;
														clickListener.onNotificationClick(
																notification, "profile_visit", "");

													}
												});
					}

					if (notification.getRalberexAlarm() != null
							&& notification.getRalberexAlarm().getName() != null) {
						gpeople = mActivity
								.setSpanBetweenTokens(
										mActivity
										.getString(R.string.ralberex_comment_notification,
												groupTextPeople),
												groupTextPeople,
												new NonUnderlinedClickableSpan(mActivity
														.getBlueColor()) {
													@Override
													public void onClick(View widget) {
														isHighlighted = true;
														clickListener
														.onNotificationClick(
																notification,
																"alarm_request",
																"");
													}
												});
					}

					if (notification.getRalberexAlarm() != null)
						viewHolder.name.setText(notification.getRalberexAlarm()
								.getName());
					viewHolder.desc.setText(gtext);
					viewHolder.desc.append(gpeople);
					viewHolder.desc.append(ralberex);

					if (!checkIsShyBird(notification.getRalberexAlarm(),
							viewHolder.profileImage, viewHolder.name,
							ralberexUser, viewHolder.specialImage)) {
						viewHolder.profileImage.setImageUrl(ralberexUser
								.getImageThumbPath(), mActivity.app
								.getImageLoader());
					} else {
						viewHolder.profileImage.setImageUrl("", mActivity.app
								.getImageLoader());
					}

					break;
				// A single-form row: the user's photo, mutual buddy count and
				// has_accepted_chat_buddy text.
				case "chat_buddy_accepted":
					updateViews(viewHolder, null);
					viewHolder.profileImage.setImageUrl(ralberexUser
							.getImageThumbPath(), mActivity.app
							.getImageLoader());

					if (notification.getMutBuddiesCnt() > 1)
						viewHolder.info
								.setText(mActivity.getString(
										R.string.mutal_buddies_count,
										notification.getMutBuddiesCnt()));
					else
						viewHolder.info
								.setText(mActivity.getString(
										R.string.one_mutal_buddies_count,
										notification.getMutBuddiesCnt()));

					viewHolder.desc
							.setText(mActivity
									.getString(R.string.has_accepted_chat_buddy));
					break;
				// A disabled row that shows ralberexAlarmLayout, where the user picks people from
				// the notification's user list and confirms with the tick.
				case "chat_buddy_request":
					viewHolder.profileImage.setEnabled(false);
					viewHolder.name.setEnabled(false);
					viewHolder.info.setEnabled(false);
					view.setEnabled(false);
					viewHolder.profileImage
							.setBackgroundResource(R.drawable.chat_activated);
					viewHolder.profileImage
							.setImageResource(R.drawable.chat_activated);

					updateViews(viewHolder, viewHolder.ralberexAlarmLayout);
					viewHolder.name
							.setText(mActivity.getString(R.string.notifiacation_ralberex));
					// The day for done_ralberex comes from the notification's own alarm date, not
					// from an alarm object.
					viewHolder.info
							.setText(String.format(mActivity
									.getString(R.string.done_ralberex), mActivity
									.getAlarmDay(notification.getAlarmDate())));
					viewHolder.desc.setText(mActivity
							.getString(R.string.pick_buddy_list));
					// Looked up only when binding this type, so these holder fields stay null on
					// views never bound as chat_buddy_request.
					viewHolder.chat_buddies = (LinearLayout) view
							.findViewById(R.id.chat_buddy_layout);
					viewHolder.acceptBuddies = (ImageView) view
							.findViewById(R.id.tick);
					acceptImage = viewHolder.acceptBuddies;
					// viewHolder is assigned in two places, so it is not effectively final and
					// cannot be captured by the listener; this final local carries the layout in.
					final LinearLayout chatBuddies = viewHolder.chat_buddies;
					viewHolder.acceptBuddies
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The selection is read from the images themselves. Each child
									// whose participent_one image is at full alpha and tagged with
									// a user adds its id once. Ids a and b give the extra argument
									// "a,b". With nothing selected, no call is made.
									ArrayList<String> rowUsers = new ArrayList<String>();
									for (int j = 0; j < chatBuddies.getChildCount(); j++) {
										View img = chatBuddies.getChildAt(j)
												.findViewById(R.id.participent_one);
										if (img != null && img.getAlpha() >= 1.0f
												&& img.getTag() instanceof RalberexUser) {
											String id = ((RalberexUser) img.getTag()).getId();
											if (!rowUsers.contains(id))
												rowUsers.add(id);
										}
									}
									if (rowUsers.size() > 0) {
										StringBuilder selectedIds = new StringBuilder();
										for (int i = 0; i < rowUsers
												.size(); i++) {
											selectedIds.append(rowUsers
													.get(i));
											if (i != (rowUsers.size() - 1)) {
												selectedIds.append(",");
											}
										}
										clickListener.onNotificationClick(
												notification,
												"chat_buddy_request",
												selectedIds.toString());
									}
								}
							});
					// Rebuilt on every bind, so every image of the row starts unselected each time
					// the row is redrawn.
					setGroupPeopleData(viewHolder.chat_buddies,
							notification.getRalberexUsers());
					break;
				default:
					break;
				}

				// The listeners below are replaced on every bind, so a recycled view reports the
				// notification it now shows. An info tap sends mutual_buddies_visit for the listed
				// types and review_add for review_add; other types do nothing.
				viewHolder.info.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (notificationType) {
						case "birthday":
						case "buddy_request":
						case "now_buddy":
						case "alarm_invite_accepted":
						case "buddy_accepted":
						case "pic_boost":
						case "chat_buddy_accepted":

							clickListener.onNotificationClick(notification,
									"mutual_buddies_visit", "");
							break;
						case "review_add":
							clickListener.onNotificationClick(notification,
									"review_add", "");
							break;
						case "alarm_request":
							break;
						default:
							break;
						}

					}
				});
				viewHolder.name.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Names of the four alarm-based types, compared ignoring case, open the
						// alarm as comment_on_alarm. Other types open the buddy requests for
						// static_buddy rows and the profile for the rest.
						if (notificationType
								.equalsIgnoreCase("alarm_lastword")
								|| notificationType
										.equalsIgnoreCase("comment_on_alarm")
								|| notificationType
										.equalsIgnoreCase("alarm_accepted")
								|| notificationType
										.equalsIgnoreCase("alarm_left")) {

							clickListener.onNotificationClick(notification,
									"comment_on_alarm", "");

						} else {
							if (notification.getModifiedType()
									.equalsIgnoreCase("static_buddy"))
								clickListener.onNotificationClick(notification,
										"buddy_request", "");
							else
								clickListener.onNotificationClick(notification,
										"profile_visit", "");
						}

					}
				});
				// Same choice as the name tap for non-alarm types: buddy_request for static_buddy,
				// profile_visit otherwise.
				viewHolder.profileImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (notification.getModifiedType().equalsIgnoreCase(
								"static_buddy"))
							clickListener.onNotificationClick(notification,
									"buddy_request", "");
						else
							clickListener.onNotificationClick(notification,
									"profile_visit", "");

					}
				});
				// This layout is only made visible in the alarm_request card, where it reports
				// creator_profile_visit.
				viewHolder.alarmCreatorImageLayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								clickListener.onNotificationClick(notification,
										"creator_profile_visit", "");
							}
						});
				viewHolder.creatorImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (notification.getModifiedType().equalsIgnoreCase(
								"static_buddy"))
							clickListener.onNotificationClick(notification,
									"buddy_request", "");
						else
							clickListener.onNotificationClick(notification,
									"profile_visit", "");

					}
				});
				// A tap that a span has just handled only clears isHighlighted. Any other tap on
				// the description is routed like a whole-row tap.
				viewHolder.desc.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isHighlighted)
							applyClickListener(notificationType, clickListener,
									notification);
						else
							isHighlighted = false;
					}

				});

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						applyClickListener(notificationType, clickListener,
								notification);
					}
				});
			} else {
				// Rows without a user get only the sub-layouts hidden and their listeners removed,
				// so a recycled view cannot report an earlier row's notification. Text and images
				// are not changed.
				updateViews(viewHolder, null);
				viewHolder.info.setOnClickListener(null);
				viewHolder.name.setOnClickListener(null);
				viewHolder.alarmCreatorImageLayout.setOnClickListener(null);
				viewHolder.desc.setOnClickListener(null);
				view.setOnClickListener(null);
				// profileImage and creatorImage are only looked up in the user branch, so they are
				// null on a view that has never shown a user row.
				if (viewHolder.profileImage != null) {
					viewHolder.profileImage.setOnClickListener(null);
					viewHolder.creatorImage.setOnClickListener(null);
				}
			}
		}
		return view;
	}

	/**
	 * Method to apply view click listener to list
	 * 
	 * @param notificationType
	 * @param clickListener
	 * @param notification
	 */
	private void applyClickListener(String notificationType,
			BaseActivity.INotificationClicks clickListener,
			RalberexNotification notification) {
		// Maps a whole-row tap to an action string. Some cases end in a break only under a
		// condition and otherwise fall through to the next case.
		switch (notificationType) {
		case "birthday":
		case "buddy_request":
		case "pic_boost":
			if (notification.getCount() > 0) {
				clickListener.onNotificationClick(notification,
						"buddy_request", "");
				break;
			}
			if (notification.getModifiedType()
					.equalsIgnoreCase("static_buddy")) {
				clickListener.onNotificationClick(notification,
						"buddy_request", "");
				break;
			}
		// Reached directly for now_buddy, and by fall-through for birthday, buddy_request and
		// pic_boost rows with count 0 whose modified type is not static_buddy; all open the
		// profile.
		case "now_buddy":
			clickListener
					.onNotificationClick(notification, "profile_visit", "");
			break;
		case "alarm_request":
			if (notification.getCount() > 0) {
				clickListener.onNotificationClick(notification, "alarm_request",
						"");
				break;
			}
		// Reached for comment_on_alarm, and by fall-through for alarm_request rows with count 0.
		case "comment_on_alarm":
			clickListener.onNotificationClick(notification, "comment_on_alarm",
					"");
			break;
		case "alarm_missed":
			clickListener
					.onNotificationClick(notification, "alarm_missed", "");
			break;
		case "alarm_accepted":
		case "alarm_left":
		case "alarm_lastword":
		case "chat_buddy_accepted":
		case "alarm_invite_accepted":
			clickListener.onNotificationClick(notification, "comment_on_alarm",
					"");
			break;
		// buddy_accepted, review_add and any type not listed send item_click.
		case "buddy_accepted":
		case "review_add":
		default:
			clickListener.onNotificationClick(notification, "item_click", "");
			break;

		}
	}

	/**
	 * Method to check RalberexUser is shy bird or not for an alarm
	 * 
	 * @param Alarm
	 * @param image
	 * @param userName
	 * @return true if the user is a shy bird in the alarm
	 */
	private boolean checkIsShyBird(RalberexAlarm Alarm,
			CircularImageView image, TextView userName, RalberexUser ralberexUser,
			ImageView specialImage) {
		// Looks up the notification's user among the alarm's group users and, when that member is
		// marked shy bird, masks the row: the title becomes the shybird string, the background
		// becomes the gendered shy-bird drawable, the special badge is hidden and the image is
		// disabled. Returns false when the alarm is null or the user is not found.
		boolean isShyBird = false;
		RalberexUser loggedUser = null;
		if (Alarm != null) {
			// Ids compare ignoring case. If several group users match, the last one is used.
			for (int i = 0; i < Alarm.getGroupUsersList().size(); i++) {
				RalberexUser user = Alarm.getGroupUsersList().get(i);
				if (ralberexUser.getId().equalsIgnoreCase(user.getId())) {
					loggedUser = user;
				}
			}
			// A null shy-bird value counts as not shy. Gender is read without a null check here.
			if (loggedUser != null && loggedUser.getIsShyBird() != null
					&& loggedUser.getIsShyBird().equalsIgnoreCase("yes")) {
				userName.setText(mActivity.getString(R.string.shybird));
				if (loggedUser.getGender().equalsIgnoreCase("male"))
					image.setBackgroundResource(R.drawable.male_shybird);
				else
					image.setBackgroundResource(R.drawable.female_shybird);
				specialImage.setVisibility(View.GONE);
				image.setEnabled(false);
				isShyBird = true;
			}

		}

		return isShyBird;
	}

	/**
	 * Method to update all the views and making visible required layout
	 * 
	 * @param viewHolder
	 * @param layout
	 */
	private void updateViews(ViewHolder viewHolder, View layout) {

		// Hides all five optional sub-layouts, then shows the one passed in. Passing null leaves
		// only the normal content visible. Each case calls this first so a recycled row drops the
		// layouts of its previous type.
		viewHolder.requestLayout.setVisibility(View.GONE);
		viewHolder.alarmLayout.setVisibility(View.GONE);
		viewHolder.ralberexAlarmLayout.setVisibility(View.GONE);
		viewHolder.frndrequestmorelayout.setVisibility(View.GONE);
		viewHolder.alarminvitemorelayout.setVisibility(View.GONE);
		if (layout != null)
			layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Method to set group people image views to chat alarm layout
	 * 
	 * @param mGroupPeople
	 * @param groupUsers
	 */
	private void setGroupPeopleData(LinearLayout mGroupPeople,
			ArrayList<RalberexUser> groupUsers) {
		// Replaces the row's picker contents with one inflated circular image per user, in list
		// order. An empty list leaves the layout empty.
		if (mGroupPeople.getChildCount() > 0)
			mGroupPeople.removeAllViews();
		int i = 0;
		while (i < groupUsers.size()) {
			RalberexUser groupUser = groupUsers.get(i);
			final LinearLayout imageLayout = (LinearLayout) View.inflate(
					mActivity,
					R.layout.include_view_circular_imageview_final, null);
			CircularImageView img = (CircularImageView) imageLayout
					.findViewById(R.id.participent_one);

			// The tag is the user. groupImageClickListener and the tick's listener both read it
			// back to get the id.
			img.setTag(groupUser);

			if (groupUser.getGender() != null
					&& groupUser.getGender().equalsIgnoreCase("male")) {
				img.setBackgroundResource(R.drawable.male);
			} else {
				img.setBackgroundResource(R.drawable.female);
			}

			String imgThumbPath = groupUser.getImageThumbPath();
			img.setImageUrl(imgThumbPath, mActivity.app.getImageLoader());
			// Every image starts faded at 0.2 alpha, which means not selected; full alpha marks a
			// selection.
			img.setAlpha(0.2f);
			img.setOnClickListener(groupImageClickListener);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					1 / groupUsers.size());
			imageLayout.setLayoutParams(params);
			mGroupPeople.addView(imageLayout);
			i++;
		}
	}

	/**
	 * Toggles one picker image between selected and not selected, keeps selectedUsers in step, and
	 * updates the row's tick to show whether anything is selected.
	 */
	private View.OnClickListener groupImageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ImageView accept = null;
			// Climbs four parents from the tapped image to the view group that holds the tick, so
			// it depends on how deeply the included image layout is nested in the chat row.
			ViewGroup view = ((ViewGroup) v.getParent().getParent().getParent()
					.getParent());
			if (view != null)
				accept = ((ImageView) view.findViewById(R.id.tick));
			CircularImageView img = (CircularImageView) v;
			RalberexUser ralberexUser = (RalberexUser) v.getTag();
			if (ralberexUser != null) {
				// Alpha doubles as the selection state. Below full, the image becomes selected and
				// its id is added; at full, it is faded and one occurrence of the id is removed.
				if (img.getAlpha() < 1.0f) {
					img.setAlpha(1.0f);
					selectedUsers.add(ralberexUser.getId());
				} else {
					img.setAlpha(0.2f);
					selectedUsers.remove(selectedUsers.indexOf(ralberexUser
							.getId()));
				}

				if (accept != null) {

					// The tick is at full alpha while selectedUsers holds any id, counting all
					// chat rows, and faded otherwise.
					if (selectedUsers.size() > 0) {
						accept.setAlpha(1.0f);
					} else
						accept.setAlpha(0.2f);
				}
			}

		}

	};

	/**
	 * Caches one row's child views. Fields filled only for certain types, such as profileImage,
	 * creatorImage, chat_buddies and acceptBuddies, stay null until such a row is bound on this
	 * view.
	 */
	class ViewHolder {
		protected LinearLayout requestLayout = null;
		protected RelativeLayout alarmLayout = null;
		protected RelativeLayout contentLayout = null;
		protected RelativeLayout ralberexAlarmLayout = null;
		protected TextView name = null;
		protected TextView info = null;
		protected TextView desc = null;
		protected CircularImageView profileImage = null;
		protected CircularImageView specialImage;
		protected TextView alarmFreq = null;
		protected LinearLayout alarmContent = null;
		protected ImageView toggleButton = null;
		protected TextView alarmTime = null;
		protected TextView alarmDes = null;
		protected TextView alarmType = null;
		protected TextView alarm_invite_more_text = null;
		protected View alarm_invite_line = null;
		public LinearLayout alarmCreatorImageLayout;
		public CircularImageView alarmCreatorImage;
		protected TextView accept = null;
		protected TextView reject = null;
		public CircularImageView creatorImage;
		protected View frnd_req_line = null;
		protected TextView frnd_request_more_text = null;
		public RelativeLayout alarminvitemorelayout;
		public RelativeLayout frndrequestmorelayout;
		public ImageView ralberexImage;
		public TextView weekday;
		protected LinearLayout chat_buddies = null;
		protected ImageView acceptBuddies = null;

	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Each header is a new empty View, so no header content is drawn.
		return new View(mActivity);
	}

	@Override
	public long getHeaderId(int position) {

		// Every position reports header id 0.
		return 0;
	}
}
