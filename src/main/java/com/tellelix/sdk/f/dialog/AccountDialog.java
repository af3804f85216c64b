/*
 * Builds one non-cancelable account form in three variants: phone registration, username
 * registration and password change. A static factory picks the variant and fills in string keys,
 * icons, input type and registry ids before any view exists. getView builds the layout on its
 * first call: a title bar, three stacked input fields, a submit button and, except for password
 * change, an agreement row with a mode-switch label. Every clickable view uses the base class
 * click listener, which tells them apart by view id, and the host reads entered values back
 * through getText with field ids whose meaning depends on mode. onAction lets the host start the
 * verification-code countdown or clear the inputs once the view is built.
 */
package com.tellelix.sdk.f.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.dialog.DropDownInput;
import com.tellelix.sdk.dialog.ThemeHelper;
import com.tellelix.sdk.dialog.TitleBar;
import com.tellelix.sdk.ui.action.ActionRegistry;
import com.tellelix.sdk.ui.action.MenuRouter;

public class AccountDialog extends DialogStyle {

	/**
	 * Root view, null until the first getView call; the null check there makes the layout get
	 * built only once.
	 */
	private LinearLayout container;
	 
	private int mode;
	private String titleKey;
	private String hintKey;
	private String altHintKey;
	private String passwordHintKey;
	private String switchLabelKey;
	private String iconFile;
	private String buttonKey;
	/**
	 * View id for the switch label in the agreement row; it stays 0 for password change, which has
	 * no such row.
	 */
	private int switchViewId;
	/**
	 * Id for the send-code button on the second field; name registration leaves it 0 because its
	 * second field is a password field without that button.
	 */
	private int sendButtonId;
	private int inputType;
 
	private boolean showAgreement = true;
	/**
	 * Agreement checkbox state, false until the user taps it; getText(16) reports it as "0" when
	 * agreed and "-1" otherwise.
	 */
	private boolean agreed = false;
 
	/**
	 * When true, the title bar gets a back button carrying the registerBack id.
	 */
	private boolean showTitleAction = true;

	// ================= 构造 =================
	private AccountDialog(Context context) {
		super(context);

	}

	// ================= 工厂方法 =================

	public static AccountDialog newPhoneRegister(Context ctx) {
		// Same form as newPhoneRegisterDialog, but the title bar has no back button.
		return new AccountDialog(ctx).configurePhoneRegister().disableTitleAction();
	}

	public static AccountDialog newNameRegister(Context ctx) {
		return new AccountDialog(ctx).configureNameRegister();
	}

	public static AccountDialog newPhoneRegisterDialog(Context ctx) {
		return new AccountDialog(ctx).configurePhoneRegister();
	}

	/**
	 * The ID-card form, opened by the bind-ID prompts' primary button.
	 */
	public static DialogStyle newAccountDialog(Context ctx) {
		return new BindIdCardPage(ctx);
	}

	public static AccountDialog newModifyPasswordDialog(Context ctx) {
		return new AccountDialog(ctx).configureModifyPassword();
	}

	// ================= 差异化配置 =================

	private AccountDialog disableTitleAction() {
		showTitleAction = false;
		return this;
	}

	private AccountDialog configurePhoneRegister() {
		titleKey = "phone_register_title";
		hintKey = "quick_regist_dialog_phone_hint";
		passwordHintKey = "login_dialog_et_hint_passwd";
		switchLabelKey = "切换至用户名注册";
		iconFile = "phone_icon.png";
		buttonKey = "login_dialog_btn_register_now";
		inputType = InputType.TYPE_CLASS_PHONE;
		// mode does three jobs: it is the submit button's view id, it picks how the second field
		// is built, and it picks the id-to-field mapping in getText.
		mode = ActionRegistry.registerPhoneRegister();
		// In phone registration, tapping the switch label sends the back id rather than a route to
		// the username form.
		switchViewId = ActionRegistry.registerBack();
		sendButtonId = ActionRegistry.registerRegisterSms();
		return this;
	}

	private AccountDialog configureNameRegister() {
		titleKey = "name_register_title";
		hintKey = "login_dialog_et_hint_name";
		passwordHintKey = "confirm_user_regist_password_hint";
		// Hint for the second field, which is a password field in this mode; passwordHintKey then
		// hints the third, confirming field.
		altHintKey = "user_regist_password_hint";
		// Unlike the other keys, this is display text; buildAgreementRow sets it directly rather
		// than through getString.
		switchLabelKey = "切换至手机号注册";
		iconFile = "user_icon.png";
		buttonKey = "login_dialog_btn_register_now";

		inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

		mode = ActionRegistry.registerNameRegister();
		// Here the switch label routes to phone registration.
		switchViewId = MenuRouter.registerPhoneRegisterRoute();

		return this;
	}

