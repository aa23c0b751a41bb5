/*
 * Drives an image banner on a given ViewPager that scrolls without end and advances on its own.
 * setAdapter stores the images and the click callback, builds one ImageView per image, and
 * installs an inner PagerAdapter. That adapter reports a near-endless page count and maps each
 * page to a view by modulo. setAdapter also starts a background thread, which every five seconds
 * reads the current page and posts it to the handler; the handler moves the pager one page on.
 * Taps report the image index through MyItemClick.
 */
package com.allaria.mpos.ui.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.allaria.mpos.data.entity.Element;

import java.util.ArrayList;
import java.util.List;

public class PaperAdapterMI {
    List<Element> bitmaps;
    Context contextMI;
    ViewPager viewPagerMI;
    MyItemClick myItemClick;
    List<ImageView> imageViews;
    private MyAdapter myAdapter;//适配器
    /**
     * Static, so all instances share one paging thread; a setAdapter call on any instance stops
     * the running thread before starting its own.
     */
    private static MyThread mythread;

    /**
     * Each call builds new views and starts a new paging thread, stopping the previous one.
     */
    public void setAdapter(Context context, List<Element> bitmapall, ViewPager viewPager, MyItemClick myItemClick) {
        this.myItemClick = myItemClick;
        this.bitmaps = bitmapall;
        this.contextMI = context;
        this.viewPagerMI = viewPager;

        setImageViews();
        myAdapter = new MyAdapter();
        viewPager.setAdapter(myAdapter);
        if (mythread != null) {
            mythread.interrupt();
        }
        mythread = new MyThread();
        mythread.start();


    }

    // 创建自定义的ImageView 填充viewPager
    private void setImageViews() {
        imageViews = new ArrayList<>();
        setImageView();
        // With two images, each view is built twice, giving four. Neighbouring pages then need not
        // share one ImageView, which instantiateItem would otherwise detach from the page showing
        // it.
        if (bitmaps.size() == 2) {
            setImageView();
        }
    }

    private void setImageView() {
        if (contextMI != null) {
            for (Element bitre : bitmaps) {
                ImageView imageView = new ImageView(contextMI);
                imageView.setAdjustViewBounds(true);// 设置边界对齐
                imageView.setImageBitmap(bitre.bitmap);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {//版本兼容属性
                    imageView.setBackgroundDrawable(new BitmapDrawable(null, bitre.bitmap));
                } else {
                    imageView.setBackground(new BitmapDrawable(null, bitre.bitmap));
                }
                imageViews.add(imageView);
            }
        }

    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this object, and page changes happen there rather than on the paging thread.
     * msg.what carries the page the thread read; for example, 7 moves the pager to 8.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int a = msg.what;
            viewPagerMI.setCurrentItem(++a);

        }
    };

    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // One image or none gives a fixed count and no scrolling; with more views the count is
            // Integer.MAX_VALUE, and pages wrap by modulo.
            return imageViews.size() <= 1 ? imageViews.size() : Integer.MAX_VALUE;

        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            /**需要采用position计算 ImageView的位置**/
            View view = imageViews.get(position % imageViews.size());
            // A view can have only one parent, so it is detached from wherever it was shown before
            // it is added here.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view);
            // The listener receives the view index; for example, page 9 with four views gives 9 %
            // 4 = 1.
            view.setOnClickListener(new MyIvClickListener(position % imageViews.size()));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object
                object) {
            ViewParent vp = imageViews.get(position % imageViews.size()).getParent();
            ViewGroup parent = (ViewGroup) vp;
            if (parent == null) {
                container.removeView(imageViews.get(position % imageViews.size()));
            }


        }
    }

    class MyThread extends Thread {
        @Override
        public void run() {
            //用于循环的
            while (true) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep ends the thread, which is how setAdapter stops
                    // the previous one.
                    return;
                }
                int a = viewPagerMI.getCurrentItem();
                handler.sendEmptyMessage(a);
            }
        }

    }

    /**
     * 图片Item点击事件
     */
    private class MyIvClickListener implements View.OnClickListener {

        int position = -1;

        MyIvClickListener(int position1) {
            this.position = position1;

        }

        @Override
        public void onClick(View view) {
            // Turns the view index back into an image index; with two images doubled to four
            // views, view 3 reports 3 % 2 = 1.
            myItemClick.setitemclick(position % bitmaps.size(), view);

        }
    }

    public interface MyItemClick {
        void setitemclick(int position, View view);
    }

}
