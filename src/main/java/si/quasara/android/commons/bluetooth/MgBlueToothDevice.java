/*
 * Base class for a line-oriented serial device reached over RFCOMM. The constructor resolves a
 * bonded device by name, openBtDevice connects and starts a worker thread, and subclasses receive
 * each text line through onDataReceived and write with sendData. The volatile stopWorker flag and
 * the two stream fields are shared state: isOpened reads them, and both closeBtDevice and the
 * worker use them to end the read loop. sendData needs a prior successful openBtDevice, since the
 * output stream is null until then.
 */
package si.quasara.android.commons.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public abstract class MgBlueToothDevice {

	private static final String TAG = "MgBluetoothDevice";

	public static final String SERIAL_PORT_SERVICE_ID = "";
	
	private BluetoothDevice btDevice;
	private BluetoothSocket btSocket;
	private OutputStream outputStream;
	private InputStream inputStream;

	private String deviceName;

	private byte[] readBuffer;
	private int readBufferPosition;
	/**
	 * Starts true so that isOpened reports false until the worker has been started.
	 */
	private volatile boolean stopWorker = true;
	private Thread workerThread;
	

	public MgBlueToothDevice(final String deviceName)
			throws BluetoothDeviceNotFoundException {
		this.deviceName = deviceName;
		// The lookup happens at construction, so a name with no bonded match fails here with
		// BluetoothDeviceNotFoundException.
		this.btDevice = getDevice();
	}

	private BluetoothDevice getDevice() throws BluetoothDeviceNotFoundException {
		BluetoothDevice result = BluetoothHelper.getDevice(deviceName);
		if (result == null) {
			throw new BluetoothDeviceNotFoundException(deviceName);
		}
		return result;
	}
	
	protected void openBtDevice() throws BluetoothDeviceNotFoundException, BluetoothDeviceException {
		try {
			if (btDevice == null) {
				btDevice = getDevice();
			}
			btSocket = createSocket(btDevice);
			btSocket.connect();
			outputStream = btSocket.getOutputStream();
			inputStream = btSocket.getInputStream();
		} catch (IOException e) {
			// A socket that failed to connect is closed before the failure is rethrown as
			// BluetoothDeviceException. A failed close is ignored, so the original error is the
			// one reported.
			if (btSocket != null) {
				try {
					btSocket.close();
				} catch (IOException closeException) {
					// no op
				}
			}
			throw new BluetoothDeviceException(e.getMessage(), e);
		}
		// The worker starts only after both streams are set, because its loop condition isOpened
		// needs them to be non-null.
		startListening();
		Log.i(TAG, "Bluetooth device opened");
	}

	/**
	 * Protected so that a subclass can supply another socket. The default uses the insecure RFCOMM
	 * call with the service UUID.
	 */
	protected BluetoothSocket createSocket(BluetoothDevice device) throws IOException, BluetoothDeviceException {
		return device.createInsecureRfcommSocketToServiceRecord(UUID.fromString(SERIAL_PORT_SERVICE_ID));
	}

	public boolean isOpened() {
		return !stopWorker && outputStream != null && inputStream != null;
	}

	protected void closeBtDevice() {
		// Raising the flag first makes the worker's next isOpened check fail. Before any open, the
		// null streams and socket throw inside the try blocks and the catches absorb those
		// exceptions. If the output stream fails to close, the input stream close is skipped.
		stopWorker = true;
		try {
			outputStream.close();
			inputStream.close();
		} catch (Exception e) {
				//do nothing
		} finally {
			outputStream = null;
			inputStream = null;
			// the socket is closed even when a stream fails to close or is already gone
			try {
				btSocket.close();
			} catch (Exception e) {
				//do nothing
			}
		}
		Log.i(TAG, "Bluetooth device closed");
	}
	
	private void startListening() {
    	
        stopWorker = false;
        readBufferPosition = 0;
        readBuffer = new byte[1024];
        // closeBtDevice may clear the field while the worker reads
        final InputStream stream = inputStream;

        workerThread = new Thread(new Runnable()
        {
            public void run()
            {                
               // Polls available() repeatedly. The loop ends on interrupt, on close, or after a
               // read error.
               while(!Thread.currentThread().isInterrupted() && isOpened())
               {
                    try 
                    {
                        int bytesAvailable = stream.available();                        
                        if(bytesAvailable > 0)
                        {                            
                            byte[] packetBytes = new byte[bytesAvailable];
                            stream.read(packetBytes);
                            for(int i=0;i<bytesAvailable;i++)
                            {
                                byte b = packetBytes[i];
                                // end of line
                                if(b == '\n')
                                {
                                    // Only the filled part of readBuffer is copied and decoded as
                                    // UTF-8, and resetting the position starts the next line. An
                                    // empty line delivers an empty string.
                                    byte[] encodedBytes = new byte[readBufferPosition];
                                    System.arraycopy(readBuffer, 0, encodedBytes, 0,
                                            encodedBytes.length);
                                    String data = new String(encodedBytes, "UTF-8");
                                    readBufferPosition = 0;
                                    onDataReceived(data);
                                // skip carriage return
                                } else if(b == '\r') { 
                                    ;
                                } else {
                                	// add characters until we hit the end of line
                                    if(readBufferPosition == readBuffer.length) {
                                        // A full buffer doubles, so 1024 bytes become 2048 and a
                                        // line of any length is kept whole.
                                        readBuffer = Arrays.copyOf(readBuffer, readBuffer.length * 2);
                                    }
                                    readBuffer[readBufferPosition++] = b;
                                }
                            }
                        }
                    } 
                    catch (IOException ex) 
                    {
                    	ex.printStackTrace();
                    	// A null delivery tells the subclass that the read failed, and the flag
                    	// then stops the loop.
                    	onDataReceived(null);
                    	stopWorker = true;
                    }
               }
            }
        });

        workerThread.start();		
	}
	
	/**
	 * Called on the worker thread, not the caller's. It receives the line without its \r and \n,
	 * or null after a read error.
	 */
	protected abstract void onDataReceived(String data);

	protected void sendData(String data) throws BluetoothDeviceException {
		// Encodes with the platform default charset.
		sendData(data.getBytes());
	}
	
	protected void sendData(byte[] data) throws BluetoothDeviceException {
		try {
			outputStream.write(data);
		} catch (IOException e) {
			throw new BluetoothDeviceException(e.getMessage(), e);
		}
	}

}