	private AccountDialog configureModifyPassword() {
		titleKey = "modify_pwd_dialog_title";
		hintKey = "modify_pwd_dialog_count_hint";
		passwordHintKey = "modify_pwd_dialog_early_pwd_hint";
		iconFile = "phone_icon.png";
		buttonKey = "find_pwd_dialog_submit";
		// With no agreement row, switchLabelKey and switchViewId stay unset for this mode.
		showAgreement = false;
		inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

		mode = ActionRegistry.registerModifyPassword();
		// The second field keeps its send-code button here, wired to the username SMS id.
		sendButtonId = ActionRegistry.registerUsernameSms();

		return this;
	}

	// ================= UI =================

	private void buildView() {

		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		// Fixed 330 by 310 dp card: the title row takes 44 dp with its margin, the inputs 185 dp
		// and the button 40 dp, which is 269 dp and leaves about 41 dp for the agreement row.
		container.setLayoutParams(new FrameLayout.LayoutParams(dp(330.0F), dp(310.0F)));
		container.setBackground(ThemeHelper.createRoundDrawable(0xFFF7F7F7, 20.0F));

		// Order matters because the vertical LinearLayout stacks its children in the order they
		// are added.
		buildTitleRow();
		buildInputSection();
		buildSubmitButton();
		buildAgreementRow();
	}

