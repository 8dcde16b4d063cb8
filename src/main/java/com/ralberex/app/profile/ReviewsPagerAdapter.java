/*
 * Shows one review as a ViewPager of one or two pages: page 0 holds the review text with a "view
 * more"/"view less" toggle and the author's name, and page 1, when getCount allows it, is a
 * tappable delete page. Each of the three constructors sets a different adapter field and mode
 * string. deleteReview later uses whichever adapter field is non-null to decide which fragment
 * type targetFragment is cast to. The expand state is kept on the Review itself, so a page that is
 * rebuilt shows the same state. Link spans in the text are remapped to open HistoryTrackActivity.
 */
package com.ralberex.app.profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.HistoryTrackActivity;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.profile.others.OthersProfileExpandableAdapter;
import com.ralberex.app.profile.others.OthersProfileFragment;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.pojo.Review;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.SharedPreferencesUtils;

public class ReviewsPagerAdapter extends PagerAdapter implements RalberexConstants, CloudConstants {

	private RalberexHomeActivity homeActivity = null;
	private String userId = null;
	private LayoutInflater inflater = null;
	private IAlertCallBack callBack = null;
	private RalberexApplication app = null;
	private ReviewsAdapter commentsAdapter;
	private ProfileExpandableAdapter profileAdapter;
	private OthersProfileExpandableAdapter otherProfileAdapter;
	/**
	 * True for the profile and other-profile constructors; it makes addCommentPage tint the page
	 * background.
	 */
	private boolean isFromOther = false;
	private BaseHomeFragment targetFragment;
	private Review review;
	private String reviewType="";
	private Context context;

	/**
	 * Profile mode: deleteReview casts targetFragment to ProfileFragment, so the target must be
	 * one.
	 */
	public ReviewsPagerAdapter(Context context, BaseHomeFragment target,
			ProfileExpandableAdapter commentsAdapter, Review review) {

		this.context = context;
		this.targetFragment = target;
		this.review = review;
		isFromOther=true;
		this.profileAdapter = commentsAdapter;
		app = (RalberexApplication) context.getApplicationContext();
		// The context must be a RalberexHomeActivity, or this cast throws ClassCastException.
		homeActivity = (RalberexHomeActivity) context;
		// Read once here for the delete request; getCount reads the preference again on each call.
		userId = SharedPreferencesUtils.readString(context,
				"userId", null);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		reviewType = "profile";
	}

	/**
	 * Leaves isFromOther false, so no background tint is applied; for deletion the target must be
	 * a ReviewsFragment.
	 */
	public ReviewsPagerAdapter(Context context, BaseHomeFragment target,
			ReviewsAdapter commentsAdapter, Review review,
			String reviewType) {
		this.context = context;
		this.targetFragment = target;
		this.commentsAdapter = commentsAdapter;
		this.review = review;
		app = (RalberexApplication) context.getApplicationContext();
		homeActivity = (RalberexHomeActivity) context;
		userId = SharedPreferencesUtils.readString(context,
				"userId", null);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.reviewType = reviewType;

	}
	
	
	/**
	 * For deletion the target must be an OthersProfileFragment.
	 */
	public ReviewsPagerAdapter(Context context, BaseHomeFragment target,
			OthersProfileExpandableAdapter commentsAdapter, Review review) {

		this.context = context;
		this.targetFragment = target;
		this.review = review;
		this.otherProfileAdapter = commentsAdapter;
		isFromOther=true;
		app = (RalberexApplication) context.getApplicationContext();
		homeActivity = (RalberexHomeActivity) context;
		userId = SharedPreferencesUtils.readString(context,
				"userId", null);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		reviewType="otherprofile";

	}


