/*
 * Shows a product page with name, price and description text, an image carousel, and a buy button
 * that opens OrderActivity. onCreate reads the product extras and chooses the displayed price.
 * getData then fills the text views, initView builds the carousel listener that loads each URL
 * through Universal Image Loader, and initData turns the image URLs into BannerEntities for the
 * HomeLinelayout. initView has to run before initData, because initData hands mAdCycleViewListener
 * to the layout.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.allaria.mpos.base.BaseActivity;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.utils.BannerEntities;
import com.allaria.mpos.utils.HomeLinelayout;
import com.allaria.mpos.utils.ImageCycleViewListener;
import com.cybelor.welnovio.R;

import java.util.ArrayList;
import java.util.List;

public class DetailsActivity extends BaseActivity {

	private Intent intent; //获得intent对象
	private String name; //产品的名字
	private String oldPrice; //产品原价
	private String price;  //产品现价
	private String shopimage ;
	private String xxms;
	private TextView textview;
	private ImageCycleViewListener mAdCycleViewListener;
	private HomeLinelayout homeLinelayout; //用HomeLinelayout轮播展示产品的多张图片
	private Button button;
	private List<Integer> list = new ArrayList<Integer>();
	private TextView shop_name,shop_price,shop_describe;
	private List<CharSequence> imageurllist = new ArrayList<CharSequence>();
	private int biaoji;
	private String[] imageStr = null;
	private Bitmap[] bitmaps = null;
	private ArrayList<BannerEntities> infoList = new ArrayList<BannerEntities>();
	private String last;
	/**
	 * Parsed from last in getData and sent to OrderActivity as "money".
	 */
	private double money;
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.shop_details);
		setTitleText("商品详情");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		shop_name = (TextView) findViewById(R.id.d_name);
		shop_price = (TextView) findViewById(R.id.d_price);
		shop_describe = (TextView) findViewById(R.id.d_describe);
		button = (Button) findViewById(R.id.likegoumai);
		intent = getIntent(); //获得intent对象
		name = intent.getStringExtra("name"); //提取商品的名字
		price = intent.getStringExtra("price"); //提取商品的现价
		oldPrice = intent.getStringExtra("oldPrice"); //提取商品的原价
		xxms = intent.getStringExtra("xxms"); //产品的描述
		biaoji = intent.getIntExtra("biaoji",0);
		imageurllist = intent.getCharSequenceArrayListExtra("image");
		shopimage = intent.getStringExtra("fenmian");
		// The array length follows the list size. An empty list gives back the one-slot array
		// holding null, so initData still adds one banner.
		imageStr = imageurllist.toArray(new String[1]);

		// The original price wins when it is present. For example, oldPrice "199" with price "99"
		// sets last to "199", which is shown as "￥199元".
		if (oldPrice != null) {

			last = oldPrice;

		}else {

			last = price;
		}

		getData();
		button.setOnClickListener(new BuyOnClick());
		initView();
		initData();
	}

	public void getData() {

		// last must be a numeric string, or parseDouble throws NumberFormatException. If both
		// price extras were missing, it throws NullPointerException.
		money = Double.parseDouble(last);
		shop_name.setText(name);
		shop_price.setText("￥"+last+"元");
		shop_describe.setText(xxms);
	}



    private void initView() {
    	
    	homeLinelayout = (HomeLinelayout)findViewById(R.id.ad_view);
    
        // Only displayImage does anything; image clicks are ignored.
        mAdCycleViewListener = new ImageCycleViewListener() {
            @Override
            public void displayImage(String imageURL,ImageView imageView) {

                	ImageLoader.getInstance().displayImage(imageURL,imageView);

            }



			@Override
			public void onImageClick(BannerEntities info, int position, View imageView) {
				
			}
        };
    }

    private void initData() {
    	

		for (int i = 0; i < imageStr.length; i++) {
			BannerEntities info = new BannerEntities();
			info.setUrl(imageStr[i]);
			// Each banner's content is its zero-based index as text, such as "0", "1", "2".
			info.setContent(i+"");
			infoList.add(info);
		}
		
		homeLinelayout.setImageResources(infoList, mAdCycleViewListener);
    }


	class BuyOnClick implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			AuthInfo currentAuthInfo = AuthInfo.getCurrentAuthInfo();

			// Buying needs a non-empty merchant ID in the current session. Without one, a toast
			// asks the user to open a merchant account first.
			if (TextUtils.isEmpty(currentAuthInfo.getMERC_ID())) {
				alertToast("请先开通商户");
			}else {
				Intent intent = new Intent(DetailsActivity.this, OrderActivity.class);
				// The name comes from the text view as a CharSequence, not from the original
				// string extra.
				intent.putExtra("name", shop_name.getText());
				intent.putExtra("money", money);
				intent.putExtra("fenmian", shopimage);
				startActivity(intent);
			}
		}
			
			
	}

}
