/*
 * Implements IComm over Bluetooth, picking a transport on each connect from the remote device's
 * name: either BLE through the shared BluetoothLeClass, or a classic RFCOMM socket with bonding
 * when needed. send writes either to a BLE characteristic, setting up the notification channel on
 * first use, or to the socket output stream. recv polls receiveBuffer, which BLE callbacks or
 * ReadThread fill, until enough bytes arrive or transTimeout expires. The static fields isBle and
 * mServicesDiscoverStatus are shared with BluetoothLeClass and ReadThread. connect must come
 * before send and recv, and disconnect releases both transports and the broadcast receiver.
 */
package com.pax.commonlib.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import com.pax.commonlib.log.AppDebug;
import com.pax.commonlib.utils.RingBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class CommBluetooth implements IComm {
    public static volatile int sConnectionType=0;
    private BluetoothLeClass mBLE;
    private String connectedAddress = null;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * True once the BLE notification channel is set up; disconnect clears it, as does a reconnect
     * inside send.
     */
    private boolean mReadListenerStatus;
    /**
     * Set true by BluetoothLeClass.onServicesDiscovered and cleared on BLE disconnect;
     * connectionReadChannel polls it.
     */
    public static volatile boolean mServicesDiscoverStatus = false;
    /**
     * Decided on each connect and read by send and ReadThread to choose the transport.
     */
    public static boolean isBle=false;
    public static final int CONNECTION_OLD_DEVICES=1;
    public static final int CONNECTION_BLE_DEVICES=2;
    private String address;
    /**
     * Milliseconds; it bounds the wait for BLE service discovery in connectionReadChannel.
     */
    private int connectTimeout;
    /**
     * Milliseconds; it bounds how long recv collects bytes.
     */
    private int transTimeout;
    private BluetoothDevice remoteDevice = null;
    private InputStream inputStream;
    private OutputStream outputStream;

    private BluetoothSocket socket = null;
    /**
     * Volatile so a cancelRecv from another thread is seen by the polling loop in recv.
     */
    private volatile boolean cancelRequested;
    /**
     * Set by ReadThread when the socket read fails, then rethrown by recv and cleared on the next
     * call.
     */
    private IOException readError;
    private ReadThread readThread;
    private Context context;
    private String pin = "0000";
    /**
     * bondReceiver marks the result known, and connect blocks on it while bonding.
     */
    private BondWaiter bondWaiter = new BondWaiter();
    private boolean connected = false;
    /**
     * Records whether bondReceiver is registered after a socket connect, so disconnect unregisters
     * it only once.
     */
    private boolean aclReceiverRegistered = false;

    /**
     * One receiver serves two registrations. While bonding it watches bond state and pairing
     * requests, where BOND_NONE or BOND_BONDED ends the wait and BONDING is only logged. After the
     * socket connects it is registered again with ACL-disconnected added.
     */
    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        AppDebug.d("CommBluetooth", "state bond_none");
                        bondWaiter.setResultKnown();
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        AppDebug.d("CommBluetooth", "state bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        AppDebug.d("CommBluetooth", "state bonded");
                        bondWaiter.setResultKnown();
                        break;
                }
            } else if (action.equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
                AppDebug.i("CommBluetooth", "received paring request");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                AppDebug.i("CommBluetooth", "bluetootch disconnected broadcast received for " + device.getAddress());
                // The broadcast covers every device, so only a link loss for the connected address
                // tears this connection down.
                if (device.getAddress().equals(connectedAddress)) {
                    try {
                        disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AppDebug.i("CommBluetooth", "ignored, i'm " + connectedAddress);
                }
            }

        }

    };

    /**
     * Replaced by BluetoothLeClass.setmCoomBle and by every new ReadThread; recv reads from
     * whichever buffer is current.
     */
    public RingBuffer receiveBuffer;


    /**
     * The identifier is the MAC address later passed to getRemoteDevice; both timeouts start at
     * 20000 ms.
     */
    public CommBluetooth(Context context, String bluetoothIdentifier) {
        this.context = context;
        this.connectTimeout = 20000;
        this.transTimeout = 20000;
        this.address = bluetoothIdentifier;
    }

    /**
     * Starts bonding through ReflectBond and reports only whether the request was accepted; the
     * outcome arrives later as a bond-state broadcast.
     */
    private boolean bondDevice(String mac, String pin) throws Exception {
        AppDebug.d("CommBluetooth", "try to bond to " + mac);
        if (!ReflectBond.createBond(remoteDevice.getClass(), remoteDevice)) {
            AppDebug.d("CommBluetooth", "createBond failed");
            return false;
        } else {
            return true;
        }
    }


    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public void setConnectTimeout(int timeoutMs) {
        this.connectTimeout = timeoutMs;
    }

    public int getTransTimeout() {
        return this.transTimeout;
    }

    public void setTransTimeout(int timeoutMs) {
        this.transTimeout = timeoutMs;
    }

    /**
     * Does nothing when already connected to the same address, and drops a link to a different one
     * first. Every failure inside is logged and rethrown as CommException -131073.
     */
    public void connect() throws CommException {
        if (connected) {
            if (address.equals(connectedAddress)) {
                return;
            }
            AppDebug.i("CommBluetooth", connectedAddress + "-->" + address + ", close previous link with: " + connectedAddress);

            try {
                this.disconnect();
            } catch (Exception e) {
                AppDebug.i("CommBluetooth", "ignoring disconnect exception!");
            }
        }

        try {
            boolean isNeedInitService = false;

            IntentFilter filter = new IntentFilter();
            AppDebug.i("CommBluetooth", "connecting bt mac :" + this.address);

            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (this.bluetoothAdapter == null) {
                throw new IOException("No bluetooth available!");
            } else if (!this.bluetoothAdapter.isEnabled()) {
                throw new IOException("bluttooth is not enabled!");
            } else {
                remoteDevice = this.bluetoothAdapter.getRemoteDevice(this.address);
                this.bluetoothAdapter.cancelDiscovery();
                String devName=remoteDevice.getName();
                // A name with this prefix selects BLE; any other name, including a null one,
                // selects the classic socket.
                if (devName != null && devName.startsWith("PAX_645")){
                    isBle=true;
                }else
                    isBle=false;

                // BLE setup runs only while mBLE is null. connected is set as soon as the GATT
                // connect is requested, before the link is up; send later waits for discovery.
                if (isBle) {
                    //bluetooth connection.
                    if (mBLE == null) {
                        mBLE = BluetoothLeClass.getInstance(context);
                        mBLE.setmCoomBle(this);
                        mBLE.initialize();

                        // Automatically connects to the device upon successful start-up initialization.
                        if (mBLE.mBluetoothGatt == null) {
                            // BluetoothDevice.toString yields the device's MAC address, which
                            // BluetoothLeClass.connect expects.
                            mBLE.connect(remoteDevice.toString());
                        } else {
                            mBLE.refreshDeviceCache(mBLE.mBluetoothGatt);
                            mBLE.mBluetoothGatt.connect();
                        }
                        connected = true;
                        connectedAddress = address;

                        AppDebug.i("CommBluetooth", "BT connected.");
                    }
                } else {
                    // An unbonded device is bonded first: register for bond broadcasts, request
                    // the bond, wait, then require BOND_BONDED before opening the socket.
                    if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                        isNeedInitService = true;

                        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
                        this.context.registerReceiver(this.bondReceiver, filter);

                        boolean bondSuccess;
                        try {
                            this.bondWaiter.setResultUnKnown();
                            bondSuccess = this.bondDevice(this.address, this.pin);
                        } catch (Exception e) {
                            e.printStackTrace();
                            this.context.unregisterReceiver(this.bondReceiver);
                            throw new IOException("bluetooth bond exception");
                        }
                        if (!bondSuccess) {
                            this.context.unregisterReceiver(this.bondReceiver);

                            throw new IOException("bluetooth bond failed");
                        }

                        try {
                            AppDebug.i("CommBluetooth", "waiting for bond result....");
                            // An interruption is only logged, so the bond-state check below still
                            // decides whether connecting goes on.
                            this.bondWaiter.waitForResult(60000, this.remoteDevice);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        AppDebug.i("CommBluetooth", "waked up...");
                        this.context.unregisterReceiver(this.bondReceiver);
                        if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                            AppDebug.w("CommBluetooth", "bt not bonded");
                            throw new IOException("bluetooth not bonded");
                        }

                        SystemClock.sleep(5000L);
                    } else {
                        isNeedInitService = true;
                    }
                    // Both branches above set this flag, so the socket is always opened on the
                    // classic path.
                    if (isNeedInitService) {
                        AppDebug.i("CommBluetooth", "btsock.connect...");
                        // Blocks until the RFCOMM socket connects or fails; a failure lands in the
                        // outer catch as -131073.
                        this.socket = this.remoteDevice.createRfcommSocketToServiceRecord(this.sppUuid);
                        this.socket.connect();
                        this.inputStream = this.socket.getInputStream();
                        this.outputStream = this.socket.getOutputStream();
                        connected = true;
                        connectedAddress = address;
                        AppDebug.i("CommBluetooth", "BT connected.");

                        // The filter still holds the bonding actions; adding ACL-disconnected lets
                        // a link loss call disconnect, and the flag below lets disconnect
                        // unregister the receiver.
                        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

                        this.context.registerReceiver(this.bondReceiver, filter);
                        aclReceiverRegistered = true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new CommException(-131073);
        }
    }

    /**
     * Reflects only the connected flag, which on BLE turns true when the connect request is
     * issued.
     */
    public ConnectStatus getConnectStatus() {
        return connected ? ConnectStatus.CONNECTED : ConnectStatus.DISCONNECTED;
    }

    /**
     * A negative iLen converts the whole array. Each byte becomes two lowercase hex digits; for
     * example, the bytes 0x0A and 0xFF give "0a" (toHexString returns "a", padded with 0) and
     * "ff", so the result is "0aff".
     */
    public static String bytesToHexString(byte[] bArray, int iLen) {
        StringBuilder sb = new StringBuilder();
        int iLenBuffer;
        if (iLen >= 0) {
            iLenBuffer = iLen;
        } else {
            iLenBuffer = bArray.length;
        }

        for(int i = 0; i < iLenBuffer; ++i) {
            String sTemp = Integer.toHexString(255 & bArray[i]);
            if (sTemp.length() == 1) {
                sb.append('0');
            }

            sb.append(sTemp);
        }

        return sb.toString();
    }

    /**
     * Closes BLE first, then the socket. The finally block resets all link state and the receiver
     * even when the socket close fails, and only after that reset is CommException -131076 thrown.
     */
    public void disconnect() throws CommException {
        // BLE close.
        if (mBLE != null) {
            mBLE.disconnect();
            mBLE.close();
            Log.i("CommBluetooth", "bt close()");
        }
        try {
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
                AppDebug.i("CommBluetooth", "bt closed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommException(-131076);
        } finally {
            this.inputStream = null;
            this.outputStream = null;
            this.connected = false;
            this.connectedAddress = null;
            mBLE = null;
            mReadListenerStatus = false;
            if (aclReceiverRegistered) {
                aclReceiverRegistered = false;
                this.context.unregisterReceiver(this.bondReceiver);
            }
            AppDebug.i("CommBluetooth", "close finally");
        }

    }

    /**
     * UUIDs of the BLE service, the notifying characteristic and the descriptor that
     * connectionReadChannel enables.
     */
    private static final String SERVICES_CHARACTER="0000ffff-0000-1000-8000-00805f9b34fb";
    private static final String NOTICECATION_CHARACTER ="0000fff2-0000-1000-8000-00805f9b34fb";
    private static final String NOTICECATION__DESCRIPTOR="00002902-0000-1000-8000-00805f9b34fb";
    private int isnum;
    public BluetoothGattCharacteristic bluetoothGattCharacteristic;

    /**
     * It either returns true or throws. It waits up to connectTimeout for discovery, then enables
     * notifications on the service characteristic. If anything is missing, it recurses with count
     * plus one. Any count outside 120..124 restarts at 120, so a call with 0 tries at 120, 121,
     * 122 and 123 and then throws -131073 at 124.
     */
    private boolean connectionReadChannel(int count) throws CommException {
        // Retries run from 120 up to 124, where the attempt is given up.
        if (count < 120 || count > 124) {
            count = 120;
        }

        if (count == 124) {
            mReadListenerStatus = false;
            throw new CommException(-131073);
        }

        // Wait until GATT service discovery has finished.
        long discoverEnd = System.currentTimeMillis() + connectTimeout;
        // Discovery is reported on the GATT callback thread; this loop polls the static flag every
        // 10 ms until it is set or the deadline passes.
        while (!mServicesDiscoverStatus) {
            if (System.currentTimeMillis() >= discoverEnd) {
                mReadListenerStatus = false;
                throw new CommException(-131073);
            }
            SystemClock.sleep(10);
        }
        try {
            BluetoothGattService gattservice = mBLE
                    .mBluetoothGatt
                    .getService(UUID
                            .fromString(SERVICES_CHARACTER));
            if (gattservice==null){
                throw new NullPointerException("");
            }
            BluetoothGattCharacteristic characteristic = gattservice
                    .getCharacteristic(UUID
                            .fromString(NOTICECATION_CHARACTER));
            if (characteristic==null){
                throw new NullPointerException("");
            }

            BluetoothGattDescriptor descriptor = characteristic
                    .getDescriptor(UUID
                            .fromString(NOTICECATION__DESCRIPTOR));
          if (descriptor==null){
                    throw new NullPointerException("");
                }
            mBLE.setCharacteristicNotification(characteristic, true);

            descriptor
                    .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBLE.mBluetoothGatt.writeDescriptor(descriptor);

            // Short pause after the descriptor write before the channel is marked ready.
            SystemClock.sleep(100);
            mReadListenerStatus = true;
        }catch (NullPointerException e){
            count++;

            mReadListenerStatus=connectionReadChannel(count);
        }

        return mReadListenerStatus;
    }


    /**
     * On BLE, if the last connection status recorded by BluetoothLeClass equals 133, it reconnects
     * and forces the notification channel to be set up again. It then writes the data to the write
     * characteristic; the write is queued, not awaited, and a 5 ms pause follows. On the classic
     * path, any stream error becomes CommException -131074.
     */
    public void send(byte[] data) throws CommException {
        boolean isSuccess;
        if (isBle){
            if (BluetoothLeClass.sNewStatusCode == 133) {
                mBLE.disconnect();
                mBLE.close();
                SystemClock.sleep(800);
                mBLE.connect(remoteDevice.toString());
                mReadListenerStatus = false;
            }
            // The notification channel is set up once per connection. After that
            // mReadListenerStatus stays true until disconnect and later sends skip the setup.
            if (!mReadListenerStatus) {
                isSuccess = connectionReadChannel(0);
                if (!isSuccess) {
                    return;
                }
            }
            BluetoothGattService gattService = mBLE
                    .mBluetoothGatt
                    .getService(UUID
                            .fromString(SERVICES_CHARACTER));
            // A missing service or write characteristic reaches the caller as a
            // NullPointerException, not a CommException.
            if (gattService==null){
                throw new NullPointerException("");
            }
            BluetoothGattCharacteristic bluetoothwrite = gattService.getCharacteristic(UUID
                    .fromString("0000fff1-0000-1000-8000-00805f9b34fb"));

            if (bluetoothwrite==null){
                throw new NullPointerException("");
            }
            bluetoothwrite.setValue(data);
            mBLE.writeCharacteristic(bluetoothwrite);
            SystemClock.sleep(5);
        }else {
            try {
                this.outputStream.write(data);
            } catch (Exception e) {
                e.printStackTrace();
                throw new CommException(-131074);
            }
        }

    }


    /**
     * A non-positive expLen returns an empty array without reading. Otherwise it polls
     * receiveBuffer until expLen bytes arrive or transTimeout passes, and returns whatever
     * arrived; for example, with expLen 10 and 4 bytes by the deadline, it returns a 4-byte array.
     * A cancel rethrows -131079; every other failure becomes -131075.
     */
    public byte[] recv(int expLen) throws CommException {
        byte []ret;

        if (expLen <= 0) {
            ret = new byte[0];
        } else {
            // After a read error, the old thread is dropped so a new ReadThread starts; its
            // constructor also replaces receiveBuffer.
            if (this.readError != null) {
                this.readThread = null;
                this.readError = null;
            }

            if (readThread == null) {
                readThread = new ReadThread();
                readThread.start();
            }

            byte[] buf = new byte[expLen];

            try {
                int recved = 0;
                int cLen;

                long timeout = (long)transTimeout;
                long end = System.currentTimeMillis() + timeout;
                this.cancelRequested = false;
                // Busy poll that yields between reads; the deadline is checked only between reads,
                // and a readError is rethrown on the next pass.
                while (recved < expLen && System.currentTimeMillis() < end) {
                    if (this.cancelRequested) {
                        AppDebug.w("CommBluetooth", "recv cancelled! currently recved " + recved);
                        throw new CommException(-131079);
                    }

                    // Copies up to the remaining count into buf at the current offset and adds the
                    // number of bytes actually taken.
                    cLen = this.receiveBuffer.read(buf, recved, expLen - recved);
                    recved += cLen;
                    Thread.yield();
                    if (this.readError != null) {
                        throw this.readError;
                    }
                }

                if (recved == 0) {
                    AppDebug.w("CommBluetooth", "recv nothing");
                }

                ret = new byte[recved];
                System.arraycopy(buf, 0, ret, 0, recved);
            } catch (CommException e) {
                e.printStackTrace();
                if (e.getExceptionCode() == -131079) {
                    throw e;
                } else {
                    throw new CommException(-131075);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new CommException(-131075);
            }
        }

        return ret;
    }

    /**
     * Discards any unread bytes already in the receive buffer.
     */
    public void reset() {
        if (this.receiveBuffer != null) {
            this.receiveBuffer.reset();
        }

    }

    /**
     * recv clears the flag when it starts, so only a cancel issued while recv is polling takes
     * effect.
     */
    public void cancelRecv() {
        this.cancelRequested = true;
    }

    /**
     * Service record UUID used to create the RFCOMM socket in connect.
     */
    private UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private boolean first = true;

    /**
     * Drains the classic socket into receiveBuffer, which its constructor replaces with a new
     * 10240-byte buffer. On BLE, run returns at once, but constructing it still replaces the
     * buffer. A read failure or end of stream is stored in readError for recv to rethrow.
     */
    class ReadThread extends Thread {
        private byte[] buffer = new byte[10240];

        public ReadThread() {
            receiveBuffer = new RingBuffer(10240);
        }

        public void run() {
            if (!isBle) {
                try {
                    int counts;
                    while (true) {
                        // Blocks until data arrives; the end-of-stream result of -1 is turned into
                        // an IOException that ends the thread.
                        counts = inputStream.read(buffer);
                        if (counts < 0) {
                            throw new IOException("input stream read error: " + counts);
                        }

                        receiveBuffer.write(buffer, counts);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    readError = e;
                }
            }

        }
    }


}
