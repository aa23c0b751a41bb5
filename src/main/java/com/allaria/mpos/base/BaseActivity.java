/*
 * Base Activity that the app's screens extend. onCreate stores the context, the launching Intent
 * and its extras, and builds a cancellable loading dialog, while onResume and onPause report
 * session time to MobclickAgent. The navigation helpers all end in goNext or invokeActivity, and
 * both call initParas to pack one value of a supported type into the new Intent. It also offers
 * toast and dialog helpers, an EditText input-filter builder, an amount formatter and a Handler
 * that holds its activity weakly.
 */
package com.allaria.mpos.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.allaria.mpos.ui.dialog.LoadingDialog;
import com.cybelor.welnovio.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Activity基类
 */
public class BaseActivity extends Activity {
	protected AlertDialog ad;
	public LoadingDialog loadingDialog;

	public AlertDialog tDialog;
	public boolean isRunning = false;
	public Context context = null;
	public Bundle paras = null;
	protected Intent intent = null;
	public final static String KEY = "KEY";
	public final static String DATA = "DATA";

	protected void setTitleText(int str) {
		((TextView) findViewById(R.id.title_content)).setText(str);
	}

	protected void setTitleText(String str) {
		((TextView) findViewById(R.id.title_content))
		.setText(str);
	}

	public void back(View v) {
		this.finish();
	}
	public void right(View view){
		
	}
	
	
	
