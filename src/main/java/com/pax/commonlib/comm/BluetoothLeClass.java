/*
 * Wraps the Android Bluetooth LE GATT client in a single shared instance that connects to one
 * device at a time and feeds incoming data to a CommBluetooth. The expected order is getInstance,
 * then setmCoomBle, then initialize, then connect; the GATT callback writes into mCoomBle's
 * receive buffer, so setmCoomBle must come before any data arrives. Connection results arrive
 * asynchronously in mGattCallback. That callback stores the last status in the static
 * sNewStatusCode and updates isconnection. When discovery reports, it sets
 * CommBluetooth.mServicesDiscoverStatus, which CommBluetooth polls before it sets up
 * notifications.
 */
package com.pax.commonlib.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.pax.commonlib.utils.RingBuffer;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
public class BluetoothLeClass {

    /**
     * Looked up once in initialize and kept for later calls.
     */
    private BluetoothManager mBluetoothManager;
    public BluetoothAdapter mBluetoothAdapter;
    /**
     * At most one GATT is held at a time; it is null after close, and connect creates a new one.
     */
    public BluetoothGatt mBluetoothGatt;
    private BluetoothDevice device;
    /**
     * Status code from the most recent onConnectionStateChange. It is static so CommBluetooth.send
     * can compare it with 133 and reconnect without holding a reference to the callback.
     */
    public static int sNewStatusCode;
    private static final String TAG="BluetoothLeClass";
    /**
     * Address of the last connectGatt call; when a later connect asks for the same address while a
     * GATT is still held, the existing GATT is reused.
     */
    private String mBluetoothDeviceAddress;
    public CommBluetooth mCoomBle;
    /**
     * Written on the GATT callback thread, so it is volatile for readers on other threads.
     */
    public volatile boolean isconnection;
    private OnServiceDiscoverListener mOnServiceDiscoverListener;
    private OnDisconnectListener mOnDisconnectListener;
    /**
     * Descriptor that setCharacteristicNotification looks up and writes the enable or disable
     * value into.
     */
    private UUID UUID_descriptor=UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static volatile BluetoothLeClass instance;
    /**
     * Binds the CommBluetooth that receives data and gives it a fresh 10 KiB ring buffer, so any
     * unread bytes in its previous buffer are dropped.
     */
    public void setmCoomBle(CommBluetooth mCoomBle) {
        this.mCoomBle = mCoomBle;
        mCoomBle.receiveBuffer=new RingBuffer(10*1024);
    }

    public interface OnServiceDiscoverListener {
        public void onServiceDiscover(BluetoothGatt gatt);
    }

    public interface OnDisconnectListener{
        public void onDisconnect(BluetoothGatt gatt);
    }

    public void setOnDisconnectListener(OnDisconnectListener l){
        mOnDisconnectListener=l;
    }

