/*
 * Helpers that attach a hidden empty-state view to a list and find the row crossing the list's
 * vertical middle. Both setDefaultEmptyView variants inflate R.layout.empty_view and apply the
 * optional image and text from EmptyViewConfig. They then add the view, hidden, to the list's
 * parent and register it so the list shows it only when empty. getPositionOfCenterView builds on
 * getCenterViewOfList to turn the centred child into an adapter position.
 */
package com.allaria.mpos.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cybelor.welnovio.R;

public class ListViewUtil {

	/**
	 * 设置listview为空时的提示布局
	 */
	public static void setDefaultEmptyView(PullToRefreshListView listView,
			EmptyViewConfig emptyViewConfig) {
		// A null list is ignored without error.
		if (listView != null) {
			// The empty view goes beside the inner refreshable ListView, under its parent, not
			// beside the pull-to-refresh wrapper.
			ViewGroup parent = (ViewGroup) listView.getRefreshableView()
					.getParent();
			// Any non-null ViewGroup passes here; only a null parent reaches the
			// IllegalArgumentException.
			if (parent != null && parent instanceof ViewGroup) {
				View emptyView = LayoutInflater.from(listView.getContext())
						.inflate(R.layout.empty_view, null);
				// An image resource of 0 or less keeps the layout's own image, and a null title
				// keeps its own text.
				if (emptyViewConfig != null && emptyViewConfig.emptyImgRes > 0) {
					((ImageView) emptyView
							.findViewById(R.id.empty_view_indicator))
							.setImageResource(emptyViewConfig.emptyImgRes);
				}
				if (emptyViewConfig != null && emptyViewConfig.emptyTitle != null) {
					((TextView) emptyView.findViewById(R.id.empty_view_text))
							.setText(emptyViewConfig.emptyTitle);
				}
				// It starts hidden; once registered as the empty view, the list shows or hides it
				// depending on whether the adapter has items.
				emptyView.setVisibility(View.GONE);

				// Checks the wrapper's parent. All three branches set full-size LinearLayout
				// params; any other parent type leaves the params to addView's defaults.
				if (listView.getParent() instanceof LinearLayout) {
					emptyView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
				} else if (listView.getParent() instanceof RelativeLayout) {
					emptyView
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT));
				} else if (listView.getParent() instanceof FrameLayout) {
					emptyView
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT));
				}

				if (parent != null) {
					// Added to the refreshable view's parent, which the check above proved
					// non-null.
					parent.addView(emptyView);
				}

				((PullToRefreshListView) listView).getRefreshableView()
						.setEmptyView(emptyView);
			} else {
				throw new IllegalArgumentException(
						"listView的parent必须是LinearLayout、RelativeLayout或者FrameLayout");
			}
		}
	}

	/**
	 * 设置listview为空时的提示布局
	 */
	public static void setDefaultEmptyView(ListView listView,
			EmptyViewConfig emptyViewConfig) {
		// A null list is ignored without error.
		if (listView != null) {
			ViewGroup parent = (ViewGroup) listView.getParent();
			// Any non-null ViewGroup parent passes; a null parent throws.
			if (parent != null && parent instanceof ViewGroup) {
				View emptyView = LayoutInflater.from(listView.getContext())
						.inflate(R.layout.empty_view, null);
				if (emptyViewConfig != null && emptyViewConfig.emptyImgRes > 0) {
					((ImageView) emptyView
							.findViewById(R.id.empty_view_indicator))
							.setImageResource(emptyViewConfig.emptyImgRes);
				}
				if (emptyViewConfig != null && emptyViewConfig.emptyTitle != null) {
					((TextView) emptyView.findViewById(R.id.empty_view_text))
							.setText(emptyViewConfig.emptyTitle);
				}
				// Hidden until the list finds its adapter empty.
				emptyView.setVisibility(View.GONE);

				if (listView.getParent() instanceof LinearLayout) {
					emptyView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
				} else if (listView.getParent() instanceof RelativeLayout) {
					emptyView
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT));
				} else if (listView.getParent() instanceof FrameLayout) {
					emptyView
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT));
				}

				// Here listView.getParent() is the same parent already checked, so the view sits
				// beside the list itself.
				if (listView.getParent() != null) {
					((ViewGroup) listView.getParent()).addView(emptyView);
				}

				listView.setEmptyView(emptyView);
			} else {
				throw new IllegalArgumentException(
						"listView的parent必须是LinearLayout、RelativeLayout或者FrameLayout");
			}

		}
	}

	/**
	 * 相对列表顶部的偏移位置
	 */
	public static int getOffsetFromTop(ListView listView, View view) {
		// The difference of the two screen y positions; it is negative when the view starts above
		// the list's top.
		int[] loc1 = new int[2];
		int[] loc2 = new int[2];
		listView.getLocationOnScreen(loc1);
		view.getLocationOnScreen(loc2);
		return loc2[1] - loc1[1];
	}

	/**
	 * 列表显示区域中间View
	 */
	public static View getCenterViewOfList(ListView listView) {
		int cCount = listView.getChildCount();
		int cHeight = listView.getHeight();

		int[] loc1 = new int[2]; // listview位置
		int[] loc2 = new int[2]; // cview位置

		listView.getLocationOnScreen(loc1);
		// The screen y coordinate of the list's vertical middle.
		int centerY = loc1[1] + listView.getHeight() / 2;

		View child = null;
		if (cCount > 0) {
			// Only visible children are scanned, from the top. The first one whose span includes
			// centerY wins, so with one child ending exactly at centerY and the next starting
			// there, the upper one is returned.
			for (int i = 0; i < cCount; i++) {
				// 遍历所有可见的child
				child = listView.getChildAt(i);
				// 获取child在屏幕里的位置
				child.getLocationOnScreen(loc2);
				// 判断child是否跨越列表的垂直中线
				if (loc2[1] <= centerY && loc2[1] + child.getHeight() >= centerY) {
					return child;
				}
			}
		}
		// Reached when the list has no children or no child spans the middle.
		return null;
	}

	/**
	 * 列表显示区域中间View的位置
	 * 
	 * @return 位置，没有时为-1
	 */
	public static int getPositionOfCenterView(ListView listView) {
		View centerView = getCenterViewOfList(listView);
		// getPositionForView gives the adapter position of the child, or -1 when no child is
		// centred.
		return centerView == null ? -1 : listView
				.getPositionForView(centerView);
	}

	/**
	 * The defaults (0 and null) leave the layout's own image and text unchanged.
	 */
	public static class EmptyViewConfig {
		public int emptyImgRes;
		public String emptyTitle;
	}
}
