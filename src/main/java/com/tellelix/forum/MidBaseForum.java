/*
 * Base forum screen built on an IMidWebView. The constructor creates the web view, hooks up a
 * page-load callback and prepares a spinner dialog; subclasses supply only getForumUrl, which open
 * uses to build the address. Every page start shows the spinner and every page finish hides it.
 * Closing happens in two steps: close sets the shared closing flag and loads an empty page, and
 * when that page finishes, the callback closes the web view, clears the flag and notifies the
 * close callback. Placement comes from setRect, from setFullScreen using the real display size,
 * and from an optional close button.
 */
package com.tellelix.forum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tellelix.api.ApiManager;
import com.tellelix.common.DeviceUtils;
import com.tellelix.common.ResourceManager;
import com.tellelix.mwv.IMidPageLoadCallback;
import com.tellelix.mwv.IMidWebView;

public abstract class MidBaseForum implements IMidForum, IMidBaseForum {

  private final Context appContext;
  private final IMidWebView webView;
  private IMidForumClose closeCallback;
  /**
   * Set by close and cleared in onPageFinished; it marks that the next finished page ends the
   * close.
   */
  private boolean closing = false;
  private ImageView closeButton;
  private final ProgressDialog loadingDialog;

  public MidBaseForum(Context context) {
    appContext = context;
    webView = ApiManager.createWebView(appContext);
    webView.setPageLoadCallback(createPageLoadCallback());
    loadingDialog = createLoadingDialog(context);
  }

  /**
   * Rounds to the nearest pixel by adding 0.5 before truncating: 20 dp at density 1.33 gives 26.6
   * + 0.5 = 27.1, so 27 px.
   */
  private int dpToPx(float dp) {
    return (int) (dp * appContext.getResources().getDisplayMetrics().density + 0.5f);
  }

  /**
   * Builds a non-cancelable, indeterminate spinner sized 240 x 70 dp; the final cancel leaves it
   * dismissed until onPageStarted shows it.
   */
  private ProgressDialog createLoadingDialog(Context context) {
    ProgressDialog dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    dialog.setMessage("请稍后...");
    dialog.setIndeterminate(true);
    dialog.setCancelable(false);
    DeviceUtils.showFullScreenDialog(dialog);
    Window window = dialog.getWindow();
    if (window != null) {
      WindowManager.LayoutParams layoutParams = window.getAttributes();
      layoutParams.width = DeviceUtils.dpToPx(context, 240f);
      layoutParams.height = DeviceUtils.dpToPx(context, 70f);
      window.setAttributes(layoutParams);
    }
    dialog.cancel();
    return dialog;
  }

  private void addCloseButton() {
    closeButton = new ImageView(appContext);
    Drawable icon = ResourceManager.getInstance(appContext).getDrawable("close.png");
    closeButton.setImageDrawable(icon);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Goes through the normal two-step close, so the close callback still fires.
        close();
      }
    });
    // A 20 dp square placed 10 dp from the top and from the right of the real display width: at
    // 1080 px and density 3, the left margin is 1080 - 90 = 990 and the 60 px button ends 30 px
    // (10 dp) from the edge.
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dpToPx(20), dpToPx(20));
    layoutParams.leftMargin = getScreenWidth() - dpToPx(30);
    layoutParams.topMargin = dpToPx(10);
    webView.addView(closeButton, layoutParams);
  }

  private void hideLoadingDialog() {
    if (loadingDialog != null) {
      loadingDialog.cancel();
    }
  }

  private Display getDisplay() {
    WindowManager wm = (WindowManager) appContext.getApplicationContext()
        .getSystemService(Context.WINDOW_SERVICE);
    return wm.getDefaultDisplay();
  }

  private IMidPageLoadCallback createPageLoadCallback() {
    return new IMidPageLoadCallback() {
      @Override
      public void onPageFinished(String url) {
        // While the flag is set, the next finished page (normally the empty one loaded by close)
        // completes the close, after a 100 ms pause.
        if (closing) {
          try {
            Thread.sleep(100);
          } catch (Exception e) {
            e.printStackTrace();
          }
          webView.close();
          closing = false;
          if (closeCallback != null) {
            closeCallback.onClose();
          }
        }
        // Runs for every finished page, including the close page, so the spinner from
        // onPageStarted is dismissed.
        hideLoadingDialog();
      }

      @Override
      public void onPageStarted(String url, Bitmap favicon) {
        showLoadingDialog();
      }

      @Override
      public void onReceivedError(int errorCode, String description, String failingUrl) {

      }

      @Override
      public void onOpenApp(boolean ret, String url) {

      }
    };
  }

  /**
   * The real size includes areas such as the system bars, so it can exceed the app window's usable
   * size.
   */
  private Point getRealSize() {
    Point size = new Point();
    getDisplay().getRealSize(size);
    return size;
  }

  private int getScreenWidth() {
    return getRealSize().x;
  }

  private void showLoadingDialog() {
    if (loadingDialog != null) {
      loadingDialog.show();
    }
  }

  @Override
  public void close() {
    if (webView == null) {
      return;
    }
    closing = true;
    // The web view is not closed here; closing waits for this empty page's onPageFinished.
    webView.loadData(null, "", "text/html", "utf-8");
  }

  @Override
  public final Context getContext() {
    return appContext;
  }

  @Override
  public void getForumMsgCount(String example, IMidForumMsgCountCallback callback) {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (webView == null) {
      return;
    }
    webView.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void open(String example) {
    // The subclass's getForumUrl decides the address; the argument is passed to it unchanged.
    webView.loadUrl(getForumUrl(example));
  }

  @Override
  public void setBackgroundColor(int color) {
    if (webView == null) {
      return;
    }
    webView.setBackgroundColor(color);
  }

  @Override
  public void setCloseButton() {
    // Adds the button only once; later calls do nothing.
    if (closeButton == null) {
      addCloseButton();
    }
  }

  @Override
  public void setCloseCallback(IMidForumClose callback) {
    // Replaces any earlier callback; a null value means nothing is notified on close.
    closeCallback = callback;
  }

  @Override
  public void setFullScreen() {
    if (webView == null) {
      return;
    }
    // Covers the whole real display from the top-left corner.
    Point size = getRealSize();
    int x = size.x;
    int y = size.y;
    webView.setWebViewRect(0, 0, x, y);
  }

  @Override
  public void setRect(int x, int y, int width, int height) {
    if (webView == null) {
      return;
    }
    // The four values are passed to the web view unchanged.
    webView.setWebViewRect(x, y, width, height);
  }

  @Override
  public void share(String example, String exampler, IMidForumShareCallback callback) {

  }

}
