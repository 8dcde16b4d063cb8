// Stand-in for com.google.android.gms.plus.PlusShare (Google Play services): builds a plain share intent instead
// of one for the Google+ app.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;

/** Google+ share box. */
public class PlusShare {

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public Builder(Activity activity) {
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