	private void buildTitleRow() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, dp(30.0F));
		lp.setMargins(dp(14.0F), dp(14.0F), dp(14.0F), 0);

		TitleBar tb = new TitleBar(getContext()).withTitle(getString(titleKey), 18);

		if (showTitleAction) {
			tb.withBackButton().withBackId(ActionRegistry.registerBack()).withBackListener(getClickListener());
		}

		container.addView(tb.buildLayout(), lp);
	}

	private void buildInputSection() {

		RelativeLayout RelativeLayout = new RelativeLayout(getContext());
		RelativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
 
		// Top margins are in dp and each field is 42 dp tall, so 14 + 42 + 14 = 70 and 70 + 42 +
		// 14 = 126 leave equal 14 dp gaps.
		addPhoneField(RelativeLayout, 14);
		addCodeField(RelativeLayout, 70);
		addPasswordField(RelativeLayout, 126);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, dp(185.0F));
		container.addView(RelativeLayout, layoutParams);
	}

 
	private void addPhoneField(RelativeLayout parent, int top) {

		// First field: a phone number or a username, depending on the variant's inputType and
		// hint.
		phoneField = new DropDownInput(getContext())
				.withLeftIcon(getDrawable(iconFile))
				.withInputType(inputType)
				.withHint(getString(hintKey))
				.build();

		RelativeLayout.LayoutParams lp =
				new RelativeLayout.LayoutParams(dp(273.0F), dp(42.0F));
		lp.topMargin = dp(top);
		parent.addView(phoneField, lp);
	}

	private void addCodeField(RelativeLayout parent, int top) {
		// Name registration turns the second field into a password field; the other modes get a
		// numeric code field whose send button reaches the shared listener with sendButtonId. The
		// comparison matches only if the registry returns the same id it returned during
		// configuration.
		codeField = mode == ActionRegistry.registerNameRegister()
				? createInputField(altHintKey)
				: new DropDownInput(getContext())
						.withLeftIcon(getDrawable("key_icon.png"))
						.withInputType(InputType.TYPE_CLASS_PHONE)
						.withHint(getString("quick_regist_dialog_verify_code_hint"))
						.withRightButton(getString("quick_regist_dialog_verify_code_send"), sendButtonId,
								getClickListener())
						.build();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp(273.0F), dp(42.0F));
		lp.topMargin = dp(top);
		parent.addView(codeField, lp);
	}

	private void addPasswordField(RelativeLayout parent, int top) {

		passwordField = createInputField(passwordHintKey);

		RelativeLayout.LayoutParams lp =
				new RelativeLayout.LayoutParams(dp(273.0F), dp(42.0F));
		lp.topMargin = dp(top);
		lp.addRule(RelativeLayout.BELOW);
		parent.addView(passwordField, lp);
	}

	/**
	 * Shared builder for a masked text field with the password icon and a password toggle.
	 */
	private DropDownInput createInputField(String hint) {
		return new DropDownInput(getContext())
				.withInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
				.withHint(getString(hint))
				.withLeftIcon(getDrawable("password_icon.png"))
				.withPasswordToggle()
				.build();
	}

	private void buildSubmitButton() {

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, dp(40.0F));
		lp.leftMargin = dp(25.0F);
		lp.rightMargin = dp(25.0F);
 

		TextView button = new TextView(getContext());
		// The button's id is mode, so the shared click listener can tell which variant was
		// submitted.
		button.setId(mode);
		button.setGravity(Gravity.CENTER);
		button.setText(getString(buttonKey));
		button.setTextColor(Color.WHITE);
		// The state drawable is given a translucent and an opaque red fill of the same rounded
		// shape.
		button.setBackground(ThemeHelper.createStateDrawable(
				ThemeHelper.createRoundDrawable(0x55EF0707, 10.0F),
				ThemeHelper.createRoundDrawable(0xFFEF0707, 10.0F)));
		button.setOnClickListener(getClickListener());

		container.addView(button, lp);
	}

	private void buildAgreementRow() {

		// Password change sets showAgreement to false, so it gets neither the checkbox nor the
		// switch label.
		if (!showAgreement) return;

		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		relativeLayout.setPadding(dp(28.0F), 10, dp(28.0F), 0);

		LinearLayout left = new LinearLayout(getContext());

		// checkbox
		TextView checkbox = new TextView(getContext());
		checkbox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		checkbox.setGravity(Gravity.CENTER);
		checkbox.setCompoundDrawablesWithIntrinsicBounds(
				getDrawable(agreed ? "check_box_checked.png" : "check_box_unchecked.png",
						dp(12.0F), dp(12.0F)),
				null, null, null);
		checkbox.setText("同意");
		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flip the state and redraw the icon; nothing else is notified, and the host reads
				// the value later through getText(16).
				agreed = !agreed;
				checkbox.setCompoundDrawablesWithIntrinsicBounds(
						getDrawable(agreed ? "check_box_checked.png" : "check_box_unchecked.png",
								dp(12.0F), dp(12.0F)),
						null, null, null);
			}
		});

		left.addView(checkbox, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// link
		TextView link = new TextView(getContext());
		// This id is how the shared listener recognises a tap on the protocol link.
		link.setId(MenuRouter.registerProtocolRoute());
		link.setTextColor(0x55EF0707);
		link.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		link.setGravity(Gravity.CENTER);
		link.setText(Html.fromHtml("<u>用户协议</u>"));
		link.setOnClickListener(getClickListener());

		left.addView(link, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relativeLayout.addView(left, l);

		// switch label
		TextView switchText = new TextView(getContext());
		RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		r.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		switchText.setId(switchViewId);
		switchText.setText(switchLabelKey);
		switchText.setCompoundDrawablePadding(dp(5.0F));
		switchText.setTextColor(0x55EF0707);
		switchText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		switchText.setGravity(Gravity.CENTER);
		switchText.setCompoundDrawablesWithIntrinsicBounds(getDrawable("cut_zc_down.png"), null, null, null);
		switchText.setOnClickListener(getClickListener());

		relativeLayout.addView(switchText, r);

		container.addView(relativeLayout, rlp);
	}

	/**
	 * The add*Field methods create these during buildView, and they are null before that;
	 * clearInputs and resetCountdown check for null, so actions that arrive before the view exists
	 * do nothing.
	 */
	private DropDownInput phoneField;
	private DropDownInput codeField;
	private DropDownInput passwordField;

	private void clearInputs() {
		if (phoneField != null) phoneField.setValue("");
		if (codeField != null) codeField.setValue("");
		if (passwordField != null) passwordField.setValue("");
	}

	/**
	 * Acts on the second field, which has a send-code button only in phone registration and
	 * password change.
	 */
	private void resetCountdown() {
		if (codeField != null) {
			codeField.startCountdown("重新获取");
		}
	}

	@Override
	public View getView() {
		if (container == null) buildView();
		return container;
	}

	@Override
	public void onAction(int action, Object data) {
		// Any other action code is ignored.
		if (action == 268435458) {
			resetCountdown();
		} else if (action == 268435460) {
			clearInputs();
		}
	}

	@Override
	public boolean isCancelable() {
		return false;
	}

	@Override
	public String getText(int id) {
		// Id 16 is answered before the mode check, so it works in every mode; in password change
		// there is no checkbox, agreed stays false and the result is "-1".
		if (id == 16) {
			return agreed ? "0" : "-1";
		}

		DropDownInput target = null;

		// Phone registration and password change share one mapping: 3 is the first field, 4 the
		// code field and 2 the password field; any other id gives null.
		if (mode == ActionRegistry.registerPhoneRegister()
				|| mode == ActionRegistry.registerModifyPassword()) {

			switch (id) {
				case 3: target = phoneField;break;
				case 4: target = codeField;break;
				case 2: target = passwordField;break;
				default: return null;
			}
			return target.getValue();

		} else if (mode == ActionRegistry.registerNameRegister()) {

			// Name registration maps 5 to the username, 2 to the first password and 6 to the
			// confirming one, so id 2 means a different field here than in the other modes.
			switch (id) {
				case 5: target = phoneField;break;
				case 2: target = codeField;break;
				case 6: target = passwordField;break;
				default: return null;
			}
			return target.getValue();
		}

		// Reached only when mode matches none of the registry ids checked above.
		return null;
	}
}
