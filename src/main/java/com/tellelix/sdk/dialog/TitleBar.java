/*
 * Builds a title row with an optional back icon pinned left, an optional centred title and an
 * optional close icon pinned right, each centred vertically. The with... methods create or patch
 * the parts, and buildLayout() adds whichever parts exist, so it should run once after them. An id
 * or listener set after its icon exists is applied at once, and one set before is used when the
 * icon is created, so their order does not matter.
 */
package com.tellelix.sdk.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelix.common.DeviceUtils;
import com.tellelix.common.ResourceManager;

public class TitleBar extends RelativeLayout {
	
	/**
	 * Stays 0 unless withBackId is called; closeIconId works the same way with withCloseId.
	 */
	private int backIconId;
	private ImageView backIcon;
	private int closeIconId;
	private ImageView closeIcon;
	private OnClickListener backListener;
	private OnClickListener closeListener;
	private TextView titleText;

	public TitleBar(Context context) {
		super(context);
	}
	    	
	private int toPx(float px) {
		return DeviceUtils.dpToPx(getContext(), px);
	}

	/**
	 * Padding values are in dp and converted with toPx; a null listener leaves the icon without a
	 * click handler.
	 */
	private ImageView createIcon(float left, float top, float right, int bottom, int id, String assetKey, OnClickListener listener) {
		ImageView icon = new ImageView(getContext());
		Drawable iconDrawable = ResourceManager.getInstance(getContext()).getDrawable(assetKey);
		icon.setPadding(toPx(left), toPx(top), toPx(right), toPx(bottom));
		icon.setImageDrawable(iconDrawable);
		icon.setId(id);
		if(listener != null) icon.setOnClickListener(listener);
		return icon;
	}
	
	private RelativeLayout.LayoutParams createIconParams(int rule, float margin1, float margin2) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(rule);
		// A margin of 0 keeps the default margin instead of setting one; buildLayout passes 0 for
		// both.
		if(margin1 != 0) params.leftMargin = toPx(margin1);
		if(margin2 != 0) params.rightMargin = toPx(margin2);
		return params;
	}
	
	public TitleBar withCloseButton() {
		// The close icon gets 15 dp of padding on its left, the side facing the title, and 5 dp
		// elsewhere; withBackButton mirrors this with 15 dp on the right.
		this.closeIcon = createIcon(15,5,5,5, this.closeIconId, "close.png",this.closeListener);
		return this;
	}
	
	public TitleBar withCloseId(int id) {
		this.closeIconId = id;
		if(this.closeIcon != null) this.closeIcon.setId(id);
		return this;
	}

	public TitleBar withCloseListener(OnClickListener listener) {
		this.closeListener = listener;
		if(this.closeIcon != null) this.closeIcon.setOnClickListener(this.closeListener);
		return this;
	}
	
	public TitleBar withTitle(String text, int size) {
		this.titleText = new TextView(getContext());
		this.titleText.setTextColor(Color.BLACK);
		// A size of 0 keeps the TextView's default text size; any other size is taken as dp.
		if(size != 0) this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		this.titleText.setText(text);
		this.titleText.setGravity(Gravity.CENTER);
		return this;
	}
	
	public TitleBar withBackButton() {
		this.backIcon = createIcon(5,5,15,5, this.backIconId, "back.png", this.backListener);
		return this;
	}
	
	public TitleBar withBackId(int id) {
		this.backIconId = id;
		if(this.backIcon != null) this.backIcon.setId(id);
		return this;
	}
	
	public TitleBar withBackListener(OnClickListener listener) {
		this.backListener = listener;
		if(this.backIcon != null) this.backIcon.setOnClickListener(this.backListener);
		return this;
	}

	public TitleBar buildLayout() {
    	if(this.backIcon != null) {
    		addView(this.backIcon, createIconParams(RelativeLayout.ALIGN_PARENT_LEFT, 0, 0));
    	}
    	if(this.titleText != null) {
			addView(this.titleText, createIconParams(RelativeLayout.CENTER_IN_PARENT, 0, 0));
    	}
    	if(this.closeIcon != null) {
    		addView(this.closeIcon, createIconParams(RelativeLayout.ALIGN_PARENT_RIGHT, 0, 0));
    	}
    	return this;
    }

}
