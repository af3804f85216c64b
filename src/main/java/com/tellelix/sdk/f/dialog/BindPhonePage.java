/*
 * Builds the phone-binding form on FormPage. One flag, fixed at creation by the two factories,
 * picks the title, whether a password field is added and which action id the bind button carries.
 * The phone sits under id 3, and the SMS code sits under id 4, where addCodeField always puts it.
 */
package com.tellelix.sdk.f.dialog;

import android.content.Context;
import android.text.InputType;

import com.tellelix.sdk.ui.action.ActionRegistry;

/**
 * Binds a phone: phone (text 3) and SMS code (text 4). The change variant, opened after the old
 * phone is unbound, also asks for the account password (text 2).
 */
public class BindPhonePage extends FormPage {
	private final boolean change;

	private BindPhonePage(Context context, boolean change) {
		super(context);
		this.change = change;
	}

	public static BindPhonePage newBindPage(Context context) {
		return new BindPhonePage(context, false);
	}

	public static BindPhonePage newChangePage(Context context) {
		return new BindPhonePage(context, true);
	}

	@Override
	void build() {
		addTitle(change ? "绑定新手机" : "绑定手机", backId());
		addField(3, "phone_icon.png", getString("quick_regist_dialog_phone_hint"), InputType.TYPE_CLASS_PHONE);
		addCodeField(ActionRegistry.registerBindSms());
		// The password row is added after the code field, so it sits below it.
		if (change) {
			addField(2, "password_icon.png", getString("login_dialog_et_hint_passwd"),
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		addButton("绑定", change ? ActionRegistry.registerBindNewPhone() : ActionRegistry.registerBindPhone(), true);
	}
}
