/*
 * Menu of secondary buttons on FormPage. The first button is chosen from the cached login: bind
 * phone when there is no login info or its phone is empty, change phone otherwise. Password,
 * real-name and cancellation follow. Only cancellation uses an ActionRegistry action; the others
 * open MenuRouter routes.
 */
package com.tellelix.sdk.f.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.tellelix.common.MidCache;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.ui.action.ActionRegistry;
import com.tellelix.sdk.ui.action.MenuRouter;

/**
 * Account security: phone, password, real name and account cancellation.
 */
public class SecurityPage extends FormPage {

	public SecurityPage(Context context) {
		super(context);
	}

	@Override
	void build() {
		addTitle("安全管理", ActionRegistry.registerClose());
		MidLoginInfo loginInfo = MidCache.getCache("mid_login_info", MidLoginInfo.class);
		if (loginInfo == null || TextUtils.isEmpty(loginInfo.phone)) {
			addButton("绑定手机", MenuRouter.registerBindPhoneRoute(), false);
		} else {
			addButton("更换手机", MenuRouter.registerChangePhoneRoute(), false);
		}
		addButton(getString("modify_pwd_dialog_title"), MenuRouter.registerPasswordRoute(), false);
		addButton(getString("bind_idcard_title"), MenuRouter.registerRealNameRoute(), false);
		addButton("注销账号", ActionRegistry.registerLogoff(), false);
	}
}
