/*
 * Shows the terminal record bound to the current login token, fetched with an M172 request and
 * OPR_TYP "1". On success, the first "TRMLIST" entry becomes an SNnum row shown through
 * GoodsAdapter. On MCA00008 a blank row is shown, the add button is revealed, and a dialog with
 * the server's message offers to open AddSNNum. Other codes and null results show toasts.
 * onRestart repeats the request, so the screen shows the new state on return from AddSNNum.
 * GoodsAdapter renders each SNnum through a ViewHolder and maps status codes to labels.
 */
package com.allaria.mpos.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.entity.SNnum;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.cybelor.welnovio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowSN extends com.allaria.mpos.base.BaseActivity{
	TextView gone ;
	private AlertDialog alertDialog;
	ListView listview ;
	TextView add;
	TextView nothing;
	ImageView fin;
	private ProgressBar progressBar;
	List<SNnum> list =new ArrayList<SNnum>();
	GoodsAdapter goodadapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_bond_blue_activity);
		gone=(TextView)findViewById(R.id.bluetext);
		listview=(ListView)findViewById(R.id.listview);
		fin = (ImageView)findViewById(R.id.title_btn_lift);
		nothing = (TextView)findViewById(R.id.nothing);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		add = (TextView)findViewById(R.id.add);
		// The progress bar, the bluetext label and the add button start hidden; only the MCA00008
		// branch shows the add button.
		progressBar.setVisibility(View.GONE);	
		fin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gone.setVisibility(View.GONE);
		add.setVisibility(View.GONE);
		setSN();
	}
	private void setSN(){
		add.setVisibility(View.GONE);
		String trdecode =OAPPMCA1.M172;           
		Map<String, String> params = new HashMap<String, String>();
		params.put("TRDE_CODE", trdecode);
		params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		params.put("OPR_TYP", "1");
		
		InvokeHTTP.getInstance().invoke(trdecode, params,
	                                        new InvokeHTTP.InvokeCallback() {

            @Override
            public void execute(Object result) {
                if (result != null) {
                    Log.i("绑定SN号后台数据", "execute: "+result);
                    // The same result is read as a Map for the return codes and cast to Gson's
                    // LinkedTreeMap for the nested list, so it has to be that Gson type.
                    Map<String, String> resultget = (Map<String, String>) result;
                    // Each response builds a new list, replacing the one the previous adapter was
                    // given.
                    list = new ArrayList<>();
                    if (HttpCode.MCA00000.equals(resultget.get(HttpCode.RETURNCODE))) {
                       
                        List libd = (List) ((LinkedTreeMap) result).get("TRMLIST");
                        if (libd != null) {
                            // The loop bound is 1, so only the first TRMLIST entry is read and the
                            // list holds at most one row.
                            for (int i = 0; i < 1; i++) {
                                SNnum sn = new SNnum();
                                Map<String,String> masim=(Map<String, String>) libd.get(i);
                                sn.setTRM_SN(masim.get("TRM_SN"));
                                sn.setLINK_TYP(masim.get("LINK_TYP"));
                                sn.setSWI_TYP(masim.get("SWI_TYP"));
                                sn.setTRM_MOD(masim.get("TRM_MOD"));
                                sn.setTRM_STS(masim.get("TRM_STS"));
                                list.add(sn);

                            }
                            // Each response sets a new adapter instead of updating the old one.
                            goodadapter = new GoodsAdapter(ShowSN.this,list);
                            listview.setAdapter(goodadapter);

                        }
                        add.setVisibility(View.GONE);
                    }else if (HttpCode.MCA00008.equals(resultget.get(HttpCode.RETURNCODE))){
						// This placeholder row of single spaces keeps the table's shape; its
						// status " " matches neither "Y" nor "N", so getView shows blanks.
						SNnum sn = new SNnum();
                        sn.setTRM_SN(" ");
                        sn.setLINK_TYP(" ");
                        sn.setSWI_TYP(" ");
                        sn.setTRM_MOD(" ");
                        sn.setTRM_STS(" ");
                        list.add(sn);
                        goodadapter = new GoodsAdapter(ShowSN.this,list);
                        listview.setAdapter(goodadapter);
                        add.setVisibility(View.VISIBLE);
                        addSN(resultget.get(HttpCode.RETURNCON).toString());
                        // Both this button and the dialog's confirm button open AddSNNum.
                        add.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(ShowSN.this,AddSNNum.class));
							}
						});
                    } else {
                        alertToast(resultget.get(HttpCode.RETURNCON));
                    }
				} else {
					alertToast("请检查网络");
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// setSN's callback assigns a new list when its response arrives.
		list = null;
		setSN();
	}
	/**
	 * 提示弹窗，确定后进入绑定SN号页面
	 */
	public void addSN(String content) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		LayoutInflater.from(this).inflate(R.layout.dialog_gps,
				null);
		alertDialog = b.create();
		alertDialog.show();
		final Window window = alertDialog.getWindow();
		// Setting the content after show() makes the dialog_gps layout replace the content the
		// dialog installs when first shown, and the views below are then looked up in that window.
		window.setContentView(R.layout.dialog_gps);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("       温馨提示       ");
		TextView tv_content = (TextView) window
				.findViewById(R.id.tv_content);
		tv_content.setText(content);
		// The confirm button opens AddSNNum first and then dismisses the dialog.
		TextView cancel = (TextView) window.findViewById(R.id.confirm);
		cancel.setText("确定");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ShowSN.this, AddSNNum.class));
				alertDialog.dismiss();
			}
		});
	}
	
	class GoodsAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		private List<SNnum> list = new ArrayList<SNnum>();
			//构造方法  
	    public GoodsAdapter(Context inflater,List<SNnum> list2) {  
	    	// The adapter keeps the caller's list reference, so addItemMap and any change made
	    	// through that reference both change what it shows.
	    	this.list = list2;  
	        this.inflater = LayoutInflater.from(inflater);  
	    }  
	    //为listView添加数据  
	    public void addItemMap(SNnum data) {  
	        list.add(data);  
	        notifyDataSetChanged();  
	    }  
		  
		@Override  
	    public int getCount() {  
	        return list.size();  
	    }  
	  
	    @Override  
	    public Object getItem(int position) {  
	        return list.get(position);  
	    }  
	  
	  
	    @Override  
	    public long getItemId(int position) {  
	        return position;  
	    }  
	  
	    @Override  
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered; recycled rows reuse their
			// tagged ViewHolder, so findViewById runs once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.snadapter, null);
				holder.LINK_TYP = (TextView) convertView.findViewById(R.id.sn1);
				holder.SWI_TYP = (TextView) convertView.findViewById(R.id.sn2);
				holder.TRM_MOD = (TextView) convertView.findViewById(R.id.sn3);
				holder.TRM_SN = (TextView) convertView.findViewById(R.id.sn4);
				holder.TRM_STS = (TextView) convertView.findViewById(R.id.sn5);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.LINK_TYP.setText(list.get(position).getLINK_TYP());
			holder.SWI_TYP.setText(list.get(position).getSWI_TYP());
			holder.TRM_MOD.setText(list.get(position).getTRM_MOD());
			holder.TRM_SN.setText(list.get(position).getTRM_SN());
			// Status "Y" shows 正常, "N" shows 停用, and anything else shows blanks.
			if(list.get(position).getTRM_STS().equals("Y")){
				holder.TRM_STS.setText("正常");
			}else if(list.get(position).getTRM_STS().equals("N")){
				holder.TRM_STS.setText("停用");
			}else {
				holder.TRM_STS.setText("  ");
			}
			return convertView;
	}
		
		public class ViewHolder{
			private TextView LINK_TYP;		
			private TextView SWI_TYP;
			private TextView TRM_MOD;
			private TextView TRM_SN;
			private TextView TRM_STS;
		}
	}
}
