/*
 * Builds the payment chooser's views lazily on the first getView call and keeps references to the
 * amount label and the method list. The StyleBuilder setters fill these views later. The setters
 * return the panel for chaining and depend on the view already existing: setProduct does nothing
 * before that, while setPayTypes uses the list directly. Clickable elements report through the
 * shared listener from getClickListener, and each one's view id, taken from an ActionRegistry
 * registration, identifies the action.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.dialog.StyleBuilder;
import com.tellelix.sdk.dialog.ThemeHelper;
import com.tellelix.sdk.ui.action.ActionRegistry;

/**
 * Cancelable payment dialog. A header shows the product name, the amount and a close icon,
 * followed by a tip bar. Below that is a list of payment rows, chosen by a bitmask passed to
 * setPayTypes.
 */
public class PayPanel extends DialogStyle implements StyleBuilder {

    private LinearLayout rootLayout;
    /**
     * Created by buildHeader and filled by setProduct; null until getView has run.
     */
    private TextView amountText;
    /**
     * Created by buildPayList and emptied and refilled by each setPayTypes call.
     */
    private LinearLayout methodList;

    public PayPanel(Context context) {
        super(context);
    }

    /**
     * Adds a single payment method row.
     */
    private void addPayMethod(int actionId, String iconName) {
        // Before the list exists there is nowhere to add the row, so the row is skipped.
        if (methodList == null) {
            return;
        }
        LinearLayout row = new LinearLayout(getContext());
        row.setBackgroundColor(Color.BLUE);
        // The icon image is used as the row background, so it is scaled to the 350 by 70 row.
        row.setBackground(getDrawable(iconName));
        row.setGravity(Gravity.CENTER);
        row.setClickable(true);
        // The action id doubles as the view id that the shared click listener sees.
        row.setId(actionId);
        row.setLayoutParams(new ViewGroup.LayoutParams(dp(350.0F), dp(70.0F)));
        row.setFocusable(true);
        row.setOnClickListener(getClickListener());
        methodList.addView(row);
    }

    /**
     * Adds the order info header with amount text and close button.
     */
    private void buildHeader() {
        RelativeLayout headerLayout = new RelativeLayout(getContext());
        headerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60.0F)));
        amountText = new TextView(getContext());
        amountText.setTextColor(Color.BLACK);
        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        amountText.setGravity(Gravity.CENTER);
        // The amount text fills the whole 60-high header and is centered in it.
        headerLayout.addView(amountText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60.0F)));
        ImageView closeButton = new ImageView(getContext());
        closeButton.setId(ActionRegistry.registerClose());
        closeButton.setOnClickListener(getClickListener());
        closeButton.setImageDrawable(getDrawable("yyb_close.png"));
        // A left padding of 320 pushes the icon toward the right end of the 350-wide panel.
        closeButton.setPadding(dp(320.0F), dp(10.0F), dp(10.0F), dp(10.0F));
        // In a RelativeLayout the later child is drawn on top, so the close icon lies over the
        // amount text where they overlap.
        headerLayout.addView(closeButton);
        rootLayout.addView(headerLayout);
        LinearLayout tipBar = new LinearLayout(getContext());
        tipBar.setBackgroundColor(-606348289);
        tipBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(20.0F)));
        TextView tipText = new TextView(getContext());
        tipText.setTextColor(Color.GRAY);
        tipText.setLayoutParams(new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)));
        // The leading spaces indent the prompt inside the tip bar.
        tipText.setText("       请选择支付方式:");
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        tipBar.addView(tipText);
        rootLayout.addView(tipBar);
    }

    /**
     * Creates the vertical list that holds payment method buttons.
     */
    private void buildPayList() {
        methodList = new LinearLayout(getContext());
        methodList.setOrientation(LinearLayout.VERTICAL);
        methodList.setGravity(Gravity.CENTER);
        methodList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(methodList);
    }

    @Override
    public View getView() {
        if (rootLayout == null) {
            buildContent();
        }
        return rootLayout;
    }

    private void buildContent() {
        LinearLayout root = new LinearLayout(getContext());
        // Assigned before the builders run, because they add into rootLayout.
        rootLayout = root;
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new FrameLayout.LayoutParams(dp(350.0F), dp(300.0F)));
        root.setBackground(ThemeHelper.createRoundDrawable(-526345, 20.0F));
        // Header and tip bar come first, then the method list, which stays empty until setPayTypes
        // fills it.
        buildHeader();
        buildPayList();
    }

    @Override
    public PayPanel setPayTypes(int flags) {
        // Clearing first makes each call replace the rows instead of appending. getView must
        // already have run, because methodList is used here without a null check.
        methodList.removeAllViews();
        if ((flags >> 0 & 1) == 1) {
            addPayMethod(0, "");
        }
        if ((flags >> 1 & 1) == 1) {
            addPayMethod(0, "");
        }
        if ((flags >> 2 & 1) == 1) {
            addPayMethod(0, "");
        }
        // Bits 5, 6 and 7 add Alipay, WeChat Pay and QR-code rows, always in that order whatever
        // order the bits were set in; flags 96 (bits 5 and 6) gives Alipay above WeChat Pay.
        if ((flags >> 5 & 1) == 1) {
            addPayMethod(ActionRegistry.registerAlipay(), "alipay.png");
        }
        if ((flags >> 6 & 1) == 1) {
            addPayMethod(ActionRegistry.registerWeChatPay(), "wxpay.png");
        }
        if ((flags >> 7 & 1) == 1) {
            addPayMethod(ActionRegistry.registerQrCodePay(), "qrcodepay.png");
        }
        return this;
    }

    @Override
    public PayPanel setProduct(String productName, double price) {
        // Before getView the amount label is null, so the product is dropped rather than stored.
        if (amountText != null) {
            // Example: "Gems" at 6.0 gives "商品名称:Gems" and, on the next line, an
            // amount ending in "6.0元". The double is appended exactly as Java prints it, so 6
            // always shows as "6.0".
            StringBuffer stringBuffer = new StringBuffer("商品名称:")
                    .append(productName)
                    .append("\n金        额:  ")
                    .append(price)
                    .append("元");
            amountText.setText(stringBuffer);
        }
        return this;
    }

    @Override
    public String getText(int id) {
        return null;
    }

    @Override
    public boolean isCancelable() {
        // Unlike the login and notice panels, this one is cancelable.
        return true;
    }
}
