/*
 * Checks the connected card reader's firmware version with the server and offers an update.
 * onCreate binds the progress views first. init then reads the device and its software version and
 * serial number, closing the screen when any of these is missing. checkVersion then sends a
 * version query with a VersionCallback. showUpdateDialog hides the progress row and asks the user
 * to confirm, and enterUpdateMode starts the reader's update mode with a callback that carries a
 * file path. showMessage shows an alert dialog that has a DialogCallback.
 */
package com.pritetec.mpos.ware.update;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetec.mpos.R;
import com.pritetec.mpos.api.ApiClient;
import com.pritetec.mpos.data.constants.TradeCodes;
import com.pritetec.mpos.data.entity.ActivityList;
import com.pritetec.mpos.data.entity.AuthInfo;
import com.pritetec.mpos.utils.LogUtils;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.bratelio.suixingpayplugin.device.DeviceConnector;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.UiUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FirmwareUpdate extends BaseActivity
{
    String firmwarePath = "";
    private LinearLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.firmware_update_activity);
        // Adds this screen to the shared static activity list.
        ActivityList.activityList.add(FirmwareUpdate.this);
        initViews();
        init();
        // checkVersion reads softwareVersion and serialNumber set by init, so it must run after
        // init, and not once init has closed the screen.
        if (!isFinishing()) {
            checkVersion();
        }
    }

    private String serialNumber;
    String targetVersion = "";
    String softwareVersion;
    private DeviceInfo device;

    /**
     * Static and assigned outside this class; init closes the screen while it is null.
     */
    public static MPosDeviceInfo posDeviceInfo;

    private void init() {
        device = DeviceConnector.getInstance(this).getDevice();
        // Any missing piece ends the screen before firmwarePath or the version fields are set.
        if (device==null || device.getName()==null || posDeviceInfo==null) {
            finish();
            return;
        }
        softwareVersion = posDeviceInfo.userSoftVer;
        serialNumber = posDeviceInfo.deviceSN;
        String path = Environment.getExternalStorageDirectory().getPath();
        // Uses the current time in milliseconds as the name, so each run gets a new .bin file
        // under the external storage directory.
        firmwarePath = path + "/cym/posUpdate/" + new Date().getTime() + ".bin";
        LogUtils.d("ALEX DOE", firmwarePath);
    }

    private void initViews() {
        progressLayout = (LinearLayout) findViewById(R.id.updateProgressLayout);
        statusText = (TextView) findViewById(R.id.statusText);
    }

    Handler handler = new UpdateHandler(this);
    Map<String, Object> params;

    private void checkVersion() {
        try {
            // A blank version is replaced by nine zeros before VersionUtils formats it.
            if (TextUtils.isEmpty(softwareVersion)) {
                softwareVersion = "000000000";
            }
            AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
            Map<String, Object> requestParams = new HashMap<String, Object>();
            requestParams.put("TRDE_CODE", TradeCodes.FIRMWARE_VERSION);
            requestParams.put("TOKEN_ID", authInfo.getTOKEN_ID());
            requestParams.put("VER_NO", VersionUtils.formatVersion(softwareVersion));
            // The serial number is sent with a 001 prefix.
            requestParams.put("TRM_SN", "001" + this.serialNumber);
            ApiClient.getInstance().request(TradeCodes.FIRMWARE_VERSION,
                    requestParams, new VersionCallback(this)
            );


        } catch (Exception ex) {
            // Any failure is only printed. No dialog appears, and the progress row stays as it
            // was.
            ex.printStackTrace();
        }
    }

    TextView statusText;

    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressLayout.setVisibility(LinearLayout.VISIBLE);
        } else {
            progressLayout.setVisibility(LinearLayout.GONE);
        }
    }

    private void enterUpdateMode(String updatePath) {


        // Does nothing unless manager and the path are both non-null.
        if (manager!=null && updatePath!=null)
            manager.enterFirmwareUpdateMode(
                    new UpdateModeCallback(this, updatePath));
    }

    final void showMessage(String message) {
        UiUtil.showDialog(this, "提示", message, android.R.drawable.ic_dialog_alert,
                new DialogCallback(this));
    }

    protected void showUpdateDialog(boolean newVersionAvailable, String targetVersion) {
        // Stores the server's target version on the screen for later steps.
        this.targetVersion = targetVersion;
        setProgressVisible(false);
        String message = newVersionAvailable ? "发现新版本，是否更新？" : "当前版本是最新版本";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("MPOS程序升级").setMessage(message)
                .setPositiveButton("确定", new UpdateConfirmListener(this, newVersionAvailable));
        // 更新时,如果版本不一致,显示一个取消选项
        if (newVersionAvailable) {
            builder.setNegativeButton("取消", new UpdateCancelListener(this));
        }
        builder.create().show();
    }
}
