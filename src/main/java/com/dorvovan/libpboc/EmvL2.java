/*
 * Connects a native EMV kernel to Java code that prompts the user. The public emvProcess and
 * startEmv overloads store the listener (and, for startEmv, the card-data handler) and then call
 * the native kernel. During the transaction the kernel calls the jni* methods, which build an info
 * object, pass it to the listener and block on a CountDownLatch. The wait ends when the matching
 * onSet*Response method stores the reply in the static result field and counts the latch down. The
 * listener, latch and result are statics, so only one prompt can be outstanding at a time.
 */
package com.dorvovan.libpboc;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.libpboc.callback.AppInfo;
import com.dorvovan.libpboc.callback.CandidateAppInfo;
import com.dorvovan.libpboc.callback.CerInfo;
import com.dorvovan.libpboc.callback.ConfirmCardNoInfo;
import com.dorvovan.libpboc.callback.InputPwdInfo;
import com.dorvovan.libpboc.callback.ReadCardAgainInfo;
import com.dorvovan.libpboc.fetchdata.FetchDataDeal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/*
 * EMV kernel callback function
 */
public class EmvL2 {

    /**
     * Created eagerly, but the listener, latch and result fields are static, so they are shared no
     * matter which reference is used.
     */
    private static EmvL2 mEmvL2 = new EmvL2();

    private EmvL2() {
    }

    public static EmvL2 getInstance() {
        return mEmvL2;
    }

    /**
     * Read by every jni* callback; while it is null, each callback returns "-1" at once without
     * prompting.
     */
    private static OnEmvL2Listener mOnEmvL2Listener;
    /**
     * Non-null only while a jni* method is waiting for a reply; the onSet* methods drop any reply
     * that arrives while it is null.
     */
    private static CountDownLatch latch = null;
    /**
     * Holds the reply text; each jni* method sets it to null before prompting and returns "-1" if
     * it is still null after the wait.
     */
    private static String result = "";

    //native define
    public native void delAllAid();

    public native void setAppId(String appId);

    public native void delAllCapk();

    public native int setCapk(byte[] capk, int outLen);

    public native int setAid(byte[] aid, int outLen);

    public native int delOneCapk(byte[] capk, int outLen);

    public native int delOneAid(byte[] aid, int outLen);

    public native int getAidNum();

    public native int getCapkNum();

    public native byte[] getIccReadTLV(byte[] tagList, boolean isSingleFlag);

    public native byte[][] readEcLog(boolean isSingleFlag, byte[] log);

    public native byte[][] readEcLoadLog(boolean isSingleFlag, byte[] log);

    public native byte[] secondAuthorize(byte[] pwd, int waitTime);

    public native void clearLog();

    /**
     * Private, so callers go through the public overload, which registers the listener first.
     */
    private native static int emvProcess(byte[] cardData, int cardDataLen, boolean flag);

    public native int getEmvContectLessMode();

    public native int setTerminalAttribute(byte[] attributeData, int outLen);

    public native int setIccConfigTLV(byte[] configData, byte[] drlParams, int outLen);

    public native int setDrl(DynamicReaderLimit[] drl);

    public native int getQPBOCErrCode();

    /**
     * Private for the same reason as emvProcess: the public overload sets the listener and
     * fetch-data handler before the kernel starts.
     */
    private native byte[] startEmv(byte[] emvData, int timeOut, boolean carOnFlag, byte[] respond);

    public native void emvDebugLog(boolean flag);

    //callback
    public int emvProcess(byte[] cardData, int cardDataLen, boolean flag, final OnEmvL2Listener onEmvL2Listener) {

        // Must come before the native call, because the kernel may call the jni* methods while
        // emvProcess is still running.
        mOnEmvL2Listener = onEmvL2Listener;
        return this.emvProcess(cardData, cardDataLen, flag);

    }

    public byte[] startEmv(byte[] emvData, int timeOut, boolean carOnFlag,  byte[] respond, EmvFetchDataHandler fetchDataHandler, final OnEmvL2Listener onEmvL2Listener) {

        // Replaces any listener from an earlier transaction before the kernel can issue callbacks.
        mOnEmvL2Listener = onEmvL2Listener;
        // Fetch IC-card-related data handler
        FetchDataDeal.getInstance().setEmvFetchDataHandler(fetchDataHandler);

        return this.startEmv(emvData, timeOut, carOnFlag, respond);

    }

