/*
 * Parses a page of Message2 objects from "contents", along with a total and a last message id, and
 * keeps the source JSON for toJson. The last id comes from "last_msg_id" unless that value is
 * empty or "0". In that case the first parsed message's id is used.
 */
package com.elmetia.response.parse;

import android.text.TextUtils;

import com.elmetia.model.Message2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagePagination implements Pagination
{
	private int total;
	private String lastMsgId;

	public ArrayList<Message2> messages;
	
	private JSONObject json;
	public static final MessagePagination fromJson(JSONObject json)
	{
		MessagePagination result = new MessagePagination();
		result.json = json;
		result.parseJson(json);
		return result;
	}
	
	public String getLastMsgId() {
		return lastMsgId;
	}

	public ArrayList<Message2> getMessages()
	{
		return messages;
	}
	@Override
	public int getCount()
	{
		return getMessages() == null ? 0 : getMessages().size();
	}

	@Override
	public void parseJson(JSONObject json)
	{
		total = json.optInt("total");
		// optString returns "" for a missing key, which the loop below treats as absent.
		lastMsgId = json.optString("last_msg_id");
		
		// contents
		JSONArray array = json.optJSONArray("contents");
		int count = array == null ? 0 : array.length();
		this.messages = new ArrayList<Message2>();
		// Each element is parsed into a new Message2 whether or not optJSONObject found an object
		// there.
		for (int k = 0; k < count; k++)
		{
			Message2 message = new Message2();
			message.parse(array.optJSONObject(k), null);
			this.messages.add(message);
			// fall back to the first message's id when the server gave none
			if (k == 0 && (TextUtils.isEmpty(lastMsgId) || "0".equals(lastMsgId)))
			{
				// For example, with last_msg_id "0" and two messages, lastMsgId becomes the id of
				// contents[0], and later messages never change it.
				lastMsgId = message.id;
			}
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
		return 0;
	}

	@Override
	public JSONObject toJson()
	{
		return json;
	}
}
