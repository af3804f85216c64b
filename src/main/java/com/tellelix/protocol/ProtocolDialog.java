/*
 * Full-screen consent dialog with two layouts picked by the constructor flag. Card mode builds a
 * rounded panel with a title, an embedded page and agree/disagree buttons. Web mode fills the
 * screen with a page that is parked off-screen until it loads, and the page makes the choice
 * through scheme links decoded by jsSchemeCallback. Both paths end in onAgreeClicked or
 * onDisagreeClicked, which dismiss the dialog and notify the protocol's callback. Links opened
 * from the page swap rootLayout's child for a cached web container whose close icon puts
 * contentLayout back.
 */
package com.tellelix.protocol;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellelix.MidSdk;
import com.tellelix.common.DeviceUtils;
import com.tellelix.common.MidCache;
import com.tellelix.common.ResourceManager;
import com.tellelix.config.ConfigManager;
import com.tellelix.config.MidConfig;
import com.tellelix.mwv.IMidJSSchemeCallback;
import com.tellelix.mwv.IMidPageLoadCallback;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.mwv.MidWebView;

public class ProtocolDialog extends Dialog {

    private final RelativeLayout rootLayout;
    private final IMidProtocol protocol;
    private final Context context;
    /**
     * Starts true, so agreeing works unless the page sends select.box without a true selected
     * value.
     */
    private boolean agreeChecked = true;
    private LinearLayout contentLayout;
    private LinearLayout webContainer;
    private IMidWebView webView;
    /**
     * Read later by onPageFinished to decide whether the parked content must be moved back on
     * screen.
     */
    private boolean inWebMode = false;
    /**
     * Set by any page load reported to pageLoadCallback. Agreement is refused until it is true,
     * even in card mode.
     */
    private boolean pageLoaded =false;

    public ProtocolDialog(Context context, IMidProtocol protocol,boolean inWebMode  ) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.context = context;
        this.protocol = protocol;
        this.inWebMode =inWebMode;
        rootLayout = new RelativeLayout(context);
        if(!inWebMode){
            // Only card mode gets a backdrop colour. Web mode leaves the translucent theme, since
            // its page covers the screen.
            rootLayout.setBackgroundColor(0x80000000);
        }
        rootLayout.setGravity(Gravity.CENTER);
        // The content view must exist before setupContent, which adds contentLayout into
        // rootLayout.
        setContentView(rootLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        applyCutoutMode();
        setupContent(context,inWebMode);
    }

    /**
     * Rounds to the nearest pixel. For example, 10 dp at density 1.75 gives 17.5 + 0.5 = 18.0,
     * which truncates to 18.
     */
    private int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private static GradientDrawable createRoundedBackground(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * A state list uses the first entry whose states match.
     */
    private static StateListDrawable createPressedDrawable(Drawable pressed, Drawable normal) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // The empty state set matches everything, so it must be added after the pressed entry or
        // the pressed look would never show.
        stateListDrawable.addState(new int[0], normal);
        return stateListDrawable;
    }

