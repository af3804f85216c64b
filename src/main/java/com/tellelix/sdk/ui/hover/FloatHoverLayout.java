/*
 * A floating cat icon lives in its own window over an Activity, with two tray menus that slide
 * open beside it. The constructor adds the right menu, the icon and the left menu as children, in
 * that order, then adds the layout to the WindowManager and hides it. show() displays the icon and
 * starts a 3-second fold timer. Dragging the icon moves the window, and releasing it snaps the
 * window to the nearer side edge, stored in dockSide. A tap animates the dock side's menu open or
 * shut, and the animator callbacks flip expanded, resize the window and restart the timer.
 */
package com.tellelix.sdk.ui.hover;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellelix.api.ConfigApi;
import com.tellelix.common.MidCountDownTimer;
import com.tellelix.common.ResourceManager;
import com.tellelix.log.MidLog;
import com.tellelix.sdk.dialog.ThemeHelper;

/**
 * 通用浮窗控制布局
 */
public class FloatHoverLayout extends LinearLayout implements Animator.AnimatorListener {

    /** 托盘宽度 */
    private final int expandedWidth;
    /** 托盘隐藏边距 */
    private final int hiddenMargin;
    /** 托盘状态 */
    private boolean expanded;

    /** 悬浮窗参数 */
    private final WindowManager.LayoutParams windowParams;
    /**
     * Comes from the passed Context and is used for every addView and updateViewLayout on this
     * layout's own window.
     */
    private final WindowManager windowManager;

    /** 左侧托盘 */
    private MidHoverMenu leftMenu;
    /** 右侧托盘 */
    private MidHoverMenu rightMenu;
    /** 悬浮球 */
    private CatIconView catView;
    /** 悬浮球布局 */
    private LinearLayout.LayoutParams catLayoutParams;

    /** 缩回悬浮球定时器 */
    private MidCountDownTimer foldTimer;
    /** 缩回悬浮球定时器回调 */
    private final MidCountDownTimer.CountDownListener foldTimerListener;

    /** 底部偏移 */
    private final int bottomOffset;
    /** 屏幕宽度 */
    private final int screenWidth;
    /** 屏幕高度 */
    private final int screenHeight;
    /** 动画进行中 */
    private boolean animating;
    /** 按下时的 x 坐标 */
    private float touchDownX;
    /** 按下时的 y 坐标 */
    private float touchDownY;
    /** 拖拽 */
    private boolean dragging;
    /** 触摸原始 x坐标 */
    private float touchRawX;
    /** 触摸原始 y坐标 */
    private float touchRawY;

    /** sdk 资源对象 */
    protected final ResourceManager resourceManager;

    /**
     * Child index drawn last by getChildDrawingOrder. It starts at 0 and is set to the icon's
     * index when bringChildToFront runs.
     */
    private int drawingOrderIndex;
    /**
     * Side the window is docked to: 0 is the left edge (x = 0) and 1 is the right edge. It picks
     * which menu animates and which half-hidden icon is shown.
     */
    private int dockSide = 0;

    /** 是否存在小游戏地址 */
    private final boolean hasMiniGamesUrl;

