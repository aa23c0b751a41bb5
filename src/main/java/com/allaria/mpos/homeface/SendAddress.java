/*
 * Shows and edits the merchant's default delivery address. The ADD_STYLE extra selects the mode.
 * "MOD_ADD" leaves the fields editable. Any other value locks the fields and fetches the saved
 * address through AddressQueryCallback. AddressButtonListener drives submitAddress. In view mode
 * it opens a new copy of this activity in MOD_ADD mode. In edit mode it validates the receiver
 * fields, and postAddress then sends them with AddressSaveCallback. This class never assigns those
 * receiver fields, so whoever calls submitAddress in edit mode must set them first.
 */
package com.allaria.mpos.homeface;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.base.BaseActivity;
import com.pritetec.mpos.data.codes.TradeCodes;
import com.pritetec.mpos.data.entity.AuthInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendAddress extends BaseActivity {

    EditText nameEdit, mobileEdit, postEdit, addressEdit;

    private TextView titleView;
    String addStyle;
    protected String receiverName, receiverMobile, receiverPost, receiverAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.product_add_receiver);

        addStyle = this.getIntent().getStringExtra("ADD_STYLE");
        titleView = (TextView) findViewById(R.id.add_title);
        addressEdit = ((EditText) findViewById(R.id.add_end));
        nameEdit = ((EditText) findViewById(R.id.name));
        mobileEdit = ((EditText) findViewById(R.id.mobile));
        postEdit = ((EditText) findViewById(R.id.add_post_code));
        applyStyle(addStyle);
        Button addButton = (Button) findViewById(R.id.add_button);
        addButton.setOnClickListener(new AddressButtonListener(this));

    }

    public void applyStyle(String addStyle) {
        // Edit mode only makes the fields clickable. View mode also makes them unfocusable so they
        // cannot be typed into, and it starts the address query.
        if (addStyle.equals("MOD_ADD")) {
            titleView.setText("修改默认商户地址");
            addressEdit.setClickable(true);
            nameEdit.setClickable(true);
            mobileEdit.setClickable(true);
            postEdit.setClickable(true);
        } else {
            titleView.setText("默认商户地址");
            addressEdit.setFocusable(false);
            nameEdit.setFocusable(false);
            mobileEdit.setFocusable(false);
            postEdit.setFocusable(false);
            addressEdit.setClickable(false);
            nameEdit.setClickable(false);
            mobileEdit.setClickable(false);
            postEdit.setClickable(false);
            loadDefaultAddress();
        }
    }

    public void loadDefaultAddress(){
        Map<String, String> params = new HashMap<String, String>();
        // The query sends only the session token. The callback receives this activity so it can
        // update the screen.
        params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        ApiClient.getInstance().request(TradeCodes.QUERY_RECEIVER_ADDRESS, params, new AddressQueryCallback(SendAddress.this));
    }
    
    public void submitAddress(String addStyle){
        if (!addStyle.equals("MOD_ADD")) {
            Intent intent = new Intent(this, SendAddress.class);
            intent.putExtra("ADD_STYLE", "MOD_ADD");
            startActivity(intent);
        }else{
            // The checks run in a fixed order and stop at the first failure, so only one alert
            // shows. The order is empty address, name, mobile and post code, then mobile format,
            // then post code format.
            if (receiverAddress.equals("")) {
                this.showAlert("收货地址不能为空");
            } else if (receiverName.equals("")) {
                this.showAlert("收货人姓名不能为空");
            } else if (receiverMobile.equals("")) {
                this.showAlert("收货人手机号不能为空");
            } else if (receiverPost.equals("")) {
                this.showAlert("收货地址邮编不能为空");
            }else if(!isValidMobile(receiverMobile)){
                this.showAlert("手机号格式不正确");
            }else if(!isValidPostCode(receiverPost)){
                this.showAlert("邮编格式不正确");
            }else{
                this.postAddress();
            }
        }
    }
    
    public void postAddress(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
        params.put("RCV_OPER", receiverName);
        params.put("RCV_MOBILE", receiverMobile);
        params.put("RCV_POST", receiverPost);
        params.put("RCV_ADDR", receiverAddress);
        ApiClient.getInstance().request(TradeCodes.UPDATE_RECEIVER_ADDRESS, params, new AddressSaveCallback(SendAddress.this));
    }
    
    public void showAlert(String message){
        this.alertAlertDialog(SendAddress.this, "提示", message, android.R.drawable.ic_dialog_info, null);
    }
    
    public boolean isValidMobile(String mobile){
        // Accepts eleven digits starting with 13, 14, 15, 17 or 18. Because matches() needs the
        // whole string to fit one alternative, 13812345678 passes and 12812345678 fails.
        Pattern pattern = Pattern.compile("^(13[0-9]{9})|(14[0-9]{9})|(15[0-9]{9})|(17[0-9]{9})|(18[0-9]{9})$");
        Matcher matcher = pattern.matcher(mobile);
        return matcher.matches();
    }
    
    public boolean isValidPostCode(String postCode){
        // matches() checks the whole input, so exactly six digits are needed. For example, 100080
        // passes, while 10008 and 1000800 fail.
        Pattern pattern = Pattern.compile("^[0-9]{6}");
        Matcher matcher = pattern.matcher(postCode);
        return matcher.matches();
    }
}
