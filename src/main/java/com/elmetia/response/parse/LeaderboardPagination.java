package com.elmetia.response.parse;

import com.elmetia.open.KTLeaderboardPaginator;
import com.elmetia.open.KTUser;
import com.elmetia.model.LeaderboardEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of leaderboard entries, plus the current user's rank and score. It converts to the
 * public KTLeaderboardPaginator.
 */
public class LeaderboardPagination implements Pagination
{
	public JSONObject json;
	/**
	 * [list] periodical summary id
	 */
	public String periodicalSummaryId;
	/**
	 * [list] total rank items
	 */
	public int total;
	/**
	 * [list] next cursor, pass to get more items
	 */
	public int nextCursor;
	/**
	 * [list] previous_cursor int previous_cursor, pass to get more items
	 */
	public int previousCursor;
	/**
	 * [list] next cursor, pass to get more items
	 */
	public String nextCursorStr;
	/**
	 * [list] previous_cursor int previous_cursor, pass to get more items
	 */
	public String previousCursorStr;
	/**
	 * [list] user rank
	 */
	public int myRank;
	/**
	 * [list] user score
	 */
	public String myScore;
	/**
	 * [list] id of leaderboard
	 */
	public String leaderboardId;
	/**
	 * [list] name of leaderboard
	 */
	public String leaderboardName;
	/**
	 * [list] icon of leaderboard
	 */
	public String leaderboardIcon;
	/**
	 * [list] array of leaderboard items.
	 */
	public ArrayList<LeaderboardEntry> entries;
	
	public static final LeaderboardPagination fromJson(JSONObject json)
	{
		LeaderboardPagination result = new LeaderboardPagination();
		result.json = json;
		result.parseJson(json);
		return result;
	}

	public KTLeaderboardPaginator toPaginator()
	{
		// The paginator gets the string cursors, not the int ones. Its item count equals the
		// number of converted entries.
		KTLeaderboardPaginator paginator = new KTLeaderboardPaginator();
		paginator.setLeaderboardIcon(leaderboardIcon);
		paginator.setLeaderboardId(leaderboardId);
		paginator.setLeaderboardName(leaderboardName);
		paginator.setNextCursor(nextCursorStr);
		paginator.setPreviousCursor(previousCursorStr);
		paginator.setTotal(total);
		paginator.setMyRank(myRank);
		paginator.setMyScore(myScore);
		paginator.setPeriodicalSummaryId(periodicalSummaryId);
		ArrayList<KTUser> users = new ArrayList<KTUser>();
		// Needs parseJson to have run first; entries is null on a new instance.
		for (LeaderboardEntry entry :  entries)
		{
			users.add(entry.toUser());
		}
		paginator.setItemCount(users.size());
		paginator.setUsers(users);
		return paginator;
	}
	
	@Override
	public int getCount()
	{
		return entries == null ? 0 : entries.size();
	}

	@Override
	public void parseJson(JSONObject json)
	{
		// Absent numeric keys parse as 0 and absent string keys as "".
		total = json.optInt("total");
		previousCursor = json.optInt("previous_cursor");
		nextCursor = json.optInt("next_cursor");
		previousCursorStr = json.optString("previous_cursor_str");
		nextCursorStr = json.optString("next_cursor_str");
		leaderboardId = json.optString("leaderboard_id");
		leaderboardName = json.optString("leaderboard_name");
		leaderboardIcon = json.optString("leaderboard_icon");
		periodicalSummaryId = json.optString("periodical_summary_id");
		this.myRank = json.optInt("my_rank");
		this.myScore = json.optString("my_score");
		// leaderboards
		JSONArray array = json.optJSONArray("leaderboards");
		int count = array == null ? 0 : array.length();
		this.entries = new ArrayList<LeaderboardEntry>();
		// One entry is added per array index. A non-object element reaches parse as the null from
		// optJSONObject.
		for (int k = 0; k < count; k++)
		{
			LeaderboardEntry entry = new LeaderboardEntry();
			entry.parse(array.optJSONObject(k), null);
			this.entries.add(entry);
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
