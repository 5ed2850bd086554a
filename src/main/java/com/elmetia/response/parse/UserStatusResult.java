/*
 * Reads a status code and a list of user id strings from "fail_user_ids", and keeps the source
 * JSON for toJson. getCount returns the number of ids read, while getTotal and getTime are always
 * 0.
 */
package com.elmetia.response.parse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStatusResult implements Pagination
{
	/**
	 * int 用户状态
	 */
	private int status;
	/**
	 * 错误用户ID列表
	 */
	private ArrayList<String> failUserIds;

	private JSONObject json;
	public static final UserStatusResult fromJson(JSONObject json)
	{
		UserStatusResult result = new UserStatusResult();
		result.json = json;
		result.parseJson(json);
		return result;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public int getCount()
	{
		return getFailUserIds() == null ? 0 : getFailUserIds().size();
	}

	@Override
	public int getTotal()
	{
		return 0;
	}

	@Override
	public void parseJson(JSONObject json)
	{
		// optInt gives 0 when "status" is missing.
		status = json.optInt("status");
		// fail_user_ids
		JSONArray array = json.optJSONArray("fail_user_ids");
		// A missing or non-array key gives an empty list, never a null one.
		int failusersCount = array == null ? 0 : array.length();
		failUserIds = new ArrayList<String>();
			for (int k = 0; k < failusersCount; k++) {
		       try {
		    	   // An element that getString rejects is printed via printStackTrace and skipped,
		    	   // so the list can be shorter than the array.
		    	   String userId = array.getString(k);
		    	   failUserIds.add(userId);
		       } catch (JSONException e) {
		           e.printStackTrace();
		       }
		   }
	}

	@Override
	public JSONObject toJson()
	{
		return json;
	}

	@Override
	public long getTime()
	{
		return 0;
	}

	public ArrayList<String> getFailUserIds()
	{
		return failUserIds;
	}
	
}
