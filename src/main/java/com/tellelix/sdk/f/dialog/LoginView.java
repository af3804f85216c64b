/*
 * Builds the account login dialog. From top to bottom it holds a title bar with a back button, an
 * account field with a drop-down of saved accounts, a password field with a visibility toggle, a
 * login button, and a row with the protocol check box, the protocol link and the change-password
 * link. Saved accounts map account name to password. The first entry pre-fills both fields, and
 * choosing an account fills in its password. Protocol agreement lives in the shared int
 * "mid.protocol.flag", where 0 means agreed. The check box writes that flag, and action 268435472
 * rereads it. Clickable views carry ids from ActionRegistry or MenuRouter and share one click
 * listener.
 */
package com.tellelix.sdk.f.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelix.common.MidCache;
import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.dialog.DropDownInput;
import com.tellelix.sdk.dialog.ThemeHelper;
import com.tellelix.sdk.dialog.TitleBar;
import com.tellelix.sdk.ui.action.ActionRegistry;
import com.tellelix.sdk.ui.action.MenuRouter;
import com.tellelix.sdk.entity.UserCache;

import java.util.HashMap;
import java.util.Map;

/**
 * The dialog view of login.
 * <p>
 * This class generates its view dynamically.
 */
public class LoginView extends DialogStyle {
    /**
     * Built lazily by getView; the input and protocol fields below stay null until then.
     */
    private LinearLayout rootLayout;
    private DropDownInput accountInput;
    private DropDownInput passwordInput;
    private TextView protocolText;

    /**
     * Untyped map from account name to password, with both read through toString; which entry
     * counts as first follows the map's iteration order.
     */
    private Map savedAccounts; // Saved accounts
    /**
     * Local copy of the shared flag, refreshed from MidCache when the layout is built and on
     * action 268435472.
     */
    private boolean protocolAgreed = false; // User protocol state.


    public LoginView(Context context, Map accounts) {
        super(context);
        // A null map becomes an empty one, so addInputFields can call keySet without a check.
        this.savedAccounts = (accounts == null) ? new HashMap() : accounts;
    }

