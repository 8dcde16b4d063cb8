/*
 * Starts the QuadaVan SDK when constructed, sending application identifiers and a location flag.
 * When the ralberex.server system property is non-empty, its value plus a trailing slash becomes
 * both the api and events address, so srv gives srv/. Only authentication errors come back, logged
 * and passed to the constructor's callback.
 */
package com.ralberex.bk;

import android.content.Context;
import android.os.Bundle;

import com.quadavan.QuadaVan;
import com.quadavan.callback.BKAuthCallback;
import com.ralberex.RalberexConstants;
import com.ralberex.utils.LogUtils;

public class RalberexAuthenticateBK implements RalberexConstants {

	private RalberexBKAuthCallback mCallback;
	private Context mContext;

	public RalberexAuthenticateBK(Context context, RalberexBKAuthCallback callback) {
		super();
		this.mContext = context;
		this.mCallback = callback;
		// Runs last, after both fields are set, because the error callback reads mCallback.
		authenticateBK();
	}

	private void authenticateBK() {
		Bundle data = new Bundle();
		data.putString("bkApplicationID", "YOUR_BK_APPLICATION_ID");
		data.putString("bkApplicationOwnerID", "YOUR_BK_APPLICATION_OWNER_ID");
		data.putBoolean("bkFetchLocation", true);
		String server = System.getProperty("ralberex.server");
		if (server != null && server.length() > 0) {
			data.putString("api", server + "/");
			data.putString("events", server + "/");
		}
		QuadaVan.initialiseQuadaVan(mContext, data,
				new BKAuthCallback() {

					@Override
					public void onAuthenticationError(String error) {
						LogUtils.infoMsg("Bk Authenticated : " + error);
						mCallback.onAuthenticationError(error);
					}
				});
	}
}
