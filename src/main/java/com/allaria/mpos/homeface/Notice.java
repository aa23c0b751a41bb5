/*
 * Shows a list of notices loaded from the server. onCreate creates the backing list and
 * NoticeAdapter and then calls loadNotices. loadNotices shows the dialog and sends QUERY_NOTICES
 * with the token and PHONE_TYP "A", giving the response to a NoticeCallback that holds this
 * activity. loadHandler parses a message into records, appends one Notice2 per record, notifies
 * the adapter and closes the dialog in its finally block.
 */
package com.allaria.mpos.homeface;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.constant.TradeCodes;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.util.HiLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息公告
 */
public class Notice extends BaseActivity implements OnClickListener{
	List<Notice2> noticeList;
	ListView noticeListView;
	NoticeAdapter noticeAdapter;
	private ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_notice);		
		
		
		noticeList = new ArrayList<Notice2>();
		noticeListView = (ListView) this.findViewById(R.id.list);
		noticeAdapter = new NoticeAdapter(this);
		noticeListView.setAdapter(noticeAdapter);
		
		
		backButton = (ImageButton) this.findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		
		loadNotices();
	}

	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try{
				ArrayList<HashMap<String, String>> res = parseInfos((String) msg.obj);
				// Items are appended without clearing noticeList, so each handled message adds to
				// the entries already shown.
				for(HashMap<String, String> each : res){
					Notice2 es = new Notice2();
					es.setContent(each.get("MEMO"));
					es.setTitle(each.get("ANN_TITLE"));
					es.setTime(each.get("UPDT_DT"));
					noticeList.add(es);
				}
				
				// Called once after the whole batch is added, so the list redraws a single time.
				noticeAdapter.notifyDataSetChanged();			
			
			}catch(Exception e){
				System.out.println(e);
				HiLog.toasts(context, "加载失败！");
			}finally{
				loadingDialog.dismiss();
			}
		}
		
	};

	
	public void loadNotices() {
		loadingDialog.show();
        Map<String, String> request_param =  new HashMap<String, String>();
        request_param.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        request_param.put("PHONE_TYP", "A");
        ApiClient.getInstance().request(TradeCodes.QUERY_NOTICES, request_param, new NoticeCallback(this));
	}

	@Override
	public void onClick(View v) {
		// Every click finishes the screen; only the back button is given this listener.
		finish();
	}
	
	
}
