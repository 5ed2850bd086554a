/*
 * Parses a page of users with a total, integer and string cursors and a time, and keeps the source
 * JSON for toJson. getTotal and getUsersTotal return the same total. getCount is the number of
 * User objects built, one per "users" element.
 */
package com.elmetia.response.parse;

import com.elmetia.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPagination implements Pagination
{
	/**
	 * [list]	user total
	 */
	private int total;
	/**
	 * [list]	int	previous_cursor, pass to get more items
	 */
	private int previousCursor;
	/**
	 * Empty string when "previous_cursor_str" is absent, and likewise for the next cursor string.
	 */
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
	
	private ArrayList<User> users;


	private JSONObject json;
	public static final UserPagination fromJson(JSONObject json)
	{
		UserPagination result = new UserPagination();
		result.json = json;
		result.parseJson(json);
		return result;
	}
	
	public int getUsersTotal()
	{
		return total;
	}
	
	public ArrayList<User> getUsers()
	{
		return users;
	}
	@Override
	public int getCount()
	{
		return getUsers() == null ? 0 : getUsers().size();
	}

	@Override
	public void parseJson(JSONObject json)
	{
		// Numeric keys read as 0 when missing, so a total of 0 cannot be told apart from an absent
		// key.
		total = json.optInt("total");
		previousCursor = json.optInt("previous_cursor");
		nextCursor = json.optInt("next_cursor");
		previousCursorStr = json.optString("previous_cursor_str");
		nextCursorStr = json.optString("next_cursor_str");
		time = json.optLong("time");
		
		// users
		JSONArray array = json.optJSONArray("users");
		int count = array == null ? 0 : array.length();
		this.users = new ArrayList<User>();
		for (int k = 0; k < count; k++)
		{
			// optJSONObject yields null for a non-object element, and that value still goes to
			// User.fromJson, so the list length equals the array length.
			User user = User.fromJson(array.optJSONObject(k));
			this.users.add(user);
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
}
