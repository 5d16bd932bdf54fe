/*
 * Shows a pick list for a caller that starts this activity for a result. onCreate fills one list
 * from BTMonitor's bonded devices and wires a second, empty list that mReceiver fills while a scan
 * runs; the scan button starts that scan through doDiscovery. Both lists share
 * mDeviceClickListener, which cuts the address off the tapped item's text and finishes with it.
 * The receiver is registered in onCreate and unregistered in onDestroy, which also cancels any
 * scan still running.
 */
package com.telsara.demo;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telsara.BTMonitor;

/**
 * Lists the paired LF readers and the devices a scan finds. A tap finishes with RESULT_OK and the
 * device's address in EXTRA_DEVICE_ADDRESS; leaving without a tap gives RESULT_CANCELED.
 */
public class TelsaRaSelectActivity extends Activity {
    // Return Intent extra
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * Comes from BTMonitor.getAdapter() in onCreate and is used only to start, test and cancel
     * discovery.
     */
    private BluetoothAdapter mBtAdapter;
    /**
     * A field, unlike the paired list's adapter, because mReceiver adds to it long after onCreate
     * has returned.
     */
    private ArrayAdapter<String> mNewDevicesArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);

        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);

        Button scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every press goes through doDiscovery, which restarts a scan already running.
                doDiscovery();
            }
        });

        // Each item shows the name and, on its last line, the address
        ArrayAdapter<String> pairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesArrayAdapter);
        // Both lists share one listener, so a tap in either list ends the same way.
        pairedListView.setOnItemClickListener(mDeviceClickListener);

        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before the scan button can be pressed, so no ACTION_FOUND or
        // ACTION_DISCOVERY_FINISHED of this activity's scans is missed.
        registerReceiver(mReceiver, filter);

        // Only the paired LF readers are listed
        BTMonitor btMonitor = new BTMonitor();
        // The adapter is kept for doDiscovery and onDestroy. Each item is the name, a newline,
        // then the address, a layout the click listener depends on.
        mBtAdapter = btMonitor.getAdapter();
        for (BluetoothDevice device : btMonitor.getBondedDevices()) {
            pairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
        }
        // With no bonded reader the list gets one placeholder item; a tap on it is ignored, as its
        // text does not end in a valid address.
        if (pairedDevicesArrayAdapter.getCount() == 0) {
            pairedDevicesArrayAdapter.add(getResources().getText(R.string.none_paired).toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery belongs to the adapter, not to this activity, so a scan started here is
        // cancelled before the receiver that tracks it goes away.
        mBtAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
    }

    private void doDiscovery() {
        // The scanning title stays until mReceiver gets ACTION_DISCOVERY_FINISHED and sets
        // select_device back.
        setTitle(R.string.scanning);
        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

        // Cancelling first makes a second press restart the scan from the beginning.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }

    private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // Any scan is stopped before the address is handed back, as discovery keeps the
            // adapter busy while the caller goes on to use the device.
            mBtAdapter.cancelDiscovery();

            // The address is the item's last 17 characters; the none_paired and none_found
            // items carry none.
            String info = ((TextView) v).getText().toString();
            // For "LF20261215\n00:11:22:33:44:55" the last 17 characters are exactly the address.
            // Math.max keeps substring from failing on item text shorter than 17 characters.
            String address = info.substring(Math.max(0, info.length() - 17));
            // A tail that is not a valid address leaves the activity open with the CANCELED result
            // set in onCreate.
            if (!BluetoothAdapter.checkBluetoothAddress(address)) return;

            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    // Fills the list of other devices during a scan and marks its end
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are skipped, so this list holds only devices that are not paired.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Ends the scanning title set by doDiscovery; a scan that found nothing leaves the
                // none_found placeholder as the only item.
                setTitle(R.string.select_device);
                if (mNewDevicesArrayAdapter.getCount() == 0) {
                    mNewDevicesArrayAdapter.add(getResources().getText(R.string.none_found).toString());
                }
            }
        }
    };
}
