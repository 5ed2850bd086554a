/*
 * Holds one page of a user's topics together with its total count and a time value. parseFrom
 * fills the fields from JSON, and toJson writes them back under the same three keys, so the page
 * can be stored and rebuilt. timestamp reports the parsed time, and size counts the topics that
 * were actually parsed, which can differ from total.
 */
package com.elmetia.response.parse;

import com.kryptanium.util.KTLog;
import com.elmetia.model.UserTopicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTopicPagination implements Pagination {
	private int total;
	private long time;
	private ArrayList<UserTopicModel> topics;

	/**
	 * parseFrom calls methods on the argument directly, so json must be non-null.
	 */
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
		JSONArray array = obj.optJSONArray("topics");
		// A missing or non-array "topics" gives len 0, which leaves an empty list rather than
		// null.
		int len = array == null ? 0 : array.length();
		topics = new ArrayList<UserTopicModel>();
		for (int i = 0; i < len; i++) {
			// An element that is not a JSON object reaches UserTopicModel.fromJson as null, and
			// the result is still added to the list.
			UserTopicModel topic = UserTopicModel.fromJson(array.optJSONObject(i));
			topics.add(topic);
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
			JSONArray array = new JSONArray();
			// Guards the case where parseFrom never ran and topics is still null; an empty array
			// is then written.
			int len = topics == null ? 0 : topics.size();
			for (int i = 0; i < len; i++) {
				array.put(topics.get(i).toJson());
			}
			obj.put("topics", array);
		} catch (JSONException e) {
			// On failure the partly filled object is still returned, not null.
			KTLog.e("YpUserTopicPagination", "toJson failed", e);
		}
		
		return obj;
	}
}
