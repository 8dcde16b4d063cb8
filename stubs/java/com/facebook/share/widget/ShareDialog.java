// Stand-in for com.facebook.share.widget.ShareDialog (Facebook Android SDK).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/** Shares a link or photos on Facebook. */
public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {

    public ShareDialog(Activity activity) {
        super(activity, 0xface + 1);
    }

    @Override
    protected Sharer.Result createResult() {
        return new Sharer.Result(null);
    }
}
