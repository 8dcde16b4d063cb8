package com.ralberex.utils.videoutils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @desc Pulls video ids out of YouTube and Vimeo links.
 */
public class Utility {

	/**
	 * The id is exactly 11 characters. With no end anchor, a longer tail yields its first 11.
	 * find() lets the link carry a scheme and query.
	 */
	private static final Pattern YOUTUBE_ID = Pattern.compile(
			"(?:youtu\\.be/|youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/))([A-Za-z0-9_-]{11})");
	/**
	 * The greedy path takes the digits after a later slash, e.g. "vimeo.com/channels/x/76979871"
	 * gives "76979871".
	 */
	private static final Pattern VIMEO_ID = Pattern.compile("vimeo\\.com/(?:.*/)?(\\d+)");

	/** The 11-character video id, or null when the link is not a YouTube video. */
	public static String extractYouTubeID(String url) {
		if (url == null)
			return null;
		Matcher matcher = YOUTUBE_ID.matcher(url);
		return matcher.find() ? matcher.group(1) : null;
	}

	/** The numeric video id, or null when the link is not a Vimeo video. */
	public static String extractVimeoID(String url) {
		if (url == null)
			return null;
		Matcher matcher = VIMEO_ID.matcher(url);
		return matcher.find() ? matcher.group(1) : null;
	}
}
