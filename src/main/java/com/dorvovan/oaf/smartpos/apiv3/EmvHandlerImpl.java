/*
 * Bridges an EMV level-2 kernel to the EmvHandler API so that the caller drives a card session
 * through one listener. emvProcess, getEmvCardLog, getEmvCardLoadLog and emvGetEcBalance each
 * record the listener, the channel and a cleared cancel flag, build request TLV bytes, and then
 * run the blocking kernel call on a new thread with a longer system time-out. Kernel prompts
 * arrive in l2Listener and are wrapped in EventData for dispatchEvent. The caller answers each
 * prompt through the matching onSet*Response method, which hands the answer back to the kernel.
 * When a run ends with a request to go online, the session stays open until
 * onSetOnlineProcResponse runs the second authorization and sends the last finish event. Kernel
 * result codes are mapped to the API's negative codes by translateResultCode. The fields fromPicc
 * and cancelled and the static listener are shared by all of these paths, so only one session
 * should be active at a time.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.common.TlvUtils;
import com.dorvovan.libpboc.DynamicReaderLimit;
import com.dorvovan.libpboc.EmvL2;
import com.dorvovan.libpboc.EmvResult;
import com.dorvovan.libpboc.callback.AppInfo;
import com.dorvovan.libpboc.callback.CandidateAppInfo;
import com.dorvovan.libpboc.callback.CerInfo;
import com.dorvovan.libpboc.callback.ConfirmCardNoInfo;
import com.dorvovan.libpboc.callback.InputPwdInfo;
import com.dorvovan.libpboc.callback.ReadCardAgainInfo;
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.emv.CandidateAppInfoEntity;
import com.dorvovan.oaf.apiv3.emv.DynamicReaderLimitEntity;
import com.dorvovan.oaf.apiv3.emv.EmvCardLoadLogEntity;
import com.dorvovan.oaf.apiv3.emv.EmvCardLogEntity;
import com.dorvovan.oaf.apiv3.emv.EmvChannelTypeEnum;
import com.dorvovan.oaf.apiv3.emv.EmvDataSourceEnum;
import com.dorvovan.oaf.apiv3.emv.EmvHandler;
import com.dorvovan.oaf.apiv3.emv.EmvModeEnum;
import com.dorvovan.oaf.apiv3.emv.EmvOnlineResultEntity;
import com.dorvovan.oaf.apiv3.emv.EmvProcessResultEntity;
import com.dorvovan.oaf.apiv3.emv.EmvTransDataEntity;
import com.dorvovan.oaf.apiv3.emv.EmvTransFlowEnum;
import com.dorvovan.oaf.apiv3.emv.OnEmvProcessListener;
import com.dorvovan.oaf.apiv3.emv.QpbocErrCodeEnum;
import com.xinguodu.ddiinterface.Ddi;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 统一emv后台的入口类
 */
class EmvHandlerImpl implements EmvHandler {


    private final String serviceTag = "EmvService";
    /**
     * Kernel singleton taken in the constructor; every configuration, query and session call in
     * this class goes through it.
     */
    private EmvL2 emvL2;
    /**
     * Chooses the RF slot when true and contact slot 0 when false, for activateCard, powerOffCard
     * and the kernel's emvProcess flag; each run overwrites it, so a later run changes which slot
     * a pending finish powers off.
     */
    private boolean fromPicc;//end process to close the card
    /**
     * Taken from the transaction data and passed to translateResultCode, where it picks -8006 over
     * -8007 for an offline approval.
     */
    private boolean ecSupported;

    /**
     * Static, so it is shared by every instance; the most recent run's registration receives all
     * later events, including those raised by an earlier run's kernel thread.
     */
    private static OnEmvProcessListener processListener;

    /**
     * Set by emvProcessCancel and cleared when each run starts; the kernel callbacks and
     * dispatchEvent both read it, so a cancel is seen whichever side is active.
     */
    private boolean cancelled;


    /**
     * Both constructors share the one kernel instance returned by getInstance.
     */
    EmvHandlerImpl(){
        emvL2 = EmvL2.getInstance();
    }

    /**
     * A null or empty appId leaves the kernel's app id as it was, because TextUtils.isEmpty is
     * true for both.
     */
    EmvHandlerImpl(String appId) {
        this();
        if (!TextUtils.isEmpty(appId)){
            emvL2.setAppId(appId);
        }
    }

    /**
     * Ends the transaction with -1 after a kernel worker failed: the default time-out comes back
     * and the finish event powers the card off.
     */
    private void finishAfterWorkerFailure() {
        // The worker may have thrown after raising the time-out to 120 seconds, so it is put back
        // to 30 seconds before reporting -1.
        Ddi.ddi_sys_set_timeout(30000);
        EventData eventData = new EventData();
        eventData.event = LocalEvent.PROCESS_FINISH;
        eventData.resultCode = -1;
        eventData.processResult = null;
        dispatchEvent(eventData, EmvHandlerImpl.processListener);
    }

    /**
     * Once cancelled is set, any event, whatever its type, becomes onFinish(-8020, null) followed
     * by a card power-off, so no further prompt reaches the caller. The listener is passed in by
     * the caller and must not be null.
     */
    private void dispatchEvent(EventData eventData, OnEmvProcessListener listener) {
        if (cancelled)  {
            listener.onFinish(-8020, null);
            powerOffCard();
            return;
        }
        switch (eventData.event) {
            case REQUEST_AMOUNT:
                listener.onRequestAmount();
                break;
            case SELECT_APP:
                listener.onSelApp(eventData.appNames, eventData.candidates, eventData.firstSelect);
                break;
            case CONFIRM_EC_SWITCH:
                listener.onConfirmEcSwitch();
                break;
            case CONFIRM_CARD_NO:
                listener.onConfirmCardNo(eventData.cardInfo);
                break;
            case REQUEST_INPUT_PIN:
                listener.onCardHolderInputPin(eventData.pinBypass, eventData.pinTryCount);
                break;
            case CONFIRM_CERT:
                listener.onCertVerify(eventData.certName, eventData.certNo);
                break;
            case REQUEST_ONLINE:
                listener.onOnlineProc();
                break;
            case READ_CARD_AGAIN:
                // The card is powered off before the caller is asked to present it again;
                // onSetReadCardAgainResponse powers it up again before the kernel continues.
                powerOffCard();
                listener.onReadCardAgain();
                break;
            case PROCESS_FINISH:
                // The listener is told first and the card is powered off afterwards, so code
                // inside onFinish can still reach the card.
                listener.onFinish(eventData.resultCode, eventData.processResult);
                powerOffCard();
                break;
        }
    }

    /**
     * Carries one kernel prompt to dispatchEvent; only the fields for the chosen event are filled,
     * and the rest keep their Java defaults (null, 0 or false).
     */
    private class EventData {
        LocalEvent event;
        // read card again
        byte readMode;
        // select app
        List<String> appNames;
        List<CandidateAppInfoEntity> candidates;
        boolean firstSelect;
        // confirm card no
        CardInfoEntity cardInfo;
        // request input pin
        int pinTryCount;
        boolean pinBypass;
        // confirm cert
        String certName;
        String certNo;
        // process finish
        int resultCode;
        EmvProcessResultEntity processResult;
    }

