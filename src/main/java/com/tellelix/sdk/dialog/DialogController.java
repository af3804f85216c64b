/*
 * Drives one StyledDialog through the SDK's screens. Each show method asks ViewFactory for a
 * DialogStyle, swaps it into the dialog with setStyle, and usually calls show. One click listener,
 * built from this controller, the dialog and the action target, is handed to ViewFactory, the pay
 * views and the floating hover view, so all their clicks go through it. initDialogs picks the
 * first screen from the saved users and two cached flags. handleView, used by showNotice and
 * showBindNewPhone, records the current style as the new one's previous style, which refreshDialog
 * later restores.
 */
package com.tellelix.sdk.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tellelix.common.MidCache;
import com.tellelix.config.ConfigManager;
import com.tellelix.config.MidConfig;
import com.tellelix.log.MidLog;
import com.tellelix.sdk.entity.UserCache;
import com.tellelix.sdk.f.webpay.AlipayPayView;
import com.tellelix.sdk.f.webpay.QrCodePayView;
import com.tellelix.sdk.f.webpay.WeChatPayView;
import com.tellelix.sdk.ui.action.ActionRegistry;
import com.tellelix.sdk.ui.action.MenuRouter;
import com.tellelix.sdk.ui.action.ViewFactory;
import com.tellelix.sdk.ui.hover.FloatHoverLayout;

import java.util.Map;

public final class DialogController implements MenuRouter.RouteContext {

    private final Context context;
    private final View.OnClickListener clickListener;
    private final StyledDialog dialog;
    /**
     * Created by the first showFloat call made while openFloat is on; until then hideFloat and the
     * red-dot methods do nothing.
     */
    private FloatHoverLayout floatingView;
    /**
     * Saved accounts read from UserCache by initDialogs and used only by showEntriesDialog; null
     * until initDialogs runs while the dialog is hidden.
     */
    private Map<String, String> entries;

    public DialogController(final Context ctx, final ActionRegistry.ActionTarget viewTarget) {
        this.context = ctx;
        this.dialog = new StyledDialog(ctx);
        // The dialog is built first because the listener takes it. Registering the listener with
        // ViewFactory afterwards lets the styles it creates share the same handler.
        this.clickListener = new ViewClickListener(this, this.dialog, viewTarget);
        ViewFactory.setClickListener(this.clickListener);
    }

    private void showDefaultDialog() {
        this.dialog.setStyle(ViewFactory.getLoginPanel(this.context));
        this.dialog.show();
    }

    /**
     * Must run only with at least one entry, as initDialogs ensures; on an empty map next() throws
     * NoSuchElementException. The key and value go in as actions 5 and 2 before setStyle, and
     * action 268435458, the code startCodeCountdown also sends, runs only after show.
     */
    private void showEntriesDialog() {
        final DialogStyle style = ViewFactory.getAutoLoginView(this.context);
        // fill in the first saved account
        final Map.Entry<String, String> entry = this.entries.entrySet().iterator().next();
        style.onAction(5, entry.getKey());
        style.onAction(2, entry.getValue());
        this.dialog.setStyle(style);
        this.dialog.show();
        style.performAction(268435458);
    }

    private MidConfig getConfig() {
        return ConfigManager.getInstance().getConfig();
    }

    public void showLoginPanelIfUnfilled() {
        // Throws NullPointerException when the dialog has no current style. The login panel is
        // shown only when the current style's text at index 9 is non-empty; an empty or null text
        // leaves the dialog as it is.
        final String tag = this.dialog.getCurrentView().getText(9);
        if (!TextUtils.isEmpty(tag)) {
            this.showDefaultDialog();
        }
    }

    public void startAlipay(final String url) {
        // The dialog is cancelled before the pay view opens; startQrCodePay and startWeChatPay
        // follow the same pattern, and all three pass the shared click listener.
        this.dialog.cancel();
        new AlipayPayView(this.context, this.clickListener).loadPayUrl(url);
    }

    public void setItemParams(final String productName, final double price, final int payType) {
        final DialogStyle style = this.dialog.getCurrentView();
        // A current style that is null or not a StyleBuilder makes this call a silent no-op.
        if (style instanceof StyleBuilder) {
            ((StyleBuilder) style).setProduct(productName, price).setPayTypes(payType);
        }
    }

    public void showPhoneRegister(final boolean withBack) {
        DialogStyle style = null;
        if (withBack) {
            style = ViewFactory.getPhoneRegisterDialogView(this.context);
        } else {
            style = ViewFactory.getPhoneRegisterView(this.context);
        }
        this.dialog.setStyle(style);
        this.dialog.show();
    }

    @Override
    public boolean handleView(final DialogStyle dialogStyle) {
        if (dialogStyle != null) {
            // The current style becomes the new style's previous style before the swap. This
            // returns false and shows nothing when the style is null or setStyle refuses it.
            dialogStyle.setPreviousStyle(this.dialog.getCurrentView());
            if (this.dialog.setStyle(dialogStyle)) {
                this.dialog.show();
                return true;
            }
        }
        return false;
    }

    public void showIdCardForm() {
        final DialogStyle dialogStyle = ViewFactory.getIdCardFormView(this.context);
        // The back target is the login view rather than whatever was showing, so leaving the form
        // returns to login.
        dialogStyle.setPreviousStyle(ViewFactory.getLoginView(this.context));
        this.dialog.setStyle(dialogStyle);
        this.dialog.show();
    }

