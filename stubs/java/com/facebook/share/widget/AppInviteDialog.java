// Stand-in for com.facebook.share.widget.AppInviteDialog (Facebook Android SDK).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

/** Sends Facebook app invites. */
public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {

    public AppInviteDialog(Activity activity) {
        super(activity, 0xface + 7);
    }

    @Override
    protected Result createResult() {
        return new Result();
    }

    /** A sent invite. */
    public static final class Result {
    }
}
