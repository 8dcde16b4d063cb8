/*
 * Feeds a ViewPager one page per ad in a campaign, each page an ImageView showing that ad's
 * bitmap. A shared click listener maps a tapped page back to its AdInfo and hands it to the banner
 * listener.
 */
package com.quadavan.activity.ads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quadavan.activity.ads.bkadlisteners.BKBannerClickListener;
import com.quadavan.activity.ads.pojos.AdCampaignWrapper;
import com.quadavan.utils.BitmapLoader;

public class BannerPagerAdapter extends PagerAdapter {

	private Context context;
	private AdCampaignWrapper adData;
	private BKBannerClickListener listener;

	public BannerPagerAdapter(Context context, AdCampaignWrapper adData, BKBannerClickListener listener) {
		this.context = context;
		this.adData = adData;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return adData.getCampaign().getAds().size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page when notifyDataSetChanged is
		// called.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The ImageView returned by instantiateItem is itself the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		String adImageName = adData.getCampaign().getAds().get(position).getImageName();
		// The path is the placement, a slash, then the image name; for placement top and image
		// a.png it is top/a.png.
		Bitmap adBitmap = BitmapLoader.loadBitmap(context, adData.getCampaign().getPlacement() + "/" + adImageName);
		imageView.setImageBitmap(adBitmap);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		container.addView(imageView, 0);
		// The position tag lets the single shared listener find which ad was tapped.
		imageView.setTag(position);
		imageView.setOnClickListener(clickListener);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Parcelable saveState() {
		// No page state is saved across recreation.
		return null;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			listener.onBannerClicked(adData.getCampaign().getAds().get(position));
		}
	};
}
