package com.cybelor.welnovio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.cybelor.standin.PaxTerminal;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Puts the PAX reader stand-in on the far end of the RFCOMM socket the app opens
 * (use with @Config(shadows = ShadowPaxReader.class) and {@link #pair}).
 */
@Implements(BluetoothDevice.class)
public class ShadowPaxReader extends ShadowBluetoothDevice {
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String NAME = "PAX-D180";
    static PaxTerminal terminal;

    /** Bluetooth on, and the reader known by name and bonded, served by terminal. */
    public static BluetoothDevice pair(PaxTerminal reader) {
        terminal = reader;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        org.robolectric.Shadows.shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(NAME);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        return device;
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class); // a socket of its own for each link
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        PipedInputStream fromApp = new PipedInputStream(8192);
        // each write is passed on at once (a pipe otherwise lets its reader wait up to a second)
        shadow.setOutputStream(new PipedOutputStream(fromApp) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                super.write(b, off, len);
                flush();
            }
        });
        terminal.attach(fromApp, shadow.getInputStreamFeeder());
        return socket;
    }
}
