/*
 * Builds one of two payment dialogs, chosen by a factory. The recharge view has a title with the
 * app label, a close icon, a diamond count and price, a row naming the current payment method, and
 * a confirm button. The method-selection view has a back icon and a list of methods. The two
 * variants share static state: setPayTypes stores the method bitmask in payType, which the
 * selection list reads, and tapping a list item writes selectedPayType, which the recharge view
 * reads. getView builds the tree once but refreshes the labels and list on every call, and
 * setProduct fills only labels that already exist, so it must follow getView.
 */
package com.tellelix.sdk.f.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelix.log.MidLog;
import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.dialog.StyleBuilder;
import com.tellelix.sdk.dialog.ThemeHelper;
import com.tellelix.sdk.ui.action.ActionRegistry;
import com.tellelix.sdk.ui.action.MenuRouter;

public class YybPayPanel extends DialogStyle implements StyleBuilder{

    private LinearLayout rootLayout;
    /**
     * Created only in the selection variant; stays null in the recharge variant.
     */
    private LinearLayout methodContainer;
    /**
     * These four views are created only in the recharge variant, so in the selection variant they
     * stay null and the code that touches them skips them.
     */
    private TextView confirmButton;
    private TextView diamondText;
    private TextView priceText;
    private TextView methodHint;

    /**
     * iconName, iconResId, titleText and heightDp are read only during the one-time build, so the
     * factories must set them before the first getView; showMethodList also gates
     * refreshMethodList on every call.
     */
    private String iconName;
    private int iconResId;
    private String titleText;
    private int heightDp;
    private boolean showMethodList = false;

    // Static payment type mask set by setPayTypes, read by refreshMethodList
    private static int payType;
    // Currently selected payment method action id
    private static int selectedPayType = ActionRegistry.registerWeChatPay();

    /**
     * Private, so outside this class instances come only from the two factory methods, which set
     * the layout fields.
     */
    private YybPayPanel(Context context) {
        super(context);
    }

    public static YybPayPanel createRechargePanel(Context context) {
        YybPayPanel panel = new YybPayPanel(context);
        panel.showMethodList = false;
        panel.iconName = "yyb_close.png";
        panel.iconResId = ActionRegistry.registerClose();
        // The label is looked up during creation, before any view exists, and may be empty.
        panel.titleText = panel.resolveAppLabel();
        // Used as the root height in buildContent; the selection variant uses 230.
        panel.heightDp = 260;
        return panel;
    }

