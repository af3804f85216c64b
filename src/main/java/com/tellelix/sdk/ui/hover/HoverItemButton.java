/*
 * A vertical menu item, 40 by 49 dp, that stacks a 34 dp icon above a small centred black label,
 * where the icon can carry a red dot. The icon is loaded by name through the ResourceManager.
 * showRedDot and hideRedDot flip a flag on the inner image view and then reload the stored icon
 * name so the view redraws. Both do nothing until setIcon has been given a non-empty name.
 */
package com.tellelix.sdk.ui.hover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelix.common.ResourceManager;
import com.tellelix.sdk.dialog.ThemeHelper;

public class HoverItemButton extends LinearLayout {
	
	private final ResourceManager resourceLoader;
	
	private final RedDotImageView iconView;
	private final TextView labelView;
	
	private String iconName;
	
	public HoverItemButton(Context context, ResourceManager resourceLoader) {
		super(context);
		this.resourceLoader = resourceLoader;
		iconView = createIconView();
		addView(iconView);
		labelView = createLabelView();
		addView(labelView);
		// Size and left margin are converted from dp so the item keeps its size across screen
		// densities.
		int width = ThemeHelper.dpToPx(getContext(), 40);
		int height = ThemeHelper.dpToPx(getContext(), 49);
		LayoutParams layoutParams = new LayoutParams(width, height);
		layoutParams.leftMargin = ThemeHelper.dpToPx(getContext(), 4);
		setOrientation(VERTICAL);
		setLayoutParams(layoutParams);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}
	
	private RedDotImageView createIconView() {
		RedDotImageView imageView = new RedDotImageView(getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ThemeHelper.dpToPx(getContext(), 34), ThemeHelper.dpToPx(getContext(), 34));
		imageView.setLayoutParams(layoutParams);
		return imageView;
	}
	
	private TextView createLabelView() {
		RelativeLayout.LayoutParams labelParam = new RelativeLayout.LayoutParams(ThemeHelper.dpToPx(getContext(), 40), ThemeHelper.dpToPx(getContext(), 15));
		TextView textView = new TextView(getContext());
		textView.setTextSize(10);
		textView.setTextColor(Color.BLACK);
		textView.setLayoutParams(labelParam);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}
	
	public void hideRedDot() {
		// With no stored icon name there is nothing to reload, so the dot flag is left unchanged.
		if (TextUtils.isEmpty(iconName)) {
			return;
		}
		iconView.showRedDot = false;
		setIcon(iconName);
	}
	
	public void setIcon(String iconName) {
		// The name is kept so the red-dot toggles can reload the same icon later.
		this.iconName = iconName;
		iconView.setImageDrawable(resourceLoader.getDrawable(iconName));
		iconView.invalidate();
	}
	
	public void setText(String text) {
		labelView.setText(text);
	}
	
	public void showRedDot() {
		if (TextUtils.isEmpty(iconName)) {
			return;
		}
		iconView.showRedDot = true;
		setIcon(iconName);
	}
	
	/**
	 * Image view that paints a red circle near its top-right corner after its normal drawing,
	 * while showRedDot is set.
	 */
	private static class RedDotImageView extends ImageView {
		boolean showRedDot = false;
		private final Paint dotPaint = new Paint();
		private final float dotRadius;
		
		public RedDotImageView(Context context) {
			super(context);
			dotRadius = ThemeHelper.dpToPx(getContext(), 3);
		}
		
		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			if (showRedDot) {
				float height = getHeight();
				dotPaint.setColor(Color.RED);
				// If dpToPx gives 34 for the view and 3 for the radius, the centre lands at x = 34
				// - 8.5 + 6 = 31.5 and y = 8.5 - 3 = 5.5.
				canvas.drawCircle(getWidth() - (height / 4f) + 2 * dotRadius, (height / 4f) - dotRadius, dotRadius, dotPaint);
			}
		}
	}
}