	// A second (delete) page is offered when the review belongs to the current user,
	// or on the own profile for special users.
	@Override
	public int getCount() {
		// Example: in "profile" mode with the "special" preference set to "yes", the result is 2
		// even when someone else wrote the review.
		if (reviewType.equalsIgnoreCase("profile")) {
			if (SharedPreferencesUtils.readString(context,
					"special", "no").equalsIgnoreCase(
					"yes")) {
				return 2;
			} else {
				String userId = SharedPreferencesUtils.readString(context,
						"userId", "");
				// Needs a non-null review with a non-null user id, or this throws
				// NullPointerException.
				if (review.getRalberexUser().getId().equalsIgnoreCase(userId)) {
					return 2;
				} else {
					return 1;
				}
			}
		} else {
			String userId = SharedPreferencesUtils.readString(context,
					"userId", "");
			if (review.getRalberexUser().getId().equalsIgnoreCase(userId)) {
				return 2;
			} else {
				return 1;
			}
		}
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = null;
		// Position 0 is always the text page and position 1 the delete page; the returned view is
		// also the key object that isViewFromObject compares.
		if (getCount() == 2) {
			if (position == 0) {
				view = addCommentPage(view, position,false);
			}
			if (position == 1) {
				view = addCommentDeletePage(view, position);
			}
		} else {
			if (position == 0) {
				view = addCommentPage(view, position,false);
			}
		}
		((ViewPager) container).addView(view, 0);
		return view;
	}

