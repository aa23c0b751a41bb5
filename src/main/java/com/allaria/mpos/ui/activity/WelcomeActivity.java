/*
 * Shows a three-page swipeable introduction and closes itself when the start button on the last
 * page is tapped. onCreate inflates the pages, wires the button and hands the pages to a pager
 * adapter that keeps every page view attached, while the pause and resume hooks report the screen
 * to the analytics agent.
 */
package com.allaria.mpos.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.cybelor.welnovio.R;
import com.allaria.mpos.data.entity.ActivityList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class WelcomeActivity extends Activity {

	public static final String KEY_WITH_START_BTN = "KEY_WITH_START_BTN";

	/**
	 * Filled by FinalActivity.initInjectedView from the id in the annotation, so it stays null
	 * until onCreate has set the content view.
	 */
	@ViewInject(id = R.id.welcome_viewpager)
	ViewPager welcome_viewpager;

	public static final int RESULT_WELCOME_COMPLETE = 100;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// Binding has to follow setContentView, because the annotated id is looked up in the
		// inflated layout.
		FinalActivity.initInjectedView(this);
		ActivityList.activityList.add(this);
		
		List<View> lstView = new ArrayList<View>();
		View introductionView1 = getLayoutInflater().inflate(
				R.layout.welcome_guide_1, null);
		View introductionView2 = getLayoutInflater().inflate(
				R.layout.welcome_guide_2, null);
		View introductionView3 = getLayoutInflater().inflate(
				R.layout.welcome_guide_3, null);

		ImageButton btnStart = (ImageButton) introductionView3
				.findViewById(R.id.welcome_start_btn);

			// Finishing is the only exit the intro offers, and it returns nothing to the caller.
			btnStart.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		lstView.add(introductionView1);
		lstView.add(introductionView2);
		lstView.add(introductionView3);
		welcome_viewpager
				.setAdapter(new SimpleViewPagerAdapter(lstView));
	}

	/**
	 * Serves a fixed list of prebuilt page views and hands back each view itself as its page key.
	 */
	public class SimpleViewPagerAdapter extends PagerAdapter {

		private List<View> viewList = new ArrayList<View>();

		public SimpleViewPagerAdapter(List<View> mListViews) {
			// Copies the caller's views into its own list, so later changes to that list do not
			// reach the pager.
			viewList.addAll(mListViews);
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		/**
		 * Detaches the view first and then adds it, because destroyItem never removes pages and a
		 * plain add of an attached view would throw.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			((ViewPager) container).removeView(viewList.get(position));
			((ViewPager) container).addView(viewList.get(position));
			return viewList.get(position % viewList.size());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// pages stay attached; instantiateItem re-adds them
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity works because instantiateItem returns the page view itself as the key.
			return arg0 == arg1;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call below, so the analytics agent sees when this screen is
		// shown and hidden.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
