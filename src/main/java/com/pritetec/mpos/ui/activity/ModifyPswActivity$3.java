package com.pritetec.mpos.ui.activity;

class ModifyPswActivity$3
  implements Runnable
{
  final ModifyPswActivity this$0;

  ModifyPswActivity$3(ModifyPswActivity activity)
  {
    this.this$0 = activity;
  }

  @Override
  public void run()
  {
    if (this.this$0 != null)
      this.this$0.realFinish();
  }
}
