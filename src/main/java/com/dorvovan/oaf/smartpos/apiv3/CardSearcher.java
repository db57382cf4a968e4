/*
 * Polls a terminal's card readers through the Ddi native calls on one background thread until a
 * magnetic stripe, chip or contactless card is found, the timeout passes or the thread is
 * interrupted. startSearch adds one task per requested slot to searchTasks and starts a SearchTask
 * thread if none exists. Each 100 ms pass opens and probes the reader for each task's slot, and a
 * swipe fills a CardInfoEntity with fields parsed by CardDataParser. When the loop ends the thread
 * calls stopSearch, which closes readers through closeDevice, and then reports to the listener of
 * the last task checked. All state lives in one shared instance and is cleared by reset only when
 * a new search starts with no tasks pending.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.os.Build;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.OnCardInfoListener;
import com.dorvovan.oaf.apiv3.device.reader.RfCardTypeEnum;
import com.xinguodu.ddiinterface.Ddi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class CardSearcher {

    private static CardSearcher instance = null;
    /**
     * These three flags are rebuilt for each task in a pass, so they describe only the slot being
     * checked, or the last slot checked once the loop ends.
     */
    private boolean rfEnabled = false;
    private boolean iccEnabled = false;
    private boolean magEnabled = false;
    private CardSlotTypeEnum currentSlot;
    /**
     * Both are overwritten by every startSearch call, so adding slots to a running search restarts
     * the deadline for all of its tasks.
     */
    private long startTime;
    private int timeoutSeconds;
    /**
     * isError, isTimeout and isInterrupted record why the loop stopped; closeDevice and the final
     * callback branch on them.
     */
    private boolean isError = false;
    private boolean isTimeout = false;
    private boolean isInterrupted = false;
    private boolean isFoundMag = false;
    private boolean isFoundIc = false;
    private boolean isFoundRf = false;
    /**
     * Set once per search, so the stripe reader is opened only once; the contactless reader is
     * too, except on the model checked in the search loop.
     */
    private boolean magOpened = false;
    private boolean rfOpened = false;
    /**
     * PSAM number from slotToNumber for the chip slot being checked; 0 for any other chip slot.
     */
    private int slotNo;
    private OnCardInfoListener listener;

    /**
     * Each task is a map with keys "slotType" and "listener". A copy-on-write list lets
     * startSearch add tasks while the search thread is iterating.
     */
    private List<HashMap> searchTasks = new CopyOnWriteArrayList<>();

    /**
     * Stays set after the thread ends; only reset clears it, which lets the next search start a
     * fresh thread.
     */
    private Thread searchThread;

    private CardSearcher() {

    }

    /**
     * Lazily creates the one instance under the class lock.
     */
    public static CardSearcher getInstance() {
        synchronized (CardSearcher.class) {
            if (instance == null) {
                instance = new CardSearcher();
            }
        }

        return instance;
    }

    /**
     * Returns every flag, the tasks and the thread reference to their starting values so that a
     * new search does not see results from the previous one.
     */
    private void reset() {
        LogUtils.debug("init");

        this.slotNo = 0;
        this.listener = null;
        this.timeoutSeconds = 0;
        this.currentSlot = null;
        isError = false;
        isInterrupted = false;
        isTimeout = false;
        magOpened = false;
        rfOpened = false;
        isFoundMag = false;
        isFoundIc = false;
        isFoundRf = false;
        searchTasks.clear();
        searchThread = null;

        resetEnabledFlags();
    }

    private void resetEnabledFlags() {
        this.rfEnabled = false;
        this.iccEnabled = false;
        this.magEnabled = false;
    }

    /**
     * PSAM1, PSAM2 and PSAM3 map to 1, 2 and 3; any other slot, including an ordinary chip slot,
     * maps to 0.
     */
    static int slotToNumber(CardSlotTypeEnum cardSlot) {
        int slotNumber = 0;
        switch (cardSlot) {
            case PSAM1:
                slotNumber = 1;
                break;
            case PSAM2:
                slotNumber = 2;
                break;
            case PSAM3:
                slotNumber = 3;
                break;
            default:
                break;
        }

        return slotNumber;
    }

    /**
     * A timeoutSeconds of 0 or less disables the timeout check in the search loop; each slot
     * becomes its own task carrying this listener.
     */
    public void startSearch(HashSet<CardSlotTypeEnum> cardSlotTypes, int timeoutSeconds, OnCardInfoListener listener) {
        LogUtils.debug("start to search card");
        // The search thread clears searchTasks when it ends, so an empty list means no search is
        // running; in that case reset also nulls searchThread so that a new thread starts below,
        // while otherwise the new slots join the running search.
        if (searchTasks.size() == 0) {
            reset();
        }

        startTime = System.currentTimeMillis();
        this.timeoutSeconds = timeoutSeconds;

        for (CardSlotTypeEnum cardSlotTypeEnum : cardSlotTypes) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("slotType", cardSlotTypeEnum);
            hashMap.put("listener", listener);
            searchTasks.add(hashMap);
        }

        if (searchThread == null) {
            LogUtils.debug("start thread");
            searchThread = new Thread(new SearchTask());
            searchThread.start();
        } else {
            LogUtils.debug("search thread exist");
        }
    }

    /**
     * From another thread this only interrupts the search thread: its sleep throws, at once even
     * if the interrupt arrived during a Ddi call, the loop ends and the thread calls stopSearch
     * itself, so closeDevice runs on the search thread. With no thread, closeDevice runs here.
     */
    void stopSearch() {
        LogUtils.debug("end to search card");
        if (searchThread != null) {
            LogUtils.debug("interrupt thread {},{}", searchThread.isInterrupted(), searchThread.isAlive());
            searchThread.interrupt();
            // A search thread closes its devices itself when it ends.
            if (searchThread != Thread.currentThread()) {
                return;
            }
        }

        closeDevice();
    }

    /**
     * After an error, timeout or interrupt every reader that was opened is powered off and closed;
     * after a find, the chip slot or contactless reader holding the card is left open and powered
     * for the caller.
     */
    private void closeDevice() {
        LogUtils.debug("close device");
        if (isError || isTimeout || isInterrupted) {
            LogUtils.debug("close all");
            // close all
            if (magOpened) {
                Ddi.ddi_mag_close();
            }

            // iccEnabled and slotNo describe only the last task checked; chip slots of earlier
            // tasks were already powered off and closed at the end of their own pass.
            if (iccEnabled) {
                Ddi.ddi_iccpsam_poweroff(slotNo);
                Ddi.ddi_iccpsam_close(slotNo);
            }

            if (rfOpened) {
                Ddi.ddi_rf_poweroff();
                Ddi.ddi_rf_close();
            }
        } else {
            LogUtils.debug("close mag");
            if (magOpened) {
                Ddi.ddi_mag_close();
            }

            // A slot that reported a card is kept open.
            if (iccEnabled && !isFoundIc) {
                LogUtils.debug("close iccpsam {}", slotNo);
                Ddi.ddi_iccpsam_close(slotNo);
            }

            if (rfOpened && !isFoundRf) {
                LogUtils.debug("close rf");
                Ddi.ddi_rf_close();
            }
        }
    }

    /**
     * Maps a status returned by ddi_rf_get_status to a card type, for example 3 to TYPE_A_CPU;
     * 0x05 and 0x08 both give S50, 0x06 and 0x0b both give MEMORY_OTHER, and any other value gives
     * null.
     */
    public static RfCardTypeEnum toRfCardType(int rfCardCode) {
        RfCardTypeEnum rfCardType = null;
        switch (rfCardCode) {
            case 0x03:
                rfCardType = RfCardTypeEnum.TYPE_A_CPU;
                break;
            case 0x04:
                rfCardType = RfCardTypeEnum.TYPE_B_CPU;
                break;
            case 0x05:
                rfCardType = RfCardTypeEnum.S50;
                break;
            case 0x06:
                rfCardType = RfCardTypeEnum.MEMORY_OTHER;
                break;
            case 0x07:
                rfCardType = RfCardTypeEnum.FELICA;
                break;

            case 0x08:  //mifare 1 s50
                rfCardType = RfCardTypeEnum.S50;
                break;
            case 0x09:  //mifare 1 s70
                rfCardType = RfCardTypeEnum.S70;
                break;
            case 0x0a:  //mifare ul
                rfCardType = RfCardTypeEnum.ULTRALIGHT;
                break;
            case 0x0b: // common mifare memory card
                rfCardType = RfCardTypeEnum.MEMORY_OTHER;
                break;
            case 0x0c: //mifare pro s50
                rfCardType = RfCardTypeEnum.S50_PRO;
                break;
            case 0x0d: //mifare pro s70
                rfCardType = RfCardTypeEnum.S70_PRO;
                break;
            default:
                rfCardType = null;
                break;
        }
        return rfCardType;
    }

    /**
     * Turns a SAK byte into a code that toRfCardType accepts, for example 0x18 to 9 and so S70, or
     * 0x08 to 5 and so S50; any unlisted SAK gives 11 (0x0b), which maps to MEMORY_OTHER.
     */
    static int sakToRfCardCode(byte sak) {
        int cardCode = 0;
        switch (sak) {
            case 0x00:
                cardCode = 10;
                break;
            case 0x08:
                cardCode = 5;
                break;
            case 0x18:
                cardCode = 9;
                break;
            case 0x38:
                cardCode = 13;
                break;
            case 0x28:
                cardCode = 12;
                break;
            case 0x20:
                cardCode = 3;
                break;

            default:
                cardCode = 11;
                break;
        }

        return cardCode;
    }

    private class SearchTask implements Runnable {
        @Override
        public void run() {
            CardInfoEntity cardInfo;

            // The three buffers are reused on every pass; when ddi_mag_read leaves them identical,
            // the loop treats it as no swipe.
            byte[] track1Buf = new byte[128];
            byte[] track2Buf = new byte[128];
            byte[] track3Buf = new byte[128];
            // One entity serves the whole search; its slot is overwritten for each task, so when
            // the loop breaks on a find it names the slot where the card was found.
            cardInfo = new CardInfoEntity();
            while (true) {
                try {
                    // Pauses between passes, and it is where an interrupt from stopSearch ends the
                    // loop.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    LogUtils.debug("InterruptedException");
                    e.printStackTrace();
                    isInterrupted = true;
                    break;
                }

                // With timeoutSeconds 30 the loop stops at the first pass 30000 ms or more after
                // the latest startSearch call.
                if (timeoutSeconds > 0 && System.currentTimeMillis() - startTime >= timeoutSeconds * 1000) {
                    LogUtils.debug("search timeout");
                    isTimeout = true;
                    break;
                }

                // The copy-on-write iterator walks a snapshot, so tasks added meanwhile are first
                // checked on the next pass.
                for (HashMap<String, Object> hashMap : searchTasks) {
                    currentSlot = (CardSlotTypeEnum) hashMap.get("slotType");
                    listener = (OnCardInfoListener) hashMap.get("listener");

                    // The flags are cleared for each task, so they describe only the slot being
                    // checked; closeDevice closes the readers by the once-per-search flags
                    // (magOpened, rfOpened) instead.
                    resetEnabledFlags();

                    // A null slot enables nothing, and the entity's slot is then set to null.
                    if (null != currentSlot) {
                        if (currentSlot == CardSlotTypeEnum.RF) {
                            rfEnabled = true;
                        } else if (currentSlot == CardSlotTypeEnum.SWIPE) {
                            magEnabled = true;
                        } else {
                            iccEnabled = true;
                            // Every slot other than RF and SWIPE is treated as a chip slot.
                            slotNo = CardSearcher.slotToNumber(
                                currentSlot);
                        }
                    }
                    cardInfo.setCardExistslot(currentSlot);

                    if (magEnabled && !magOpened) {
                        int ret = Ddi.ddi_mag_open();
                        LogUtils.debug("ddi_mag_open {}", ret);
                        Ddi.ddi_mag_clear();
                        magOpened = true;
                    }

                    // Opened on every pass because each pass without a card powers off and closes
                    // the slot again further down.
                    if (iccEnabled) {
                        int ret = Ddi.ddi_iccpsam_open(slotNo);
                        LogUtils.debug("ddi_iccpsam_open slotNo {} return {}", slotNo, ret);
                    }

                    if (rfEnabled && !rfOpened) {
                        int ret = Ddi.ddi_rf_open();
                        LogUtils.debug("ddi_rf_open {}", ret);

                        // Power-on is attempted only when the open returns a non-negative value or
                        // -3, but rfOpened is set either way, so the open is not retried on later
                        // passes.
                        if ((ret >= 0) || (ret == -3)) {
                            ret = Ddi.ddi_rf_poweron(getRfPowerOnMode());
                            LogUtils.debug("ddi_rf_poweron {}", ret);
                        }

                        // on G870 the RF device is opened again on every pass
                        if (!Build.MODEL.equals("G870")) {
                            rfOpened = true;
                        }
                    }

                    if (magEnabled) {
                        int ret = Ddi.ddi_mag_read(track1Buf, track2Buf, track3Buf);
                        LogUtils.debug("ddi_mag_read return {}", ret);

                        // Results 0 and 241 to 247 are taken as reads; for 241 to 247 the switch
                        // below marks tracks invalid.
                        if ((ret == 0) ||
                            (ret == 241) ||
                            (ret == 242) ||
                            (ret == 243) ||
                            (ret == 244) ||
                            (ret == 245) ||
                            (ret == 246) ||
                            (ret == 247)) {
                            // 三个磁道的数据一样说明没有刷卡
                            if (!Arrays.equals(track1Buf, track2Buf) ||
                                !Arrays.equals(track2Buf, track3Buf) ||
                                !Arrays.equals(track1Buf, track3Buf)) {
                                LogUtils.debug("found mag card");
                                int i;
                                // The first zero byte ends the track, so a buffer with no zero
                                // yields all 128 bytes, and a leading zero leaves that track
                                // unset.
                                for (i = 0; i < track1Buf.length; i++) {
                                    if (track1Buf[i] == 0) {
                                        break;
                                    }
                                }

                                if (i > 0) {
                                    track1Buf = Arrays.copyOfRange(track1Buf, 0, i);
                                    cardInfo.setTk1(ByteUtils.asciiByteArray2String(track1Buf));
                                }
                                for (i = 0; i < track2Buf.length; i++) {
                                    if (track2Buf[i] == 0) {
                                        break;
                                    }
                                }
                                if (i > 0) {
                                    track2Buf = Arrays.copyOfRange(track2Buf, 0, i);
                                    cardInfo.setTk2(ByteUtils.asciiByteArray2String(track2Buf));
                                }
                                for (i = 0; i < track3Buf.length; i++) {
                                    if (track3Buf[i] == 0) {
                                        break;
                                    }
                                }
                                if (i > 0) {
                                    track3Buf = Arrays.copyOfRange(track3Buf, 0, i);
                                    cardInfo.setTk3(ByteUtils.asciiByteArray2String(track3Buf));
                                }
                                // The card number is the text before '=' or, failing that, before
                                // the first 'D' in either case, and only for a track 2 longer than
                                // 13 characters; "12345678901234=2512" gives "12345678901234",
                                // while a separator at index 0 sets nothing.
                                if ((cardInfo.getTk2() != null) && (cardInfo.getTk2().length() > 13)) {
                                    int nIndex = cardInfo.getTk2().indexOf("=");
                                    if (nIndex > 0) {
                                        cardInfo.setCardNo(cardInfo.getTk2().substring(0, nIndex));
                                    } else {
                                        nIndex = cardInfo.getTk2().toUpperCase().indexOf("D");
                                        if (nIndex > 0) {
                                            cardInfo.setCardNo(cardInfo.getTk2().substring(0, nIndex));
                                        }
                                    }
                                }
                                // Treated as a bit set over ret - 240: bit 1 marks track 1
                                // invalid, 2 marks track 2 and 4 marks track 3, so 245 (1 + 4)
                                // marks tracks 1 and 3; 0 falls to the default, where all are
                                // valid.
                                switch (ret) {
                                    case 241:
                                        cardInfo.setTk1Valid(false);
                                        cardInfo.setTk2Valid(true);
                                        cardInfo.setTk3Valid(true);
                                        break;

                                    case 242:
                                        cardInfo.setTk1Valid(true);
                                        cardInfo.setTk2Valid(false);
                                        cardInfo.setTk3Valid(true);
                                        break;

                                    case 243:
                                        cardInfo.setTk1Valid(false);
                                        cardInfo.setTk2Valid(false);
                                        cardInfo.setTk3Valid(true);
                                        break;

                                    case 244:
                                        cardInfo.setTk1Valid(true);
                                        cardInfo.setTk2Valid(true);
                                        cardInfo.setTk3Valid(false);
                                        break;

                                    case 245:
                                        cardInfo.setTk1Valid(false);
                                        cardInfo.setTk2Valid(true);
                                        cardInfo.setTk3Valid(false);
                                        break;

                                    case 246:
                                        cardInfo.setTk1Valid(true);
                                        cardInfo.setTk2Valid(false);
                                        cardInfo.setTk3Valid(false);
                                        break;

                                    case 247:
                                        cardInfo.setTk1Valid(false);
                                        cardInfo.setTk2Valid(false);
                                        cardInfo.setTk3Valid(false);
                                        break;

                                    default:
                                        cardInfo.setTk1Valid(true);
                                        cardInfo.setTk2Valid(true);
                                        cardInfo.setTk3Valid(true);
                                        break;
                                }

                                // With no track 2, only the chip flag is taken, by applying the
                                // same separator rule to track 3.
                                if (!TextUtils.isEmpty(cardInfo.getTk2())) {
                                    // 解析二磁道信息
                                    cardInfo.setExpiredDate(CardDataParser.parseExpiryDate(cardInfo.getTk2()));
                                    cardInfo.setServiceCode(CardDataParser.parseServiceCode(cardInfo.getTk2()));
                                    cardInfo.setICC(CardDataParser.hasIcChip(cardInfo.getTk2()));
                                } else if (!TextUtils.isEmpty(cardInfo.getTk3())) {
                                    // 解析三磁道信息
                                    cardInfo.setICC(CardDataParser.hasIcChip(cardInfo.getTk3()));
                                }

                                // The break leaves the task loop, and the check after the loop
                                // then ends the search.
                                isFoundMag = true;

                                //关闭Mag资源
                                Ddi.ddi_mag_close();
                                break;
                            }
                        } else if (ret == -8) {
                            // A failed swipe is reported and the search keeps polling.
                            listener.onSwipeIncorrect();
                        }
                    }


                    if (iccEnabled) {
                        // Any status above 1 counts as a card present; the slot then stays powered
                        // because closeDevice skips it.
                        int ret = Ddi.ddi_iccpsam_get_status(slotNo);
                        LogUtils.debug("ddi_iccpsam_get_status slotNo {},return {}", slotNo, ret);
                        if (ret > 1) {
                            isFoundIc = true;
                            break;
                        }
                    }

                    if (rfEnabled) {
                        // This local startTime shadows the field: the reader is polled for about
                        // 100 ms per pass, status 2 reports several cards and keeps polling
                        // (possibly calling onMultipleCards more than once), and any other status
                        // above 2 is a found card whose type comes from toRfCardType.
                        long startTime = System.currentTimeMillis();
                        // 循环的获取射频的状态
                        while (true) {
                            if (System.currentTimeMillis() - startTime > 100) {
                                break;
                            }
                            int ret = Ddi.ddi_rf_get_status();
                            LogUtils.debug("ddi_rf_get_status = {}", ret);

                            if (ret > 1) {
                                if (ret != 2) {
                                    isFoundRf = true;
                                    cardInfo.setRfCardType(toRfCardType(ret));
                                    break;
                                } else {
                                    listener.onMultipleCards();
                                }
                            }
                        }

                        if (isFoundRf) {
                            break;
                        }
                    }

                    // Closing here on every pass without a card is why the slot is reopened at the
                    // start of each pass.
                    if (!isFoundIc && iccEnabled) {
                        LogUtils.debug("close icc slot {}", slotNo);
                        Ddi.ddi_iccpsam_poweroff(slotNo);
                        Ddi.ddi_iccpsam_close(slotNo);
                    }

                    // on G870 the RF device is closed after every pass without a card
                    if (Build.MODEL.equals("G870")) {
                        if (!isFoundRf && rfEnabled) {
                            LogUtils.debug("close rf");
                            Ddi.ddi_rf_poweroff();
                            Ddi.ddi_rf_close();
                        }
                    }
                }

                // Stops after the pass in which any stop reason or find was recorded.
                if (isError || isTimeout || isInterrupted || isFoundMag || isFoundIc || isFoundRf) {
                    break;
                }
            }

            LogUtils.debug("isErr {},isTimeout {},isInterrupted {}", isError, isTimeout, isInterrupted);
            LogUtils.debug("isFoundMag {},isFoundIc {},isFoundRf {}", isFoundMag, isFoundIc, isFoundRf);

            // Called on the search thread, stopSearch interrupts this thread and then runs
            // closeDevice here; clearing the tasks lets the next startSearch call reset.
            stopSearch();
            searchTasks.clear();

            // A timeout reports -3; an error reports -5999 or -6999 depending on whether the last
            // task checked was a swipe. An interrupt reports nothing.
            if (isError || isTimeout) {
                if (magEnabled) {
                    listener.onCardInfo(isTimeout ? -3 : -5999, cardInfo);
                } else {
                    listener.onCardInfo(isTimeout ? -3 : -6999, cardInfo);
                }
            }

            // A find reports 0 with the filled entity.
            if (isFoundMag || isFoundIc || isFoundRf) {
                listener.onCardInfo(0, cardInfo);
            }
        }
    }

    /**
     * Fixed mode passed to ddi_rf_poweron.
     */
    private int getRfPowerOnMode() {
        return 7;
    }
}
