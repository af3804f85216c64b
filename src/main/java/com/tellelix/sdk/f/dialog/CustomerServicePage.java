/*
 * Builds a close-only title, a text row that appends the cached login's QQ value to the label
 * (nothing when no login info is cached), and a primary button for the online service action.
 */
package com.tellelix.sdk.f.dialog;

import android.content.Context;

import com.tellelix.common.MidCache;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.ui.action.ActionRegistry;

/**
 * Customer service for logins that carry a QQ number: the number, and the online service.
 */
public class CustomerServicePage extends FormPage {

	public CustomerServicePage(Context context) {
		super(context);
	}

	@Override
	void build() {
		addTitle("客服", ActionRegistry.registerClose());
		MidLoginInfo loginInfo = MidCache.getCache("mid_login_info", MidLoginInfo.class);
		addText("客服QQ：" + (loginInfo == null ? "" : loginInfo.qq));
		addButton("在线客服", ActionRegistry.registerCustomerService(), true);
	}
}
