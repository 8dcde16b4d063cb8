// Stand-in for com.facebook.internal.FacebookDialogBase (Facebook Android SDK). show() starts FacebookActivity for a
// result, which succeeds only for the account a test has given with LoginManager.setAccount; the result reaches the
// callback through CallbackManager.onActivityResult, as in the real SDK. Shared content is kept in memory.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.List;

/** A Facebook dialog that shares one kind of content. */
public abstract class FacebookDialogBase<CONTENT, RESULT> {

    private static final List<Object> sharedContents = new ArrayList<Object>();

    private final Activity activity;
    private final int requestCode;
    private CONTENT pendingContent;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** What the dialogs have shared so far, oldest first. */
    public static synchronized List<Object> getSharedContents() {
        return new ArrayList<Object>(sharedContents);
    }

    protected abstract RESULT createResult();

    /**
     * This only rejects null, unlike the SDK, which also checks whether any dialog mode can show
     * the content.
     */
    public boolean canShow(CONTENT content) {
        return content != null;
    }

    public void show(CONTENT content) {
        pendingContent = content;
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), requestCode);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        callbackManager.registerCallback(requestCode, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && pendingContent != null) {
                    synchronized (FacebookDialogBase.class) {
                        sharedContents.add(pendingContent);
                    }
                    pendingContent = null;
                    callback.onSuccess(createResult());
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }
}
