/*
 * Shows a game's icon alone as a list row, with its corners rounded once the bitmap arrives.
 * getView reuses or inflates the row and stores a holder for the single ImageView in its tag.
 * bindData then asks the loader for a 60x60 version of the icon URL. Unlike the other rows,
 * getItem returns the game itself.
 */
package com.elmetia.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.core.AppContext;
import com.elmetia.core.Identifiable;
import com.elmetia.core.ListItem;
import com.elmetia.manager.ImageCache;
import com.elmetia.model.Game;
import com.elmetia.res.R;
import com.elmetia.tools.ImageLoader;

public class RoundedIconItem extends ListItem {

	protected Game item;
	private ImageLoader imageLoader;

	public RoundedIconItem(Game game) {
		item = game;
		ImageCache.init();
		// Overrides onBitmapLoaded so each loaded bitmap is cut to corners of radius 7 before it
		// is set. The override casts the target view to ImageView.
		imageLoader = new ImageLoader(this, ImageCache.getAvatarLoader()) {
			@Override
			protected void onBitmapLoaded(View view, Bitmap bitmap) {
				((ImageView) view).setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap, 7.0f));
			}
		};
		imageLoader.setPlaceholder(R.ResDrawable.default_image);
	}

    private RoundedIconViewHolder createHolder(View view) {

        RoundedIconViewHolder holder = new RoundedIconViewHolder();

        holder.icon = (ImageView) view.findViewById(R.ResId.rounded_icon);

        return holder;
    }

	private void bindListeners(final RoundedIconViewHolder viewHolder) {
		
	}

	private void bindData(RoundedIconViewHolder viewHolder, boolean allowDelayedRequest) {
    	if (item == null || viewHolder == null) {
    		return ;
    	}
    	// Rows without an icon URL start no load and keep whatever image the view already has.
    	if (item.getIconUrl() != null && !"".equals(item.getIconUrl())) {
        	imageLoader.load(ImageLoader.resizeUrl(item.getIconUrl(), 60, 60), viewHolder.icon, !allowDelayedRequest);
        }
    }

    @Override
    public View getView(View convertView, final boolean allowDelayedRequest) {

        RoundedIconViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
            convertView = inflater.inflate(R.ResLayout.rounded_icon_item, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RoundedIconViewHolder) convertView.getTag();
        }

        bindData(holder, allowDelayedRequest);
        bindListeners(holder);

        return convertView;
    }

    @Override
    public Identifiable getItem() {
	    return item;
	}

    static class RoundedIconViewHolder {
        ImageView icon;
    }
}
