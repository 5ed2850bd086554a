/*
 * Reads five on/off switches from storeconfig.display_storetrigger_in. Each flag is true only when
 * its value is exactly the string "on". Any other value, including a missing key, leaves it false.
 * No list, time or JSON is kept, so the pagination getters return 0 and toJson returns null.
 */
package com.elmetia.response.parse;

import com.kryptanium.util.KTLog;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreConfigResult implements Pagination
{
	// storeconfig
	/**
	 mainpage, profile, userpage, discussion, screenshot
	 */
	private boolean mainPage;
	private boolean profile;
	private boolean userPage;
	private boolean discussion;
	private boolean screenshot;
	
	public static final StoreConfigResult fromJson(JSONObject json)
	{
		StoreConfigResult result = new StoreConfigResult();
		result.parseJson(json);
		return result;
	}
	
	@Override
	public int getCount()
	{
		return 0;
	}

	@Override
	public int getTotal()
	{
		return 0;
	}

	@Override
	public void parseJson(JSONObject json)
	{
		try
		{
			// getJSONObject throws when either nested object is missing. The catch logs it, and
			// every flag not yet set stays false.
			JSONObject storeConfigObject = json.getJSONObject("storeconfig");
			JSONObject configData = storeConfigObject.getJSONObject("display_storetrigger_in");
			// optString gives "" for a missing key, so equals is never called on null. Values such
			// as "ON" or "true" count as off.
			mainPage = configData.optString("mainpage").equals("on") ? true : false;
			profile = configData.optString("profile").equals("on") ? true : false;
			userPage = configData.optString("userpage").equals("on") ? true : false;
			discussion = configData.optString("discussion").equals("on") ? true : false;
			screenshot = configData.optString("screenshot").equals("on") ? true : false;
		}
		catch (JSONException e)
		{
			KTLog.e("YpStoreConfigPagination", "parse failed", e);
		}
	}

	@Override
	public JSONObject toJson()
	{
		return null;
	}

	@Override
	public long getTime()
	{
		return 0;
	}
	
}