	private View addCommentDeletePage(View view, int position) {
		view = null;
		RelativeLayout deletePage = (RelativeLayout) inflater.inflate(
				R.layout.comment_item_delete, null);
		TextView delete = (TextView) deletePage.findViewById(R.id.delete_alarm);
		delete.setText(homeActivity.getString(R.string.delete_review));

		// The whole page reacts to taps, not just the label.
		deletePage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteReview();
			}
		});

		return deletePage;
	}

	/**
	 * LinkMovementMethod is required for ClickableSpans to receive taps. The text is copied, and a
	 * CustomerTextClick is laid over the same range as each existing URLSpan.
	 */
	public void navigateToUrl(TextView textview) {
		textview.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = textview.getText();
		// Text that is not Spannable, such as a plain String, is left unchanged.
		if (text instanceof Spannable) {

			int end = text.length();
			Spannable sp = (Spannable) textview.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);

			for (URLSpan url : urls) {
				CustomerTextClick click = new CustomerTextClick(url.getURL());
				style.setSpan(click, sp.getSpanStart(url), sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			textview.setText(style);
		}
	}

	private class CustomerTextClick extends ClickableSpan {

		private String mUrl;

		CustomerTextClick(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
				Intent viewHistory = new Intent(homeActivity,HistoryTrackActivity.class);
				// The URL travels as a String extra under the key "Bundle".
				viewHistory.putExtra("Bundle",mUrl);
				homeActivity.startActivity(viewHistory);
		}

	}

	private View addCommentPage(View view, int position,boolean updatedText) {
		view = null;
		View commentsPage = inflater.inflate(R.layout.custom_list_review, null,
				false);
		final TextView tv = (TextView) commentsPage
				.findViewById(R.id.review_txt);
		TextView commentBy = (TextView) commentsPage
				.findViewById(R.id.review_by);

		

		if (review != null) {
			// Picks the collapsed or expanded layout from the flag stored on the review.
			if (review.isExpanded()) {
				viewLess(tv);
			} else {
				viewMore(tv);
			}
			// Must run after viewMore/viewLess, because those replace the TextView's text.
			navigateToUrl(tv);
			commentBy.setText(review.getRalberexUser().getName());
		}

		commentBy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the author's name is handed to the target fragment, which decides where
				// to go.
				targetFragment.onProfileListItemClick(review.getRalberexUser(),
						targetFragment);

			}
		});
		
		if(isFromOther){
			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = context.getTheme();
			// With resolveRefs set to true, typedValue.data holds the final resolved value, which
			// is then used as the color.
			theme.resolveAttribute(R.attr.titleColorOpacity, typedValue, true);
			int color = typedValue.data;
			commentsPage.setBackgroundColor(color);

		}

		return commentsPage;
	}

	@Override
	public boolean isViewFromObject(View view, Object objectValue) {
		// This works because instantiateItem returns the page view itself as the key.
		return view == ((View) objectValue);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * Uses the system display density and truncates the result. Example: 16 dp at density 2.0
	 * gives 32 px.
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Example: 33 px at density 2.0 gives 16.5, which is truncated to 16.
	 */
	public static int pxToDp(int px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * The result code picks the branch: 100 removes the review through the fragment matching the
	 * adapter that was set (checked in the order profile, other profile, reviews); 101 shows the
	 * String payload as an info alert; any other code goes to the generic error dialog.
	 */
	protected void deleteReview() {
		if (review != null) {

			homeActivity.showProgressDialog();
			homeActivity.app.getUserServices().deleteReview(userId,
					review.getReviewId(), new RalberexServices.IServiceCallBack() {

						@Override
						public void jobDone(byte errorCode, Object object) {
							try {
								if (errorCode == 100) {
									if(profileAdapter!=null){
										((ProfileFragment) targetFragment)
										.deleteReview(review);
									}else if(otherProfileAdapter!=null){
										((OthersProfileFragment) targetFragment)
										.deleteReview(review);
									}else if(commentsAdapter!=null){
									((ReviewsFragment) targetFragment)
											.deleteReview(review);
									}
									homeActivity.dismissProgressDialog();
								}else if (errorCode == 101) {
									String response = (String) object;
									homeActivity.showInfoAlert(
											response, 0,
											OK, null);
									homeActivity.dismissProgressDialog();

								} else {
									homeActivity.showErrorDailog(
											errorCode, object);
									
									homeActivity.dismissProgressDialog();
								}
							}

							catch (Exception e) {
								// Exceptions raised in the callback are printed and not passed on.
								e.printStackTrace();
							}
						}
					});
		}

	}
	
	/**
	 * Text longer than 100 characters is cut to its first 80, followed by " ... view more ".
	 * Example: a 150-character review becomes 95 characters, with the link covering indexes 85 to
	 * 94. Text of 81 to 100 characters is shown in full with no link.
	 */
	public void viewMore(final TextView tv) {
		String rev = review.getReviewText();
		if (rev.length() > 100) {
			rev = rev.substring(0, 80).concat(" ... view more ");
			tv.setText(rev);
			SpannableString spannableString = new SpannableString(rev);
			// lastIndexOf finds the appended suffix even if the review text itself contains "view
			// more".
			spannableString.setSpan(
					new TextAppearanceSpan(homeActivity,
							R.style.blue_bold_style), rev.lastIndexOf("view more"),
					rev.lastIndexOf("view more") + 9,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new CustomClickableSpan() {
				@Override
				public void onClick(View widget) {
					// Switches this TextView to the full text and stores the expanded state on the
					// review, so a rebuilt page stays expanded.
					viewLess(tv);
					review.setExpanded(true);
					notifyDataSetChanged();
				}
			}, rev.lastIndexOf("view more"), rev.lastIndexOf("view more") + 9,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(spannableString);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			notifyDataSetChanged();
		} else {
			tv.setText(rev);
		}
	}

	public void viewLess(final TextView tv) {
		String rev = review.getReviewText();
		// The 9-character link span always covers the appended words "view less". Example: a
		// 150-character review gives a span from 151 to 160.
		rev = rev.concat(" view less");

		tv.setText(rev);
		SpannableString spannableString = new SpannableString(rev);
		spannableString.setSpan(
				new TextAppearanceSpan(homeActivity,
						R.style.blue_bold_style), rev.lastIndexOf("view less"),
				rev.lastIndexOf("view less") + 9,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new CustomClickableSpan() {
			@Override
			public void onClick(View widget) {
				// Collapses the text and records the state, mirroring the handler in viewMore.
				viewMore(tv);
				review.setExpanded(false);
				notifyDataSetChanged();
			}
		}, rev.lastIndexOf("view less"), rev.lastIndexOf("view less") + 9,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(spannableString);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		notifyDataSetChanged();

	}

	/**
	 * Its onClick does nothing and is overridden anonymously at each use. updateDrawState removes
	 * the underline that ClickableSpan draws by default.
	 */
	class CustomClickableSpan extends ClickableSpan {
		@Override
		public void onClick(View widget) {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}
	}

}
