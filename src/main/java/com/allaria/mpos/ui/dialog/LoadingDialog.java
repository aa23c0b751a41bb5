package com.allaria.mpos.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cybelor.welnovio.R;

public class LoadingDialog extends AlertDialog{
	
	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
		// Touching outside never cancels. A cancel finishes the host when the context is an
		// Activity.
		setCanceledOnTouchOutside(false);
		this.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(context instanceof Activity){
					((Activity)context).finish();
				}
			}
		});
	}
	
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(false);
		this.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(context instanceof Activity){
					((Activity)context).finish();
				}
			}
		});
	}
	
	/**
	 * Creates a loading dialog with the given theme.
	 * 
	 * @param context the context in which the dialog should run
	 * @param theme the resourceId of the theme against which to inflate 
	 *        this dialog
	 * @param cancelable whether the dialog is cancelable
	 * @param cancelListener the {@link DialogInterface.OnCancelListener} 
	 *                       to use
	 */
	public LoadingDialog(Context context, int theme, boolean cancelable,
            OnCancelListener cancelListener) {
	    // Unlike the other constructors, cancellation here runs only the given listener and never
	    // finishes the host.
	    super(context, theme);
	    setCancelable(cancelable);
	    setOnCancelListener(cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setView(this.getLayoutInflater().inflate(R.layout.loading_mask, null));
		setContentView(R.layout.loading_mask);
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	/**
	 * Back only hides the dialog, so it never reaches the cancel listener or finishes the host.
	 */
	@Override
	public void onBackPressed() {
		hide();
	}

}
