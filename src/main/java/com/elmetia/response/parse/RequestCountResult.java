/*
 * Reads a request count and a time and keeps the source object for toJson. getTime and
 * getRequestTimestamp return the same value. getCount and getTotal are always 0 because no list is
 * parsed.
 */
package com.elmetia.response.parse;

import org.json.JSONObject;

public class RequestCountResult implements Pagination
{
	
	private int requestCount;
	private long time;

	private JSONObject json;
	public static final RequestCountResult fromJson(JSONObject json)
	{
		RequestCountResult result = new RequestCountResult();
		result.json = json;
		result.parseJson(json);
		return result;
	}

	public int getRequestCount() {
		return requestCount;
	}

	@Override
	public int getCount()
	{
		return 0;
	}

	@Override
	public void parseJson(JSONObject json)
	{
		// Missing keys become 0.
		requestCount = json.optInt("request_count");
		time = json.optLong("time");
	}

	@Override
	public long getTime()
	{
		return time;
	}

	@Override
	public JSONObject toJson()
	{
		return json;
	}

	public long getRequestTimestamp()
	{
		return time;
	}

	@Override
	public int getTotal()
	{
		return 0;
	}
	
}
