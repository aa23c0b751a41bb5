package com.pritetec.mpos.ui.activity;

import android.content.SharedPreferences;

import com.pritetec.mpos.api.ResponseCallback;
import com.pritetec.mpos.data.application.ApplicationEx;
import com.pritetec.mpos.data.codes.ResultKeys;
import com.pritetec.mpos.data.entity.AuthInfo;

import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

class ModifyPswActivity$2
  implements ResponseCallback
{
  final ModifyPswActivity this$0;

  ModifyPswActivity$2(ModifyPswActivity activity)
  {
    this.this$0 = activity;
  }

  @Override
  public void execute(Object result)
  {
    if (this.this$0.loadingDialog.isShowing())
      this.this$0.loadingDialog.hide();
    if (result != null) {
    	this.this$0.resultMap = ((Map)result);
      if (!ResultKeys.SUCCESS_CODE.equals(this.this$0.resultMap.get(ResultKeys.RESULT_CODE)))
      {
        ApplicationEx.getInstance().showToast(this.this$0.resultMap.get(ResultKeys.RESULT_MSG).toString());
      }
      else
      {
        AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
        authInfo.setPASS(DigestUtils.md5Hex(this.this$0.mNewPsw));
        AuthInfo.updateCurrentAuthInfo(authInfo);
        ApplicationEx.getInstance().showToast(this.this$0.getString(2131296277));
        
        SharedPreferences userSp=this.this$0.getSharedPreferences("loginremember", 0);
        final SharedPreferences.Editor e=userSp.edit();
        e.putBoolean("islastsix",false);
        e.commit();
        
        this.this$0.finish();
      }
    }
    else {
      ApplicationEx.getInstance().showToast("请检查当前网络");
    }
  }
}
