/*
 * Collects a payment amount from an on-screen keypad, checks it against limits fetched from the
 * server, and hands it to a processing screen. onCreate seeds the input buffer from an optional
 * MONEY extra and calls getMinMax, whose callback fills min and max. keyPress edits the shared
 * StringBuffer and, on confirm, validates it against those limits. It then writes the amount into
 * mPOSData through transform and starts the next activity. While min is null or empty, confirm
 * skips every limit check.
 */
package com.allaria.mpos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.allaria.mpos.utils.UiUtil;
import com.cybelor.welnovio.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

//输入金额
public class GatheringActivity extends BaseActivity {
	@ViewInject(id=R.id.gathering_et)
	EditText mEditText;
	/**
	 * Holds the amount exactly as typed; keyPress edits it and each change is mirrored into
	 * mEditText.
	 */
	StringBuffer sBuffer = new StringBuffer();
	Intent intent = getIntent();
	DecimalFormat df = new DecimalFormat("#0.00");
	String style;
	protected String min,max;
	/**
	 * Numeric forms of min and max, rounded to two decimals when the user confirms.
	 */
	private double minmemoy,maxmemoy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishConfig = true ;
		setContentView(R.layout.act_gathering3);
		ActivityList.activityList.add(this);
		FinalActivity.initInjectedView(this);

		String meney = null;
		getMinMax();
		if (this.getIntent().getExtras()!= null) {
			
			Bundle bundle = this.getIntent().getExtras();
			String moneyText = bundle.get("MONEY")+"";
			// A present MONEY value is formatted to two decimals (12.5 becomes "12.50") and also
			// seeds sBuffer, so keypad edits continue from it; a missing value leaves the field
			// empty.
			if(null==bundle.get("MONEY")){
				 meney ="";
				 sBuffer.delete(0, sBuffer.length());
			}else{
			 meney = df.format(bundle.get("MONEY"))+"";
			 sBuffer.append(df.format(bundle.get("MONEY")));
			Log.i("上个页面传来的金额为--》",meney);
			}
		}
		mEditText.setText(meney);
		
		
		setTitleText("消费");
		//EditText设置HINT值时
		SpannableString spannable = new SpannableString("");  
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(30, true);  
		spannable.setSpan(sizeSpan, 0,spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
		mEditText.setHint(new SpannedString(spannable));


	}
	
	/**
	 * 拉取最下最大金金额
	 */
	public  void getMinMax(){
		 // QRY_FLG selects which limits to query, "3" for flash pay and "2" otherwise, and the
		 // callback parses DESC according to the same flag.
		 style = "";
		if(AuthInfo.getCurrentAuthInfo().getFlashPayIs()){
			style = "3";
		}else{
			style = "2";
		}
		   Map<String,String> params =new HashMap<String,String>();
		   params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		   params.put("QRY_FLG", style);

		InvokeHTTP.getInstance().invoke(
		   OAPPMCA1.M170,
		   params,
		   new InvokeHTTP.InvokeCallback() {
		         @Override
		         public void execute(Object result) {
		            if(result != null ){
		               Map<String , String> resultget = (Map<String, String>) result;
		               if(HttpCode.MCA00000.equals(resultget.get( HttpCode.RETURNCODE) )){
		            	   
		            	   if(style.equals("3")){
		            		   if((resultget.get("DESC")).indexOf("|")!=-1){
		            		   // The '|' is swapped for '_' before splitting because split takes a
		            		   // regex, where '|' is a metacharacter; "10|5000" yields min "10"
		            		   // and max "5000".
		            		   String[] Maxmin = (resultget.get("DESC")).replace('|','_').split("_");
		            		   min=Maxmin[0];
		            		   max=Maxmin[1];
		            		   }else{
		            		   // Without a separator the whole DESC is taken as the minimum and
		            		   // max is set to "0".
		            		   min = resultget.get("DESC");
		            		   max="0";
		            		   }
		            	   }
		            	   // Ordinary payment reads only a minimum; max is left as it was and is
		            	   // read only when style is "3".
		            	   if(style.equals("2")){
		            		   min = resultget.get("DESC");
		            	   }

		            	}
		               
		            }
		         }
		   }
		);
		
	} 

