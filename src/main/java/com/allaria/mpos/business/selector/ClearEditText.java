/*
 * Extends the stock text field so that a tap released over its right-hand drawable empties the
 * text. All three constructors chain to the three-argument one, which runs initView once to pick
 * and size the icon and to register the view as its own focus and text listener. Focus changes
 * pass "focused and non-empty" to setClearIconVisible, and text edits pass "non-empty".
 * onTouchEvent does the hit test by itself.
 */
package com.allaria.mpos.business.selector;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**这个是自定义删除控件*/
public class ClearEditText extends EditText implements TextWatcher,
		View.OnFocusChangeListener {
	//删除按钮的引用
	private Drawable clearIcon;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attr) {
		this(context, attr, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attr, int defStyleAttr){
		super(context, attr, defStyleAttr);
		initView();
	}

	/**初始化view*/
	private void initView(){
		//获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
		clearIcon = getCompoundDrawables()[2];
		// getCompoundDrawables reports the drawables in the order left, top, right, bottom. The
		// fallback image is used only when the layout sets no right drawable.
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(2130837859);
		}
		
		// A drawable with empty bounds draws nothing, so it is sized to its intrinsic width and
		// height.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
				clearIcon.getIntrinsicHeight());
		//默认设置隐藏图标 
		setClearIconVisible(false);
		//设置焦点改变监听事件
		setOnFocusChangeListener(this);
		//文字变化监听事件
		addTextChangedListener(this);
	}

	/**
	 * @param event 处理点击事件 
	 * 因为我们不能为RightDrawable绑定事件，只能通过在OnTouch事件中设置
	 * 当手指抬起的位置在clean的图标的区域，我们将此视为进行清除事件  
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCompoundDrawables()[2] != null) {
			// A hit is an ACTION_UP whose x lies strictly inside the strip just left of the right
			// padding. For example, a width of 400, a padding of 10 and an icon of 40 give 350 < x
			// < 390.
			boolean touchable = event.getAction() == MotionEvent.ACTION_UP
					&& (event.getX() > (getWidth() - getPaddingRight() - clearIcon
							.getIntrinsicWidth()))
					&& (event.getX() < ((getWidth() - getPaddingRight())));
			if (touchable) {
				this.setText("");
			}
		}
		// The event still reaches the superclass, so cursor placement and focus keep working even
		// after the text is cleared.
		return super.onTouchEvent(event);
	}


	//当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A view has only one focus listener, so code that later calls setOnFocusChangeListener on
		// this view replaces this handler.
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	/** 
	 * 设置清除图标的显示与隐藏，此处为空实现
	 */
	protected void setClearIconVisible(boolean visible) {

	}

	//文字变化时判断是否显示清除图标  
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setClearIconVisible(s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
