/*
 * Parses a page of topic replies with a total and a time. toJson builds fresh JSON from those
 * fields, using the same keys that parseJson reads. getTime returns getTimestamp. getCount is the
 * number of replies parsed and getTotal the reported total.
 */
package com.elmetia.response.parse;

import com.kryptanium.util.KTLog;
import com.elmetia.model.TopicReplyModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题回复列表获取
 */
public class TopicReplyPagination implements Pagination
{
	/**
	 * [list]	回复个数
	 */
	private int total;

	/**
	 * [list] 时间
	 */
	private long time;
	
	/**
	 *Replies:回复信息列表
	 */
	private ArrayList<TopicReplyModel> replies;

	public static final TopicReplyPagination fromJson(JSONObject json)
	{
		TopicReplyPagination result = new TopicReplyPagination();
		result.parseJson(json);
		return result;
	}
	
	/**
	 * 获取replies信息列表
	 */
	public ArrayList<TopicReplyModel> getReplies()
	{
		return replies;
	}
	
	@Override
	public int getCount()
	{
		return getReplies() == null ? 0 : getReplies().size();
	}

	@Override
	public void parseJson(JSONObject json)
	{
		total = json.optInt("total");
		time = json.optLong("time");
		
		// replies
		JSONArray array = json.optJSONArray("replies");
		int count = array == null ? 0 : array.length();
		// Replaced on each parse; a missing "replies" key gives an empty list.
		this.replies = new ArrayList<TopicReplyModel>();
		for (int k = 0; k < count; k++)
		{
			// One entry is added per array element, including elements that optJSONObject returns
			// as null.
			TopicReplyModel reply = TopicReplyModel.fromJson(array.optJSONObject(k));
			this.replies.add(reply);
		}
	}

	@Override
	public long getTime()
	{
		return getTimestamp();
	}

	@Override
	public JSONObject toJson()
	{
		// Built from the current fields, so changes made to the list returned by getReplies show
		// up in the output.
		JSONObject result = new JSONObject();
		try
		{
			result.put("total", total);
			result.put("time", time);
			JSONArray array = new JSONArray();
			// Null before any parse; once parsed, an empty list writes an empty "replies" array.
			int count = replies == null ? 0 : replies.size();
			for (int i = 0; i < count; i++)
			{
				array.put(replies.get(i).toJson());
			}
			result.put("replies", array);
		}
		catch (JSONException e)
		{
			// Logs the error and returns whatever was put before the failure.
			KTLog.e("YpTopicReplyPagination", "toJson failed", e);
		}
		return result;
	}

	@Override
	public int getTotal()
	{
		return total;
	}

	/**
	 * 获取时间戳
	 */
	public long getTimestamp()
	{
		return time;
	}


}