    /**
     * The Context must be an Activity, because the display metrics are read through the Activity
     * cast below.
     */
    public FloatHoverLayout(Context context) {
        super(context);
        hasMiniGamesUrl = !TextUtils.isEmpty(ConfigApi.getMidConfig().miniGamesUrl);
        // Each tick either collapses an open tray through expand(), or stops the timer and shrinks
        // the closed icon to the sliver for the current dock side. An open tray's tick doesn't
        // cancel the timer, so the animating guard in expand() keeps later ticks from toggling
        // mid-animation.
        foldTimerListener = new MidCountDownTimer.CountDownListener() {
            public void onTick(long millisUntilFinished) {
                MidLog.d("hiver fold dowm timer: millisleft: " + millisUntilFinished);
                if (expanded) {
                    FloatHoverLayout.this.expand();
                } else {
                    FloatHoverLayout.this.cancelFoldTimer();
                    setCatState(dockSide);
                }
            }

            public void onFinish() {
            }
            
            public void onCancel() {
            }
        };
        // Tray width grows by 45dp when a mini-games URL is configured, which suggests room for
        // one more item.
        expandedWidth = ThemeHelper.dpToPx(getContext(), hasMiniGamesUrl ? 275.0F : 230.0F);
        // Negative margin applied to the open menu, so it slides 24dp under the icon's edge.
        hiddenMargin = -ThemeHelper.dpToPx(getContext(), 24.0F);
        expanded = false;
        animating = false;
        // Only the children draw. Enabling a custom drawing order lets getChildDrawingOrder draw
        // the icon above the overlapping menus.
        setWillNotDraw(true);
        setChildrenDrawingOrderEnabled(true);
        
        resourceManager = ResourceManager.getInstance(context);
        setOrientation(HORIZONTAL);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel size picked by density bucket, used as the bottom-dock offset and as the basis of
        // the drag threshold.
        bottomOffset = iconSizeForDpi(dm.densityDpi);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        windowParams = new WindowManager.LayoutParams();
        // The window uses top-left gravity, so x and y below are pixel offsets from the screen's
        // top-left corner.
        windowParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        windowParams.format = PixelFormat.RGBA_8888;
        // FLAG_WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE to dispatchTouchEvent. NOT_TOUCH_MODAL
        // and NOT_FOCUSABLE let touches and keys elsewhere reach the Activity.
        windowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.x = 0;
        windowParams.y = ThemeHelper.dpToPx(context, 80.0F);
        windowParams.width = ThemeHelper.dpToPx(context, 61.0F);
        windowParams.height = ThemeHelper.dpToPx(context, 61.0F);
        // Insertion order fixes child indexes: right menu 0, icon 1, left menu 2. The horizontal
        // layout therefore puts the right menu left of the icon and the left menu to its right.
        initRightMenu();
        initCatView();
        initLeftMenu();
        // This goes through the overridden bringChildToFront. It only changes drawing order, so
        // the icon keeps its layout slot between the menus.
        catView.bringToFront();
        windowManager.addView(this, windowParams);
        hide();
    }

    /**
     * Returns pixels, not dp. For example, a 320dpi screen gives 96.
     */
    private int iconSizeForDpi(int densityDpi) {
        if (densityDpi <= 120) return 36;
        if (densityDpi <= 160) return 48;
        if (densityDpi <= 240) return 72;
        if (densityDpi <= 320) return 96;
        return 108;
    }

    /**
     * States 0 and 1 shrink the window and icon to a 23dp sliver showing the side-facing image,
     * and 5 restores the full 61dp icon. Any other value does nothing. Every handled state also
     * zeroes both menus and clears expanded without animating.
     */
    private void setCatState(int state) {
        String imageName;
        switch (state) {
        case 1:
            windowParams.width = ThemeHelper.dpToPx(getContext(), 23.0F);
            catLayoutParams.width = ThemeHelper.dpToPx(getContext(), 23.0F);
            imageName = "cat_right.png";
            break;
        case 0:
            windowParams.width = ThemeHelper.dpToPx(getContext(), 23.0F);
            catLayoutParams.width = ThemeHelper.dpToPx(getContext(), 23.0F);
            imageName = "cat_left.png";
            break;
        case 5:
            windowParams.width = ThemeHelper.dpToPx(getContext(), 61.0F);
            catLayoutParams.width = ThemeHelper.dpToPx(getContext(), 61.0F);
            imageName = "cat.png";
            break;
        default:
            return;
        }
        leftMenu.setWidth(0);
        leftMenu.setMarginLeft(0);
        rightMenu.setWidth(0);
        rightMenu.setMarginRight(0);
        expanded = false;
        catView.setLayoutParams(catLayoutParams);
        catView.setCatImage(imageName);
        windowManager.updateViewLayout(this, windowParams);
    }

    /**
     * Only docks 0 and 1 set x and tell the icon its side for red-dot placement. Docks 3 and 4
     * change only y.
     */
    private void positionWindow(final int dock) {
        switch (dock) {
        case 0:
            windowParams.x = 0;
            this.catView.setSide(dock);
            break;
        case 1:
            windowParams.x = screenWidth;
            this.catView.setSide(dock);
            break;
        case 3:
            windowParams.y = 0;
            break;
        case 4:
            windowParams.y = screenHeight - bottomOffset;
            break;
        default:
            break;
        }
        windowManager.updateViewLayout(this, windowParams);
    }

