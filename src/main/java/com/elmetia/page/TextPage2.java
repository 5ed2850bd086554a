/*
 * Shows a fixed string in a single text view; the text is set once when the view is ready and
 * released with the page's resources.
 */
package com.elmetia.page;

import android.view.View;
import android.widget.TextView;

import com.elmetia.res.R;

public class TextPage2 extends Page{
	private String content;

	public TextPage2(String content) {
		super(true);
		this.content = content;
	}

	@Override
	protected int getLayoutId() {
		return R.ResLayout.text_page;
	}

	@Override
	protected void onViewReady(View view) {
		TextView text = (TextView) view.findViewById(R.ResId.content_text);
		text.setText(content);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
	}


	@Override
	protected void onFirstDisplay() {

	}

	@Override
	public int[] getClickableIds() {
		return null;
	}

	@Override
	protected void releaseResources() {
		super.releaseResources();
		// Drops the text reference once the page releases its resources.
		content = null;
	}
}
