/*
 * Checks the pin pad's key handling: it writes master, work, plain and DUKPT keys, refuses bad
 * ones and loads a master key over the serial port. It also checks the results of the encryption,
 * MAC and check-value calls. Each expectation is recomputed on the host with des and xor from the
 * clear keys in the constants, so a wrongly stored key shows up as a mismatched array. Every
 * writeWKey call sends the work key encrypted under MASTER_KEY, and MASTER_KEY and PIN_KEY are
 * shared with PinEntryTest. The serial tests run loadKeyByCom on a single-thread executor while
 * the test thread sends frames built by frame and reads the answers with serialAnswer.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

import static com.dorvovan.oaf.apiv3.DeviceTestSupport.concat;
import static com.dorvovan.oaf.apiv3.DeviceTestSupport.des;
import static com.dorvovan.oaf.apiv3.DeviceTestSupport.hex;
import static com.rentevik.flashpoint.AppTestSupport.waitFor;
import static com.dorvovan.oaf.apiv3.DeviceTestSupport.xor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorvovan.oaf.apiv3.APIProxy;
import com.xinguodu.ddiinterface.Ddi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinPadKeyTest {

    /**
     * Clear 16-byte keys: they are loaded into the device and also used directly to compute the
     * expected results.
     */
    static final byte[] MASTER_KEY = hex("0123456789ABCDEFFEDCBA9876543210");
    static final byte[] PIN_KEY = hex("00112233445566778899AABBCCDDEEFF");
    private static final byte[] MAC_KEY = hex("0F1E2D3C4B5A69788796A5B4C3D2E1F0");
    private static final byte[] DATA_KEY = hex("FEDCBA98765432100123456789ABCDEF");
    /**
     * DATA is 20 bytes, not a multiple of 8, so calls that process all of it are compared against
     * copies zero-padded to 24 bytes.
     */
    private static final byte[] DATA = "0123456789ABCDEF0123".getBytes();
    /** 0x13 0x20: the terminal's answer that a frame was taken. */
    private static final String ACCEPTED = "0101010113" + "20" + "34";

    private final PinPad pinPad = APIProxy.getDeviceEngine().getPinPad();

    @Test
    public void keysWrittenUnderTheMasterKeyEncryptAndMac() throws Exception {
        pinPad.setAlgorithmMode(AlgorithmModeEnum.DES);
        assertEquals(0, pinPad.initPinPad(PinPadTypeEnum.INTERNAL));
        assertEquals(0, pinPad.writeMKey(3, MASTER_KEY, 16));
        assertEquals(0, pinPad.writeWKey(3, WorkKeyTypeEnum.PINKEY, des(MASTER_KEY, PIN_KEY, true), 16));
        assertEquals(0, pinPad.writeWKey(3, WorkKeyTypeEnum.MACKEY, des(MASTER_KEY, MAC_KEY, true), 16));
        assertEquals(0, pinPad.writeWKey(3, WorkKeyTypeEnum.TDKEY, des(MASTER_KEY, DATA_KEY, true), 16));
        assertTrue(pinPad.isKeyExist(3) && pinPad.isKeyExist(3, WorkKeyTypeEnum.MACKEY));
        // No ENCRYPTIONKEY was written, so this lookup is false even though other work keys exist
        // at index 3.
        assertFalse(pinPad.isKeyExist(3, WorkKeyTypeEnum.ENCRYPTIONKEY));

        // The check value is the first 4 bytes of the key's encryption of eight zero bytes.
        assertArrayEquals(Arrays.copyOf(des(PIN_KEY, new byte[8], true), 4), pinPad.calcWKeyKCV(3, WorkKeyTypeEnum.PINKEY));
        // A length of 16 means only the first 16 of DATA's 20 bytes are processed, hence a 16-byte
        // reference block.
        byte[] block = Arrays.copyOf(DATA, 16);
        assertArrayEquals(des(DATA_KEY, block, true), pinPad.calcByWKey(3, WorkKeyTypeEnum.TDKEY, DATA, 16, CalcModeEnum.ENCRYPT));
        assertArrayEquals(des(DATA_KEY, block, false), pinPad.calcByWKey(3, WorkKeyTypeEnum.TDKEY, DATA, 16, CalcModeEnum.DECRYPT));
        // KEY_FIRST uses only the left 8 bytes of the 16-byte work key.
        assertArrayEquals(des(Arrays.copyOf(DATA_KEY, 8), block, true),
                pinPad.desByWKey(3, WorkKeyTypeEnum.TDKEY, DATA, 16, DesKeyModeEnum.KEY_FIRST, CalcModeEnum.ENCRYPT));
        // encryptByMKey encrypts with the master key itself, not with a work key.
        assertArrayEquals(des(MASTER_KEY, block, true), pinPad.encryptByMKey(3, DATA, 16));

        // A 17-byte track: only bytes 8 to 15 are encrypted with the data key, and the first eight
        // bytes and the last byte pass through unchanged.
        byte[] track = hex("6225880123456789D25122010000012345");
        byte[] sealed = track.clone();
        System.arraycopy(des(DATA_KEY, Arrays.copyOfRange(track, 8, 16), true), 0, sealed, 8, 8);
        assertArrayEquals(sealed, pinPad.encryptTrackData(3, track, track.length));

        // Padding gives three 8-byte blocks, and the loop builds three references in one pass: the
        // plain XOR of the blocks, a CBC chain under the full MAC key and a CBC chain under its
        // left half.
        byte[] padded = Arrays.copyOf(DATA, 24);
        byte[] xored = new byte[8];
        byte[] cbc = new byte[8];
        byte[] single = new byte[8];
        for (int i = 0; i < padded.length; i += 8) {
            byte[] part = Arrays.copyOfRange(padded, i, i + 8);
            xored = xor(xored, part);
            cbc = des(MAC_KEY, xor(cbc, part), true);
            single = des(Arrays.copyOf(MAC_KEY, 8), xor(single, part), true);
        }
        // X9.19: the left-half chain result is decrypted with the right half, then encrypted with
        // the left half.
        byte[] x919 = des(Arrays.copyOf(MAC_KEY, 8), des(Arrays.copyOfRange(MAC_KEY, 8, 16), single, false), true);
        // For ECB mode the 8-byte XOR becomes 16 ASCII hex characters; the first 8 are encrypted,
        // XORed with the last 8 and encrypted again.
        byte[] ascii = hex(xored).getBytes();
        byte[] ecb = des(MAC_KEY, xor(des(MAC_KEY, Arrays.copyOf(ascii, 8), true), Arrays.copyOfRange(ascii, 8, 16)), true);
        assertArrayEquals(x919, pinPad.calcMac(3, MacAlgorithmModeEnum.X919, DATA));
        assertArrayEquals(cbc, pinPad.calcMac(3, MacAlgorithmModeEnum.CBC, DATA));
        // MAC9606 is a single encryption of the XOR of all blocks.
        assertArrayEquals(des(MAC_KEY, xored, true), pinPad.calcMac(3, MacAlgorithmModeEnum.MAC9606, DATA));
        // The ECB MAC is returned as the first 8 hex characters of that value in ASCII, not as raw
        // bytes.
        assertArrayEquals(hex(ecb).substring(0, 8).getBytes(), pinPad.calcMac(3, MacAlgorithmModeEnum.ECB, DATA));
    }

    @Test
    public void plainAndApplicationKeysEncrypt() throws Exception {
        pinPad.setAlgorithmMode(AlgorithmModeEnum.DES);
        byte[] block = Arrays.copyOf(DATA, 24);
        // writePlainKey stores the key as given, with no master key, and KEY_ALL uses all 16 bytes
        // over DATA padded to 24.
        assertEquals(0, pinPad.writePlainKey(5, DATA_KEY, 16));
        assertArrayEquals(des(DATA_KEY, block, true), pinPad.desByPlainKey(5, DATA, DATA.length, DesKeyModeEnum.KEY_ALL, CalcModeEnum.ENCRYPT));
        // KEY_LAST decrypts with the right 8 bytes of the key only.
        assertArrayEquals(des(Arrays.copyOfRange(DATA_KEY, 8, 16), block, false),
                pinPad.desByPlainKey(5, DATA, DATA.length, DesKeyModeEnum.KEY_LAST, CalcModeEnum.DECRYPT));

        // The application key is placed on the device side at index 2, and calcByAuk must then
        // match encryption under MAC_KEY.
        Ddi.setAuk(2, MAC_KEY, false);
        assertArrayEquals(des(MAC_KEY, block, true), pinPad.calcByAuk(2, DATA, DATA.length, DesKeyModeEnum.KEY_ALL, CalcModeEnum.ENCRYPT));
    }

    @Test
    public void dukptKeyFollowsItsKsn() throws Exception {
        // ANSI X9.24-1 test key: after one transaction the future key is 042666B49184CFA368DE9628D0397BC9
        assertEquals(0, pinPad.dukptKeyInject(1, DukptKeyTypeEnum.BDK, MASTER_KEY, 16, hex("FFFF9876543210E00000")));
        assertEquals("FFFF9876543210E00000", hex(pinPad.dukptCurrentKsn(1)));
        // One increase adds 1 to the counter at the end of the KSN, so E00000 becomes E00001.
        pinPad.dukptKsnIncrease(1);
        assertEquals("FFFF9876543210E00001", hex(pinPad.dukptCurrentKsn(1)));

        // The data-encryption variant is the future key XORed with a mask that is FF in bytes 5
        // and 13.
        byte[] variant = xor(hex("042666B49184CFA368DE9628D0397BC9"), hex("0000000000FF00000000000000FF0000"));
        // Each half of the variant is encrypted under the whole variant, and the two results are
        // joined to form the data key.
        byte[] dataKey = concat(des(variant, Arrays.copyOf(variant, 8), true), des(variant, Arrays.copyOfRange(variant, 8, 16), true));
        assertArrayEquals(des(dataKey, Arrays.copyOf(DATA, 24), true), pinPad.dukptEncrypt(1, DukptKeyModeEnum.REQUEST, DATA, DATA.length));
    }

    @Test
    public void keysNeedTheirMasterKeyAValidIndexAndLength() throws Exception {
        pinPad.setAlgorithmMode(AlgorithmModeEnum.DES);
        // Index 7 has no master key yet, so a work key under it is refused with -7001.
        assertEquals(-7001, pinPad.writeWKey(7, WorkKeyTypeEnum.PINKEY, des(MASTER_KEY, PIN_KEY, true), 16));
        // Index 100 is out of range (-7002); lengths 12 and 24 are both refused with -7008, while
        // 16 is accepted further down.
        assertEquals(-7002, pinPad.writeMKey(100, MASTER_KEY, 16));
        assertEquals(-7008, pinPad.writeMKey(7, MASTER_KEY, 12));
        assertEquals(-7008, pinPad.writeMKey(7, MASTER_KEY, 24));

        assertEquals(0, pinPad.writeMKey(7, MASTER_KEY, 16));
        // The four-argument form decrypts the given key under master key 7 before storing it at 8,
        // so key 8 holds PIN_KEY, as the next line checks.
        assertEquals(0, pinPad.writeMKey(8, des(MASTER_KEY, PIN_KEY, true), 16, 7));
        assertArrayEquals(des(PIN_KEY, new byte[8], true), pinPad.encryptByMKey(8, new byte[8], 8));
        assertTrue(pinPad.deleteMKey(7));
        assertFalse(pinPad.isKeyExist(7));
        // Once key 7 is deleted, encryptByMKey on it returns null instead of a result.
        assertNull(pinPad.encryptByMKey(7, DATA, 8));
        // format also removes keys that deleteMKey did not touch, such as 8.
        assertTrue(pinPad.format());
        assertFalse(pinPad.isKeyExist(8));
    }

    @Test
    public void masterKeyLoadedOverTheSerialPortIsStored() throws Exception {
        ExecutorService loader = Executors.newSingleThreadExecutor();
        try {
            // loadKeyByCom blocks until the load ends, so it runs on another thread while this one
            // sends frames and reads the answers.
            Future<Integer> result = loader.submit(() -> pinPad.loadKeyByCom(115200, 10));
            // First frame: command 0xEE with one zero byte; its checksum is 01+12+EE+01+00+03 =
            // 0x105, kept as 0x05.
            Ddi.sendToSerial(frame(0xEE, hex("00")));
            assertEquals(ACCEPTED, serialAnswer());
            // Second frame: command 0xFB carrying index 9 and MASTER_KEY; each frame is
            // acknowledged with ACCEPTED before the next one is sent.
            Ddi.sendToSerial(frame(0xFB, concat(new byte[]{9}, MASTER_KEY)));
            assertEquals(ACCEPTED, serialAnswer());
            assertEquals(0, (int) result.get(10, TimeUnit.SECONDS));
        } finally {
            // shutdownNow interrupts the loader if an assertion fails before the load finishes.
            loader.shutdownNow();
        }

        pinPad.setAlgorithmMode(AlgorithmModeEnum.DES);
        // The loaded key works as a master key: a PIN key written under it gives the expected
        // check value.
        assertTrue(pinPad.isKeyExist(9));
        assertEquals(0, pinPad.writeWKey(9, WorkKeyTypeEnum.PINKEY, des(MASTER_KEY, PIN_KEY, true), 16));
        assertArrayEquals(Arrays.copyOf(des(PIN_KEY, new byte[8], true), 4), pinPad.calcWKeyKCV(9, WorkKeyTypeEnum.PINKEY));
    }

    @Test
    public void serialFrameWithABadChecksumIsIgnoredUntilCancelled() throws Exception {
        ExecutorService loader = Executors.newSingleThreadExecutor();
        try {
            Future<Integer> result = loader.submit(() -> pinPad.loadKeyByCom(115200, 10));
            byte[] frame = frame(0xFB, concat(new byte[]{11}, MASTER_KEY));
            // Raising the last byte breaks the checksum.
            frame[frame.length - 1]++;
            Ddi.sendToSerial(frame);
            // Half a second with no serial output shows the frame was dropped without any answer.
            Thread.sleep(500);
            assertEquals(0, Ddi.takeSerialOutput().length);
            // Cancelling again on each poll until the future is done means that a cancel made
            // before the loader started waiting is followed by another.
            waitFor(() -> {
                pinPad.cancelLoadKey();
                return result.isDone();
            });
            // A cancelled load returns -7004, and the key at index 11 is never stored.
            assertEquals(-7004, (int) result.get());
        } finally {
            loader.shutdownNow();
        }
        assertFalse(pinPad.isKeyExist(11));
    }

    /** 01 | 12 | cmd | len | data | 03 | sum of all the bytes before. */
    private static byte[] frame(int cmd, byte[] data) {
        // Six framing bytes surround the data: four header bytes, the 03 terminator and the
        // checksum.
        byte[] frame = new byte[data.length + 6];
        frame[0] = 0x01;
        frame[1] = 0x12;
        frame[2] = (byte) cmd;
        // The length fits in one byte, so all frames here carry 255 data bytes or fewer (1 and
        // 17).
        frame[3] = (byte) data.length;
        System.arraycopy(data, 0, frame, 4, data.length);
        frame[frame.length - 2] = 0x03;
        // The checksum slot starts at 0 and adds every byte before it; += on a byte keeps only the
        // low 8 bits.
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] += frame[i];
        }
        return frame;
    }

    private static String serialAnswer() throws Exception {
        StringBuilder answer = new StringBuilder();
        // Each poll appends whatever serial output was taken since the last poll, and waiting
        // stops at the first non-empty piece.
        waitFor(() -> answer.append(hex(Ddi.takeSerialOutput())).length() > 0);
        return answer.toString();
    }
}
