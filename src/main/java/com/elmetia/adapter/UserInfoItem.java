/*
 * Renders a row for a topic's author, with the avatar, nickname, the topic content as subtitle,
 * the time and the follow count; the avatar opens the author's profile. The two-argument
 * constructor sets up the avatar loader and the shared count format. getView inflates or reuses a
 * row and fills it from the Topic on each call.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.manager.ImageCache;
import com.elmetia.core.AppContext;
import com.elmetia.core.Identifiable;
import com.elmetia.core.ListItem;
import com.elmetia.model.Topic;
import com.elmetia.res.R;
import com.elmetia.page.Page;
import com.elmetia.page.UserProfilePage;
import com.elmetia.tools.ImageLoader;
import com.elmetia.tools.Tools;

public class UserInfoItem extends ListItem {
	/**
	 * Child views of one user row, kept as the row's tag.
	 */
	static class UserInfoHolder {
		public ImageView avatar;			
		public TextView nameText;				
		public TextView subtitleText;				
		public TextView timeText;
		public TextView countText;
	}
	
	private Page actionHandler;
	private Topic info;
	private ImageLoader avatarLoader;
	private OnClickListener clickListener;	
	/**
	 * Static, so the format loaded by the most recently constructed item serves every item.
	 */
	private static String countFormat;
	/**
	 * Leaves actionHandler, info and avatarLoader unset. getView reads info and avatarLoader, so
	 * rows are built with the two-argument constructor.
	 */
	public UserInfoItem(){
		
	}
	public UserInfoItem(Page actionHandler, Topic info){
		this();
		this.actionHandler = actionHandler;
		this.info = info;	
		Context context = AppContext.getContext();
		ImageCache.init();
		avatarLoader = new ImageLoader(this, ImageCache.getAvatarLoader());
		avatarLoader.setPlaceholder(R.ResDrawable.placeholder);
        countFormat = context.getString(R.ResString.followCountFormat);
	}
	
	/**
	 * Created on first use and reused on every bind; the profile opened is the one for info's user
	 * at tap time.
	 */
	private OnClickListener getClickListener() {
		if (null == clickListener) {
			clickListener = new OnClickListener() {	
				@Override
				public void onClick(View v) {
					Page page = new UserProfilePage(true, info.getUser());
					actionHandler.pushPage(page);
				}
			};
		}
		return clickListener;
	}
	
	@Override
	public View getView(View convertView, boolean scrolling) {
		Context context = AppContext.getContext();
		UserInfoHolder holder = null;
        if (null == convertView) { 
            convertView = LayoutInflater.from(context).inflate(R.ResLayout.userInfoLayout, null);
            holder = new UserInfoHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.ResId.userInfoAvatar);
            holder.nameText = (TextView) convertView.findViewById(R.ResId.userInfoName);            
            holder.subtitleText = (TextView) convertView.findViewById(R.ResId.userInfoSubtitle);            
            holder.timeText = (TextView) convertView.findViewById(R.ResId.userInfoTime);
            holder.countText = (TextView) convertView.findViewById(R.ResId.userInfoCount);            
            convertView.setTag(holder);
        } else {
        	holder = (UserInfoHolder) convertView.getTag();
        }
        // Without a user the row is returned after inflation or reuse with nothing bound and no
        // listener set.
        if(info.getUser() == null){
        	return convertView;
        }
        if (!TextUtils.isEmpty(info.getUser().avatarUrl)) {
			String thumbnailUrl = ImageLoader.resizeUrl(info.getUser().avatarUrl, 60, 60);				
			avatarLoader.load(thumbnailUrl, holder.avatar, !scrolling);
		} else {
			holder.avatar.setImageResource(R.ResDrawable.placeholder);
		}
		
        holder.nameText.setText(info.getUser().nickName);
        holder.subtitleText.setText(info.getContent());
        // The subtitle shows up to three lines in portrait and up to two in any other orientation.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
        	holder.subtitleText.setMaxLines(3);
        }else{
        	holder.subtitleText.setMaxLines(2);
        }
        
        holder.timeText.setText(Tools.formatTime(context,info.getTime()));
        // The format takes one argument, the follow count.
        holder.countText.setText(String.format(countFormat, info.getFollowCount()));
        holder.avatar.setOnClickListener(getClickListener());
        return convertView;
	}
	
	@Override
	public Identifiable getItem() {
		return info;
	}
}
