/*
 * Adapts a scanner interface to a remote camera-decode service reached over AIDL, and also decodes
 * a raw image locally and holds a card-polling task for magnetic, contact (ICC) and contactless
 * (RF) readers driven through native Ddi calls. initScanner stores the config and listener, then
 * either binds the service, whose connection callback pushes the config and reports the init
 * result, or pushes the config straight to an existing binding. startScan needs that binding, and
 * stopScan ends it. remoteService is shared by all of these: the connection sets it, and a binder
 * death, a disconnect or stopScan clears it. CardPollTask polls every 100 ms over the registered
 * slot entries until a card is found, the time runs out or the thread is interrupted, then closes
 * readers and reports once.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dorvovan.cameradecode.aidl.RemoteScanner;
import com.dorvovan.cameradecode.aidl.ScanCallback;
import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.OnCardInfoListener;
import com.dorvovan.oaf.apiv3.device.reader.RfCardTypeEnum;
import com.dorvovan.oaf.apiv3.device.scanner.OnScannerListener;
import com.dorvovan.oaf.apiv3.device.scanner.Scanner;
import com.dorvovan.oaf.apiv3.device.scanner.ScannerCfgEntity;
import com.srt.decoder.Decoder;
import com.xinguodu.ddiinterface.Ddi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scan status codes given to callers pass through convertErrorCode, so the service's own codes
 * reach listeners only as 0, -2, -3, -2001 or -1; startScan can also return -2 for bad arguments.
 */
public class CameraDecodeScanner implements Scanner {


