package com.allaria.mpos.broadcast;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allaria.mpos.data.entity.NewLandInfo;
import com.allaria.mpos.ui.activity.ChooseBluActivity;

public class BlueToothBCast extends BroadcastReceiver {
    Activity activity;
    public void setActivity(Activity activity){this.activity=activity;}
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(BluetoothDevice.ACTION_FOUND)){
            BluetoothDevice bluetoothDevice=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Only discovery results are handled, and only named devices whose name contains
            // "C-ME15" reach the list; activity must be a ChooseBluActivity or the cast fails.
            if(bluetoothDevice.getName() != null && bluetoothDevice.getName().contains("C-ME15")){
                ((ChooseBluActivity)activity).discoverOneDevice(new NewLandInfo(bluetoothDevice.getName(),bluetoothDevice.getAddress()));
            }

        }
    }
}
