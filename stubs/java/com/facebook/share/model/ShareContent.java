// Stand-in for com.facebook.share.model.ShareContent (Facebook Android SDK).
package com.facebook.share.model;

/** Content a ShareDialog posts. */
public abstract class ShareContent {
}
