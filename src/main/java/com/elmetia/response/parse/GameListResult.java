/*
 * Parses the "games" array into Game objects. No total, time or JSON is kept, so getTotal and
 * getTime return 0 and toJson returns null.
 */
package com.elmetia.response.parse;

import com.elmetia.model.Game;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameListResult implements Pagination
{
	
	/**
	 * 游戏列表
	 */
	public ArrayList<Game> games;
	
	public static final GameListResult fromJson(JSONObject json)
	{
		GameListResult result = new GameListResult();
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
		// games
		JSONArray array = json.optJSONArray("games");
		// A missing "games" key gives an empty list and a count of 0.
		int count = array == null ? 0 : array.length();
		// A new list on every parse, also reachable through the public games field.
		this.games = new ArrayList<Game>();
		for (int k = 0; k < count; k++)
		{
			Game game = Game.fromJson(array.optJSONObject(k));
			this.games.add(game);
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
		return null;
	}

	@Override
	public int getTotal()
	{
		return 0;
	}
}
