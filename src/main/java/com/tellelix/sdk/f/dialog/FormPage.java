/*
 * Base for the account pages. getView creates the card container once and then calls the
 * subclass's build, whose add calls append rows to it in call order. Input fields are kept in a
 * SparseArray by id, so getText reads what the user typed and onAction can reset them or start the
 * countdown. Every button, and the title's back button, share getClickListener(), so a click is
 * told apart only by its view id.
 */
package com.tellelix.sdk.f.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.dialog.DropDownInput;
import com.tellelix.sdk.dialog.ThemeHelper;
import com.tellelix.sdk.dialog.TitleBar;
import com.tellelix.sdk.ui.action.ActionRegistry;

/**
 * Card shared by the account pages: a title row with a back button, then input fields, text rows
 * and buttons, each added by the page's build(). Fields answer getText by the id they were added
 * with; the code field counts down on 0x10000002 and every field is cleared on 0x10000004.
 */
abstract class FormPage extends DialogStyle {

	/**
	 * Null until the first getView. The add methods write into it, so they only work while build
	 * runs from there.
	 */
	private LinearLayout container;
	/**
	 * Keyed by text id: a second field with the same id replaces the first, and the code field
	 * always takes id 4.
	 */
	private final SparseArray<DropDownInput> fields = new SparseArray<>();
	/**
	 * Only set by addCodeField; onAction skips the countdown when a page has none.
	 */
	private DropDownInput codeField;

	FormPage(Context context) {
		super(context);
	}

	/** Adds this page's rows below the title. */
	abstract void build();

	final void addTitle(String title, int backId) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, dp(30.0F));
		lp.setMargins(dp(14.0F), dp(14.0F), dp(14.0F), dp(10.0F));
		container.addView(new TitleBar(getContext()).withTitle(title, 18).withBackButton().withBackId(backId)
				.withBackListener(getClickListener()).buildLayout(), lp);
	}

	final DropDownInput addField(int textId, String icon, String hint, int inputType) {
		DropDownInput field = new DropDownInput(getContext())
				.withLeftIcon(getDrawable(icon))
				.withInputType(inputType)
				.withHint(hint)
				.build();
		fields.put(textId, field);
		container.addView(field, rowParams(42.0F));
		return field;
	}

	final void addCodeField(int sendButtonId) {
		codeField = new DropDownInput(getContext())
				.withLeftIcon(getDrawable("key_icon.png"))
				.withInputType(InputType.TYPE_CLASS_PHONE)
				.withHint(getString("quick_regist_dialog_verify_code_hint"))
				.withRightButton(getString("quick_regist_dialog_verify_code_send"), sendButtonId, getClickListener())
				.build();
		fields.put(4, codeField);
		container.addView(codeField, rowParams(42.0F));
	}

	final TextView addText(CharSequence text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(0xFF000000);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		view.setGravity(Gravity.CENTER_VERTICAL);
		container.addView(view, rowParams(36.0F));
		return view;
	}

	final TextView addButton(CharSequence text, int id, boolean primary) {
		TextView button = new TextView(getContext());
		// The registered id becomes the view id, which is how the shared click listener can tell
		// buttons apart.
		button.setId(id);
		button.setGravity(Gravity.CENTER);
		button.setText(text);
		button.setTextColor(primary ? Color.WHITE : 0xFF333333);
		button.setBackground(primary
				? ThemeHelper.createStateDrawable(ThemeHelper.createRoundDrawable(0x55EF0707, 10.0F),
						ThemeHelper.createRoundDrawable(0xFFEF0707, 10.0F))
				: ThemeHelper.createStateDrawable(ThemeHelper.createStrokedDrawable(getContext(), 0xFFDDDDDD, 0xFFDEDEDE, 1, 10.0F),
						ThemeHelper.createStrokedDrawable(getContext(), 0, 0xFFDEDEDE, 1, 10.0F)));
		button.setOnClickListener(getClickListener());
		container.addView(button, rowParams(40.0F));
		return button;
	}

	/**
	 * Full width, with 28dp side margins and 12dp below each row; the height is in dp, so 42 for
	 * fields, 40 for buttons and 36 for text rows.
	 */
	private LinearLayout.LayoutParams rowParams(float height) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, dp(height));
		lp.setMargins(dp(28.0F), 0, dp(28.0F), dp(12.0F));
		return lp;
	}

	@Override
	public View getView() {
		// The card is built and filled once; later calls return the same view, so build never runs
		// twice.
		if (container == null) {
			container = new LinearLayout(getContext());
			container.setOrientation(LinearLayout.VERTICAL);
			container.setLayoutParams(new FrameLayout.LayoutParams(dp(330.0F), -2));
			container.setBackground(ThemeHelper.createRoundDrawable(0xFFF7F7F7, 20.0F));
			build();
		}
		return container;
	}

	@Override
	public void onAction(int action, Object data) {
		// 268435458 is the class comment's 0x10000002; the null check lets pages without a code
		// field ignore it.
		if (action == 268435458 && codeField != null) {
			codeField.startCountdown("重新获取");
		} else if (action == 268435460) {
			for (int i = 0; i < fields.size(); i++) {
				fields.valueAt(i).setValue("");
			}
		}
	}

	@Override
	public boolean isCancelable() {
		return false;
	}

	@Override
	public String getText(int id) {
		// Returns null for an id no field was added under, e.g. getText(2) on the plain bind-phone
		// page.
		DropDownInput field = fields.get(id);
		return field == null ? null : field.getValue();
	}

	static int backId() {
		return ActionRegistry.registerBack();
	}
}
