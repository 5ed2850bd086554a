/*
 * Shows one promoted game as a list row with icon, name and description. Both the icon and the
 * download button send the user to the game's store page. The game and the imageView field come
 * from PhotoItem, and this class adds its own holder fields and icon loader. Every store visit
 * first logs an analytics event that carries the row's slot.
 */
package com.elmetia.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.analytics.Analytics;
import com.elmetia.core.AppContext;
import com.elmetia.manager.ImageCache;
import com.elmetia.model.Game;
import com.elmetia.res.R;
import com.elmetia.tools.ImageLoader;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.HashMap;

public class MoreGameItem extends PhotoItem {
	
	private ImageLoader iconLoader;
	/**
	 * The position reported as the "at" value of the analytics event, e.g. slot 3 is sent as "3".
	 */
	private int slot;
	
	class MoreGameViewHolder extends ViewHolder {
		TextView name;
		TextView description;
		ImageView downloadButton;
	}

	public MoreGameItem(Game item, int slot) {
		super(item);
		this.slot = slot;	
		// The cache is initialised before its avatar loader is taken for the game icons, with
		// default_image as the placeholder.
		ImageCache.init();
		iconLoader = new ImageLoader(this, ImageCache.getAvatarLoader());
		iconLoader.setPlaceholder(R.ResDrawable.default_image);
	}

	private MoreGameViewHolder createViewHolder(View view) {
		MoreGameViewHolder viewHolder = new MoreGameViewHolder();			
		viewHolder.imageView = (ImageView) view.findViewById(R.ResId.more_game_icon);

		viewHolder.name = (TextView) view.findViewById(R.ResId.more_game_name);		
		viewHolder.description = (TextView) view.findViewById(R.ResId.more_game_description);		
		viewHolder.downloadButton = (ImageView) view.findViewById(R.ResId.more_game_download);
	
		return viewHolder;
	}

	private void bindListeners(final MoreGameViewHolder viewHolder) {		
		if (viewHolder == null) {
    		return ;
    	}
		viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openStore();
			}
		});
		
		viewHolder.downloadButton.setOnTouchListener(new TouchFeedbackListener());
		
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openStore();
			}
		});
	}

	private void bindData(MoreGameViewHolder viewHolder, boolean allowDelayedRequest) {
		if (game == null || viewHolder == null) {
    		return ;
    	}		
		// The icon is loaded as a 60x60 resized URL only when the game has a non-empty one.
		// allowDelayedRequest reaches the loader inverted.
		if ( game.getIconUrl() != null && !"".equals(game.getIconUrl())) {
			iconLoader.load(ImageLoader.resizeUrl(game.getIconUrl(), 60, 60), viewHolder.imageView, !allowDelayedRequest);
		}	
		
		viewHolder.name.setText(game.getName()+"");
		viewHolder.description.setText(game.getDescription()+"");
		
	}


	@Override
	public View getView(View convertView, boolean allowDelayedRequest) {
		MoreGameViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
			convertView = inflater.inflate(R.ResLayout.more_game_item, null);
			viewHolder = createViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MoreGameViewHolder) convertView.getTag();
		}
		bindData(viewHolder, allowDelayedRequest);
		bindListeners(viewHolder);
		return convertView;
	}
	
	/**
	 * Does nothing without a game. Otherwise it logs elmetia_cross_promotion_more_game with
	 * download=browser and the slot, then views the store URL. FLAG_ACTIVITY_NEW_TASK lets the
	 * intent start from a context that is not an Activity.
	 */
	public void openStore() {
		if (game==null) {
			return;
		}
		// upload analytics
		HashMap<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("download", "browser");
		keyValues.put("at", slot+"");
		Analytics.trackEvent(AppContext.getContext(), "elmetia_cross_promotion_more_game", keyValues);
		String url = game.getStoreUrl();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContext.getContext().startActivity(intent);
	}
	
	

}