    /**
     * Appends a row to the end of contentLayout, so it must run after the title and web view for
     * the buttons to sit below them.
     */
    private void addAgreeDisagreeButtons() {
        RelativeLayout buttonLayout = new RelativeLayout(getContext());
        buttonLayout.setGravity(Gravity.CENTER);
        contentLayout.addView(buttonLayout);
        RelativeLayout.LayoutParams agreeParams = new RelativeLayout.LayoutParams(dpToPx(120.0f), dpToPx(40.0f));
        // Each button is 120 x 40 dp with a 30 dp side margin and a 10 dp gap above.
        agreeParams.leftMargin = dpToPx(30);
        agreeParams.topMargin = dpToPx(10);
        agreeParams.addRule(15);
        agreeParams.addRule(9);
        TextView agreeButton = new TextView(getContext());
        agreeButton.setText("同意");
        agreeButton.setGravity(Gravity.CENTER);
        agreeButton.setTextColor(Color.WHITE);
        agreeButton.setBackground(createPressedDrawable(
                createRoundedBackground(0x55EF0707, 10.0f),
                createRoundedBackground(0xFFEF0707, 10.0f)
        ));
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgreeClicked();
            }
        });
        buttonLayout.addView(agreeButton, agreeParams);
        RelativeLayout.LayoutParams disagreeParams = new RelativeLayout.LayoutParams(dpToPx(120.0f), dpToPx(40.0f));
        disagreeParams.rightMargin = dpToPx(30);
        disagreeParams.topMargin = dpToPx(10);
        disagreeParams.addRule(15);
        disagreeParams.addRule(11);
        TextView disagreeButton = new TextView(getContext());
        disagreeButton.setText("不同意");
        disagreeButton.setGravity(Gravity.CENTER);
        disagreeButton.setTextColor(Color.WHITE);
        disagreeButton.setBackground(createPressedDrawable(
                createRoundedBackground(0xDCDCDCDC, 10.0f),
                createRoundedBackground(0x9E9E9E9E, 10.0f)
        ));
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDisagreeClicked();
            }
        });
        buttonLayout.addView(disagreeButton, disagreeParams);
    }

    /**
     * Only on API 28 and above: lets the dialog draw into the display cutout along the short edges
     * and lay out behind the system bars.
     */
    private void applyCutoutMode() {
        Window window = getWindow();
        if (window != null && Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }


    /**
     * Built lazily on the first showUrl and kept for reuse. This web view is never given
     * pageLoadCallback, so links opened here do not change pageLoaded.
     */
    private void initWebContainer(Context con) {
        webContainer = new LinearLayout(con);
        webContainer.setOrientation(LinearLayout.HORIZONTAL);
        webContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webContainer.setBackgroundColor(Color.WHITE);
        webView = new MidWebView(webContainer);
        ImageView imageView = new ImageView(con);
        imageView.setImageDrawable(ResourceManager.getInstance(con).getDrawable("close.png"));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves webContainer cached, so the next link reuses it instead of building a new
                // one.
                rootLayout.removeAllViews();
                rootLayout.addView(contentLayout);
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                dpToPx(20),
                dpToPx(20));
        // In the horizontal row, the negative margin pulls the 20 dp icon back over the content
        // before it, 20 dp from the top.
        layoutParams.leftMargin = -dpToPx(40);
        layoutParams.topMargin = dpToPx(20);
        webContainer.addView(imageView,layoutParams);
    }


    /**
     * Card-mode page area: a fixed-height holder between the title and the buttons, loaded through
     * configureWebView.
     */
    private void addWebView(Context context, int height) {
        LinearLayout webContainer = new LinearLayout(context);      // 添加一个线性布局
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        contentLayout.addView(webContainer, webViewParams);

        IMidWebView webView = MidSdk.WebView.create(webContainer);
        configureWebView(webView);
    }

    private final IMidPageLoadCallback pageLoadCallback = new IMidPageLoadCallback() {
        @Override
        public void onPageStarted(String str, Bitmap bitmap) {

        }

        @Override
        public void onPageFinished(String url) {
            pageLoaded=true;
            // Card mode never moves its content off-screen, so recording the load is all it needs.
            if (!inWebMode){
                return;
            }
            // Runs one second later, without blocking the UI thread.
            contentLayout.postDelayed(() -> {
                // 修改布局坐标到合法位置
                contentLayout.setLeft(0);
                contentLayout.setTop(0);
            }, 1000);
        }

        @Override
        public void onReceivedError(int code, String description, String failingUrl) {

        }

        @Override
        public void onOpenApp(boolean succ, String packageName) {

        }
    };

    /**
     * Both fields are checked, so a container without a web view is rebuilt rather than used.
     */
    private void showUrl(Context context, String url) {
        if (webContainer == null || webView==null) {
            initWebContainer(context);
        }
        // Replaces whatever is showing (the consent content or an earlier link) with the link
        // view.
        rootLayout.removeAllViews();
        rootLayout.addView(webContainer);
        webView.loadUrl(url);
    }

    /**
     * Not cancelable, so the back key cannot close the dialog and only agree or disagree end it.
     */
    private void setupContent(Context context,boolean inWebMode){
        buildContent(context, inWebMode);
        rootLayout.addView(contentLayout);
        setCancelable(false);
    }

    /**
     * The listener is never removed, so it hides the system UI again after every layout pass, not
     * only the first.
     */
    private void hideNavigationOnLayout(Window window) {
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DeviceUtils.hideSystemUi(window.getDecorView());
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });
    }

    private void configureWebView(IMidWebView webView) {
        // Page links with this scheme reach jsSchemeCallback instead of being loaded as pages.
        webView.setJavascriptInterfaceScheme("xingqiwan", jsSchemeCallback);
        webView.setPageLoadCallback(pageLoadCallback);
        // An empty or null protocol URL falls back to the agreementTipsUrl from the loaded config.
        webView.loadUrl(TextUtils.isEmpty(protocol.getProtocolUrl()) ? ConfigManager.getInstance().getConfig().agreementTipsUrl : protocol.getProtocolUrl());
    }

    private void showToast(CharSequence message) {
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void addPrivacyTitle() {
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(30.0f));
        // A 30 dp title with 14 dp margins at the sides and top.
        titleParams.setMargins(dpToPx(14), dpToPx(14), dpToPx(14), 0);

        TextView titleText = new TextView(getContext());
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        titleText.setText("个人信息保护指引");
        titleText.setGravity(Gravity.CENTER);

        contentLayout.addView(titleText, titleParams);
    }

    /**
     * In card mode the heights add up inside the 310 dp panel: 14 + 30 title, 210 page, 10 + 40
     * buttons = 304 dp.
     */
    private void buildContent(Context context, boolean inWebMode){
        if (inWebMode){
            contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            IMidWebView webView = new MidWebView(contentLayout);
            // Parks the full-screen page far off-screen. onPageFinished moves it back to 0,0 once
            // the page has loaded, so a half-drawn page is never seen.
            contentLayout.setLeft(-3000);
            contentLayout.setTop(-3000);
            webView.setWebViewRect(0,0,-1, -1);
            configureWebView(webView);
        }else {
            // Card mode builds a 330 x 310 dp white panel with rounded corners, then fills it top
            // to bottom.
            contentLayout = new LinearLayout(getContext());
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(dpToPx(330.0f), dpToPx(310.0f)));
            contentLayout.setBackground(createRoundedBackground(Color.WHITE, 20.0f));
            addPrivacyTitle();
            addWebView(context, dpToPx(210));
            addAgreeDisagreeButtons();
        }

    }
    /**
     * Routes by the host of a scheme link. It returns true when the host is one of the six it
     * handles and false for any other host.
     */
    private final IMidJSSchemeCallback jsSchemeCallback = new IMidJSSchemeCallback() {
        @Override
        public boolean onResult(String url) {
            Uri parse = Uri.parse(url);
            if ("open.agreement".equals(parse.getHost())) {
                showUrl(context, getAgreementUrl());
                return true;
            }
            if ("open.url".equals(parse.getHost())) {
                showUrl(context, parse.getQueryParameter("url"));
                return true;
            }
            if ("select.box".equals(parse.getHost())) {
                // A missing selected parameter counts as false, which blocks agreement until the
                // page sends true.
                agreeChecked = parse.getBooleanQueryParameter("selected", false);
                return true;
            }
            if ("show.toast".equals(parse.getHost())) {
                showToast(parse.getQueryParameter("msg"));
                return true;
            }
            if ("protocol.agree".equals(parse.getHost())) {
                onAgreeClicked();
                return true;
            }
            if ("protocol.disagree".equals(parse.getHost())) {
                onDisagreeClicked();
                return true;
            }
            return false;
        }
    };

    /**
     * Uses the protocol field of the loaded config. The built-in address is used only when no
     * config is loaded.
     */
    private String getAgreementUrl() {
        MidConfig config = ConfigManager.getInstance().getConfig();
        return config != null ? config.protocol : "https://h5.gameportal.example/agreement.html";
    }

    /**
     * Checks run in order: first the page must have loaded, then the box must be ticked. Each
     * failure shows a toast and keeps the dialog open.
     */
    private void onAgreeClicked() {
        if (!pageLoaded){
            showToast("请先阅读协议内容");
            return;
        }
        if (agreeChecked) {
            // Stores 0 before notifying, so a call to BaseMidProtocol made from onAgree already
            // skips the dialog.
            MidCache.putSharedInt("mid.agreement.flag", 0);
            dismiss();
            if (protocol.getCallback() != null) {
                protocol.getCallback().onAgree();
            }
        } else {
            showToast("请先勾选同意协议后再进行此操作");
        }
    }

    /**
     * Stores nothing, so the next check shows the dialog again.
     */
    private void onDisagreeClicked() {
        dismiss();
        if (protocol.getCallback() != null) {
            protocol.getCallback().onDisagree();
        }
    }

    /**
     * Shows the window while it cannot take focus, hides the system UI, then allows focus again so
     * the buttons work. If getWindow returns null, the dialog is never shown.
     */
    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            DeviceUtils.hideSystemUi(window.getDecorView());
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            hideNavigationOnLayout(window);
        }
    }
}
