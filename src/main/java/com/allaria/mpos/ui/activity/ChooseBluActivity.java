/*
 * Lets the user pick a card reader over Bluetooth, stores the chosen device in
 * AipSharedPreferences, then finishes with RESULT_OK. The POS_STYLE extra picks the path.
 * "NEWLAND" starts platform discovery and registers a BlueToothBCast receiver, which feeds
 * discoverOneDevice(NewLandInfo). A missing or empty value starts a PaxXinTuoPayManager search on
 * Mythread, which reports through the DeviceSearchListener callbacks. Any other value leaves the
 * list without an adapter and starts no search.
 */
package com.allaria.mpos.ui.activity;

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

import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.pax.xintuopay.api.PaxXinTuoPayManager;
import com.allaria.mpos.broadcast.BlueToothBCast;
import com.allaria.mpos.data.entity.ActivityList;
import com.allaria.mpos.data.entity.NewLandInfo;
import com.allaria.mpos.ui.adapter.MyBluetoothAdapter;
import com.allaria.mpos.ui.adapter.NewLandAdapter;
import com.allaria.mpos.utils.AipSharedPreferences;
import com.allaria.mpos.utils.UiUtil;
import com.cybelor.welnovio.R;

public class ChooseBluActivity extends BaseActivity implements
		CommunicationManagerBase.DeviceSearchListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String DEBUG_TAG = "ReaderSetActivity";
	private MyBluetoothAdapter bluetoothAdapter;
	private PaxXinTuoPayManager reader;
	private DeviceInfo deviceInfo;
	private ListView lvBluetooth;
	private ProgressBar progressBar;
	private NewLandAdapter newLandAdapter;
	private BlueToothBCast blue;
	/**
	 * Empty by default; replaced by the POS_STYLE extra, which may be null.
	 */
	private String posStyle = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_bond_blue_activity);
		ActivityList.activityList.add(this);
		
		Intent intents = getIntent();
		if(intents != null){
			posStyle = intents.getStringExtra("POS_STYLE");
		}

		bluetoothAdapter = new MyBluetoothAdapter(this);
		newLandAdapter = new NewLandAdapter(this);
		lvBluetooth = (ListView) findViewById(R.id.listview);
		lvBluetooth.setOnItemClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		ImageView iv = (ImageView) findViewById(R.id.title_btn_lift);
		iv.setOnClickListener(this);
		
		// The NEWLAND list is filled by the registered ACTION_FOUND receiver calling back into
		// this activity.
		if(posStyle != null && posStyle.equals("NEWLAND")){
			lvBluetooth.setAdapter(newLandAdapter);
			BluetoothAdapter blueadapter=BluetoothAdapter.getDefaultAdapter();
			blueadapter.startDiscovery(); 
		    blue= new BlueToothBCast();
			blue.setActivity(this);
			IntentFilter intentFilter = new IntentFilter(
					BluetoothDevice.ACTION_FOUND);
			registerReceiver(blue,intentFilter);
		}
		
		if (posStyle == null || posStyle.equals("")) {
			lvBluetooth.setAdapter(bluetoothAdapter);
			reader = PaxXinTuoPayManager.getInstance(getApplicationContext());
			myt = new Mythread();
			myt.start();
		}
	}

	/**
	 * Set only on the PAX path, when POS_STYLE is missing or empty.
	 */
	private Mythread myt;
	
	/**
	 * 新大陆蓝牙扫描回调
	 * @param deviceInfo
	 */
	public void discoverOneDevice(NewLandInfo deviceInfo){
		if(deviceInfo.getDeviceName() != null){
			newLandAdapter.addDevice(deviceInfo);
		}
	}

	public  class Mythread extends Thread{
		public void run() {
			// Runs the blocking search off the UI thread for at most 15 s, reporting each device
			// and completion through this activity's listener methods.
			reader.startSearchDev(ChooseBluActivity.this, false, true, 15 * 1000);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
			// Uses the tapped position to read from whichever adapter matches the path, saves that
			// device and finishes.
			if(posStyle != null && posStyle.equals("NEWLAND")){
				NewLandInfo newlandInfo = newLandAdapter.getDeviceInfo(arg2);
				AipSharedPreferences.getInstance(this).setNewLandDeviceInfo(newlandInfo);
				setResult(RESULT_OK);
			}else{
				deviceInfo = bluetoothAdapter.getDeviceInfo(arg2);
				AipSharedPreferences.getInstance(this).setDeviceInfo(deviceInfo);
				setResult(RESULT_OK);
			}
			finish();
	}

	@Override
	public void discoverComplete() {
		// Hides the spinner. If the PAX list is still empty, it shows a dialog whose button closes
		// the screen.
		progressBar.setVisibility(View.GONE);
		if (bluetoothAdapter.getCount() <= 0) {
			UiUtil.showDialog(
					ChooseBluActivity.this,
					"提示",
					"没有搜索到可用设备,请重启Mpos机",
					android.R.drawable.ic_dialog_info,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}
	}

	@Override
	public void discoverOneDevice(DeviceInfo deviceInfo) {
		if (deviceInfo.getName() != null) {
			bluetoothAdapter.addDevice(deviceInfo);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_btn_lift:
			ChooseBluActivity.this.finish();
			break;

		default:
			break;
		}

	}
	
	
	@Override  
    protected void onDestroy() {
		// Cleanup runs only on the PAX path. It interrupts the search thread and turns Bluetooth
		// off when no device was saved and the adapter is on, then cancels discovery.
		if (posStyle == null || posStyle.equals("")) {
			myt.interrupt();
			discoverComplete();
			if(blue!=null){
				unregisterReceiver(blue);
			}
			BluetoothAdapter bta=BluetoothAdapter.getDefaultAdapter();
			if (AipSharedPreferences.getInstance(this).getDeviceInfo() == null
					&& bta.isEnabled()) {
				bta.disable();
			}
			bta.cancelDiscovery();
		}
		super.onDestroy();
    }

}
