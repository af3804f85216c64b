/*
 * Builds the expanded hover-ball menu: a row of five HoverItemButtons drawn over a three-part
 * background made of a gap piece, a stretched centre and a semicircle, mirrored for left or right
 * placement. Widths grow by 45 dp when the config has a mini-games URL. createLeftMenu and
 * createRightMenu both go through createMenu, which builds the buttons. setOnClickListener wires
 * every button, so it must come after creation. A click on an item cancels the host's fold timer,
 * expands the host, then forwards the click to the outer listener.
 */
package com.tellelix.sdk.ui.hover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tellelix.api.ConfigApi;
import com.tellelix.common.MidCache;
import com.tellelix.common.ResourceManager;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.dialog.ThemeHelper;
import com.tellelix.sdk.ui.action.ActionRegistry;
import com.tellelix.sdk.ui.action.MenuRouter;

public class MidHoverMenu extends LinearLayout {
	
	/**
	 * Fixed at construction from the mini-games URL, and used only to pick widths.
	 */
	private final boolean isMiniGame;
	
	private final int deviation;// 偏差
	private final int menuWidth;// 菜单宽度
	private final int menuHeight;// 菜单高度
	
	private final int btnRootWidth;// 按钮盒子最大宽度
	
	private final int gapWidth;// 两边中间空隙宽度
	private final int semicircleWidth;// 两边半圆宽度
	
	private final float gapWidthRatio;// 两边中间空隙宽度占菜单宽度的比例
	private final float semicircleWidthRatio;// 两边半圆宽度占菜单宽度的比例
	
	/**
	 * Host layout; it supplies the resource manager for the items and receives cancelFoldTimer and
	 * expand on clicks.
	 */
	private final FloatHoverLayout hoverView;
	
	private OnClickListener clickListener;
	
	/**
	 * Margin params are cached lazily once the view has layout params of that kind.
	 */
	private ViewGroup.MarginLayoutParams marginVglp;
	
	/**
	 * Picks which background pieces go on which side; set by createMenu.
	 */
	private boolean isLeft = false;
	
	private HoverItemButton cusItemButton;
	private HoverItemButton safeItemButton;
	private HoverItemButton forumItemButton;
	private HoverItemButton realNameItemButton;
	private HoverItemButton miniGameButton;
	
	private MidHoverMenu(Context context, FloatHoverLayout hoverView) {
		super(context);
		isMiniGame = !TextUtils.isEmpty(ConfigApi.getMidConfig().miniGamesUrl);
		deviation = ThemeHelper.dpToPx(getContext(), 29);
		menuWidth = ThemeHelper.dpToPx(getContext(), isMiniGame ? 275 : 230);
		menuHeight = ThemeHelper.dpToPx(getContext(), 61);
		
		btnRootWidth = ThemeHelper.dpToPx(getContext(), isMiniGame ? 225 : 180);
		
		// Side pieces are sized from the menu height; with a 61 px height, gap = 3477 / 122 = 28
		// and semicircle = 3782 / 122 = 31 after integer division.
		gapWidth = menuHeight * 57 / 122;
		semicircleWidth = menuHeight * 62 / 122;
		
		// The ratios let draw rescale the side pieces when the laid-out width differs from
		// menuWidth.
		gapWidthRatio = (float) gapWidth / menuWidth;
		semicircleWidthRatio = (float) semicircleWidth / menuWidth;
		
		// ViewGroups default to not drawing themselves, which lets the framework skip draw;
		// clearing the flag keeps the background painting in draw.
		setWillNotDraw(false);
		this.hoverView = hoverView;
	}
	
	
	private void checkMarginLayoutParams() {
		// Only a successful lookup is cached; if the params are not margin params, later calls try
		// again.
		if (marginVglp == null) {
			ViewGroup.LayoutParams vglp = getLayoutParams();
			if (vglp instanceof ViewGroup.MarginLayoutParams) {
				marginVglp = (ViewGroup.MarginLayoutParams) vglp;
			}
		}
	}
	
	
	/**
	 * The addView order sets the left-to-right order; all five buttons are added whatever
	 * isMiniGame is, and only the box width changes.
	 */
	private LinearLayout createImageButton() {
		LinearLayout rootLayout = new LinearLayout(getContext());
		LayoutParams layoutParams = new LayoutParams(btnRootWidth, menuHeight);
		safeItemButton = createItemButton("safe_r.png", "安全管理", MenuRouter.registerSecurityRoute());
		// The customer-service id starts at 0 and is replaced in updateItem once login info is
		// cached.
		cusItemButton = createItemButton("customer_service.png", "客服", 0);
		forumItemButton = createItemButton("forum.png", "社区", ActionRegistry.registerCommunityApp());
		realNameItemButton = createItemButton("already_real_name.png", "实名认证", MenuRouter.registerRealNameRoute());
		miniGameButton = createItemButton("mini_game.png", "寻宝", ActionRegistry.registerMiniGame());
		rootLayout.addView(safeItemButton);
		rootLayout.addView(cusItemButton);
		rootLayout.addView(forumItemButton);
		rootLayout.addView(realNameItemButton);
		rootLayout.addView(miniGameButton);
		rootLayout.setGravity(Gravity.CENTER_VERTICAL);
		rootLayout.setLayoutParams(layoutParams);
		return rootLayout;
	}
	