    /**
     * Maps one-to-one onto the listener methods called in dispatchEvent's switch.
     */
    enum LocalEvent {
        REQUEST_AMOUNT,
        SELECT_APP,
        CONFIRM_EC_SWITCH,
        CONFIRM_CARD_NO,
        REQUEST_INPUT_PIN,
        CONFIRM_CERT,
        REQUEST_ONLINE,
        READ_CARD_AGAIN,
        PROCESS_FINISH,
    }

    /**
     * Reads the track 2 value from the kernel and returns it as upper-case hex, or null when the
     * kernel has no value for that tag.
     */
    private String getTrack2() {
        String track2 = null;
        byte[] track2Data = getTlv(new byte[] {(byte) 0x57}, EmvDataSourceEnum.FROM_KERNEL);
        if (track2Data != null) {
            String tempTrack2 = ByteUtils.byteArray2HexString(track2Data);
            tempTrack2 = tempTrack2.toUpperCase();
            if(tempTrack2.endsWith("")){
                tempTrack2 = tempTrack2.substring(0, tempTrack2.length()-1);
            }
            track2 = tempTrack2;
        }
        return track2;
    }

    private String getKernelTlvAll() {
        String kernelTlv = null;
        byte[] all = getTlv(new byte[] {}, EmvDataSourceEnum.FROM_KERNEL);
        if (all != null) {
            kernelTlv = ByteUtils.byteArray2HexString(all);
            kernelTlv = kernelTlv.toUpperCase();
        }
        return kernelTlv;
    }

    /**
     * Each of the seven callbacks follows one rule: if the session is cancelled, it answers the
     * kernel at once with a negative or empty answer so the blocked kernel thread can move on;
     * otherwise it raises an event, and the caller must reply through the matching onSet*Response
     * method.
     */
    private EmvL2.OnEmvL2Listener l2Listener = new EmvL2.OnEmvL2Listener() {
        @Override
        public void onRequestAmount() {
            LogUtils.info("call onRequestAmount");
            if (cancelled) {
                emvL2.onSetRequestAmountResponse(null);
            } else {
                EventData eventData = new EventData();
                eventData.event = LocalEvent.REQUEST_AMOUNT;
                dispatchEvent(eventData, processListener);
            }
        }

        @Override
        public void onSelApp(AppInfo info) {
            LogUtils.info("");
            if (cancelled) {
                emvL2.onSetSelAppResponse(-1);
            } else {
                // The kernel's candidate list is copied into API entities in the same order, so a
                // selection index the caller returns lines up with the kernel's own list.
                List<CandidateAppInfoEntity> tmpCandidates = new ArrayList<>();
                for (CandidateAppInfo kernelApp : info.getAppInfoList()) {
                    CandidateAppInfoEntity candidate = new CandidateAppInfoEntity();
                    candidate.setAid(kernelApp.getAid());
                    candidate.setIcti(kernelApp.getIcti());
                    candidate.setLangPrefer(kernelApp.getLangPrefer());
                    candidate.setPriority(kernelApp.getPriority());
                    candidate.setPreferName(kernelApp.getPreferName());
                    tmpCandidates.add(candidate);
                }

                EventData eventData = new EventData();
                eventData.event = LocalEvent.SELECT_APP;
                eventData.appNames = info.getAppNameList();
                eventData.candidates = tmpCandidates;
                // Passed through to the caller so it can tell the first selection prompt from a
                // later one.
                eventData.firstSelect = info.isFirstSelect();
                dispatchEvent(eventData, processListener);
            }
        }

        @Override
        public void onConfirmEcSwitch() {
            LogUtils.info("call onConfirmEcSwitch");
            if (cancelled){
                emvL2.onSetConfirmEcSwitchResponse(false);
            } else {
                EventData eventData = new EventData();
                eventData.event = LocalEvent.CONFIRM_EC_SWITCH;
                dispatchEvent(eventData, processListener);
            }
        }

        @Override
        public void onConfirmCardNo(ConfirmCardNoInfo cardNoInfo) {
            LogUtils.info("call onConfirmCardNo");
            if (cancelled) {
                emvL2.onSetConfirmCardNoResponse(false);
            } else {
                // Card data for the confirmation prompt is taken from the kernel, not from the
                // card directly; when no track 2 is available, a null track2 reaches both
                // CardDataParser calls.
                CardInfoEntity cardInfo = new CardInfoEntity();
                cardInfo.setCardNo(cardNoInfo.getCardNo());
                String track2 = getTrack2();
                cardInfo.setTk2(track2);
                cardInfo.setCsn(getKernelTlvAll());
                cardInfo.setServiceCode(CardDataParser.parseServiceCode(track2));
                cardInfo.setExpiredDate(CardDataParser.parseExpiryDate(track2));
                // Marked as a chip card whatever the channel, since this path only runs during a
                // kernel session.
                cardInfo.setICC(true);

                EventData eventData = new EventData();
                eventData.event = LocalEvent.CONFIRM_CARD_NO;
                eventData.cardInfo = cardInfo;
                dispatchEvent(eventData, processListener);
            }
        }

        @Override
        public void onCardHolderInputPin(InputPwdInfo info) {
            LogUtils.info("call onCardHolderInputPin");
            if (cancelled) {
                emvL2.onSetPinInputResponse(false, false);
            } else {
                EventData eventData = new EventData();
                eventData.event = LocalEvent.REQUEST_INPUT_PIN;
                // PIN bypass is offered only when the kernel reports an ICC encrypt way of 0; any
                // other value gives false.
                eventData.pinBypass = info.getIccEncryptWay() == 0;
                eventData.pinTryCount = info.getPinTryCount();
                dispatchEvent(eventData, processListener);
            }
        }

        @Override
        public void onCertVerify(CerInfo cerInfo) {
            LogUtils.info("call onCertVerify");
            if (cancelled) {
                emvL2.onSetCertVerifyResponse(false);
            } else {
                EventData eventData = new EventData();
                eventData.event = LocalEvent.CONFIRM_CERT;
                eventData.certName = cerInfo.getCerName();
                eventData.certNo = cerInfo.getCerNo();
                dispatchEvent(eventData, processListener);
            }
        }

        @Override
        public void onReadCardAgain(ReadCardAgainInfo readCardAgainInfo) {
            LogUtils.info("call onReadCardAgain");
            if (cancelled) {
                emvL2.onSetReadCardAgainResponse(false);
            } else {
                EventData eventData = new EventData();
                eventData.event = LocalEvent.READ_CARD_AGAIN;
                // The mode is stored in the event, but dispatchEvent's READ_CARD_AGAIN case does
                // not pass it to the listener.
                eventData.readMode = readCardAgainInfo.getMode();
                dispatchEvent(eventData, processListener);
            }
        }
    };

