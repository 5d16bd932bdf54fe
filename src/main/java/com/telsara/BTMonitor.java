package com.telsara;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BTMonitor {

    /**
     * The same UUID is used for the listening service record and for outgoing sockets, so both
     * ends of a link must agree on it.
     */
    private static UUID RFCOMM_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    
    private ServerThread mAcceptThread;
    /**
     * Keyed by the address string passed to connect(), with at most one ClientThread per key. Only
     * touched while this object is locked.
     */
    private Map<String,ClientThread> _clientMap = new HashMap<String,ClientThread>();

    
    private final BluetoothAdapter mAdapter;

    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device
    public static final int STATE_LOST = 4; 
    public static final int STATE_FAILED = 5; 
    public static final int STATE_TEST = 6; 
      
    /**
     * Constructor. Uses the default Bluetooth adapter.
     */
    public BTMonitor() {
    	mAdapter= BluetoothAdapter.getDefaultAdapter();
    }
    
    public BluetoothAdapter getAdapter(){
    	return mAdapter;
    }
    
    /**
     * Calls the hidden bond methods through reflection. Any lookup or invocation failure
     * propagates to the caller.
     */
    public static boolean createBond(BluetoothDevice btDevice) throws Exception{
        Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(btDevice);
  }

  public static boolean removeBond(BluetoothDevice btDevice) throws Exception{
      Method removeBondMethod = BluetoothDevice.class.getMethod("removeBond");
      return (Boolean) removeBondMethod.invoke(btDevice);

  }

  /**
   * Unlike the bond helpers, this swallows every exception and reports it as false. The PIN is
   * sent as the string's default-charset bytes.
   */
  public static boolean setPin(BluetoothDevice btDevice, String strPwd) throws Exception{
      try
      {
          Method setPinMethod = BluetoothDevice.class.getDeclaredMethod("setPin", byte[].class);
          return (boolean)setPinMethod.invoke(btDevice, new Object[]{strPwd.getBytes()});
      }
      catch (SecurityException e)
      {
      }
      catch (IllegalArgumentException e)
      {
      }
      catch (Exception e)  
      {  
      } 
      
      return false;
  }

    /**
     * Keeps only bonded devices whose name starts with "LF" and is exactly ten characters long.
     * Returns a new set on each call.
     */
    public Set<BluetoothDevice> getBondedDevices(){
    	Set<BluetoothDevice> ptSet = new HashSet<BluetoothDevice>();
    	for( BluetoothDevice btDevice :mAdapter.getBondedDevices()){
    		String devName = btDevice.getName();
    		if( devName!=null && devName.startsWith("LF") && devName.length()==10 ){
    			ptSet.add(btDevice);
    		}
    	}
    	return ptSet;
    }
    
    /**
     * Report a change of the connection state
     * @param state  An integer defining the current connection state
     */
    private synchronized void notifyState(int state, BluetoothDevice addr) {
    	// The callback runs with this object locked, so state callbacks never overlap each other,
    	// onReceive, connect, disconnect, start or stop.
    	onStateChange(state,addr);
    }

    /**
     * Start the AcceptThread to begin a session in listening (server) mode. */
    public synchronized void start() throws IOException {
        // Dropping the old listener and all clients first keeps a single accept thread. If the
        // ServerThread constructor then throws, mAcceptThread stays null and isStop() reports
        // true.
        stop();
        
        notifyState(STATE_LISTEN, null);

        // Start the thread to listen on a BluetoothServerSocket
        mAcceptThread = new ServerThread();
        mAcceptThread.start();
    }

    /**
     * Stop all threads
     */
    public synchronized void stop() {
        if (mAcceptThread != null ) {
            mAcceptThread.cancel();
            // STATE_NONE is reported only when a listener was actually running.
            notifyState(STATE_NONE, null);
            mAcceptThread = null;
        }
        
        for(String deviceAddress: _clientMap.keySet()){
        	_clientMap.get(deviceAddress).cancel();
        }
    	// Clearing after the loop, rather than removing inside it, avoids a
    	// ConcurrentModificationException on the key set.
    	_clientMap.clear();
    }
    
    public boolean isStop(){
    	return mAcceptThread==null;
    }
    
    /**
     * These override points are called with this object locked, either on a client thread or on
     * the caller of start/stop. Blocking in them stalls connect(), stop() and every other client
     * thread.
     */
    public void onStateChange(int state, BluetoothDevice device){}
    
    public void onReceive(String strType, String strContent){}

    public synchronized void connect(String deviceAddress) throws Exception{
    	// Replacing any existing thread for this address keeps one connection per device.
    	disconnect(deviceAddress);
    	
        BluetoothDevice device = mAdapter.getRemoteDevice(deviceAddress);
        // The constructor may begin pairing when the device is not yet bonded.
        ClientThread deviceThread = new ClientThread(device);
        deviceThread.start();
        _clientMap.put(deviceAddress,deviceThread);
    }
    
    public synchronized void disconnect(String deviceAddress) throws IOException{
    	if( _clientMap.containsKey(deviceAddress) ) {
    		ClientThread deviceThread = _clientMap.get(deviceAddress);
    		deviceThread.cancel();
    		_clientMap.remove(deviceAddress);
    	}
    }


    /**
     * This thread runs while listening for incoming connections. Accepted
     * connections are closed unused; it keeps listening until cancelled.
     */
    private class ServerThread extends Thread {
        // The local server socket
        private final BluetoothServerSocket mmServerSocket;
        
        private volatile boolean _isCancel;
        
        public ServerThread() throws IOException {
        	mmServerSocket = mAdapter.listenUsingRfcommWithServiceRecord("TelsaRa", RFCOMM_UUID);
        	if( mmServerSocket == null )
        		throw new IOException("Bluetooth server socket is null!");
        }

        @Override
        public synchronized void start() {
            _isCancel = false;
        	super.start();
        }
        
        public void run() {
            setName("AcceptThread");
            // Closing the socket in cancel() makes accept() throw, which returns here to re-check
            // the flag.
            while( !_isCancel ) {
            	doListen();
            }
        }
        
        private void doListen() {
            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                mmServerSocket.accept().close();
            } catch (IOException e) {
            }
        }
        
        public synchronized void cancel() {
            try {                
                // The flag is set before closing, so the loop exits instead of calling accept() on
                // a closed socket.
                _isCancel = true;
                mmServerSocket.close();
            } catch (IOException e) {
            }
        }

    }


    /**
     * This thread connects to a remote device, reconnecting while it stays
     * bonded, and handles the incoming data.
     */
    private class ClientThread extends Thread {
        private volatile BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;
        private volatile boolean _isCancel;
        private boolean _isPairing;
        private TTFParser parser;
       
        public ClientThread(BluetoothDevice device) throws Exception {
    		parser = new TTFParser(){
    			public void onReceive(String strType, String strContent){
    				// Parser callbacks take the BTMonitor lock, so data from several devices and
    				// state changes reach the listener one at a time.
    				synchronized(BTMonitor.this){
    					BTMonitor.this.onReceive(strType, strContent);
    				}
    			}
    		};
    		
            mmDevice = device;
            // Only unbonded devices get the fixed PIN and a bond request. Bonding completes
            // asynchronously: run() waits until the state leaves BOND_NONE, then skips BOND_BONDING.
            if(device.getBondState()==BluetoothDevice.BOND_NONE){
            	setPin(device, "1234");
            	_isPairing = createBond(device);
            }
        }

        @Override
        public synchronized void start() {
        	_isCancel = false;
        	super.start();
        }

        public void run() {
        	_isCancel = false;
            setName("ConnectThread." + mmDevice.getName());

            while( _isPairing && !_isCancel && mmDevice.getBondState()==BluetoothDevice.BOND_NONE ){
            }

            // Keeps reconnecting after every lost link until cancelled or the device is unbonded.
            // No connect is attempted while pairing is in progress.
            while( !_isCancel && mmDevice.getBondState()!=BluetoothDevice.BOND_NONE ){
                if (mmDevice.getBondState()!=BluetoothDevice.BOND_BONDING && doConnect() ) {
                    notifyState(STATE_CONNECTED,mmDevice);

                    doReading();

                    notifyState(STATE_LOST,mmDevice);
                }           	
            }
        }

        /**
         * Returns true once the socket is connected. On failure it reports STATE_FAILED and
         * returns false. Discovery is cancelled first because it slows down connecting.
         */
        public boolean doConnect() {
            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                mAdapter.cancelDiscovery();
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(RFCOMM_UUID);
                if( mmSocket!=null && !_isCancel ){
                	notifyState(STATE_CONNECTING,mmDevice);
                	mmSocket.connect();
                    return true;
                }
            } catch (IOException e) {
            	// When cancelled, cancel() has already closed the socket. Creating it may have failed.
            	if( !_isCancel && mmSocket!=null ){
	                try {
	                    mmSocket.close();
	                } catch (IOException e2) {
	                }
            	}
                
                // 连接失败
                notifyState(STATE_FAILED,mmDevice);
            }
            
            return false;
        }
        
        public void doReading() {
            try {
            	InputStream  mmInStream = mmSocket.getInputStream();
                byte[] buffer = new byte[1024];
                int bytes;

                // The loop ends only when read() throws, which cancel() causes by closing the
                // socket. The caller then treats the link as lost.
                while (true) {
                    bytes = mmInStream.read(buffer);
                    if( bytes>0 ){
                    	parser.input(buffer, 0, bytes);
                    }
                }
            } catch (IOException e) {
            	if( !_isCancel ){
                   try {
                        mmSocket.close();
                    } catch (IOException e2) {
                    }
            	}
            }        	
        }

        /**
         * Setting the flag before closing lets the reading thread's catch blocks tell a requested
         * close from a dropped link.
         */
        private synchronized void cancel() {
            try {
            	_isCancel = true;
                if( mmSocket!=null ) mmSocket.close();
            } catch (IOException e) {
            }
        }
    }

}