	/**
	 * The id from the registry or router becomes the view id, so the outer listener can tell items
	 * apart with v.getId().
	 */
	private HoverItemButton createItemButton(String iconName, String text, int id) {
		HoverItemButton imageButton = new HoverItemButton(getContext(), hoverView.resourceManager);
		imageButton.setIcon(iconName);
		imageButton.setText(text);
		imageButton.setId(id);
		return imageButton;
	}
	
	
	public static MidHoverMenu createLeftMenu(Context context, FloatHoverLayout hoverView) {
		return createMenu(context, hoverView, ThemeHelper.dpToPx(context, 29));
	}
	
	
	private static MidHoverMenu createMenu(Context context, FloatHoverLayout hoverView, int marginLeftOrRight) {
		MidHoverMenu hoverMenu = new MidHoverMenu(context, hoverView);
		// Left placement is detected only by the margin equalling the 29 dp deviation that
		// createLeftMenu passes.
		if (marginLeftOrRight == hoverMenu.deviation) {
			hoverMenu.isLeft = true;
		}
		LinearLayout imageButton = hoverMenu.createImageButton();
		LayoutParams layoutParams = (LayoutParams) imageButton.getLayoutParams();
		layoutParams.leftMargin = marginLeftOrRight;
		hoverMenu.addView(imageButton);
		return hoverMenu;
	}
	
	
	public static MidHoverMenu createRightMenu(Context context, FloatHoverLayout hoverView, int rightPx) {
		// The button box is placed against rightPx: for example, rightPx 400 with a 180 px box and
		// a 29 px deviation gives a 191 px left margin.
		return createMenu(context, hoverView, rightPx - ThemeHelper.dpToPx(context, TextUtils.isEmpty(ConfigApi.getMidConfig().miniGamesUrl) ? 180 : 225) - ThemeHelper.dpToPx(context, 29));
	}
	
	@Override
	public void draw(Canvas canvas) {
		// A left menu shows the gap piece at its left edge and the semicircle at its right; a
		// right menu shows the reverse.
		Drawable left = ResourceManager.getInstance(getContext()).getDrawable(isLeft ? "hover_bg_left_gap.png" : "hover_bg_right_semicircle.png");
		Drawable right = ResourceManager.getInstance(getContext()).getDrawable(isLeft ? "hover_bg_left_semicircle.png" : "hover_bg_right_gap.png");
		Drawable center = ResourceManager.getInstance(getContext()).getDrawable("hover_bg_center.png");
		int width = getRight() - getLeft();
		int left_right = (isLeft ? gapWidth : semicircleWidth);
		// For example, a width of 200 with a 28/230 ratio gives a 24 px left piece.
		if (width != menuWidth) {
			left_right = (int) (width * (isLeft ? gapWidthRatio : semicircleWidthRatio));
		}
		left.setBounds(0, 0, left_right, menuHeight);
		
		int l_r = menuWidth - (isLeft ? semicircleWidth : gapWidth);
		if (width != menuWidth) {
			l_r = width - (int) (width * (isLeft ? semicircleWidthRatio : gapWidthRatio));
		}
		right.setBounds(l_r, 0, width, menuHeight);
		
		// The centre piece fills whatever lies between the two side pieces.
		center.setBounds(left_right, 0, l_r, menuHeight);
		
		left.draw(canvas);
		right.draw(canvas);
		center.draw(canvas);
		// The background is drawn before super.draw so the buttons paint on top of it.
		super.draw(canvas);
	}
	
	public void hideCusItemRedDot() {
		if (cusItemButton != null) {
			cusItemButton.hideRedDot();
		}
	}
	
	public void setMarginLeft(int margin) {
		checkMarginLayoutParams();
		if (marginVglp != null) {
			marginVglp.leftMargin = margin;
		}
	}
	
	public void setMarginRight(int margin) {
		checkMarginLayoutParams();
		if (marginVglp != null) {
			marginVglp.rightMargin = margin;
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		this.clickListener = l;
		cusItemButton.setOnClickListener(itemClickListener);
		safeItemButton.setOnClickListener(itemClickListener);
		forumItemButton.setOnClickListener(itemClickListener);
		realNameItemButton.setOnClickListener(itemClickListener);
		miniGameButton.setOnClickListener(itemClickListener);
	}
	
	private final OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hoverView.cancelFoldTimer();
			hoverView.expand();
			if (MidHoverMenu.this.clickListener != null) {
				MidHoverMenu.this.clickListener.onClick(v);
			}
		}
	};
	
	/**
	 * Does nothing while the view has no layout params.
	 */
	public void setWidth(int width) {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = width;
			setLayoutParams(layoutParams);
		}
	}
	
	public void showCusItemRedDot() {
		if (cusItemButton != null) {
			cusItemButton.showRedDot();
		}
	}
	
	public void updateItem() {
		if (realNameItemButton != null) {
			// The verified icon shows only when the cached result has hasIdAuth equal to 1; a
			// missing cache entry shows the unverified icon.
			MidRealNameResult result = MidCache.getCache("mid_real_name_info", MidRealNameResult.class);
			realNameItemButton.setIcon(result != null && result.hasIdAuth == 1 ? "already_real_name.png" : "no_real_name.png");
		}
		MidLoginInfo loginInfo = MidCache.getCache("mid_login_info", MidLoginInfo.class);
		// Without cached login info, the customer-service id keeps its previous value.
		if (loginInfo == null) {
			return;
		}
		if (cusItemButton != null) {
			// An empty qq field picks the registry's customer-service action; otherwise the
			// router's customer-service route is used.
			cusItemButton.setId(TextUtils.isEmpty(loginInfo.qq) ? ActionRegistry.registerCustomerService() : MenuRouter.registerCustomerServiceRoute());
		}
	}
	
}
