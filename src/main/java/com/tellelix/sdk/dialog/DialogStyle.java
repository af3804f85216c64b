package com.tellelix.sdk.dialog;

import android.content.Context;
import android.view.View;

public abstract class DialogStyle extends ThemeHelper {

	private View.OnClickListener clickListener;
	private DialogStyle nextStyle;

	public DialogStyle(Context root) {
		super(root);
	}

	public void onAction(int argHashCode, Object arg) {

	}

	public abstract View getView();

	public abstract boolean isCancelable();

	public abstract String getText(int id);

	public final void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public final void setNextStyle(DialogStyle nextStyle) {
		this.nextStyle = nextStyle;
	}

	public final View.OnClickListener getClickListener() {
		return this.clickListener;
	}

	public final void performAction(int argHashCode) {
		onAction(argHashCode, null);
	}

	public final DialogStyle getNextStyle() {
		return nextStyle;
	}
}
