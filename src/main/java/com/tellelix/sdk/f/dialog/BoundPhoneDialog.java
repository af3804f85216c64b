/*
 * Two-button prompt on FormPage: the title's back button closes rather than going back, the
 * primary button opens the bind-phone route, and the secondary one closes.
 */
package com.tellelix.sdk.f.dialog;

import android.content.Context;

import com.tellelix.sdk.ui.action.ActionRegistry;
import com.tellelix.sdk.ui.action.MenuRouter;

/**
 * Prompt after a login without a phone: bind one now, or later.
 */
public class BoundPhoneDialog extends FormPage {

	public BoundPhoneDialog(Context context) {
		super(context);
	}

	@Override
	void build() {
		addTitle("绑定手机", ActionRegistry.registerClose());
		addText("为了您的账号安全，请绑定手机号。");
		addButton("绑定手机", MenuRouter.registerBindPhoneRoute(), true);
		addButton("以后再说", ActionRegistry.registerClose(), false);
	}
}
