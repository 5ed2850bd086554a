/*
 * Stores only the state's needsRefresh result, as String.valueOf text, under one key in a
 * preference file of its own. It uses the app context, so callers pass none.
 */
package com.elmetia.manager;

import com.elmetia.core.AppContext;
import com.elmetia.core.ElmeTiaContext;
import com.kryptanium.util.PreferenceUtil;

/**
 * Keeps the current user's local state across runs.
 */
public class LocalUserStateManager {
    private static final LocalUserStateManager INSTANCE = new LocalUserStateManager();
    private static final String FILE = "rms_community_user_state_type";
    private static final String NEEDS_REFRESH = "needs_refresh";

    public static LocalUserStateManager getInstance() {
        return INSTANCE;
    }

    public void save(ElmeTiaContext.LocalUserState state) {
        PreferenceUtil.putString(AppContext.getContext(), FILE, NEEDS_REFRESH, String.valueOf(state.needsRefresh()));
    }
}