    /**
     * Replaces the map and refreshes the drop-down; reached from action 268435459 and after an
     * account is removed from the drop-down.
     */
    private void setAccounts(Map accounts) {
        this.savedAccounts = accounts;
        if (this.accountInput != null) {
            this.accountInput.setDropDownList(accounts.keySet().toArray());
        }
        // Fill in the first account and password if possible.
        if (this.savedAccounts.size() <= 0 || this.accountInput == null || this.passwordInput== null) {
            return;
        }
        // E.g. a map holding only "a" to "p" puts "a" in the account field and "p" in the password
        // field.
        Map.Entry entry = (Map.Entry) this.savedAccounts.entrySet().iterator().next();
        this.accountInput.setValue(entry.getKey().toString());
        this.passwordInput.setValue(entry.getValue().toString());
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public String getText(int actionId) {
        // Ids other than 1 and 2 return null before touching the inputs; for 1 and 2 the layout
        // must already be built.
        DropDownInput input = null;
        switch (actionId) {
            case 1:
                input = this.accountInput;
                break;
            case 2:
                input = this.passwordInput;
                break;
            default:
                return null;
        }
        return input.getValue();
    }

    /**
     * Updates the protocol check box or the saved accounts.
     *
     * @param actionId the action
     * @param data    the action data
     */
    @Override
    public void onAction(int actionId, Object data) {
        if (actionId == 268435472) {
            // Rereads the shared flag rather than trusting the local copy, since AutoLoginView's
            // switch-account button can set it to -1 while this dialog exists.
            this.protocolAgreed = MidCache.getSharedInt("mid.protocol.flag") == 0;
            if (this.protocolText != null) {
                String img = this.protocolAgreed ? "check_box_checked.png" : "check_box_unchecked.png";
                Drawable drawable = getDrawable(img, dp(14.0F), dp(14.0F));
                this.protocolText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        } else if (actionId == 268435459 && data instanceof Map) {
            setAccounts((Map) data);

        }
    }

    /**
     * Returns the root view, building it on first use.
     *
     * @return The root view.
     */
    @Override
    public View getView() {
        if (this.rootLayout == null) {
            buildLayout();
        }
        return this.rootLayout;
    }

    /**
     * Initialize the whole layout.
     */
    private void buildLayout() {
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Fixed 330 by 285dp card; the rows below must fit inside this height.
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(dp(330.0F), dp(285.0F));
        rootLayout.setLayoutParams(fllp);
        Drawable bg = ThemeHelper.createRoundDrawable(0xFFF7F7F7, 20.0F);
        rootLayout.setBackground(bg);
        // The call order is the top-to-bottom order of the rows.
        addTitle();
        addInputFields();
        addLoginButton();
        addProtocolRow();
    }

    /**
     * Add a title with a back button.
     */
    private void addTitle() {
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(30.0F));
        lllp.setMargins(dp(14.0F), dp(14.0F), dp(14.0F), 0);
        // The back button gets the id from ActionRegistry.registerBack and the shared click
        // listener, so going back reaches the host as a click with that id.
        TitleBar titleBar = new TitleBar(getContext()).withBackButton()
                .withTitle(getString("login_dialog_titile_login"), 18)
                .withBackId(ActionRegistry.registerBack())
                .withBackListener(getClickListener());
        View bar = titleBar.buildLayout();
        rootLayout.addView(bar, lllp);
    }

    /**
     * Add the primary input views and auto-fill function.
     */
    private void addInputFields() {
        RelativeLayout inputs = new RelativeLayout(getContext());
        inputs.setGravity(Gravity.CENTER_HORIZONTAL);

        // Both fields are 273 by 42dp inside a 120dp-high RelativeLayout.
        RelativeLayout.LayoutParams inputLlp = new RelativeLayout.LayoutParams(dp(273.0F), dp(42.0F));
        inputLlp.topMargin = dp(18);
        // The drop-down lists the keys present when the layout is built; setAccounts swaps the
        // list later.
        this.accountInput = new DropDownInput(getContext())
                .withInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                .withHint(getString("login_dialog_et_hint_name"))
                .withLeftIcon(getDrawable("user_icon.png"))
                .withDropDown(savedAccounts.keySet().toArray(), new DropDownInput.SelectionListener() {
                    @Override
                    public void onSelected(String user) {
                        // 用户选中后填入对应密码
                        if (savedAccounts!= null && savedAccounts.containsKey(user)) {
                            passwordInput.setValue(savedAccounts.get(user).toString());
                        }
                    }

                    @Override
                    public void onRemoved(String user) {
                        // 删除账号后更新
                        UserCache.removeUser(user);
                        // Reloads from UserCache rather than editing the local map, so the
                        // drop-down and the pre-fill follow what the cache now holds.
                        setAccounts(UserCache.getUsers());
                    }
                })
                .build();
        inputs.addView(accountInput, inputLlp);

        RelativeLayout.LayoutParams pwdLlp = new RelativeLayout.LayoutParams(dp(273.0F), dp(42.0F));
        // 36 + 42 = 78dp from the top: the account field spans 18 to 60dp, leaving an 18dp gap
        // before the password field.
        pwdLlp.topMargin = dp(36 + 42);
        pwdLlp.addRule(RelativeLayout.BELOW);
        this.passwordInput = new DropDownInput(getContext())
                .withInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .withHint(getString("login_dialog_et_hint_passwd"))
                .withLeftIcon(getDrawable("password_icon.png"))
                .withPasswordToggle()
                .build();
        inputs.addView(passwordInput, pwdLlp);

        LinearLayout.LayoutParams linearLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(120.0F));
        rootLayout.addView(inputs, linearLlp);

        // Fill in the first saved account and password.
        if (savedAccounts != null && savedAccounts.size() >= 1) {
            Map.Entry entry = (Map.Entry) savedAccounts.entrySet().iterator().next();
            this.accountInput.setValue(entry.getKey().toString());
            this.passwordInput.setValue(entry.getValue().toString());
        }
    }

