package com.pax.xintuopay.mis;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.pax.commonlib.log.AppDebug;

/**
 * Searches for Bluetooth devices and reports each one to dsl on the handler's thread. Below API 21
 * it runs an LE scan that stops after the caller's timeout. Otherwise it runs classic discovery driven by
 * broadcasts.
 */
public class GetBluetoothDeviceList {
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private volatile boolean searchCompleted;
    private Handler handler;
    private CommunicationManagerBase.DeviceSearchListener dsl;
    private Context context;
    /**
     * In seconds; doDiscovery multiplies it by 1000.
     */
    private long timeoutSencond;
    private BluetoothAdapter mBtAdapter;

    private static final String TAG = "GetBluetoothDeviceList";
    //搜索蓝牙设备
    // 10secs.
    private static final long SCAN_PERIOD = 10000;

    public GetBluetoothDeviceList(Context context, Handler handler, CommunicationManagerBase.DeviceSearchListener dsl, long timeoutSencond) {
        this.context = context;
        this.handler = handler;
        this.dsl = dsl;
        this.timeoutSencond = timeoutSencond;

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mBtAdapter.enable();
        if (Build.VERSION.SDK_INT < 21) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            mBluetoothAdapter.enable();
            scanLeDevice(true);
        } else {
            // Register for broadcasts when a device is discovered
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            // One receiver handles both ACTION_FOUND and ACTION_DISCOVERY_FINISHED. It is
            // unregistered once, at the end of doDiscovery.
            context.registerReceiver(mReceiver, filter);

            // Register for broadcasts when discovery has finished
            filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(mReceiver, filter);
            // doDiscovery loops until discovery finishes or times out, so it runs on its own
            // thread to keep the caller from blocking.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    doDiscovery();
                }
            });
            thread.start();
        }
    }

    // BroadcastReceiver for ACTION_FOUND and ACTION_DISCOVERY_FINISHED
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(TAG, "add:" + device.getName() + "\n" + device.getAddress());
                final DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
                // The device address serves as the identifier. The name may be null for devices
                // that report none.
                deviceInfo.setIdentifier(device.getAddress());
                deviceInfo.setName(device.getName());
                // Posted so that dsl callbacks always run on the handler's thread, not the
                // broadcast thread.
                handler.post(new Runnable() {
                    public void run() {
                        dsl.discoverOneDevice(deviceInfo);
                    }
                });

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.d(TAG, ">>>ACTION_DISCOVERY_FINISHED");
                // Setting this ends the wait loop in doDiscovery.
                searchCompleted = true;
                // doDiscovery posts discoverComplete after its loop only when the search timed out.
                handler.post(new Runnable() {
                    public void run() {
                        dsl.discoverComplete();
                    }
                });
            }

        }
    };

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Devices are not de-duplicated; a device seen in several scans is reported
                    // each time.
                    if (device != null) {
                        final DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
                        deviceInfo.setIdentifier(device.getAddress());
                        deviceInfo.setName(device.getName());
                        handler.post(new Runnable() {
                            public void run() {
                                dsl.discoverOneDevice(deviceInfo);
                            }
                        });
                    }
                }
            };

    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after the caller's timeout.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    dsl.discoverComplete();
                }
            }, timeoutSencond * 1000);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Start device discover with the BluetoothAdapter
     */
    private void doDiscovery() {

        // If we're already discovering, stop it
        if (mBtAdapter.isDiscovering()) {
            // Any discovery already in progress is cancelled so the new one runs its full cycle.
            mBtAdapter.cancelDiscovery();
        }

        long startTime = System.currentTimeMillis();
        // For example, timeoutSencond = 12 gives a deadline 12 000 ms after start.
        long endTime = startTime + timeoutSencond * 1000;
        // enable() is asynchronous; wait for the adapter to be on before starting discovery
        while (!mBtAdapter.isEnabled() && System.currentTimeMillis() < endTime) {

        }
        // Request discover from BluetoothAdapter
        mBtAdapter.startDiscovery();
        // Reset after starting; the loop then exits on ACTION_DISCOVERY_FINISHED or at the
        // deadline.
        searchCompleted = false;
        // Busy-wait until discovery finishes or the timeout expires
        while (searchCompleted == false && System.currentTimeMillis() < endTime) {

        }
        AppDebug.d(TAG, "unregisterReceiver...");
        boolean finished = searchCompleted;

        // Posted on timeout only; a normal finish is reported by the receiver. Once the receiver
        // is unregistered, later devices are not reported.
        if (!finished) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dsl.discoverComplete();
                }
            });
        }
        // Unregister broadcast listeners
        context.unregisterReceiver(mReceiver);
    }

}
