/*
 * Parses a page of topics with a total and a time. toJson rebuilds JSON from those fields instead
 * of keeping the source object. getTime delegates to getTimestamp. getCount is the number of
 * parsed topics, while getTotal is the reported total.
 */
package com.elmetia.response.parse;

import com.kryptanium.util.KTLog;
import com.elmetia.model.Topic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题列表获取接口
 */
public class TopicPagination implements Pagination
{
	/**
	 * [list]	话题个数
	 */
	private int total;

	/**
	 * [list] 时间
	 */
	private long time;
	
	/**
	 *Topics:话题信息列表
	 */
	private ArrayList<Topic> topics;

	public static final TopicPagination fromJson(JSONObject json)
	{
		TopicPagination result = new TopicPagination();
		result.parseJson(json);
		return result;
	}
	
	/**
	 * 获取topic总数
	 */
	public int getTotalTopics()
	{
		return total;
	}
	
	/**
	 * 设置topic总数
	 */
	public void setTotal(int total)
	{
		// Changes the value reported by getTotal, getTotalTopics and toJson without touching the
		// topic list.
		this.total = total;
	}
	
	@Override
	public int getCount()
	{
		return getTopics() == null ? 0 : getTopics().size();
	}

	@Override
	public void parseJson(JSONObject json)
	{
		total = json.optInt("total");
		time = json.optLong("time");
		
		// topics
		JSONArray array = json.optJSONArray("topics");
		int count = array == null ? 0 : array.length();
		// A fresh list on each parse; a missing "topics" array gives an empty list.
		this.topics = new ArrayList<Topic>();
		for (int k = 0; k < count; k++)
		{
			Topic topic = Topic.fromJson(array.optJSONObject(k));
			this.topics.add(topic);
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
		// Writes the same "total", "time" and "topics" keys that parseJson reads, so the output
		// can be fed back through fromJson.
		JSONObject result = new JSONObject();
		try
		{
			result.put("total", total);
			result.put("time", time);
			JSONArray array = new JSONArray();
			// topics is null only before any parse; an empty list writes an empty array.
			int count = topics == null ? 0 : topics.size();
			for (int i = 0; i < count; i++)
			{
				array.put(topics.get(i).toJson());
			}
			result.put("topics", array);
		}
		catch (JSONException e)
		{
			// On a JSONException, the partly filled object is still returned.
			KTLog.e("YpTopicPagination", "toJson failed", e);
		}
		return result;
	}

	@Override
	public int getTotal()
	{
		return total;
	}

	/**
	 * 获取topic列表
	 */
	public ArrayList<Topic> getTopics()
	{
		return topics;
	}

	/**
	 * 获取时间戳
	 */
	public long getTimestamp()
	{
		return time;
	}
}
