package com.dorvovan.libpboc;

/**
 * Return EMV business processes status and messages
 */
public class EmvResult {

    /**
     * Transaction failed
     */
    public final static int SDK_ERR = -1;
    /**
     * Success
     */
    public final static int SDK_OK = 1;
    /**
     * No CA public key for the card
     */
    public final static int SDK_ICCNoCapk = 215;
    /**
     * Transaction declined offline
     */
    public final static int SDK_TransOfflineDeclineErr = -220;


    /**
     * Payment system environment not found
     */
    public final static int SDK_PSENotFoundErr = -201;
    /**
     * Offline declined
     */
    public final static int SDK_OfflineDecline = -202;
    /**
     * Transaction completed, online approval.
     */
    public final static int SDK_TransOnlineApprove = 210;
    /**
     * Online declined
     */
    public final static int SDK_OnlineDecline = -203;
    /**
     * Online transaction prompt
     */
    public final static int SDK_OnlineWait = 203;
    /**
     * Offline approved
     */
    public final static int SDK_OfflineApprove = 201;
    /**
     * ICC data format error
     */
    public final static int SDK_IccDataFormatErr = -204;
    /**
     * Online approved
     */
    public final static int SDK_OnlineApprove = 202;
    /**
     * Transaction terminated
     */
    public final static int SDK_TransTerminateErr = -221;
    /**
     * Random number to be shown
     */
    public final static int SDK_ShowRandNum = 205;
    /**
     * ICC command error
     */
    public final static int SDK_IccCommandErr = -205;
    /**
     * Log to be displayed
     */
    public final static int SDK_DispLog = 208;
    /**
     * ICC returned an error
     */
    public final static int SDK_IccReturnErr = -206;
    /**
     * User selection required
     */
    public final static int SDK_UserSelect = 204;
    /**
     * Transaction not accepted
     */
    public final static int SDK_TransNotAcceptErr = -222;
    /**
     * Not accepted
     */
    public final static int SDK_NotAcceptErr = -209;
    /**
     * No application selected
     */
    public final static int SDK_NoAppSelErr = -207;
    /**
     * Referral needed
     */
    public final static int SDK_NeedRefer = 206;
    /**
     * ICC easy flow
     */
    public final static int SDK_IccEasyFlow = 212;
    /**
     * Transaction declined online
     */
    public final static int SDK_TransOnlineDeclineErr = -219;
    /**
     * Read electronic cash balance
     */
    public final static int SDK_ReadECBalance = 213;
    /**
     * No transaction log in the card
     */
    public final static int SDK_NoLogErr = -217;
    /**
     * Electronic cash balance insufficient
     */
    public final static int SDK_EcLackBalanceErr = -230;
    /**
     * Need to reverse
     */
    public final static int SDK_NeedReversal = 207;
    /**
     * Application blocked
     */
    public final static int SDK_AppBlockErr = -214;
    /**
     * Card is locked
     */
    public final static int SDK_CardBlockErr = -211;
    /**
     * Transaction approved offline
     */
    public final static int SDK_TransOfflineApprove = 211;
    /**
     * Application selection to be tried again
     */
    public final static int SDK_AppSelectTryAgainErr = -216;
    /**
     * Script 72 timed out
     */
    public final static int SDK_Script72TimeOut = -235;
    /**
     * app not yet effective
     */
    public final static int SDK_AppEffectErr = -224;
    /**
     * app expired
     */
    public final static int SDK_AppExpiredErr = -225;
    /**
     * Application timeout
     */
    public final static int SDK_AppTimeOutErr = -212;
    /**
     * Fixed AID absent
     */
    public final static int SDK_FixedAidAbsentErr = -228;
    /**
     * PBOC must be used
     */
    public final static int SDK_UsePbocErr = -223;

    /**
     * DDA card authentication failed
     */
    public final static int SDK_QpbocDDAAuthFail = -231;
    /**
     * Did not find card
     */
    public final static int SDK_QpbocNoCard = -232;
    /**
     * Magnetic stripe card required
     */
    public final static int SDK_NeedMagCardErr = -213;
    /**
     * ICC data redundant
     */
    public final static int SDK_IccDataRedundErr = -208;
    /**
     * Transaction cancelled
     */
    public final static int SDK_CancelTransErr = -210;
    /**
     * EC not support
     */
    public final static int SDK_ECNotSupportErr = -226;
    /**
     * Transaction completed with ARPC error
     */
    public final static int SDK_TransOK_ARPCErr = 214;
    /**
     * CDA format is wrong.
     */
    public final static int SDK_CDAFormatErr = -218;
    /**
     * qPBOC authentication not performed
     */
    public final static int SDK_QpbocAuthNoPerformed = -234;
    /**
     * Initiated application not accepted
     */
    public final static int SDK_InitAppNotAcceptErr = -215;
    /**
     * qPBOC failed to read the last log
     */
    public final static int SDK_QpbocReadLastLogErr = -229;
    /**
     * Electronic cash load error
     */
    public final static int SDK_ECLoadErr = -227;
    /**
     * Contactless More than one card in sense area
     */
    public final static int SDK_QpbocMoreCards = -233;
    /**
     * Use to prompt Transaction log is successfully read
     */
    public final static int SDK_ReadLogEnd = 209;
    /**
     * Raw result bytes from the kernel, held by reference without a copy. The SDK_* codes above
     * follow one sign rule: positive values report success or a step in progress (SDK_OK 1, the
     * 201 to 215 range), and negative values report failure (SDK_ERR -1, the -201 to -235 range).
     * Code that branches on a result should compare against these named constants, not the sign
     * alone, because SDK_ICCNoCapk 215 is positive.
     */
    private byte[] response;
    /**
     * Set by the caller and never derived from response. Its default is false, so contact flow is
     * assumed unless setQpboc(true) is called.
     */
    private boolean isQpboc;

    /**
     * Constructor function
     *
     * @param response EMV result bytes to be returned.
     */

    public EmvResult(byte[] response) {
        this.response = response;
    }

    /**
     * Get EMV business processes result information.
     *
     * @return EMV result bytes to be returned.
     */
    public byte[] getResponse() {
        return response;
    }

    /**
     * Set EMV business processes result information.
     *
     * @param response EMV result bytes to be returned.
     */
    public void setResponse(byte[] response) {
        // Replaces the stored array by reference. Later changes to the passed array are visible
        // through getResponse.
        this.response = response;
    }

    /**
     * Check whether the current is contactless card.
     *
     * @return
     */
    public boolean isQpboc() {
        return isQpboc;
    }

    /**
     * Configure whether it's contactless card.
     *
     * @param qpboc
     */
    public void setQpboc(boolean qpboc) {
        isQpboc = qpboc;
    }
}
