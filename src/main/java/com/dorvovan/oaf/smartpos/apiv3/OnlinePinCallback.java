/*
 * Turns the end of a PIN entry into a listener result. On success it reads the PIN key entry from
 * the key store and builds a PAN block from the supplied card data. It then asks the Ddi layer for
 * an encrypted PIN block, choosing the call from the inner-key flag and algorithm mode. Every path
 * cancels Ddi PIN input before it notifies the listener.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.pinpad.AlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.OnPinPadInputListener;
import com.dorvovan.oaf.smartpos.apiv3.keystore.KeyRecordStore;
import com.dorvovan.oaf.smartpos.apiv3.keystore.entry.KeyEntry;
import com.xinguodu.ddiinterface.Ddi;

/**
 * Internal adapter that routes PinCallback events back to an OnPinPadInputListener.
 *
 * On a successful entry the firmware encrypts the PIN into a PIN block:
 * <ul>
 *   <li>DES / SM4: looks up the PIN key, takes 12 PAN digits (without the
 *       check digit), calls Ddi.ddi_innerkey_get_pinblock_encrypt
 *       (or ddi_pin_getonlinepinblock when inner keys are not used)</li>
 *   <li>DUKPT: maps the key index to a Ddi DUKPT group/index (below 10 →
 *       group 0, otherwise group 1 with index - 10), takes the PAN digits,
 *       opens the DUKPT module, calls ddi_dukpt_get_pin, closes it</li>
 * </ul>
 */
class OnlinePinCallback implements PinPadHelper.PinCallback {
    private final PinPadHelper helper;
    private final int keyIndex;
    private final byte[] panBlock;
    private final OnPinPadInputListener listener;

    OnlinePinCallback(PinPadHelper helper, int keyIndex, byte[] panBlock, OnPinPadInputListener listener) {
        this.helper = helper;
        this.keyIndex = keyIndex;
        this.panBlock = panBlock;
        this.listener = listener;
    }

    /** {@inheritDoc} */
    @Override
    public void onResult(int result) {
        // Stays -1 unless a Ddi call assigns it, for example without inner keys in SM4 mode, where
        // no switch case matches. The listener then gets -7999.
        int resultCode = -1;

        if (result == 0) {
            int keyIdx;
            byte[] pinBlock = new byte[8];
            // The store is closed straight after the lookup, because only the entry's index is
            // used afterwards.
            KeyRecordStore store = new KeyRecordStore();
            KeyEntry key = store.findKeyEntry(keyIndex);
            store.close();

            // DUKPT may continue without a stored entry. keyIdx then falls back to 0, which the
            // DUKPT call does not use.
            if (key == null && !AlgorithmModeEnum.DUKPT.equals(PinPadHelper.getAlgorithmMode(helper))) {
                LogUtils.error("没有tpk密钥");
            } else {
                if (key != null) {
                    keyIdx = key.getIndex();
                    LogUtils.debug("tpkIdx {}", keyIdx);
                } else {
                    keyIdx = 0;
                }
                byte[] pan = new byte[8];
                if (panBlock != null) {
                    LogUtils.debug("panBlock {}", ByteUtils.byteArray2HexString(panBlock));
                    String panAscii = ByteUtils.asciiByteArray2String(panBlock);
                    // This takes the 12 characters that end one before the last, dropping the
                    // check digit, and parses them as hex. The data needs at least 13 characters.
                    // For "4761739001010119" the result is "173900101011", which gives bytes 17 39
                    // 00 10 10 11.
                    byte[] panDigits = ByteUtils.hexString2ByteArray(panAscii.substring(panAscii.length() - 13, panAscii.length() - 1));
                    // Writing to offset 2 leaves the first two bytes zero, giving the 8-byte block
                    // 0000173900101011. When panBlock is null the block stays all zeros.
                    System.arraycopy(panDigits, 0, pan, 2, 6);
                    LogUtils.debug("pan {}", ByteUtils.byteArray2HexString(pan));
                }
                if (!PinPadHelper.isInnerKey(helper)) {
                    switch (PinPadHelper.getAlgorithmMode(helper)) {
                        case DES:
                            resultCode = Ddi.ddi_pin_getonlinepinblock(0, keyIdx, 8, pan, pinBlock);
                            break;
                    }
                } else {
                    int[] rcRef = new int[1];
                    Ddi.ddi_innerkey_open();
                    switch (PinPadHelper.getAlgorithmMode(helper)) {
                        case DUKPT: {
                            int dukptIndex;
                            int groupIndex;
                            // The group comes from the constructor's keyIndex, not the store
                            // entry. For example, keyIndex 12 gives group 1, index 2.
                            if (keyIndex < 10) {
                                groupIndex = 0;
                                dukptIndex = keyIndex;
                            } else {
                                groupIndex = 1;
                                dukptIndex = keyIndex - 10;
                            }
                            byte[] pan6 = new byte[6];
                            if (panBlock != null) {
                                LogUtils.debug("panBlock {}", ByteUtils.byteArray2HexString(panBlock));
                                String panAscii = ByteUtils.asciiByteArray2String(panBlock);
                                byte[] panDigits = ByteUtils.hexString2ByteArray(panAscii.substring(panAscii.length() - 13, panAscii.length() - 1));
                                // DUKPT takes only the six PAN bytes, without the two leading zero
                                // bytes.
                                System.arraycopy(panDigits, 0, pan6, 0, 6);
                                LogUtils.debug("pan {}", ByteUtils.byteArray2HexString(pan6));
                            }
                            // The DUKPT module is opened and closed around this single call,
                            // inside the open inner-key session.
                            Ddi.ddi_dukpt_open();
                            resultCode = Ddi.ddi_dukpt_get_pin((byte) groupIndex, dukptIndex, 0, pan6, pinBlock);
                            Ddi.ddi_dukpt_close();
                            break;
                        }
                        case DES:
                            resultCode = Ddi.ddi_innerkey_get_pinblock_encrypt((byte) 0, keyIdx, (byte) 0, null, 8, pan, rcRef, pinBlock);
                            break;
                        case SM4: {
                            byte[] sm4In = new byte[16];
                            // SM4 works on 16-byte blocks. The PAN block fills the second half of
                            // the input after 8 zero bytes, and a successful result delivers 16
                            // bytes instead of 8.
                            pinBlock = new byte[16];
                            System.arraycopy(pan, 0, sm4In, 8, 8);
                            resultCode = Ddi.ddi_innerkey_get_pinblock_encrypt((byte) 3, keyIdx, (byte) 0, null, 16, sm4In, rcRef, pinBlock);
                            break;
                        }
                    }
                    Ddi.ddi_innerkey_close();
                }
                LogUtils.debug("ddi_pin_getonlinepinblock return {}", resultCode);
                LogUtils.debug("pinblock {}", ByteUtils.byteArray2HexString(pinBlock));
            }
            // Input is cancelled before the listener is notified, including when the key is
            // missing.
            Ddi.ddi_pin_input_cancel();

            if (resultCode == 0) {
                listener.onInputResult(0, pinBlock);
            } else {
                // Any non-zero Ddi result is reported as -7999 with a zero block, not as the Ddi
                // code itself.
                listener.onInputResult(-7999, new byte[8]);
            }
        } else {
            Ddi.ddi_pin_input_cancel();
            // Non-zero results from the input task pass through unchanged, with no encryption
            // attempted.
            listener.onInputResult(result, new byte[8]);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onKey(byte key) {
        listener.onSendKey(key);
    }
}