    private void addMethodItem(int actionId, String iconName, String label) {
        if (methodContainer == null) {
            return;
        }
        TextView item = new TextView(getContext());
        item.setText(label);
        item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        item.setTextColor(Color.parseColor("#3d3d3f"));
        item.setCompoundDrawablePadding(dp(5.0F));
        Drawable icon = getDrawable(iconName);
        // The icon is bounded to 32 by 32 and placed to the left of the label.
        icon.setBounds(0, 0, dp(32.0F), dp(32.0F));
        item.setCompoundDrawables(icon, null, null, null);
        item.setGravity(Gravity.CENTER);
        item.setClickable(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(50.0F));
        params.setMargins(dp(25.0F), 0, 0, 0);
        item.setLayoutParams(params);
        // Every item carries the back id as its view id, so the shared listener sees a tap like a
        // back tap; which method was chosen travels only through selectedPayType.
        item.setId(ActionRegistry.registerBack());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is recorded before the listener runs, so anything the listener
                // triggers already sees it. Because the field is static, a recharge panel reads it
                // in refreshLabels on its next getView.
                selectedPayType = actionId;
                getClickListener().onClick(item);
            }
        });
        methodContainer.addView(item);
    }

    public static YybPayPanel createSelectPanel(Context context) {
        YybPayPanel panel = new YybPayPanel(context);
        panel.showMethodList = true;
        panel.iconName = "yyb_back.png";
        panel.iconResId = ActionRegistry.registerBack();
        panel.titleText = "选择支付方式";
        panel.heightDp = 230;
        return panel;
    }

    /**
     * Adds the confirm payment button at the bottom.
     */
    private void addConfirmButton() {
        confirmButton = new TextView(getContext());
        confirmButton.setText("确认支付");
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
        // No view id is set here; refreshLabels sets it to selectedPayType on each getView, so a
        // tap hands the chosen method's id to the shared listener.
        confirmButton.setBackground(ThemeHelper.createRoundDrawable(Color.parseColor("#3389ec"), 10.0F));
        confirmButton.setOnClickListener(getClickListener());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(39.0F));
        params.setMargins(dp(20.0F), 30, dp(20.0F), 0);
        rootLayout.addView(confirmButton, params);
    }

    /**
     * Adds the price display section showing diamond count and price in yuan.
     */
    private void buildPriceSection() {
        LinearLayout pricePanel = new LinearLayout(getContext());
        pricePanel.setOrientation(LinearLayout.VERTICAL);
        pricePanel.setBackgroundColor(Color.parseColor("#FFFFFF"));
        pricePanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // diamondText and priceText stay empty until setProduct is called after getView.
        diamondText = new TextView(getContext());
        LinearLayout.LayoutParams diamondParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        diamondParams.setMargins(0, dp(10.0F), 0, 0);
        diamondText.setLayoutParams(diamondParams);
        diamondText.setGravity(Gravity.CENTER);
        diamondText.setTextColor(Color.BLACK);
        diamondText.setPadding(0, dp(3.0F), 0, dp(2.0F));
        diamondText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
        pricePanel.addView(diamondText);
        priceText = new TextView(getContext());
        priceText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        priceText.setGravity(Gravity.CENTER);
        priceText.setTextColor(Color.BLACK);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35.0F);
        priceText.setPadding(0, dp(2.0F), 0, dp(3.0F));
        pricePanel.addView(priceText);
        rootLayout.addView(pricePanel);
    }

    /**
     * Adds the clickable payment-method row with arrow indicator.
     */
    private void buildMethodRow() {
        RelativeLayout row = new RelativeLayout(getContext());
        row.setBackgroundColor(Color.WHITE);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setClickable(true);
        // The whole row carries the pay-method route id and uses the shared listener.
        row.setId(MenuRouter.registerPayMethodRoute());
        row.setOnClickListener(getClickListener());
        TextView separator = new TextView(getContext());
        separator.setBackgroundColor(Color.parseColor("#dedee0"));
        // A 1-high line at the top of the row, inset 20 on each side, separates the row from the
        // price section.
        RelativeLayout.LayoutParams sepParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        sepParams.setMargins(dp(20.0F), 0, dp(20.0F), 0);
        sepParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        separator.setLayoutParams(sepParams);
        row.addView(separator);
        // The hint gets its text and icon from refreshLabels, not here.
        methodHint = new TextView(getContext());
        methodHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
        methodHint.setTextColor(Color.parseColor("#89898b"));
        methodHint.setCompoundDrawablePadding(dp(5.0F));
        methodHint.setGravity(Gravity.CENTER);
        methodHint.setClickable(true);
        methodHint.setPadding(0, dp(4.0F), 0, dp(4.0F));
        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.addRule(RelativeLayout.CENTER_VERTICAL);
        hintParams.setMargins(dp(20.0F), dp(8.0F), 0, dp(8.0F));
        methodHint.setLayoutParams(hintParams);
        row.addView(methodHint);
        ImageView arrow = new ImageView(getContext());
        arrow.setImageDrawable(getDrawable("yyb_arrow_right.png"));
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The arrow is right-aligned and vertically centered, 20 in from the right edge.
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowParams.setMargins(0, 0, dp(20.0F), 0);
        arrow.setLayoutParams(arrowParams);
        row.addView(arrow);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(dp(350.0F), dp(50.0F));
        rowParams.setMargins(0, dp(10.0F), 0, 0);
        rootLayout.addView(row, rowParams);
    }

    /**
     * Creates the vertical container for payment method list items.
     */
    private void buildMethodContainer() {
        methodContainer = new LinearLayout(getContext());
        methodContainer.setOrientation(LinearLayout.VERTICAL);
        methodContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(methodContainer);
    }

    /**
     * Adds a title bar with a centered label, an icon button and a bottom divider.
     */
    private void buildTitleBar() {
        RelativeLayout titleLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40.0F));
        titleLayout.setLayoutParams(titleParams);
        TextView titleTextView = new TextView(getContext());
        titleTextView.setText(titleText);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        titleTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleLayout.addView(titleTextView);
        ImageView closeButton = new ImageView(getContext());
        // Id and icon come from the factory: the close id and icon for recharge, the back id and
        // icon for selection.
        closeButton.setId(iconResId);
        closeButton.setOnClickListener(getClickListener());
        closeButton.setImageDrawable(getDrawable(iconName));
        closeButton.setPadding(dp(20.0F), dp(10.0F), dp(10.0F), dp(10.0F));
        titleLayout.addView(closeButton);
        TextView bottomLine = new TextView(getContext());
        bottomLine.setBackgroundColor(Color.parseColor("#dedee0"));
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLine.setLayoutParams(lineParams);
        titleLayout.addView(bottomLine);
        rootLayout.addView(titleLayout);
    }

    @Override
    public View getView() {
        if (rootLayout == null) {
            buildContent();
        }
        // Labels and the list are refreshed on every call, not just the first, so a selection or
        // mask changed while the panel was not shown appears when it is requested again.
        refreshLabels();
        refreshMethodList();
        return rootLayout;
    }

    private void buildContent() {
        MidLog.d("pay yyb create view");
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // heightDp is 260 for recharge or 230 for selection.
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(dp(350.0F), dp((float) heightDp)));
        rootLayout.setBackground(ThemeHelper.createRoundDrawable(Color.parseColor("#FFFFFF"), 20.0F));
        buildTitleBar();
        // The title bar is common to both variants; the rest depends on which factory made the
        // panel.
        if (showMethodList) {
            buildMethodContainer();
        } else {
            buildPriceSection();
            buildMethodRow();
            addConfirmButton();
        }
    }

    /**
     * Returns the application label from the package manager.
     */
    private String resolveAppLabel() {
        try {
            Context context = getContext();
            // If the app label is a plain string rather than a resource, labelRes is 0 and
            // getString throws, and the catch turns that into an empty title.
            int labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Updates confirm button and method hint text based on current selection.
     */
    private void refreshLabels() {
        if (confirmButton != null) {
            confirmButton.setId(selectedPayType);
        }
        if (methodHint != null) {
            // WeChat Pay text and icon are the default and are kept for any selection other than
            // the Alipay id. After the Alipay item is tapped, the next getView shows "支付宝支付" with
            // yyb_ali.png and gives the confirm button the Alipay id.
            String hintText = "微信支付";
            String drawableName = "yyb_wx.png";
            if (selectedPayType == ActionRegistry.registerWeChatPay()) {
                hintText = "微信支付";
                drawableName = "yyb_wx.png";
            } else if (selectedPayType == ActionRegistry.registerAlipay()) {
                hintText = "支付宝支付";
                drawableName = "yyb_ali.png";
            }
            methodHint.setText(hintText);
            Drawable icon = getDrawable(drawableName);
            icon.setBounds(0, 0, dp(32.0F), dp(32.0F));
            methodHint.setCompoundDrawables(icon, null, null, null);
        }
    }

    /**
     * Rebuilds the payment method list based on the payType bitmask.
     */
    private void refreshMethodList() {
        if (showMethodList) {
            if (methodContainer != null) {
                // Clearing first keeps repeated getView calls from stacking duplicate items.
                methodContainer.removeAllViews();
            }
            if ((payType >> 0 & 1) == 1) {
                addMethodItem(0, "", "");
            }
            if ((payType >> 1 & 1) == 1) {
                addMethodItem(0, "", "");
            }
            if ((payType >> 2 & 1) == 1) {
                addMethodItem(0, "", "");
            }
            // Bits 5 and 6 add Alipay and WeChat Pay items in that order, so payType 96 lists
            // Alipay above WeChat Pay; bit 7 adds no item in this class.
            if ((payType >> 5 & 1) == 1) {
                addMethodItem(ActionRegistry.registerAlipay(), "yyb_ali.png", "支付宝支付");
            }
            if ((payType >> 6 & 1) == 1) {
                addMethodItem(ActionRegistry.registerWeChatPay(), "yyb_wx.png", "微信支付");
            }
        }
    }

    @Override
    public StyleBuilder setPayTypes(int payTypes) {
        // The mask goes into a static field and nothing is rebuilt now. It takes effect on the
        // next getView of any selection panel, so it must be set before that call.
        payType = payTypes;
        return this;
    }

    @Override
    public StyleBuilder setProduct(String productName, double price) {
        // Both labels exist only after getView on a recharge panel; otherwise each update is
        // skipped.
        if (diamondText != null) {
            // The diamond count is price × 10, with the decimal part dropped by the int cast. For
            // example, 6.0 gives 60 and 0.99 gives 9 (9.9 truncated).
            diamondText.setText("钻石 × " + ((int) (price * 10)));
        }
        if (priceText != null) {
            // The price comes after the text that Html.fromHtml makes of "&yen", printed as Java
            // prints a double, so 6 appears as "6.0".
            priceText.setText("" + Html.fromHtml("&yen") + price);
        }
        return this;
    }

    @Override
    public String getText(int id) {
        return null;
    }

    @Override
    public boolean isCancelable() {
        // Cancelable, like PayPanel.
        return true;
    }
}