    public void showTouristRegister(final String text) {
        final DialogStyle style = ViewFactory.getTouristRegisterView(this.context);
        style.onAction(268435465, text);
        this.dialog.setStyle(style);
        this.dialog.show();
    }

    public void showBindIdCard() {
        final DialogStyle dialogStyle = ViewFactory.getBindIdCardView(this.context);
        this.dialog.setStyle(dialogStyle);
        this.dialog.show();
    }

    public void startQrCodePay(final String url) {
        this.dialog.cancel();
        new QrCodePayView(this.context, this.clickListener).loadQrCode(url);
    }

    public void showBoundPhone() {
        final DialogStyle dialogStyle = ViewFactory.getBoundPhoneView(this.context);
        this.dialog.setStyle(dialogStyle);
        this.dialog.show();
    }

    public void showNotice(final String text) {
        final DialogStyle dialogStyle = ViewFactory.getNoticePanel(this.context);
        // Going through handleView records the current style as previous. The text is applied
        // after the swap, and it is applied even when handleView refuses the style and shows
        // nothing.
        this.handleView(dialogStyle);
        dialogStyle.onAction(268435457, text);
    }

    public void cancelDialog() {
        MidLog.d("dialog cancel");
        this.dialog.cancel();
    }

    public void startWeChatPay(final String url) {
        this.dialog.cancel();
        new WeChatPayView(this.context, this.clickListener).loadPayUrl(url);
    }

    public void showForceBindIdCard() {
        final DialogStyle dialogStyle = ViewFactory.getForceBindIdCardView(this.context);
        this.dialog.setStyle(dialogStyle);
        this.dialog.show();
    }

    public void hideFloat() {
        // getConfig() must return non-null here, unlike in showPayPanel. The view is hidden only
        // when floating is enabled and showFloat has already created it.
        if (this.getConfig().openFloat && this.floatingView != null) {
            this.floatingView.hide();
        }
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    public void hideRedDots() {
        if (this.floatingView != null) {
            this.floatingView.hideRedDots();
        }
    }

    public void initDialogs() {
        // Does nothing while the dialog is showing; the users are re-read from UserCache on each
        // call.
        if (this.dialog != null && !this.dialog.isShowing()) {
            this.entries = UserCache.getUsers();
            // Example: both flags at 0 with two saved users gives the saved-account dialog, while
            // either flag at 1, or no users, gives the default login panel.
            if (MidCache.getSharedInt("mid.agreement.flag") == 0 && MidCache.getSharedInt("mid.protocol.flag") == 0 && this.entries.size() > 0) {
                this.showEntriesDialog();
            } else {
                this.showDefaultDialog();
            }
        }
    }

    public void refreshDialog() {
        DialogStyle dialogStyle;
        // Falls back to a fresh login panel when there is no previous style. Unlike the show
        // methods, this only swaps the style and never calls show.
        if (this.dialog.getPreviousStyle() != null) {
            dialogStyle = this.dialog.getPreviousStyle();
        } else {
            dialogStyle = ViewFactory.getLoginPanel(this.context);
        }
        this.dialog.setStyle(dialogStyle);
    }

    public void showPayPanel() {
        DialogStyle style;
        final MidConfig config = this.getConfig();
        // A null config or midId picks the pay panel; a midId such as "g1_YYB_2", which contains
        // "_YYB", picks the recharge panel.
        if (config != null && config.midId != null && config.midId.contains("_YYB")) {
            style = ViewFactory.getRechargePanel(this.context);
        } else {
            style = ViewFactory.getPayPanel(this.context);
        }
        this.dialog.setStyle(style);
        this.dialog.show();
    }

    public void clearInputs() {
        // Unlike startCodeCountdown, this needs a non-null current style.
        this.dialog.getCurrentView().performAction(268435460);
    }

    public void notifyUsersChanged() {
        // Hands a freshly read user map to the login view as action 268435459, so its list matches
        // UserCache.
        ViewFactory.getLoginView(this.context).onAction(268435459, UserCache.getUsers());
    }

    public void showFloat() {
        if (this.getConfig().openFloat) {
            // The view is created and wired to the shared click listener once; later calls reuse
            // it.
            if (this.floatingView == null) {
                (this.floatingView = new FloatHoverLayout(this.context)).setOnClickListener(this.clickListener);
            }
            this.floatingView.show();
        }
    }

    public void showRedDots() {
        if (this.floatingView != null) {
            this.floatingView.showRedDots();
        }
    }

    public void startCodeCountdown() {
        final DialogStyle dialogStyle = this.dialog.getCurrentView();
        if (dialogStyle != null) {
            dialogStyle.performAction(268435458);
        }
    }

    public void showBindNewPhone() {
        final DialogStyle style = ViewFactory.getBindNewPhoneView(this.context);
        // Also goes through handleView, so the current style becomes this view's previous style.
        this.handleView(style);
    }

    public void clearLoginState() {
        MidCache.setCache("mid_login_info", null);
        MidCache.setCache("mid_real_name_info", null);
    }

    public void showTouristCancel() {
        this.dialog.setStyle(ViewFactory.getTouristCancelView(this.context));
        this.dialog.show();
    }
}
