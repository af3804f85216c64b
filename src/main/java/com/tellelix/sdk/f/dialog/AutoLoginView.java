/*
 * Shows the auto-login card: the remembered user name, a three-second countdown row and a
 * switch-account button, all built the first time getView is called. The host pushes the name and
 * password in through onAction and reads them back through getText. Action 268435458 starts the
 * countdown. Each tick rewrites the seconds label. When the countdown finishes, the label is
 * handed to the shared click listener as the clicked view. The switch-account button cancels the
 * countdown, writes -1 to the shared protocol flag and then forwards its own click to the same
 * listener.
 */
package com.tellelix.sdk.f.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellelix.common.MidCache;
import com.tellelix.common.MidCountDownTimer;
import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.dialog.ThemeHelper;
import com.tellelix.sdk.ui.action.ActionRegistry;
import com.tellelix.sdk.ui.action.MenuRouter;

public class AutoLoginView extends DialogStyle {
    //Automatic countdown
    private MidCountDownTimer countdownTimer;
    /**
     * Null until getView builds the tree, which is why onAction and startCountdown check the
     * labels for null first.
     */
    private LinearLayout rootLayout;
    /**
     * Set only by onAction(2) and returned by getText(2); it is never shown in the layout.
     */
    private String password;
    /**
     * Text that shows remaining countdown seconds.
     */
    private TextView countdownText;

    /**
     * Text that displays username.
     */
    private TextView nameLabel;

    public AutoLoginView(Context dialogContext) {
        super(dialogContext);
    }

    /**
     * Returns the root view, building it on first use.
     *
     * @return The root view.
     */
    @Override
    public View getView() {
        // The tree is built once, so later calls return the same views that the label fields point
        // at.
        if (this.rootLayout == null) {
           buildLayout();
        }
        return this.rootLayout;
    }

    /**
     * Set by onAction(5) and returned by getText(1); it may arrive before or after the layout
     * exists.
     */
    private String userName;
    @Override
    public String getText(int actionId) {
        // Id 1 yields the name, 2 the password and 9 the constant "true"; every other id yields
        // null.
        if (actionId == 1) {
            return userName;
        } else if (actionId == 2){
            return password;
        }else if (actionId == 9){
            return "true";
        }
        return null;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void onAction(int actionId, Object data) {
        if (actionId == 5) {
            // data.toString() requires a non-null value from the caller.
            userName = data.toString();
            // If the label does not exist yet, addNameLabel later copies userName into it, so a
            // name set before getView still appears.
            if (this.nameLabel != null) {
                nameLabel.setText(userName);
            }
        } else if (actionId == 2){
            password = data.toString();
        } else if (actionId == 268435458) {
            // Calling startCountdown cancels any running timer first, so repeated 268435458
            // actions never leave two timers ticking.
            startCountdown();
        }
    }

    private void buildLayout() {
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Fixed 330dp width, and -2 (wrap content) height so the card grows to fit its three rows.
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(dp(330.0F), -2);
        rootLayout.setLayoutParams(fllp);

        Drawable bg = ThemeHelper.createRoundDrawable(0xFFF7F7F7, 20.0F);
        rootLayout.setBackground(bg);
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setPadding(0, 30, 0, 30);

        // The call order fixes the vertical order: name, then countdown row, then button.
        addNameLabel();
        addCountdownRow();
        addSwitchAccountButton();
    }





    /**
     * Add the name label.
     */
    private void addNameLabel() {
        nameLabel = new TextView(getContext());
        nameLabel.setText(userName);
        nameLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.addView(this.nameLabel);
    }

    /**
     * Add the switch-account button.
     */
    private void addSwitchAccountButton() {
        TextView textview = new TextView(getContext());
        textview.setPadding(dp(10.0F), dp(5.0F), dp(10.0F), dp(5.0F));
        textview.setText("更换账号");
        textview.setTextColor(Color.WHITE);
        textview.setGravity(Gravity.CENTER);

        Drawable unfocusedBg = ThemeHelper.createRoundDrawable(0x55EF0707, 7.0F);
        Drawable focusedBg = ThemeHelper.createRoundDrawable(0xFFEF0707, 10.0F);
        Drawable statedBg = ThemeHelper.createStateDrawable(unfocusedBg, focusedBg);
        textview.setBackground(statedBg);
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCountdown();
                // LoginView treats only 0 in this flag as agreed, so writing -1 shows its protocol
                // box unchecked after its next refresh.
                MidCache.putSharedInt("mid.protocol.flag",-1);
                // Cancelling first stops a pending onFinish from also reaching the listener after
                // the user chose to switch.
                getClickListener().onClick(v);
            }
        });
        textview.setId(MenuRouter.registerMainRoute());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER;
        llp.topMargin = 40;
        rootLayout.addView(textview, llp);
    }

    /**
     * Add the remaining countdown display
     */
    private void addCountdownRow() {
        LinearLayout l = new LinearLayout(getContext());
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setGravity(Gravity.CENTER);
        TextView text = new TextView(getContext());
        text.setText("游戏自动登录中");
        text.setTextColor(0xFFA8A8A8);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
        l.addView(text);

        this.countdownText = new TextView(getContext());
        // Matches the 3000 ms timer; startCountdown resets the label to the same text on each
        // restart.
        this.countdownText.setText("3秒");
        this.countdownText.setTextColor(0xFFA8A8A8);
        Drawable bkg = ThemeHelper.createStrokedDrawable(getContext(), Color.TRANSPARENT, 0xFFDEDEDE, 1, 0.0F);
        this.countdownText.setBackgroundDrawable(bkg);
        countdownText.setPadding(dp(5.0F),0,dp(5.0F),0);
        // This label is what onFinish passes to the click listener, so a finished countdown
        // arrives with the id from ActionRegistry.registerLogin.
        this.countdownText.setId(ActionRegistry.registerLogin());
        l.addView(this.countdownText);
        rootLayout.addView(l);
    }
    private void startCountdown() {
        // Without the layout there is no label to update or hand to the listener, so the start is
        // ignored.
        if (countdownText == null) {
            return;
        }
        if (this.countdownTimer !=null){
            this.countdownTimer.cancel();
        }
        // 3000 ms in 1000 ms steps; the listener holds this view to reach its label and click
        // listener.
        this.countdownTimer = new MidCountDownTimer(3000L, 1000L, new CountdownListener(this));
        countdownText.setText("3秒");
        this.countdownTimer.start();
    }

    /**
     * Cancel the countdown timer.
     */
    private void cancelCountdown() {
        if (this.countdownTimer != null) this.countdownTimer.cancel();
    }

    /**
     * Updates the countdown text and clicks it when the countdown ends.
     */
    private class CountdownListener implements MidCountDownTimer.CountDownListener {
        private AutoLoginView owner;
        public CountdownListener(AutoLoginView owner) {
            this.owner = owner;
        }
        @Override
        public void onStart() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (this.owner.countdownText != null) {
                // Integer division truncates, e.g. 2999 ms left gives 2 before the seconds suffix.
                owner.countdownText.setText((millisUntilFinished / 1000L) + "秒");
            }
        }

        @Override
        public void onFinish() {
            // Passes the countdown label itself as the clicked view, so the listener sees its
            // registered id.
            owner.getClickListener().onClick(owner.countdownText);
        }
    }
}
