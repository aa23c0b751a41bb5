/*
 * Builds a menu fragment of six rows. It reads the current version from AuthInfo into the update
 * row's label, then gives each row a MoreSelectClickListener. Each listener receives this fragment
 * and its own fixed integer, which tells the rows apart. The version is read once, when the view
 * is created.
 */
package com.allaria.mpos.homeface;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.data.entity.AuthInfo;

public class MoreSelect extends Fragment{
	/**
	 * 意见反馈
	 */
	private LinearLayout feedbackRow;
	/**
	 * 锁屏
	 */
	private LinearLayout lockRow;
	/**
	 * 版本更新
	 */
	private LinearLayout updateRow;
	/**
	 * 退出
	 */
	private LinearLayout logoutRow;
	/**
	 * 帮助
	 */
	private LinearLayout helpRow;
	
	/**
	 * 设置
	 */
	private LinearLayout settingsRow;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout parameters from the XML are not
		// resolved against the container.
		View view = inflater.inflate(R.layout.fragment_moreselect, null);
		
		feedbackRow = (LinearLayout) view.findViewById(R.id.row_feedback);
		lockRow = (LinearLayout) view.findViewById(R.id.row_lock);
		updateRow = (LinearLayout) view.findViewById(R.id.row_update);
		logoutRow = (LinearLayout) view.findViewById(R.id.row_logout);
		helpRow = (LinearLayout) view.findViewById(R.id.row_help);
		settingsRow = (LinearLayout) view.findViewById(R.id.row_settings);		
		
		((TextView)(view.findViewById(R.id.tv_update))).setText("版本更新：\n当前版本：" + AuthInfo.getCurrentAuthInfo().getVersion());
		
		// Each row's number is the only thing that tells its listener apart from the others; all
		// six listeners share the same fragment reference.
		settingsRow.setOnClickListener(new MoreSelectClickListener(MoreSelect.this, 11));
		logoutRow.setOnClickListener(new MoreSelectClickListener(MoreSelect.this, 20));
		updateRow.setOnClickListener(new MoreSelectClickListener(MoreSelect.this, 21));
		helpRow.setOnClickListener(new MoreSelectClickListener(MoreSelect.this, 19));
		lockRow.setOnClickListener(new MoreSelectClickListener(MoreSelect.this, 5));
		feedbackRow.setOnClickListener(new MoreSelectClickListener(MoreSelect.this, 24));
		return view;
	}
	
}
