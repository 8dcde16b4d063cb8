/*
 * Renders one comment inside a ViewPager, with a second swipe page offering deletion when the
 * signed-in user wrote the comment. getCount decides how many pages exist by comparing the
 * comment's author id with the "userId" stored in shared preferences. instantiateItem builds page
 * 0 with addCommentPage and page 1 with addCommentDeletePage. Clicking the delete page calls
 * deleteComment, which sends the request through the home activity's alarm services. It passes the
 * alarm id taken from the owning comments adapter and reports the outcome with that activity's
 * dialogs.
 */
package com.ralberex.app.alarm;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.custom.CircularImageView;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.pojo.Comment;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;

public class CommentsPagerAdapter extends PagerAdapter implements RalberexConstants,CloudConstants{

	private Comment comment = null;
	private RalberexHomeActivity homeActivity = null;
	private String userId = null;
	private LayoutInflater inflater = null;	
	private IAlertCallBack callBack = null;
	private RalberexApplication app = null;
	private Context context;
	private BaseHomeFragment targetFragment;
	private SocialAlarmCommentsAdapter commentsAdapter;
	/**
	 * The context must be a RalberexHomeActivity, since the cast below throws otherwise. The
	 * userId read here is the one deleteComment later sends.
	 */
	public CommentsPagerAdapter(SocialAlarmCommentsAdapter commentsAdapter,Context context,
			BaseHomeFragment baseHomeFragment , Comment ralberexUser,IAlertCallBack callBack) {
		this.context = context;
		this.comment = ralberexUser;
		this.targetFragment = baseHomeFragment;
		this.callBack = callBack;
		this.commentsAdapter = commentsAdapter;
		this.app = (RalberexApplication)context.getApplicationContext();
		homeActivity = (RalberexHomeActivity) context;
		this.userId = SharedPreferencesUtils.readString(context, "userId", null);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	public int getCount() {
		// The preference is read again on every call, with "" as the default. If no id is stored,
		// the owner check fails and only the comment page is shown.
		String userId = SharedPreferencesUtils.readString(context,"userId","");
		// The comment owner gets an extra page for deleting the comment
		if(comment.getUserId().equalsIgnoreCase(userId)){
			return 2;
		}else{
			return 1;
		}
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		View view = null;
		// With two pages, position 0 is the comment and 1 is the delete action. The returned view
		// doubles as the page key that isViewFromObject matches by identity.
		if(getCount() == 2){
			if(position == 0){
				view = addCommentPage(view,position,false);
			}
			if(position == 1){
				view = addCommentDeletePage(view,position);
			}
		}else{
			if(position == 0){
				view = addCommentPage(view,position,false);
			}
		}
		((ViewPager) container).addView(view, 0);
		return view;
	}

	private View addCommentDeletePage(View view, int position) {
		// The view is inflated without a parent, so layout params declared on the XML root are not
		// applied.
		View deleteView = (RelativeLayout) inflater.inflate(R.layout.comment_item_delete, null);
		TextView delete = (TextView)deleteView.findViewById(R.id.delete_alarm);
		delete.setText(homeActivity.getString(R.string.delete_comment));
		// The whole delete page is the click target, and a click starts the delete request at
		// once.
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteComment();
			}
		});
		return deleteView;
	}

	private View addCommentPage(View view, int position,boolean flag) {
		View commentView = inflater.inflate(R.layout.include_view_social_alarm_comment, null,false);
		TextView commentedBy = (TextView)commentView.findViewById(R.id.commented_by);
		TextView commentedDate = (TextView)commentView.findViewById(R.id.comment_date);
		TextView commenteDesc = (TextView)commentView.findViewById(R.id.comment);
		
		CircularImageView commentedUser = (CircularImageView)commentView.findViewById(R.id.profile_image);
		ImageView specialImage = (ImageView) commentView.findViewById(R.id.special_image);
		
		if(comment != null){
			commenteDesc.setText(comment.getDescription());
			homeActivity.navigateToUrl(commenteDesc);
			commentedDate.setText(RalberexAlarmUtils.getCommentTime(comment.getCreatedDate(),context));
			// A minimal RalberexUser is assembled from the comment's own fields, so the profile
			// click can open the author without another lookup.
			final RalberexUser ralberexUser = new RalberexUser();
			ralberexUser.setId(comment.getUserId());
			ralberexUser.setGender(comment.getGender());
			ralberexUser.setIsShyBird(comment.getIsShybird());
			ralberexUser.setSpecialProfile(comment.getSpecialProfile());
			
			// Any gender other than "male", including null, gets the female placeholder.
			if(ralberexUser.getGender() != null && ralberexUser.getGender().equalsIgnoreCase("male")){
				commentedUser.setBackgroundResource(R.drawable.male);
			}else{
				commentedUser.setBackgroundResource(R.drawable.female);
			}
			if(ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")){
				specialImage.setVisibility(View.VISIBLE);
			}else{
				specialImage.setVisibility(View.GONE);
			}
			// A shy-bird author hides the special badge and shows the generic shy-bird name and
			// placeholder. No photo URL is loaded and no click listener is set, so the profile
			// cannot be opened from this page.
			if(comment.getIsShybird() != null && comment.getIsShybird().equalsIgnoreCase("yes")){
				specialImage.setVisibility(View.GONE);
				commentedBy.setText(homeActivity.getResources().getString(R.string.shybird));
				if(comment.getGender() != null && comment.getGender().equalsIgnoreCase("male")){
					commentedUser.setBackgroundResource(R.drawable.male_shybird);
				}else {
					commentedUser.setBackgroundResource(R.drawable.female_shybird);
				}
			}else{
				commentedUser.setImageUrl(comment.getThumbPath(), homeActivity.app.getImageLoader());
				commentedBy.setText(comment.getName());
				commentedBy.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						if(ralberexUser != null){
							targetFragment.onProfileListItemClick(ralberexUser, targetFragment);
						}
					}
				});
				commentedUser.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						if(ralberexUser != null){
							targetFragment.onProfileListItemClick(ralberexUser, targetFragment);
						}
					}
				});
			}
		}
		
		return commentView;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == ((View) obj);
	}

	/**
	 * Removes the same view object that instantiateItem added and returned.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * Uses the system display density, and the int cast truncates; at density 1.5, 15 dp gives 22
	 * px (22.5 truncated).
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Reverses dpToPx with truncation; at density 2.0, 33 px gives 16 dp (16.5 truncated).
	 */
	public static int pxToDp(int px) {
	   return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}
	
	/**
	 * The progress dialog opened here is dismissed in the callback before the error code is
	 * examined.
	 */
	protected void deleteComment() {
		if (comment != null) {
			homeActivity.showProgressDialog();
			homeActivity.app.getAlarmServices().deleteComment(userId,commentsAdapter.getRalberexAlarm().getAlarmId(),
					comment.getCommentId(), new RalberexServices.IServiceCallBack() {
						@Override
						public void jobDone(byte errorCode, Object object) {
							LogUtils.infoMsg("api done ");
							homeActivity.dismissProgressDialog();
							// Code 100 is treated as success and nothing more happens in this
							// callback. Code 101 carries a server message string shown as an info
							// alert, and any other code goes to the generic error dialog. A failed
							// cast or alert is caught and only printed.
							if (errorCode != 100) {
								try {
									if (errorCode == 101) {
										String message = (String) object;
										homeActivity.showInfoAlert(message, 0,
												OK, null);
									} else {
										homeActivity.showErrorDailog(errorCode, object);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}
}
