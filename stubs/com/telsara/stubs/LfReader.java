/*
 * Stand-in for the LF reader, a Bluetooth device that is not rebuilt here. It sits on Robolectric's
 * Bluetooth shadows: it appears in the adapter as a paired reader, or as one found during a scan,
 * accepts pairing, and writes the lines it is given into the RFCOMM link that the app opened.
 */
package com.telsara.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class LfReader {
    // The serial port profile that BTMonitor opens
    private static final UUID RFCOMM_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice mDevice;

    /** A reader's name is "LF" and 8 more characters. Pairing with it succeeds at once. */
    public LfReader(String name, String address) {
        mDevice = mAdapter.getRemoteDevice(address);
        shadowOf(mDevice).setName(name);
        shadowOf(mDevice).setCreatedBond(true);
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /** Joins the adapter's paired devices. */
    public void pair() {
        shadowOf(mDevice).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(mAdapter.getBondedDevices());
        bonded.add(mDevice);
        shadowOf(mAdapter).setBondedDevices(bonded);
    }

    /** Answers a scan that is running: the reader is found, then the scan ends. */
    public void answerScan(Context context) {
        if (!mAdapter.isDiscovering()) return;
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice));
        mAdapter.cancelDiscovery();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    /** The link the app opened: Robolectric hands out one socket for every connect. */
    private BluetoothSocket link() throws IOException {
        return mDevice.createRfcommSocketToServiceRecord(RFCOMM_UUID);
    }

    /** The reader is out of range: a connect waits unanswered until the app gives it up. */
    public void goOutOfRange() throws IOException {
        shadowOf(link()).blockConnect();
    }

    /**
     * The open link drops, as when the reader is switched off: the link reads as lost once the
     * thread that last wrote into it has ended.
     */
    public void dropLink() throws Exception {
        final OutputStream out = shadowOf(link()).getInputStreamFeeder();
        Thread last = new Thread() {
            public void run() {
                try {
                    out.write('\n');
                } catch (IOException e) {
                }
            }
        };
        last.start();
        last.join();
    }

    /**
     * Sends one line as the reader does on a tag read, ':' TYPE '=' CONTENT, ended by CR LF. The
     * link is read as long as the thread that calls this lives.
     */
    public void send(String line) throws IOException {
        BluetoothSocket socket = link();
        if (!socket.isConnected()) throw new IOException("No link is open to " + mDevice.getName());
        OutputStream out = shadowOf(socket).getInputStreamFeeder();
        out.write((line + "\r\n").getBytes());
        out.flush();
    }

    /**
     * For tests that name it in @Config(shadows = ...): the device acts as on a phone, where
     * Robolectric's shadow does not. createBond() only starts pairing, which pair() ends, and no
     * socket is made while Bluetooth is off.
     */
    @Implements(BluetoothDevice.class)
    public static class PhoneBluetoothDevice extends ShadowBluetoothDevice {
        @Implementation
        protected boolean createBond() {
            // Returns true and does nothing else, so the bond state stays as it is until pair();
            // on a phone createBond also starts the actual pairing and reports its progress with
            // ACTION_BOND_STATE_CHANGED broadcasts.
            return true;
        }

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) throw new IOException("Bluetooth is off");
            return super.createRfcommSocketToServiceRecord(uuid);
        }
    }
}
