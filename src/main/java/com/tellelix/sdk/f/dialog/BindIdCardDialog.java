/*
 * Builds a non-cancelable two-button prompt in two families. In the ID-card family, the primary
 * button routes to the ID-card form; in the tourist-registration family, it routes to username
 * registration. Each factory calls a configure method that sets the title, tips and primary-button
 * keys and the forced flag, and getView later builds the title, tips text and buttons on its first
 * call. When forced is true, the secondary button becomes an exit button with the exit id;
 * otherwise it carries the close id. onAction can replace the tips text, and getText returns null
 * because the prompt has no input fields.
 */
package com.tellelix.sdk.f.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.dialog.ThemeHelper;
import com.tellelix.sdk.dialog.TitleBar;
import com.tellelix.sdk.ui.action.ActionRegistry;
import com.tellelix.sdk.ui.action.MenuRouter;

public class BindIdCardDialog extends DialogStyle {

	private LinearLayout container;

	private int primaryButtonId;
	private String primaryButtonKey;
	private String titleKey;
	private String tipsKey;
	/**
	 * Set by both configure methods: true for the forced ID-card prompt and the tourist register
	 * prompt, false for the plain ID-card and tourist cancel prompts.
	 */
	private boolean forced;

	private BindIdCardDialog(Context ctx) {
		super(ctx);

	}

	/**
	 * When not null, this replaces the tips string. buildTipsView reads it only once, so it takes
	 * effect only if onAction sets it before the first getView.
	 */
	private String customText = null;

	// ================= 按钮构建 =================

	private TextView createButton(String text,
			int textColor,
			int id,
			Drawable bg) {

		TextView btn = new TextView(getContext());
		// text is a string key resolved through getString, not display text.
		btn.setText(getString(text));
		btn.setTextColor(textColor);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btn.setGravity(Gravity.CENTER);
		btn.setBackground(bg);
		btn.setClickable(true);
		btn.setId(id);
		btn.setOnClickListener(getClickListener());
		return btn;
	}

	/**
	 * Full-width 45 dp button with 18 dp side margins. With top margins of 0 and 60, the second
	 * button starts 15 dp below the bottom of the first (60 - 45).
	 */
	private RelativeLayout.LayoutParams buildButtonParams(float topDp) {
		RelativeLayout.LayoutParams lp =
				new RelativeLayout.LayoutParams(-1, dp(45.0F));
		lp.setMargins(dp(18.0F), dp(topDp), dp(18.0F), 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		return lp;
	}

	// ================= 对外 API =================

	public static BindIdCardDialog newBindIdCardDialog(Context ctx) {
		return new BindIdCardDialog(ctx).configureBindIdCard(false);
	}

	private BindIdCardDialog configureBindIdCard(boolean force) {
		this.primaryButtonKey = "bind_idcard_title";
		this.primaryButtonId = MenuRouter.registerIdCardFormRoute();
		this.titleKey = "bind_idcard_title_pay";
		this.tipsKey = force ? "force_bind_id_card_tips" : "bind_idcard_tips";

		forced = force;
		return this;
	}

	public static BindIdCardDialog newForceBindIdCardDialog(Context ctx) {
		return new BindIdCardDialog(ctx).configureBindIdCard(true);
	}

	public static BindIdCardDialog newTouristRegisterDialog(Context ctx) {
		return new BindIdCardDialog(ctx).configureTourist(true);
	}

	public static BindIdCardDialog newTouristCancelDialog(Context ctx) {
		return new BindIdCardDialog(ctx).configureTourist(false);
	}

	private BindIdCardDialog configureTourist(boolean register) {
		this.primaryButtonKey = "tourist_register_button_register";
		// Tourist prompts send the user on to username registration.
		this.primaryButtonId = MenuRouter.registerNameRegisterRoute();
		this.titleKey = "tourist_mode_register";
		this.tipsKey = register ? "force_tour_register_tips" : "tourist_register_dialog_hint";

		forced = register;
		return this;
	}

	// ================= UI =================

	private void buildView() {

		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		// 330 by 220 dp: the title takes 44 dp with its margin, the tips 52 dp with theirs, and
		// the buttons 5 + 105 dp, which adds up to 206 dp.
		container.setLayoutParams(new FrameLayout.LayoutParams(dp(330.0F), dp(220.0F)));
		container.setBackground(ThemeHelper.createRoundDrawable(0xFFF7F7F7, 20.0F));
		container.setGravity(Gravity.CENTER_HORIZONTAL);

		buildTitleRow();
		buildTipsView();
		buildButtons();
	}

	private void buildTitleRow() {

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, dp(30.0F));
		lp.setMargins(dp(14.0F), dp(14.0F), dp(14.0F), 0);

		// The bar shows titleKey with no back button; primaryButtonKey labels the primary button.
		TitleBar bar = new TitleBar(getContext())
				.withTitle(getString(titleKey), 18)
				.buildLayout();

		container.addView(bar, lp);
	}

	private void buildTipsView() {

		TextView tips = new TextView(getContext());
		tips.setText(customText == null ? getString(tipsKey) : customText);
		tips.setTextColor(0xFF000000);
		tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tips.setGravity(Gravity.CENTER_VERTICAL);

		RelativeLayout.LayoutParams lp =
				new RelativeLayout.LayoutParams(dp(273.0F), dp(42.0F));
		lp.topMargin = dp(10.0F);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		container.addView(tips, lp);
	}

	private void buildButtons() {

		// The buttons go in a RelativeLayout, so their vertical positions come only from the top
		// margins that buildButtonParams sets.
		RelativeLayout layout = new RelativeLayout(getContext());

		LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rl.setMargins(0, dp(5.0F), 0, 0);

		// 主按钮
		layout.addView(
				createButton(
						primaryButtonKey,
						0xFFFFFFFF,
						primaryButtonId,
						ThemeHelper.createStateDrawable(
								ThemeHelper.createRoundDrawable(0x55EF0707, 10.0F),
								ThemeHelper.createRoundDrawable(0xFFEF0707, 10.0F))),
				buildButtonParams(0));

		// 次按钮
		layout.addView(
				createButton(
						forced ? "exit_game_tips" : "tourist_register_button_cancel",
						0xFF888888,
						forced ? ActionRegistry.registerExit() : ActionRegistry.registerClose(),
						ThemeHelper.createStateDrawable(
								ThemeHelper.createStrokedDrawable(getContext(), 0, 0xFFDEDEDE, 1, 10.0F),
								ThemeHelper.createStrokedDrawable(getContext(), 0, 0xFFDEDEDE, 1, 10.0F))),
				buildButtonParams(60));

		container.addView(layout, rl);
	}

	// ================= Events =================

	@Override
	public void onAction(int action, Object data) {

		if (action == 268435465) {
			// A null payload clears customText, and the configured tips key is used again on the
			// next build.
			customText = data == null ? null : data.toString();
		}
	}

	@Override
	public boolean isCancelable() {
		return false;
	}

	@Override
	public View getView() {
		if (container == null) buildView();
		return container;
	}

	@Override
	public String getText(int id) {
		// There are no input fields, so no id maps to a value.
		return null;
	}
}
