// Stand-in for org.jivesoftware.smack.SmackAndroid (aSmack's Android set-up class, in no Maven Central artifact).
// Smack 3.2.1 on the JVM needs no Android set-up, so it only keeps the context until onDestroy.
package org.jivesoftware.smack;

import android.content.Context;

/** Android set-up of Smack. */
public class SmackAndroid {

    private Context context;

    private SmackAndroid(Context context) {
        this.context = context;
    }

    public static SmackAndroid init(Context context) {
        return new SmackAndroid(context.getApplicationContext());
    }

    public void onDestroy() {
        context = null;
    }
}
