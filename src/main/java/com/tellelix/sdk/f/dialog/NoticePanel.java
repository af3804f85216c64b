/*
 * Builds a non-cancelable notice dialog: a title bar with a back button above a scrolling text
 * area. The view is created lazily on the first getView call and reused afterwards. Notice text
 * arrives later through onAction, which writes into the noticeText view that buildContent creates.
 */
package com.tellelix.sdk.f.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.dialog.ThemeHelper;
import com.tellelix.sdk.dialog.TitleBar;
import com.tellelix.sdk.ui.action.ActionRegistry;

public class NoticePanel extends DialogStyle {

    private LinearLayout rootLayout;
    /**
     * Null until the view is built; onAction writes notice text here.
     */
    private TextView noticeText;

    public NoticePanel(Context context) {
        super(context);
    }

    /**
     * The null check means text sent before getView is silently dropped rather than kept for
     * later.
     */
    private void setNoticeText(String text) {
        if (noticeText != null) {
            noticeText.setText(text);
        }
    }

    /**
     * Adds the scrollable notice text area.
     */
    private void addNoticeText() {
        noticeText = new TextView(getContext());
        noticeText.setTextColor(Color.BLACK);
        noticeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(dp(20.0F), dp(10.0F), dp(20.0F), dp(20.0F));
        // The ScrollView lets a notice taller than the space left in the fixed 220-high panel
        // scroll instead of being cut off.
        ScrollView scrollView = new ScrollView(getContext());
        // The same params object is passed to both addView calls, so the text and its scroll view
        // each get these margins.
        scrollView.addView(noticeText, textParams);
        rootLayout.addView(scrollView, textParams);
    }

    /**
     * Adds the title bar with a back button.
     */
    private void addConfirmButton() {
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(30.0F));
        titleParams.setMargins(dp(14.0F), dp(14.0F), dp(14.0F), 0);
        // Title "公告" at size 18; the back button's id comes from ActionRegistry.registerBack() and
        // its clicks go to the panel's shared listener.
        rootLayout.addView(new TitleBar(getContext()).withTitle("公告", 18).withBackButton()
                .withBackId(ActionRegistry.registerBack())
                .withBackListener(getClickListener())
                .buildLayout(), titleParams);
    }

    @Override
    public void onAction(int action, Object data) {
        // Only this action updates the text; every other action is ignored. data must be
        // non-null, because toString() is called on it.
        if (action == 268435457) {
            setNoticeText(data.toString());
        }
    }

    @Override
    public String getText(int id) {
        // No text is provided for any id.
        return null;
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
        // Assigned before the helpers run, since both add straight into rootLayout.
        rootLayout = root;
        root.setGravity(Gravity.TOP);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new FrameLayout.LayoutParams(dp(310.0F), dp(220.0F)));
        root.setBackground(ThemeHelper.createRoundDrawable(Color.WHITE, 5.0F));
        // The title bar is added first so that it sits above the text.
        addConfirmButton();
        addNoticeText();
    }

    @Override
    public boolean isCancelable() {
        return false;
    }
}
