/*
 * Tests the EMV handler against a contact card simulated by Ddi.setIccCard. Each card entry pairs
 * a command in hex with the card's answer, which ends in status 9000. Before each test the card is
 * presented and the terminal gets the CREDIT and DEBIT AIDs and a currency. A test then makes a
 * Cardholder, which opens the reader, and starts a flow. The flow call returns 0 at once. The
 * kernel then calls the Cardholder's callbacks, and each callback answers on the spot. The test
 * thread waits in awaitFinish until onFinish has run and the kernel's thread has ended, and only
 * then reads what the callbacks recorded.
 */
package com.dorvovan.oaf.apiv3.emv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.xinguodu.ddiinterface.Ddi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmvTest {

    /**
     * Each AID is 14 hex digits, which is seven bytes; select() relies on that length.
     */
    private static final String CREDIT = "A0000003330101";
    private static final String DEBIT = "A0000003330102";
    private static final String PREPAID = "A0000003330103";
    /**
     * The same PAN is served in tag 57 and in tag 5A, and it is expected back from getCardNo and
     * in the online data.
     */
    private static final String PAN = "6212340000001234";

    private final DeviceEngine engine = APIProxy.getDeviceEngine();
    private final EmvHandler emv = engine.getEmvHandler("flashpoint");

    /** A contact card with two applications the terminal knows; DEBIT keeps a transaction log. */
    @Before
    public void presentCardAndConfigureTerminal() {
        Map<String, String> card = new HashMap<>();
        // The card offers three applications, but the terminal below is given only CREDIT and
        // DEBIT.
        card.put(select(CREDIT), fci(CREDIT, "CREDIT", "") + "9000");
        // 9F38 is DEBIT's PDOL, asking for 9F02 (six bytes) and 5F2A (two bytes). 9F4D names the
        // log file as SFI 0x0B holding two records.
        card.put(select(DEBIT), fci(DEBIT, "DEBIT", tlv("9F38", "9F02065F2A02") + tlv("BF0C", tlv("9F4D", "0B02"))) + "9000");
        card.put(select(PREPAID), fci(PREPAID, "PREPAID", "") + "9000");
        // processing options for the amount and currency the PDOL asks for: AIP, AFL SFI 1 record 1
        card.put("80A800000A8308" + "000000002500" + "0156" + "00", "80067C0008010100" + "9000");
        // A second entry answers the same request when the amount is zero.
        card.put("80A800000A8308" + "000000000000" + "0156" + "00", "80067C0008010100" + "9000");
        // CVM list: online PIN (else the next rule), then no CVM
        card.put("00B2010C00", tlv("70", tlv("57", PAN + "D49122010000012345") + tlv("5A", PAN)
                + tlv("5F24", "491231") + tlv("9F51", "0156") + tlv("8E", "0000000000000000" + "4203" + "1F03")) + "9000");
        // GET DATA for 9F79; this value is the EC balance the balance test expects.
        card.put("80CA9F7900", tlv("9F79", "000000012345") + "9000");
        // The log format lists 9A (3 bytes), 9F21 (3), 9F02 (6) and 9C (1), so each log record
        // below is 13 bytes long.
        card.put("80CA9F4F00", tlv("9F4F", "9A039F21039F02069C01") + "9000");
        // P2 5C = (11 << 3) | 4 reads SFI 11 = 0x0B, the log file that 9F4D named.
        card.put("00B2015C00", "261201" + "093000" + "000000002500" + "00" + "9000");
        card.put("00B2025C00", "261130" + "181500" + "000000000990" + "00" + "9000");
        Ddi.setIccCard(0, ByteUtils.hexString2ByteArray("3B6800000073C84013009000"), card);

        // Clears the AID list first, so the count of 2 checked later means exactly CREDIT and
        // DEBIT.
        emv.delAllAid();
        assertEquals(0, emv.setAidParaList(Arrays.asList(aid(CREDIT), aid(DEBIT))));
        // Terminal currency 0156, the same value the GPO commands above carry.
        assertEquals(0, emv.setTlv(ByteUtils.hexString2ByteArray("5F2A"), ByteUtils.hexString2ByteArray("0156")));
    }

    @Test
    public void onlineTransactionGoesFromAmountToItsFinish() throws Exception {
        // PREPAID is added and removed again, which checks delOneAid and leaves the count back at
        // 2.
        assertEquals(0, emv.setAidParaList(Collections.singletonList(aid(PREPAID))));
        assertTrue(emv.delOneAid(ByteUtils.hexString2ByteArray(PREPAID)));
        assertEquals(2, emv.getAidListNum());
        emv.delAllCapk();
        // Two keys for one RID, with indexes 01 and 02; deleting index 1 leaves one.
        assertEquals(0, emv.setCAPKList(Arrays.asList(capk("01"), capk("02"))));
        assertTrue(emv.delOneCapk(ByteUtils.hexString2ByteArray("A000000333"), 1));
        assertEquals(1, emv.getCapkListNum());

        // The amount 2500, padded to twelve digits, is the 000000002500 in the GPO entry and in
        // the expected 9F02.
        Cardholder cardholder = new Cardholder("2500", 1);
        assertEquals(0, emv.emvProcess(purchase(), cardholder));

        // the second authorisation's result is read under a blanked TLV tag, so an online
        // transaction finishes with -1 whatever the issuer answered
        assertEquals(-1, cardholder.awaitFinish());
        assertEquals(Arrays.asList("amount", "application", "card number", "online PIN", "online"), cardholder.steps);
        // These are the label tag 50 values from each FCI. PREPAID is not listed because the
        // terminal has no AID for it.
        assertEquals(Arrays.asList("CREDIT", "DEBIT"), cardholder.appNames);
        assertEquals(PAN, cardholder.card.getCardNo());
        assertEquals("4912", cardholder.card.getExpiredDate());
        // With application index 1, the 0-based choice from CREDIT, DEBIT picks DEBIT, so 84 holds
        // DEBIT. The SDK's case is normalised before comparing.
        assertEquals("9F0206000000002500" + "5A08" + PAN + "8407" + DEBIT, cardholder.onlineData.toUpperCase());
        // the PIN taken as entered (CVM results: online PIN), the issuer's answer (auth code, TC)
        assertEquals("9F3403420300" + "8903123456" + "9F270140",
                emv.getTlvByTags(new String[]{"9F34", "89", "9F27"}).toUpperCase());
    }

    @Test
    public void ecBalanceAndCardLogAreReadFromTheCard() throws Exception {
        Cardholder cardholder = new Cardholder("0", 1);
        assertEquals(0, emv.emvGetEcBalance(EmvChannelTypeEnum.FROM_ICC, cardholder));
        assertEquals(0, cardholder.awaitFinish());
        // The value comes from the card's GET DATA 9F79 answer.
        assertArrayEquals(ByteUtils.hexString2ByteArray("000000012345"), cardholder.result.getEcBalance());
        assertArrayEquals(ByteUtils.hexString2ByteArray("0156"), cardholder.result.getCurrencyCode());

        cardholder = new Cardholder("0", 1);
        assertEquals(0, emv.getEmvCardLog(EmvChannelTypeEnum.FROM_ICC, cardholder));
        assertEquals(0, cardholder.awaitFinish());
        List<EmvCardLogEntity> log = cardholder.result.getEmvLog();
        // There are two entries, as 9F4D's record count gives.
        assertEquals(2, log.size());
        // The three-byte 9A date comes back with the century prepended.
        assertEquals("20261201", log.get(0).getTransDate());
        assertEquals("000000002500", log.get(0).getAmt());
        assertEquals("181500", log.get(1).getTransTime());
    }

    @Test
    public void cancelWhileTheCardholderChoosesFinishesWithMinus8020() throws Exception {
        // This override never calls onSetSelAppResponse, so the kernel stays waiting in selection,
        // and the latch tells the test thread when to cancel.
        final CountDownLatch choosing = new CountDownLatch(1);
        Cardholder cardholder = new Cardholder("2500", 1) {
            @Override
            public void onSelApp(List<String> appNameList, List<CandidateAppInfoEntity> appInfoList, boolean isFirstSelect) {
                steps.add("application");
                choosing.countDown();
            }
        };
        assertEquals(0, emv.emvProcess(purchase(), cardholder));
        assertTrue(choosing.await(10, TimeUnit.SECONDS));

        // The cancel is called from the test thread while the kernel's thread still waits for a
        // selection.
        emv.emvProcessCancel();

        assertEquals(-8020, cardholder.awaitFinish());
        // Nothing after the selection ran, so no card number or PIN step is recorded.
        assertEquals(Arrays.asList("amount", "application"), cardholder.steps);
    }

    @Test
    public void failureDuringTheTransactionFinishesItAndPowersTheCardOff() throws Exception {
        Cardholder cardholder = new Cardholder("2500", 1) {
            @Override
            public void onConfirmCardNo(CardInfoEntity cardInfo) {
                // The exception is thrown on the kernel's thread, inside the card number step.
                throw new RuntimeException("no screen to show the card number");
            }
        };
        assertEquals(0, emv.emvProcess(purchase(), cardholder));
        assertEquals(-1, cardholder.awaitFinish());
        // awaitFinish has joined the kernel's thread, so the slot status read here is the one left
        // after the card was powered off.
        assertEquals(-1, Ddi.ddi_iccpsam_get_status(0));
    }

    @Test
    public void issuerAnswerThatCannotBeReadFinishesTheTransaction() throws Exception {
        Cardholder cardholder = new Cardholder("2500", 1) {
            @Override
            public void onOnlineProc() {
                steps.add("online");
                EmvOnlineResultEntity response = new EmvOnlineResultEntity();
                response.setAuthCode("AB12XY");
                // Unlike the default Cardholder, no field 55 is set here; only an auth code is
                // given.
                emv.onSetOnlineProcResponse(0, response);
            }
        };
        assertEquals(0, emv.emvProcess(purchase(), cardholder));
        assertEquals(-1, cardholder.awaitFinish());
        assertEquals(Arrays.asList("amount", "application", "card number", "online PIN", "online"), cardholder.steps);
    }

    /**
     * A full contact purchase of 2500, used by every test that runs emvProcess.
     */
    private EmvTransDataEntity purchase() {
        EmvTransDataEntity trans = new EmvTransDataEntity();
        trans.setChannelType(EmvChannelTypeEnum.FROM_ICC);
        trans.setProcType(EmvTransFlowEnum.FULL);
        trans.setTransAmt("2500");
        return trans;
    }

    /**
     * Answers the kernel's requests as a cardholder at the terminal would (the amount and the
     * application given, the card number confirmed, the PIN entered, the issuer approving) and
     * records what each request showed. The reader is opened for the card when it is made.
     */
    private class Cardholder implements OnEmvProcessListener {
        final String amount;
        final int application;
        /**
         * The kernel's thread writes these fields; the test thread reads them only after the latch
         * and the join, which make the writes visible.
         */
        final List<String> steps = new ArrayList<>();
        final CountDownLatch finished = new CountDownLatch(1);
        List<String> appNames;
        CardInfoEntity card;
        String onlineData;
        int retCode;
        EmvProcessResultEntity result;
        /**
         * Set in onFinish so awaitFinish can join that same thread.
         */
        Thread emvThread;

        Cardholder(String amount, int application) {
            this.amount = amount;
            this.application = application;
            // The reader is opened here, so a Cardholder has to exist before the flow that uses it
            // starts.
            engine.getCardReader().open(CardSlotTypeEnum.ICC1);
        }

        @Override
        public void onRequestAmount() {
            steps.add("amount");
            emv.onSetRequestAmountResponse(amount);
        }

        @Override
        public void onSelApp(List<String> appNameList, List<CandidateAppInfoEntity> appInfoList, boolean isFirstSelect) {
            steps.add("application");
            appNames = appNameList;
            // 0-based index; 1 is the second name offered.
            emv.onSetSelAppResponse(application);
        }

        @Override
        public void onConfirmEcSwitch() {
            steps.add("EC");
            emv.onSetConfirmEcSwitchResponse(false);
        }

        @Override
        public void onConfirmCardNo(CardInfoEntity cardInfo) {
            steps.add("card number");
            card = cardInfo;
            emv.onSetConfirmCardNoResponse(true);
        }

        @Override
        public void onCardHolderInputPin(boolean isOnlinePin, int leftTimes) {
            steps.add(isOnlinePin ? "online PIN" : "offline PIN");
            // Reports the PIN as entered without supplying one; the second flag repeats whether
            // the PIN is online.
            emv.onSetPinInputResponse(true, isOnlinePin);
        }

        @Override
        public void onCertVerify(String certName, String certInfo) {
            steps.add("certificate");
            emv.onSetCertVerifyResponse(true);
        }

        @Override
        public void onOnlineProc() {
            steps.add("online");
            // The tags are read during the online step, before the kernel gets the issuer's
            // response.
            onlineData = emv.getTlvByTags(new String[]{"9F02", "5A", "84"});
            EmvOnlineResultEntity response = new EmvOnlineResultEntity();
            response.setAuthCode("123456");
            // tlv builds 8A023030 and 91081122334455667788 here.
            response.setRecvField55(ByteUtils.hexString2ByteArray(tlv("8A", "3030") + tlv("91", "1122334455667788")));
            emv.onSetOnlineProcResponse(0, response);
        }

        @Override
        public void onReadCardAgain() {
            steps.add("read again");
            emv.onSetReadCardAgainResponse(false);
        }

        @Override
        public void onFinish(int retCode, EmvProcessResultEntity result) {
            this.retCode = retCode;
            this.result = result;
            emvThread = Thread.currentThread();
            finished.countDown();
        }

        /** The finish code, once the SDK has also powered the card off. */
        int awaitFinish() throws InterruptedException {
            // Fails after 10 s rather than hanging if onFinish never comes.
            assertTrue(finished.await(10, TimeUnit.SECONDS));
            emvThread.join(10000);
            return retCode;
        }
    }

    private static byte[] aid(String aid) {
        // floor limit 100.00
        return ByteUtils.hexString2ByteArray(tlv("9F06", aid) + tlv("9F1B", "00002710"));
    }

    private static byte[] capk(String index) {
        return ByteUtils.hexString2ByteArray(tlv("9F06", "A000000333") + tlv("9F22", index) + tlv("DF04", "03"));
    }

    private static String select(String aid) {
        // The fixed length byte 07 fits only seven-byte AIDs. For example, select(CREDIT) is
        // 00A4040007A000000333010100.
        return "00A4040007" + aid + "00";
    }

    private static String fci(String aid, String label, String more) {
        // The label's bytes in the default charset, as hex; for ASCII, "DEBIT" becomes 4445424954.
        String name = ByteUtils.byteArray2HexString(label.getBytes());
        // The A5 template holds the label (50), priority 01 (87) and any extra tags.
        return tlv("6F", tlv("84", aid) + tlv("A5", tlv("50", name) + tlv("87", "01") + more));
    }

    private static String tlv(String tag, String value) {
        // The length is half the hex digits, written as two hex digits. A single length byte is
        // valid in BER up to 127 bytes; nested calls count the whole inner encoding.
        return tag + String.format("%02X", value.length() / 2) + value;
    }
}