    private LinearLayout.LayoutParams getRootFloatViewLayoutParams() {
        // Menus start at zero width and take their width only from the animations or setCatState.
        LinearLayout.LayoutParams result = new LinearLayout.LayoutParams(0, ThemeHelper.dpToPx(getContext(), 61.0F));
        return result;
    }

    private void snapToEdge() {
        final int[] location = new int[2];
        getLocationOnScreen(location);
        // Compares the window's left edge with the spot where a centred window would start, which
        // amounts to asking which half holds the window's centre. With a 1080px screen and a 183px
        // window the cut is 540 - 91 = 449, so x = 400 docks left.
        if (location[0] < screenWidth / 2 - getWidth() / 2) {
            positionWindow(0);
            dockSide = 0;
        } else {
            positionWindow(1);
            dockSide = 1;
        }
        // After snapping, the full icon shows until the fold timer shrinks it.
        this.setCatState(5);
        restartFoldTimer();
    }

    private void collapseAnimation() {
        // Reverse of expandAnimation: width goes from expandedWidth to 0 and the margin from
        // hiddenMargin back to 0.
        Keyframe k1 = Keyframe.ofInt(0.0f, expandedWidth);
        Keyframe k2 = Keyframe.ofInt(1.0f, 0);
        Keyframe k3 = Keyframe.ofInt(0.0f, hiddenMargin);
        Keyframe k4 = Keyframe.ofInt(1.0f, 0);
        PropertyValuesHolder pvhW = PropertyValuesHolder.ofKeyframe("width", k1, k2);
        PropertyValuesHolder pvhM;
        if (dockSide == 0) {
            pvhM = PropertyValuesHolder.ofKeyframe("marginLeft", k3, k4);
        } else {
            pvhM = PropertyValuesHolder.ofKeyframe("marginRight", k3, k4);
        }
        // ObjectAnimator finds setWidth, setMarginLeft and setMarginRight on MidHoverMenu by
        // property name, so renaming those setters breaks both animations.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(dockSide == 0 ? leftMenu : rightMenu, pvhW, pvhM);
        animator.addListener(this);
        animator.start();
    }

    private void restartFoldTimer() {
        // Cancelling first ensures only one timer is live. Each restart gives a fresh 3000 ms.
        cancelFoldTimer();
        foldTimer = new MidCountDownTimer(3000L, foldTimerListener);
        foldTimer.start();
    }

