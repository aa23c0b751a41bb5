/*
 * Lets the user bind a terminal by entering an 8-character S/N and submitting it over HTTP. The
 * commit listener checks the trimmed input: if it is empty or not exactly 8 characters, a toast
 * appears and nothing is sent. Otherwise it sends the M172 trade code, the current token, the S/N
 * and OPR_TYP "0" through InvokeHTTP. The callback hides the loading dialog first. On MCA00000 it
 * shows a success dialog that finishes the activity on confirm. On any other code it toasts the
 * server's message, and on a null result it asks the user to check the network.
 */
package com.allaria.mpos.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landicorp.robert.comm.util.StringUtil;
import com.allaria.mpos.data.entity.AuthInfo;
import com.allaria.mpos.data.mca.HttpCode;
import com.allaria.mpos.data.mca.OAPPMCA1;
import com.allaria.mpos.http.InvokeHTTP;
import com.cybelor.welnovio.R;

import java.util.HashMap;
import java.util.Map;

public class AddSNNum extends com.allaria.mpos.base.BaseActivity {
    private EditText getSN;
    private Button commit;
    private AlertDialog  alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sntrm);
        setTitleText("终端绑定");
        getSN = (EditText) findViewById(R.id.sn_text);
        // The 8 passed to flter matches the exact-length check done on submit.
        getSN.setFilters(flter(getSN,9008,8));//S/N号为8位
        commit = (Button) findViewById(R.id.sncommit);
        commit.setOnClickListener(new Commit());

    }
    class Commit implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The trade code and token go into the map before validation, so the current auth info
            // is read even when the input is then rejected.
            final Map<String,String> params =new HashMap<String,String>();
            params.put("TRDE_CODE",OAPPMCA1.M172);
            params.put("TOKEN_ID",AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
            // Both checks use the trimmed text, so surrounding spaces do not count toward the 8
            // characters; e.g. " 1234abcd " passes and is sent as "1234abcd".
            if(StringUtil.isEmpty(getSN.getText().toString().trim())){
                Toast.makeText(AddSNNum.this, "S/N号为空", Toast.LENGTH_SHORT).show();
            }else if(getSN.getText().toString().trim().length()!=8){
                Toast.makeText(AddSNNum.this, "请输入正确的S/N号", Toast.LENGTH_SHORT).show();
            }else{

                params.put("TRM_SN",getSN.getText().toString().trim());
                // OPR_TYP "0" is the only operation type this screen sends.
                params.put("OPR_TYP","0");
                InvokeHTTP.getInstance().invoke(OAPPMCA1.M172, params, new InvokeHTTP.InvokeCallback() {
                    @Override
                    public void execute(Object result) {
                        // The loading dialog is hidden before any result handling, so it closes on
                        // success, on an error code and on a null result alike.
                        if(loadingDialog.isShowing()){
                            loadingDialog.hide();
                        }
                        if(result!=null){
                            Map<String, String> resultget = (Map<String, String>) result;
                            // Only MCA00000 counts as success; any other code shows the text found
                            // under RETURNCON.
                            if(HttpCode.MCA00000.equals(resultget.get(HttpCode.RETURNCODE))){
                                AlertDialog.Builder gpsDialog  = new AlertDialog.Builder(AddSNNum.this);
                                LayoutInflater inflater = LayoutInflater.from(AddSNNum.this);
                                // The inflated view is discarded; the dialog's layout is set
                                // through its window after show().
                                inflater.inflate(R.layout.dialog_gps, null);
                                alertDialog = gpsDialog.create();
                                alertDialog.show();
                                Window window = alertDialog.getWindow();
                                window.setContentView(R.layout.dialog_gps);
                                TextView title = (TextView) window.findViewById(R.id.title);
                                title.setText("       温馨提示       ");
                                TextView content = (TextView) window.findViewById(R.id.tv_content);
                                content.setText("S/N号绑定成功");
                                TextView confrim = (TextView) window.findViewById(R.id.confirm);
                                confrim.setText("确定");
                                confrim.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Confirming closes the dialog and ends this screen.
                                        alertDialog.dismiss();
                                        finish();
                                    }
                                });
                            }else{
                                alertToast(resultget.get(HttpCode.RETURNCON));
                            }
                        }else {
                            // A null result is treated as a network failure.
                            alertToast("请检查网络");
                        }
                    }
                });
            }

        }
    }
}