    //callback
    public void onSetSelAppResponse(int index) {

        // Copied to a local so the null check and countDown act on the same latch, even if the
        // waiting method sets the field to null in between.
        CountDownLatch countDownLatch = latch;
        if (countDownLatch == null) {
            return;
        }
        // The index becomes a decimal string, for example 2 becomes "2", and jniSelApp returns it
        // to the kernel unchanged.
        result = String.valueOf(index);
        countDownLatch.countDown();
    }

    public void onSetRequestAmountResponse(String amount) {

        CountDownLatch countDownLatch = latch;
        if (countDownLatch == null) {
            return;
        }

        // Passed through unchanged; a null amount makes jniInputAmount return "-1".
        result = amount;
        countDownLatch.countDown();
    }

    public void onSetConfirmEcSwitchResponse(boolean isConfirm) {

        CountDownLatch countDownLatch = latch;
        if (countDownLatch == null) {
            return;
        }
        // Encoded as "1" for confirm and "-1" for reject, the same scheme the other yes/no replies
        // use.
        result = isConfirm ? "1" : "-1";
        countDownLatch.countDown();
    }

    public void onSetCertVerifyResponse(boolean isVerify) {

        CountDownLatch countDownLatch = latch;
        if (countDownLatch == null) {
            return;
        }
        result = isVerify ? "1" : "-1";
        countDownLatch.countDown();
    }

    public void onSetPinInputResponse(boolean isInput, boolean isBypass) {

        CountDownLatch countDownLatch = latch;
        if (countDownLatch == null) {
            return;
        }
        // If isInput is false, result stays null and jniInputPwd returns "-1"; otherwise bypass
        // gives "0" and an entered PIN gives "1".
        if (isInput) {
            result = isBypass ? "0" : "1";
        }
        countDownLatch.countDown();
    }

    public void onSetConfirmCardNoResponse(boolean isOK) {

        CountDownLatch countDownLatch = latch;
        if (countDownLatch == null) {
            return;
        }
        result = isOK ? "1" : "-1";
        countDownLatch.countDown();
    }

    public void onSetReadCardAgainResponse(boolean isOK) {

        CountDownLatch countDownLatch = latch;
        if (countDownLatch == null) {
            return;
        }
        result = isOK ? "1" : "-1";
        countDownLatch.countDown();
    }

    /**
     * Called by the kernel with one TLV byte array per candidate application; the listener gets
     * the parsed candidates and display names, and the reply is the chosen index as a string.
     */
    public String jniSelApp(boolean isFirstSelect, byte[][] selAppsData) {

        LogUtils.debug("call jniSelApp");

        // A null candidate array or a missing listener returns "-1" without prompting.
        if (selAppsData == null) {
            return "-1";
        }

        if (mOnEmvL2Listener == null) {
            return "-1";
        }

        List<CandidateAppInfo> candidateAppInfos = new ArrayList<CandidateAppInfo>();
        List<String> appNameList = new ArrayList<>();
        AppInfo appInfo = new AppInfo();
        appInfo.setIsFirstSelect(isFirstSelect);

        // Each entry is converted to hex and searched once per tag; a tag that is missing leaves
        // its field unset.
        for (byte[] bytes : selAppsData) {

            CandidateAppInfo candidateAppInfo = new CandidateAppInfo();

            // Application Identifier
            String tmp = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(bytes), "9f06");

            if (!TextUtils.isEmpty(tmp)) {
                candidateAppInfo.setAid(ByteUtils.hexString2ByteArray(tmp));
            }

            // Application Label
            tmp = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(bytes), "50");
            if (!TextUtils.isEmpty(tmp)) {
                candidateAppInfo.setAppLabel(ByteUtils.hexString2ByteArray(tmp));
            }

