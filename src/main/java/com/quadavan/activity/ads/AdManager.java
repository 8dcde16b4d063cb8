/*
 * Keeps track of the ad pager views held in the shared QuadaVanCore singleton: the bannerPagers
 * map, keyed by strings, and activityList, whose entries link each view to its activity type and
 * tags. Views are found by type and tag, and one is picked at random. Views are dropped either
 * singly by identity or in bulk by type. Bulk removal matches map keys on the Banner_ and Custom_
 * prefixes that buildAdKey produces, and each pager these methods take out of the map is stopped
 * first.
 */
package com.quadavan.activity.ads;

import android.view.View;

import com.quadavan.QuadaVanCore;
import com.quadavan.activity.ads.pojos.AdViewEntry;
import com.quadavan.activity.opinionpoll.charting.RandomUtils;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.BKUtilLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class AdManager {

	/**
	 * Gives, for example, Banner_42 for a banner ad with id 42 and Custom_42 for a custom ad; any
	 * other type gets an empty key.
	 */
	public static String buildAdKey(final BKActivityTypes type, final String adId) {
		String adKey = "";
		if (type == BKActivityTypes.ACTIVITY_BANNER_AD || type == BKActivityTypes.ACTIVITY_CUSTOM_AD) {
			adKey = (type == BKActivityTypes.ACTIVITY_BANNER_AD ? "Banner_" : "Custom_");
			adKey += adId;
		} else {
			BKUtilLogger.showDebugLog("bk_test", "Invalid activity type, should be ACTIVITY_BANNER_AD or ACTIVITY_BANNER_AD.");
		}
		return adKey;
	}

	public static BKBannerPagerView getRandomAdView(BKActivityTypes type, String adId) {
		BKBannerPagerView pagerView = null;
		// Returns null when the list is empty or no entry matches the type and tag.
		if (QuadaVanCore.getInstance().activityList.size() != 0) {
			ArrayList<AdViewEntry> bannerAds = getAdEntries(type, adId);
			if (bannerAds.size() != 0) {
				AdViewEntry adEntry = bannerAds.get(RandomUtils.getRandomNumber(0, bannerAds.size()));
				pagerView = adEntry.getView();
			}
		}
		return pagerView;
	}

	public static ArrayList<AdViewEntry> getAdEntries(BKActivityTypes type, String adId) {
		ArrayList<AdViewEntry> bannerAds = new ArrayList<>();
		for (AdViewEntry entry : QuadaVanCore.getInstance().activityList) {
			ArrayList<String> tags = entry.getTags();
			// Both the type and the presence of adId among the entry's tags must match; each
			// entry's tags must be non-null here.
			if (entry.getType() == type && tags.contains(adId)) {
				bannerAds.add(entry);
			}
		}
		return bannerAds;
	}

	public static void removeAdView(View adView) {
		String keyToRemove = null;
		// Compares by reference and keeps the last matching key; removal waits until after the
		// loop so the map is not changed while it is iterated.
		for (Map.Entry<String, BKBannerPagerView> pager : QuadaVanCore.getInstance().bannerPagers.entrySet()) {
			keyToRemove = (pager.getValue() == adView ? pager.getKey() : keyToRemove);
		}
		if (keyToRemove != null) {
			BKBannerPagerView pagerView = QuadaVanCore.getInstance().bannerPagers.get(keyToRemove);
			// Stopped before it leaves the map, as the bulk clear methods also do.
			pagerView.stop();
			QuadaVanCore.getInstance().bannerPagers.remove(keyToRemove);
		}
		AdViewEntry entryToRemove = null;
		for (AdViewEntry entry : QuadaVanCore.getInstance().activityList) {
			entryToRemove = (entry.getView() == adView ? entry : entryToRemove);
		}
		if (entryToRemove != null) {
			QuadaVanCore.getInstance().activityList.remove(entryToRemove);
		}
	}

	public static void clearBannerAds() {
		Iterator<Map.Entry<String, BKBannerPagerView>> bpit = QuadaVanCore.getInstance().bannerPagers.entrySet().iterator();
		while (bpit.hasNext()) {
			Map.Entry<String, BKBannerPagerView> pair = bpit.next();
			// Removing through the iterator avoids the ConcurrentModificationException that a
			// direct remove on a standard map would raise during the walk.
			if (pair.getKey().startsWith("Banner_")) {
				pair.getValue().stop();
				bpit.remove();
			}
		}
		Iterator<AdViewEntry> ait = QuadaVanCore.getInstance().activityList.iterator();
		while (ait.hasNext()) {
			AdViewEntry entry = ait.next();
			if (entry.getType() == BKActivityTypes.ACTIVITY_BANNER_AD) {
				ait.remove();
			}
		}
	}

	public static void clearCustomAds() {
		Iterator<Map.Entry<String, BKBannerPagerView>> bpit = QuadaVanCore.getInstance().bannerPagers.entrySet().iterator();
		while (bpit.hasNext()) {
			Map.Entry<String, BKBannerPagerView> pair = bpit.next();
			if (pair.getKey().startsWith("Custom_")) {
				pair.getValue().stop();
				bpit.remove();
			}
		}
		Iterator<AdViewEntry> ait = QuadaVanCore.getInstance().activityList.iterator();
		while (ait.hasNext()) {
			AdViewEntry entry = ait.next();
			if (entry.getType() == BKActivityTypes.ACTIVITY_CUSTOM_AD) {
				ait.remove();
			}
		}
	}

	public static void clearAllAds() {
		// Each pager is stopped before both collections are emptied, so no pager leaves the map
		// without stop being called.
		for (Map.Entry<String, BKBannerPagerView> pair : QuadaVanCore.getInstance().bannerPagers.entrySet()) {
			pair.getValue().stop();
		}
		QuadaVanCore.getInstance().bannerPagers.clear();
		QuadaVanCore.getInstance().activityList.clear();
	}
}
