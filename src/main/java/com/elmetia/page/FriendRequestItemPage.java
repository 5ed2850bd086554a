package com.elmetia.page;

import com.elmetia.core.ActivityHolder;
import com.elmetia.model.UserInfo;

public class FriendRequestItemPage extends UserProfilePage {
  public FriendRequestItemPage(boolean hideBar, UserInfo user) {
    super(hideBar, user, true);
  }
  
  /**
   * The back press calls ActivityHolder.finishCurrent instead of the inherited handling.
   */
  @Override
  public void onBackPressed() {
    ActivityHolder.finishCurrent();
  }
}
