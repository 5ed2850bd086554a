/*
 * Parses and re-serialises a page of users. parseFrom reads total, game_id, time and a users
 * array, and toJson writes the same four keys back. getTotal and totalCount both return total, and
 * timestamp returns time. gameId has no getter, so it is only carried through to toJson.
 */
package com.elmetia.response.parse;

import com.kryptanium.util.KTLog;
import com.elmetia.model.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page of users. It has the same shape as UserTopicPagination but also keeps "game_id".
 */
public class UsersPagination implements Pagination {
	private int total;
	private int gameId;
	private long time;
	private ArrayList<UserInfo> users;

	public static final UsersPagination fromJson(JSONObject data) {
		UsersPagination pagination = new UsersPagination();
		pagination.parseFrom(data);
		return pagination;
	}

	@Override
	public int getTotal() {
		return total;
	}

	public ArrayList<UserInfo> getUsers() {
		return users;
	}

	public long getTime() {
		return time;
	}

	@Override
	public int size() {
		return getUsers() == null ? 0 : getUsers().size();
	}

	@Override
	public void parseFrom(JSONObject obj) {
		this.total = obj.optInt("total");
		// A missing game_id becomes 0 and is written back as 0 by toJson.
		this.gameId = obj.optInt("game_id");
		this.time = obj.optLong("time");
		JSONArray array = obj.optJSONArray("users");
		// A missing "users" array gives an empty list, so size() returns 0 rather than failing.
		int len = array == null ? 0 : array.length();
		users = new ArrayList<UserInfo>();
		for (int i = 0; i < len; i++) {
			// An element that is not an object is passed to UserInfo.fromJson as null.
			UserInfo user = UserInfo.fromJson(array.optJSONObject(i));
			users.add(user);
		}
	}

	@Override
	public long timestamp() {
		return getTime();
	}

	@Override
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("total", total);
			obj.put("game_id", gameId);
			obj.put("time", time);
			JSONArray array = new JSONArray();
			int len = users == null ? 0 : users.size();
			for (int i = 0; i < len; i++) {
				array.put(users.get(i).toJson());
			}
			obj.put("users", array);
		} catch (JSONException e) {
			// The object is returned with whatever keys were written before the failure.
			KTLog.e("YpUsersPagination", "toJson failed", e);
		}
		return obj;
	}

	/**
	 * Returns the same field as getTotal.
	 */
	public int totalCount() {
		return total;
	}
}
