/*
 * A bordered horizontal input row holds an optional left icon, an EditText that takes the
 * remaining width, and at the right either an icon or a text button. Callers chain the with...
 * methods to configure the parts, then call build() once, which adds them as children in that
 * order. The right icon either toggles password visibility or opens a popup listing the items,
 * each row with select and delete controls, and it reports choices to a SelectionListener. A right
 * button can run a 30-second countdown that disables it and rewrites its label until the countdown
 * ends.
 */
package com.tellelix.sdk.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tellelix.common.DeviceUtils;
import com.tellelix.common.MidCountDownTimer;
import com.tellelix.common.ResourceManager;
import com.tellelix.log.MidLog;
import com.tellelix.sdk.util.ChineseCharRemover;

public class DropDownInput extends LinearLayout {

	/**
	 * 右边按钮计时器 
	 */
	private MidCountDownTimer countdown;
	/**
	 * Kept across restarts of startCountdown, so the label from before the first countdown
	 * survives.
	 */
	private CountdownListener countdownListener;

	private ImageView leftIcon;
	private EditText editText;
	/**
	 * A single slot for the right icon. Whichever of withPasswordToggle or withDropDown runs first
	 * fills it, and later calls of either, or of withRightButton, then change nothing.
	 */
	private ImageView arrowIcon;
	private TextView rightButton;
	/**
	 * The popup's rows, each shown by toString(); setDropDownList replaces them.
	 */
	private Object[] items;
	private LayoutParams leftIconParams;
	/**
	 * Built lazily on the first tap of the drop-down icon and reused after that.
	 */
	private PopupWindow popup;
	/**
	 * Set only by withDropDown. itemListener calls it without a null check, so it must be non-null
	 * by the time the popup can show.
	 */
	private SelectionListener callback;
	private LinearLayout dropDownList;

	private final View.OnClickListener clickListener;
	private final DropDownItem.ItemListener itemListener;

	public DropDownInput(Context context) {
		super(context);

		/* init layout */
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setBackground(createBackground(Color.WHITE,0xffdedede,1,5));
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);

		/* init inner view */
		this.editText = new EditText(context);
		this.editText.setBackgroundColor(Color.TRANSPARENT);
		this.editText.setHintTextColor(0xffC9C9C9);
		this.editText.setTextColor(0xff333333);
		this.editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		this.editText.setGravity(Gravity.CENTER_VERTICAL);
		this.editText.setInputType(InputType.TYPE_CLASS_TEXT);

