/*
 * Lets the user pick a Bluetooth card reader and connect to it, using one of two discovery paths
 * chosen by the POS_STYLE intent extra. For the alternate reader type, the system Bluetooth
 * adapter runs discovery and a registered broadcast receiver passes each found device back through
 * discoverOneDevice(BluetoothDeviceItem). With no POS_STYLE, a background thread starts the reader
 * manager's search, which reports through the DeviceSearchListener callbacks. Tapping a row hands
 * that device to the shared DeviceConnector, sets RESULT_OK and closes the screen, while onDestroy
 * undoes what onCreate started for the chosen path.
 */
package com.pritetec.mpos.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welnovio.newland.BlueToothBCast;
import com.welnovio.newland.BluetoothDeviceItem;
import com.welnovio.newland.NewLandAdapter;
import com.pritetec.mpos.R;
import com.pritetec.mpos.data.entity.ActivityList;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.pax.xintuopay.api.PaxXinTuoPayManager;
import com.bratelio.suixingpayplugin.device.DeviceConnector;
import com.bratelio.suixingpayplugin.linkpos.MyBluetoothAdapter;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.util.UiUtil;

public class ChooseBluActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        CommunicationManagerBase.DeviceSearchListener {
    @SuppressWarnings("unused")
    private static final String DEBUG_TAG = "ReaderSetActivity";
    private String posStyle = "";
    private BlueToothBCast blue;// 蓝牙类
    PaxXinTuoPayManager reader;
    private ListView lvBluetooth;  //listView整合控件
    private MyBluetoothAdapter bluetoothAdapter;   //主蓝牙适配器
    private DeviceInfo deviceInfo;   //蓝牙设备信息
    private ProgressBar progressBar;   //加载动画控件
    private Mythread myt;
    private NewLandAdapter newLandAdapter;  //新大陆蓝牙适配器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bluetooth);
        ActivityList.activityList.add(ChooseBluActivity.this);   //添加到acyivity列表

        Intent intent = this.getIntent();
        if (null != intent) {
            // getStringExtra gives null when the extra is absent, and the later checks treat null
            // the same as an empty string, selecting the default path.
            posStyle = intent.getStringExtra("POS_STYLE");

        }
        bluetoothAdapter = new MyBluetoothAdapter(this);  //传入上下文，new出主蓝牙适配器
        newLandAdapter = new NewLandAdapter(this);
        lvBluetooth = (ListView) findViewById(R.id.lv_bluetooth);  //listView
        lvBluetooth.setOnItemClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress_bar); //搜索加载动画
        progressBar.setVisibility(View.VISIBLE);

        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);

        if (posStyle != null && posStyle.equals("NEWLAND")) {  // 新大陆
            lvBluetooth.setAdapter(newLandAdapter);  // listView

            // 开始搜索
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            defaultAdapter.startDiscovery();

            // 对搜索结果处理的类
            blue = new BlueToothBCast();
            blue.setActivity(this);

            // 注册监听 寻找蓝牙设备 的　消息
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            // The receiver reference is kept in blue so onDestroy can unregister it; this branch
            // is the only place blue is set.
            this.registerReceiver(blue, filter);

        }
        // A non-empty POS_STYLE other than the value checked above sets up neither path, leaving
        // the list without an adapter.
        if (posStyle == null || posStyle.equals("")) {   //主蓝牙
            lvBluetooth.setAdapter(bluetoothAdapter);  // listView
            reader = PaxXinTuoPayManager.getInstance(this.getApplicationContext());
            // Mythread runs the search off the UI thread; found devices come back through
            // discoverOneDevice(DeviceInfo) and the end of the search through discoverComplete.
            myt = new Mythread(this);
            myt.start();

        }
    }

    // 新大陆处理搜索到的蓝牙信息
    public void discoverOneDevice(BluetoothDeviceItem item) {
        // Devices without a name are dropped, so only named devices appear in the list.
        if (item.getName() != null) {
            newLandAdapter.addItem(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (posStyle != null && posStyle.equals("NEWLAND")) {  // 新大陆
            // The position indexes the adapter that was set for the current mode, so each branch
            // reads from the adapter its own discovery path filled.
            BluetoothDeviceItem deviceInfo = newLandAdapter.getDeviceAt(position);
            DeviceConnector.getInstance(this).connectNewLandDevice(deviceInfo);
            setResult(RESULT_OK);
        } else {   // 主蓝牙
            deviceInfo = bluetoothAdapter.getDevice(position);   // 获取设备信息
            DeviceConnector.getInstance(this).connectDevice(deviceInfo);   // 连接设备
            setResult(RESULT_OK);
        }
        // The result is set before finish so the caller sees RESULT_OK once this screen closes;
        // the connection itself is left to DeviceConnector.
        finish();

    }

    @Override
    public void discoverComplete() {
        progressBar.setVisibility(View.GONE);

        // An empty adapter at the end of the search shows a dialog whose button closes the screen;
        // if devices were found, only the progress bar is hidden.
        int bluetoothDeviceCount = bluetoothAdapter.getCount();
        if (bluetoothDeviceCount <= 0) {
            UiUtil.showDialog(this,
                    "提示",
                    "没有搜索到可用设备,请重启Mpos机",
                    android.R.drawable.ic_dialog_info,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
    }

    @Override
    public void discoverOneDevice(DeviceInfo deviceInfo) {

        if (deviceInfo.getName() != null) {
            bluetoothAdapter.addDevice(deviceInfo); // 添加搜索到的蓝牙到adapter
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {   // 返回
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // 新大陆模式下注册的广播接收器需要注销
        if (blue != null) {

            unregisterReceiver(blue);
        }
        if (posStyle == null || posStyle.equals("")) {
            // On the default path the search thread is interrupted and discoverComplete is run.
            // Bluetooth is switched off only when DeviceConnector reports no connected device, so
            // a reader chosen on this screen keeps its link.
            myt.interrupt();
            discoverComplete();
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (DeviceConnector.getInstance(this).getConnectedDevice() == null && defaultAdapter.isEnabled()) {
                defaultAdapter.disable();
            }
            defaultAdapter.cancelDiscovery();
        }
        super.onDestroy();
    }

    class Mythread extends Thread {

        final ChooseBluActivity activity;

        Mythread(ChooseBluActivity activity) {
            super();
            this.activity = activity;
        }

        public void run() {
            // Passes the activity itself as the search listener, so results return to its
            // discovery callbacks.
            activity.reader.startSearchDev(activity, false, true, 15000L);

        }
    }
}
