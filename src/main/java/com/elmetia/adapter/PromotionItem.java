/*
 * Renders a cross-promotion row with a title, subtitle, icon, download button and up to five
 * screenshot thumbnails, and reports taps to Analytics. The constructor fixes how many screenshots
 * are used and creates one ImageLoader per screenshot plus one for the icon. getView inflates a
 * promotion layout when there is no view to reuse or the reused view's tag is another holder type,
 * then runs bindData and bindClick on the PromotionHolder. Tapping the icon or the download button
 * sends a download event with the row index and opens the promotion link. Tapping a screenshot
 * sends a preview event and shows that screenshot in a dialog.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.elmetia.analytics.Analytics;
import com.elmetia.manager.ImageCache;
import com.elmetia.core.AppContext;
import com.elmetia.core.Identifiable;
import com.elmetia.core.ListItem;
import com.elmetia.model.Topic;
import com.elmetia.res.R;
import com.elmetia.page.Page;
import com.elmetia.page.PageDialogs;
import com.elmetia.page.ScreenshotPreviewPage;
import com.elmetia.tools.ImageLoader;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.HashMap;
import java.util.Map;

public class PromotionItem extends ListItem {
	/**
	 * Views of one inflated promotion row; imageViews holds five thumbnail slots created in code
	 * rather than taken from the layout.
	 */
	static class PromotionHolder {
		View root;
		TextView titleText;
		TextView subtitleText;
		ImageView icon;
		ImageView downloadButton;
		
		LinearLayout imageContainer;
		ImageView[] imageViews;	
	}	
	
	private Topic promotion;
	private ImageLoader imageLoader;
	/**
	 * Indexed like the screenshots; its length is the screenshot count that bindData and bindClick
	 * loop over.
	 */
	private ImageLoader[] imageLoaders;
	private int row;
	/**
	 * Listeners created on demand, one per screenshot index, and kept across binds so each index
	 * reuses the same object.
	 */
	private OnClickListener[] itemClickListeners;
	
	/**
	 * @param row row index reported with download analytics
	 */
	public PromotionItem(Page actionHandler, Topic promotion,int row) {
		this.promotion = promotion;
		this.row = row;			
		
		ImageCache.init();
		imageLoader = new ImageLoader(this, ImageCache.getAvatarLoader());
        
		// The array lengths are fixed from the image list size at construction, at most the five
		// slots, and a null list gives 0. Each image gets its own loader and a listener created on
		// first use.
		int imageCount = promotion.getImageUrls() == null ? 0 : Math.min(5, promotion.getImageUrls().size());
		this.itemClickListeners = new OnClickListener[imageCount];
		imageLoaders = new ImageLoader[imageCount];		
		for(int i=0; i< imageCount; i++) {
			ImageCache.init();
			imageLoaders[i] = new ImageLoader(this, ImageCache.getAvatarLoader());	
		}
	}
	
	/**
	 * Creates the listener for index on the first request and returns the cached one after that;
	 * the holder argument is not used. When tapped, the listener reads the URL at index from the
	 * promotion's current image list.
	 */
	private OnClickListener getItemClickListener(final PromotionHolder holder, final int index) {
		if (null == itemClickListeners[index]) {
			itemClickListeners[index] = new OnClickListener() {
				@Override
				public void onClick(View v) {
					ScreenshotPreviewPage page = new ScreenshotPreviewPage(false,null,promotion.getImageUrls().get(index));
					Map<String, String> values = new HashMap<String, String>();
					// The index is sent as a string, e.g. "2" for the third screenshot.
					values.put("preview", "" + index);
					Analytics.trackEvent(AppContext.getContext(), "elmetia_cross_promotion_topic", values);
					PageDialogs.showInDialog(page);
				}
			};
		}
		return itemClickListeners[index];
	}
	
	private PromotionHolder createHolder(View view) {
		PromotionHolder holder = new PromotionHolder();
		holder.root = view;
		Context context = AppContext.getContext();
	    
	    
        holder.titleText = (TextView) view.findViewById(R.ResId.promoTitle);                          
        holder.subtitleText =(TextView) view.findViewById(R.ResId.promoSubtitle);
        holder.icon= (ImageView)view.findViewById(R.ResId.promoIcon);
        holder.downloadButton = (ImageView) view.findViewById(R.ResId.promoDownload);
       
        
        holder.imageContainer = (LinearLayout) view.findViewById(R.ResId.promoImages);
        // Each slot is a square of the thumbnailSize dimension with imagePadding margins on all
        // four sides.
        int imageSize = context.getResources().getDimensionPixelSize(R.ResDimen.thumbnailSize);
        int imagePadding = 0;
        // Five slots. bindClick and bindData index this array by image position, up to the five
        // image URLs the constructor keeps loaders for.
        holder.imageViews = new ImageView[5];
        for (int i = 0; i < 5; i++) {
        	LayoutParams lp = new LayoutParams(imageSize,imageSize);
        	ImageView image = new ImageView(context);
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
    
    private void bindClick(PromotionHolder holder) {
    	if (null == holder)	return;
    	
    	holder.downloadButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				openDownload();
			}
		});
    	
    	
    	holder.icon.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				openDownload();
			}
		});
    	
    	
    	// Only the download button gets touch feedback; the icon does not.
    	holder.downloadButton.setOnTouchListener(new TouchFeedbackListener());
    	
    	// Slots 0 to imageCount - 1 get their per-index listener; with no images the loop does
    	// nothing.
    	int imageCount = imageLoaders == null ? 0 : imageLoaders.length;
		for(int i=0; i< imageCount; i++) {
			OnClickListener listener = getItemClickListener(holder, i);
			holder.imageViews[i].setOnClickListener(listener);
		}
    }

    
	private void bindData(PromotionHolder holder,boolean scrolling) {
		if (null == promotion || null == holder)	return;	        
        
        holder.titleText.setText(promotion.getTitle());              
        
        holder.subtitleText.setText(promotion.getSubtitle());
                
        // The icon is loaded at 60 by 60 only for a non-null, non-empty URL.
        if(promotion.getIconUrl() != null && !"".equals(promotion.getIconUrl())){
        	imageLoader.load(ImageLoader.resizeUrl(promotion.getIconUrl(), 60, 60), holder.icon, !scrolling);
        }
        
        
        int imageCount = imageLoaders == null ? 0 : imageLoaders.length;
        
        // The whole strip is hidden when there are no screenshots, which includes a null URL list.
        if(imageCount>0){ 
        	holder.imageContainer.setVisibility(View.VISIBLE);
        }else{  
        	holder.imageContainer.setVisibility(View.GONE);
        }
		
        for(int i=0; i< imageCount; i++) {
        	holder.imageViews[i].setVisibility(View.VISIBLE);
        	// A null or empty entry leaves its slot visible with the placeholder background but
        	// loads nothing into it.
        	if(promotion.getImageUrls().get(i) != null && !"".equals(promotion.getImageUrls().get(i))){        		
        		imageLoaders[i].load(ImageLoader.resizeUrl(promotion.getImageUrls().get(i), 120, 120), holder.imageViews[i], !scrolling);
        	}		
		}
     

        // Hides the slots from imageCount to four; e.g. with 3 images, slots 3 and 4 go GONE.
        for (int i = imageCount; i < 5; i++) {
        	holder.imageViews[i].setVisibility(View.GONE);
        }
	}
	
	@Override
	public View getView(View convertView, boolean scrolling) {    
		PromotionHolder holder = null;
        // A tagged view holding another holder class is not reused, because the cast in the else
        // branch needs a PromotionHolder. A non-null view with no tag goes to the else branch, and
        // its null holder makes bindData and bindClick return at once.
        if (null == convertView || (null != convertView.getTag() && !PromotionHolder.class.equals(convertView.getTag().getClass()))) {  
        	Context context = AppContext.getContext();
            convertView = LayoutInflater.from(context).inflate(R.ResLayout.promotionLayout, null);
            holder = createHolder(convertView);
            
            convertView.setTag(holder);
        } else {
        	holder = (PromotionHolder) convertView.getTag();
        }
        
        bindData(holder, scrolling);
        
        bindClick(holder);
        
		return convertView;
	}
	
	@Override
	public Identifiable getItem() {
		return promotion;
	}
	
	/**
	 * Does nothing when promotion is null. Otherwise it logs a download event with the row index,
	 * then starts an ACTION_VIEW intent for the link. It adds FLAG_ACTIVITY_NEW_TASK, which
	 * Android requires when the context that starts the activity is not an activity.
	 */
	public void openDownload() {
		if(promotion != null) {
			Map<String, String> values = new HashMap<String, String>();
			values.put("download", "browser");
			values.put("row", "" + row);
			Analytics.trackEvent(AppContext.getContext(), "elmetia_cross_promotion_topic", values);
			String url = promotion.getLink();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppContext.getContext().startActivity(intent);
		}
	}
}