	/**
	 * Built with this activity. BaseHandler.processMessage is empty, so messages sent to this
	 * handler are dropped after the liveness check.
	 */
	Handler handler = new BaseHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// goNext and invokeActivity build their Intents from this field, so they need onCreate to
		// have run first.
		context = this;
		loadingDialog=alertProgressDialog();
		intent = this.getIntent();
		// This is null when the activity was started without extras, so subclasses must check it
		// before reading.
		paras = intent.getExtras();
	}
	/**
	 * 初始化back之类
	 */
	public void initActionBar() {
		// Only layouts that contain backbutton get the listener; on other layouts the call does
		// nothing.
		if (findViewById(R.id.backbutton)!=null) {
			findViewById(R.id.backbutton).setOnClickListener(new BackClickListener(this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);    //统计时长
	}




	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * toast
	 * @param msg
	 */
	public void alertToast(String msg) {
		// The application context ties the toast to no window, so it still shows if this activity
		// is finishing.
		Toast toast = Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);

		toast.show();
	}
	/**
	 * alertdialog
	 * @param context
	 * @param title
	 * @param textMessage
	 * @param icon
	 * @param positiveListener
	 */
	public void alertAlertDialog(Context context, String title,
			String textMessage, int icon, DialogInterface.OnClickListener positiveListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Because the dialog is not cancelable, back and outside taps are ignored; only the ensure
		// button closes it, even when positiveListener is null.
		builder.setIcon(icon).setTitle(title)
				.setMessage(textMessage)
				.setCancelable(false)
				.setPositiveButton(R.string.ensure, positiveListener)
				.show();
	}
	/**
	 * progress dialog
	 * @return
	 */
	public LoadingDialog alertProgressDialog() {
		// Each call replaces the loadingDialog field. Cancelling the dialog shows a "cancelled"
		// toast.
		loadingDialog = new LoadingDialog(this, R.style.LoadingDialog, true,
				new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						try{
							alertToast("已取消");
						}catch(Exception e){
							// If the toast throws, the failure is not passed on; only the
							// interrupt flag of the current thread is set.
							Thread.currentThread().interrupt();
						}
					}
				});

		return loadingDialog;
	}

	/**
	 * 跳转到下一页
	 * @param clss
	 */
	public void goNext(Class<?> clss)
	{
		goNext(clss, null, null, false);
	}
	public void goNext(Class<?> clss, boolean finish)
	{
		goNext(clss, null, null, finish);
	}
	public void goNext(Class<?> clss, Object paras, boolean finish)
	{
		goNext(clss, null, paras, finish);
	}
	/**
	 * 
	 * @param classSource
	 * @param key
	 * @param values
	 * @param closeSelf
	 */
	public void goNext(Class<?> classSource, String key, Object values, boolean closeSelf)
	{
		Intent intent = new Intent(context, classSource);
		// With null values no extra is added, even when a key is given.
		if(values!=null)
			initParas(intent, key, values);
		
		startActivity(intent);
		if(closeSelf)this.finish();
	}
	public void invokeActivity(Class<?> clss, int requestCode)
	{
		invokeActivity(clss, null, null, requestCode);
	}
	/**
	 * 跳转到activity
	 * @param clss
	 * @param key
	 * @param paras
	 * @param requestCode
	 */
	public void invokeActivity(Class<?> clss, String key, Object paras, int requestCode)
	{
		Intent intent = new Intent();
		intent.setClass(context, clss);
		if(paras!=null)
			initParas(intent, key, paras);
		
		startActivityForResult(intent, requestCode);
	}
	protected void initParas(Intent intent, String key, Object paras)
	{
		if(paras != null)
		{
			// For example, goNext(Foo.class, 5, false) puts Integer 5 under "paras". A Bundle
			// value ignores the key: its entries are merged at the top level.
			if(key == null)key = "paras";
			if(paras instanceof Integer)intent.putExtra(key, (Integer)paras);
			else if(paras instanceof String)intent.putExtra(key, (String)paras);
			else if(paras instanceof Boolean)intent.putExtra(key, (Boolean)paras);
			else if(paras instanceof Character)intent.putExtra(key, (Character)paras);
			else if(paras instanceof Byte)intent.putExtra(key, (Byte)paras);
			else if(paras instanceof Double)intent.putExtra(key, (Double)paras);
			else if(paras instanceof Float)intent.putExtra(key, (Float)paras);
			else if(paras instanceof Long)intent.putExtra(key, (Long)paras);
			else if(paras instanceof StringBuffer)intent.putExtra(key, ((StringBuffer)paras).toString());
			else if(paras instanceof Bundle)intent.putExtras((Bundle)paras);
			else if(paras instanceof ArrayList<?>){
				ArrayList<?> al = (ArrayList<?>)paras;
				// An empty list adds no extra at all.
				if(al == null || al.size() == 0)return;
				// The list kind comes from the last element alone: a trailing Integer makes an
				// Integer list, and any other element type is put as a String list.
				if(al.get(al.size()-1) instanceof Integer)
					intent.putIntegerArrayListExtra(key, (ArrayList<Integer>)paras);
				else intent.putStringArrayListExtra(key, (ArrayList<String>)paras);
			}
			else if(paras instanceof Map<?, ?>)
			{
				Map<?, ?> map = (Map<?, ?>)paras;
				Iterator it = ((Map<?, ?>)paras).keySet().iterator();
				Bundle bundle = new Bundle();

				while(it.hasNext()) {
					// Map keys are cast to String, so a key of another type throws
					// ClassCastException. This loop also overwrites the key parameter.
					key = (String) it.next();
					Object temp = map.get(key);

					// The types are disjoint, so at most one put runs per entry. Character values,
					// nested maps and other types are skipped silently.
					if(temp instanceof Integer)bundle.putInt(key, (Integer)temp);
					if(temp instanceof String)bundle.putString(key, (String)temp);
					if(temp instanceof Boolean)bundle.putBoolean(key, (Boolean)temp);
					if(temp instanceof Byte)bundle.putByte(key, (Byte)temp);
					if(temp instanceof Double)bundle.putDouble(key, (Double)temp);
					if(temp instanceof Float)bundle.putFloat(key, (Float)temp);
					if(temp instanceof Long)bundle.putLong(key, (Long)temp);
					if(temp instanceof StringBuffer)bundle.putString(key, ((StringBuffer)temp).toString());
					if(temp instanceof ArrayList<?>){
						ArrayList<?> al = (ArrayList<?>)temp;
						if(al == null || al.size() == 0)continue;
						if(al.get(al.size()-1) instanceof Integer)
							bundle.putIntegerArrayList(key, (ArrayList<Integer>)temp);
						else bundle.putStringArrayList(key, (ArrayList<String>)temp);
					}
				}

				// The map's entries become top-level extras, one per map key, not a nested bundle.
				intent.putExtras(bundle);
			}
		}
	}

	/**
	 * 输入过滤: 9006 text (no line breaks or emoji), 9007 ID-card number (digits and X, 18 at
	 * most when max is 0), 9008 letters and digits; max > 0 limits the length.
	 */
	public InputFilter[] flter(EditText editText, final int type, int max) {
		InputFilter chars = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					// Type 9007 keeps digits and X or x. Type 9008 keeps letters and digits. Any
					// other type keeps everything except surrogate halves (emoji) and CR or LF.
					boolean ok = type == 9007 ? Character.isDigit(c) || c == 'X' || c == 'x'
							: type == 9008 ? Character.isLetterOrDigit(c)
							: !Character.isSurrogate(c) && c != '\n' && c != '\r';
					if (ok) {
						kept.append(c);
					}
				}
				// Returning null tells the framework to accept the input unchanged. Otherwise only
				// the kept characters are inserted, so pasting "12a4" with type 9007 yields "124".
				return kept.length() == end - start ? null : kept;
			}
		};
		if (type == 9007 && max == 0) {
			max = 18;
		}
		// A max of zero or less means no length limit. The character filter runs before the length
		// filter.
		if (max > 0) {
			return new InputFilter[] { chars, new InputFilter.LengthFilter(max) };
		}
		return new InputFilter[] { chars };
	}

	/**
	 * An amount with two decimals and no forced leading zero, as the screens' other amounts:
	 * 12.5 gives "12.50" and 0.5 gives ".50".
	 */
	public String format(double amount) {
		// The separator follows the default locale, and DecimalFormat rounds half-even by default;
		// 1234.5 gives "1234.50".
		return new DecimalFormat("#.00").format(amount);
	}

	/**
	 * The class is static and holds the activity only weakly, so queued messages do not keep a
	 * destroyed activity in memory.
	 */
	public static class BaseHandler extends Handler {
		private WeakReference<Activity> activityRef;

		public BaseHandler(Activity activity) {
			this.activityRef = new WeakReference<Activity>(activity);
		}

		// 仅在Activity仍存在时处理消息
		@Override
		public void handleMessage(Message msg) {
			// This checks only whether the activity was garbage-collected, not whether it is
			// finishing.
			if(this.activityRef.get() == null) {
				return;
			}

			this.processMessage(msg);
		}

		/**
		 * Empty hook for subclasses to override.
		 */
		public void processMessage(Message msg) {
		}
	}
}
