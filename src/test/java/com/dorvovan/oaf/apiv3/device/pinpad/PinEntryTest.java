/*
 * Drives PIN and text entry on the pin pad with simulated key presses, and checks both the keys
 * echoed to the listener and the final result. Before each test, setUp loads a DES master key and
 * a PIN work key at index 1. onlinePin presses keys, starts an online PIN entry and blocks until
 * the Entry listener holds a result. Expected PIN blocks are rebuilt on the host by pinBlock, so
 * the device's output is compared with an independent ISO 9564 format 0 computation. In the key
 * strings, E ends the entry, C clears and X cancels.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

import static com.dorvovan.oaf.apiv3.DeviceTestSupport.des;
import static com.dorvovan.oaf.apiv3.DeviceTestSupport.hex;
import static com.rentevik.flashpoint.AppTestSupport.waitFor;
import static com.dorvovan.oaf.apiv3.DeviceTestSupport.xor;
import static com.dorvovan.oaf.apiv3.device.pinpad.PinPadKeyTest.MASTER_KEY;
import static com.dorvovan.oaf.apiv3.device.pinpad.PinPadKeyTest.PIN_KEY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;

import com.dorvovan.oaf.apiv3.APIProxy;
import com.xinguodu.ddiinterface.Ddi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinEntryTest {

    /**
     * pinBlock hard-codes the mask built from this number, so changing the PAN means changing that
     * mask too.
     */
    private static final String PAN = "6225880123456789";

    private final PinPad pinPad = APIProxy.getDeviceEngine().getPinPad();

    /**
     * Every mode the tests depend on is set again here, so a test that switches to DUKPT, FIXED or
     * BACKSPACE leaves nothing behind for the next one.
     */
    @Before
    public void setUp() throws Exception {
        pinPad.setAlgorithmMode(AlgorithmModeEnum.DES);
        pinPad.setPinKeyboardMode(PinKeyboardModeEnum.RANDOM);
        pinPad.setPinKeyboardClearMode(PinKeyboardClearModeEnum.CLEAR);
        // The master key goes in first because writeWKey takes the work key encrypted under the
        // master key at the same index; PinPadKeyTest shows writeWKey giving -7001 when that
        // master key is absent.
        assertEquals(0, pinPad.writeMKey(1, MASTER_KEY, 16));
        assertEquals(0, pinPad.writeWKey(1, WorkKeyTypeEnum.PINKEY, des(MASTER_KEY, PIN_KEY, true), 16));
    }

    @Test
    public void onlinePinGivesThePinBlockUnderThePinKey() throws Exception {
        // The digits 1234 fit the allowed lengths 4 or 6, and each digit echoes as '*'; the
        // expected PIN field is 04 (format 0, length 4), then 1234, then F fill.
        Entry entry = onlinePin("1234E", PAN, 1);
        assertEquals(0, entry.code);
        assertEquals("****", entry.keys.toString());
        assertArrayEquals(pinBlock("041234FFFFFFFFFF"), entry.data);

        Entry offline = new Entry();
        Ddi.pressKeys("5678E");
        // Offline entry with the single allowed length 4 returns 0 at once and reports later
        // through the listener; no block is asserted here, only the code and the echo.
        assertEquals(0, pinPad.inputOfflinePin(new int[]{4}, 30000, offline));
        offline.await();
        assertEquals(0, offline.code);
        assertEquals("****", offline.keys.toString());
    }

    @Test
    public void dukptPinBlockMatchesTheX924TestVector() throws Exception {
        // In DUKPT mode inputOnlinePin uses the DUKPT key at the index passed to onlinePin, 2,
        // instead of the PIN work key at index 1.
        pinPad.setAlgorithmMode(AlgorithmModeEnum.DUKPT);
        // The BDK and KSN are the X9.24 test values.
        assertEquals(0, pinPad.dukptKeyInject(2, DukptKeyTypeEnum.BDK, MASTER_KEY, 16, hex("FFFF9876543210E00000")));
        // One increase sets the transaction counter to 1, and the expected block is for that
        // counter with PIN 1234 and this PAN.
        pinPad.dukptKsnIncrease(2);
        Entry entry = onlinePin("1234E", "4012345678909", 2);
        assertEquals("1B9C1845EB993A7A", hex(entry.data));
    }

    @Test
    public void clearKeyClearsOrTakesBackOneDigitByMode() throws Exception {
        Entry cleared = onlinePin("12C3456E", PAN, 1);
        assertEquals("**\ufffe****", cleared.keys.toString());
        assertArrayEquals(pinBlock("043456FFFFFFFFFF"), cleared.data);

        pinPad.setPinKeyboardClearMode(PinKeyboardClearModeEnum.BACKSPACE);
        // In BACKSPACE mode the clear key drops only the last digit, 3, leaving 1245; it echoes as
        // '\b', the byte 0x08.
        Entry backspaced = onlinePin("123C45E", PAN, 1);
        assertEquals("***\b**", backspaced.keys.toString());
        assertArrayEquals(pinBlock("041245FFFFFFFFFF"), backspaced.data);
    }

    @Test
    public void customLayoutShowsTheDigitsOfTheKeyboardMode() throws Exception {
        pinPad.setPinKeyboardMode(PinKeyboardModeEnum.FIXED);
        // In FIXED mode setPinpadLayout returns the digits in order 0 to 9, and with that order
        // pressing 9876 enters 9876.
        assertEquals("0123456789", new String(pinPad.setPinpadLayout(layout())));
        Entry entry = onlinePin("9876E", PAN, 1);
        assertArrayEquals(pinBlock("049876FFFFFFFFFF"), entry.data);

        pinPad.setPinKeyboardMode(PinKeyboardModeEnum.RANDOM);
        // In RANDOM mode the returned order is a shuffle: sorted it holds each of the ten digits
        // once, but unsorted it is not 0 to 9 in order.
        byte[] digits = pinPad.setPinpadLayout(layout());
        byte[] sorted = digits.clone();
        Arrays.sort(sorted);
        assertEquals("0123456789", new String(sorted));
        assertNotEquals("0123456789", new String(digits));
        assertEquals(0, onlinePin("2468E", PAN, 1).code);
    }

    @Test
    public void cancelledEntryReportsCancelAndEnds() throws Exception {
        Entry entry = new Entry();
        // No keys are pressed yet, so this entry stays open until it is cancelled.
        assertEquals(0, pinPad.inputOfflinePin(new int[]{4, 6}, 30000, entry));
        Ddi.pressKeys("12");
        // Waiting for both echoes means the cancel hits an entry in progress instead of racing the
        // key presses.
        waitFor(() -> entry.keys.length() == 2);
        assertTrue(pinPad.isInputting());
        // The code is asserted without awaiting, so cancelInput has already delivered -7004 to the
        // listener by the time it returns.
        assertTrue(pinPad.cancelInput());
        assertEquals(-7004, entry.code);
        assertFalse(pinPad.isInputting());

        // The X key ends the entry with the same -7004 that cancelInput gives.
        Entry cancelKey = onlinePin("12X", PAN, 1);
        assertEquals(-7004, cancelKey.code);
    }

    @Test
    public void textInputEchoesPasswordDigitsAsStars() throws Exception {
        ShadowBuild.setModel("G870");
        Entry entry = new Entry();
        Ddi.pressKeys("12C34#E");
        // In PASSWORD mode digits echo as '*' while '#' echoes as itself; the C clears 12, so the
        // returned text is only 34#.
        assertEquals(0, pinPad.inputText(8, entry, InputModeEnum.PASSWORD));
        entry.await();
        assertEquals(0, entry.code);
        assertEquals("34#", new String(entry.data));
        assertEquals("**\ufffe**#", entry.keys.toString());
    }

    @Test
    public void textInputRefusesAnotherInputUntilItEnds() throws Exception {
        ShadowBuild.setModel("G870");
        Entry entry = new Entry();
        assertEquals(0, pinPad.inputText(8, entry, InputModeEnum.NORMAL));
        assertTrue(pinPad.isInputting());
        // While text input is open, both a second inputText and an inputOfflinePin are refused
        // with -1 rather than queued.
        assertEquals(-1, pinPad.inputText(8, new Entry(), InputModeEnum.NORMAL));
        assertEquals(-1, pinPad.inputOfflinePin(new int[]{4}, 30000, new Entry()));
        Ddi.pressKeys("12E");
        entry.await();
        assertEquals("12", new String(entry.data));
        // isInputting can still be true just after the result callback, so the test polls for it
        // instead of asserting at once.
        waitFor(() -> !pinPad.isInputting());
    }

    /**
     * The keys are pressed before the entry starts; the PAN is passed as its ASCII digits, and
     * lengths 4 or 6 are accepted.
     */
    private Entry onlinePin(String keys, String pan, int keyIndex) throws Exception {
        Entry entry = new Entry();
        Ddi.pressKeys(keys);
        assertEquals(0, pinPad.inputOnlinePin(new int[]{4, 6}, 30000, pan.getBytes(), keyIndex, null, entry));
        entry.await();
        return entry;
    }

    /** ISO 9564 format 0: the PIN field XOR 0000 and the PAN's 12 digits before its check digit. */
    private static byte[] pinBlock(String pinField) throws Exception {
        // Example for 1234: 041234FFFFFFFFFF XOR 0000588012345678 gives 04126C7FEDCBA987, which is
        // then encrypted under the clear PIN_KEY.
        return des(PIN_KEY, xor(hex(pinField), hex("0000588012345678")), true);
    }

    private static PinpadLayoutEntity layout() {
        // A 360-wide grid of 90x60 cells: key1 to key9 in three rows, key10 under key8, cancel and
        // clear in the right column, and confirm spanning its last two rows.
        PinpadLayoutEntity layout = new PinpadLayoutEntity();
        layout.setKey1(new Rect(0, 0, 90, 60));
        layout.setKey2(new Rect(90, 0, 180, 60));
        layout.setKey3(new Rect(180, 0, 270, 60));
        layout.setKeyCancel(new Rect(270, 0, 360, 60));
        layout.setKey4(new Rect(0, 60, 90, 120));
        layout.setKey5(new Rect(90, 60, 180, 120));
        layout.setKey6(new Rect(180, 60, 270, 120));
        layout.setKeyClear(new Rect(270, 60, 360, 120));
        layout.setKey7(new Rect(0, 120, 90, 180));
        layout.setKey8(new Rect(90, 120, 180, 180));
        layout.setKey9(new Rect(180, 120, 270, 180));
        layout.setKey10(new Rect(90, 180, 180, 240));
        layout.setKeyConfirm(new Rect(270, 120, 360, 240));
        return layout;
    }

    /**
     * The StringBuffer and the volatile fields let the test thread read what the callbacks write.
     */
    private static class Entry implements OnPinPadInputListener {
        final StringBuffer keys = new StringBuffer();
        /**
         * The value 1 means that no result has arrived yet, and await depends on no real result
         * code being 1.
         */
        volatile int code = 1;
        volatile byte[] data;

        void await() throws Exception {
            waitFor(() -> code != 1);
        }

        @Override
        public void onInputResult(int retCode, byte[] data) {
            // data is written before the volatile code, so once await sees the new code, the
            // matching data is visible too.
            this.data = data;
            code = retCode;
        }

        @Override
        public void onSendKey(byte keyCode) {
            keys.append((char) keyCode);
        }
    }
}
