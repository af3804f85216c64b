/*
 * Abstract base for one screen of a StyledDialog: subclasses supply the view, whether it can be
 * cancelled and texts by id, while the base holds a click listener and a link to another style set
 * through setPreviousStyle.
 */
package com.tellelix.sdk.dialog;

import android.content.Context;
import android.view.View;

public abstract class DialogStyle extends ThemeHelper {

	private View.OnClickListener clickListener;
	private DialogStyle previousStyle;

	public DialogStyle(Context context) {
		super(context);
	}

	/**
	 * Does nothing by default; performAction always calls it with null data.
	 */
	public void onAction(int action, Object data) {

	}

	public abstract View getView();

	public abstract boolean isCancelable();

	public abstract String getText(int id);

	public final void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public final void setPreviousStyle(DialogStyle previousStyle) {
		this.previousStyle = previousStyle;
	}

	public final View.OnClickListener getClickListener() {
		return this.clickListener;
	}

	public final void performAction(int action) {
		onAction(action, null);
	}

	public final DialogStyle getPreviousStyle() {
		return previousStyle;
	}
}
