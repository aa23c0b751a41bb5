package com.pritetec.mpos.ui.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

class MessageListActivity$ViewHolder
{
  TextView notice_time;
  TextView notice_time_bottom;
  TextView notice_title;
  LinearLayout notice_select;
  final MessageListActivity this$0;

  MessageListActivity$ViewHolder(MessageListActivity activity)
  {
    this.this$0 = activity;
  }
}