    /**
     * Powers up the slot chosen by fromPicc only when CardSlotRegistry says it is inactive, so
     * repeated calls within one session do not reset the card.
     */
    private void activateCard() {
        if (fromPicc) {
            if (!CardSlotRegistry.getInstance().isSlotActive(CardSlotTypeEnum.RF)) {
                LogUtils.debug("卡片未激活，自动激活");
                // The slot is recorded as active after the call whatever the driver returns, so
                // the next activateCard will not call the driver again.
                LogUtils.debug("", Ddi.ddi_rf_activate()== 0 ? "" : "");
                CardSlotRegistry.getInstance().setSlotActive(CardSlotTypeEnum.RF, true);
            }
        } else {
            if (!CardSlotRegistry.getInstance().isSlotActive(CardSlotTypeEnum.ICC1)) {
                LogUtils.debug("卡片未上电，自动上电");
                // A 64-byte buffer receives the card's reset answer from contact slot 0.
                byte[] resetCode = new byte[64];
                int resetLen = Ddi.ddi_iccpsam_poweron(0, resetCode);
                LogUtils.debug("", resetLen == 0 ? "" : "");
                CardSlotRegistry.getInstance().setSlotActive(CardSlotTypeEnum.ICC1, true);
            }
        }
    }

    /**
     * Closes the slot chosen by fromPicc and clears its registry flag, so the next activateCard
     * powers the card up again; for contact, power-off comes before close.
     */
    private void powerOffCard() {
        if (fromPicc) {
            Ddi.ddi_rf_close();
            CardSlotRegistry.getInstance().setSlotActive(CardSlotTypeEnum.RF, false);
        } else {
            Ddi.ddi_iccpsam_poweroff(0);
            Ddi.ddi_iccpsam_close(0);
            CardSlotRegistry.getInstance().setSlotActive(CardSlotTypeEnum.ICC1, false);
        }
    }

