package com.elmetia.response.parse;

import com.kryptanium.util.KTLog;
import com.elmetia.model.UserTopicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of user topics from a server response. It implements Pagination so callers can read
 * total, size and timestamp the same way for every list type.
 */
public class UserTopicPagination implements Pagination {
	private int total;
	private long time;
	private ArrayList<UserTopicModel> topics;

	public static final UserTopicPagination fromJson(JSONObject json) {
		UserTopicPagination pagination = new UserTopicPagination();
		pagination.parseFrom(json);
		return pagination;
	}

	@Override
	public int getTotal() {
		return total;
	}

	public long getTime() {
		return time;
	}

	public ArrayList<UserTopicModel> getTopics() {
		return topics;
	}

	@Override
	public int size() {
		return getTopics() == null ? 0 : getTopics().size();
	}

	@Override
	public void parseFrom(JSONObject obj) {
		// Missing keys fall back to 0 through optInt and optLong, so parsing does not throw when a
		// field is absent.
		this.total = obj.optInt("total");
		this.time = obj.optLong("time");
		JSONArray a = obj.optJSONArray("topics");
		// An absent or non-array "topics" value gives an empty list after parsing, never null.
		int len = a == null ? 0 : a.length();
		topics = new ArrayList<UserTopicModel>();
		for (int i = 0; i < len; i++) {
			// optJSONObject yields null for an entry that is not an object, and that null is
			// passed on to fromJson.
			UserTopicModel u = UserTopicModel.fromJson(a.optJSONObject(i));
			topics.add(u);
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
			obj.put("time", time);
			JSONArray a = new JSONArray();
			// A list that is still null because parseFrom never ran is written out as an empty
			// array.
			int len = topics == null ? 0 : topics.size();
			for (int i = 0; i < len; i++) {
				a.put(topics.get(i).toJson());
			}
			obj.put("topics", a);
		} catch (JSONException e) {
			KTLog.e("YpUserTopicPagination", "toJson failed", e);
		}
		
		return obj;
	}
}
