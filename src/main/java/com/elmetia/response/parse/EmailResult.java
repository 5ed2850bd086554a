/*
 * Wraps a single email address read from the "email" key. The pagination getters return zero
 * because no list is parsed.
 */
package com.elmetia.response.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailResult implements Pagination
{
	/**
	 * 邮箱地址
	 */
	private String email;

	public static final EmailResult fromJson(JSONObject json)
	{
		EmailResult result = new EmailResult();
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
		// optString yields an empty string for a missing key.
		email = json.optString("email");
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject json= new JSONObject();
		// A JSONException is ignored, and the object is returned without the key.
		try {
			json.put("email", email);
		} catch (JSONException e) {}
		return json;
	}

	@Override
	public long getTime()
	{
		return 0;
	}
	
}