    @Override
    public int emvProcess(EmvTransDataEntity transData, OnEmvProcessListener processListener) {
        LogUtils.info("call emvProcess");
        if (processListener == null || transData == null) return -2;
        // Stored before the thread starts, so l2Listener callbacks raised by the kernel already
        // see this run's listener.
        EmvHandlerImpl.processListener = processListener;
        cancelled = false;
        EmvRequestBuilder builder = new EmvRequestBuilder();
        // The request TLV is built once from the entity and captured by the worker thread; the
        // same bytes and their length go to the kernel.
        final byte[] transTlv = builder.parseEntity(transData);
        LogUtils.debug("trans tlv {}",
                ByteUtils.byteArray2HexString(transTlv));
        fromPicc = transData.getChannelType() == EmvChannelTypeEnum.FROM_PICC;
        ecSupported = transData.isSupportEC();
        // Passed to translateResultCode, where a qPass flow changes how offline approvals and
        // online waits are reported.
        final boolean qpass = transData.getProcType() == EmvTransFlowEnum.QPASS;

        // The kernel call blocks this worker until the session ends, while the caller's answers
        // arrive on other threads through the onSet*Response methods.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    activateCard();
                    // The system time-out is raised to 120 seconds only while the kernel runs,
                    // leaving time for the cardholder prompts, and is reset to 30 seconds as soon
                    // as the kernel returns.
                    Ddi.ddi_sys_set_timeout(120 * 1000);
                    int result = emvL2.emvProcess(transTlv, transTlv.length, fromPicc, l2Listener);
                    Ddi.ddi_sys_set_timeout(30000);

                    int resultCode = translateResultCode(result, ecSupported, qpass);
                    // -8019 means the kernel wants online authorization; only REQUEST_ONLINE is
                    // sent and the card stays powered, because onSetOnlineProcResponse needs it
                    // for the second authorization and sends the finish event itself.
                    if (resultCode == -8019) {
                        EventData eventData = new EventData();
                        eventData.event = LocalEvent.REQUEST_ONLINE;
                        dispatchEvent(eventData, EmvHandlerImpl.processListener);
                    } else {
                        EventData eventData = new EventData();
                        eventData.event = LocalEvent.PROCESS_FINISH;
                        eventData.resultCode = resultCode;
                        eventData.processResult = null;
                        dispatchEvent(eventData, EmvHandlerImpl.processListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in the worker, including one from the kernel or card
                    // activation, ends the session with -1 and a power-off.
                    finishAfterWorkerFailure();
                }
            }
        }).start();
        return 0;
    }

    @Override
    public void emvProcessCancel() {
        cancelled = true;
        emvL2.onSetRequestAmountResponse(null);
        emvL2.onSetConfirmEcSwitchResponse(false);
        emvL2.onSetSelAppResponse(-1);
        emvL2.onSetConfirmCardNoResponse(false);
        emvL2.onSetPinInputResponse(false, false);
        emvL2.onSetCertVerifyResponse(false);
        emvL2.onSetReadCardAgainResponse(false);
    }

    @Override
    public int initTermConfig(byte[] termConfig) {
        LogUtils.info("call initTermConfig");
        if (termConfig == null) return -2;
        try {
            // Success is reported whenever setTerminalAttribute returns without throwing; only an
            // exception gives -1.
            emvL2.setTerminalAttribute(termConfig, termConfig.length);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int setAidParaList(List<byte[]> aidParaList) {
        LogUtils.info("call setAidParaList");
        // A null or empty list gives -2. AIDs are loaded in list order, and loading stops at the
        // first one the kernel does not accept with 1, leaving the earlier ones loaded.
        if (aidParaList == null || aidParaList.size() == 0) return -2;
        for (byte[] aid : aidParaList) {
            if (emvL2.setAid(aid, aid.length) != 1) return -1;
        }
        return 0;
    }

    @Override
    public int setDynamicReaderLimitList(List<DynamicReaderLimitEntity> drls) {
        if (drls == null || drls.size() == 0) return -2;
        // One kernel limit object is built per entity, in list order, and the whole array is
        // passed to the kernel in one call.
        DynamicReaderLimit[] limitsArray = new DynamicReaderLimit[drls.size()];
        for (int i = 0; i < limitsArray.length; i++) {
            DynamicReaderLimitEntity limitEntity = drls.get(i);
            limitsArray[i] = new DynamicReaderLimit();
            // The length is taken from the full ID, while the copy below is cut to the kernel
            // buffer's size, so the two can differ when the ID is longer than that buffer.
            limitsArray[i].appProgIDlen = (byte) limitEntity.getAppProgID().length;
            System.arraycopy(limitEntity.getAppProgID(), 0, limitsArray[i].appProgID, 0,
                    Math.min(limitEntity.getAppProgID().length, limitsArray[i].appProgID.length));
            // The seven options are packed into the first byte as bits 7, 6, 5, 4, 3, 2 and 0, and
            // bit 1 is never set; for example, status check plus DRL support with everything else
            // off gives 0x81.
            limitsArray[i].paywaveRCP[0] |= limitEntity.isStatusCheck() ? (0x1 << 7) : 0;
            limitsArray[i].paywaveRCP[0] |= limitEntity.isAuthOfZeroCheck() ? (0x1 << 6) : 0;
            // This bit is set when the option value is greater than zero, so 0 and any negative
            // value both leave it clear.
            limitsArray[i].paywaveRCP[0] |= limitEntity.getAuthOfZeroCheckOption() > 0 ? (0x1 << 5) : 0;
            limitsArray[i].paywaveRCP[0] |= limitEntity.isReaderContactlessTransLimitCheck() ? (0x1 << 4) : 0;
            limitsArray[i].paywaveRCP[0] |= limitEntity.isReaderCVMReqLimitCheck() ? (0x1 << 3) : 0;
            limitsArray[i].paywaveRCP[0] |= limitEntity.isReaderContactlessFloorLimitCheck() ? (0x1 << 2) : 0;
            limitsArray[i].paywaveRCP[0] |= limitEntity.isDrlSupport() ? 0x1 : 0;

            // Each limit is copied up to the shorter of source and destination length; a shorter
            // source leaves the rest of the kernel buffer as it was when the object was created.
            System.arraycopy(limitEntity.getReaderContactlessTransLimit(), 0, limitsArray[i].paywaveTransLimit, 0,
                    Math.min(limitEntity.getReaderContactlessTransLimit().length, limitsArray[i].paywaveTransLimit.length));
            System.arraycopy(limitEntity.getReaderCVMReqLimit(), 0, limitsArray[i].paywaveCVMLimit, 0,
                    Math.min(limitEntity.getReaderCVMReqLimit().length, limitsArray[i].paywaveCVMLimit.length));
            System.arraycopy(limitEntity.getReaderContactlessFloorLimit(), 0, limitsArray[i].paywaveFloorLimit, 0,
                    Math.min(limitEntity.getReaderContactlessFloorLimit().length, limitsArray[i].paywaveFloorLimit.length));

        }
        // The kernel's own return value is passed back unchanged, unlike the AID and CAPK setters,
        // which map it to 0 or -1.
        return emvL2.setDrl(limitsArray);
    }

    @Override
    public int setCAPKList(List<byte[]> capkList) {
        LogUtils.info("call setCAPKList");
        if (capkList == null || capkList.size() == 0) return -2;
        for (byte[] capk : capkList) {
            int re = emvL2.setCapk(capk, capk.length);
            LogUtils.debug("setcapk result {}",re);
            if (re != 1) return -1;
        }
        return 0;
    }

    @Override
    public byte[] getTlv(byte[] tag, EmvDataSourceEnum dataFrom) {
        LogUtils.info("call getTlv");
        if (tag == null || tag.length == 0) return null;
        LogUtils.debug("tag {} form {}", ByteUtils.byteArray2HexString(tag), dataFrom == EmvDataSourceEnum.FROM_CARD ? "card" : "kernel" );
        byte[] data = emvL2.getIccReadTLV(tag, dataFrom == EmvDataSourceEnum.FROM_CARD);
        if (data != null) {
            LogUtils.debug("tag {},data {}", ByteUtils.byteArray2HexString(tag), ByteUtils.byteArray2HexString(data));
            return data;
        } else {
            LogUtils.debug("data null");
        }

        return null;
    }

    @Override
    public int setTlv(byte[] tag, byte[] value) {
        LogUtils.info("call setTlv");
        if (tag == null || tag.length == 0 || value == null) return -2;
        int result = emvL2.setIccConfigTLV(tag, value, value.length);
        return result == 1 ? 0 : -1;
    }

    @Override
    public int getEmvCardLog(EmvChannelTypeEnum channelTypeEnum, OnEmvProcessListener processListener) {
        LogUtils.info("call getEmvCardLog");
        if (processListener == null || channelTypeEnum == null) return -2;
        cancelled = false;
        fromPicc = channelTypeEnum == EmvChannelTypeEnum.FROM_PICC;
        EmvHandlerImpl.processListener = processListener;
        EmvRequestBuilder builder = new EmvRequestBuilder();
        // A zero amount of twelve digits, since this request moves no money.
        builder.setTransAmt("000000000000");
        builder.setFlowType((byte) 6);
        builder.setCryptoType((byte) 14);
        final byte[] transTlv = builder.buildTlv();
        LogUtils.debug("trans tlv {}",
                ByteUtils.byteArray2HexString(transTlv));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    activateCard();
                    Ddi.ddi_sys_set_timeout(120 * 1000);
                    int result = emvL2.emvProcess(transTlv, transTlv.length, fromPicc, l2Listener);
                    Ddi.ddi_sys_set_timeout(30000);

                    // The EC and qPass flags are passed as false, so an offline approval here maps
                    // to -8007, and only 0 leads to reading the log.
                    int resultCode = translateResultCode(result, false, false);
                    if (resultCode == 0) {
                        // The kernel fills this 100-byte buffer with the tag and length list that
                        // describes each log record, and parseLogEntry walks it.
                        byte[] logFormat = new byte[100];
                        byte[][] logs = emvL2.readEcLog(fromPicc, logFormat);
                        // A null log array ends the session with -1 even though the kernel session
                        // itself succeeded.
                        if (logs != null) {
                            LogUtils.debug("logFormat {}", ByteUtils.byteArray2HexString(logFormat));
                            List<EmvCardLogEntity> emvCardLogList = new ArrayList<>();
                            for (byte[] log : logs) {
                                LogUtils.debug("log {}", ByteUtils.byteArray2HexString(log));
                                // Every record is parsed against the same format list.
                                EmvCardLogEntity logEntity = parseLogEntry(logFormat, log);
                                emvCardLogList.add(logEntity);
                                LogUtils.debug("TransDate {}", logEntity.getTransDate());
                                LogUtils.debug("TransTime {}", logEntity.getTransTime());
                                LogUtils.debug("", logEntity.getAmt());
                                LogUtils.debug("OtherAmt {}", logEntity.getOtherAmt());
                                LogUtils.debug("CntCode {}", logEntity.getCntCode());
                                LogUtils.debug("CurCode {}", logEntity.getCurCode());
                                LogUtils.debug("", logEntity.getMerName());
                                LogUtils.debug("ServeType {}", logEntity.getServeType());
                                LogUtils.debug("", logEntity.getAtc());
                            }
                            EmvProcessResultEntity processResult = new EmvProcessResultEntity();
                            processResult.setEmvLog(emvCardLogList);
                            EventData eventData = new EventData();
                            eventData.event = LocalEvent.PROCESS_FINISH;
                            eventData.resultCode = 0;
                            eventData.processResult = processResult;
                            dispatchEvent(eventData, EmvHandlerImpl.processListener);
                        } else {
                            EventData eventData = new EventData();
                            eventData.event = LocalEvent.PROCESS_FINISH;
                            eventData.resultCode = -1;
                            eventData.processResult = null;
                            dispatchEvent(eventData, EmvHandlerImpl.processListener);
                        }
                    } else {
                        EventData eventData = new EventData();
                        eventData.event = LocalEvent.PROCESS_FINISH;
                        eventData.resultCode = resultCode;
                        eventData.processResult = null;
                        dispatchEvent(eventData, EmvHandlerImpl.processListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finishAfterWorkerFailure();
                }
            }
        }).start();

        return 0;
    }

    @Override
    public int getEmvCardLoadLog(EmvChannelTypeEnum channelTypeEnum, OnEmvProcessListener processListener) {
        LogUtils.info("call getEmvCardLoadLog");
        if (processListener == null || channelTypeEnum == null) return -2;
        cancelled = false;
        fromPicc = channelTypeEnum == EmvChannelTypeEnum.FROM_PICC;
        EmvHandlerImpl.processListener = processListener;
        EmvRequestBuilder builder = new EmvRequestBuilder();
        builder.setTransAmt("000000000000");
        builder.setFlowType((byte) 6);
        builder.setCryptoType((byte) 14);
        final byte[] transTlv = builder.buildTlv();
        LogUtils.debug("trans tlv {}",
                ByteUtils.byteArray2HexString(transTlv));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    activateCard();
                    Ddi.ddi_sys_set_timeout(120 * 1000);
                    int result = emvL2.emvProcess(transTlv, transTlv.length, fromPicc, l2Listener);
                    Ddi.ddi_sys_set_timeout(30000);

                    // As in getEmvCardLog, only a translated result of 0 leads to reading the log;
                    // any other code is sent unchanged in the finish event.
                    int resultCode = translateResultCode(result, false, false);
                    if (resultCode == 0) {
                        byte[] logFormat = new byte[100];
                        // The format buffer is filled by the kernel here too; a null result gives
                        // a finish event with -1.
                        byte[][] logs = emvL2.readEcLoadLog(fromPicc, logFormat);
                        if (logs != null) {
                            LogUtils.debug("logFormat {}", ByteUtils.byteArray2HexString(logFormat));
                            List<EmvCardLoadLogEntity> emvCardLoadLogList = new ArrayList<>();
                            for (byte[] log : logs) {
                                LogUtils.debug("log {}", ByteUtils.byteArray2HexString(log));
                                EmvCardLoadLogEntity logEntity = parseLoadLogEntry(logFormat, log);
                                emvCardLoadLogList.add(logEntity);
                                LogUtils.debug("TransDate {}", logEntity.getTransDate());
                                LogUtils.debug("TransTime {}", logEntity.getTransTime());
                                LogUtils.debug("CntCode {}", logEntity.getCntCode());
                                LogUtils.debug("", logEntity.getMerName());
                                LogUtils.debug("", logEntity.getP1());
                                LogUtils.debug("", logEntity.getP2());
                                LogUtils.debug("before {}", logEntity.getBefore());
                                LogUtils.debug("after {}", logEntity.getAfter());
                            }

                            EmvProcessResultEntity processResult = new EmvProcessResultEntity();
                            processResult.setEmvLoadLog(emvCardLoadLogList);
                            EventData eventData = new EventData();
                            eventData.event = LocalEvent.PROCESS_FINISH;
                            eventData.resultCode = 0;
                            eventData.processResult = processResult;
                            dispatchEvent(eventData, EmvHandlerImpl.processListener);
                        } else {
                            EventData eventData = new EventData();
                            eventData.event = LocalEvent.PROCESS_FINISH;
                            eventData.resultCode = -1;
                            eventData.processResult = null;
                            dispatchEvent(eventData, EmvHandlerImpl.processListener);
                        }
                    } else {
                        EventData eventData = new EventData();
                        eventData.event = LocalEvent.PROCESS_FINISH;
                        eventData.resultCode = resultCode;
                        eventData.processResult = null;
                        dispatchEvent(eventData, EmvHandlerImpl.processListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finishAfterWorkerFailure();
                }
            }
        }).start();

        return 0;
    }

    /**
     * Walks the format list in step with the record. Each format entry is a tag followed by a
     * one-byte length, and that many record bytes become the value, stored as hex. For example, a
     * 6-byte value 00 00 00 00 12 34 becomes "000000001234". A null format or record gives null.
     */
    private EmvCardLogEntity parseLogEntry(byte[] logFormat, byte[] data) {
        if (logFormat == null || data == null) return null;
        EmvCardLogEntity logEntity = new EmvCardLogEntity();
        int dataIndex = 0;
        int formatIndex = 0;
        while (dataIndex < data.length) {
            byte[] _Tag;
            // A zero byte in the format list ends the walk, and so does running out of record
            // bytes, whichever comes first.
            if (logFormat[formatIndex] == 0) break;
            // When the low five bits of the first tag byte are all set, the tag takes two bytes
            // (the EMV rule for multi-byte tags); for example, 0x9F gives a two-byte tag, while
            // 0x9A gives a one-byte tag.
            if ((logFormat[formatIndex] & 0x1f) == 0x1f) {
                _Tag = Arrays.copyOfRange(logFormat, formatIndex, formatIndex + 2);
                formatIndex += 2;
            } else {
                _Tag = Arrays.copyOfRange(logFormat, formatIndex, formatIndex + 1);
                formatIndex += 1;
            }
            int _Len = logFormat[formatIndex];
            formatIndex += 1;
            byte[] _Val = Arrays.copyOfRange(data, dataIndex, dataIndex + _Len);
            // The data offset moves forward for every entry, matched or not, so tags with no
            // setter are skipped without misaligning the values that follow.
            dataIndex += _Len;
            if (Arrays.equals(_Tag, new byte[]{(byte) 0x9a})) {
                // The stored date is the value's hex digits with "20" put in front.
                logEntity.setTransDate("20" + ByteUtils.byteArray2HexString(_Val));

            } else if (Arrays.equals(_Tag, new byte[]{(byte) 0x9f, 0x21})) {
                logEntity.setTransTime(ByteUtils.byteArray2HexString(_Val));

            }else if (Arrays.equals(_Tag, new byte[]{(byte) 0x9f, 0x02})) {
                logEntity.setAmt(ByteUtils.byteArray2HexString(_Val));

            }else if (Arrays.equals(_Tag, new byte[]{(byte) 0x9f, 0x03})) {
                logEntity.setOtherAmt(ByteUtils.byteArray2HexString(_Val));

            }else if (Arrays.equals(_Tag, new byte[]{(byte) 0x9f, 0x1a})) {
                logEntity.setCntCode(ByteUtils.byteArray2HexString(_Val));

            }else if (Arrays.equals(_Tag, new byte[]{})) {
                logEntity.setCurCode(ByteUtils.byteArray2HexString(_Val));

            }else if (Arrays.equals(_Tag, new byte[]{(byte) 0x9f, 0x4e})) {
                logEntity.setMerName(ByteUtils.byteArray2HexString(_Val));

            }else if (Arrays.equals(_Tag, new byte[]{(byte) 0x9c})) {
                logEntity.setServeType(ByteUtils.byteArray2HexString(_Val));

            }else if (Arrays.equals(_Tag, new byte[]{(byte) 0x9f, 0x36})) {
                logEntity.setAtc(ByteUtils.byteArray2HexString(_Val));

            }

        }
        return logEntity;
    }

    /**
     * Load-log records start with a fixed 14-byte header that is read before the format walk: byte
     * 0 is P1, byte 1 is P2, bytes 2 to 7 are the balance before and bytes 8 to 13 the balance
     * after. The format-driven walk then starts at offset 14.
     */
    private EmvCardLoadLogEntity parseLoadLogEntry(byte[] logFormat, byte[] data) {
        if (logFormat == null || data == null) return null;
        EmvCardLoadLogEntity logEntity = new EmvCardLoadLogEntity();
        int dataIndex = 14;
        int formatIndex = 0;
        byte[] _OldData = Arrays.copyOfRange(data, 0, 14);
        // Integer.toHexString drops leading zeros, so a P1 byte of 0x0A is stored as "a", not
        // "0A".
        logEntity.setP1(Integer.toHexString(_OldData[0] & 0xff));
        logEntity.setP2(Integer.toHexString(_OldData[1] & 0xff));
        // Each balance is 6 bytes, so it becomes 12 hex characters.
        logEntity.setBefore(ByteUtils.byteArray2HexString(Arrays.copyOfRange(_OldData, 2, 8)));
        logEntity.setAfter(ByteUtils.byteArray2HexString(Arrays.copyOfRange(_OldData, 8, 14)));
        // The same walk as parseLogEntry, but only five tags have setters here; all other values
        // are skipped while their bytes are still consumed.
        while (dataIndex < data.length) {
            byte[] _Tag;
            if (logFormat[formatIndex] == 0) break;
            if ((logFormat[formatIndex] & 0x1f) == 0x1f) {
                _Tag = Arrays.copyOfRange(logFormat, formatIndex, formatIndex + 2);
                formatIndex += 2;
            } else {
                _Tag = Arrays.copyOfRange(logFormat, formatIndex, formatIndex + 1);
                formatIndex += 1;
            }
            int _Len = logFormat[formatIndex];
            formatIndex += 1;
            byte[] _Val = Arrays.copyOfRange(data, dataIndex, dataIndex + _Len);
            dataIndex += _Len;
            if (Arrays.equals(_Tag, new byte[]{(byte) 0x9a})) {
                logEntity.setTransDate("20" + ByteUtils.byteArray2HexString(_Val));

            } else if (Arrays.equals(_Tag, new byte[]{(byte) 0x9f, 0x21})) {
                logEntity.setTransTime(ByteUtils.byteArray2HexString(_Val));

            }else if (Arrays.equals(_Tag, new byte[]{(byte) 0x9f, 0x1a})) {
                logEntity.setCntCode(ByteUtils.byteArray2HexString(_Val));

            }else if (Arrays.equals(_Tag, new byte[]{(byte) 0x9f, 0x4e})) {
                logEntity.setMerName(ByteUtils.byteArray2HexString(_Val));

            }else if (Arrays.equals(_Tag, new byte[]{(byte) 0x9f, 0x36})) {
                logEntity.setAtc(ByteUtils.byteArray2HexString(_Val));

            }

        }
        return logEntity;
    }

    @Override
    public int clearLog() {
        // Always reports 0; the kernel call's outcome is not checked.
        emvL2.clearLog();
        return 0;
    }


    @Override
    public int emvGetEcBalance(EmvChannelTypeEnum channelTypeEnum, OnEmvProcessListener processListener) {
        LogUtils.info("call emvGetEcBalance");
        if (processListener == null) return -2;
        cancelled  = false;
        fromPicc = channelTypeEnum == EmvChannelTypeEnum.FROM_PICC;
        EmvHandlerImpl.processListener = processListener;

        EmvRequestBuilder builder = new EmvRequestBuilder();
        builder.setTransAmt("000000000000");
        builder.setFlowType((byte) 6);
        // Same fixed request as the log reads, except for the crypto type value.
        builder.setCryptoType((byte) 37);
        final byte[] transTlv = builder.buildTlv();
        LogUtils.debug("trans tlv {}",
                ByteUtils.byteArray2HexString(transTlv));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    activateCard();
                    Ddi.ddi_sys_set_timeout(120 * 1000);
                    int result = emvL2.emvProcess(transTlv, transTlv.length, fromPicc, l2Listener);
                    Ddi.ddi_sys_set_timeout(30000);

                    int resultCode = translateResultCode(result, false, false);
                    if (resultCode == 0) {
                        EmvProcessResultEntity processResult = new EmvProcessResultEntity();
                        // The false flag reads the kernel's copy rather than the card's.
                        byte[] currencyCode = emvL2.getIccReadTLV(new byte[]{(byte) 0x9f, 0x51}, false);
                        byte[] balance = emvL2.getIccReadTLV(new byte[]{(byte) 0x9f,0x79}, false);
                        LogUtils.debug("balance {}",
                                ByteUtils.byteArray2HexString(balance));
                        // Each value is set only when the kernel has it, so a missing tag leaves
                        // that result field unset while the finish code is still 0.
                        if (currencyCode != null) {
                            processResult.setCurrencyCode(currencyCode);
                        }
                        if (balance != null) {
                            processResult.setEcBalance(balance);
                        }

                        // A second currency and balance pair fills the second-currency fields by
                        // the same present-only rule.
                        currencyCode = emvL2.getIccReadTLV(new byte[] {(byte) 0xdf, 0x71}, false);
                        balance = emvL2.getIccReadTLV(new byte[] {(byte) 0xdf, 0x79}, false);
                        if (currencyCode != null) {
                            processResult.setSecondCurrencyCode(currencyCode);
                        }
                        if (balance != null) {
                            processResult.setSecondEcBalance(balance);
                        }

                        EventData eventData = new EventData();
                        eventData.event = LocalEvent.PROCESS_FINISH;
                        eventData.resultCode = 0;
                        eventData.processResult = processResult;
                        dispatchEvent(eventData, EmvHandlerImpl.processListener);
                    } else {
                        EventData eventData = new EventData();
                        eventData.event = LocalEvent.PROCESS_FINISH;
                        eventData.resultCode = resultCode;
                        eventData.processResult = null;
                        dispatchEvent(eventData, EmvHandlerImpl.processListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finishAfterWorkerFailure();
                }
            }
        }).start();
        return 0;
    }

    @Override
    public void onSetRequestAmountResponse(String amount) {
        LogUtils.info("call onSetRequestAmountResponse");
        emvL2.onSetRequestAmountResponse(amount);
    }

    @Override
    public void onSetSelAppResponse(int result) {
        LogUtils.info("call onSetSelAppResponse");
        // The value is passed straight through as the kernel's selection answer; cancellation
        // sends -1 by the same route.
        emvL2.onSetSelAppResponse(result);
    }

    @Override
    public void onSetConfirmEcSwitchResponse(boolean confirm) {
        LogUtils.info("call onSetConfirmEcSwitchResponse");
        emvL2.onSetConfirmEcSwitchResponse(confirm);
    }

    @Override
    public void onSetConfirmCardNoResponse(boolean confirm) {
        LogUtils.info("call onSetConfirmCardNoResponse");
        emvL2.onSetConfirmCardNoResponse(confirm);
    }

    @Override
    public void onSetCertVerifyResponse(boolean certConfirm) {
        LogUtils.info("call onSetCertVerifyResponse");
        emvL2.onSetCertVerifyResponse(certConfirm);
    }

    @Override
    public void onSetOnlineProcResponse(int onlineResult, EmvOnlineResultEntity emvOnlineResultEntity) {
        LogUtils.info("call onSetOnlineProcResponse");
        try {
            if (emvOnlineResultEntity != null) {
                LogUtils.debug("", emvOnlineResultEntity.getRejCode());
                LogUtils.debug("authCode {}", emvOnlineResultEntity.getAuthCode());
                LogUtils.debug("recvF55 {}", ByteUtils.byteArray2HexString(emvOnlineResultEntity.getRecvField55()));
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            if (emvOnlineResultEntity != null && emvOnlineResultEntity.getRejCode() != null){
                // The reject code hex string is turned into bytes and then into ASCII by bcd2Ascii
                // before being wrapped as a TLV.
                byte[] asc = ByteUtils.bcd2Ascii(ByteUtils.hexString2ByteArray(emvOnlineResultEntity.getRejCode()));
                byte[] tlv = TlvUtils.getTLVData("",asc.length, asc);
                LogUtils.debug("" + ByteUtils.byteArray2HexStringWithSpace(tlv));
                bos.write(tlv);
            }
            if (emvOnlineResultEntity != null && emvOnlineResultEntity.getAuthCode() != null){
                byte[] bcd = ByteUtils.hexString2ByteArray(emvOnlineResultEntity.getAuthCode());
                // The authorization code hex string becomes raw bytes under tag 89; for example,
                // "123456" becomes 89 03 12 34 56, assuming the usual tag, length and value
                // layout.
                byte[] tlv = TlvUtils.getTLVData("89",bcd.length, bcd);
                LogUtils.debug("_89:" + ByteUtils.byteArray2HexStringWithSpace(tlv));
                bos.write(tlv);
            }
            // Field 55 bytes are appended unchanged after the two built TLVs.
            if (emvOnlineResultEntity != null && emvOnlineResultEntity.getRecvField55() !=null) bos.write(emvOnlineResultEntity.getRecvField55());
            byte[] mergeTlv = bos.toByteArray();

            LogUtils.debug("mergeTlv:" + ByteUtils.byteArray2HexStringWithSpace(mergeTlv));
            byte[] secondAuthData = emvL2.secondAuthorize(mergeTlv, mergeTlv.length);
            LogUtils.debug("pbocSecondAuthorizeData:" + ByteUtils.byteArray2HexStringWithSpace(secondAuthData));
            List<String> templist = TlvUtils.decodingTLV(ByteUtils.byteArray2HexString(secondAuthData), "");

            List<String> scriptResults = TlvUtils.decodingTLV(ByteUtils.byteArray2HexString(secondAuthData), "");
            // An empty decode of the kernel's answer goes to the -1 branch below.
            if (templist.size() > 0){
                // A first decoded value of "00" or "01" is treated as card approval; any other
                // value follows the decline branches.
                if (templist.get(0).equals("00") || templist.get(0).equals("01")) {
                    EmvProcessResultEntity processResultEntity = new EmvProcessResultEntity();
                    // The script result is attached only on the approval paths; the decline paths
                    // below send null.
                    if (scriptResults.size() > 0) {
                        processResultEntity.setScriptResult(ByteUtils.hexString2ByteArray(scriptResults.get(0)));
                    }
                    // A non-zero online result from the caller gives -8007 even when the card
                    // approved, so the caller's own verdict takes priority.
                    if (onlineResult != 0) {
                        EventData eventData = new EventData();
                        eventData.event = LocalEvent.PROCESS_FINISH;
                        eventData.resultCode = -8007;
                        eventData.processResult = processResultEntity;
                        dispatchEvent(eventData, processListener);
                    } else if (isTvrFlagSet()) {
                        EventData eventData = new EventData();
                        eventData.event = LocalEvent.PROCESS_FINISH;
                        eventData.resultCode = -8026;
                        eventData.processResult = processResultEntity;
                        dispatchEvent(eventData, processListener);
                    } else{
                        EventData eventData = new EventData();
                        eventData.event = LocalEvent.PROCESS_FINISH;
                        eventData.resultCode = 0;
                        eventData.processResult = processResultEntity;
                        dispatchEvent(eventData, processListener);
                    }
                } else if (isTvrFlagSet()) {
                    EventData eventData = new EventData();
                    eventData.event = LocalEvent.PROCESS_FINISH;
                    eventData.resultCode = -8022;
                    eventData.processResult = null;
                    dispatchEvent(eventData, processListener);
                } else if (scriptResults.size() > 0 && !checkScriptResults(ByteUtils.hexString2ByteArray(scriptResults.get(0)))){
                    EventData eventData = new EventData();
                    eventData.event = LocalEvent.PROCESS_FINISH;
                    eventData.resultCode = -8023;
                    eventData.processResult = null;
                    dispatchEvent(eventData, processListener);
                } else {
                    EventData eventData = new EventData();
                    eventData.event = LocalEvent.PROCESS_FINISH;
                    eventData.resultCode = -8021;
                    eventData.processResult = null;
                    dispatchEvent(eventData, processListener);
                }
            } else {
                EventData eventData = new EventData();
                eventData.event = LocalEvent.PROCESS_FINISH;
                eventData.resultCode = -1;
                eventData.processResult = null;
                dispatchEvent(eventData, processListener);
            }
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
            EventData eventData = new EventData();
            eventData.event = LocalEvent.PROCESS_FINISH;
            eventData.resultCode = -1;
            eventData.processResult = null;
            dispatchEvent(eventData, processListener);
        }
    }

    @Override
    public void onSetPinInputResponse(boolean retCode, boolean isOnlinePin) {
        LogUtils.info("call onSetPinInputResponse");
        emvL2.onSetPinInputResponse(retCode, false);
    }

    @Override
    public void onSetReadCardAgainResponse(boolean readAgain) {
        LogUtils.info("call onSetReadCardAgainResponse");
        activateCard();
        emvL2.onSetReadCardAgainResponse(readAgain);
    }

    @Override
    public void delAllAid() {
        emvL2.delAllAid();
    }

    @Override
    public void delAllCapk() {
        emvL2.delAllCapk();
    }

    @Override
    public boolean delOneAid(byte[] aid) {
        // A null AID gives false; otherwise true only when the kernel returns 1.
        if (aid == null) return false;
        int number = emvL2.delOneAid(aid, aid.length);
        return number == 1;
    }

    @Override
    public boolean delOneCapk(byte[] rid, int index) {
        // A null RID gives false; otherwise true only when the kernel returns 1 for that RID and
        // index.
        if (rid == null) return false;
        int number = emvL2.delOneCapk(rid, index);
        return number == 1;
    }

    @Override
    public String getTlvByTags(String[] tlvArray) {
        String tlvs = "";
        ByteBuffer byteBuffer = ByteBuffer.allocate(512);
        for (String tag : tlvArray) {
            byte[] tlvBytes = getTlv(ByteUtils.hexString2ByteArray(tag), EmvDataSourceEnum.FROM_KERNEL);
            if (tlvBytes != null && tlvBytes.length > 0) {
                byte[] tlvStr = ByteUtils.getTLVData(tag, tlvBytes);
                byteBuffer.put(tlvStr);
            }
        }
        tlvs = ByteUtils.byteArray2HexString(Arrays.copyOfRange(byteBuffer.array(), 0, byteBuffer.position()));
        return tlvs;
    }

    @Override
    public QpbocErrCodeEnum getQPBOCErrCode() {
        // The kernel code is used directly as the enum ordinal, so a negative code, or one at or
        // past the number of constants, throws ArrayIndexOutOfBoundsException.
        int errCode = emvL2.getQPBOCErrCode();
        return QpbocErrCodeEnum.values()[errCode];
    }

    @Override
    public void emvDebugLog(boolean enable) {
        emvL2.emvDebugLog(enable);
    }

    @Override
    public EmvModeEnum getEmvContectLessMode() {
        // Only 0 maps to EMV; any other kernel value is reported as MSD.
        return emvL2.getEmvContectLessMode() == 0 ? EmvModeEnum.EMV : EmvModeEnum.MSD;
    }

    @Override
    public int getAidListNum() {
        return emvL2.getAidNum();
    }

    @Override
    public int getCapkListNum() {
        return emvL2.getCapkNum();
    }



    //查询是否包含AID的TLV数据
    private boolean isAidPresent() {
        // Reads tag 84 from the kernel first and falls back to 9F06 only when 84 is missing.
        byte[] aid = getTlv(new byte[]{(byte) 0x84}, EmvDataSourceEnum.FROM_KERNEL);
        if (aid == null) {
            aid = getTlv(new byte[]{(byte) 0x9f, (byte) 0x06}, EmvDataSourceEnum.FROM_KERNEL);
        }
        String tlvStr = ByteUtils.byteArray2HexString(aid);
        tlvStr = tlvStr.toUpperCase();
        return tlvStr.contains("");
    }

    //emv错误码过滤处理
    private int translateResultCode(int resultCode, boolean ec, boolean qpass) {
        int result = -8019;
        switch (resultCode) {
            case EmvResult.SDK_OK:
            case EmvResult.SDK_OnlineApprove:
            case EmvResult.SDK_DispLog:
            case EmvResult.SDK_ReadLogEnd:
            case EmvResult.SDK_TransOnlineApprove:
            case EmvResult.SDK_IccEasyFlow:
            case EmvResult.SDK_ReadECBalance:
            case EmvResult.SDK_TransOK_ARPCErr:
                result = 0;
                break;
            case EmvResult.SDK_QpbocDDAAuthFail:
                result = -8015;
                break;
            case EmvResult.SDK_QpbocReadLastLogErr:
            case EmvResult.SDK_TransOfflineDeclineErr:
                result = -8025;
                break;
            case EmvResult.SDK_NoAppSelErr:
                result = -8012;
                break;
            case EmvResult.SDK_IccCommandErr:
                result = -8009;
                break;
            case EmvResult.SDK_AppExpiredErr:
                result = -8017;
                break;
            case EmvResult.SDK_AppEffectErr:
                result = -8016;
                break;
            case EmvResult.SDK_UsePbocErr:
                result = -8001;
                break;
            case EmvResult.SDK_TransNotAcceptErr:
            case EmvResult.SDK_TransTerminateErr:
            case EmvResult.SDK_TransOnlineDeclineErr:
            case EmvResult.SDK_NotAcceptErr:
                result = -8021;
                break;
            case EmvResult.SDK_InitAppNotAcceptErr:
                result = -8024;
                break;
            case EmvResult.SDK_AppBlockErr:
                result = -8013;
                break;
            case EmvResult.SDK_NeedMagCardErr:
                result = -8014;
                break;
            case EmvResult.SDK_CardBlockErr:
                result = -8010;
                break;
            case EmvResult.SDK_CancelTransErr:
                result = -8020;
                break;
            case EmvResult.SDK_OfflineApprove:
            case EmvResult.SDK_TransOfflineApprove:
                if (ec) {
                    result = -8006;
                } else {
                    result = -8007;
                }
                if (qpass) {
                    result = -8002;
                }
                break;
            case EmvResult.SDK_OnlineWait:
                // stays at online request unless qPass matches the AID check
                if (qpass && isAidPresent()) {
                    // -8003 replaces the online request only when both checks hold; otherwise
                    // SDK_OnlineWait keeps -8019 and emvProcess sends REQUEST_ONLINE.
                    result = -8003;
                }
                break;
            default: {
                result = -1;
            }
        }
        LogUtils.debug("resultFliter in {} out {}", resultCode, result);
        return result;
    }

    /**
     * True only when the kernel's TVR exists with bit 0x40 set in its fifth byte, and the TSI
     * exists with bit 0x10 set in its first byte. For example, TVR 00 00 00 00 40 with TSI 10 00
     * gives true. A missing value gives false, and the TSI is not read once the TVR check fails.
     */
    private boolean isTvrFlagSet() {
        boolean isSet = true;
        byte[] tvr = emvL2.getIccReadTLV(new byte[]{(byte) 0x95}, false);
        if (tvr != null) {
            // tvr[4] assumes the kernel returns at least five TVR bytes; a shorter array throws,
            // which onSetOnlineProcResponse catches and reports as -1.
            if (0x40 != (tvr[4] & 0x40)) {
                isSet = false;
            }
        } else {
            isSet = false;
        }

        if (isSet) {
            byte[] tsi = emvL2.getIccReadTLV(new byte[]{(byte) 0x9b}, false);
            if (tsi != null) {
                if (0x10 != (tsi[0] & 0x10)) {
                    isSet = false;
                }
            } else {
                isSet = false;
            }
        }
        return isSet;
    }

    /**
     * Script results are checked only when TVR bit 0x10 in the fifth byte is clear and TSI bit
     * 0x04 in the first byte is set; otherwise it returns false. The results are read as 5-byte
     * groups, and every group's first byte must have 0x2 as its high nibble. For example, 20 ..
     * followed by 10 .. gives false at the second group.
     */
    private boolean checkScriptResults(byte[] scriptResult) {
        LogUtils.debug("scriptResult {}", ByteUtils.byteArray2HexString(scriptResult));
        boolean allScriptOK = false;
        boolean checkIcc;
        byte[] tvr = emvL2.getIccReadTLV(new byte[]{(byte) 0x95}, false);
        LogUtils.debug("95 {}", ByteUtils.byteArray2HexString(tvr));
        checkIcc = tvr != null && 0x10 != (tvr[4] & 0x10);

        if (checkIcc) {
            byte[] tsi = emvL2.getIccReadTLV(new byte[]{(byte) 0x9b}, false);
            LogUtils.debug("", ByteUtils.byteArray2HexString(tsi));
            checkIcc = tsi != null && 0x04 == (tsi[0] & 0x04);
        }

        if (checkIcc) {
            // Whole groups only: a result shorter than 5 bytes runs no iteration and returns
            // false, and trailing bytes beyond a multiple of 5 are ignored.
            for (int i = 0; i < scriptResult.length / 5; i++) {
                if ((scriptResult[i * 5] & 0xf0) == 0x20) {
                    allScriptOK = true;
                } else {
                    allScriptOK = false;
                    break;
                }
            }
        }
        return allScriptOK;
    }
}
