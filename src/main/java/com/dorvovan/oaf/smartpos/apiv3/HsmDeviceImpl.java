/*
 * Reads the terminal's hardware serial information from the native driver and splits it into the
 * fields of a TerminalUniqueCode. The transKey is passed as ASCII bytes, and the driver fills a
 * serial buffer, its length and an 8-byte encrypted serial. A driver failure, empty input, a short
 * serial or a thrown error each yields null. The nested HsmFrame holds a framed command together
 * with a byte checksum over it.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.apiv3.hsm.HSMDevice;
import com.dorvovan.oaf.apiv3.hsm.TerminalUniqueCode;
import com.xinguodu.ddiinterface.Ddi;

import java.util.Arrays;

public class HsmDeviceImpl implements HSMDevice {
	@Override
	public TerminalUniqueCode getTerminalUniqueCode(String transKey) {
		try {
			if (TextUtils.isEmpty(transKey)) {
				return null;
			}

			final byte uswHwSn[] = ByteUtils.string2ASCIIByteArray(transKey);
			// Output buffers for the driver: up to 64 serial bytes, with the real length returned
			// in the one-element array.
			byte pSerialNo[] = new byte[64];
			int ulSerialNoLen[] = new int[1];
			final byte ucEncryptedSN[] = new byte[8];

			int ret = Ddi.ddi_get_hw_serialno_info(uswHwSn,
					pSerialNo, ulSerialNoLen,
					ucEncryptedSN);
			if (ret != 0) {
				return null;
			}

			String uniqueCodeStr = ByteUtils.asciiByteArray2String(Arrays.copyOfRange(pSerialNo, 0, ulSerialNoLen[0]));
			// At least 8 characters are needed for the 6-character manufacturer id and the
			// 2-character terminal type; the remainder, possibly empty, is the unique code. For
			// "ABCDEF01XYZ" the parts are "ABCDEF", "01" and "XYZ".
			if (TextUtils.isEmpty(uniqueCodeStr) || uniqueCodeStr.length() < 8) {
				return null;
			}

			TerminalUniqueCode uniqueCode = new TerminalUniqueCode();
			uniqueCode.setManufacturerId(uniqueCodeStr.substring(0, 6));
			uniqueCode.setTerminalType(uniqueCodeStr.substring(6, 8));
			uniqueCode.setUniqueCode(uniqueCodeStr.substring(8, uniqueCodeStr.length()));
			uniqueCode.setEncryptedUniqueCode(ByteUtils.byteArray2HexString(ucEncryptedSN));
			return uniqueCode;
		}catch(Exception | NoSuchMethodError | UnsatisfiedLinkError e){
			e.printStackTrace();
		}
		return null;
	}

	private class HsmFrame {
		private byte head = 0x00;
		private byte type;
		private byte cmd;
		private byte[] data;
		private byte tail = 0x00;

		public void setTail(byte tail) {
			this.tail = tail;
		}

		public void setHead(byte head) {
			this.head = head;
		}

		public byte getType() {
			return type;
		}

		public void setType(byte type) {
			this.type = type;
		}

		public byte getCmd() {
			return cmd;
		}

		public void setCmd(byte cmd) {
			this.cmd = cmd;
		}

		public byte[] getData() {
			return data;
		}

		public void setData(byte[] data) {
			this.data = data;
		}

		/**
		 * Adds head, type, cmd, data length, every data byte and tail into a byte, so the sum
		 * wraps modulo 256; a null data array adds neither a length nor any bytes.
		 */
		public byte calcChecksum() {
			byte out = 0;
			out += (head & 0xff);
			out += (type & 0xff);
			out += (cmd & 0xff);
			if (data != null) {
				out += (data.length & 0xff);
				for (byte ch : data) {
					out += (ch & 0xff);
				}
			}
			out += (tail & 0xff);
			return out;
		}
	}
}
