/*
 * Shows Bluetooth link status and received tag data for a device the user picks. onCreate checks
 * for an adapter, then either asks for Bluetooth to be enabled or opens the device picker.
 * onActivityResult continues that chain: an enabled radio leads to the picker, and a picked
 * address leads to connectDevice. The anonymous BTMonitor subclass packs each callback into a
 * Message bundle and posts it to mHandler. As a result, the title and the list are updated only
 * inside handleMessage on the handler's looper. onStart restarts a stopped monitor and reconnects
 * the cached address, and onDestroy stops the monitor.
 */
package com.telsara.demo;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telsara.BTMonitor;
import com.telsara.TTFParser;

import java.io.IOException;

public class MainActivity extends Activity {
	// Message bundle keys
    public static final String BT_DEVICE = "BT_DEVICE";
    /**
     * Keys shared by the btMonitor callbacks, which fill the bundles, and mHandler, which reads
     * them back.
     */
    public static final String BT_STATE   = "BT_STATE";
    public static final String DEVICE_NAME = "DEVICE_NAME";
    public static final String DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static final String TOAST = "toast";
    public static final String TAG_TYPE = "TAG_TYPE";
    public static final String TAG_CONTENT = "TAG_CONTENT";
    
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * onActivityResult uses these codes to tell the picker's result apart from the enable
     * request's result.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    // Layout Views
    private ListView mConversationView;
    private ArrayAdapter<String> mConversationArrayAdapter;
    /**
     * Ends up holding the right-hand title view, because onCreate reassigns it after setting the
     * left text.
     */
    private TextView mTitle;
    
    // Cache selected device
    private String _deviceAddress = null;
    /**
     * Numbers the connect attempts shown in the list. connectDevice resets it to 1 and each
     * STATE_CONNECTING adds one, so a second retry reads "(2)".
     */
    private int _tryCount = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
 
        	super.onCreate(savedInstanceState);
        	
        	// Set up the window layout
        	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        	
            setContentView(R.layout.main);
          
            // Set up the custom title
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
            mTitle = (TextView) findViewById(R.id.title_left_text);
            mTitle.setText(R.string.app_name);
            // From here on, state messages write into the right half of the title, while the left
            // half keeps the app name.
            mTitle = (TextView) findViewById(R.id.title_right_text);
            
            // Set up the button for clear the list
            Button btnClear = (Button)findViewById(R.id.button_clear);
            btnClear.setOnClickListener(new View.OnClickListener() {
            
            	@Override
            	public void onClick(View v) {
            		mConversationArrayAdapter.clear();
            	}
            });
            
            // Set up the button for select TelsaRa.
            Button btnDevice = (Button)findViewById(R.id.button_device);
            btnDevice.setOnClickListener(new View.OnClickListener() {
            
                @Override
                public void onClick(View v) {
                    selectDevice();
                }
            });
            
            // Initialize the array adapter for output message
            mConversationArrayAdapter = new ArrayAdapter<String>(this, R.layout.message);
            mConversationView = (ListView) findViewById(R.id.in);
            mConversationView.setAdapter(mConversationArrayAdapter);
            
           // Get local Bluetooth adapter via BTMonitor
            if (btMonitor.getAdapter() == null) {
                Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // If BT is not on, request that it be enabled.
            // onActivityResult() will then select a device.
            if (!btMonitor.getAdapter().isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The outcome arrives in onActivityResult under REQUEST_ENABLE_BT, which either
                // opens the picker or leaves.
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                selectDevice();
            }
    }
    
    void selectDevice() {
    	Intent deviceIntent = new Intent(this, TelsaRaSelectActivity.class);
        startActivityForResult(deviceIntent, REQUEST_CONNECT_DEVICE);
    }
    
    public void onStart() {
        super.onStart();
        // Acts only when the monitor is stopped. On the first start _deviceAddress is still null,
        // so the monitor is only started. Later starts also reconnect the last picked device.
        // Failures from start and connect are caught and dropped.
        if (btMonitor.isStop()) {
        	try {
	        	btMonitor.start();
	        	if (_deviceAddress != null) {
	        		try {
	        			btMonitor.connect(_deviceAddress);
	        		} catch (Exception e) {
	
	        		}
	        	}
        	}
        	catch (IOException e) {

        	}
        }
    }
    
    public void onStop() {
        super.onStop();
    }
    
