/*
 * Wraps a list of KTRewardItem so the rewards can travel as a single object.
 */
package com.elmetia.response.parse;

import com.elmetia.open.KTRewardItem;

import java.util.ArrayList;

/**
 * The rewards the SDK dispatches to the game's native side, as one object.
 */
public class KryptaniumRewardItemPagination {
    private ArrayList<KTRewardItem> rewards;

    public ArrayList<KTRewardItem> getRewards() {
        return rewards;
    }

    public void setRewards(ArrayList<KTRewardItem> rewards) {
        this.rewards = rewards;
    }

    @Override
    public String toString() {
        // Prints "null" when no list is set, and otherwise the list's own toString.
        return String.valueOf(rewards);
    }
}
