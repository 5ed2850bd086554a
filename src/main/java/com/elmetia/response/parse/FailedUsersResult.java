/*
 * Parses a game id and a list of user id strings under "fail_user_ids". The original JSON is kept
 * so toJson can return it unchanged, and getCount reports how many ids were read.
 */
package com.elmetia.response.parse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FailedUsersResult implements Pagination
{
	/**
	 * 游戏ID
	 */
	private int gameId;
	/**
	 * 错误用户ID列表
	 */
	private ArrayList<String> failUserIds;

	/**
	 * The same object passed to fromJson; toJson returns this reference and does not rebuild it.
	 */
	private JSONObject json;
	public static final FailedUsersResult fromJson(JSONObject json)
	{
		FailedUsersResult result = new FailedUsersResult();
		result.json = json;
		result.parseJson(json);
		return result;
	}

	public ArrayList<String> getFailUserIds() {
		return failUserIds;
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
		// optInt gives 0 when "game_id" is missing.
		gameId = json.optInt("game_id");
		// fail_user_ids
		JSONArray array = json.optJSONArray("fail_user_ids");
		// A missing or non-array key gives an empty list, never a null one.
		int failusersCount = array == null ? 0 : array.length();
		failUserIds = new ArrayList<String>();
			for (int k = 0; k < failusersCount; k++) {
		       try {
		    	   // An element that getString rejects is logged and skipped, so the list can be
		    	   // shorter than the array.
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
	
}
