/*
 * Parses one page of friend requests: a total, integer and string forms of the previous and next
 * cursors, a time, and one FriendRequest per array element. The source JSON is kept and returned
 * as is by toJson. getTotal and getTotalRequests both return the parsed total, and getTime and
 * getRequestTime both return the time. getCount is the size of the parsed list.
 */
package com.elmetia.response.parse;

import com.elmetia.model.FriendRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendRequestPagination implements Pagination
{
	/**
	 * [list]	friend request total
	 */
	private int total;
	/**
	 * [list]	int	previous_cursor, pass to get more items
	 */
	private int previousCursor;
	private String previousCursorStr;
	/**
	 * [list]	int	next_cursor, pass to get more items
	 */
	private int nextCursor;
	private String nextCursorStr;
	/**
	 * [list]	long	time
	 */
	private long time;
	
	private ArrayList<FriendRequest> requests;


	private JSONObject json;
	public static final FriendRequestPagination fromJson(JSONObject json)
	{
		FriendRequestPagination result = new FriendRequestPagination();
		result.json = json;
		result.parseJson(json);
		return result;
	}
	
	public int getTotalRequests()
	{
		return total;
	}
	
	public ArrayList<FriendRequest> getRequests()
	{
		return requests;
	}
	@Override
	public int getCount()
	{
		return getRequests() == null ? 0 : getRequests().size();
	}

	@Override
	public void parseJson(JSONObject json)
	{
		// Missing numeric keys read as 0 and missing string keys as "" through the opt getters.
		total = json.optInt("total");
		previousCursor = json.optInt("previous_cursor");
		nextCursor = json.optInt("next_cursor");
		previousCursorStr = json.optString("previous_cursor_str");
		nextCursorStr = json.optString("next_cursor_str");
		time = json.optLong("time");
		
		// requests
		JSONArray array = json.optJSONArray("requests");
		int count = array == null ? 0 : array.length();
		this.requests = new ArrayList<FriendRequest>();
		// optJSONObject yields null for a non-object element, and that value still goes to
		// FriendRequest.fromJson, so one entry is added per array element.
		for (int k = 0; k < count; k++)
		{
			FriendRequest request = FriendRequest.fromJson(array.optJSONObject(k));
			this.requests.add(request);
		}
	}

	@Override
	public int getTotal()
	{
		return total;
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

	public long getRequestTime() {
		return time;
	}
}
