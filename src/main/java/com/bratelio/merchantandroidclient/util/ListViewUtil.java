/*
 * Attaches a shared empty-state layout to a list and reports which visible row crosses the list's
 * vertical middle. setDefaultEmptyView inflates R.layout.empty_view and can override its image and
 * title. It keeps the view hidden, adds it beside the list in the same parent, and registers it
 * through setEmptyView so the ListView controls its visibility. getCenterViewOfList compares
 * on-screen coordinates of children with the list midpoint. getPositionOfCenterView turns that
 * child into an adapter position.
 */
package com.bratelio.merchantandroidclient.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratelio.merchantandroidclient.R;

public class ListViewUtil {

	/** 空视图配置 */
	public static class EmptyViewConfig {
		/**
		 * 空图片资源Id
		 */
		public int emptyImgRes;
		/**
		 * 空图片上的标题
		 */
		public String emptyTitle;
	}

	public static void setDefaultEmptyView( PullToRefreshListView listView , EmptyViewConfig config ){
		if( listView == null )
			return;
		// For the pull-to-refresh wrapper, the empty view goes into the parent of the inner
		// refreshable ListView, which is where setEmptyView will toggle it.
		ViewGroup viewGroup = (ViewGroup)listView.getRefreshableView().getParent();
		// A list with no parent is rejected, because the empty view must share a container with
		// the list to be shown.
		if( viewGroup == null || !(viewGroup instanceof ViewGroup) )
			throw new IllegalArgumentException( "listView的parent必须是LinearLayout、RelativeLayout或者FrameLayout" );
		View emptyView = LayoutInflater.from( listView.getContext() ).inflate( R.layout.empty_view , null );
		// A resource id of zero or less keeps whatever image the layout defines; a null title
		// likewise keeps the layout's text.
		if( config != null && config.emptyImgRes > 0 ){
			( (ImageView)emptyView.findViewById( R.id.emptyImg ) ).setImageResource( config.emptyImgRes );
		}
		if( config != null && config.emptyTitle != null ){
			( (TextView)emptyView.findViewById( R.id.emptyTitle ) ).setText( config.emptyTitle );
		}
		// Starts hidden; after setEmptyView the ListView shows or hides it depending on whether
		// its adapter is empty.
		emptyView.setVisibility( View.GONE );
		
		// Every recognized parent type gets a match-parent LinearLayout.LayoutParams; for any
		// other parent, no params are set before addView.
		if( listView.getParent() instanceof LinearLayout ){
			emptyView.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT ) );
		}else if( listView.getParent() instanceof RelativeLayout ){
			emptyView.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT ) );
		}else if( listView.getParent() instanceof FrameLayout ){
			emptyView.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT ) );
		}
		if( viewGroup != null ){
			viewGroup.addView( emptyView );
		}
		// Registered only after it is in the hierarchy, so the list can switch its visibility in
		// place.
		listView.getRefreshableView().setEmptyView( emptyView );
	}
	public static void setDefaultEmptyView( ListView listView , EmptyViewConfig config ){
		if( listView == null )
			return;
		ViewGroup viewGroup = (ViewGroup)listView.getParent();
		if( viewGroup == null || !(viewGroup instanceof ViewGroup) )
			throw new IllegalArgumentException( "listView的parent必须是LinearLayout、RelativeLayout或者FrameLayout" );
		View emptyView = LayoutInflater.from( listView.getContext() ).inflate( R.layout.empty_view , null );
		if( config != null && config.emptyImgRes > 0 ){
			( (ImageView)emptyView.findViewById( R.id.emptyImg ) ).setImageResource( config.emptyImgRes );
		}
		if( config != null && config.emptyTitle != null ){
			( (TextView)emptyView.findViewById( R.id.emptyTitle ) ).setText( config.emptyTitle );
		}
		emptyView.setVisibility( View.GONE );
		
		if( listView.getParent() instanceof LinearLayout ){
			emptyView.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT ) );
		}else if( listView.getParent() instanceof RelativeLayout ){
			emptyView.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT ) );
		}else if( listView.getParent() instanceof FrameLayout ){
			emptyView.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT ) );
		}
		if( listView.getParent() != null ){
			((ViewGroup)listView.getParent()).addView( emptyView );
		}
		listView.setEmptyView( emptyView );
	}
	/**
	 * 根据特定的某个子view，得到它距离list 顶部的纵坐标
	 * @param listView
	 * @param childView
	 * @return
	 */
	public static int getOffsetFromTop(ListView listView , View childView){
		int[] location1 = new int[2];
		int[] location2 = new int[2];
		listView.getLocationOnScreen(location1);
		childView.getLocationOnScreen(location2);
		// Both positions are screen coordinates, so the difference is independent of the window's
		// location; for example, a list at y=200 and a child at y=350 give 150, and a child partly
		// scrolled above the top gives a negative value.
		int offset = location2[1] - location1[1];
		return offset;
	}
	/**
	 * 获取当前 ListView 中位于中间的 view , 最好先使用 {@link #getOffsetFromTop( ListView , View )} 方法判断这个 view 是否是由用户手动滑到中间；
	 * 因为该 view 除了是通过用户手动滑动来定位到列表中间外，还是通过其他方法，比如直接使用 ListView.setSelection( pos ) 来定位，
	 * 这样定位出来的 view 未必是用户真正想要的；
	 * @param listView
	 * @return
	 */
	public static View getCenterViewOfList(ListView listView){
		int count = listView.getChildCount();
		int listHeight = listView.getHeight();
		
		int[] loc1 = new int[2];
		int[] loc2 = new int[2];
		
		listView.getLocationOnScreen( loc1 );
		// Screen Y of the list midpoint; for example, a list at y=100 with height 800 gives 500.
		int centerOffset = loc1[1] + listView.getHeight() / 2;
		View centerView = null;
		if( count > 0 ){
			for( int i = 0 ; i < count ; i++ ){
				View v = listView.getChildAt( i );
				v.getLocationOnScreen(loc2);
				// The span test is inclusive at both ends, so the first child covering the
				// midpoint wins; with the midpoint at 500, a child at 450 with height 100 matches.
				// If no child spans the midpoint, as with an empty list or a gap between rows,
				// null is returned.
				if( loc2[1] <= centerOffset && ( loc2[1] + v.getHeight() >= centerOffset ) ){
					centerView = v;
					break;
				}
			}
		}
		return centerView;
	}
	/**
	 * 获取达到中心位置的 view 在它所在的 ListView 中的位置
	 * @see {@link #getCenterViewOfList( ListView )}
	 * @param listView
	 * @return
	 */
	public static int getPositionOfCenterView( ListView listView ){
		View view = getCenterViewOfList(listView);
		if( view == null )
			return -1;
		// Returns the adapter position, which counts header views; -1 above means no child crosses
		// the midpoint.
		return listView.getPositionForView(view);
	}
}
