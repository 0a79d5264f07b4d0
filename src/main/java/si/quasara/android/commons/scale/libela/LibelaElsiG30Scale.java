/*
 * Talks to one scale model over Bluetooth RFCOMM by filling in the socket, request and reply hooks
 * of BluetoothWeightScale. A weight request is an ASCII line made of the prefix 98, the price in
 * cents as five digits, a one-character XOR checksum and CR LF. Replies are passed as they are
 * into WeightScaleData.
 */
package si.quasara.android.commons.scale.libela;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.UUID;

import si.quasara.android.commons.bluetooth.BluetoothDeviceException;
import si.quasara.android.commons.bluetooth.BluetoothDeviceNotFoundException;
import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.scale.BluetoothWeightScale;
import si.quasara.android.commons.scale.WeightScaleData;
import si.quasara.android.commons.utils.StringUtils;

public class LibelaElsiG30Scale extends BluetoothWeightScale {

	private static final String COMMAND_PREFIX = "98";
	/**
	 * CR and LF, sent after the checksum to end the request line.
	 */
	private static final byte[] COMMAND_END = {0x0D, 0x0A};

	public LibelaElsiG30Scale(String deviceName) throws BluetoothDeviceNotFoundException {
		super(deviceName);
	}

	@Override
	protected BluetoothSocket createSocket(BluetoothDevice device) throws IOException, BluetoothDeviceException {
		try {
			return device.createRfcommSocketToServiceRecord(
					UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		} catch (IOException e) {
			// This block is for devices which does not provide accessible service record
			// with UUID of SPP profile. Try "hidden" API.
			try {
				// The reflective call opens channel 1. Its three possible reflection errors are
				// each wrapped into BluetoothDeviceException, so callers see a single exception
				// type.
				final Method m = device.getClass().getMethod("createRfcommSocket",
						new Class[]{Integer.TYPE});
				return (BluetoothSocket) m.invoke(device, 1);
			} catch (IllegalAccessException exception) {
				throw new BluetoothDeviceException(exception);
			} catch (InvocationTargetException exception) {
				throw new BluetoothDeviceException(exception);
			} catch (NoSuchMethodException exception) {
				throw new BluetoothDeviceException(exception);
			}
		}
	}

	@Override
	protected byte[] buildGetWeightCommand(Money price) {
		// For a price of 12.34 the parts are 98, 01234, the checksum character 5 and CR LF, so the
		// bytes sent are 98012345 followed by CR LF.
		String command = buildCommand(
				COMMAND_PREFIX,
				convertToString(price),
				calculateChecksum(COMMAND_PREFIX, convertToString(price)),
				new String(COMMAND_END));
		return command.getBytes(Charset.forName("US-ASCII"));
	}

	private String calculateChecksum(String... data) {
		StringBuilder sb = new StringBuilder();
		for (String row : data) {
			sb.append(row);
		}

		// XOR of every byte of the prefix and the price digits. All of these are ASCII digits, so
		// the result stays below 128 and casts to a single char. Trace for 98 and 01234: 9 and 8
		// give 0x01, and 0, 1, 2, 3, 4 then bring it to 0x35, the character 5.
		byte[] bytes = sb.toString().getBytes();
		byte checksum = 0x00;
		for (byte b : bytes) {
			checksum ^= b;
		}

		return String.valueOf((char) checksum);
	}

	private String buildCommand(String... params) {
		StringBuilder sb = new StringBuilder();
		for (String param : params) {
			sb.append(param);
		}

		return sb.toString();
	}

	@Override
	protected WeightScaleData handleData(String data) {
		return new WeightScaleData(data);
	}

	private String convertToString(Money price) {
		// Multiplies by 100 and drops the decimals, so 12.34 becomes 1234. setScale(0) with no
		// rounding mode throws ArithmeticException if a fraction of a cent remains, as with
		// 12.345.
		BigDecimal product = price.getAmount().multiply(new BigDecimal(100)).setScale(0);
		// Padding to width 5 and turning spaces into zeros makes 1234 into 01234.
		return StringUtils.lpad(String.valueOf(product), 5).replace(" ", "0");
	}
}