    /**
     * Add the login button.
     */
    private void addLoginButton() {
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(40.0F));
        llp.leftMargin = dp(25.0F);
        llp.rightMargin = dp(25.0F);
        llp.topMargin = dp(20.0F);

        TextView login = new TextView(getContext());
        // The shared listener identifies the login click by this registered id.
        login.setId(ActionRegistry.registerLogin());
        login.setGravity(Gravity.CENTER);
        login.setText("登        录");
        login.setTextColor(Color.WHITE);

        // Pale and solid red backgrounds are combined into one state drawable for the button's two
        // states.
        Drawable unfocusedBg = ThemeHelper.createRoundDrawable(0x55EF0707, 10.0F);
        Drawable focusedBg = ThemeHelper.createRoundDrawable(0xFFEF0707, 10.0F);
        Drawable statedBg = ThemeHelper.createStateDrawable(unfocusedBg, focusedBg);
        login.setBackground(statedBg);
        login.setOnClickListener(getClickListener());
        rootLayout.addView(login, llp);
    }

    /**
     * Add user protocol check box and change-password text view
     */
    private void addProtocolRow() {
        // Reads the flag at build time so the box starts in its stored state; only 0 counts as
        // agreed.
        this.protocolAgreed = MidCache.getSharedInt("mid.protocol.flag") == 0;
        RelativeLayout row = new RelativeLayout(getContext());
        LinearLayout.LayoutParams linearLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Side padding is in dp, but the 10 top padding is raw pixels.
        row.setPadding(dp(28.0F), 10, dp(28.0F), 0);

        LinearLayout left = new LinearLayout(getContext());
        this.protocolText = new TextView(getContext());
        protocolText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        protocolText.setGravity(Gravity.CENTER);
        String img = this.protocolAgreed ? "check_box_checked.png" : "check_box_unchecked.png";
        Drawable drawable = getDrawable(img, dp(14.0F), dp(14.0F));
        this.protocolText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        protocolText.setText("已阅读并同意");
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles and stores 0 for agreed or -1 for not, the same values that
                // AutoLoginView and onAction use.
                protocolAgreed = !protocolAgreed;
                MidCache.putSharedInt("mid.protocol.flag", (protocolAgreed ? 0 : -1));
                String img = protocolAgreed ? "check_box_checked.png" : "check_box_unchecked.png";
                Drawable drawable = getDrawable(img, dp(14.0F), dp(14.0F));
                protocolText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        });

        RelativeLayout.LayoutParams llp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        left.addView(protocolText, llp1);
        TextView textView = new TextView(getContext());
        // The MenuRouter id lets the shared listener route this underlined link.
        textView.setId(MenuRouter.registerProtocolRoute());
        textView.setTextColor(0x55EF0707);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        textView.setGravity(Gravity.CENTER);
        textView.setText(Html.fromHtml("<u>用户协议</u>"));
        textView.setOnClickListener(getClickListener());
        RelativeLayout.LayoutParams llp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        left.addView(textView, llp3);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The protocol group is pinned left and the change-password link right, on the same row.
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParams.topMargin = dp(2.0F);
        row.addView(left, leftParams);

        TextView modifyPasswordLink = new TextView(getContext());
        modifyPasswordLink.setText("修改密码");
        // Like the protocol link, this link is routed by its MenuRouter id through the shared
        // click listener.
        modifyPasswordLink.setId(MenuRouter.registerModifyPasswordRoute());
        modifyPasswordLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        modifyPasswordLink.setTextColor(0xFFA8A8A8);
        modifyPasswordLink.setGravity(Gravity.RIGHT);
        modifyPasswordLink.setOnClickListener(getClickListener());
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.topMargin = dp(2.0F);
        row.addView(modifyPasswordLink, rightParams);

        rootLayout.addView(row, linearLlp);
    }


}
