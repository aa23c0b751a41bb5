package com.pritetec.mpos.ui.activity;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase$Mode;

class MessageListActivity$3
  implements View.OnClickListener
{
  final MessageListActivity this$0;

  MessageListActivity$3(MessageListActivity activity)
  {
    this.this$0 = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.this$0.msg_list_history_list.setMode(PullToRefreshBase$Mode.PULL_FROM_START);
    this.this$0.msg_list_history_list.setRefreshing(true);
    this.this$0.msg_list_history_list.setMode(PullToRefreshBase$Mode.BOTH);
  }
}
