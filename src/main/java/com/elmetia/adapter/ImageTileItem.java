/*
 * Builds a fixed-size list tile that shows one ImageInfo's picture, its user's avatar as an
 * overlay, and its title; tapping the overlay opens that user's profile. The constructor sizes the
 * tile and creates two ImageLoaders bound to this item. getView inflates or reuses a row view,
 * sizes it from itemWidth and itemHeight, then calls bindData and bindClick in that order on the
 * cached holder. getItem copies the ImageInfo fields into a new Topic.
 */
package com.elmetia.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.manager.ImageCache;
import com.elmetia.core.AppContext;
import com.elmetia.core.Identifiable;
import com.elmetia.core.ListItem;
import com.elmetia.model.ImageInfo;
import com.elmetia.model.Topic;
import com.elmetia.model.UserInfo;
import com.elmetia.res.R;
import com.elmetia.page.Page;
import com.elmetia.page.UserProfilePage;
import com.elmetia.tools.ImageLoader;
import com.elmetia.widget.HorizontalListView;

import java.util.ArrayList;

public class ImageTileItem extends ListItem {
	
	/**
	 * Caches the three child views found once per inflated row, stored as the row's tag so reused
	 * rows skip the lookups.
	 */
	static class ImageTileHolder {
		public ImageView image;	
		public ImageView overlay;
		public TextView title;
	}
	
	Page actionHandler;

	private ImageLoader thumbnailLoader;
	private ImageLoader largeImageLoader;
	private int itemWidth;
	private int itemHeight;
	private ViewGroup parent;
	private ImageInfo topic;
	
	/**
	 * Leaves the tile at zero size with no parent; the other constructors call this first and then
	 * fill the fields.
	 */
	public ImageTileItem() {
		this.itemWidth = 0;			
		this.itemHeight = 0;		
		this.parent = null;
	}
	

	public ImageTileItem(ImageInfo topic,Page actionHandler,ViewGroup parent,int itemWidth) {
		this();
		
		this.topic = topic;
		this.parent = parent;
		this.actionHandler = actionHandler;
		// a square tile of the given width
		this.itemWidth = itemWidth;
		this.itemHeight = itemWidth;
		// init runs before each getAvatarLoader call, so both loaders are built from the cache's
		// avatar loader. Only the thumbnail loader gets a placeholder drawable.
		ImageCache.init();
		thumbnailLoader = new ImageLoader(this, ImageCache.getAvatarLoader());
		thumbnailLoader.setPlaceholder(R.ResDrawable.placeholder);
		ImageCache.init();
		largeImageLoader = new ImageLoader(this, ImageCache.getAvatarLoader());
	}
	
	/**
	 * The delegated constructor runs first, so the itemWidth and itemHeight set here replace the
	 * square size it set.
	 */
	public ImageTileItem(ImageInfo topic, Page actionHandler,HorizontalListView parent,int itemWidth, int itemHeight) {
		this(topic, actionHandler, parent,itemWidth);
		this.itemHeight = itemHeight;
		this.itemWidth = itemWidth;
	}
	
	
	
	private void bindClick(ImageTileHolder holder) {
		holder.overlay.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Turns off touch on the horizontal list through a static switch, then pushes the
				// profile page for the image's user.
				HorizontalListView.setTouchEnabled(false);
				UserInfo user = topic.getUser();
				Page page = new UserProfilePage(true, user);
				actionHandler.pushPage(page);
			}
		});
	}
	
	private void bindData(ImageTileHolder holder,boolean scrolling) {
		if (null == topic) return;
	
		if(topic.getUrl() != null && !"".equals(topic.getUrl())){
			
			
			// The main image is skipped for a null or empty URL and otherwise loaded through
			// resizeUrl at 240 by 240; the last argument is true only when the list is not
			// scrolling.
			largeImageLoader.load(ImageLoader.resizeUrl(topic.getUrl(), 240, 240), holder.image, !scrolling);
		}
		
		// With no avatar URL the overlay is set to the placeholder, so a reused row does not keep
		// the previous user's avatar.
		if (!TextUtils.isEmpty(topic.getUser().avatarUrl)) {
			String thumbnailUrl = ImageLoader.resizeUrl(topic.getUser().avatarUrl, 60, 60);				
			thumbnailLoader.load(thumbnailUrl, holder.overlay, !scrolling);				
		} else {
			holder.overlay.setImageResource(R.ResDrawable.placeholder);
		}
		
		holder.title.setText(topic.getTitle());
				
	}

		
	@Override
	public View getView(View convertView, boolean scrolling) {
		ImageTileHolder holder = null;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false gives the root layout params, which
            // the next two lines set to the tile size, e.g. 200 by 200 for the four-argument
            // constructor with itemWidth 200.
            convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.ResLayout.imageTileLayout, parent, false);  
            convertView.getLayoutParams().width = itemWidth;
            convertView.getLayoutParams().height = itemHeight;
            
            holder = new ImageTileHolder();
            holder.image = (ImageView) convertView.findViewById(R.ResId.imageTileImage);            
            holder.overlay = (ImageView) convertView.findViewById(R.ResId.imageTileOverlay);            
            holder.title = (TextView) convertView.findViewById(R.ResId.imageTileTitle);
            convertView.setTag(holder);            

        } else {
            holder = (ImageTileHolder) convertView.getTag();
        }
        
        bindData(holder, scrolling);
        
        // The listener is set again on every bind and reads topic only when tapped.
        bindClick(holder);
        
		return convertView;
	}

	@Override
	public Identifiable getItem() {
		// A new Topic is built on each call. Its image list always has exactly one entry,
		// topic.getUrl(), which may be null.
		Topic t = new Topic();
		t.setTitle(topic.getTitle());
		t.setSubtitle(topic.getSubtitle());
		t.setUser(topic.getUser());
		t.setId(topic.getId());
		t.setCount(topic.getCount());
		t.setContent(topic.getContent());
		t.setLevel(topic.getLevel());
		ArrayList<String> imgs = new ArrayList<String>();
		imgs.add(topic.getUrl());
		
		t.setImageUrls(imgs);
		
		return t;
	}
}
