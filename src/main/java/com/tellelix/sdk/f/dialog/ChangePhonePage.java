/*
 * Unbind form. The phone field is prefilled from the login info cached under mid_login_info and
 * left empty when nothing is cached. The code field's send button uses the phone-SMS id rather
 * than the bind-SMS id of BindPhonePage.
 */
package com.tellelix.sdk.f.dialog;

import android.content.Context;
import android.text.InputType;

import com.tellelix.common.MidCache;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.ui.action.ActionRegistry;

/**
 * Unbinds the bound phone: the phone (text 3, filled from the login) and its SMS code (text 4).
 */
public class ChangePhonePage extends FormPage {

	public ChangePhonePage(Context context) {
		super(context);
	}

	@Override
	void build() {
		addTitle("更换手机", backId());
		MidLoginInfo loginInfo = MidCache.getCache("mid_login_info", MidLoginInfo.class);
		addField(3, "phone_icon.png", getString("quick_regist_dialog_phone_hint"), InputType.TYPE_CLASS_PHONE)
				.setValue(loginInfo == null ? "" : loginInfo.phone);
		addCodeField(ActionRegistry.registerPhoneSms());
		addButton("解除绑定", ActionRegistry.registerUnbindPhone(), true);
	}
}