    private void expandAnimation() {
        Keyframe k1 = Keyframe.ofInt(0.0f, 0);
        Keyframe k2 = Keyframe.ofInt(1.0f, expandedWidth);
        Keyframe k3 = Keyframe.ofInt(0.0f, 0);
        Keyframe k4 = Keyframe.ofInt(1.0f, hiddenMargin);
        PropertyValuesHolder pvhW = PropertyValuesHolder.ofKeyframe("width", k1, k2);
        PropertyValuesHolder pvhM;
        if (dockSide == 0) {
            // The window must widen before the menu grows. Docked left it is fixed at
            // expandedWidth + 61 - 24 dp: 275 + 61 - 24 = 312, or 230 + 61 - 24 = 267.
            windowParams.width = ThemeHelper.dpToPx(getContext(),  hasMiniGamesUrl ? 312.0F : 267.0F);
            pvhM = PropertyValuesHolder.ofKeyframe("marginLeft", k3, k4);
        } else {
            pvhM = PropertyValuesHolder.ofKeyframe("marginRight", k3, k4);
            // Docked right, the window wraps its content as the right menu grows.
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        windowManager.updateViewLayout(this, windowParams);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(dockSide == 0 ? leftMenu : rightMenu, pvhW, pvhM);
        animator.addListener(this);
        animator.start();
    }

    private void initRightMenu() {
        rightMenu = MidHoverMenu.createRightMenu(getContext(), this, expandedWidth);
        LinearLayout.LayoutParams params = getRootFloatViewLayoutParams();
        params.rightMargin = 0;
        addView(rightMenu, params);
    }

    private void initCatView() {
        catView = new CatIconView(getContext());
        catLayoutParams = new LinearLayout.LayoutParams(ThemeHelper.dpToPx(getContext(), 61.0F), ThemeHelper.dpToPx(getContext(), 61.0F));
        this.addView(catView, catLayoutParams);
    }

    private void initLeftMenu() {
        LinearLayout.LayoutParams params = getRootFloatViewLayoutParams();
        params.leftMargin = 0;
        leftMenu = MidHoverMenu.createLeftMenu(getContext(), this);
        addView(leftMenu, params);
    }

    private void moveWindowToTouch() {
        // Subtracting the down offset inside the icon keeps the touched point under the finger.
        windowParams.x = (int) (touchRawX - touchDownX);
        // Also lifts the window by 1/25 of the screen height. For example, rawY 900, downY 30 and
        // height 2000 give y = 900 - 30 - 80 = 790.
        windowParams.y = (int) (touchRawY - touchDownY - screenHeight / 25);
        windowManager.updateViewLayout(this, windowParams);
    }

    @Override
    protected int getChildDrawingOrder(final int childCount, final int i) {
        // With no index set, each child draws in its natural order, clamped to the last index.
        if (drawingOrderIndex == -1) return (childCount > i) ? i : childCount - 1;
        // Swaps the chosen child with the last one, clamping an out-of-range index to childCount -
        // 1. With 3 children and index 1, draw order 0, 1, 2 maps to children 0, 2, 1, so the icon
        // draws last.
        return (i == childCount - 1) ? (drawingOrderIndex > childCount - 1 ? drawingOrderIndex = childCount - 1 : drawingOrderIndex) : ((i == drawingOrderIndex) ? childCount - 1 : ((childCount > i) ? i : childCount - 1));
    }

    @Override
    public void bringChildToFront(final View child) {
        // Children are not reordered, because super is never called. Only the drawing index
        // changes, and an unknown child (-1) skips the redraw.
        if ((this.drawingOrderIndex = this.indexOfChild(child)) != -1) {
            postInvalidate();
        }
    }

    /**
     * 展开托盘，如果当前是展开的就关闭托盘
     */
    protected void expand() {
        // Taps are ignored while a tray animation runs.
        MidLog.d("hover click expand isAnimation:" + animating);
        if (animating) return;
        MidLog.d("hover click expand isExpand:" + expanded);
        // Before opening, menu items are refreshed and a shrunken edge sliver is restored to the
        // full 61dp icon, because the tray expects the full icon.
        if (!expanded) {
            leftMenu.updateItem();
            rightMenu.updateItem();
            catLayoutParams.width = ThemeHelper.dpToPx(getContext(), 61.0F);
            catView.setLayoutParams(catLayoutParams);
            catView.setCatImage("cat.png");
        }
        toggle();
    }

    // 切换状态
    public void toggle() {
        MidLog.d("hover toggle isAnimation:" + animating);
        if (animating) return;
        MidLog.d("hover toggle isExpand:" + expanded);
        if (expanded) {
            // Unlike expand(), this path skips the item refresh and the icon restore.
            collapseAnimation();
        } else {
            expandAnimation();
        }
    }

    // 展示菜单
    public void show() {
        // isShown is also false when an ancestor is hidden, in which case the full icon is
        // restored and the fold timer restarts.
        if (isShown()) return;
        setVisibility(View.VISIBLE);
        setCatState(5);
        restartFoldTimer();
    }

    // 隐藏菜单
    public void hide() {
        setVisibility(View.GONE);
    }
    
    public void showRedDots() {
        if (catView != null)
            catView.setRedDotVisible(true);
        if (leftMenu != null)
            leftMenu.showCusItemRedDot();
        if (rightMenu != null)
            rightMenu.showCusItemRedDot();
     }
    
    public void hideRedDots() {
        if (catView != null)
            catView.setRedDotVisible(false);
        if (leftMenu != null)
            leftMenu.hideCusItemRedDot();
        if (rightMenu != null)
            rightMenu.hideCusItemRedDot();
    }

    /**
     * Synchronized, like setCatImage, and safe to call when no timer exists.
     */
    protected synchronized void cancelFoldTimer() {
        if (foldTimer != null) {
            foldTimer.cancel();
            foldTimer = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // A touch outside the window closes an open tray.
            if (expanded) expand();
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Down and move stop the timer so the icon doesn't fold mid-gesture. Drag end or
            // animation end starts it again.
            cancelFoldTimer();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // expanded flips only once an animation completes, so a cancelled or unfinished animation
        // leaves it unchanged.
        animating = false;
        expanded = !expanded;
        if (!expanded) {
            // A closed tray no longer needs the widened window, so the window returns to the 61dp
            // icon size.
            windowParams.width = ThemeHelper.dpToPx(getContext(), 61.0F);
            windowManager.updateViewLayout(this, windowParams);
        }
        // After opening, this timer later closes the tray. After closing, it later shrinks the
        // icon to the edge.
        restartFoldTimer();
    }

    @Override
    public void onAnimationRepeat(final Animator animation) {
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        // Set here rather than in toggle, so the guard holds from the animator's start callback
        // onward.
        animating = true;
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // Click listeners go to the two menus, not to this layout. The icon keeps its own listener
        // for toggling.
        leftMenu.setOnClickListener(l);
        rightMenu.setOnClickListener(l);
    }

    /**
     * Icon view that handles its own drag and tap gestures on the outer layout's window and draws
     * an optional red dot.
     */
    private class CatIconView extends ImageView implements OnClickListener {
        private int side;
        private boolean redDotVisible;
        private String catImageName;
        private final Paint paint;
        private final float dotRadius;

        public CatIconView(Context context) {
            super(context);
            side = 0;
            redDotVisible = false;
            paint = new Paint();
            dotRadius = ThemeHelper.dpToPx(getContext(), 4.0F);
            setCatImage("cat.png");
            setOnClickListener(this);
        }

        /**
         * Only a real drag snaps to an edge. Both down offsets are reset after each gesture.
         */
        private void onDragEnd() {
            if (dragging) {
                snapToEdge();
            }
            dragging = false;
            touchDownX = touchDownY = 0;
        }

        private void recordTouchDown(MotionEvent event) {
            touchDownX = event.getX();
            touchDownY = event.getY();
        }

        private void onDragMove(MotionEvent event) {
            if (dragging) {
                // 如果已可以拖动
                moveWindowToTouch();
            } else {
                // 判断是否足够移动距离，避免拖动歧义
                if (Math.abs(touchDownX - event.getX()) > bottomOffset / 3.0 || Math.abs(touchDownY - event.getY()) > bottomOffset / 3.0) {
                    moveWindowToTouch();
                    // Restoring the full icon also closes an open tray at once, without animation.
                    setCatState(5);
                } else {
                    return;
                }
            }
            dragging = true;
        }

        public void setSide(int side) {
            this.side = side;
        }

        /**
         * Empty names are ignored, so the current image stays.
         */
        public synchronized void setCatImage(String name) {
            if (TextUtils.isEmpty(name)) return;
            catImageName = name;
            super.setImageDrawable(resourceManager.getDrawable(name));
            invalidate();
        }

        public void setRedDotVisible(boolean visible) {
            redDotVisible = visible;
            // Setting the same image again triggers an invalidate, so draw adds or removes the
            // dot.
            setCatImage(catImageName);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (redDotVisible) {
                float height = getHeight();
                paint.setColor(Color.RED);
                if (side == 0) {
                    // Dot near the top-right corner when docked left. With width and height 183
                    // and radius 12, the centre is (161.25, 33.75).
                    canvas.drawCircle(getWidth() - height / 4 + 2 * dotRadius, height / 4 - dotRadius, dotRadius, paint);
                } else {
                    // Mirrored near the top-left corner for the right dock. With the same numbers,
                    // x = 45.75 - 24 = 21.75.
                    canvas.drawCircle(height / 4 - 2 * dotRadius, height / 4 - dotRadius, dotRadius, paint);
                }
            }
        }

        @Override
        public void onClick(View v) {
            MidLog.d("hover click s expand");
            expand();
        }

        @Override
        public boolean onTouchEvent(final MotionEvent ev) {
            // Raw coordinates are stored for every action first, so moveWindowToTouch always uses
            // the current finger position.
            touchRawX = ev.getRawX();
            touchRawY = ev.getRawY();
            switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                onDragEnd();
                break;
            case MotionEvent.ACTION_DOWN:
                recordTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                onDragMove(ev);
                break;
            default:
                break;
            }
            // Passing to super keeps ImageView's click detection, which routes taps to onClick.
            return super.onTouchEvent(ev);
        }

    }

}
