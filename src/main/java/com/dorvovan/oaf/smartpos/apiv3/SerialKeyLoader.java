/*
 * Receives a key over a serial port and injects it into the device's inner key store. receiveKey
 * opens the port, polls it every 50 ms and feeds the bytes into a buffer that parseFrame scans for
 * one complete frame with a valid checksum. An auth frame decides whether the key data is
 * decrypted and gets an acknowledgement. A key frame is injected, recorded in KeyRecordStore on
 * success and answered through sendFrame with a success or a failure frame. The loop ends after
 * one key frame, a timeout, a read error or a cancel call, and then the port and the store are
 * closed.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.Des;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.smartpos.apiv3.keystore.KeyRecordStore;
import com.dorvovan.oaf.smartpos.apiv3.keystore.entry.KeyEntry;
import com.xinguodu.ddiinterface.Ddi;
import com.xinguodu.ddiinterface.struct.StrComAttr;

import java.nio.ByteBuffer;
import java.util.Arrays;

class SerialKeyLoader {

	/**
	 * Set by cancel and checked once per poll, before each read.
	 */
	private boolean cancelled;

	void cancel() {
		cancelled = true;
	}

	/**
	 * Returns 0 when the key was injected, -1 on a read error or a failed injection, -2 on timeout
	 * and -3 when cancelled. A timeout of 0 or less waits with no limit.
	 */
	int receiveKey(int port, int timeoutInSecond) {
		cancelled = false;

		final byte[] zeroIV = new byte[] {};
		byte[] buf;
		int len;

		// receiveBuf gathers up to 0x80 bytes across reads, so a frame split over several reads
		// can still be parsed; buf takes one read of up to 0x40 bytes.
		ByteBuffer receiveBuf = ByteBuffer.allocate(0x80);
		buf = new byte[0x40];

		boolean isRsa = false;
		ComFrame frame = new ComFrame();

		// save key index auto
		KeyRecordStore store = new KeyRecordStore();

		StrComAttr attr = new StrComAttr();
		attr.setBaud(38400);
		attr.setParity(0);
		attr.setDatabits(8);
		attr.setStopbits(1);

		// open at first
		Ddi.ddi_com_close(port);
		int ret = Ddi.ddi_com_open(port, attr);

		LogUtils.debug("", port, ret);
		ret = 0;

		long begin = System.currentTimeMillis();
		while (true) {
			try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }

			if (timeoutInSecond > 0 && System.currentTimeMillis() > begin + timeoutInSecond * 1000) {
				ret = -2;
				break;
			}

			if (cancelled) {
				ret = -3;
				break;
			}

			len = Ddi.ddi_com_read(port, buf, buf.length);
			// A read result of -1 is treated as no data yet and polling goes on; any other
			// negative value ends the loop as an error.
			if (len == -1) {
				// keep
				continue;
			} else if (len < 0) {
				// error
				ret = -1;
				break;
			}
			LogUtils.debug("read len {}", len);

			// copy
			if (receiveBuf.capacity() < receiveBuf.position() + len) {
				receiveBuf.clear();
			}
			receiveBuf.put(Arrays.copyOfRange(buf, 0, len));

			// parseFrame returns 0 until it finds a full frame with a valid checksum, leaving
			// partial bytes in receiveBuf for the next read.
			if (parseFrame(receiveBuf, frame) == 0)
				continue;

			// Only two type and cmd pairs are handled below, 0x12/0xEE and 0x12/0xFB; any other
			// frame is dropped and polling goes on.
			LogUtils.debug("data len {}", frame.getData() == null ? 0 : frame.getData().length);

			// check auth
			// 12 EE - data[0] = auth type
			if (frame.getType() == (byte) 0x12 && frame.getCmd() == (byte) 0xEE) {
				// save auth type
				if (frame.getData() != null && frame.getData().length > 0
						&& frame.getData()[0] == (byte) 0x03) {
					// isRsa holds for the rest of this call, so a later key frame in the same call
					// is decrypted.
					isRsa = true;
				}
				// send success
				sendFrame(port, (byte) 0x13, (byte) 0x20, null);
			} else if (frame.getType() == (byte) 0x12 && frame.getCmd() == (byte) 0xFB) {
				if (frame.getData() == null || frame.getData().length < 1) {
					continue;
				}
				// Indexes of 102 and above select key type 1 with 102 subtracted, so 105 becomes
				// type 1 index 3; lower values are type 0 as sent.
				int keyIdx = frame.getData()[0] & 0xff;
				int keyType = 0;
				if (keyIdx >= 102) {
					keyType = 1;
					keyIdx -= 102;
				}

				LogUtils.debug("keyidex {},{}", keyIdx, (frame.getData()[0] & 0xFF));

				byte[] key;
				// maybe encrypted
				if (isRsa) {
					// The first data byte is the index and the rest is the key, which is decrypted
					// with Des.des_decrypt when the auth frame asked for it.
					key = Des.des_decrypt(zeroIV, Arrays.copyOfRange(frame.getData(), 1, frame.getData().length));
				} else {
					key = Arrays.copyOfRange(frame.getData(), 1, frame.getData().length);
				}

				LogUtils.debug("key len {}", key == null ? 0 : key.length);

				// convert to abs idx
				int absIdx = KeyUtils.getRealIndex(0, keyType, keyIdx);

				Ddi.ddi_innerkey_open();
				LogUtils.debug("loadPlainMKey mKeyIdex {} mKeyRealIdx {}", keyIdx, absIdx);

				// if support new interface
				if (KeyUtils.isNewFirmware()) {
					LogUtils.debug("supportNewInterface keyidx {}", keyIdx);

					// length = 8, single, length = 16, double
					int keyLen = 2; 		// triple
					// Any length other than 8 or 16 bytes gets length code 2.
					if (key.length == 8) {
						keyLen = 0; 		// single
					} else if (key.length == 16) {
						keyLen = 1; 		// double
					}

					ret = Ddi.ddi_innerkey_update_mk((byte) keyLen, keyIdx, key, key.length);
					// With the new interface the stored record uses keyIdx for both indexes, not
					// the value from KeyUtils.getRealIndex.
					absIdx = keyIdx;
				}else {
					ret = Ddi.ddi_innerkey_inject(0, absIdx, key);
				}
				Ddi.ddi_innerkey_close();

				// send result
				if (ret == 0) {
					// The record is saved only when the injection succeeded.
					store.saveKeyEntry(new KeyEntry(keyIdx, absIdx, 0));
					sendFrame(port, (byte) 0x13, (byte) 0x20, null);
				}
				else {
					sendFrame(port, (byte) 0x13, (byte) 0x2F, null);
					ret = -1;
				}
				// One key frame ends the loop whatever the result, so a single call loads at most
				// one key.
				break;
			}
		}

		// close at last
		Ddi.ddi_com_close(port);

		store.close();

		return ret;
	}

	private int parseFrame(ByteBuffer receiveBuf, ComFrame frame) {
		if (frame == null)
			return 0;

		// receiveBuf arrives in write mode; flip switches it to reading from the start, so each
		// call rescans all buffered bytes from state 0.
		receiveBuf.flip();

		// The states are 0 head 0x01, 1 type, 2 cmd, 3 data length, 4 data, 5 tail 0x03 and 6
		// checksum.
		int state = 0;
		int count = 0;
		int contentLen = 0;
		byte[] content = null;
		while (receiveBuf.hasRemaining()) {
			byte b = receiveBuf.get();

			switch (state) {
				// head
				case 0:
					if (b == 0x01) {
						frame.setHead(b);
						state++;
					} else {
						// incorrect
						LogUtils.debug("", Integer.toHexString(b & 0xff), state);

						// compact and then flip drop the bytes already read, this bad one
						// included, and scanning resumes at the next unread byte.
						receiveBuf.compact();
						receiveBuf.flip();
					}
					break;
				// type
				case 1:
					// head - ignore
					if (b == 0x01) {
						// Extra 0x01 bytes after the head are skipped, such as the four-byte head
						// that sendFrame writes.
						continue;
					}

					// invalid
					if (b != (byte) 0x12 && b != (byte) 0x13 && b != (byte) 0x15) {
						LogUtils.debug("", Integer.toHexString(b & 0xff), state);

						receiveBuf.compact();
						receiveBuf.flip();
						continue;
					}

					frame.setType(b);
					state++;
					break;
				// cmd
				case 2:
					frame.setCmd(b);
					// if up is response, no data and tail
					if (frame.getType() == (byte) 0x13) {
						state = 6;
					} else {
						state++;

						count = 0;
						contentLen = 0;
					}
					break;
				// data len
				case 3:
					// 2 byte
					if (frame.getType() == (byte) 0x15) {
						// Type 0x15 uses a two-byte big-endian length, so 0x01 0x02 gives 258;
						// other types use one byte, so at most 255.
						contentLen = (contentLen << 8) | (b & 0xff);
						if (++count < 2)
							continue;
					} else {
						contentLen = b & 0xff;
					}
					content = new byte[contentLen];
					// A zero length skips the data state and goes straight to the tail.
					if (contentLen == 0) {
						frame.setData(content);
						state = 5;
					} else {
						state++;
					}

					count = 0;
					break;
				// data
				case 4:
					content[count] = b;
					count++;
					if (count >= contentLen) {
						state++;
						frame.setData(content);
						
						count = 0;
					}
					break;
				// tail
				case 5:
					if (b == (byte) 0x03) {
						frame.setTail(b);
						state++;
					} else {
						// incorrect
						receiveBuf.compact();
						receiveBuf.flip();

						// re-try
						state = 0;
					}
					break;
				// check summary
				case 6:
					if (frame.calcChecksum() == b) {
						// On success the whole buffer is cleared, so any bytes that followed the
						// frame in it are discarded.
						receiveBuf.clear();
						LogUtils.debug("命令解析成功");
						return 1;
					} else {
						LogUtils.debug("");

						// incorrect
						receiveBuf.compact();
						receiveBuf.flip();

						// re-try
						state = 0;
					}
					break;
			}
		}

		// After a partial scan, position sits at the end of the data and limit goes back to
		// capacity, which returns the buffer to write mode so the next put appends.
		receiveBuf.limit(receiveBuf.capacity());
		return 0;
	}

	/**
	 * Writes four 0x01 head bytes, then type, cmd, an optional one-byte length with its content,
	 * then a byte checksum; no tail is written. The sum starts at the last head byte, so type 0x13
	 * and cmd 0x20 with no content give 0x01+0x13+0x20 = 0x34 and the frame 01 01 01 01 13 20 34.
	 */
	private int sendFrame(int port, byte type, byte cmd, byte[] content) {
		byte[] send = new byte[0x80];

		int pos = 0;
		Arrays.fill(send, pos, pos + 4, (byte) 0x01);
		pos += 4;

		send[pos] = type;
		pos += 1;
		send[pos] = cmd;
		pos += 1;

		if (content != null) {
			send[pos] = (byte) (content.length);
			pos += 1;
			System.arraycopy(content, 0, send, pos, content.length);
			pos+=content.length;
		}

		byte sum = 0;
		// sum
		for (int i = 3; i < pos; i++) {
			sum += send[i];
		}
		send[pos] = sum;
		pos += 1;

		LogUtils.debug("send {}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(send, 0, pos)));
		return Ddi.ddi_com_write(port, send, pos);
	}

	private class ComFrame {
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
		 * For example, head 0x01, type 0x12, cmd 0xEE, one data byte 0x03 and tail 0x03 add up to
		 * 264, which wraps and is stored as 0x08; parseFrame compares this value with the received
		 * checksum byte.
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
