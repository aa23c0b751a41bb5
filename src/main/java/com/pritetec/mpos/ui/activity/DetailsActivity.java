/*
 * Shows the details of one of two fixed products, selected by the biaoji int extra. getData fills
 * the name, price and description text and picks the image resource array, which then sizes the
 * page counter and feeds a ViewPager of images. getData must run before fenmu is read from
 * imgIdArray. The buy button opens OrderActivity with the name, the money extra passed through
 * unchanged, and biaoji, but only when the current login has a merchant id.
 */
package com.pritetec.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.entity.AuthInfo;

import java.util.ArrayList;
import java.util.List;

public class DetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private TextView shop_describe;
    TextView shop_name;
    private TextView shop_price;
    private Button button;
    TextView textview;
    private ViewPager viewPager;
    ImageView imageView;
    private List<Integer> list = new ArrayList<Integer>();

    int imgIdArray[];
    /**
     * fenmu is the page counter's denominator; the initial 4 is replaced in onCreate by the image
     * count.
     */
    int fenmu = 4;

    private Intent intent;
    int biaoji;
    double money;
    int fenzi;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        setTitleText("商品详情");
        shop_name = (TextView) findViewById(R.id.details_shop);
        shop_price = (TextView) findViewById(R.id.details_price);
        shop_describe = (TextView) findViewById(R.id.details_describe);
        button = (Button) findViewById(R.id.details_button);
        viewPager = (ViewPager) findViewById(R.id.detail_vp);
        textview = (TextView) findViewById(R.id.detail_num);
        intent = getIntent();
        biaoji = intent.getIntExtra("biaoji",0);
        // The displayed price is getData's fixed text, while the order receives this money extra,
        // so neither value is derived from the other.
        money = intent.getDoubleExtra("money",0);
        getData(biaoji);
        button.setOnClickListener(new BuyOnClick(this));
        // With biaoji 1 there are four images and the counter starts at 1/4; with biaoji 2 there
        // are two images and it starts at 1/2.
        fenmu = imgIdArray.length;
        textview.setText("1/"+fenmu);
        viewPager.setAdapter(new MyAdapter(this,imgIdArray));
        viewPager.setOnPageChangeListener(this);
    }
    public void getData(int i){
        if(i == 1){
            shop_name.setText("示例通移动电源");
            shop_price.setText("￥68.00");
            shop_describe.setText("产品描述：\n示例通定制款正品手机通用充电宝,体积小金银蓝粉四色随机发货\n\n商品详细：\n型       号：LJJ-038\n规格参数：10400mAh 3.7V丨\n输出DC5V 1.0A\n尺       寸：90.5x77x22mm\n重       量：207g\n包       装： 彩盒包装或简易白盒包装\n热       点：合金机身，超强耐摔耐擦，彰显大气风范，体积小，容量大，带标识，可登机。\n");
            int array[] = {R.drawable.b_1,R.drawable.b_2,R.drawable.b_3,R.drawable.b_4};
            imgIdArray = array;
        }
        if(i == 2){
            shop_name.setText("示例通MPOS刷卡器");
            shop_price.setText("￥168.00");
            shop_describe.setText("产品描述：\n示例通蓝牙mpos移动支付终端D180,蓝牙刷卡终端银联过检，支持多商户通用设备。\n\n商品详情：\n示例通蓝牙mpos移动支付终端D180,蓝牙刷卡终端，通过银联过检安全认证。\n" +
                    "无需绑定SN，开机可用，支持多商户通用设备，手机匹配机型广，多场景支付，小巧便捷，\n" +
                    "办理费率可自选，手机端开通可快速使用。\n" +
                    "设备硬件保修一年，自带蓝牙模块，金属外表，超长待机。\n" +
                    "支持多商户共同识别，小巧便捷。\n" +
                    "余额提现，闪付，刷卡。更多新增功能欢迎关注示例通唯一官方公众平台：示例通。\n");
            int array[] = {R.drawable.pp_1,R.drawable.pp_2};
            imgIdArray = array;
        }
    }
    class BuyOnClick implements View.OnClickListener {

        final DetailsActivity activity;

        BuyOnClick(DetailsActivity activity) {
            super();
            this.activity = activity;
        }

        public void onClick(View v) {
            // TextUtils.isEmpty treats both a null and an empty merchant id as not opened, so the
            // user gets a toast instead of the order screen.
            if(TextUtils.isEmpty(AuthInfo.getCurrentAuthInfo().getMERC_ID())){
                activity.alertToast("请先开通商户");
            }else{
                Intent intent = new Intent(activity, OrderActivity.class);
                // getText returns a CharSequence, so the name travels as a CharSequence extra
                // rather than a String.
                intent.putExtra("name", activity.shop_name.getText());
                intent.putExtra("money",activity.money);
                intent.putExtra("biaoji",activity.biaoji);
                activity.startActivity(intent);
            }
        }
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Runs on every scroll callback, where arg0 is the left-most visible page. While dragging
        // from index 0 toward 1 it shows 1/n, and 2/n once index 1 is the page in view.
        textview.setText(arg0+1+"/"+fenmu);
    }

    @Override
    public void onPageSelected(int arg0) {

    }

    public class MyAdapter extends PagerAdapter{
        private int[] ids;
        final DetailsActivity activity;
        public MyAdapter(DetailsActivity activity,int[] ids){
            super();
            this.activity = activity;
            this.ids = ids;
        }
        @Override
        public int getCount() {
            // The page count comes from the array given to the constructor, which onCreate passes
            // as imgIdArray.
            return  ids.length;
        }
        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView((View) object);
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // matches a page to its view.
            return arg0 == arg1;
        }
        @Override
        public Object instantiateItem(View view, int position) {
            View view1 = View.inflate(activity, R.layout.activity_imagevp, null);
            // The inflated layout only supplies the ImageView. The image is detached from its
            // layout parent and added to the pager directly, because a view cannot be added while
            // it still has a parent; the imageView field ends up holding the last page built.
            imageView = (ImageView) view1.findViewById(R.id.detail_img);
            imageView.setImageResource(imgIdArray[position]);

            ViewGroup parent = (ViewGroup)imageView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            ((ViewPager)view).addView(imageView, 0);
            return imageView;
        }

    }
}
