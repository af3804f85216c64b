/*
 * Builds a non-cancelable login chooser: a rounded vertical panel holding a logo, a row of two
 * icon buttons and a version label. The view tree is created lazily on the first getView call and
 * then reused. rootLayout is the shared target that every add helper appends to, so buildContent
 * must assign it before calling them. Both buttons use the one listener from getClickListener, and
 * their view ids, taken from MenuRouter registrations, are what tell them apart.
 */
package com.tellelix.sdk.f.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellelix.config.ConfigManager;
import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.dialog.ThemeHelper;
import com.tellelix.sdk.ui.action.MenuRouter;

public class LoginPanel extends DialogStyle {

    private LinearLayout rootLayout;

    public LoginPanel(Context context) {
        super(context);
    }

    private void addIconButton(LinearLayout parent, int actionId, String iconName) {
        ImageView button = new ImageView(getContext());
        button.setImageDrawable(getDrawable(iconName));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(80.0F), dp(101.0F));
        params.gravity = Gravity.CENTER;
        // Each button is 80 wide with weight 1, so in the 200-wide row the 40 left over after two
        // buttons is split evenly, making each 100 wide.
        params.weight = 1.0F;
        button.setLayoutParams(params);
        // The action id becomes the view id, which is the only per-button value the shared click
        // listener can read from the clicked view besides its image.
        button.setId(actionId);
        button.setOnClickListener(getClickListener());
        parent.addView(button);
    }

    private void addLogoImage() {
        ImageView logo = new ImageView(getContext());
        logo.setImageDrawable(getDrawable("xingqiwan.png"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(150.0F), dp(41.0F));
        params.gravity = Gravity.CENTER;
        params.topMargin = dp(20.0F);
        logo.setLayoutParams(params);
        rootLayout.addView(logo);
    }

    /**
     * Adds the two login method buttons (phone / account).
     */
    private void addLoginButtons() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(dp(200.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.gravity = Gravity.CENTER;
        // Buttons appear left to right in the order they are added here.
        addIconButton(row, MenuRouter.registerLoginRoute(), "number_login.png");
        addIconButton(row, MenuRouter.registerNameRegisterRoute(), "user_login.png");
        rowParams.topMargin = dp(10.0F);
        rootLayout.addView(row, rowParams);
    }

    /**
     * Adds the version label at the bottom of the panel.
     */
    private void addVersionText() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(30.0F));
        params.gravity = Gravity.CENTER;
        params.topMargin = dp(10.0F);
        TextView versionText = new TextView(getContext());
        // Bottom gravity inside the fixed 30-high box keeps the text against the lower edge of
        // that box.
        versionText.setGravity(Gravity.BOTTOM);
        // The version is read once, at build time; with version "1.2" the label reads "版本号:v1.2",
        // and later config changes do not update it.
        versionText.setText(String.format("版本号:v%s", ConfigManager.getInstance().getConfig().version));
        versionText.setTextColor(Color.GRAY);
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        rootLayout.addView(versionText, params);
    }

    @Override
    public String getText(int id) {
        // No text is provided for any id.
        return null;
    }

    @Override
    public View getView() {
        // Built once; every later call returns the same root view.
        if (rootLayout == null) {
            buildContent();
        }
        return rootLayout;
    }

    private void buildContent() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new FrameLayout.LayoutParams(dp(260.0F), dp(220.0F)));
        root.setBackground(ThemeHelper.createRoundDrawable(-526345, 20.0F));
        rootLayout = root;
        // Children stack top to bottom in this call order, so reordering these calls reorders the
        // panel.
        addLogoImage();
        addLoginButtons();
        addVersionText();
    }

    @Override
    public boolean isCancelable() {
        // Unlike the payment panels, this one reports itself as not cancelable.
        return false;
    }
}
