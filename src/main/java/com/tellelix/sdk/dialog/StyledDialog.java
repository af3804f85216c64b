/*
 * Full-screen translucent dialog that hosts one DialogStyle at a time inside a centred container
 * and keeps the system bars hidden. setStyle swaps the container's view and cancelability, and
 * getArg, getCurrentView and getPreviousStyle read from the current style, so setStyle must have
 * succeeded before any of them is called. Both show and a global layout listener hide the system
 * UI again.
 */
package com.tellelix.sdk.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tellelix.common.DeviceUtils;
import com.tellelix.log.MidLog;
import com.tellelix.sdk.ui.action.ActionParams;

public class StyledDialog extends Dialog implements ActionParams {

	private RelativeLayout container;
	private DialogStyle style;
	private boolean layoutListenerAdded;

	@SuppressWarnings("deprecation")
	public StyledDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		container = new RelativeLayout(context);
		container.setBackgroundColor(0x80000000);
		container.setGravity(Gravity.CENTER);
		setContentView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		applyCutoutMode();
	}

	@SuppressWarnings("deprecation")
	private void addLayoutListener(final Window window) {
		// Each global layout hides the system UI again and clears not-focusable, so bars that come
		// back after a layout change are hidden once more.
		container.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						DeviceUtils.hideSystemUi(window.getDecorView());
						window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					}
				});

	}

	@TargetApi(28)
	private void applyCutoutMode() {
		Window window = getWindow();
		// The cutout attribute exists only from API 28; on older devices nothing here is applied.
		if (window != null && Build.VERSION.SDK_INT >= 28) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(lp);

			// Lays the content out as if the status bar were hidden, so the backdrop covers the
			// whole screen.
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	@Override
	public String getArg(int id) {
		return style.getText(id);
	}

	@Override
	public DialogStyle getCurrentView() {
		return style;
	}

	public DialogStyle getPreviousStyle() {
		return style.getPreviousStyle();
	}

	public boolean setStyle(DialogStyle newStyle) {
		if (newStyle == null) {
			MidLog.d("style cannot be null");
			return false;
		}

		if (newStyle.getView() == null) {
			MidLog.d("view cannot be null");
			return false;
		}

		// Both checks run before any state changes, so a rejected style leaves the current one
		// shown.
		style = newStyle;
		container.removeAllViews();
		container.addView(style.getView());
		setCancelable(style.isCancelable());
		return true;
	}

	@Override
	public void show() {
		Window window = getWindow();
		if (window != null) {
			// The window is shown unfocusable and the system UI is hidden before focus is
			// restored; with a null window nothing is shown at all.
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			DeviceUtils.hideSystemUi(window.getDecorView());
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			// One listener serves every later show of this dialog.
			if (!layoutListenerAdded) addLayoutListener(window);
			layoutListenerAdded = true;
		}
	}
}