    public void onDestroy() {
        super.onDestroy();
        // onDestroy stops the monitor that onStart started.
        if (btMonitor != null) btMonitor.stop();
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The REQUEST_CONNECT_DEVICE case ignores any result other than RESULT_OK, so a cancelled
        // picker leaves the current link as it is.
        switch (requestCode) {
        case REQUEST_CONNECT_DEVICE:
            // When TelsaRaSelectActivity returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {
                connectDevice(data);
            }
            break;
           
        case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
                selectDevice();
            } else {
                // User did not enable Bluetooth or an error occurred
                Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void connectDevice(Intent data) {
    	
    	try {
	    	// Drops the link to the previously picked address before replacing it. On the first
	    	// pick the address passed is still null.
	    	btMonitor.disconnect(_deviceAddress);
	        _deviceAddress = data.getExtras()
	                                  .getString(TelsaRaSelectActivity.EXTRA_DEVICE_ADDRESS);
	        // Resets the attempt counter so numbering restarts for the newly picked device.
	        _tryCount = 1;
            btMonitor.connect(_deviceAddress);
            
    	} catch (Exception e) {

    	}
    }
    
    // The Handler that gets information back from the BTMonitor
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // what is either MESSAGE_STATE_CHANGE or MESSAGE_TTF, as set by the btMonitor
            // callbacks below.
            switch (msg.what) {
            case MESSAGE_STATE_CHANGE:
                {
                    int state = msg.getData().getInt(BT_STATE);
                    // This is null when onStateChange got a null device, because the DEVICE_NAME
                    // key is then never put in the bundle.
                    String deviceName = msg.getData().getString(DEVICE_NAME);
                    // Connection state reported by BTMonitor
                    switch (state) {
                    case BTMonitor.STATE_LOST:
                        mTitle.setText(deviceName);
                        mTitle.append(":disconnected!");
                        mConversationArrayAdapter.add(deviceName + " disconnected!");
                        break;
                    case BTMonitor.STATE_CONNECTING:
                        mTitle.setText(deviceName);
                        mTitle.append(":");
                        mTitle.append(getResources().getText(R.string.title_connecting).toString());
                        // The text uses the counter before it is incremented, so the first attempt
                        // after a pick shows "(1)".
                        mConversationArrayAdapter.add("Connected to " + deviceName + "(" + _tryCount + ") ...");
                        _tryCount ++;
                        break;
                    case BTMonitor.STATE_CONNECTED:
                    	mTitle.setText(deviceName);
                        mTitle.append(":");
                        mTitle.append(getResources().getText(R.string.title_connected).toString());
                        mConversationArrayAdapter.add("Connected to " + deviceName + " OK!");
                        break;
                    case BTMonitor.STATE_LISTEN:
                    	// The LISTEN and NONE states show fixed title strings without a device
                    	// name.
                    	mTitle.setText(R.string.title_listen);
                    	break;
                    case BTMonitor.STATE_NONE:
                    	mTitle.setText(R.string.title_invalid);
                    	break;
                    case BTMonitor.STATE_FAILED:
                        mTitle.setText(deviceName);
                        mTitle.append(":");
                        mTitle.append(getResources().getText(R.string.title_disconnected).toString());
                        mConversationArrayAdapter.add("Connected to " + deviceName + " failed!");
                        break;
                    }
                }
                break;
                
            case MESSAGE_TTF:
            	String strType = msg.getData().getString(TAG_TYPE);
            	String strContent = msg.getData().getString(TAG_CONTENT);
            	// If parseID returns null, the raw content is listed after the type instead of the
            	// parsed id.
            	Object id = TTFParser.parseID(strType, strContent);
            	mConversationArrayAdapter.add(strType +":"+ (id != null ? id.toString() : strContent));
            	break;
            }
        }
    };

    /**
     * These values go in Message.what and select a branch in mHandler.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_TTF = 2;

    /**
     * Overrides the monitor's callbacks so that it never touches views directly; each event is
     * copied into a bundle and handed to mHandler.
     */
    private BTMonitor btMonitor =  new BTMonitor(){
    	
        public void onReceive(String strType, String strContent) {
        	// obtainMessage takes a Message from the shared pool and targets it at mHandler.
        	Message msg = mHandler.obtainMessage(MESSAGE_TTF);
            Bundle bundle = new Bundle();
            bundle.putString(TAG_TYPE, strType);
            bundle.putString(TAG_CONTENT, strContent);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
        
    	@Override
    	public void onStateChange(int state, BluetoothDevice device){
            Message msg = mHandler.obtainMessage(MESSAGE_STATE_CHANGE);
            Bundle bundle = new Bundle();
            bundle.putInt(BT_STATE, state);
            // A null device sends only the state, so the handler reads a null name for it.
            if (device != null) {
            	bundle.putString(DEVICE_NAME, device.getName());
            	bundle.putString(DEVICE_ADDRESS, device.getAddress());
            }
            msg.setData(bundle);
            mHandler.sendMessage(msg);
    	}
    };
    
    public static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
}
