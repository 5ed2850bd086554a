/*
 * Renders a community topic row with the poster's avatar and name, the time, the follow and reply
 * counts, the content, a badge and a preview of the first image. Taps lead to the profile, details
 * and image preview pages. Each item owns an avatar loader and a thumbnail loader. getView
 * inflates or reuses a row, then bindData fills it and bindClick attaches listeners. Tapping the
 * row pushes a TopicDetailsPage whose callback refreshes the adapter and then forwards to the
 * optional ActionCallback given at construction.
 */
package com.elmetia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.elmetia.analytics.Analytics;
import com.elmetia.core.AppContext;
import com.elmetia.core.Identifiable;
import com.elmetia.core.ListItem;
import com.elmetia.model.Topic;
import com.elmetia.model.UserInfo;
import com.elmetia.res.R;
import com.elmetia.page.Page;
import com.elmetia.page.TopicDetailsPage;
import com.elmetia.page.ScreenshotPreviewPage;
import com.elmetia.page.PageDialogs;
import com.elmetia.page.UserProfilePage;
import com.elmetia.tools.ImageLoader;
import com.elmetia.tools.Tools;
import com.elmetia.widget.NoClickStateImageView;
import com.elmetia.widget.TouchFeedbackListener;
import com.elmetia.callback.ActionCallback;
import com.elmetia.manager.ImageCache;

@SuppressLint("ResourceAsColor")
public class TopicItem extends ListItem {
	/**
	 * Views of one inflated topic row; imageViews are five thumbnail slots added to imageContainer
	 * in code.
	 */
	static class TopicHolder {
		View root;
		ImageView avatar;			
		TextView nameText;				
		TextView timeText;
		TextView statsText;	
		TextView badge;
		TextView contentText;
		ViewGroup imageContainer;
		ImageView moreIcon;
		
		LinearLayout tagLayout;
		ImageView[] imageViews;
	}	

	private Page actionHandler;
	
	private Topic topic;
	private ImageLoader imageLoader;
	private ImageLoader	smallImageLoader;
	/**
	 * Static, so every TopicItem shares one format string, which each constructor reloads from
	 * resources.
	 */
	private static String statsFormat;
	/**
	 * Built on the first bind and reused for every later bind of this item.
	 */
	private OnClickListener clickListener;
	private ActionCallback listener;

	
	public TopicItem(Page actionHandler, Topic topic) {
		this.actionHandler = actionHandler;
		this.topic = topic;
		Context context = AppContext.getContext();
		// imageLoader shows the avatar placeholder while loading, and smallImageLoader shows the
		// image placeholder for the preview.
		imageLoader = new ImageLoader(this, ImageCache.getAvatarLoader());
		imageLoader.setPlaceholder(R.ResDrawable.placeholder);
		smallImageLoader = new ImageLoader(this, ImageCache.getAvatarLoader());
		smallImageLoader.setPlaceholder(R.ResDrawable.imagePlaceholder);	
        statsFormat = context.getString(R.ResString.statsFormat);
        
	}

	/**
	 * The listener is told when the topic's details page changes what the row shows.
	 */
	public TopicItem(Page actionHandler, Topic topic, ActionCallback listener) {
		this(actionHandler, topic);
		this.listener = listener;
	}
		