    public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
        mOnServiceDiscoverListener = l;
    }

    /**
     * Returns false if no BluetoothManager or adapter can be obtained. It needs mContext, which
     * getInstance sets. The manager is cached, but the adapter is fetched again on every call.
     */
    public boolean initialize() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Private so instances come only from getInstance.
     */
    private BluetoothLeClass(){

    }

    /**
     * Returning true means the connect request was issued, not that the link is up. The outcome is
     * reported later to onConnectionStateChange. For the same address with a live GATT, it returns
     * the result of reconnecting that GATT; otherwise it closes any old GATT and opens a new one
     * with autoConnect false.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            if (mBluetoothGatt.connect()) {
                return true;
            } else {
                return false;
            }
        }

        // getRemoteDevice rejects a malformed address with IllegalArgumentException, which
        // propagates to the caller.
        device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // A GATT still open for another device is closed, so this device gets its own.
        close();
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        if (mBluetoothGatt==null) {
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        }
        Log.d(TAG, "Trying to create a new connection.");
        // Recording the address enables the reuse branch on the next call with the same address.
        mBluetoothDeviceAddress = address;
        return true;
    }

    /**
     * Refreshes the stored context on every call and keeps the application context rather than the
     * caller's, so no activity is retained by the static field.
     */
    public static BluetoothLeClass getInstance(Context context){
        mContext=context.getApplicationContext();
        if (instance==null){
            instance=new BluetoothLeClass();
        }
        return instance;
    }

    /**
     * Clears the discovery flag first so a later connectionReadChannel waits for a fresh
     * discovery. The GATT stays allocated; only close releases it.
     */
    public void disconnect() {
        CommBluetooth.mServicesDiscoverStatus=false;
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
        refreshDeviceCache(mBluetoothGatt);
    }

    /**
     * Releases the GATT and nulls it, which forces the next connect onto the new-connection path.
     */
    public void close(){
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * The read is asynchronous; its value arrives in onCharacteristicRead and is appended to the
     * receive buffer.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Enables local delivery of notifications, then writes the descriptor so the remote device
     * starts or stops sending them.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        if (true) {
            BluetoothGattDescriptor descriptor =
                    characteristic.getDescriptor(UUID_descriptor);
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }

    }

    private final RingBuffer ringBuffer = new RingBuffer(10 * 1024);

    /**
     * Holds the most recent characteristic value; each callback replaces it with the
     * characteristic's current array.
     */
    private byte[] receivedValue = new byte[1024*10];

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // On connect it starts service discovery, and isconnection then reflects whether that
        // request was accepted. On disconnect it clears the discovery flag, notifies the listener,
        // marks the link down and refreshes the service cache.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            sNewStatusCode=status;
            if (status!=133){
                isconnection=true;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                boolean result = mBluetoothGatt.discoverServices();
                isconnection=result;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                CommBluetooth.mServicesDiscoverStatus=false;
                if (mOnDisconnectListener!=null)
                 mOnDisconnectListener.onDisconnect(gatt);
                isconnection=false;
                refreshDeviceCache(gatt);

                Log.i(TAG, "Disconnected from GATT server.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // This is the only place the discovery flag is set true. It is set on every result, so
            // a failed discovery fails fast in connectionReadChannel; a registered discover
            // listener is told of a successful one.
            if (status != BluetoothGatt.GATT_SUCCESS || mOnServiceDiscoverListener == null) {
                Log.w("BluetoothLeClass", "onServicesDiscovered received: " + status);
            } else {
                mOnServiceDiscoverListener.onServiceDiscover(gatt);
            }
            CommBluetooth.mServicesDiscoverStatus=true;
        }

        // Appends the read value whatever the status is, so mCoomBle must already be bound.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            receivedValue = characteristic.getValue();
            mCoomBle.receiveBuffer.write(receivedValue, receivedValue.length);
        }

        // Main BLE receive path: every notification value is appended to the receive buffer in
        // arrival order, where CommBluetooth.recv picks it up.
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){ // Characteristic notification
            receivedValue = characteristic.getValue();
            mCoomBle.receiveBuffer.write(receivedValue, receivedValue.length);
        }
        @Override
        public void onCharacteristicWrite (BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status){
        }
        @Override
        public void onDescriptorWrite (BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status){
        }
};

    /**
     * Queues the write on the current GATT. The completion callback onCharacteristicWrite is
     * empty, so callers do not wait for the write to finish.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic){
            mBluetoothGatt.writeCharacteristic(characteristic);
    }


    /**
     * Returns null when no GATT is open; otherwise returns the services found by the last
     * discovery.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;
        return mBluetoothGatt.getServices();
    }

    /**
     * Called after each disconnect and before CommBluetooth reconnects an existing GATT.
     */
    public void refreshDeviceCache(BluetoothGatt gatt) {
        // "refresh" is a hidden API, so it is called through reflection and failures are ignored.
        try {
            final Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                ((Boolean) refresh.invoke(gatt)).booleanValue();
            }

        } catch (Exception e) {
        }
    }
    /**
     * Set by getInstance and used by initialize and connect.
     */
    private static Context mContext;
}
