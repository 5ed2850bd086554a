/*
 * Parses a page of Game objects with the server-reported "total" and keeps the source JSON, which
 * toJson returns unchanged. getCount is the number of games on this page and getTotal the reported
 * total. For example, a page of 10 games with total 57 gives 10 and 57.
 */
package com.elmetia.response.parse;

import com.elmetia.model.Game;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamePagination implements Pagination
{
	/**
	 * 游戏数量
	 */
	private int total;

	/**
	 * 游戏列表
	 */
	public ArrayList<Game> games;
	
	private JSONObject json;
	public static final GamePagination fromJson(JSONObject json)
	{
		GamePagination result = new GamePagination();
		result.json = json;
		result.parseJson(json);
		return result;
	}
	
	public ArrayList<Game> getGames()
	{
		return games;
	}
	@Override
	public int getCount()
	{
		return getGames() == null ? 0 : getGames().size();
	}

	@Override
	public void parseJson(JSONObject json)
	{
		total = json.optInt("total");
		
		// games
		JSONArray array = json.optJSONArray("games");
		// A null or missing array leads to an empty list rather than null.
		int count = array == null ? 0 : array.length();
		this.games = new ArrayList<Game>();
		for (int k = 0; k < count; k++)
		{
			Game game = Game.fromJson(array.optJSONObject(k));
			this.games.add(game);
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
