package com.pritetec.mpos.ui.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase$OnRefreshListener2;

class MessageListActivity$2
  implements PullToRefreshBase$OnRefreshListener2<ListView>
{
  final MessageListActivity this$0;

  MessageListActivity$2(MessageListActivity activity)
  {
    this.this$0 = activity;
  }

  @Override
  public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
  {
    this.this$0.opType = 0;
    this.this$0.page = 1;
    this.this$0.historyMsgAdapter.clear();
    this.this$0.refresh(null);
  }

  @Override
  public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
  {
    this.this$0.opType = (1 + this.this$0.opType);
    this.this$0.page = (1 + this.this$0.page);
    this.this$0.refresh(null);
  }
}
