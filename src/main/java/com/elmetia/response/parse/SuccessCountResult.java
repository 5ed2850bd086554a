/*
 * Reads the number of successfully processed items from "success_count" and keeps the source JSON,
 * which toJson returns as is. getCount and getTotal are always 0.
 */
package com.elmetia.response.parse;

import org.json.JSONObject;

public class SuccessCountResult implements Pagination
{
	/**
	 * int 成功处理的条数
	 */
	private int successCount;

	private JSONObject json;
	public static final SuccessCountResult fromJson(JSONObject json)
	{
		SuccessCountResult result = new SuccessCountResult();
		result.json = json;
		result.parseJson(json);
		return result;
	}

	public int getSuccessCount() {
		return successCount;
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
		// A missing key yields 0.
		successCount = json.optInt("success_count");
	}

	@Override
	public long getTime()
	{
		return 0;
	}

	@Override
	public JSONObject toJson()
	{
		return json;
	}
}
