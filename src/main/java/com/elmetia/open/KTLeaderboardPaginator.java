/*
 * Mutable holder for one page of a leaderboard. LeaderboardPagination.toPaginator returns it to
 * the listeners of KTLeaderboard; it does no work of its own, and each field is only stored and
 * returned.
 */
package com.elmetia.open;

import java.util.ArrayList;

/**
 * One page of a leaderboard as the game sees it.
 */
public class KTLeaderboardPaginator {
    private String leaderboardId;
    private String leaderboardName;
    private String leaderboardIcon;
    /**
     * The cursors are kept as text, while KTLeaderboard's reads take an int cursor, so a caller
     * must parse one before asking for another page.
     */
    private String nextCursor;
    private String previousCursor;
    /**
     * The current user's score is kept as text, while each KTUser holds its score as a long.
     */
    private String myScore;
    private String periodicalSummaryId;
    private int total;
    private int myRank;
    private int itemCount;
    /**
     * The list is stored and returned as is, with no copy made here, so changes made through
     * getUsers show in this paginator.
     */
    private ArrayList<KTUser> users;

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public void setLeaderboardId(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    public String getLeaderboardName() {
        return leaderboardName;
    }

    public void setLeaderboardName(String leaderboardName) {
        this.leaderboardName = leaderboardName;
    }

    public String getLeaderboardIcon() {
        return leaderboardIcon;
    }

    public void setLeaderboardIcon(String leaderboardIcon) {
        this.leaderboardIcon = leaderboardIcon;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public String getPreviousCursor() {
        return previousCursor;
    }

    public void setPreviousCursor(String previousCursor) {
        this.previousCursor = previousCursor;
    }

    public String getMyScore() {
        return myScore;
    }

    public void setMyScore(String myScore) {
        this.myScore = myScore;
    }

    public String getPeriodicalSummaryId() {
        return periodicalSummaryId;
    }

    public void setPeriodicalSummaryId(String periodicalSummaryId) {
        this.periodicalSummaryId = periodicalSummaryId;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getMyRank() {
        return myRank;
    }

    public void setMyRank(int myRank) {
        this.myRank = myRank;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public ArrayList<KTUser> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<KTUser> users) {
        this.users = users;
    }
}
