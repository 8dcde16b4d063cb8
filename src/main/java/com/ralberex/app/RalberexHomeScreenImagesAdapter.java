/*
 * Pager adapter that shows one remotely loaded image per AssetData entry and turns a tap on the
 * image into navigation. Images come from the application's Volley ImageLoader, with a spinner
 * visible until a bitmap arrives. A tap whose open type is "outside" opens the advertise URL in
 * HistoryTrackActivity; "inside" either opens another user's profile through the target fragment
 * or treats the advertise URL as a screen key for settings, rankings, achievements or buddy
 * invites. Those screens are pushed onto the current tab of the hosting RalberexHomeActivity,
 * mostly after a 200 ms Handler delay.
 */
package com.ralberex.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralberex.R;
import com.ralberex.app.profile.AchievementsFragment;
import com.ralberex.app.profile.BuddiesFragment;
import com.ralberex.app.profile.ProfileSettingsFragment;
import com.ralberex.app.profile.RankBuddiesFragment;
import com.ralberex.model.pojo.AssetData;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class RalberexHomeScreenImagesAdapter extends PagerAdapter {

	private ArrayList<AssetData> mUrls;
	private Context mContext;
	private RalberexApplication mRalberexApplication;
	/**
	 * Same object as mContext, cast in the constructor, so passing any other kind of context
	 * throws ClassCastException there.
	 */
	private final RalberexHomeActivity mActivity;
    private HomeScreenRalberexFragment mTargetFragment;

	public RalberexHomeScreenImagesAdapter(HomeScreenRalberexFragment target,Context c , ArrayList<AssetData> assetsList , RalberexApplication ralberexApplication) {
		mUrls = assetsList;
		mContext = c;
		mRalberexApplication = ralberexApplication;
		mActivity = (RalberexHomeActivity)c;
        mTargetFragment = target;
	}

	/*
	 * method to set the image to ImageView from Cache or from Server.
	 */
	public void setImage(final ImageView image, final ProgressBar progress, String path) {

        progress.setVisibility(View.VISIBLE);
        // Volley may call onResponse first with a null bitmap when the image is not cached and
        // again once it loads; the null check keeps the spinner until a real bitmap is set.
        mRalberexApplication.getImageLoader().get(path, new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                if (response.getBitmap() != null) {
                    // set the image
                    image.setImageBitmap(response.getBitmap());
                    progress.setVisibility(View.GONE);
                }
            }
        });
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the inflated root itself; the cast requires that
		// layout's root to be a RelativeLayout.
		return view == ((RelativeLayout) object);
	}

	@Override
	public int getCount(){
		// A null list and an empty list both give zero pages.
		return (mUrls != null && mUrls.size() > 0) ? mUrls.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated with no parent and attached by hand at index 0 further down, so it is returned
		// as the page key.
		final View view = LayoutInflater.from(mContext).inflate(R.layout.tutorial_home_image_item, null, false);
		final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progressbar);
		final ImageView iv = (ImageView) view.findViewById(R.id.imageView);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The position captured at inflation is looked up at tap time, so the list must
                // still hold that index then.
                AssetData data =  mUrls.get(position);
                String type = data.getTypeOpen();
                if(!TextUtils.isEmpty(type) ){
                    // An empty type, or one other than "outside" and "inside", ignores the tap.
                    if(type.equals("outside")){

                        if(!TextUtils.isEmpty(data.getAdvertiseUrl())) {
                            String webpage = data.getAdvertiseUrl();
                            if (!data.getAdvertiseUrl().startsWith("http://")
                                    && !data.getAdvertiseUrl().startsWith("https://"))
                                webpage = "http://" + data.getAdvertiseUrl();
                            Intent intent =
                                    new Intent(mActivity, HistoryTrackActivity.class);
                            intent.putExtra("Bundle", webpage);
                            mContext.startActivity(intent);
                        }
                    } else if(type.equals("inside")){
                        // isEmpty also treats the text "null" as empty, so an advertise URL of
                        // "null" opens the profile whose id is getOtherUserId.
                        if(isEmpty(data.getAdvertiseUrl()))
                        {
                            RalberexUser user = new RalberexUser();
                            user.setId(data.getOtherUserId());
                            mTargetFragment.onProfileListItemClick(user , mTargetFragment);
                        }else {
                            performInsideNavigation(data);
                        }
                    }

                }
            }
        });
		
		 progress.getIndeterminateDrawable().setColorFilter(mContext.getResources().getColor(R.color.blue_color), android.graphics.PorterDuff.Mode.MULTIPLY);
		/**
		 * set the Images path to the imageView using the imageloader class of the application class.
		 */
		setImage(iv, progress, mUrls.get(position).getFilepath());
		container.addView(view, 0);
		return view;
	}

    private void openInviteToBuddies() {

        // The logged-in user's id is read with an empty default and passed as "buddyId"; request
        // code 112 links the result back to the target fragment.
        String buddy_id = SharedPreferencesUtils.readString(mActivity, "userId","");
        BuddiesFragment buddiesFragment = new BuddiesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("Bundle",0);
        bundle.putString("buddyId", buddy_id);
        bundle.putString("type", "invite_more_buddies");
        buddiesFragment.setArguments(bundle);
        buddiesFragment.setTargetFragment(mTargetFragment, 112);
        mActivity.pushFragments(mActivity.getCurrentTab(), buddiesFragment, true, true);
        mActivity.showActivity("buddies");
        mActivity.getAds("buddies");
    }

    public void navigateToAchievements()
    {
        AchievementsFragment achievementsFragment = new AchievementsFragment();
        Bundle bundle = new Bundle();
        // When no profile is loaded, a null value is put under "ralberexUser"; otherwise its id is
        // overwritten from the stored "userId".
        RalberexUser ralberexUser = mActivity.app.getUserServices().getLoggedUserPofileData();
        if(ralberexUser != null){
            String userId  = SharedPreferencesUtils.readString(mActivity, "userId", "");
            ralberexUser.setId(userId);
        }
        bundle.putSerializable("ralberexUser", ralberexUser);
        achievementsFragment.setArguments(bundle);
        mActivity.pushFragments(mActivity.getCurrentTab(), achievementsFragment, true, true);
        mActivity.showActivity("achievements");

    }

    /**
     * rankingType is the fragment's own key, not the advertise key: launchScreen maps
     * "worldwide_ranking" to "worldbuddy", "buddy_ranking" to "buddy" and "snooze_ranking" to
     * "snoozers".
     */
    private void openRankings(String rankingType)
    {
        Bundle rankbundle = new Bundle();
        rankbundle.putString("type", rankingType);
        RankBuddiesFragment rankfragment = new RankBuddiesFragment();
        rankfragment.setArguments(rankbundle);
        rankfragment.setTargetFragment(mTargetFragment, 0);
        mActivity.pushFragments(mActivity.getCurrentTab(), rankfragment, true, true);
    }

    /**
     * Inside navigation
     */
    private void performInsideNavigation(final AssetData data) {

        // Reached only when the advertise URL is neither empty nor "null", so the String switch
        // never gets null here.
        switch (data.getAdvertiseUrl()) {

            case "account_settings":
            case "ralberex_settings":
            case "help_center":
            case "privacy_settings":
                // All four settings keys open ProfileSettingsFragment, passing the key itself as
                // "type" along with the other user's id.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Bundle bundle = new Bundle();
                        bundle.putString("type", data.getAdvertiseUrl());
                        bundle.putString("userId", data.getOtherUserId());
                        ProfileSettingsFragment profileSettingsFragment = new ProfileSettingsFragment();
                        profileSettingsFragment.setArguments(bundle);
                        mActivity.pushFragments(mActivity.getCurrentTab(), profileSettingsFragment, true, true);
                    }
                }, 200);

                break;

            case "worldwide_ranking":
            case "buddy_ranking":
            case "snooze_ranking":
            // These keys are delayed inside launchScreen, so they get the same 200 ms wait as the
            // other cases.
            case "achievements":
                launchScreen(data.getAdvertiseUrl());
                break;

            case "invite_more_buddies":
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openInviteToBuddies();
                    }
                }, 200);
                break;

            case "other_profile":
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RalberexUser user = new RalberexUser();
                        user.setId(data.getOtherUserId());
                        mTargetFragment.onProfileListItemClick(user, mTargetFragment);
                    }
                }, 200);

                break;

            default:
                // An unknown key goes back to RalberexHomeActivity with the key and user id as
                // extras; FLAG_ACTIVITY_NEW_TASK permits starting from a plain Context, and
                // REORDER_TO_FRONT brings an existing instance in the task forward.
                Intent intent = new Intent(mContext, RalberexHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("type", data.getAdvertiseUrl());
                intent.putExtra("userId", data.getOtherUserId());
                mContext.startActivity(intent);
                break;

        }
    }

    /**
     * Runs the matching screen opener after 200 ms on a new Handler; a type it does not know does
     * nothing.
     */
    public void launchScreen(final String type)
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

               switch (type)
               {
                   case "achievements":
                       navigateToAchievements();
                       break;
                   case "worldwide_ranking":
                       openRankings("worldbuddy");
                    break;
                   case "buddy_ranking":
                       openRankings("buddy");
                     break;
                 case "snooze_ranking":
                     openRankings("snoozers");
                    break;
                   default:
                       break;
               }
            }
        }, 200);
    }

	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast matches the RelativeLayout assumption in isViewFromObject.
		container.removeView((RelativeLayout) object);
	}

    private boolean isEmpty(String id)
    {
        // True for null, "" and "null" in any letter case, e.g. "NULL".
        if(TextUtils.isEmpty(id) || id.equalsIgnoreCase("null") )
            return  true;

        return false;
    }

}
