/*
 * Fills the friends screen when there is nothing to list: MyFriendsPage pushes it when it has
 * neither friends nor pending requests. Its layout has two clickable views that lead to the same
 * place. A click on either, once PageUtils.ensureLoggedIn returns true, logs an analytics event
 * and pushes AddFriendPage.
 */
package com.elmetia.page;

import android.view.View;

import com.elmetia.analytics.Analytics;
import com.elmetia.model.AppConfig;
import com.elmetia.res.R;

import java.util.Hashtable;

public class AddFriendSubPage extends Page {
  public AddFriendSubPage() {
    super(false);
  }

  @Override
  public void onVisibilityChanged(boolean returningFromChild) {
    
  }

  @Override
  protected int getLayoutId() {
    return R.ResLayout.V;
  }

  @Override
  protected void onViewReady(View view) {
  }

  @Override
  protected Hashtable<String, Object> getMoreMenu() {
    Hashtable<String, Object> menu = null;
    // Without feature 2 the method returns null instead of a menu.
    if (AppConfig.isFeatureEnabled(2)) {
      menu = new Hashtable<String, Object>();
      menu.put("analytics", "friends");
    }
    return menu;
  }

  @Override
  protected void onFirstDisplay() {

  }

  @Override
  protected void onResumeFromChild() {
    super.onResumeFromChild();
    if (!isClosed()) {
      onFirstDisplay();
    }

  }

  @Override
  public int[] getClickableIds() {
    return new int[]{R.ResId.as,R.ResId.fr};
  }

  @Override
  public void onDisplayed() {
    super.onDisplayed();
  }
  
  @Override
  protected void onClosing()
  {
    super.onClosing();
  }
  
  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Both ids come from getClickableIds. The login check runs after the id match, so it is
    // evaluated only for those two views.
    if ((id == R.ResId.as || id == R.ResId.fr) && PageUtils.ensureLoggedIn(this)) {
      Analytics.trackEvent(getCurrentActivity(), "elmetia_community_friend_click_add", null);
      AddFriendPage subPage = new AddFriendPage();
      pushPage(subPage);
    }
  }

}
