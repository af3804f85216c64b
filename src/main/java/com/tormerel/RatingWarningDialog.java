/*
 * Modal warning dialog that shows HTML text with ok and cancel buttons and reports the tap to a
 * WarningCallback before closing. The constructor styles the window, then initView inflates the
 * layout by resource name. initView sets the button backgrounds from JtlySdk.mode and the button
 * visibility and labels from this dialog's own mode. Any failure while building the view is logged
 * and the dialog is dismissed.
 */
package com.tormerel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class RatingWarningDialog extends Dialog implements View.OnClickListener {
    /**
     * These are public static and not final, so other code can reassign them; the mode checks in
     * initView compare against their current values.
     */
    public static int MODE_LOGOUT = 1;
    public static int MODE_LOGIN = 2;
    public static int MODE_KICK_JUVENILE_FOR_GAME_TIME = 3;
    public static int MODE_KICK_JUVENILE_FOR_DATE_TIME = 4;
    public Button okButton;
    public Button cancelButton;
    public Activity activity;
    public WarningCallback listener;
    public int mode = 0; //1登出遊戲,2登入遊戲
    public RatingWarningDialog(Activity activity, int mode, String content, WarningCallback listener) {
        // requestWindowFeature must come before setContentView, which initView calls, or Android
        // throws. setCancelable(false) stops back presses and outside taps from closing the
        // dialog, which leaves the buttons as the user's way out.
        super(activity);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        this.activity = activity;
        this.listener = listener;
        this.mode = mode;
        initView(activity,content);
    }

    private void initView(Context context,String content) {
        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            // The layout, view ids, drawables and strings are looked up by name at run time, so a
            // wrong name shows up only when the dialog is built.
            View view = inflater.inflate(ResourceUtil.getLayoutId(context,"rating_warning_dialog_view"),null);
            setContentView(view);
            TextView contentView = view.findViewById(ResourceUtil.getIdId(context,"rating_warn_dialog_view_content"));
            okButton = view.findViewById(ResourceUtil.getIdId(context,"rating_warn_dialog_view_ok"));
            okButton.setOnClickListener(this);
            cancelButton = view.findViewById(ResourceUtil.getIdId(context,"rating_warn_dialog_view_cancel"));
            cancelButton.setOnClickListener(this);
            // Only the login and pay modes of JtlySdk change both button backgrounds. Any other
            // value keeps the layout's default drawable.
            if (JtlySdk.mode == JtlySdk.MODE_LOGIN){
                okButton.setBackgroundResource(ResourceUtil.getDrawableId(context,"rating_corner_button_lianyun"));
                cancelButton.setBackgroundResource(ResourceUtil.getDrawableId(context,"rating_corner_button_lianyun"));
            }
            if (JtlySdk.mode == JtlySdk.MODE_PAY){
                okButton.setBackgroundResource(ResourceUtil.getDrawableId(context,"rating_corner_button_toufan"));
                cancelButton.setBackgroundResource(ResourceUtil.getDrawableId(context,"rating_corner_button_toufan"));
            }
            if (!TextUtils.isEmpty(content)) {
                // Html.fromHtml renders the tags in the content; with null or empty content, the
                // layout's own text is kept.
                contentView.setText(Html.fromHtml(content));
            }
            // Only MODE_LOGIN shows the ok button. The logout and both juvenile modes show cancel
            // alone with the logout label. Mode 0 or an unknown mode leaves both buttons as laid out.
            if (this.mode == MODE_LOGOUT){
                okButton.setVisibility(View.GONE);
                cancelButton.setText(ResourceUtil.getStringId(context,"rating_warn_btn_text_logoutgame"));
            }else if(this.mode == MODE_LOGIN){
                okButton.setVisibility(View.VISIBLE);
                cancelButton.setText(ResourceUtil.getStringId(context,"rating_warn_btn_text_logingame"));
            }else if(this.mode == MODE_KICK_JUVENILE_FOR_DATE_TIME){
                okButton.setVisibility(View.GONE);
                cancelButton.setText(ResourceUtil.getStringId(context,"rating_warn_btn_text_logoutgame"));
            }else if(this.mode == MODE_KICK_JUVENILE_FOR_GAME_TIME){
                okButton.setVisibility(View.GONE);
                cancelButton.setText(ResourceUtil.getStringId(context,"rating_warn_btn_text_logoutgame"));
            }
        }catch (Exception e) {
            // Catches everything thrown while building the view, including a failed click-listener
            // setup, and closes the dialog rather than leaving it partly built.
            DebugLog.logObject("UI hava a problem");
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved again on every click and compared with the tapped view. The callback
        // runs before dismiss, so a null listener would throw before the dialog closes.
        if (v.getId() == ResourceUtil.getIdId(getContext(), "rating_warn_dialog_view_ok")) {
            listener.onConfirm();
            dismiss();
            return;
        }else if (v.getId() == ResourceUtil.getIdId(getContext(), "rating_warn_dialog_view_cancel")) {
            listener.cancel();
            dismiss();
            return;
        }
    }

    /**
     * onConfirm is reached only from the ok button and cancel only from the cancel button; neither
     * runs when the dialog is closed another way.
     */
    public interface WarningCallback {
        void onConfirm();
        void cancel();
    }
}
