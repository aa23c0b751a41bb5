/*
 * Draws the A to Z plus # index as one vertical column and turns a finger sliding over it into
 * letter picks. onDraw and dispatchTouchEvent both split the height into LETTERS.length equal
 * rows, so each drawn letter lines up with its touch band. selectedIndex is shared between them:
 * touches set it, drawing reads it to highlight one row, and -1 means no row is selected.
 */
package com.allaria.mpos.business.selector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SideBar extends View {
	/**ListView右侧按字母顺序显示A-Z*/
	public static String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H",
		"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
		"V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener listener;
	private int selectedIndex = -1;
	private Paint paint = new Paint();
	private TextView textView;

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**为SideBar 赋值textView，提示正在按的是哪一个字母 */
	public void setTextView(TextView mTextView) {
		textView = mTextView;
	}
	

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//hight,width,左右侧字母按像素对应的高度
		int hight = getHeight();
		int width = getWidth();
		// This is integer division. A 540-pixel view gives 20-pixel rows, so letter i sits on
		// baseline 20*(i+1), from 20 for A to 540 for #.
		int singleHeight = hight / LETTERS.length;

		for (int i = 0; i < LETTERS.length; i++) {
			
			paint.setColor(Color.rgb(33, 65, 98)); //每个字母颜色。
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(20);
			//选中的状态
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#3399ff"));	//字母被按下颜色。
				paint.setFakeBoldText(true);
			}
			//x坐标等于中间-字符串宽度的一半.
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
			// Reset clears the highlight colour and the fake bold, which is why every style is set
			// again at the top of each pass.
			paint.reset();//重置画笔
		}

	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标  
		final int oldSelectedIndex = selectedIndex;
		final OnTouchingLetterChangedListener listener = this.listener;
		// The result of y/height*rows is truncated. A y of 100 in a 540-pixel view gives 5.0,
		// which is index 5, F. A y just above the top, such as -10, gives -0.5, which truncates to
		// 0.
		final int selectedIndex = (int) (y / getHeight() * LETTERS.length);
		
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			this.selectedIndex = -1;
			invalidate();
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundResource(2130837865);
			// The listener and the hint fire only when the row changes, so dragging within one
			// letter sends a single call. Indexes past the last row are ignored.
			if (oldSelectedIndex != selectedIndex) {
				if (selectedIndex >= 0 && selectedIndex < LETTERS.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(LETTERS[selectedIndex]);
					}
					if (textView != null) {
						textView.setText(LETTERS[selectedIndex]);
						textView.setVisibility(View.VISIBLE);
					}
					this.selectedIndex = selectedIndex;
					invalidate();
				}
			}
			break;
		}
		// Returning true for every action keeps the whole gesture coming to this view, including
		// the final up or cancel that clears the selection.
		return true;
	}

	/**设置选中字母变化的监听*/
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

}
