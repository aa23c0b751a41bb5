package com.pritetec.mpos.ui.activity;

import android.view.View;

class ModifyPswActivity$1
  implements View.OnClickListener
{
  final ModifyPswActivity this$0;

  ModifyPswActivity$1(ModifyPswActivity activity)
  {
    this.this$0 = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.this$0.modifyPsw();
  }
}
