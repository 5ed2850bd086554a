/*
 * Builds KTRewardItem objects from the "contents" array and keeps the source JSON for toJson.
 * Elements that fail to parse are logged and left out. getCount and getTotal both report the
 * number of rewards that parsed, which can be less than the array length.
 */
package com.elmetia.response.parse;

import com.kryptanium.util.KTLog;
import com.elmetia.open.KTRewardItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardsPagination implements Pagination
{
	/**
	 * [list] rewards list
	 */
	public ArrayList<KTRewardItem> rewards;
	

	private JSONObject json;
	public static final RewardsPagination fromJson(JSONObject json)
	{
		RewardsPagination result = new RewardsPagination();
		result.json = json;
		result.parseJson(json);
		return result;
	}
	
	public ArrayList<KTRewardItem> getRewards()
	{
		return rewards;
	}
	@Override
	public int getCount()
	{
		return getRewards() == null ? 0 : getRewards().size();
	}

	@Override
	public void parseJson(JSONObject json)
	{
		// contents
		JSONArray array = json.optJSONArray("contents");
		int count = array == null ? 0 : array.length();
		this.rewards = new ArrayList<KTRewardItem>();
		for (int k = 0; k < count; k++)
		{
			try
			{
			// getJSONObject throws for a non-object element, and the broad catch also covers any
			// exception from createFromJSON, so one bad entry does not stop the loop.
			KTRewardItem reward = KTRewardItem.createFromJSON(array.getJSONObject(k));
			this.rewards.add(reward);
			}
			catch (Exception e)
			{
				KTLog.e("YpGameRewardsPagination", "parse failed", e);
			}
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
		// Counts the parsed rewards; no server total is read.
		return rewards.size();
	}
}