	//点击数字键 
	public void keyPress(View btn) {
		if(null != sBuffer){
			String text = "";
			// The back key carries no text, so an empty text below means delete the last
			// character.
			if(btn.getId() == R.id.keybord_back){
			}else{
				text = ((TextView)btn).getText().toString();
			}
			if(0 == text.length()){
				if(sBuffer.length() > 0){
					sBuffer.deleteCharAt(sBuffer.length() - 1); 
				}
			}else if("C".equals(text)){
				sBuffer.delete(0, sBuffer.length());
			}else if("确定".equals(text)){
				// Empty input and every zero spelling the keypad can produce are rejected before
				// parsing.
				if(sBuffer.length() > 0 && 
						!"0".equals(sBuffer.toString()) &&
						!"0.".equals(sBuffer.toString()) && 
						!"0.0".equals(sBuffer.toString()) && 
						!"0.00".equals(sBuffer.toString())){
					double amount = Double.parseDouble(sBuffer.toString());
					if(min!=null && !"".equals(min)){
						minmemoy =  Double.valueOf(min);
						// Rounding through a US-locale "#.00" format keeps the separator a '.', so
						// Double.valueOf can parse it back; 9.999 becomes 10.00.
						DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
						minmemoy =Double.valueOf(df.format(minmemoy));
						if(style.equals("3")){
							maxmemoy =  Double.valueOf(max);
							maxmemoy =Double.valueOf(df.format(maxmemoy));
						}
						// The flash-pay branch checks both bounds; the other branch checks only
						// the minimum.
						if(AuthInfo.getCurrentAuthInfo().getFlashPayIs()){
							if(amount < minmemoy){
								UiUtil.showDialog(this, "提示", "闪付金额需要大于"+minmemoy+"元",
										android.R.drawable.ic_dialog_info, null);
								return;
							}else{
							// a maximum of "0" means no upper limit
							if((style.equals("3"))&(amount > maxmemoy&!"0".equals(max))){
								UiUtil.showDialog(this, "提示", "闪付金额需要小于"+maxmemoy+"元",
										android.R.drawable.ic_dialog_info, null);
								return;
									}
							}
						}else{
							Log.i("输入金额后按确定2为支付 3为闪付", style+" ");
							if(amount < minmemoy){
								UiUtil.showDialog(this, "提示", "支付金额需要大于"+minmemoy+"元",
										android.R.drawable.ic_dialog_info, null);
								return;
							}
						}
						
						
					}
					if(style.equals("3")){
						Log.i("刷卡闪付最小金额为--》", minmemoy+"元");
						Log.i("刷卡闪付最大金额为--》", maxmemoy+"元");
					}else{
						Log.i("刷卡支付最小金额为--》", minmemoy+"元");
						Log.i("刷卡支付最大金额为--》", maxmemoy+"元");
					}

					
					
					String money = sBuffer.toString();
					transform(money);
					String pos_style = "";
					// ProcessingActivity is the default target; only a POS_STYLE extra of
					// "NEWLAND" switches to NewLandProcessing, which alone also receives the
					// parsed amount.
					Intent intent = new Intent(this,ProcessingActivity.class);
					if(getIntent() != null){
						pos_style = getIntent().getStringExtra("POS_STYLE");
					}
					if(null != pos_style && pos_style.equals("NEWLAND")){
						intent = new Intent(this, NewLandProcessing.class);
						intent.putExtra("POS_STYLE", "NEWLAND");
						intent.putExtra("money", amount);
					}
					startActivityCloseMine( intent );
					// The buffer and field are cleared after the next screen is launched.
					sBuffer.delete(0, sBuffer.length());
					mEditText.setText(sBuffer);
					return;
				}else{
					UiUtil.showDialog(this, "提示", "请输入正确金额",
							android.R.drawable.ic_dialog_info, null);
					return;
				}
			}else{
				// With a decimal point, input is capped at two decimals and 13 characters; without
				// one, at 10 characters, and "00" is refused from 9. For "12.34", length 5 minus
				// index 2 is 3, so further keys are ignored.
				int index = sBuffer.indexOf(".");
				if(-1 != index){
					if(".".equals(text)){
						return;
					}else if((sBuffer.length() - index) >= 3){
						return;
					}
					if(sBuffer.length() >= 13){
						return;
					}
				}else{
					if(sBuffer.length() >= 10 || ("00".equals(text) && sBuffer.length() >= 9)){
						return;
					}
				}
				// A lone leading "0" is replaced by the next digit, but kept before '.' to form
				// "0.".
				if("0".equals(sBuffer.toString()) && !".".equals(text)){
					sBuffer.delete(0, sBuffer.length());
				}
				// "00" shrinks to "0" on an empty buffer or when one decimal is already typed, so
				// "5.1" plus "00" gives "5.10" rather than a third decimal.
				if("00".equals(text)){
					if(sBuffer.length() <= 0){
						text = "0";
					}else if(sBuffer.indexOf(".") != -1){
						if(sBuffer.indexOf(".") == (sBuffer.length() - 2)){
							text = "0";
						}
					}
				}
				if(".".equals(text)){
					if(sBuffer.length() <= 0){
						text = "0.";
					}
				}
				sBuffer.append(text);
			}
			mEditText.setText(sBuffer);
		}
	}

	/**
	 * 数字转化
	 * @param sum
	 */
	private void transform(String sum){
		// Pads the typed amount to two decimals for display, then drops the point and left-pads
		// with zeros to 12 digits: "12.5" is shown as "12.50" and stored as "000000001250".
		int index = sum.indexOf(".");
		if(-1 != index){
			if(index == (sum.length() - 1)){
				sum += "00";
			}else if(index == (sum.length() - 2)){
				sum += "0";
			}
		}else{
			sum += ".00";
		}

		mPOSData.TTXN_AMT_4_SHOW = sum;

		// replaceAll takes a regex, so the point is escaped to remove only literal dots.
		sum = sum.replaceAll("\\.", "");

		//补零
		String repair = "000000000000";
		sum = repair.substring(0, repair.length() - sum.length()) + sum;
		mPOSData.TTXN_AMT_4 = sum;
	}

}
