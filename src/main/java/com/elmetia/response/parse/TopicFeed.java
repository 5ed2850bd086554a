/*
 * Parses a feed response into three lists: topics, topic images and games, each read from its own
 * array key. The constructor creates all three lists once. parseJson clears and refills them in
 * place, so the references returned by the getters stay the same across re-parses but show the new
 * contents. The source JSON is kept for toJson, and getCount, getTotal and getTime all return 0.
 */
package com.elmetia.response.parse;

import com.elmetia.model.Game;
import com.elmetia.model.ImageInfo;
import com.elmetia.model.Topic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json result for topicFeed
 * 
 */
public class TopicFeed implements Pagination
{
	
	private ArrayList<Topic> topics;
	
	private ArrayList<ImageInfo> topicImages;
	
	private ArrayList<Game> games;
	
	private JSONObject json;
	public static final TopicFeed fromJson(JSONObject json)
	{
		TopicFeed result = new TopicFeed();
		result.json = json;
		result.parseJson(json);
		return result;
	}
	
	/**
	 * The lists must exist before parseJson, which clears them instead of allocating new ones.
	 */
	public TopicFeed()
	{
		topics = new ArrayList<Topic>();
		topicImages = new ArrayList<ImageInfo>();
		games = new ArrayList<Game>();
	}
	
	public ArrayList<Topic> getTopics()
	{
		return topics;
	}
	
	@Override
	public int getCount()
	{
		return 0;
	}

	@Override
	public void parseJson(JSONObject json)
	{
		// Clearing first means a second parseJson replaces the topics instead of appending to
		// them.
		topics.clear();
		// topics
		JSONArray array = json.optJSONArray("topics");
		int count = array == null ? 0 : array.length();
		for (int k = 0; k < count; k++)
		{
			Topic topic = Topic.fromJson(array.optJSONObject(k));
			topics.add(topic);
		}
		
		topicImages.clear();
		// topic_images
		array = json.optJSONArray("topic_images");
		// A missing "topic_images" array leaves that list empty while the other two still fill.
		count = array == null ? 0 : array.length();
		for (int k = 0; k < count; k++)
		{
			ImageInfo info = ImageInfo.fromJson(array.optJSONObject(k));
			topicImages.add(info);
		}
		
		games.clear();
		// games
		array = json.optJSONArray("games");
		count = array == null ? 0 : array.length();
		for (int k = 0; k < count; k++)
		{
			Game game = Game.fromJson(array.optJSONObject(k));
			games.add(game);
		}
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

	@Override
	public int getTotal()
	{
		return 0;
	}

	public ArrayList<ImageInfo> getTopicImages()
	{
		return topicImages;
	}

	public ArrayList<Game> getGames()
	{
		return games;
	}
}
