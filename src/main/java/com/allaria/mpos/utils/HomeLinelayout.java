/*
 * Fills a ViewPager with one ImageView per banner entry; the listener both loads each picture into
 * its view and receives taps with the entry and its index.
 */
package com.allaria.mpos.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A banner of pictures that pages sideways; the listener loads each picture and hears the taps.
 */
public class HomeLinelayout extends LinearLayout {
	private ViewPager pager;

	public HomeLinelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Each call builds fresh views and a fresh adapter, replacing what was shown; an empty list
	 * leaves zero pages.
	 */
	public void setImageResources(final ArrayList<BannerEntities> infoList, final ImageCycleViewListener listener) {
		final ArrayList<ImageView> views = new ArrayList<ImageView>();
		for (int i = 0; i < infoList.size(); i++) {
			// Copied to a final local so each click handler reports its own index, not the loop's
			// last value.
			final int position = i;
			final ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onImageClick(infoList.get(position), position, v);
				}
			});
			listener.displayImage(infoList.get(i).getUrl(), iv);
			views.add(iv);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem hands back the view itself, so identity is the match test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The same view objects come back when a page returns, so they must leave the
				// container here; adding a view that still has a parent throws.
				container.removeView((View) object);
			}
		});
	}
}