            // Application Preferred Name
            tmp = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(bytes), "9f12");
            if (!TextUtils.isEmpty(tmp)) {
                candidateAppInfo.setPreferName(ByteUtils.hexString2ByteArray(tmp));
            }

            // App priority flags
            tmp = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(bytes), "87");
            if (!TextUtils.isEmpty(tmp)) {
                // Only the first byte of the tag value is kept.
                candidateAppInfo.setPriority(ByteUtils.hexString2ByteArray(tmp)[0]);
            }

            // Preferred language
            tmp = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(bytes), "5f2d");
            if (!TextUtils.isEmpty(tmp)) {
                candidateAppInfo.setLangPrefer(ByteUtils.hexString2ByteArray(tmp));
            }

            // Issuer code table index
            tmp = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(bytes), "9f11");
            if (!TextUtils.isEmpty(tmp)) {
                // Only the first byte is kept; the display-name choice below compares it against
                // 0x01.
                candidateAppInfo.setIcti(ByteUtils.hexString2ByteArray(tmp)[0]);
            }

            candidateAppInfos.add(candidateAppInfo);

            // The preferred name is used only when it exists and the code table index equals 0x01;
            // otherwise the label, and failing that the AID bytes read as ASCII. Example: an entry
            // with 9f12 present, 9f11 = 02 and a label gets the label.
            tmp = candidateAppInfo.getPreferName() != null && candidateAppInfo.getIcti() == 0x01
                    ? ByteUtils.asciiByteArray2String(candidateAppInfo.getPreferName()) : candidateAppInfo.getAppLabel() != null
                    ? ByteUtils.asciiByteArray2String(candidateAppInfo.getAppLabel()) : ByteUtils.asciiByteArray2String(candidateAppInfo.getAid());

            appNameList.add(tmp);
        }

        appInfo.setAppNameList(appNameList);
        appInfo.setAppInfoList(candidateAppInfos);

        // Cleared before the latch exists, so a reply from an earlier prompt cannot be returned;
        // replies sent before the latch is set are dropped.
        result = null;
        latch = new CountDownLatch(1);
        // If the listener replies synchronously inside onSelApp, the latch is already at zero and
        // await returns at once.
        mOnEmvL2Listener.onSelApp(appInfo);

        try {
            // No timeout: the calling kernel thread blocks until a reply arrives. On interrupt,
            // the stack trace is printed and the method returns whatever result holds.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Cleared so replies that arrive after this point are ignored.
        latch = null;
        return (result == null) ? "-1" : ("" + result);
    }

    public String jniCerVerify(int idx, String cerNo) {

        LogUtils.debug("call jniCerVerify");

        // Six certificate-type names; idx indexes this array directly, so a value outside 0 to 5
        // throws ArrayIndexOutOfBoundsException.
        String certs[] = {"\u8eab\u4efd\u8bc1",
                "\u519b\u5b98\u8bc1", "\u62a4\u7167",
                "\u5165\u5883\u8bc1", "\u4e34\u65f6\u8eab\u4efd\u8bc1",
                "\u5176\u5b83"};

        if (mOnEmvL2Listener == null) {
            return "-1";
        }

        final CerInfo cerInfo = new CerInfo();
        // The name is taken from the table above, and the raw certificate number is passed
        // alongside it.
        cerInfo.setCerName(certs[idx]);
        cerInfo.setCerNo(cerNo);

        result = null;
        latch = new CountDownLatch(1);
        mOnEmvL2Listener.onCertVerify(cerInfo);

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        latch = null;
        return (result == null) ? "-1" : ("" + result);
    }

    /**
     * Forwards the amount, the PIN try count and the ICC encryption mode to the listener, then
     * waits for onSetPinInputResponse.
     */
    public String jniInputPwd(final String amount, final int pinTryCount, final int iccEncryptWay) {

        LogUtils.debug("call jniInputPwd");

        if (mOnEmvL2Listener == null) {
            return "-1";
        }

        InputPwdInfo inputPwdInfo = new InputPwdInfo();

        inputPwdInfo.setAmount(amount);
        inputPwdInfo.setPinTryCount(pinTryCount);
        inputPwdInfo.setIccEncryptWay(iccEncryptWay);

        result = null;
        latch = new CountDownLatch(1);

        mOnEmvL2Listener.onCardHolderInputPin(inputPwdInfo);

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        latch = null;

        // The reply is "1" for an entered PIN, "0" for a bypass, or "-1" when no input was given
        // or no reply was set.
        return result == null ? "-1" : ("" + result);
    }

    /**
     * The reply comes from onSetConfirmCardNoResponse: "1" when the card number is accepted, "-1"
     * otherwise.
     */
    public String jniConfirmCardNo(String cardNo) {

        LogUtils.debug("call jniConfirmCardNo");

        if (mOnEmvL2Listener == null) {
            return "-1";
        }

        ConfirmCardNoInfo confirmCardNoInfo = new ConfirmCardNoInfo();
        confirmCardNoInfo.setCardNo(cardNo);

        result = null;
        latch = new CountDownLatch(1);

        mOnEmvL2Listener.onConfirmCardNo(confirmCardNoInfo);

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        latch = null;
        return result == null ? "-1" : ("" + result);
    }

    /**
     * No data goes to the listener; the reply is the amount string given to
     * onSetRequestAmountResponse.
     */
    public String jniInputAmount() {

        LogUtils.debug("call jniInputAmount");

        if (mOnEmvL2Listener == null) {
            return "-1";
        }

        result = null;
        latch = new CountDownLatch(1);
        mOnEmvL2Listener.onRequestAmount();

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        latch = null;
        return result == null ? "-1" : ("" + result);
    }

    /**
     * The reply comes from onSetConfirmEcSwitchResponse: "1" to confirm, "-1" to decline.
     */
    public String jniConfirmEcSwitch() {

        LogUtils.debug("call jniConfirmEcSwitch");

        if (mOnEmvL2Listener == null) {
            return "-1";
        }

        result = null;
        latch = new CountDownLatch(1);
        mOnEmvL2Listener.onConfirmEcSwitch();

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        latch = null;
        return result == null ? "-1" : ("" + result);
    }

    /**
     * The kernel's mode byte is passed through unchanged, and the reply comes from
     * onSetReadCardAgainResponse.
     */
    public String jniReadCardAgain(byte mode) {

        LogUtils.debug("call jniReadCardAgain");

        if (mOnEmvL2Listener == null) {
            return "-1";
        }

        ReadCardAgainInfo readCardAgainInfo = new ReadCardAgainInfo();
        readCardAgainInfo.setMode(mode);

        result = null;
        latch = new CountDownLatch(1);

        mOnEmvL2Listener.onReadCardAgain(readCardAgainInfo);

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Cleared like the other prompts, so a reply that arrives after the wait has ended is
        // dropped.
        latch = null;
        return result == null ? "-1" : ("" + result);
    }

    /*
     * EMV kernel callbacks
     */
    public interface OnEmvL2Listener {

        /**
         * select application callback
         *
         * @param appInfo
         */
        void onSelApp(final AppInfo appInfo);

        /**
         * certificate verification callback
         *
         * @param cerInfo
         */
        void onCertVerify(final CerInfo cerInfo);

        /**
         * card holder input pin callback
         *
         * @param inputPwdInfo
         */
        void onCardHolderInputPin(final InputPwdInfo inputPwdInfo);

        /**
         * confirm card number callback
         *
         * @param confirmCardNoInfo
         */
        void onConfirmCardNo(final ConfirmCardNoInfo confirmCardNoInfo);

        /**
         * request amount callback
         */
        void onRequestAmount();

        /**
         * request confirm electronic cash callback
         */
        void onConfirmEcSwitch();

        /**
         * read card again callback
         *
         * @param readCardAgainInfo
         */
        void onReadCardAgain(final ReadCardAgainInfo readCardAgainInfo);

    }

    /*
     * ICC card commands / track information interface
     */
    public interface EmvFetchDataHandler {

        /**
         * ICC card commands interface
         *
         * @param hexStr
         * @return response data
         */
        byte[] sendApdu(byte[] hexStr);

        /**
         * Track information interface
         *
         * @return icc track data
         */
        byte[] fetchIcTrackInfo();
    }
}
