/*
 * Builds the bottom sheet of picture choices used by PicPopupUtil. It inflates the choice layout,
 * gives the take-photo and gallery buttons the caller's shared listener, and gives cancel its own
 * listener. It then sizes the window to full width and content height over a translucent
 * background, and routes touches on the content view to a listener holding this window.
 */
package com.allaria.mpos.business;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.cybelor.welnovio.R;

public class SelectPicPopupWindow extends PopupWindow {
	private Button takePhotoButton, galleryButton, cancelButton;
	View contentView;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//引用照片选择窗口视图
		contentView = inflater.inflate(R.layout.activity_headportrait_choose, null);
		 takePhotoButton = (Button) contentView.findViewById(R.id.btn_take_photo);
		 galleryButton = (Button) contentView.findViewById(R.id.btn_pick_photo);
		 // btn_comfirm acts as the cancel button.
		 cancelButton = (Button) contentView.findViewById(R.id.btn_comfirm);
		//取消按钮
		cancelButton.setOnClickListener(new SelectPicCancelListener(this));
		//设置按钮监听
		galleryButton.setOnClickListener(itemsOnClick);
		// Both choice buttons use one listener, which must tell them apart by the clicked view.
		takePhotoButton.setOnClickListener(itemsOnClick);
		
		//设置SelectPicPopupWindow的View
		this.setContentView(contentView);
		//设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//contentView添加OnTouchListener监听
		contentView.setOnTouchListener(new SelectPicTouchListener(this));
	}

}
