/*
 * Wraps a single "installations" string. Its pagination methods getTotal, size and timestamp all
 * return 0, so it carries no page data.
 */
package com.elmetia.response.parse;

import com.kryptanium.util.KTLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersCountPagination implements Pagination {
	private String installations;

	public static final UsersCountPagination fromJson(JSONObject data) {
		UsersCountPagination pagination = new UsersCountPagination();
		pagination.parseFrom(data);
		return pagination;
	}

	@Override
	public int getTotal() {
		return 0;
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public void parseFrom(JSONObject obj) {
		// optString supplies a default instead of throwing when the key is missing.
		installations = obj.optString("installations");
	}

	@Override
	public long timestamp() {
		return 0;
	}

	@Override
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			// Writes the value back under the same key it was read from, so toJson mirrors
			// parseFrom.
			obj.put("installations", installations);
		} catch (JSONException e) {
			KTLog.e("YpUsersCountPagination", "toJson failed", e);

		}
		return obj;
	}
}