	private TopicHolder createHolder(View view) {
		TopicHolder holder = new TopicHolder();
		holder.root = view;
		Context context = AppContext.getContext();
	    
	    
        holder.avatar = (ImageView)view.findViewById(R.ResId.topicAvatar);
        holder.nameText = (TextView)view.findViewById(R.ResId.topicName);                          
        holder.timeText =(TextView) view.findViewById(R.ResId.topicTime);
        holder.statsText = (TextView)view.findViewById(R.ResId.topicStats);
        holder.badge = (TextView) view.findViewById(R.ResId.topicBadge);
        holder.contentText = (TextView)view.findViewById(R.ResId.topicContent);                
        
        holder.imageContainer = (ViewGroup) view.findViewById(R.ResId.topicImageContainer); 
        
        holder.moreIcon = (ImageView) view.findViewById(R.ResId.topicMoreIcon);
        holder.tagLayout = (LinearLayout) view.findViewById(R.ResId.topicTagLayout);
        int imageSize = context.getResources().getDimensionPixelSize(R.ResDimen.thumbnailSize);
        int imagePadding = 0;
        holder.imageViews = new ImageView[5];
        for (int i = 0; i < 5; i++) {
        	LayoutParams lp = new LayoutParams(imageSize,imageSize);
        	NoClickStateImageView image = new NoClickStateImageView(context);
        	image.setBackgroundResource(R.ResDrawable.imagePlaceholder);
        	image.setScaleType(ScaleType.CENTER_CROP);      
        	
        	imagePadding = context.getResources().getDimensionPixelSize(R.ResDimen.imagePadding);
        	lp.setMargins(imagePadding, imagePadding, imagePadding, imagePadding);
        
        	image.setLayoutParams(lp);
            holder.imageContainer.addView(image);
            holder.imageViews[i] = image;
        }
        
        return holder;
    }

    
    private void bindClick(TopicHolder holder) {
    	if (null == holder)	return;
    	
    	holder.avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfo user = topic.getUser();
				Page page = new UserProfilePage(true, user);
				actionHandler.pushPage(page);
			}
		});
    	// The row's click listener is the cached one from getClickListener, while touch feedback
    	// gets a new listener on every bind.
    	holder.root.setOnClickListener(getClickListener());
    	holder.root.setOnTouchListener(new TouchFeedbackListener());
    }

    @SuppressLint("ResourceAsColor")
	private void bindData(TopicHolder holder,boolean scrolling) {
		if (null == topic || null == holder)	return;
		
		Context context = AppContext.getContext();        
		
		// Badge type 0 hides the badge and gives the tag area the plain background; any other
		// value shows the badge on the highlight background.
		if(topic.getBadgeType() == 0){   
			
			holder.badge.setVisibility(View.GONE);
			holder.tagLayout.setBackgroundDrawable(context.getResources().getDrawable(R.ResDrawable.plainBackground));			
		}else{
			holder.badge.setVisibility(View.VISIBLE);
			holder.tagLayout.setBackgroundDrawable(context.getResources().getDrawable(R.ResDrawable.highlightBackground));
		}
		holder.tagLayout.setOnTouchListener(new TouchFeedbackListener());
        holder.timeText.setText("" + Tools.formatTime(context,topic.getCreateTime()));
        // statsFormat receives the follow count and then the reply count, in that order, so its
        // placeholders must follow the same order.
        holder.statsText.setText(String.format(statsFormat, topic.getFollowCount(), topic.getReplyCount()));
        holder.contentText.setText(topic.getContent());
		
		// Name and avatar are set only when the topic has a user.
		if (null != topic.getUser()) {
        	holder.nameText.setText(topic.getUser().nickName);
        	
        	if (!TextUtils.isEmpty(topic.getUser().avatarUrl)) {
				String thumbnailUrl = ImageLoader.resizeUrl(topic.getUser().avatarUrl, 60, 60);				
				imageLoader.load(thumbnailUrl, holder.avatar, !scrolling);
			} else {
				holder.avatar.setImageResource(R.ResDrawable.placeholder);
			}
        }	
		
		
		int imageCount = topic.getImageUrls() == null ? 0 : topic.getImageUrls().size();
		// The thumbnail strip is hidden on every bind; only the first image is shown, as the
		// moreIcon preview.
		holder.imageContainer.setVisibility(View.GONE);
		if(imageCount>0){			
			holder.moreIcon.setVisibility(View.VISIBLE);				
			// The preview listener is recreated on every bind and reads the first URL from the
			// topic when tapped.
			holder.moreIcon.setOnClickListener(new OnClickListener() {	
				
				@Override
				public void onClick(View v) {					
					PageDialogs.showInDialog(new ScreenshotPreviewPage(false,null,topic.getImageUrls().get(0)));
				}
			});
		}else{
			holder.moreIcon.setVisibility(View.GONE);					
		}
		
		if (imageCount > 0) {
			// A null or empty first URL shows the image placeholder; otherwise the first image is
			// loaded at 120 by 120 into moreIcon.
			if(topic.getImageUrls().get(0) != null && !"".equals(topic.getImageUrls().get(0))){
				smallImageLoader.load(ImageLoader.resizeUrl(topic.getImageUrls().get(0), 120, 120), holder.moreIcon, !scrolling);	
			}else{				
				holder.moreIcon.setImageResource(R.ResDrawable.imagePlaceholder);
			}												               				
		}
	
        // Hides the slots from imageCount upward, e.g. two images hide slots 2 to 4. With five or
        // more images the loop does not run.
        for (int i = imageCount; i < 5; i++) {
        	holder.imageViews[i].setVisibility(View.GONE);
        }
	}


    private OnClickListener getClickListener() {
		if (null == clickListener) {
			clickListener = new OnClickListener() {	
				
				@Override
				public void onClick(View v) {
					// The details page gets a callback that refreshes this item's adapter when
					// there is one, then calls the listener passed to the three-argument
					// constructor, if any.
					Page page = new TopicDetailsPage(true,topic,new ActionCallback(){

						@Override
						public void onAction() {
							if(getAdapter() != null){
								getAdapter().refresh();
							}
							if(listener != null){
								listener.onAction();
							}
						}
						
					},true);
					actionHandler.pushPage(page);
					Context context = AppContext.getContext();
					// The detail-click event is logged after the page is pushed, with no extra
					// values.
					Analytics.trackEvent(context, "elmetia_community_topic_detail_click", null);
				}
			};
		}
		return clickListener;
	}
	
    @Override
	public View getView(View convertView, boolean scrolling) {    
    	TopicHolder holder = null;
        // A view tagged with a different holder class is not reused, so the TopicHolder cast in
        // the else branch only sees a TopicHolder or a null tag.
        if (null == convertView || (null != convertView.getTag() && !TopicHolder.class.equals(convertView.getTag().getClass()))) {  
        	 Context context = AppContext.getContext();
            convertView = LayoutInflater.from(context).inflate(R.ResLayout.topicLayout, null);
            holder = createHolder(convertView);
            
            convertView.setTag(holder);
        } else {
        	holder = (TopicHolder) convertView.getTag();
        }
        
        bindData(holder, scrolling);
        
        bindClick(holder);
        
		return convertView;
	}

    
	@Override
	public Identifiable getItem() {
		return topic;
	}
}