		/* init listener */
		this.clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int id = view.getId();
				switch (id) {
					case 1879048194: // 密码可见切换图标
						togglePasswordVisibility();
						break;
					case 1879048193: // 下拉记录图标
						showRecordWindow();
						break;
					// Any other id is only logged.
					default:
						MidLog.d("MidInput:undefined with id '" + view.getId() + "'");
						break;
				}
			}
		};
		this.itemListener = new DropDownItem.ItemListener() {
			@Override
			public void onDelete(DropDownItem item) {
				// Only the row view is removed; items still holds its text, so a later
				// setDropDownList brings it back. The callback is told which text was removed.
				if(dropDownList != null) {
					dropDownList.removeView(item);
					dropDownList.requestLayout();
				}
				DropDownInput.this.callback.onRemoved(item.getText());
			}
			@Override
			public void onSelect(DropDownItem item) {
				if(editText!=null) editText.setText(item.getText());
				// Dismissing runs the popup's dismiss listener, which restores the down arrow,
				// before the callback sees the chosen text.
				if(popup!=null) popup.dismiss();
				DropDownInput.this.callback.onSelected(item.getText());
			}
		};
	}

	/**
	 * The stroke width is given in dp and converted to pixels, while the corner radius goes to
	 * GradientDrawable as raw pixels. For example, (WHITE, 0xffdedede, 1, 5) gives a 1 dp border
	 * in the stroke color with 5 px corners.
	 */
	private GradientDrawable createBackground(int colorFill, int colorStroke, float widthStroke, float radiusCorner) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(colorFill);
		drawable.setCornerRadius(radiusCorner);
		drawable.setStroke(DeviceUtils.dpToPx(getContext(), widthStroke), colorStroke);
		return drawable;
	}

	/**
	 * The id is how the shared clickListener routes the tap; making the icon clickable lets taps
	 * reach it.
	 */
	private ImageView createIcon(String assetKey, int identifier, View.OnClickListener listener) {
		ImageView icon = new ImageView(getContext());
		Drawable iconDrawable = ResourceManager.getInstance(getContext()).getDrawable(assetKey);
		icon.setImageDrawable(iconDrawable);
		icon.setClickable(true);
		icon.setId(identifier);
		icon.setOnClickListener(listener);
		return icon;
	}

	private void showRecordWindow(){

		// Runs from the arrow icon's click, so arrowIcon exists here. While the popup shows, the
		// arrow uses another image until the dismiss listener puts the down arrow back.
		if(this.editText != null){
			if(this.popup == null) this.popup = getAccountRecordWindow();
			if(!this.popup.isShowing()) {
				this.popup.showAsDropDown(this);
				this.arrowIcon.setImageDrawable(ResourceManager.getInstance(getContext()).getDrawable("add_back_icon.png"));
			}
		}
	}

	/**
	 * 密码可见设置
	 */
	private void togglePasswordVisibility() {
		if(this.editText != null){
			String iconKey = "hgod_discover_maintab_normal.png";
			// 0x81 is TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD and 0x90 is
			// TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, so taps alternate: 0x81 becomes 0x90 with the
			// pressed icon, and 0x90 goes back to 0x81 with the normal icon. Any other type, 0x91
			// included, keeps its type and shows the normal icon.
			if(this.editText.getInputType() == 0x00000090) {
				this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				iconKey = "hgod_discover_maintab_normal.png";
			} else if(this.editText.getInputType() == 0x00000081){
				this.editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				iconKey = "hgod_discover_maintab_press.png";
			}
			this.arrowIcon.setImageDrawable(ResourceManager.getInstance(getContext()).getDrawable(iconKey));
		}
	}

	private ScrollView getAccountRecordContent(){
		// Recreated on each call, so dropDownList always points at the list inside the newest
		// popup content.
		this.dropDownList = new LinearLayout(getContext());
		this.dropDownList.setOrientation(LinearLayout.VERTICAL);
		this.dropDownList.setLayoutParams(new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.dropDownList.setBackground(createBackground(Color.WHITE,0xffdedede,1,10));

		// items must be non-null here; every row gets the shared itemListener.
		for (Object object : items) {
			DropDownItem item = new DropDownItem(getContext());
			item.setText(object.toString());
			item.setListener(this.itemListener);
			this.dropDownList.addView(item);
		}

		// The ScrollView lets rows beyond the popup's fixed height be scrolled into view.
		ScrollView scrollView = new ScrollView(getContext());
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		scrollView.addView(this.dropDownList);

		return scrollView;
	}

	private PopupWindow getAccountRecordWindow(){

		// The width is this row's width when the popup is first built, so it matches the row only
		// when built after layout. The height is 150 dp, and the true flag makes the popup
		// focusable.
		PopupWindow window = new PopupWindow(getAccountRecordContent(), this.getWidth(), DeviceUtils.dpToPx(getContext(), 150), true);

		//解决popupWindow 不能挡住输入法问题

		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		//设置点外围消失
		window.setBackgroundDrawable(new BitmapDrawable());
		
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				DropDownInput.this.arrowIcon.setImageDrawable(ResourceManager.getInstance(getContext()).getDrawable("down_icon.png"));
			}
		});
		
		
		return window;
	}

	private void applyInputType(int type){
		this.editText.setInputType(type);
		/* 增加中文拦截器 */
		switch (type) {
			// These are the password and visible-password types. Only they get a
			// ChineseCharRemover watcher, and each such call adds another one.
			case 0x81:
			case 0x90:
			case 0x91:
				this.editText.addTextChangedListener(new ChineseCharRemover(this.editText));
				break;
		}
	}

	public DropDownInput withPasswordToggle(){
		if(this.editText != null){
			// Plain TYPE_CLASS_TEXT leaves the row without a toggle, so withInputType must be
			// called first; any other type gets the toggle icon.
			if(this.editText.getInputType() == InputType.TYPE_CLASS_TEXT) return this; // only password
			if(this.arrowIcon == null) {
				this.arrowIcon = createIcon("hgod_discover_maintab_normal.png", 1879048194, this.clickListener);
			}
		}
		return this;
	}
	
	public DropDownInput withInputType(int type) {
		if(this.editText != null) applyInputType(type);
		return this;
	}
	
	public DropDownInput withLeftIcon(Drawable icon) {
		// Replaces any icon set before. Unless withLeftIconSize gave sizes, build() falls back to
		// wrap width and full height.
		this.leftIcon = new ImageView(getContext());
		this.leftIcon.setImageDrawable(icon);
		return this;
	}
	
	public DropDownInput withLeftIconSize(Drawable icon, int width, int height) {
		// width and height are used as pixels, not converted from dp.
		this.leftIconParams = new LayoutParams(width, height);
		return withLeftIcon(icon);
	}
	
	public DropDownInput withHint(CharSequence text) {
		if(this.editText != null) this.editText.setHint(text);
		return this;
	}

	/**
	 * 加载右边按钮 （不会开启倒计时）
	 * @param text 按钮文本
	 * @param id 按钮ID
	 * @param listener 点击监听
	 */
	public DropDownInput withRightButton(CharSequence text, int id, View.OnClickListener listener) {
		if(this.editText != null) {
			// The button is made only while the right icon slot is empty, so this must come before
			// withDropDown or withPasswordToggle. Its padding is 10 raw pixels on each side.
			if(this.arrowIcon == null) {
				this.rightButton = new TextView(getContext());
				this.rightButton.setText(text);
				this.rightButton.setPadding(10, 0, 10, 0);
				this.rightButton.setTextColor(Color.WHITE);
				this.rightButton.setGravity(Gravity.CENTER);

				/* 背景色处理 */
				GradientDrawable pressDrawable  = new GradientDrawable();
				pressDrawable.setShape(GradientDrawable.RECTANGLE);
				pressDrawable.setColor(0x88EF0707);
				pressDrawable.setCornerRadius(10.0f);
				GradientDrawable normalDrawable = new GradientDrawable();
				normalDrawable.setShape(GradientDrawable.RECTANGLE);
				normalDrawable.setColor(0xffEF0707);
				normalDrawable.setCornerRadius(10.0f);
				StateListDrawable backgroundSelector = new StateListDrawable();
				// StateListDrawable uses the first matching entry, so the pressed state is added
				// before the empty catch-all set.
				backgroundSelector.addState(new int[] {android.R.attr.state_pressed}, pressDrawable);
				backgroundSelector.addState(new int[]{}, normalDrawable);
				this.rightButton.setBackground(backgroundSelector);

				this.rightButton.setClickable(true);
				this.rightButton.setId(id);
				this.rightButton.setOnClickListener(listener);

			}

		}
		return this;
	}

    /**
     * 加载下拉记录按钮
	 */
	public DropDownInput withDropDown(Object[] items, SelectionListener callback) {
		if(this.editText != null) {
			// Accepts only TYPE_CLASS_TEXT (0x1) and TYPE_CLASS_TEXT |
			// TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (0x91). items and callback are stored only when
			// the icon is created, so a second call is ignored.
			if(this.editText.getInputType() != InputType.TYPE_CLASS_TEXT &&
					this.editText.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) return this; // non text
			if(this.arrowIcon == null) {

				/* 创建真实的对象 */
				this.arrowIcon = createIcon("down_icon.png", 1879048193, this.clickListener);
				this.callback = callback;
				this.items = items;
			}
		}
		return this;
	}

	public void setRightButtonMargins(int left, int top, int right, int bottom){
		if(this.rightButton != null){
			// The layout params come from build(), so this must run after build(); before that
			// getLayoutParams() returns null and setMargins throws NullPointerException.
			LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) this.rightButton.getLayoutParams();
			iconParams.setMargins(left, top, right, bottom );
			this.rightButton.setLayoutParams(iconParams);
		}

	}

	public DropDownInput build() {
		// Call this once only, because adding the same children again throws when they already
		// have a parent. Each margin is given in dp.
		if(this.leftIcon != null) {
			if(this.leftIconParams == null) this.leftIconParams = new LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			this.leftIconParams.leftMargin = DeviceUtils.dpToPx(getContext(), 10);
			addView(this.leftIcon, this.leftIconParams);
		}
		if(this.editText != null) {
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			params.leftMargin = DeviceUtils.dpToPx(getContext(), 6);
			params.gravity = Gravity.CENTER_VERTICAL;
			addView(this.editText, params);
		}
		// When both exist, the right icon wins and the right button is never added.
		if(this.arrowIcon != null){
			LayoutParams params = new LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.rightMargin = DeviceUtils.dpToPx(getContext(), 10);
			addView(this.arrowIcon, params);
		}else if(this.rightButton != null){
			LayoutParams params = new LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.rightMargin = DeviceUtils.dpToPx(getContext(), 10);
			params.topMargin = DeviceUtils.dpToPx(getContext(), 5);
			params.bottomMargin = DeviceUtils.dpToPx(getContext(), 5);
			addView(this.rightButton, params);
		}
		return this;
	}

	/**
	 * 开启倒计时
	 */
	public void startCountdown(final CharSequence text){
		// Works only with a right button. A running timer is cancelled first so two timers never
		// write the label. The first listener saves the pre-countdown label, and later ones keep
		// it, since a running countdown has already changed the text. onFinish restores it.
		if(this.rightButton != null) {
			if(this.countdown != null) this.countdown.cancel();
			CountdownListener previous = this.countdownListener;
			this.countdownListener = new CountdownListener(this, text);
			if (previous != null) this.countdownListener.originalText = previous.originalText;
			this.countdown = new MidCountDownTimer(30*1000L, 1000L, this.countdownListener);
			// The first label ends in "s", while onTick writes the seconds followed by "秒". With
			// prefix "A", the label starts as "A30s", and a tick at 12400 ms left shows "A12秒"
			// because integer division drops the fraction.
			this.rightButton.setText(text+ "30s");
			this.countdown.start();
		}
	}

	public String getValue() {
		return this.editText != null ? this.editText.getText().toString() : null;
	}

	public void setDropDownList(Object[] items){
		this.items = items;
		// Before the popup is built this only stores the items for getAccountRecordContent to use
		// later; afterwards the rows are rebuilt in place, so an open popup updates.
		if(this.dropDownList == null) return;
		this.dropDownList.removeAllViews();
		for (Object object : this.items) {
			DropDownItem item = new DropDownItem(getContext());
			item.setText(object.toString());
			item.setListener(this.itemListener);
			this.dropDownList.addView(item);
		}
		this.dropDownList.requestLayout();
	}

	public void setEditable(boolean value){
		if(this.editText !=null) {
			this.editText.setFocusable(value);
			this.editText.setFocusableInTouchMode(value);
		}
		// An editable row gets the normal border; a locked row gets a transparent one with the
		// same 1 dp width and 5 px corners.
		this.setBackground(createBackground(Color.WHITE,value?0xffdedede:Color.TRANSPARENT,1,5));
	}

	public void setRightButtonBackground(Drawable background) {
		if(this.rightButton!=null) this.rightButton.setBackground(background);
	}

	public void setRightButtonId(int value) {
		if(this.rightButton!=null) this.rightButton.setId(value);
	}

	public void setRightButtonText(CharSequence text) {
		if(this.rightButton!=null) this.rightButton.setText(text);
	}

	public void setRightButtonTextColor(int value) {
		if(this.rightButton!=null) this.rightButton.setTextColor(value);
	}

	public void setRightButtonWidth(int value){
		if(this.rightButton!=null) this.rightButton.setWidth(value);
	}

	public void setTextColor(int value) {
		if(this.editText !=null) this.editText.setTextColor(value);
	}

	public void setTextSize(int value) {
		// The size is in dp, matching the 16 dp the constructor sets.
		if(this.editText !=null) this.editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, value);
	}

	public void setValue(CharSequence text) {
		if(this.editText !=null) this.editText.setText(text);
	}
	
	/* ==================================================
	 * 输入框选择记录接口
	 * ================================================== */
	
	public interface SelectionListener {
		/**
		 * onSelected runs after the text is put in the field and the popup is dismissed; onRemoved
		 * runs after the row leaves the list.
		 */
		void onSelected(String value);
		void onRemoved(String value);
	}
	
	/**
	 * A popup row: a label that takes the spare width and selects on tap, plus a 35 dp delete
	 * icon. setListener must be called before either is tapped.
	 */
	private static class DropDownItem extends LinearLayout {

		private TextView label;
		private ItemListener listener;


		public DropDownItem(Context context) {
			super(context);

			/* 布局样式 */
			this.setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			addLabel();
			addDeleteButton();


		}

		private void addDeleteButton(){
			ImageView view = new ImageView(getContext());

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(getContext(), 35), DeviceUtils.dpToPx(getContext(), 35));
			params.rightMargin = DeviceUtils.dpToPx(getContext(), 15);

			StateListDrawable drawableSelected = new StateListDrawable();
			drawableSelected.addState(new int[] {android.R.attr.state_pressed },ResourceManager.getInstance(getContext()).getDrawable("account_delete_press.png"));
			drawableSelected.addState(new int[] {},ResourceManager.getInstance(getContext()).getDrawable("account_delete_normal.png"));

			view.setImageDrawable(drawableSelected);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onDelete(DropDownItem.this);

				}
			});
			addView(view,params);
		}

		private void addLabel(){
			LayoutParams params = new LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			params.leftMargin = DeviceUtils.dpToPx(getContext(), 20);

			this.label = new TextView(getContext());
			this.label.setGravity(Gravity.CENTER_VERTICAL);
			this.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);


			// Pressed text uses the half-transparent color. The empty set is the fallback, so it
			// comes second.
			ColorStateList colorList = new ColorStateList(new int[][]{
					new int[]{android.R.attr.state_pressed},
					new int[]{}
			},new int[]{
					   0x88000000,
					   Color.BLACK
					});
			this.label.setTextColor(colorList);


			this.label.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onSelect(DropDownItem.this);
				}

			});

			addView(this.label, params);
		}


		public String getText() {
			return this.label == null ? null : this.label.getText().toString();
		}

		public void setListener(ItemListener listener) {
			this.listener = listener;
		}

		public void setText(CharSequence text) {
			if(this.label != null) this.label.setText(text);
		}

		public interface ItemListener {
			void onDelete( DropDownItem item);
			void onSelect( DropDownItem item);
		}
	}

	/**
	 * Attached to one MidCountDownTimer run. It disables the right button on each tick, and on
	 * finish it restores originalText and re-enables the button.
	 */
	private class CountdownListener implements MidCountDownTimer.CountDownListener {

		private CharSequence originalText;

		private CharSequence prefix;
		private DropDownInput outer;

		public CountdownListener( DropDownInput dropDownInput, CharSequence text) {

			outer = dropDownInput;
			prefix = text;
			if(outer.rightButton != null){
				// Captured when the listener is built, which is before startCountdown writes the
				// "30s" label.
				originalText = outer.rightButton.getText();
			}
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onTick(long millisUntilFinished) {
			if(outer.rightButton != null){
				outer.rightButton.setEnabled(false);
				outer.rightButton.setText(prefix.toString() + millisUntilFinished / 1000L + "秒");

			}
		}

		@Override
		public void onFinish() {
			if(outer.rightButton != null){
				outer.rightButton.setText(originalText);
				outer.rightButton.setEnabled(true);

			}
		}
	}

}