    /**
     * Null means no usable binding; startScan and stopScan test it before any remote call, and
     * initScanner uses it to choose between binding and reconfiguring.
     */
    private RemoteScanner remoteService;
    private Context context;
    private OnScannerListener listener;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Clearing the reference on binder death makes later startScan calls report -1
                // instead of calling into a dead process.
                IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        remoteService = null;
                    }
                };

                remoteService = RemoteScanner.STUB.asInterface(service);
                Bundle bundle = new Bundle();
                // Reads scannerConfig, which initScanner assigns before calling bindService, so it
                // is set when this callback runs. The key strings, including the spelling
                // "is_bluk_mode", are the contract with the service and must match what it reads.
                bundle.putBoolean("is_use_front_ccd", scannerConfig.isUsedFrontCcd());
                bundle.putBoolean("is_bluk_mode", scannerConfig.isBulkMode());
                bundle.putInt("interval", scannerConfig.getInterval());
                bundle.putBoolean("is_auto_focus", scannerConfig.isAutoFocus());
                remoteService.setConfig(bundle);
                // Init success is reported before linkToDeath. A failed setConfig, or a failure in
                // linkToDeath (the service has died), is reported as -1, as a disconnect is.
                listener.onInitResult(0);
                service.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
                listener.onInitResult(-1);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A lost connection is reported to the listener from the latest initScanner as an init
            // failure, and the next initScanner binds again because remoteService is null.
            remoteService = null;
            listener.onInitResult(-1);
        }
    };
    /**
     * Config from the most recent initScanner; it is read again each time the service connects.
     */
    private ScannerCfgEntity scannerConfig;

    /**
     * Only the context is kept; no binding happens until initScanner.
     */
    CameraDecodeScanner(Context context) {
        LogUtils.debug("ScannerImpl");
        this.context = context;
    }

    /**
     * 初始化
     *
     * @param scannerCfgEntity
     * @param onScannerListener
     */
    @Override
    public void initScanner(ScannerCfgEntity scannerCfgEntity, OnScannerListener onScannerListener) {
        try {
            LogUtils.debug("initScanner");
            this.scannerConfig = scannerCfgEntity;
            this.listener = onScannerListener;
            // First use: the init result arrives later through serviceConnection, not from this
            // call. With a live binding the new config is pushed at once and 0 is reported before
            // returning.
            if (remoteService == null) {
                Intent service = new Intent();
                service.setAction("com.dorvovan.cameradecode.service");
                // Setting the package makes the intent explicit, which Android requires for
                // bindService from Android 5.0 on.
                service.setPackage("com.dorvovan.cameradecode.service");
                context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_use_front_ccd", scannerCfgEntity.isUsedFrontCcd());
                bundle.putBoolean("is_bluk_mode", scannerCfgEntity.isBulkMode());
                bundle.putInt("interval", scannerCfgEntity.getInterval());
                bundle.putBoolean("is_auto_focus", scannerCfgEntity.isAutoFocus());
                remoteService.setConfig(bundle);
                onScannerListener.onInitResult(0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            onScannerListener.onInitResult(-1);
        }
    }

    /**
     * 启动扫描
     *
     * @param timeout           超时时间
     * @param onScannerListener 扫描结果以listener形式上送
     * @return 0成功，否则错误
     */
    @Override
    public int startScan(int timeout, OnScannerListener onScannerListener) {
        try {
            LogUtils.debug("startScan");
            // Bad arguments return -2 without calling the listener, since it may be null.
            if (timeout < 0 || onScannerListener == null) {
                return -2;
            }

            // Not bound: the failure is given both through the listener and as the return value.
            if (remoteService == null) {
                onScannerListener.onScannerResult(-1, null);
                return -1;
            }
            // The callback runs on a binder thread, not the caller's thread, and each result code
            // is mapped; for example a service code of -5 reaches the listener as -2001, and any
            // unlisted code as -1.
            int ret = remoteService.startScan(timeout, new ScanCallback.Stub() {
                @Override
                public void onResult(int errorCode, String s) throws RemoteException {
                    onScannerListener.onScannerResult(convertErrorCode(errorCode), s);
                }
            });
            // The return value only tells whether the scan started; the decoded text comes later
            // through the callback.
            return convertErrorCode(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Reached only after a RemoteException, in which case the listener gets no result.
        return -1;
    }

    @Override
    public void stopScan() {
        try {
            if (remoteService == null) {
                return;
            }
            // Stopping also unbinds and clears the reference, so the next scan needs initScanner
            // again, which binds afresh. unbindService does not trigger onServiceDisconnected, so
            // no -1 init result follows.
            remoteService.stopScan();
            context.unbindService(serviceConnection);
            remoteService = null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String decode(byte[] imgbuff, int width, int height) {
        com.srt.decoder.a imagedata = new com.srt.decoder.a();
        Decoder decoder = new Decoder();
        // Any setup result other than 1 ends decoding here with null, before the settings and
        // image calls run.
        int result = decoder.a(width, height);
        if (result != 1) {
            return null;
        }

        decoder.b(200);
        decoder.c(400);

        decoder.a(1);
        decoder.a(4);
        decoder.a(6);
        decoder.a(3);
        decoder.a(15);
        decoder.a(17);
        decoder.a(8);
        decoder.a(18);
        decoder.a(9);
        decoder.a(20);
        decoder.a(21);
        decoder.a(19);
        decoder.a(10);
        decoder.a(7);
        decoder.a(9);
        decoder.a(20);
        decoder.a(21);
        decoder.a(19);
        decoder.a(10);
        decoder.a(7);

        // The image goes in only after the setup check and all the settings calls above.
        decoder.a(imgbuff, imagedata, width, height);
        String str = null;
        // Text is built from the first imagedata.b bytes of imagedata.a only when that count is
        // positive, using the platform default charset; otherwise null is returned.
        if (imagedata.b > 0) {
            str = new String(imagedata.a, 0, imagedata.b);
        }
        // Runs on both the text and the no-text path, but not on the early return after a failed
        // setup.
        decoder.a();
        return str;
    }


    /**
     * Runs the card search loop on whatever thread executes it, using the outer class's search
     * fields as its state, and reports through the listener of the slot entry handled last.
     */
    private class CardPollTask implements Runnable {

        @Override
        public void run() {
            CardInfoEntity cardInfo;
            int ret;
            // Fixed 128-byte track buffers are reused across rounds until a swipe is read.
            byte[] track1 = new byte[128];
            byte[] track2 = new byte[128];
            byte[] track3 = new byte[128];
            int len;
            // One entity collects data from every slot for the whole search and is passed to the
            // listener at the end, also on timeout.
            cardInfo = new CardInfoEntity();
            while (true) {
                try {
                    // Each round waits 100 ms. An interrupt ends the search with the interrupted
                    // flag set; that case alone sends no listener callback.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    LogUtils.debug("InterruptedException");
                    e.printStackTrace();
                    setInterrupted(true);
                    break;
                }
                // Timeout is in seconds and zero or less means no limit; for example with 30 the
                // loop stops once 30000 ms have passed since startTime.
                if (getTimeout() > 0) {
                    if ((System.currentTimeMillis() - getStartTime()) >= getTimeout() * 1000) {
                        LogUtils.debug("search timeout");
                        setTimedOut(true);
                        break;
                    }
                }

                // Each entry carries a "slotType" and a "listener"; the fields are overwritten per
                // entry, so after a break they describe the entry where the card was found.
                for (HashMap<String, Object> params : getSlotMaps()) {
                    setSlotType((CardSlotTypeEnum) params.get("slotType"));
                    setCardListener((OnCardInfoListener) params.get("listener"));

                    // Enabled and found flags are cleared per entry, while the opened flags
                    // persist so readers are not reopened every round.
                    resetCardState();
                    if (getCardSlotType() != null) {
                        if (getCardSlotType() == CardSlotTypeEnum.RF) {
                            setRfEnabled(true);
                        } else if (getCardSlotType() == CardSlotTypeEnum.SWIPE) {
                            setMagEnabled(true);
                        } else {
                            setIccEnabled(true);
                            // getSlotNo is called here to store iccSlotNo, which the ICC calls
                            // below use.
                            convertErrorCode(getSlotNo(getCardSlotType()));
                        }
                    }

                    cardInfo.setCardExistslot(getCardSlotType());
                    if (isMagEnabled() && !isMagOpened()) {
                        // The magnetic reader is opened and its buffer cleared once per search;
                        // magOpened stops reopening on later rounds.
                        ret = Ddi.ddi_mag_open();
                        LogUtils.debug("ddi_mag_open {}", ret);

                        //clear mag buffer
                        Ddi.ddi_mag_clear();
                        setMagOpened(true);
                    }
                    if (isIccEnabled()) {
                        // The ICC slot has no opened flag: it is opened every round and closed
                        // again below when no card is present.
                        ret = Ddi.ddi_iccpsam_open(getIccSlotNo());
                        LogUtils.debug("ddi_iccpsam_open slotNo {} return {}", getIccSlotNo(), ret);
                    }
                    if (isRfEnabled() && !isRfOpened()) {
                        ret = Ddi.ddi_rf_open();
                        LogUtils.debug("ddi_rf_open {}", ret);

                        // Power-on is tried when open returns a non-negative value or -3; any
                        // other open result skips power-on.
                        if (ret >= 0 || ret == -3) {
                            ret = Ddi.ddi_rf_poweron(getRfPowerOnMode());
                            LogUtils.debug("ddi_rf_poweron {}", ret);
                        }
                        // On the one model string checked, rfOpened stays false, so RF is reopened
                        // each round and closed at the end of each entry below; on other models it
                        // is opened once.
                        if (!Build.MODEL.equals("G870")) {
                            setRfOpened(true);
                        }
                    }

                    //check status of mag slot
                    if (isMagEnabled()) {
                        // Results 0 and 241 to 247 count as a read; -8 reports a bad swipe, and
                        // any other value just lets polling continue.
                        ret = Ddi.ddi_mag_read(track1, track2, track3);
                        LogUtils.debug("ddi_mag_read return {}", ret);
                        if (ret == 0
                                || ret == 241
                                || ret == 242
                                || ret == 243
                                || ret == 244
                                || ret == 245
                                || ret == 246
                                || ret == 247) {
                            // A swipe is accepted only when the three buffers are not all equal;
                            // untouched buffers, all zero, compare equal and count as no card.
                            if (!Arrays.equals(track1, track2) || !Arrays.equals(track2, track3) || !Arrays.equals(track1, track3)) {
                                LogUtils.debug("found mag card");

                                //valid mag card stripe
                                len = 0;
                                // Track length is the count of bytes before the first zero, or 128
                                // when none is zero; empty tracks leave that field unset.
                                for (int i = 0; i < track1.length && track1[i] != 0; i++) {
                                    len++;
                                }
                                if (len > 0) {
                                    track1 = Arrays.copyOfRange(track1, 0, len);
                                    cardInfo.setTk1(ByteUtils.asciiByteArray2String(track1));
                                }
                                len = 0;
                                for (int i = 0; i < track2.length && track2[i] != 0; i++) {
                                    len++;
                                }
                                if (len > 0) {
                                    track2 = Arrays.copyOfRange(track2, 0, len);
                                    cardInfo.setTk2(ByteUtils.asciiByteArray2String(track2));
                                }
                                len = 0;
                                for (int i = 0; i < track3.length && track3[i] != 0; i++) {
                                    len++;
                                }
                                if (len > 0) {
                                    track3 = Arrays.copyOfRange(track3, 0, len);
                                    cardInfo.setTk3(ByteUtils.asciiByteArray2String(track3));
                                }

                                // Card number is track 2 up to the '=' when track 2 is longer than
                                // 13 characters and '=' is not first; for example
                                // "4111111111111111=2512101" gives "4111111111111111".
                                if (cardInfo.getTk2() != null) {
                                    if (cardInfo.getTk2().length() > 13) {
                                        int separatorIndex = cardInfo.getTk2().indexOf("=");
                                        if (separatorIndex > 0) {
                                            cardInfo.setCardNo(cardInfo.getTk2().substring(0, separatorIndex));
                                        }
                                    }
                                }

                                // The code minus 240 acts as a mask of unreadable tracks: 1 for
                                // track 1, 2 for track 2, 4 for track 3. For example 245 = 240 + 1
                                // + 4 marks tracks 1 and 3 invalid, and 0 marks all valid.
                                switch (ret) {
                                    case 0:
                                        cardInfo.setTk1Valid(true);
                                        cardInfo.setTk2Valid(true);
                                        cardInfo.setTk3Valid(true);
                                        break;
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
                                // Expiry, service code and chip flag come from track 2; track 3 is
                                // used, for the chip flag only, when track 2 is empty.
                                if (!TextUtils.isEmpty(cardInfo.getTk2())) {
                                    cardInfo.setExpiredDate(CardDataParser.parseExpiryDate(cardInfo.getTk2()));
                                    cardInfo.setServiceCode(CardDataParser.parseServiceCode(cardInfo.getTk2()));
                                    cardInfo.setICC(CardDataParser.hasIcChip(cardInfo.getTk2()));
                                } else {
                                    if (!TextUtils.isEmpty(cardInfo.getTk3())) {
                                        cardInfo.setICC(CardDataParser.hasIcChip(cardInfo.getTk3()));
                                    }
                                }

                                setMagFound(true);
                                Ddi.ddi_mag_close();
                                // Leaves the slot loop with magFound set, which then ends the
                                // outer loop.
                                break;
                            }
                        } else if (ret == -8) {
                            // A bad swipe is reported and polling continues, so the card can be
                            // swiped again before the timeout.
                            getCardListener().onSwipeIncorrect();
                        }
                    }

                    //check status of ICC slot
                    if (isIccEnabled()) {
                        ret = Ddi.ddi_iccpsam_get_status(getIccSlotNo());
                        LogUtils.debug("ddi_iccpsam_get_status slotNo {},return {}", getIccSlotNo(), ret);
                        // A status above 1 counts as a card present; the slot is then left open
                        // for the card to be used.
                        if (ret > 1) {
                            setIccFound(true);
                            break;
                        }

                    }

                    if (isRfEnabled()) {
                        // RF is polled for about 100 ms per entry each round. A status of 0 or 1
                        // means no card, 2 means several cards and notifies the listener on every
                        // poll that sees it, and any other value is a single card whose type is
                        // recorded.
                        long currentTimeMillis = System.currentTimeMillis();
                        while (System.currentTimeMillis() - currentTimeMillis <= 100) {
                            ret = Ddi.ddi_rf_get_status();
                            LogUtils.debug("ddi_rf_get_status = {}", ret);
                            if (ret <= 1) {
                                continue;
                            } else if (ret == 2) {
                                getCardListener().onMultipleCards();
                                continue;
                            } else {
                                setRfFound(true);
                                cardInfo.setRfCardType(getRfCardType(ret));
                                break;
                            }
                        }
                        // The inner break only leaves the polling window, so this second break is
                        // what ends the slot loop.
                        if (isRfFound()) {
                            break;
                        }

                    }
                    // Closing an ICC slot with no card lets the next round start from a fresh
                    // open.
                    if (!isIccFound() && isIccEnabled()) {
                        LogUtils.debug("close icc slot {}", getIccSlotNo());
                        Ddi.ddi_iccpsam_poweroff(getIccSlotNo());
                        Ddi.ddi_iccpsam_close(getIccSlotNo());
                    }
                    if (Build.MODEL.equals("G870")) {
                        if (!isRfFound() && isRfEnabled()) {
                            LogUtils.debug("close rf");
                            Ddi.ddi_rf_poweroff();
                            Ddi.ddi_rf_close();
                        }
                    }
                }
                // Any end flag stops the outer loop; otherwise the next round repeats all entries.
                if (isErr() || isTimeout() || isInterrupted() || isMagFound() || isIccFound() || isRfFound()) {
                    break;
                }
            }
            LogUtils.debug("isErr {},isTimeout {},isInterrupted {}", isErr(), isTimeout(), isInterrupted());
            LogUtils.debug("isFoundMag {},isFoundIc {},isFoundRf {}", isMagFound(), isIccFound(), isRfFound());
            // The slot list is cleared, so a new search needs its entries added again.
            stopSearch();
            getSlotMaps().clear();
            // Timeout takes precedence and gives -3; otherwise the error code is -5999 when the
            // last entry enabled the magnetic reader and -6999 when it did not.
            if (isErr() || isTimeout()) {
                if (isMagEnabled()) {
                    getCardListener().onCardInfo(isTimeout() ? -3 : -5999, cardInfo);
                } else {
                    getCardListener().onCardInfo(isTimeout() ? -3 : -6999, cardInfo);
                }
            }
            // A found card is reported with 0 and the filled card entity.
            if (isMagFound() || isIccFound() || isRfFound()) {
                getCardListener().onCardInfo(0, cardInfo);
            }
        }
    }

    // State of a card search as CardPollTask runs it; enabled and found flags are per slot entry.
    private final List<HashMap<String, Object>> slotMaps = new CopyOnWriteArrayList<>();
    /**
     * Start of the search in milliseconds from System.currentTimeMillis, compared with the timeout
     * in the task.
     */
    private long startTime;
    /**
     * Search limit in seconds; zero or less disables it.
     */
    private int timeout;
    private CardSlotTypeEnum cardSlotType;
    private OnCardInfoListener cardListener;
    /**
     * Set by getSlotNo for the ICC entry being polled, and used by every ICC open, status and
     * close call.
     */
    private int iccSlotNo;
    private boolean magEnabled;
    private boolean iccEnabled;
    private boolean rfEnabled;
    /**
     * Unlike the other flags, the opened flags outlive resetCardState, so one open serves every
     * round; stopSearch clears them.
     */
    private boolean magOpened;
    private boolean rfOpened;
    private boolean magFound;
    private boolean iccFound;
    private boolean rfFound;
    private boolean err;
    private boolean timedOut;
    private boolean interrupted;

    private List<HashMap<String, Object>> getSlotMaps() {
        return slotMaps;
    }

    private long getStartTime() {
        return startTime;
    }

    private int getTimeout() {
        return timeout;
    }

    private void setSlotType(CardSlotTypeEnum slotType) {
        cardSlotType = slotType;
    }

    private CardSlotTypeEnum getCardSlotType() {
        return cardSlotType;
    }

    private void setCardListener(OnCardInfoListener l) {
        cardListener = l;
    }

    private OnCardInfoListener getCardListener() {
        return cardListener;
    }

    private void setMagEnabled(boolean b) {
        magEnabled = b;
    }

    private boolean isMagEnabled() {
        return magEnabled;
    }

    private void setIccEnabled(boolean b) {
        iccEnabled = b;
    }

    private boolean isIccEnabled() {
        return iccEnabled;
    }

    private void setRfEnabled(boolean b) {
        rfEnabled = b;
    }

    private boolean isRfEnabled() {
        return rfEnabled;
    }

    private void setMagOpened(boolean b) {
        magOpened = b;
    }

    private boolean isMagOpened() {
        return magOpened;
    }

    private void setRfOpened(boolean b) {
        rfOpened = b;
    }

    private boolean isRfOpened() {
        return rfOpened;
    }

    private void setMagFound(boolean b) {
        magFound = b;
    }

    private boolean isMagFound() {
        return magFound;
    }

    private void setIccFound(boolean b) {
        iccFound = b;
    }

    private boolean isIccFound() {
        return iccFound;
    }

    private void setRfFound(boolean b) {
        rfFound = b;
    }

    private boolean isRfFound() {
        return rfFound;
    }

    private boolean isErr() {
        return err;
    }

    private void setTimedOut(boolean b) {
        timedOut = b;
    }

    private boolean isTimeout() {
        return timedOut;
    }

    private void setInterrupted(boolean b) {
        interrupted = b;
    }

    private boolean isInterrupted() {
        return interrupted;
    }

    private int getIccSlotNo() {
        return iccSlotNo;
    }

    /**
     * RF power-on mode: type A, type B and FeliCa.
     */
    private int getRfPowerOnMode() {
        // The three mode bits OR together to 7.
        return 1 | 2 | 4;
    }

    private RfCardTypeEnum getRfCardType(int code) {
        // Maps the RF status value above 2 to a card type through CardSearcher.
        return CardSearcher.toRfCardType(code);
    }

    private void resetCardState() {
        // Leaves the opened flags and the err, timeout and interrupted flags alone, so readers
        // stay open and the end conditions survive across entries.
        magEnabled = iccEnabled = rfEnabled = false;
        magFound = iccFound = rfFound = false;
    }

    // the slot's device number, kept as the ICC slot in use
    private int getSlotNo(CardSlotTypeEnum slotType) {
        iccSlotNo = CardSearcher.slotToNumber(slotType);
        return iccSlotNo;
    }

    // closes the readers that hold no found card
    private void stopSearch() {
        // The magnetic reader is closed at the end because any track data has already been copied
        // into the card entity.
        if (magOpened) {
            Ddi.ddi_mag_close();
            magOpened = false;
        }
        // An RF reader that found a card stays powered so the card can still be accessed after the
        // search.
        if (rfOpened && !rfFound) {
            Ddi.ddi_rf_poweroff();
            Ddi.ddi_rf_close();
            rfOpened = false;
        }
    }

    /**
     * Passes 0, -2 and -3 through, turns -5 into -2001 and everything else into -1; for example a
     * service code of -7 becomes -1.
     */
    private int convertErrorCode(int code) {
        int errorCode = -1;
        switch (code) {
            case 0:
                errorCode = 0;
                break;
            case -2:
                errorCode = -2;
                break;
            case -3:
                errorCode = -3;
                break;
            case -5:
                errorCode = -2001;
                break;
            default:
                break;
        }

        return errorCode;
    }
}
