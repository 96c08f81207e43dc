/*
 * Parses the cache-check response. It records whether an update is flagged, saves the cm, dept and
 * emp flags as boolean preferences, and stamps CMConfig.TIME_SENDCACHEREQ with the current time.
 * Callers read the update result through isHaveUpdate after parserResponse returns.
 */
package com.welmerex.custom.login.http.event;

import android.content.Context;

import com.welmerex.custom.login.http.RspCustomLoginEvent;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.wellavan.lightapp.kehu.model.CMConfig;

import org.json.JSONObject;

public class RspCacheCheckEvt extends RspCustomLoginEvent {
	/**
	 * Starts false and can only be set to true by parserResponse.
	 */
	private boolean isHaveUpdate = false;

	public RspCacheCheckEvt() {
		super(RSP_GET_CUSTOM_CACHECHECK_EVENT);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		try {
			// Checks the raw text, not the parsed JSON: any "1" anywhere sets the flag. For
			// example, {"cm":"0","dept":"1"} sets it, and so does a "1" inside any other value.
			// The flag is set before parsing, so it stays true even if the JSON turns out invalid.
			if(jsonstr.contains("1")){
				isHaveUpdate = true;
			}
			
			JSONObject jsonObj = new JSONObject(jsonstr);
			Context context = ExmobiApp.getInstance().getApplicationContext();
			
			
			if (jsonObj.has("cm")) {
				// Each preference becomes true only when the value reads as exactly "1". A key
				// that is absent leaves the stored preference unchanged.
				ActivityUtil.savePreference(context, "cm", "1".equals(jsonObj.getString("cm")));
			}
			if (jsonObj.has("dept")) {
				ActivityUtil.savePreference(context, "dept", "1".equals(jsonObj.getString("dept")));
			}
			if (jsonObj.has("emp")) {
				ActivityUtil.savePreference(context, "emp", "1".equals(jsonObj.getString("emp")));
			}
			
			// The timestamp is recorded only after every present flag has been saved, so a parse
			// error leaves the previous time in place.
			CMConfig.TIME_SENDCACHEREQ = System.currentTimeMillis();
			
			return true;
			
		} catch (Exception ex) {
			
		}
		// Reached when the text is null or not valid JSON, or when reading a flag throws.
		return false;
	}

	public boolean isHaveUpdate() {
		return isHaveUpdate;
	}
}
