/*
 * Real-name page: build adds a title whose back button uses the shared back id, two text fields
 * under the ids 7 and 8 that FormPage.getText answers for, and a primary submit button.
 */
package com.tellelix.sdk.f.dialog;

import android.content.Context;
import android.text.InputType;

import com.tellelix.sdk.ui.action.ActionRegistry;

/**
 * Real-name form: name (text 7) and ID number (text 8), checked and sent by the submit button.
 */
public class BindIdCardPage extends FormPage {

	public BindIdCardPage(Context context) {
		super(context);
	}

	public static BindIdCardPage create(Context context) {
		return new BindIdCardPage(context);
	}

	@Override
	void build() {
		addTitle(getString("bind_idcard_title"), backId());
		addField(7, "user_icon.png", "请输入真实姓名", InputType.TYPE_CLASS_TEXT);
		addField(8, "key_icon.png", "请输入身份证号", InputType.TYPE_CLASS_TEXT);
		addButton("提交", ActionRegistry.registerBindIdCard(), true);
	}
}
