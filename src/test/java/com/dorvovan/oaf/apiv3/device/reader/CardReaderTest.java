/*
 * Searches the reader's slots for cards and exchanges commands with the cards it finds. Before
 * each search, Ddi places a swiped stripe, a contact card or a contactless card on the device
 * side. search starts a search over the chosen slots and waits until the Search listener holds a
 * card, while Search also counts swipe-error and multiple-card callbacks. The contact and
 * contactless cards answer from CARD, which maps one SELECT command to a fixed reply. Their setups
 * are undone in finally blocks.
 */
package com.dorvovan.oaf.apiv3.device.reader;

import static com.dorvovan.oaf.apiv3.DeviceTestSupport.hex;
import static com.rentevik.flashpoint.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.dorvovan.oaf.apiv3.card.cpu.APDUEntity;
import com.dorvovan.oaf.apiv3.card.cpu.CPUCardHandler;
import com.xinguodu.ddiinterface.Ddi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardReaderTest {

    /**
     * SELECT by name: CLA 00, INS A4, P1 04, P2 00, Lc 0E (14), then the 14 ASCII bytes of
     * 1PAY.SYS.DDF01; the APDUEntity part of the contact test builds the same command field by
     * field.
     */
    private static final String SELECT_PSE = "00A404000E315041592E5359532E4444463031";
    private static final String FCI = "6F10840E315041592E5359532E4444463031";
    private static final Map<String, String> CARD = Collections.singletonMap(SELECT_PSE, FCI + "9000");

    private final DeviceEngine engine = APIProxy.getDeviceEngine();

    @Test
    public void swipeGivesTracksCardNumberExpiryAndServiceCode() throws Exception {
        // From track 2 after the '=': expiry 2512, then service code 201.
        Ddi.swipeMagCard("%B6225880123456789^DOE/JANE^2512201?", "6225880123456789=25122010000012345", null, 0);

        // Three slots are searched but only the stripe holds a card, so SWIPE is the slot
        // reported.
        Search search = search(5, CardSlotTypeEnum.SWIPE, CardSlotTypeEnum.ICC1, CardSlotTypeEnum.RF);

        CardInfoEntity card = search.result();
        assertEquals(0, search.code);
        assertEquals(CardSlotTypeEnum.SWIPE, card.getCardExistslot());
        assertEquals("%B6225880123456789^DOE/JANE^2512201?", card.getTk1());
        assertEquals("6225880123456789=25122010000012345", card.getTk2());
        assertEquals("6225880123456789", card.getCardNo());
        assertEquals("2512", card.getExpiredDate());
        assertEquals("201", card.getServiceCode());
        // Service code 201 begins with 2, the ISO 7813 mark for a chip card, and isICC is true.
        assertTrue(card.isICC() && card.isTk1Valid() && card.isTk2Valid());
    }

    @Test
    public void icCardIsPoweredOnAndAnswersApdus() throws Exception {
        byte[] atr = hex("3B6800000073C84013009000");
        Ddi.setIccCard(0, atr, CARD);
        try {
            assertEquals(CardSlotTypeEnum.ICC1, search(5, CardSlotTypeEnum.ICC1).result().getCardExistslot());
            assertTrue(engine.getCardReader().isCardExist(CardSlotTypeEnum.ICC1));
            // setETU is called with a card present, but only the exchanges that follow are
            // checked.
            engine.getCardReader().setETU(CardSlotTypeEnum.ICC1, 93);

            CPUCardHandler icc = engine.getCPUCardHandler(CardSlotTypeEnum.ICC1);
            byte[] buffer = new byte[64];
            // powerOn writes the ATR length into buffer[0] and the ATR after it, so the buffer
            // must be longer than the ATR.
            assertTrue(icc.powerOn(buffer));
            assertArrayEquals(atr, Arrays.copyOfRange(buffer, 1, 1 + buffer[0]));
            // The byte form returns the reply data with the status bytes appended.
            assertEquals(FCI + "9000", hex(icc.exchangeAPDUCmd(hex(SELECT_PSE))));

            APDUEntity apdu = new APDUEntity();
            apdu.setCla((byte) 0x00);
            apdu.setIns((byte) 0xA4);
            apdu.setP1((byte) 0x04);
            apdu.setP2((byte) 0x00);
            apdu.setLc(14);
            apdu.setDataIn("1PAY.SYS.DDF01".getBytes());
            // The entity form returns 0 and splits the reply: dataOut holds the data without
            // status, and swa and swb hold 90 and 00.
            assertEquals(0, icc.exchangeAPDUCmd(apdu));
            assertEquals(FCI, hex(apdu.getDataOut()));
            assertEquals((byte) 0x90, apdu.getSwa());
            assertEquals(0x00, apdu.getSwb());
            icc.powerOff();
        } finally {
            Ddi.setIccCard(0, null, null);
        }
    }

    @Test
    public void contactlessCardIsTypedAndAnswersUntilRemoved() throws Exception {
        Ddi.setRfCard(3, (byte) 0x20, hex("04A1B2C3"), CARD);
        try {
            assertEquals(RfCardTypeEnum.TYPE_A_CPU, search(5, CardSlotTypeEnum.RF).result().getRfCardType());
            CardReader reader = engine.getCardReader();
            assertEquals(RfCardTypeEnum.TYPE_A_CPU, reader.getRfCardType(CardSlotTypeEnum.RF));
            // With RF closed the card type reads null, and reopening restores it without placing
            // the card again.
            reader.close(CardSlotTypeEnum.RF);
            assertNull(reader.getRfCardType(CardSlotTypeEnum.RF));
            reader.open(CardSlotTypeEnum.RF);
            assertEquals(RfCardTypeEnum.TYPE_A_CPU, reader.getRfCardType(CardSlotTypeEnum.RF));

            CPUCardHandler rf = engine.getCPUCardHandler(CardSlotTypeEnum.RF);
            assertEquals(FCI + "9000", hex(rf.exchangeAPDUCmd(hex(SELECT_PSE))));
            // The identity-card variant gives the same reply for this command.
            assertEquals(FCI + "9000", hex(rf.exchangeAPDUCmdForIdentityCard(hex(SELECT_PSE))));
            // After remove, exchanges return null until active brings the card back.
            assertTrue(rf.remove());
            assertNull(rf.exchangeAPDUCmd(hex(SELECT_PSE)));
            assertTrue(rf.active());
            // This command has no entry in CARD and is answered with the status 6D00 alone.
            assertEquals("6D00", hex(rf.exchangeAPDUCmd(hex("0084000008"))));
            rf.powerOff();
        } finally {
            Ddi.setRfCard(0, (byte) 0, null, null);
        }
    }

    @Test
    public void unreadableSwipeIsReportedAndABadTrackIsMarked() throws Exception {
        // No tracks are given and the error is -8, so the search gets onSwipeIncorrect and then
        // ends with -3.
        Ddi.swipeMagCard(null, null, null, -8);
        Search timedOut = search(1, CardSlotTypeEnum.SWIPE);
        assertEquals(-3, timedOut.code);
        assertTrue(timedOut.swipeIncorrect > 0);

        // track 2 (bit 2) could not be read
        Ddi.swipeMagCard("%B6225880123456789^DOE/JANE^2512201?", null, "996225880123456789=156", 242);
        CardInfoEntity card = search(5, CardSlotTypeEnum.SWIPE).result();
        assertTrue(card.isTk1Valid() && card.isTk3Valid());
        assertFalse(card.isTk2Valid());
        // The card number stays null even though track 1 holds 6225880123456789.
        assertNull(card.getCardNo());
    }

    @Test
    public void searchThatTimesOutClosesEveryReaderItOpened() throws Exception {
        Search timedOut = search(1, CardSlotTypeEnum.SWIPE, CardSlotTypeEnum.RF);
        assertEquals(-3, timedOut.code);
        // the stripe reader closed, the contactless field off
        assertEquals(-1, Ddi.ddi_mag_clear());
        assertEquals(0, Ddi.ddi_rf_get_status());
    }

    @Test
    public void multipleCardsAreReportedUntilTheSearchIsStopped() throws Exception {
        Ddi.setRfCard(2, (byte) 0, null, null);
        try {
            Search search = new Search();
            // Only the RF slot is searched, with 0 as the timeout argument.
            assertEquals(0, engine.getCardReader().searchCard(slots(CardSlotTypeEnum.RF), 0, search));
            waitFor(() -> search.multipleCards > 0);
            // After stopSearch, no card result arrives within half a second.
            engine.getCardReader().stopSearch();
            Thread.sleep(500);
            assertNull(search.card);
        } finally {
            Ddi.setRfCard(0, (byte) 0, null, null);
        }
    }

    /**
     * Asserts that the search started, then waits for a non-null card; the code is not checked
     * here, so callers read it themselves or call result.
     */
    private Search search(int seconds, CardSlotTypeEnum... slots) throws Exception {
        Search search = new Search();
        assertEquals(0, engine.getCardReader().searchCard(slots(slots), seconds, search));
        waitFor(() -> search.card != null);
        return search;
    }

    /**
     * searchCard takes a HashSet, and any repeated slot collapses into one entry.
     */
    private static HashSet<CardSlotTypeEnum> slots(CardSlotTypeEnum... slots) {
        return new HashSet<>(Arrays.asList(slots));
    }

    /**
     * The fields are volatile so the test thread's polling sees what the callbacks write.
     */
    private static class Search implements OnCardInfoListener {
        volatile int code;
        volatile CardInfoEntity card;
        volatile int swipeIncorrect;
        volatile int multipleCards;

        CardInfoEntity result() {
            // result fails the test unless the search ended with 0.
            assertEquals(0, code);
            return card;
        }

        @Override
        public void onCardInfo(int retCode, CardInfoEntity cardInfo) {
            // code is written before card, so a wait on card != null also sees the matching code.
            code = retCode;
            card = cardInfo;
        }

        @Override
        public void onSwipeIncorrect() {
            swipeIncorrect++;
        }

        @Override
        public void onMultipleCards() {
            multipleCards++;
        }
    }
}
