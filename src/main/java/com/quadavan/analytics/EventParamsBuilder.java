/*
 * Serializes an event's parameter array into a JSON object string with keys param1, param2 and so
 * on. Shorter arrays are padded to eight keys, with the user id and stored location filling the
 * last two.
 */
package com.quadavan.analytics;

import android.text.TextUtils;

import com.quadavan.QuadaVanCore;
import com.quadavan.utils.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which builds JSON param objects from the inputs.
 */
class EventParamsBuilder {

	public static String buildParams(Object[] params, AppPreferences prefs) {

		JSONObject data = new JSONObject();

		// A null array yields an empty object, "{}".
		if (params != null && params.length >= 0) {

			int size = params.length;
			for (int i = 0; i < size; i++) {
				try {
					// Null entries still get a key holding JSONObject.NULL, so each value keeps
					// its position.
					if (params[i] != null)
						data.put("param" + (i + 1), params[i]);
					else
						data.put("param" + (i + 1), JSONObject.NULL);
				} catch (JSONException e) {
				}
			}
			// Example: six params from buildEventParams give param1-param6, then param7 =
			// {"appuid": current user id, or "" without a core instance}. param8 is the stored
			// location object, or null when none is stored. Arrays of eight or more entries get no
			// extra keys.
			if (size < 8) {
				JSONObject deviceparams;
				for (int i = size + 1; i <= 8; i++) {
					try {
						data.put("param" + i, JSONObject.NULL);
						if (i == 7) {
							deviceparams = new JSONObject();
							QuadaVanCore core = QuadaVanCore.getInstance();
							if (core != null) {
								deviceparams.put("appuid", core.userId);
							} else
								deviceparams.put("appuid", "");
							data.put("param" + i, deviceparams);

						} else if (i == 8) {
							String loc = prefs.getString("USER_Location", "");
							if (!TextUtils.isEmpty(loc)) {
								String[] strLoc = loc.split(";");
								deviceparams = new JSONObject();
								deviceparams.put("latitude", strLoc[0]);
								deviceparams.put("longitude", strLoc[1]);
								deviceparams.put("city", strLoc[2]);
								deviceparams.put("state", strLoc[3]);
								if (strLoc.length > 4)
									deviceparams.put("country", strLoc[4]);
								data.put("param" + i, deviceparams);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		}

		return data.toString();
	}

}
