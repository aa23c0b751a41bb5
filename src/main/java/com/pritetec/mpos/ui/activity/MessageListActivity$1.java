package com.pritetec.mpos.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Map;

class MessageListActivity$1
  implements AdapterView.OnItemClickListener
{
  final MessageListActivity this$0;

  MessageListActivity$1(MessageListActivity activity)
  {
    this.this$0 = activity;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    Map item = (Map)this.this$0.historyMsgAdapter.getItem(position - ((ListView)this.this$0.msg_list_history_list.getRefreshableView()).
    getHeaderViewsCount());
    MessageListActivity$ViewHolder holder = (MessageListActivity$ViewHolder)view.getTag();
    Toast.makeText(this.this$0, "索引:" + position, 500).show();
  }
}
