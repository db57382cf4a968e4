/*
 * Implements the PinPad interface on top of the native Ddi calls. It injects master, work, plain
 * and DUKPT keys, runs DES, SM4 and DUKPT operations with them, builds several MAC variants, and
 * drives text and PIN entry sessions. Two fields steer almost every call. newInterfaceSupported is
 * fixed at construction from the firmware check and picks between the older innerkey calls, whose
 * slot numbers come from KeyUtils.getRealIndex, and the newer calls that use indexes directly;
 * algorithmMode picks the DES, SM4 or DUKPT branch. KeyRecordStore maps a caller's master key
 * index to its device slot and to the four work key slots written under it, so a master key must
 * be written before its work keys and before any work key operation. Input sessions run as Timer
 * tasks that poll every 200 ms; a non-null inputTimer marks a running session, and the task itself
 * reports the result and then stops the session.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.pinpad.AlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.CalcModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.DesAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.DesKeyModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.DukptKeyModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.DukptKeyTypeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.InputModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.MacAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.OnPinPadInputListener;
import com.dorvovan.oaf.apiv3.device.pinpad.PinAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.PinKeyboardClearModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.PinKeyboardModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPadTypeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadLayoutEntity;
import com.dorvovan.oaf.apiv3.device.pinpad.WorkKeyTypeEnum;
import com.dorvovan.oaf.smartpos.apiv3.keystore.KeyRecordStore;
import com.dorvovan.oaf.smartpos.apiv3.keystore.entry.KeyEntry;
import com.dorvovan.oaf.smartpos.apiv3.keystore.entry.PlainKeyEntry;
import com.xinguodu.ddiinterface.Ddi;
import com.xinguodu.ddiinterface.struct.StrHkey;
import com.xinguodu.pincontrol.PinControl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most methods catch Exception, NoSuchMethodError and UnsatisfiedLinkError and turn them into -1,
 * null or false, and most wrap each group of native calls in the matching open and close call. The
 * key writers mostly share one set of return codes: -2 for missing or malformed input, -7002 for
 * an index at or above KeyUtils.MAX_PIN_LENGTH, -7008 for a bad length, -7001 when a required
 * master key record is absent, and -1 when the device call fails.
 */
class PinPadImpl implements PinPad {

    final private String tag = "PinPadService";

    /**
     * Non-null while a text or PIN session runs. isInputting reads only this field, and
     * closeKeyInput and stopPinInput cancel the timer and set the field back to null.
     */
    private Timer inputTimer;
    /**
     * Set by startPinInput and cleared by stopPinInput. cancelInput can only end a PIN session
     * through it, because text sessions never set it.
     */
    private InputCallback callback;
    /**
     * Set to true by setPinpadLayout once a custom layout and its random data are both accepted.
     * While true, startPinInput uses the Ddi polling task instead of PinControl, and stopPinInput
     * leaves device PIN mode and resets it to false.
     */
    private boolean pinModeActive;
    /**
     * Holds the loader from the latest loadKeyByCom so that cancelLoadKey can reach it.
     */
    private SerialKeyLoader keyLoader;
    /**
     * Assigned only in setupPinInput, on the path where isNotG870Model is true and no custom
     * layout is active. The event task on that path and stopPinInput use it under the same
     * condition.
     */
    private PinControl pinControl = null;
    /**
     * FIXED maps to random mode 1 on the device and any other value to 0. It is applied by
     * setPinKeyboardMode and again at every PIN session start.
     */
    private PinKeyboardModeEnum keyboardMode;
    /**
     * Holds the keys of the current session. openKeyInput and setupPinInput replace it, so each
     * session starts empty.
     */
    private KeyBuffer keyBuffer;
    /**
     * Read by both PIN tasks. BACKSPACE removes one key; any other value, null included, empties
     * the whole buffer.
     */
    private PinKeyboardClearModeEnum clearMode;
    /**
     * Taken once from KeyUtils.isNewFirmware. When false, the code uses the older innerkey calls
     * with slots from getRealIndex and refuses SM4 and DUKPT work; when true, it uses caller
     * indexes as slots and allows SM4 and DUKPT.
     */
    private boolean newInterfaceSupported = false;
    private AlgorithmModeEnum algorithmMode = AlgorithmModeEnum.DES;
    /**
     * Created lazily by getBuffer and then reused for the life of this object.
     */
    private PinPadHelper.PinBuffer pinBuffer;

    PinPadImpl() {
        // The flag is read only here and never updated, so every later branch follows the firmware
        // seen at construction.
        newInterfaceSupported = KeyUtils.isNewFirmware();
        LogUtils.debug("{}", newInterfaceSupported ? "supportNewInterface" : "not supportNewInterface");
        LogUtils.debug("max mKey idx {}", KeyUtils.MAX_PIN_LENGTH);
    }

    /**
     * Restores the default session settings only. pinPadType is ignored, no key or device state is
     * touched, and a running input is not stopped. The random keyboard mode is only stored and
     * reaches the device at the next setupPinInput. The method always returns 0.
     */
    @Override
    public int initPinPad(PinPadTypeEnum pinPadType) {
        this.pinModeActive = false;
        this.keyboardMode = PinKeyboardModeEnum.RANDOM;
        this.clearMode = PinKeyboardClearModeEnum.CLEAR;
        this.algorithmMode = AlgorithmModeEnum.DES;
        return 0;
    }

    /**
     * Maps the algorithm mode and key length to the algorithm code that the innerkey update calls
     * take. DES gives 0 for an 8-byte key, 1 for 16 bytes and 2 for any other length, so a 24-byte
     * key gives 2. SM4 gives 3 whatever the length, and DUKPT falls to the default and gives 0.
     */
    private byte toAlgorithmCode(AlgorithmModeEnum algMode, int num) {
        byte algType = (byte) 0;

        switch (algMode) {
            case DES:
                algType = (num == 8) ? (byte) 0 : (num == 16) ? (byte) 1 : (byte) 2;
                break;
            case SM4:
                algType = (byte) 3;
                break;
            default:
                break;
        }
        return algType;
    }

    /**
     * Writes a plaintext master key and records its slot. The checks run in this order: null or
     * empty data gives -2; an index at or above KeyUtils.MAX_PIN_LENGTH gives -7002; a length that
     * exceeds the array, is under 8, or is not a multiple of 8 gives -7008, so 12 fails and 16
     * passes. The KeyEntry is saved only after the device reports success, so a failed write never
     * adds a record.
     */
    @Override
    public int writeMKey(int mKeyIdx, byte[] keyData, int len) {
        LogUtils.debug("writeMKey mKeyIdx {},keyDataLen {}", mKeyIdx, len);
        if (keyData == null || keyData.length == 0) return -2;
        try {
            if (mKeyIdx >= KeyUtils.MAX_PIN_LENGTH) {
                return -7002;
            }

            if (len > keyData.length || len < 8 || (len % 8) > 0)
                return -7008;
            // 旧接口：自行记录密钥索引
            if (!newInterfaceSupported) {
                // Older firmware has no SM4 master key path, so SM4 mode is refused with -1 before
                // any device call.
                if(algorithmMode == AlgorithmModeEnum.SM4){
                    return -1;
                }
                // The slot comes from getRealIndex with area 0 and a length flag of 0 for an
                // 8-byte key or 1 for anything longer. The same caller index can therefore land in
                // different slots for different key lengths, and the record keeps the slot
                // actually used.
                int mKeyRealIdx = KeyUtils.getRealIndex(0, (len == 8) ? 0 : 1, mKeyIdx);
                Ddi.ddi_innerkey_open();
                LogUtils.debug("writeMKey mKeyIdex {} mKeyRealIdx {}", mKeyIdx, mKeyRealIdx);
                int ret = Ddi.ddi_innerkey_inject(0, mKeyRealIdx, keyData);
                Ddi.ddi_innerkey_close();
                if (ret == 0) {
                    KeyRecordStore keyRecordStore = new KeyRecordStore();
                    KeyEntry keyEntry = new KeyEntry(mKeyIdx, mKeyRealIdx, 0);
                    keyRecordStore.saveKeyEntry(keyEntry);
                    keyRecordStore.close();
                    return 0;
                } else {
                    return -1;
                }
            } else {
                // On newer firmware the caller's index is itself the device slot, and
                // toAlgorithmCode derives the algorithm code from algorithmMode and len.
                Ddi.ddi_innerkey_open();
                int ret = Ddi.ddi_innerkey_update_mk(toAlgorithmCode(algorithmMode, len), mKeyIdx, keyData, len);
                Ddi.ddi_innerkey_close();
                if (ret == 0) {
                    KeyRecordStore keyRecordStore = new KeyRecordStore();
                    KeyEntry keyEntry = new KeyEntry(mKeyIdx, mKeyIdx, 0);
                    keyRecordStore.saveKeyEntry(keyEntry);
                    keyRecordStore.close();
                    return 0;
                } else {
                    return -1;
                }
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Writes a master key that arrives encrypted under another stored master key, decMKeyIdx. Both
     * indexes are range-checked first. Unlike the plain overload, a length under 8 or not a
     * multiple of 8 gives -2 here, while a length beyond the array gives -7008. A missing record
     * for decMKeyIdx gives -7001. Once opened, the record store stays open through the device work
     * and is closed on every normal return.
     */
    @Override
    public int writeMKey(int mKeyIdx, byte[] keyData, int keyDataLen, int decMKeyIdx) {
        try {
            if (mKeyIdx >= KeyUtils.MAX_PIN_LENGTH || decMKeyIdx >= KeyUtils.MAX_PIN_LENGTH) {
                return -7002;
            }
            if (keyData != null && keyData.length != 0 && (keyDataLen >= 8 && (keyDataLen % 8) <= 0)) {
                if (keyDataLen > keyData.length) {
                    return -7008;
                }

                LogUtils.debug("writeMKey keyDataLen {}", keyDataLen);
                KeyRecordStore keyRecordStore = new KeyRecordStore();
                KeyEntry decKeyEntry = keyRecordStore.findKeyEntry(decMKeyIdx);
                if (decKeyEntry == null) {
                    keyRecordStore.close();
                    return -7001;
                }
                if (!newInterfaceSupported) {
                    if(algorithmMode == AlgorithmModeEnum.SM4){
                        keyRecordStore.close();
                        return -1;
                    }
                    byte[] outData = new byte[keyDataLen];
                    // This is the getRealIndex length flag: 0 for an 8-byte key, 1 for anything
                    // longer.
                    int mke_len = (keyDataLen == 8) ? 0 : 1;
                    LogUtils.debug("writeMKey decMKeyIdx {} decMKeyRealIdx {}", decMKeyIdx, decKeyEntry.getRealMKeyIdx());
                    Ddi.ddi_innerkey_open();
                    // The decrypt uses the stored slot of decMKeyIdx and passes 1 as the first
                    // argument only when that record's key type is 1. On success,
                    // ddi_innerkey_ioctl_tkey_inject with area 0 places the key in the newly
                    // computed slot, and only then is the record saved.
                    int ret = Ddi.ddi_innerkey_decrypt((decKeyEntry.getMKeyType() == 1) ? 1 : 0, decKeyEntry.getRealMKeyIdx(), keyDataLen, keyData, outData);
                    if (ret == 0) { // 加载明文密钥
                        int mKeyRealIdx = KeyUtils.getRealIndex(0, mke_len, mKeyIdx);
                        LogUtils.debug("writeMKey mKeyRealIdx {}", mKeyRealIdx);
                        ret = Ddi.ddi_innerkey_ioctl_tkey_inject(0, mKeyRealIdx); // 写入主密钥区
                        if (ret == 0) {
                            KeyEntry keyEntry = new KeyEntry(mKeyIdx, mKeyRealIdx, 0);
                            keyRecordStore.saveKeyEntry(keyEntry);
                        }
                    }
                    Ddi.ddi_innerkey_close();
                    keyRecordStore.close();
                    if (ret == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else {
                    // The output buffer has the key's length, as in the older firmware path.
                    byte[] outData = new byte[keyDataLen];
                    int[] outLen = new int[1];
                    Ddi.ddi_innerkey_open();
                    int ret = -1;
                    // Newer firmware decrypts straight into slot mKeyIdx, using the source key's
                    // stored slot. DES and SM4 need different native calls. DUKPT or any other
                    // mode leaves ret at -1, so the method returns -1 without saving a record.
                    switch (algorithmMode) {
                        case DES:
                            ret = Ddi.ddi_innerkey_des_decrypt(0, decKeyEntry.getRealMKeyIdx(), mKeyIdx, 0, null, keyData, keyDataLen, outData);
                            break;
                        case SM4:
                            ret = Ddi.ddi_innerkey_nes_sm4_decrypt(0, decKeyEntry.getRealMKeyIdx(), mKeyIdx, (byte) 0, null, keyData, keyDataLen, outData, outLen);
                            break;
                        default:
                            break;
                    }
                    if (ret == 0) {
                        KeyEntry keyEntry = new KeyEntry(mKeyIdx, mKeyIdx, 0);
                        keyRecordStore.saveKeyEntry(keyEntry);
                    }
                    keyRecordStore.close();
                    Ddi.ddi_innerkey_close();
                    if (ret == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            } else {
                return -2;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Writes a master key encrypted under the transport key at tekIdx. It works only on newer
     * firmware; older firmware returns -1 before any argument is checked. mKeyIdx and tekIdx are
     * narrowed to byte for the native call. The length rules match the decMKeyIdx overload: a bad
     * shape gives -2 and a length beyond the array gives -7008. On success a record whose slot
     * equals mKeyIdx is saved.
     */
    @Override
    public int writeMkeyByTek(int mKeyIdx, byte[] keyData, int keyDataLen, int tekIdx) {
        try {
            if (!newInterfaceSupported) return -1;
            // tekIdx is accepted only up to 9. Negative values are not rejected here.
            if (mKeyIdx >= KeyUtils.MAX_PIN_LENGTH || tekIdx > 9) {
                return -7002;
            }
            if (keyData != null && keyData.length != 0 && keyDataLen >= 8 && (keyDataLen % 8) <= 0) {
                if (keyDataLen > keyData.length) {
                    return -7008;
                }
                Ddi.ddi_innerkey_open();
                // toAlgorithmCode receives keyDataLen, so under DES an encrypted 16-byte key gives
                // code 1 and an 8-byte key gives 0.
                int ret = Ddi.ddi_innerkey_update_mk_cipher(toAlgorithmCode(algorithmMode, keyDataLen), (byte) tekIdx, (byte) mKeyIdx, (byte) 0
                        , null, keyData, keyDataLen, (byte) 0
                        , new byte[keyDataLen]);
                Ddi.ddi_innerkey_close();
                if (ret == 0) {
                    KeyRecordStore keyRecordStore = new KeyRecordStore();
                    KeyEntry keyEntry = new KeyEntry(mKeyIdx, mKeyIdx, 0);
                    keyRecordStore.saveKeyEntry(keyEntry);
                    keyRecordStore.close();
                    return 0;
                } else {
                    return -1;
                }
            } else {
                return -2;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Receives keys through the serial loader and maps its result: 0 stays 0, -2 becomes -3, -3
     * becomes -7004, and anything else becomes -1. baudRate is not forwarded; receiveKey gets 0
     * and the timeout. The loader stays in keyLoader after the call, which is how cancelLoadKey
     * reaches it.
     */
    @Override
    public int loadKeyByCom(int baudRate, int timeOut) {
        try {
            keyLoader = new SerialKeyLoader();

            int ret = keyLoader.receiveKey(0, timeOut);

            if (ret == 0) {
                return 0;
            } else if (ret == -2) {
                return -3;
            } else if (ret == -3) {
                return -7004;
            } else {
                return -1;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Cancels the loader from the latest loadKeyByCom and drops the reference, so a second call
     * does nothing.
     */
    @Override
    public void cancelLoadKey() {
        if (keyLoader != null) {
            keyLoader.cancel();
            keyLoader = null;
        }
    }

    /**
     * Writes a work key encrypted under master key mKeyIdx. Here the data shape is checked first
     * (-2), then the length against the array (-7008), then the index (-7002), then the master
     * record (-7001). Each master index owns four consecutive work slots starting at mKeyIdx * 4:
     * MACKEY at +0, PINKEY at +1, TDKEY at +2, and any other type at +3. The chosen slot is stored
     * in the master's KeyEntry, which is saved only on device success; every later work key lookup
     * reads the slot from there.
     */
    @Override
    public int writeWKey(int mKeyIdx, WorkKeyTypeEnum keyType, byte[] keyData, int keyDataLen) {
        try {
            if (keyData == null || keyData.length == 0 || (keyDataLen < 8 || (keyDataLen % 8) > 0)) {
                return -2;
            }

            if (keyDataLen > keyData.length) {
                return -7008;
            }
            if (mKeyIdx >= KeyUtils.MAX_PIN_LENGTH) {
                return -7002;
            }

            LogUtils.debug("writeWKey keyDataLen {},keyType {}", keyDataLen, keyType);
            KeyRecordStore keyRecordStore = new KeyRecordStore();
            KeyEntry keyEntry = keyRecordStore.findKeyEntry(mKeyIdx);
            if (keyEntry == null) {
                keyRecordStore.close();
                return -7001;
            }
            LogUtils.debug("writeWKey mKeyIdx {} realmKeyIdx {}", mKeyIdx, keyEntry.getRealMKeyIdx());

            if (!newInterfaceSupported) {
                if(algorithmMode == AlgorithmModeEnum.SM4){
                    keyRecordStore.close();
                    return -1;
                }
                byte[] outData = new byte[keyDataLen];
                Ddi.ddi_innerkey_open();
                // Older firmware first decrypts the incoming key with the master's slot. The first
                // argument is 1 only when the master record's key type is 1.
                int ret = Ddi.ddi_innerkey_decrypt((keyEntry.getMKeyType() == 1) ? 1 : 0, keyEntry.getRealMKeyIdx(), keyDataLen, keyData, outData);

                if (ret == 0) { // 加载明文密钥
                    int wke_len = (keyDataLen == 8) ? 0 : 1;

                    int wKeyRealIdx;

                    // Older firmware passes the base mKeyIdx * 4 through getRealIndex with area 1
                    // and the length flag, then adds the per-type offset. For example, mKeyIdx 2
                    // with a PINKEY gives getRealIndex(1, flag, 8) + 1.
                    wKeyRealIdx = KeyUtils.getRealIndex(1, wke_len, mKeyIdx * 4);

                    if (keyType == WorkKeyTypeEnum.MACKEY) {
                        wKeyRealIdx += 0;
                        keyEntry.setTakIdx(wKeyRealIdx);
                        LogUtils.debug("wKey is tak,idx {}", wKeyRealIdx);
                    } else if (keyType == WorkKeyTypeEnum.PINKEY) {
                        wKeyRealIdx += 1;
                        keyEntry.setTpkIdx(wKeyRealIdx);
                        LogUtils.debug("wKey is tpk,idx {}", wKeyRealIdx);
                    } else if (keyType == WorkKeyTypeEnum.TDKEY) {
                        wKeyRealIdx += 2;
                        keyEntry.setTdkIdx(wKeyRealIdx);
                        LogUtils.debug("wKey is tdk,idx {}", wKeyRealIdx);
                    } else {
                        wKeyRealIdx += 3;
                        keyEntry.setTekIdx(wKeyRealIdx);
                        LogUtils.debug("wKey is tek,idx {}", wKeyRealIdx);
                    }
                    LogUtils.debug("loadWKey realwKeyIdx {}", wKeyRealIdx);
                    // 主密钥类型为1时直接注入解密后的密钥，否则注入临时密钥
                    if (keyEntry.getMKeyType() == 1) {
                        ret = Ddi.ddi_innerkey_inject(1, wKeyRealIdx, outData);
                    } else {
                        ret = Ddi.ddi_innerkey_ioctl_tkey_inject(1, wKeyRealIdx);
                    }
                    if (ret == 0) {
                        keyRecordStore.saveKeyEntry(keyEntry);
                    }
                }
                Ddi.ddi_innerkey_close();
                keyRecordStore.close();
                if (ret == 0) {
                    return 0;
                } else {
                    return -1;
                }
            } else {
                Ddi.ddi_innerkey_open();
                // Newer firmware uses the slot arithmetic directly: mKeyIdx 2 gives slot 9 for a
                // PINKEY and slot 10 for a TDKEY.
                int wKeyRealIdx = mKeyIdx * 4;
                if (keyType == WorkKeyTypeEnum.MACKEY) {
                    wKeyRealIdx += 0;
                    keyEntry.setTakIdx(wKeyRealIdx);
                    LogUtils.debug("wKey is tak,idx {}", wKeyRealIdx);
                } else if (keyType == WorkKeyTypeEnum.PINKEY) {
                    wKeyRealIdx += 1;
                    keyEntry.setTpkIdx(wKeyRealIdx);
                    LogUtils.debug("wKey is tpk,idx {}", wKeyRealIdx);
                } else if (keyType == WorkKeyTypeEnum.TDKEY) {
                    wKeyRealIdx += 2;
                    keyEntry.setTdkIdx(wKeyRealIdx);
                    LogUtils.debug("wKey is tdk,idx {}", wKeyRealIdx);
                } else {
                    wKeyRealIdx += 3;
                    keyEntry.setTekIdx(wKeyRealIdx);
                    LogUtils.debug("wKey is tek,idx {}", wKeyRealIdx);
                }
                byte[] keyOutData = new byte[16];
                // The device decrypts the key under the master's stored slot and stores it at
                // wKeyRealIdx. The algorithm code follows keyDataLen, so under DES an 8-byte key
                // gives 0 and a 16-byte key gives 1.
                int ret = Ddi.ddi_innerkey_update_wk(toAlgorithmCode(algorithmMode, keyDataLen), keyEntry.getRealMKeyIdx(), wKeyRealIdx, 0, null, keyData, keyDataLen, keyOutData, 16);
                Ddi.ddi_innerkey_close();
                if (ret == 0) {
                    keyRecordStore.saveKeyEntry(keyEntry);
                    keyRecordStore.close();
                } else {
                    keyRecordStore.close();
                    return -1;
                }
                return 0;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Stores a plaintext key in area 1 for later desByPlainKey calls. Here the index is checked
     * before the data, and the same length rules as writeMKey apply. The path does not depend on
     * the firmware flag or on algorithmMode. The slot is getRealIndex(1, flag, idx) shifted up by
     * 80, with flag 0 for an 8-byte key and 1 otherwise. A PlainKeyEntry holding the caller index
     * and that slot is saved only after the inject succeeds.
     */
    @Override
    public int writePlainKey(int idx, byte[] plainKey, int keyLen) {
        try {
            if (idx >= KeyUtils.MAX_PIN_LENGTH) {
                return -7002;
            }
            if (plainKey == null || plainKey.length == 0) {
                return -2;
            }

            if (keyLen > plainKey.length) {
                return -7008;
            }
            if (keyLen > plainKey.length || keyLen < 8 || (keyLen % 8) > 0) {
                return -7008;
            }
            int wKeyRealIdx = KeyUtils.getRealIndex(1, (keyLen == 8) ? 0 : 1, idx) + 80;

            Ddi.ddi_innerkey_open();
            LogUtils.debug("writePlainKey realwKeyIdx {}", wKeyRealIdx);
            int ret = Ddi.ddi_innerkey_inject(1, wKeyRealIdx, plainKey);
            Ddi.ddi_innerkey_close();
            if (ret == 0) {
                KeyRecordStore keyRecordStore = new KeyRecordStore();
                PlainKeyEntry plainKeyEntry = new PlainKeyEntry(idx, wKeyRealIdx);
                keyRecordStore.savePlainKeyEntry(plainKeyEntry);
                keyRecordStore.close();
            } else {
                return -1;
            }
            return 0;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Computes a check value by encrypting 16 zero bytes with the work key through calcByWKey and
     * keeping the first 4 output bytes. Because it goes through calcByWKey, it follows
     * algorithmMode. In DUKPT mode, without a record, or on any device failure it returns null.
     */
    @Override
    public byte[] calcWKeyKCV(int idx, WorkKeyTypeEnum keyType) {
        try {
            if (idx >= KeyUtils.MAX_PIN_LENGTH) {
                return null;
            }
            byte[] testData = new byte[16];
            byte[] encData = calcByWKey(idx, keyType, testData, testData.length, CalcModeEnum.ENCRYPT);
            if (encData != null) {
                return Arrays.copyOfRange(encData, 0, 4);
            } else {
                return null;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Dispatches on algorithmMode: DES goes to calcDesByWKey and SM4 to calcSm4ByWKey, while DUKPT
     * or any other mode returns null. There is no catch here, so a null algorithmMode makes the
     * switch throw to the caller.
     */
    @Override
    public byte[] calcByWKey(int idx, WorkKeyTypeEnum keyType, byte[] srcData, int len, CalcModeEnum calcMode) {
        LogUtils.debug("algMode {}", algorithmMode);
        switch (algorithmMode) {
            case DES:
                return calcDesByWKey(idx, keyType, srcData, len, calcMode);
            case SM4:
                return calcSm4ByWKey(idx, keyType, srcData, len, calcMode);
            default:
                return null;
        }
    }

    /**
     * Runs data through the auk key at idx with ddi_auk_data_process; indexes above 9 return null.
     * The input is zero-padded to a multiple of 8 even in SM4 mode, and the output has the padded
     * length. ENCRYPT maps to 1 and anything else to 0. KEY_FIRST maps to 0, KEY_LAST to 1, and
     * other modes to 2. DES uses algorithm 0 and SM4 uses 3, while DUKPT returns null before any
     * device call. This method has no catch, so native errors reach the caller.
     */
    @Override
    public byte[] calcByAuk(int idx, byte[] srcData, int len, DesKeyModeEnum keyMode, CalcModeEnum calcMode) {
        if (idx > 9) {
            return null;
        }
        // A len of 0 passes this check but gives zero chunks, so status stays -1 and the method
        // returns null after an empty open/close pair.
        if (srcData == null || srcData.length < len) {
            return null;
        } else {
            int dataLen;
            if ((len % 8) > 0) {
                dataLen = (len / 8 + 1) * 8;
            } else {
                dataLen = len;
            }
            byte[] realData = new byte[dataLen];
            System.arraycopy(srcData, 0, realData, 0, len);

            int algMode = -1;
            switch (calcMode) {
                case ENCRYPT:
                    algMode = 1;
                    break;
                case DECRYPT:
                    algMode = 0;
                    break;
                default:
                    algMode = 0;
                    break;
            }
            byte algID;
            switch (algorithmMode) {
                case DES:
                    algID = 0;
                    break;
                case SM4:
                    algID = 3;
                    break;
                default:
                    return null;
            }
            int keyID;
            switch (keyMode) {
                case KEY_FIRST:
                    keyID = 0;
                    break;
                case KEY_LAST:
                    keyID = 1;
                    break;
                default:
                    keyID = 2;
                    break;
            }
            // Data goes to the device in chunks of at most 512 bytes, and loop is a ceiling
            // division. For a padded length of 1032, loop is (1032 + 511) / 512 = 3. The chunks
            // are 512, 512 and 8 bytes, because loop_len is cut down on the last pass.
            int loop_len = 512;
            int status = -1;
            int loop = (realData.length + (loop_len - 1)) / loop_len;

            byte[] dataOut = new byte[realData.length];

            Ddi.ddi_innerkey_open();

            for (int i = 0; i < loop; i++) {
                int offset = i * loop_len;
                if ((offset + loop_len) > realData.length) {
                    loop_len = realData.length - offset;
                }
                byte[] loopData = Arrays.copyOfRange(realData, offset, offset + loop_len);
                byte[] loopOut = new byte[loopData.length];

                status = Ddi.ddi_auk_data_process((byte) algMode,algID, (byte) idx, keyID, (byte) 0,
                        null,loopData,loopData.length, loopOut);
                // The first failing chunk ends the loop and the whole call returns null; no
                // partial output is returned.
                if (status != 0) {
                    break;
                }
                System.arraycopy(loopOut, 0, dataOut, offset, loopOut.length);
            }

            Ddi.ddi_innerkey_close();
            if (status == 0) {
                return dataOut;
            } else {
                return null;
            }
        }
    }

    /**
     * KEY_ALL is handed to calcDesByWKey. Any other keyMode uses one half of the stored work key
     * through the hkey ioctl calls, with half 0 for KEY_FIRST and 1 otherwise, in area 1. This
     * half-key path has no firmware branch and ignores algorithmMode, so it always pads to a
     * multiple of 8. A missing record, a failing chunk or a len of 0 returns null.
     */
    @Override
    public byte[] desByWKey(int idx, WorkKeyTypeEnum keyType, byte[] srcData, int len, DesKeyModeEnum keyMode, CalcModeEnum calcMode) {
        if(keyMode == DesKeyModeEnum.KEY_ALL){
            return calcDesByWKey(idx, keyType, srcData, len, calcMode);
        }
        if (srcData == null || srcData.length == 0) {
            return null;
        }

        if (len > srcData.length) {
            return null;
        }

        if (len > srcData.length) {
            return null;
        } else {
            int dataLen;
            if ((len % 8) > 0) {
                dataLen = (len / 8 + 1) * 8;
            } else {
                dataLen = len;
            }
            byte[] realData = new byte[dataLen];
            System.arraycopy(srcData, 0, realData, 0, len);

            KeyEntry keyEntry;
            KeyRecordStore keyRecordStore = new KeyRecordStore();
            keyEntry = keyRecordStore.findKeyEntry(idx);
            keyRecordStore.close();
            if (keyEntry == null) {
                return null;
            }

            byte[] outData = new byte[realData.length];

            int loop_len = 512;
            int status = -1;
            int loop = (realData.length + (loop_len - 1)) / loop_len;

            int realIdx;
            if (keyType == WorkKeyTypeEnum.MACKEY) {
                realIdx = keyEntry.getTakIdx();
            } else if (keyType == WorkKeyTypeEnum.TDKEY) {
                realIdx = keyEntry.getTdkIdx();
            } else if (keyType == WorkKeyTypeEnum.PINKEY) {
                realIdx = keyEntry.getTpkIdx();
            } else {
                realIdx = keyEntry.getTekIdx();
            }
            LogUtils.debug("realIdx {}", realIdx);

            Ddi.ddi_innerkey_open();

            for (int i = 0; i < loop; i++) {
                int offset = i * loop_len;
                if ((offset + loop_len) > realData.length) {
                    loop_len = realData.length - offset;
                }
                byte[] loop_data = Arrays.copyOfRange(realData, offset, offset + loop_len);
                // A new StrHkey carries each chunk. The copy-out uses loop_len, the size of the
                // chunk just sent.
                StrHkey hkey = new StrHkey();
                hkey.setIndata(loop_data);
                hkey.setLen(loop_len);
                hkey.setHalf(keyMode==DesKeyModeEnum.KEY_FIRST?0:1);
                hkey.setArea(1);
                hkey.setIndex(realIdx);
                if (calcMode == CalcModeEnum.ENCRYPT) {
                    status = Ddi.ddi_innerkey_ioctl_hkey_encrypt(hkey);
                } else {
                    status = Ddi.ddi_innerkey_ioctl_hkey_decrypt(hkey);
                }
                if (status != 0) {
                    break;
                }
                System.arraycopy(hkey.getOutdata(), 0, outData, offset, loop_len);
            }
            Ddi.ddi_innerkey_close();
            if (status == 0) {
                return outData;
            } else {
                return null;
            }
        }
    }

    /**
     * Encrypts or decrypts with a full work key stored under master index idx. The input is
     * zero-padded to a multiple of 8, so 13 bytes become 16, and the output has the padded length.
     * The master's record supplies the slot: MACKEY uses the tak slot, TDKEY the tdk slot, PINKEY
     * the tpk slot, and any other type the tek slot. A missing record, a len of 0 or any failing
     * chunk gives null.
     */
    private byte[] calcDesByWKey(int idx, WorkKeyTypeEnum keyType, byte[] srcData, int len, CalcModeEnum calcMode) {
        try {
            if (srcData == null || srcData.length == 0) {
                return null;
            }

            if (len > srcData.length) {
                return null;
            }

            if (len > srcData.length) {
                return null;
            } else {
                int dataLen;
                if ((len % 8) > 0) {
                    dataLen = (len / 8 + 1) * 8;
                } else {
                    dataLen = len;
                }
                byte[] realData = new byte[dataLen];
                System.arraycopy(srcData, 0, realData, 0, len);

                KeyEntry keyEntry;
                KeyRecordStore keyRecordStore = new KeyRecordStore();
                keyEntry = keyRecordStore.findKeyEntry(idx);
                keyRecordStore.close();
                if (keyEntry == null) {
                    return null;
                }

                byte[] outData = new byte[realData.length];

                int loop_len = 512;
                int status = -1;
                int loop = (realData.length + (loop_len - 1)) / loop_len;

                int realIdx;
                if (keyType == WorkKeyTypeEnum.MACKEY) {
                    realIdx = keyEntry.getTakIdx();
                } else if (keyType == WorkKeyTypeEnum.TDKEY) {
                    realIdx = keyEntry.getTdkIdx();
                } else if (keyType == WorkKeyTypeEnum.PINKEY) {
                    realIdx = keyEntry.getTpkIdx();
                } else {
                    realIdx = keyEntry.getTekIdx();
                }
                LogUtils.debug("realIdx {}", realIdx);
                // 旧接口
                if (!newInterfaceSupported) {
                    Ddi.ddi_innerkey_open();

                    for (int i = 0; i < loop; i++) {
                        int offset = i * loop_len;
                        if ((offset + loop_len) > realData.length) {
                            loop_len = realData.length - offset;
                        }
                        byte[] loop_data = Arrays.copyOfRange(realData, offset, offset + loop_len);
                        byte[] loop_out = new byte[loop_data.length];

                        if (calcMode == CalcModeEnum.ENCRYPT) {
                            status = Ddi.ddi_innerkey_encrypt(1, realIdx, loop_data.length, loop_data, loop_out);
                        } else {
                            status = Ddi.ddi_innerkey_decrypt(1, realIdx, loop_data.length, loop_data, loop_out);
                        }
                        if (status != 0) {
                            break;
                        }
                        System.arraycopy(loop_out, 0, outData, offset, loop_out.length);
                    }
                    Ddi.ddi_innerkey_close();
                    if (status == 0) {
                        return outData;
                    } else {
                        return null;
                    }
                } else {
                    Ddi.ddi_innerkey_open();

                    for (int i = 0; i < loop; i++) {
                        int offset = i * loop_len;
                        if ((offset + loop_len) > realData.length) {
                            loop_len = realData.length - offset;
                        }
                        byte[] loop_data = Arrays.copyOfRange(realData, offset, offset + loop_len);
                        byte[] loop_out = new byte[loop_data.length];
                        LogUtils.debug("byteLen {}", loop_data.length);
                        if (calcMode == CalcModeEnum.ENCRYPT) {
                            status = Ddi.ddi_innerkey_des_encrypt(1, realIdx, 0, null, loop_data, loop_data.length, loop_out);
                        } else {
                            status = Ddi.ddi_innerkey_des_decrypt(1, realIdx, 0, 0, null, loop_data, loop_data.length, loop_out);
                        }
                        if (status != 0) {
                            break;
                        }
                        System.arraycopy(loop_out, 0, outData, offset, loop_out.length);
                    }
                    Ddi.ddi_innerkey_close();

                    if (status == 0) {
                        return outData;
                    } else {
                        return null;
                    }
                }
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * SM4 counterpart of calcDesByWKey, available only on newer firmware. Padding is to multiples
     * of 16, so 20 bytes become 32. Slot selection and chunking match the DES version, and since
     * 512 is a multiple of 16, every chunk stays a whole number of 16-byte blocks. This method has
     * no catch, so native errors propagate through calcByWKey.
     */
    private byte[] calcSm4ByWKey(int idx, WorkKeyTypeEnum keyType, byte[] srcData, int len, CalcModeEnum calcMode) {
        if (!newInterfaceSupported) return null;

        if (srcData == null || srcData.length == 0) {
            return null;
        }

        if (len > srcData.length) {
            return null;
        }

        if (len > srcData.length) {
            return null;
        } else {
            int dataLen;
            if ((len % 16) > 0) {
                dataLen = (len / 16 + 1) * 16;
            } else {
                dataLen = len;
            }
            byte[] realData = new byte[dataLen];
            System.arraycopy(srcData, 0, realData, 0, len);

            KeyEntry keyEntry;
            KeyRecordStore keyRecordStore = new KeyRecordStore();
            keyEntry = keyRecordStore.findKeyEntry(idx);
            keyRecordStore.close();
            if (keyEntry == null) {
                return null;
            }

            byte[] outData = new byte[realData.length];

            int loop_len = 512;
            int status = -1;
            int loop = (realData.length + (loop_len - 1)) / loop_len;

            int realIdx;
            if (keyType == WorkKeyTypeEnum.MACKEY) {
                realIdx = keyEntry.getTakIdx();
            } else if (keyType == WorkKeyTypeEnum.TDKEY) {
                realIdx = keyEntry.getTdkIdx();
            } else if (keyType == WorkKeyTypeEnum.PINKEY) {
                realIdx = keyEntry.getTpkIdx();
            } else {
                realIdx = keyEntry.getTekIdx();
            }
            LogUtils.debug("readIdx {}", realIdx);

            int[] outLen = new int[1];

            Ddi.ddi_innerkey_open();
            for (int i = 0; i < loop; i++) {
                int offset = i * loop_len;
                if ((offset + loop_len) > realData.length) {
                    loop_len = realData.length - offset;
                }
                byte[] loop_data = Arrays.copyOfRange(realData, offset, offset + loop_len);
                byte[] loop_out = new byte[loop_data.length];

                if (calcMode == CalcModeEnum.ENCRYPT) {
                    status = Ddi.ddi_innerkey_nes_sm4_encrypt(1, realIdx, (byte) 0, null, loop_data, loop_data.length, loop_out, outLen);
                } else {
                    status = Ddi.ddi_innerkey_nes_sm4_decrypt(1, realIdx, 0, (byte) 0, null, loop_data, loop_data.length, loop_out, outLen);
                }

                if (status != 0) {
                    break;
                }
                System.arraycopy(loop_out, 0, outData, offset, loop_out.length);
            }
            Ddi.ddi_innerkey_close();

            if (status == 0) {
                return outData;
            } else {
                return null;
            }
        }
    }

    /**
     * Picks the key mode for the caller. DES and SM4 use the full key (KEY_ALL) through the
     * DesKeyModeEnum overload, DUKPT uses the request key through the DUKPT overload, and any
     * other mode returns null.
     */
    @Override
    public byte[] calcMac(int idx, MacAlgorithmModeEnum macAlgorithmMode, byte[] srcData) {
        switch (algorithmMode) {
            case DES:
            case SM4:
                return calcMac(idx, macAlgorithmMode, DesKeyModeEnum.KEY_ALL, srcData);
            case DUKPT:
                return calcMac(idx, macAlgorithmMode, DukptKeyModeEnum.REQUEST, srcData);
            default:
                return null;
        }
    }

    /**
     * Routes a MAC request by MAC type and algorithmMode. DES supports all four types. SM4
     * supports ECB and CBC only on newer firmware and MAC9606 through calcByWKey, which also
     * returns null on older firmware; SM4 rejects X919. DUKPT mode hands ECB, CBC and X919 to the
     * DUKPT overload with REQUEST, ignoring keyMode, and returns null for MAC9606. Null or empty
     * data returns null before any routing.
     */
    @Override
    public byte[] calcMac(int mKeyIdx, MacAlgorithmModeEnum type, DesKeyModeEnum keyMode, byte[] srcData) {
        try {
            if (srcData == null || srcData.length == 0) {
                return null;
            }
            byte[] retBuff;
            LogUtils.debug("getMac mKeyIdx {} dataLength {}", mKeyIdx, srcData.length);

            switch (type) {
                case ECB:
                    switch (algorithmMode) {
                        case DES:
                            return macEcbDes(mKeyIdx, srcData, keyMode);
                        case SM4:
                            if (!newInterfaceSupported) return null;
                            return macEcbSm4(mKeyIdx, srcData);
                        case DUKPT:
                            return calcMac(mKeyIdx, type, DukptKeyModeEnum.REQUEST, srcData);
                        default:
                            break;
                    }
                    return null;
                case CBC:
                    switch (algorithmMode) {
                        case DES:
                            retBuff = macCbcDes(mKeyIdx, srcData, keyMode);
                            break;
                        case SM4:
                            if (!newInterfaceSupported) return null;
                            retBuff = macCbcSm4(mKeyIdx, srcData);
                            break;
                        case DUKPT:
                            return calcMac(mKeyIdx, type, DukptKeyModeEnum.REQUEST, srcData);
                        default:
                            return null;
                    }
                    return retBuff;
                case X919:
                    switch (algorithmMode) {
                        case DES:
                            return macX919Des(mKeyIdx, srcData);
                        case SM4:
                            LogUtils.debug("SM4 not support x919");
                            return null;
                        case DUKPT:
                            return calcMac(mKeyIdx, type, DukptKeyModeEnum.REQUEST, srcData);
                        default:
                            return null;
                    }
                case MAC9606:
                    switch (algorithmMode) {
                        case DES:
                            return macMac9606Des(mKeyIdx, srcData, keyMode);
                        case SM4:
                            return macMac9606Sm4(mKeyIdx, srcData);
                        default:
                            return null;
                    }
                default:
                    break;
            }
            return null;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Computes a MAC with a DUKPT key on newer firmware. Indexes 0 to 19 split into two groups of
     * ten, so 13 becomes group 1, index 3. ECB, CBC and X919 map to algorithm codes 3, 4 and 5,
     * and any other type, MAC9606 included, falls back to 3. RESPONSE selects mode 1 and anything
     * else 0. Only null data is rejected, so empty data reaches the device. A successful call
     * returns an 8-byte buffer. There is no catch here.
     */
    @Override
    public byte[] calcMac(int mkIdx, MacAlgorithmModeEnum type, DukptKeyModeEnum dukptMode, byte[] srcData) {
        if (!newInterfaceSupported) return null;
        if (mkIdx > 19 || srcData == null) {
            return null;
        }

        int group;
        if (mkIdx < 10) {
            group = 0;
        } else {
            group = 1;
            mkIdx -= 10;
        }

        byte algorithm;
        switch (type) {
            case ECB:
                algorithm = 3;
                break;
            case CBC:
                algorithm = 4;
                break;
            case X919:
                algorithm = 5;
                break;
            default:
                algorithm = 3;
                break;
        }
        byte mode;
        switch (dukptMode) {
            case REQUEST:
                mode = 0;
                break;
            case RESPONSE:
                mode = 1;
                break;
            default:
                mode = 0;
                break;
        }
        byte[] outData = new byte[8];
        Ddi.ddi_dukpt_open();
        LogUtils.debug("alg {},mode {}", algorithm, mode);
        int ret = Ddi.ddi_dukpt_get_mac((byte) group, mkIdx, algorithm, mode, srcData, srcData.length, outData);
        Ddi.ddi_dukpt_close();
        if (ret == 0) {
            return outData;
        } else {
            return null;
        }
    }

    /**
     * Runs data through a plain key stored by writePlainKey, found through its PlainKeyEntry slot.
     * KEY_ALL uses the generic innerkey calls in area 1; KEY_FIRST and KEY_LAST use the chosen
     * half through StrHkey. A null keyMode makes the switch throw, which the catch turns into
     * null. Padding to 8 bytes and 512-byte chunking match the work key methods, and neither the
     * firmware flag nor algorithmMode changes the path.
     */
    @Override
    public byte[] desByPlainKey(int idx, byte[] srcData, int len, DesKeyModeEnum keyMode, CalcModeEnum calcMode) {
        try {
            if (srcData == null || srcData.length == 0) {
                return null;
            }

            if (len > srcData.length) {
                return null;
            }

            int dataLen;
            if ((len % 8) > 0) {
                dataLen = (len / 8 + 1) * 8;
            } else {
                dataLen = len;
            }
            byte[] realData = new byte[dataLen];
            System.arraycopy(srcData, 0, realData, 0, len);

            PlainKeyEntry keyEntry;
            KeyRecordStore keyRecordStore = new KeyRecordStore();
            keyEntry = keyRecordStore.findPlainKeyEntry(idx);
            keyRecordStore.close();
            if (keyEntry == null) {
                return null;
            }

            byte[] outData = new byte[realData.length];

            int loop_len = 512;
            int status = -1;
            int loop = (realData.length + (loop_len - 1)) / loop_len;

            Ddi.ddi_innerkey_open();
            for (int i = 0; i < loop; i++) {
                int offset = i * loop_len;
                if ((offset + loop_len) > realData.length) {
                    loop_len = realData.length - offset;
                }
                byte[] loop_data = Arrays.copyOfRange(realData, offset, offset + loop_len);
                byte[] loop_out = new byte[loop_data.length];
                switch (keyMode) {
                    case KEY_ALL:
                        if (calcMode == CalcModeEnum.ENCRYPT) {
                            status = Ddi.ddi_innerkey_encrypt(1, keyEntry.getRealIdx(), loop_data.length, loop_data, loop_out);
                        } else {
                            status = Ddi.ddi_innerkey_decrypt(1, keyEntry.getRealIdx(), loop_data.length, loop_data, loop_out);
                        }
                        break;
                    case KEY_FIRST:
                    case KEY_LAST:
                        StrHkey hkey = new StrHkey();
                        hkey.setIndata(loop_data);
                        hkey.setLen(loop_data.length);
                        hkey.setHalf(keyMode==DesKeyModeEnum.KEY_FIRST?0:1);
                        hkey.setArea(1);
                        hkey.setIndex(keyEntry.getRealIdx());
                        if (calcMode == CalcModeEnum.ENCRYPT) {
                            status = Ddi.ddi_innerkey_ioctl_hkey_encrypt(hkey);
                        } else {
                            status = Ddi.ddi_innerkey_ioctl_hkey_decrypt(hkey);
                        }
                        // In the half-key branch the chunk's output comes from the StrHkey object
                        // instead of the preallocated loop_out.
                        loop_out=hkey.getOutdata();
                        break;
                    default:
                        status = -1;
                        break;
                }
                if (status != 0) {
                    break;
                }
                System.arraycopy(loop_out, 0, outData, offset, loop_len);
            }
            Ddi.ddi_innerkey_close();
            if (status == 0) {
                return outData;
            } else {
                return null;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encrypts directly with a master key, choosing the DES or SM4 helper from algorithmMode.
     * DUKPT or any other mode returns null.
     */
    @Override
    public byte[] encryptByMKey(int mKeyIdx, byte[] srcData, int dataLen) {
        switch (algorithmMode) {
            case DES:
                return encryptDesByMKey(mKeyIdx, srcData, dataLen);
            case SM4:
                return encryptSm4ByMKey(mKeyIdx, srcData, dataLen);
            default:
                return null;
        }
    }

    /**
     * Encrypts with the master key's own slot, padding to a multiple of 8 and chunking by 512
     * bytes like the work key methods. On both firmware paths the first native argument is 1 when
     * the master record's key type is 1 and 0 otherwise. A missing record, a failing chunk or a
     * dataLen of 0 returns null.
     */
    private byte[] encryptDesByMKey(int mKeyIdx, byte[] srcData, int dataLen) {
        try {
            if (srcData == null || srcData.length == 0) {
                return null;
            }

            if (dataLen > srcData.length) {
                return null;
            } else {
                int realLen;
                if ((dataLen % 8) > 0) {
                    realLen = (dataLen / 8 + 1) * 8;
                } else {
                    realLen = dataLen;
                }
                byte[] realData = new byte[realLen];
                System.arraycopy(srcData, 0, realData, 0, dataLen);

                LogUtils.debug("encryptByMKey mKeyIdx {}", mKeyIdx);
                KeyEntry keyEntry;
                KeyRecordStore keyRecordStore = new KeyRecordStore();
                keyEntry = keyRecordStore.findKeyEntry(mKeyIdx);
                keyRecordStore.close();
                if (keyEntry == null) {
                    return null;
                }

                int mk_flag = (keyEntry.getMKeyType() == 1) ? 1 : 0;
                LogUtils.debug("encryptByMKey mKeyRealIdx {}", keyEntry.getRealMKeyIdx());
                byte[] outData = new byte[realData.length];
                int loop_len = 512;
                int loop = (realData.length + (loop_len - 1)) / loop_len;
                int status;
                if (!newInterfaceSupported) {
                    Ddi.ddi_innerkey_open();
                    status = -1;
                    for (int i = 0; i < loop; i++) {
                        int offset = i * loop_len;
                        if ((offset + loop_len) > realData.length) {
                            loop_len = realData.length - offset;
                        }
                        byte[] loop_data = Arrays.copyOfRange(realData, offset, offset + loop_len);
                        byte[] loop_out = new byte[loop_data.length];

                        status = Ddi.ddi_innerkey_encrypt((mk_flag == 1) ? 1 : 0, keyEntry.getRealMKeyIdx(), loop_data.length, loop_data, loop_out);
                        if (status != 0) {
                            break;
                        }
                        System.arraycopy(loop_out, 0, outData, offset, loop_out.length);
                    }
                    Ddi.ddi_innerkey_close();
                } else {
                    Ddi.ddi_innerkey_open();
                    status = -1;
                    for (int i = 0; i < loop; i++) {
                        int offset = i * loop_len;
                        if ((offset + loop_len) > realData.length) {
                            loop_len = realData.length - offset;
                        }
                        byte[] loop_data = Arrays.copyOfRange(realData, offset, offset + loop_len);
                        byte[] loop_out = new byte[loop_data.length];

                        status = Ddi.ddi_innerkey_des_encrypt((mk_flag == 1) ? 1 : 0, keyEntry.getRealMKeyIdx(), 0
                                , null, loop_data, loop_data.length, loop_out);
                        if (status != 0) {
                            break;
                        }
                        System.arraycopy(loop_out, 0, outData, offset, loop_out.length);
                    }
                    Ddi.ddi_innerkey_close();
                }
                if (status == 0) {
                    return outData;
                } else {
                    return null;
                }
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * SM4 version for newer firmware only. It pads to 16 bytes, so 17 bytes become 32. Unlike the
     * DES version, the first native argument is always 0, whatever the record's key type.
     */
    private byte[] encryptSm4ByMKey(int mKeyIdx, byte[] srcData, int dataLen) {
        try {
            if (!newInterfaceSupported) return null;
            if (srcData == null || srcData.length == 0) {
                return null;
            }

            if (dataLen > srcData.length) {
                return null;
            } else {
                int realLen;
                if ((dataLen % 16) > 0) {
                    realLen = (dataLen / 16 + 1) * 16;
                } else {
                    realLen = dataLen;
                }
                byte[] realData = new byte[realLen];
                System.arraycopy(srcData, 0, realData, 0, dataLen);

                LogUtils.debug("encryptByMKey mKeyIdx {}", mKeyIdx);
                KeyEntry keyEntry;
                KeyRecordStore keyRecordStore = new KeyRecordStore();
                keyEntry = keyRecordStore.findKeyEntry(mKeyIdx);
                keyRecordStore.close();
                if (keyEntry == null) {
                    return null;
                }

                LogUtils.debug("encryptByMKey mKeyRealIdx {}", keyEntry.getRealMKeyIdx());
                int[] outLen = new int[1];

                int loop_len = 512;
                byte[] loop_data;
                int status = -1;
                int offset;
                int loop = (realData.length + (loop_len - 1)) / loop_len;

                byte[] loop_out;
                byte[] outData = new byte[realData.length];

                Ddi.ddi_innerkey_open();
                for (int i = 0; i < loop; i++) {
                    offset = i * loop_len;
                    if ((offset + loop_len) > realData.length) {
                        loop_len = realData.length - offset;
                    }
                    loop_data = Arrays.copyOfRange(realData, offset, offset + loop_len);
                    loop_out = new byte[loop_data.length];

                    status = Ddi.ddi_innerkey_nes_sm4_encrypt(0, keyEntry.getRealMKeyIdx(), (byte) 0
                            , null, loop_data, loop_data.length, loop_out, outLen);
                    if (status != 0) {
                        break;
                    }
                    System.arraycopy(loop_out, 0, outData, offset, loop_out.length);
                }
                Ddi.ddi_innerkey_close();

                if (status == 0) {
                    return outData;
                } else {
                    return null;
                }
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes only the stored record for idx. No Ddi call is made, so the device slot is not
     * cleared here. Returns true when deleteKeyEntry reports a count above zero, and false
     * otherwise or on an exception.
     */
    @Override
    public boolean deleteMKey(int idx) {
        try {
            KeyRecordStore keyRecordStore = new KeyRecordStore();
            int ret = keyRecordStore.deleteKeyEntry(idx);
            keyRecordStore.close();
            return ret > 0 ? true : false;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A master key counts as present only when a record exists and the device check on its
     * recorded slot in area 0 returns 0.
     */
    @Override
    public boolean isKeyExist(int idx) {
        try {
            KeyRecordStore keyRecordStore = new KeyRecordStore();
            KeyEntry keyEntry = keyRecordStore.findKeyEntry(idx);
            keyRecordStore.close();
            if (keyEntry == null) {
                return false;
            } else {
                Ddi.ddi_innerkey_open();
                int ret = Ddi.ddi_innerkey_ioctl_key_check(0, keyEntry.getRealMKeyIdx());
                Ddi.ddi_innerkey_close();
                return ret == 0 ? true : false;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks, in area 1, the work key slot that the master record holds for keyType. A missing
     * record gives false without a device call. A keyType outside the four cases leaves ret at -1,
     * so the result is false.
     */
    @Override
    public boolean isKeyExist(int idx, WorkKeyTypeEnum keyType) {
        try {
            KeyRecordStore keyRecordStore = new KeyRecordStore();
            KeyEntry keyEntry = keyRecordStore.findKeyEntry(idx);
            keyRecordStore.close();
            if (keyEntry == null) {
                return false;
            } else {
                int wKeyRealIdx;
                int ret = -1;
                Ddi.ddi_innerkey_open();
                switch (keyType) {
                    case PINKEY:
                        wKeyRealIdx = keyEntry.getTpkIdx();
                        ret = Ddi.ddi_innerkey_ioctl_key_check(1, wKeyRealIdx);
                        break;
                    case MACKEY:
                        wKeyRealIdx = keyEntry.getTakIdx();
                        ret = Ddi.ddi_innerkey_ioctl_key_check(1, wKeyRealIdx);
                        break;
                    case TDKEY:
                        wKeyRealIdx = keyEntry.getTdkIdx();
                        ret = Ddi.ddi_innerkey_ioctl_key_check(1, wKeyRealIdx);
                        break;
                    case ENCRYPTIONKEY:
                        wKeyRealIdx = keyEntry.getTekIdx();
                        ret = Ddi.ddi_innerkey_ioctl_key_check(1, wKeyRealIdx);
                        break;
                    default:
                        break;
                }
                Ddi.ddi_innerkey_close();
                return ret == 0 ? true : false;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears every stored key record and makes no Ddi call, so keys already in device slots stay
     * there. Returns true unless the store throws.
     */
    @Override
    public boolean format() {
        try {
            KeyRecordStore keyRecordStore = new KeyRecordStore();
            keyRecordStore.clearAll();
            keyRecordStore.close();
            return true;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the keypad, drops any keys already queued and starts an empty buffer for a text
     * session.
     */
    private void openKeyInput() {
        Ddi.ddi_key_open();
        Ddi.ddi_key_clear();
        keyBuffer = new KeyBuffer();
    }

    /**
     * Closes the keypad and cancels the session timer, which clears isInputting. The tasks call
     * this from inside their own run method; a Timer cancelled there lets the current run finish
     * but starts no further runs, so the result is reported only once.
     */
    private void closeKeyInput() {
        Ddi.ddi_key_close();
        if (inputTimer != null) {
            inputTimer.cancel();
            inputTimer = null;
        }
    }

    /**
     * Starts a text input session and returns at once; keys and the result arrive on the Timer
     * thread through the listener. A null listener gives -2, and a running session or a model
     * where isNotG870Model is true gives -1. callback is not set here, so cancelInput cannot end a
     * text session; closeInput can.
     */
    @Override
    public int inputText(int keyCount, OnPinPadInputListener listener, InputModeEnum mode) {
        try {
            if (listener == null) {
                return -2;
            } else {
                if (isInputting()) {
                    return -1;
                }
                if (PinPadHelper.isNotG870Model()) {
                    return -1;
                }
                openKeyInput();
                inputTimer = new Timer();
                TimerTask task = new TimerTask() {
                    int result;
                    int[] keyCode = new int[2];
                    byte key = 0;

                    @Override
                    public void run() {
                        // A read result of 0 does nothing until the next tick, and 1 delivers a
                        // key in keyCode[0]. Every other result ends the session: -2 reports
                        // -7009, -5 reports -7004, and anything else reports -7999.
                        result = Ddi.ddi_key_read(keyCode);
                        switch (result) {
                            case 0:
                                break;
                            case 1:
                                // KeyUtils.toKeyCode turns the raw code into the byte this switch
                                // compares. 13 and 24 end the session, and -2 empties the buffer.
                                key = KeyUtils.toKeyCode(keyCode[0]);
                                if (key == 13) { // 确认
                                    listener.onInputResult(0, keyBuffer.toByteArray());
                                    closeKeyInput();
                                } else if (key == 24) { // 取消
                                    listener.onInputResult(-7004, null);
                                    closeKeyInput();
                                } else {
                                    if (key == -2) { // 清除
                                        keyBuffer.clear();
                                    } else {
                                        keyBuffer.append(key);
                                    }
                                    // The key is appended before it is masked, so in PASSWORD mode
                                    // the buffer keeps the real digit while the listener sees '*'.
                                    // Only bytes 0x30 to 0x39 are masked, and a clear (-2) reaches
                                    // onSendKey unchanged.
                                    if (mode == InputModeEnum.PASSWORD && (key >= 0x30 && key <= 0x39)) {
                                        key = '*';
                                    }
                                    listener.onSendKey(key);
                                }
                                break;
                            case -2:
                                listener.onInputResult(-7009, null);
                                closeKeyInput();
                                break;
                            case -5:
                                listener.onInputResult(-7004, null);
                                closeKeyInput();
                                break;
                            default:
                                listener.onInputResult(-7999, null);
                                closeKeyInput();
                                break;
                        }
                    }
                };
                // The first poll runs at once, and later polls follow every 200 ms until a result
                // closes the session.
                inputTimer.schedule(task, 0, 200);
                return 0;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Enters device PIN mode with a custom key layout, then returns the 10 bytes from
     * ddi_pin_getPinRandom and sets pinModeActive. That flag switches the next PIN session to the
     * Ddi polling task and makes stopPinInput leave PIN mode afterwards. Any native failure
     * returns null without setting the flag.
     */
    @Override
    public byte[] setPinpadLayout(PinpadLayoutEntity entity) {
        try {
            // The array holds four ints per key (left, top, right, bottom) in this order: key1,
            // key2, key3, cancel, key4, key5, key6, clear, key7, key8, key9, a slot of four -1
            // values, key10, another slot of -1 values, confirm. Only UnsatisfiedLinkError is
            // caught, so a null entity or key rectangle throws to the caller.
            int ret = Ddi.ddi_enter_pinMode(2,
                    new int[]{
                            entity.getKey1().left, entity.getKey1().top, entity.getKey1().right, entity.getKey1().bottom,
                            entity.getKey2().left, entity.getKey2().top, entity.getKey2().right, entity.getKey2().bottom,
                            entity.getKey3().left, entity.getKey3().top, entity.getKey3().right, entity.getKey3().bottom,
                            entity.getKeyCancel().left, entity.getKeyCancel().top, entity.getKeyCancel().right, entity.getKeyCancel().bottom,
                            entity.getKey4().left, entity.getKey4().top, entity.getKey4().right, entity.getKey4().bottom,
                            entity.getKey5().left, entity.getKey5().top, entity.getKey5().right, entity.getKey5().bottom,
                            entity.getKey6().left, entity.getKey6().top, entity.getKey6().right, entity.getKey6().bottom,
                            entity.getKeyClear().left, entity.getKeyClear().top, entity.getKeyClear().right, entity.getKeyClear().bottom,
                            entity.getKey7().left, entity.getKey7().top, entity.getKey7().right, entity.getKey7().bottom,
                            entity.getKey8().left, entity.getKey8().top, entity.getKey8().right, entity.getKey8().bottom,
                            entity.getKey9().left, entity.getKey9().top, entity.getKey9().right, entity.getKey9().bottom,
                            -1, -1, -1, -1,
                            entity.getKey10().left, entity.getKey10().top, entity.getKey10().right, entity.getKey10().bottom,
                            -1, -1, -1, -1,
                            entity.getKeyConfirm().left, entity.getKeyConfirm().top, entity.getKeyConfirm().right, entity.getKeyConfirm().bottom
                    }
            );
            if (ret != 0) {
                return null;
            }
            byte[] randomData = new byte[10];
            ret = Ddi.ddi_pin_getPinRandom(randomData);
            if (ret != 0) {
                return null;
            }
            pinModeActive = true;
            return randomData;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared start for online and offline PIN entry. The caller's allowedLengths array is sorted
     * in place, and a largest length above 12 gives -2. A null or empty array throws and is caught
     * as -1. A null callback gives -2, and a running session gives -1. Then setupPinInput prepares
     * the device, and a 200 ms Timer task polls it, through either PinControl events or
     * ddi_pin_input_press, until a result is reported.
     */
    private int startPinInput(int[] allowedLengths, int timeoutMs, InputCallback inputCallback) {
        try {
            LogUtils.debug("call inputPin, timeout:{}", timeoutMs);
            Arrays.sort(allowedLengths);
            if (allowedLengths[Math.max(0, allowedLengths.length - 1)] > 12) {
                return -2;
            } else if (inputCallback == null) {
                return -2;
            } else if (isInputting()) {
                return -1;
            } else {
                callback = inputCallback;
                setupPinInput(allowedLengths, timeoutMs);

                inputTimer = new Timer();
                TimerTask task;
                // The PinControl task is used only when isNotG870Model is true and no custom
                // layout is active. This matches the condition under which setupPinInput creates
                // pinControl and stopPinInput closes it.
                if (PinPadHelper.isNotG870Model() && !pinModeActive) {
                    task = new TimerTask() {
                        int[] eventType = new int[1];
                        int[] eventParam = new int[1];
                        byte[] eventData = new byte[1024];
                        int result;

                        public void run() {
                            // Only results above zero are handled; anything else waits for the
                            // next tick. Type 4 appends '*', so the buffer tracks only how many
                            // digits were entered. Type 5 clears or deletes, type 1 cancels with
                            // -7004, types 2 and 3 confirm, and any other type ends the session
                            // with -7999.
                            result = pinControl.get_next_event(eventType, eventParam, eventData);
                            if (result > 0) {
                                if ((eventType[0] == 4) || (eventType[0] == 5)) {
                                    if (eventType[0] == 4) {
                                        keyBuffer.append('*');
                                        inputCallback.onKeySent((byte) '*');
                                    } else {
                                        // With BACKSPACE the buffer loses its last key and 0x08 is
                                        // echoed; otherwise the buffer is emptied and 0xFE is
                                        // echoed.
                                        if (PinKeyboardClearModeEnum.BACKSPACE.equals(clearMode)) {
                                            keyBuffer.backspace();
                                            inputCallback.onKeySent((byte) 0x08);
                                        } else {
                                            keyBuffer.clear();
                                            inputCallback.onKeySent((byte) 0xFE);
                                        }
                                    }
                                } else if ((eventType[0] == 1)) {
                                    pinControl.exit_check();
                                    pinControl.hide_surface();
                                    inputCallback.onResult(-7004);
                                    stopPinInput();
                                } else if ((eventType[0] == 2) || (eventType[0] == 3)) {
                                    // A confirm is accepted only when the current length equals
                                    // one of the allowed lengths; otherwise it is ignored and
                                    // entry continues. With allowed lengths {4, 6}, confirming
                                    // after 5 digits does nothing. An accepted empty entry,
                                    // possible when 0 is allowed, reports -7003 instead of 0.
                                    if (allowedLengths != null) {
                                        for (int l : allowedLengths) {
                                            if (l == keyBuffer.toByteArray().length) {
                                                pinControl.exit_check();
                                                pinControl.hide_surface();

                                                LogUtils.debug("上报确认按键");
                                                inputCallback.onResult(keyBuffer.toByteArray().length > 0 ? 0 : -7003);
                                                stopPinInput();
                                                break;
                                            }
                                        }
                                    } else {
                                        pinControl.exit_check();
                                        pinControl.hide_surface();
                                        inputCallback.onResult(keyBuffer.toByteArray().length > 0 ? 0 : -7003);
                                        stopPinInput();
                                    }
                                } else {
                                    pinControl.exit_check();
                                    pinControl.hide_surface();
                                    inputCallback.onResult(-7999);
                                    stopPinInput();
                                }
                            }
                        }
                    };
                } else {
                    // ddi_pin_input_press returns 0 with a key byte and -3 while idle. -2 ends the
                    // session with -7009, -5 with -7004, and any other code with -7999. Confirm
                    // follows the same allowed-length rule as the PinControl task. Any byte that
                    // is not confirm, cancel or clear is stored and echoed exactly as the device
                    // returned it.
                    task = new TimerTask() {
                        int result;
                        byte[] keyData = new byte[2];

                        @Override
                        public void run() {
                            Arrays.fill(keyData, (byte) 0);
                            result = Ddi.ddi_pin_input_press(keyData);
                            LogUtils.debug("ddi_pin_input_press ret:{}", result);
                            switch (result) {
                                case 0:
                                    if (keyData[0] == 13) { // confirm
                                        for (int l : allowedLengths) {
                                            if (l == keyBuffer.toByteArray().length) {
                                                inputCallback.onResult(keyBuffer.toByteArray().length > 0 ? 0 : -7003);
                                                stopPinInput();
                                                break;
                                            }
                                        }
                                    } else if (keyData[0] == 24) { // cancel
                                        inputCallback.onResult(-7004);
                                        stopPinInput();
                                    } else if (keyData[0] == (byte) 0xFE) { // clear
                                        if (PinKeyboardClearModeEnum.BACKSPACE.equals(clearMode)) {
                                            keyBuffer.backspace();
                                            inputCallback.onKeySent((byte) 0x08);
                                        } else {
                                            keyBuffer.clear();
                                            inputCallback.onKeySent((byte) 0xFE);
                                        }
                                    } else { // number
                                        keyBuffer.append(keyData[0]);
                                        inputCallback.onKeySent(keyData[0]);
                                    }
                                    break;
                                case -2:
                                    inputCallback.onResult(-7009);
                                    stopPinInput();
                                    break;
                                case -5:
                                    inputCallback.onResult(-7004);
                                    stopPinInput();
                                    break;
                                case -3: // idle
                                    break;
                                default:
                                    inputCallback.onResult(-7999);
                                    stopPinInput();
                                    break;
                            }
                        }
                    };
                }
                // The task runs immediately and then every 200 ms until stopPinInput cancels the
                // timer. isInputting depends on inputTimer being non-null, which text input sets too.
                inputTimer.schedule(task, 0, 200);
                return 0;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Starts PIN entry and, once entry succeeds, builds the encrypted PIN block before calling the
     * listener. For DES and SM4, tpkIdx is the master key index whose record holds the PIN work
     * key slot written by writeWKey; for DUKPT it is split into group and index like the other
     * DUKPT calls. The listener always receives a buffer: the PIN block on success, or otherwise 8
     * zero bytes together with -7999 or the entry's own code.
     */
    @Override
    public int inputOnlinePin(int[] allowedLengths, int timeoutMs, byte[] panBlock
            , int tpkIdx, PinAlgorithmModeEnum pinAlgorithmMode, OnPinPadInputListener listener) {
        try {
            // A null panBlock is allowed and leaves the PAN bytes of the block at zero. A non-null
            // one shorter than 13 bytes is rejected before entry starts.
            if (panBlock != null) {
                if (panBlock.length == 0 || panBlock.length < 13) {
                    LogUtils.error("panBlock error");
                    return -2;
                }
            }
            int ret = startPinInput(allowedLengths, timeoutMs, new InputCallback() {
                // This callback runs on the Timer thread before stopPinInput, so the session still
                // counts as running while the PIN block is built.
                @Override
                public void onResult(int retCode) {
                    LogUtils.debug("onInputResult retCode:{}", retCode);
                    switch (retCode) {
                        case 0:
                            byte[] pinBlock = new byte[8];
                            int ret = -1;
                            int realTpkIdx = 0;
                            KeyEntry tpkEntry;
                            KeyRecordStore keyRecordStore = new KeyRecordStore();
                            tpkEntry = keyRecordStore.findKeyEntry(tpkIdx);
                            keyRecordStore.close();
                            // With no record and a mode other than DUKPT, ret stays -1 and the
                            // listener receives -7999.
                            if (tpkEntry == null && !AlgorithmModeEnum.DUKPT.equals(algorithmMode)) {
                                LogUtils.error("没有tpk密钥");
                            } else {
                                if (tpkEntry != null) {
                                    realTpkIdx = tpkEntry.getTpkIdx();
                                    LogUtils.debug("tpkIdx {}", realTpkIdx);
                                }
                                byte[] panblock = new byte[8]; // 8个字节pan block
                                if (panBlock != null) {
                                    // The PAN is read as ASCII, and the 12 characters ending one
                                    // before the last are parsed as hex into bytes 2 to 7 of the
                                    // block; the first two bytes stay 0. For "1234567890123456"
                                    // the substring is "456789012345", giving 00 00 45 67 89 01 23
                                    // 45.
                                    String panString = ByteUtils.asciiByteArray2String(panBlock);
                                    System.arraycopy(ByteUtils.hexString2ByteArray(panString.substring(panString.length() - 13, panString.length() - 1))
                                            , 0, panblock, 2, 6);
                                }

                                // Older firmware builds the block only for DES, through
                                // ddi_pin_getonlinepinblock; SM4 and DUKPT leave ret at -1 there.
                                if (!newInterfaceSupported) {
                                    switch (algorithmMode) {
                                        case DES:
                                            ret = Ddi.ddi_pin_getonlinepinblock(0, realTpkIdx, 8, panblock, pinBlock);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    int[] outLen = new int[1];
                                    Ddi.ddi_innerkey_open();
                                    switch (algorithmMode) {
                                        case DES:

                                            ret = Ddi.ddi_innerkey_get_pinblock_encrypt((byte) 0, realTpkIdx, (byte) 0
                                                    , null, 8, panblock, outLen, pinBlock);
                                            break;
                                        case SM4:
                                            // SM4 works on 16-byte blocks. The 8-byte PAN block
                                            // goes into the second half of a 16-byte block after 8
                                            // zero bytes, and the output buffer grows to 16 bytes.
                                            byte[] panblockSm4 = new byte[16];
                                            pinBlock = new byte[16];
                                            System.arraycopy(panblock, 0, panblockSm4, 8, 8);
                                            ret = Ddi.ddi_innerkey_get_pinblock_encrypt((byte) 3, realTpkIdx
                                                    , (byte) 0, null, 16, panblockSm4
                                                    , outLen, pinBlock);
                                            break;
                                        // DUKPT splits tpkIdx into group and index, so 12 becomes
                                        // group 1, index 2. It places the same 6 PAN bytes at the
                                        // start of their own buffer, and the dukpt calls run
                                        // inside the open innerkey session.
                                        case DUKPT:
                                            int group;
                                            int mkIdx = tpkIdx;
                                            if (mkIdx < 10) {
                                                group = 0;
                                            } else {
                                                group = 1;
                                                mkIdx -= 10;
                                            }
                                            byte[] dukptPan = new byte[6];
                                            if (panBlock != null) {
                                                String panString = ByteUtils.asciiByteArray2String(panBlock);
                                                System.arraycopy(ByteUtils.hexString2ByteArray(panString.substring(panString.length() - 13
                                                        , panString.length() - 1)), 0, dukptPan, 0, 6);
                                            }
                                            Ddi.ddi_dukpt_open();
                                            ret = Ddi.ddi_dukpt_get_pin((byte) group, mkIdx, 0, dukptPan, pinBlock);
                                            Ddi.ddi_dukpt_close();
                                            break;
                                        default:
                                            break;
                                    }
                                    Ddi.ddi_innerkey_close();
                                }
                                LogUtils.debug("ddi_pin_getonlinepinblock return {}", ret);
                            }
                            // ddi_pin_input_cancel runs after the block is built, whatever the
                            // outcome; its result is only logged.
                            LogUtils.debug("ddi_pin_input_cancel result:{}", Ddi.ddi_pin_input_cancel());
                            if (ret == 0) {
                                listener.onInputResult(retCode, pinBlock);
                            } else {
                                listener.onInputResult(-7999, new byte[8]);
                            }
                            break;
                        // Cancel, timeout and error codes are passed on with 8 zero bytes, after
                        // the device input has been cancelled.
                        default:
                            Ddi.ddi_pin_input_cancel();
                            listener.onInputResult(retCode, new byte[8]);
                            break;
                    }
                }

                @Override
                public void onKeySent(byte key) {
                    listener.onSendKey(key);
                }
            });
            return ret;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Offline entry reports only the result code, with 8 zero bytes. No PIN block is built here,
     * and key echoes reach onSendKey as in online entry.
     */
    @Override
    public int inputOfflinePin(int[] allowedLengths, int timeoutMs, OnPinPadInputListener listener) {
        if (listener == null) {
            return -2;
        }
        try {
            int ret = startPinInput(allowedLengths, timeoutMs, new InputCallback() {
                @Override
                public void onResult(int retCode) {
                    listener.onInputResult(retCode, new byte[8]);
                }

                @Override
                public void onKeySent(byte key) {
                    listener.onSendKey(key);
                }
            });
            return ret;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads the integer "mode" property from /assets/pinpad.properties on the class path,
     * defaulting to 0 when the file or value is missing or empty. A value that is not an integer
     * throws NumberFormatException, which is not caught here and ends up in startPinInput's catch
     * as -1.
     */
    private int readPinMode() {
        int result = 0;
        try {
            InputStream is = getClass().getResourceAsStream("/assets/pinpad.properties");
            if (is != null) {
                Properties properties = new Properties();
                properties.load(is);
                String value = properties.getProperty("mode");
                if (!TextUtils.isEmpty(value)) {
                    result = Integer.valueOf(value);
                }
            }
        } catch (IOException | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Ends a PIN session. It cancels the timer so isInputting turns false, and closes the
     * PinControl surface on the path that opened it. When a custom layout was active, it leaves
     * device PIN mode, closes the keypad and resets pinModeActive, so the next session uses the
     * default keypad unless setPinpadLayout runs again.
     */
    private void stopPinInput() {
        if (inputTimer != null) {
            inputTimer.cancel();
            inputTimer = null;
        }
        // Nothing is closed here when the model check is false or a custom layout is active,
        // because setupPinInput opens pinControl only in the opposite case.
        if (!PinPadHelper.isNotG870Model() || pinModeActive) {

        } else {
            pinControl.exit_check();
            pinControl.hide_surface();
            pinControl.close_pincontrol();
        }
        if (pinModeActive) {
            Ddi.ddi_exit_pinMode();
            Ddi.ddi_key_close();

            pinModeActive = false;
        }
        // With inputTimer cleared above, isInputting returns false, which allows a new input to
        // start.
        callback = null;
    }

    /**
     * Prepares the device for one session. ddi_pin_input gets the smallest and largest allowed
     * lengths from a sorted copy, so {6, 4} gives 4 and 6, and its return value is only logged.
     * The random keyboard mode is applied again from keyboardMode, and a null mode skips this
     * step. On the PinControl path a new PinControl shows a pad with the same length bounds and
     * the mode from readPinMode.
     */
    private void setupPinInput(int[] allowedLengths, int timeoutMs) {
        int[] retLen = Arrays.copyOf(allowedLengths, allowedLengths.length);
        Arrays.sort(retLen);
        int ret = Ddi.ddi_pin_input(retLen[0], retLen[Math.max(0, retLen.length - 1)], timeoutMs, 1);
        LogUtils.debug("ddi_pin_input return {}", ret);

        if (keyboardMode != null) {
            switch (keyboardMode) {
                case FIXED:
                    Ddi.ddi_pin_set_random_mode(1);
                    break;
                default:
                    Ddi.ddi_pin_set_random_mode(0);
                    break;
            }
        }
        // The keypad is opened only for custom-layout sessions, and stopPinInput closes it under
        // the same flag.
        if (pinModeActive) {
            Ddi.ddi_key_open();
        }

        keyBuffer = new KeyBuffer();

        if (!PinPadHelper.isNotG870Model() || pinModeActive) {

        } else {
            pinControl = new PinControl();
            pinControl.open_pincontrol();
            pinControl.set_asterisk_count(retLen[0], retLen[Math.max(0, retLen.length - 1)]);
            pinControl.set_pinmode(readPinMode());
            pinControl.show_new_pad();
        }
    }

    /**
     * True while any text or PIN session holds inputTimer. Both inputText and startPinInput refuse
     * to start while it is true.
     */
    @Override
    public boolean isInputting() {
        try {
            return inputTimer != null;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Ends a PIN session from outside: the callback gets -7004 first, then stopPinInput runs.
     * Without a PIN callback, as during text input or when idle, nothing happens. True is returned
     * in both cases.
     */
    @Override
    public boolean cancelInput() {
        try {
            if (callback != null) {
                callback.onResult(-7004);
                stopPinInput();
            }
            return true;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Encrypts a slice near the end of the first len bytes with the TD work key and returns a new
     * array of length len. DES needs at least 9 bytes and encrypts the 8 bytes from len - 9 to len
     * - 2; SM4 needs 17 and encrypts the 16 bytes from len - 17 to len - 2. The last byte is left
     * as is. For a 20-byte DES track, bytes 11 to 18 are replaced and byte 19 is kept. Because the
     * encryption goes through calcByWKey, any failure returns null.
     */
    @Override
    public byte[] encryptTrackData(int mKeyIdx, byte[] trackData, int len) {
        try {
            byte[] data;
            byte[] cryptData;
            int tailLen;
            switch (algorithmMode) {
                case DES:
                    if (trackData == null || trackData.length < 9 || len < 9 || trackData.length < len) {
                        return null;
                    }
                    data = Arrays.copyOfRange(trackData, 0, len);
                    tailLen = 9;
                    cryptData = Arrays.copyOfRange(data, data.length - tailLen, data.length - 1);
                    break;
                case SM4:
                    if (trackData == null || trackData.length < 17 || len < 17 || trackData.length < len) {
                        return null;
                    }
                    data = Arrays.copyOfRange(trackData, 0, len);
                    tailLen = 17;
                    cryptData = Arrays.copyOfRange(data, data.length - tailLen, data.length - 1);
                    break;
                default:
                    return null;
            }
            cryptData = calcByWKey(mKeyIdx, WorkKeyTypeEnum.TDKEY, cryptData, cryptData.length, CalcModeEnum.ENCRYPT);
            if (cryptData == null) {
                return null;
            }

            System.arraycopy(cryptData, 0, data, data.length - tailLen, cryptData.length);
            return data;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * ECB模式计算mac
     */
    private byte[] macEcbDes(int mKeyIdx, byte[] data, DesKeyModeEnum keyMode) {
        // Builds the ECB MAC. The zero-padded blocks are XORed into one 8-byte block, which is
        // written as 16 uppercase hex ASCII characters. The first 8 characters are encrypted with
        // the MAC key, XORed with the last 8, and encrypted again. The final block is turned into
        // hex ASCII once more, and only the first 8 characters are returned, which is the hex of
        // its first 4 bytes. keyMode selects the full key or one half in desByWKey.
        if (data == null) {
            return null;
        }
        // 长度8对齐填充00
        int dataLen = data.length;

        if ((dataLen % 8) > 0) {
            dataLen = (dataLen / 8 + 1) * 8;
        }
        byte[] realData = new byte[dataLen];
        System.arraycopy(data, 0, realData, 0, data.length);
        LogUtils.debug("ecb srcData \n{}", ByteUtils.byteArray2HexStringWithSpace(realData));
        byte[] result = new byte[8];
        byte[] dataBlock;
        // 异或循环
        for (int i = 0; i < realData.length / 8; i++) {
            dataBlock = Arrays.copyOfRange(realData, i * 8, i * 8 + 8);
            result = ByteUtils.xor8(result, dataBlock);
            if (result == null) {
                return null;
            }
        }
        LogUtils.debug("final Xor8 result {}", ByteUtils.byteArray2HexString(result));
        String hexString = ByteUtils.byteArray2HexString(result).toUpperCase();
        byte[] ascData = ByteUtils.string2ASCIIByteArray(hexString);
        LogUtils.debug("to asc {}", ByteUtils.byteArray2HexString(ascData));
        // 前8byte 用MAC密钥加密
        byte[] ecbData = Arrays.copyOfRange(ascData, 0, 8);
        ecbData = desByWKey(mKeyIdx, WorkKeyTypeEnum.MACKEY, ecbData, ecbData.length, keyMode, CalcModeEnum.ENCRYPT);
        if (ecbData != null) {
            LogUtils.debug("first 8 byte encrypt {}", ByteUtils.byteArray2HexString(ecbData));
            // 异或后8byte
            ecbData = ByteUtils.xor8(ecbData, Arrays.copyOfRange(ascData, 8, 16));
            if (ecbData == null) {
                return null;
            }
            LogUtils.debug("xor last 8 byte {}", ByteUtils.byteArray2HexString(ecbData));
            Arrays.fill(result, (byte) 0);
            result = desByWKey(mKeyIdx, WorkKeyTypeEnum.MACKEY, ecbData, ecbData.length, keyMode, CalcModeEnum.ENCRYPT);
        } else {
            return null;
        }
        if (result != null) {
            LogUtils.debug("last 8 byte encrypt {}", ByteUtils.byteArray2HexString(result));
            hexString = ByteUtils.byteArray2HexString(result).toUpperCase();
            ascData = ByteUtils.string2ASCIIByteArray(hexString);
            LogUtils.debug("to asc {}", ByteUtils.byteArray2HexString(ascData));
            ecbData = Arrays.copyOfRange(ascData, 0, 8);
            LogUtils.debug("ecb {}", ByteUtils.byteArray2HexString(ecbData));
        } else {
            return null;
        }
        return ecbData;
    }

    /**
     * SM4 form of the ECB MAC, using 16-byte blocks. The XOR of all blocks becomes 32 hex
     * characters. The first 16 are encrypted through calcByWKey, XORed with the last 16, and
     * encrypted again. As in the DES form, only the first 8 hex characters of the final block are
     * returned. calcMac calls it only while algorithmMode is SM4, which is what sends calcByWKey
     * down the SM4 path.
     */
    private byte[] macEcbSm4(int mKeyIdx, byte[] data) {
        if (data == null) {
            return null;
        }
        // 长度16对齐填充00
        int dataLen = data.length;

        if ((dataLen % 16) > 0) {
            dataLen = (dataLen / 16 + 1) * 16;
        }
        byte[] realData = new byte[dataLen];
        System.arraycopy(data, 0, realData, 0, data.length);
        LogUtils.debug("ecb srcData \n{}", ByteUtils.byteArray2HexStringWithSpace(realData));
        byte[] result = new byte[16];
        byte[] dataBlock;
        // 异或循环
        for (int i = 0; i < realData.length / 16; i++) {
            dataBlock = Arrays.copyOfRange(realData, i * 16, i * 16 + 16);
            result = ByteUtils.xor16(result, dataBlock);
            if (result == null) {
                return null;
            }
        }
        LogUtils.debug("final Xor16 result {}", ByteUtils.byteArray2HexString(result));
        String hexString = ByteUtils.byteArray2HexString(result).toUpperCase();
        byte[] ascData = ByteUtils.string2ASCIIByteArray(hexString);
        LogUtils.debug("to asc {}", ByteUtils.byteArray2HexString(ascData));
        // 前16byte 用MAC密钥加密
        byte[] sm4Data = Arrays.copyOfRange(ascData, 0, 16);
        sm4Data = calcByWKey(mKeyIdx, WorkKeyTypeEnum.MACKEY, sm4Data, sm4Data.length, CalcModeEnum.ENCRYPT);
        if (sm4Data != null) {
            LogUtils.debug("first 16 byte encrypt {}", ByteUtils.byteArray2HexString(sm4Data));
            // 异或后16byte
            sm4Data = ByteUtils.xor16(sm4Data, Arrays.copyOfRange(ascData, 16, 32));
            if (sm4Data == null) {
                return null;
            }
            LogUtils.debug("xor last 16 byte {}", ByteUtils.byteArray2HexString(sm4Data));
            Arrays.fill(result, (byte) 0);
            result = calcByWKey(mKeyIdx, WorkKeyTypeEnum.MACKEY, sm4Data, sm4Data.length, CalcModeEnum.ENCRYPT);
        } else {
            return null;
        }
        if (result != null) {
            LogUtils.debug("last 16 byte encrypt {}", ByteUtils.byteArray2HexString(result));
            hexString = ByteUtils.byteArray2HexString(result).toUpperCase();
            ascData = ByteUtils.string2ASCIIByteArray(hexString);
            LogUtils.debug("to asc {}", ByteUtils.byteArray2HexString(ascData));
            sm4Data = Arrays.copyOfRange(ascData, 0, 8);
            LogUtils.debug("ecb {}", ByteUtils.byteArray2HexString(sm4Data));
        } else {
            return null;
        }
        return sm4Data;
    }

    /**
     * CBC模式计算mac
     */
    private byte[] macCbcDes(int mKeyIdx, byte[] data, DesKeyModeEnum keyMode) {
        // Builds a CBC MAC over the zero-padded data. The chain starts from 8 zero bytes; each
        // block is XORed with the previous output and encrypted with the MAC key in keyMode. The
        // last 8-byte output is the MAC, so 20 bytes of data give three chained blocks.
        if (data == null) {
            return null;
        }
        // 长度8对齐填充00
        int dataLen = data.length;

        if ((dataLen % 8) > 0) {
            dataLen = (dataLen / 8 + 1) * 8;
        }
        byte[] realData = new byte[dataLen];
        System.arraycopy(data, 0, realData, 0, data.length);
        LogUtils.debug("cbc srcData \n{}", ByteUtils.byteArray2HexStringWithSpace(realData));
        byte[] result = new byte[8];
        byte[] dataBlock;
        // 异或循环
        for (int i = 0; i < realData.length / 8; i++) {
            dataBlock = Arrays.copyOfRange(realData, i * 8, i * 8 + 8);
            byte[] xorData = ByteUtils.xor8(result, dataBlock);
            if (xorData == null) {
                return null;
            }
            Arrays.fill(result, (byte) 0);
            result = desByWKey(mKeyIdx, WorkKeyTypeEnum.MACKEY, xorData, 8, keyMode, CalcModeEnum.ENCRYPT);
        }
        if (result != null) {
            LogUtils.debug("cbc {}", ByteUtils.byteArray2HexString(result));
        } else {
            return null;
        }
        return result;
    }

    /**
     * Same chaining with 16-byte blocks through calcByWKey, returning only the first 8 bytes of
     * the last block.
     */
    private byte[] macCbcSm4(int mKeyIdx, byte[] data) {
        if (data == null) {
            return null;
        }
        // 长度16对齐填充00
        int dataLen = data.length;

        if ((dataLen % 16) > 0) {
            dataLen = (dataLen / 16 + 1) * 16;
        }
        byte[] realData = new byte[dataLen];
        System.arraycopy(data, 0, realData, 0, data.length);
        LogUtils.debug("cbc srcData \n{}", ByteUtils.byteArray2HexStringWithSpace(realData));
        byte[] result = new byte[16];
        byte[] dataBlock;
        // 异或循环
        for (int i = 0; i < realData.length / 16; i++) {
            dataBlock = Arrays.copyOfRange(realData, i * 16, i * 16 + 16);
            byte[] xorData = ByteUtils.xor16(result, dataBlock);
            if (xorData == null) {
                return null;
            }
            Arrays.fill(result, (byte) 0);
            result = calcByWKey(mKeyIdx, WorkKeyTypeEnum.MACKEY, xorData, 16, CalcModeEnum.ENCRYPT);
        }
        if (result != null) {
            result = Arrays.copyOfRange(result, 0, 8);
            LogUtils.debug("cbc {}", ByteUtils.byteArray2HexString(result));
        } else {
            return null;
        }
        return result;
    }

    /**
     * MAC9606 for DES: all zero-padded blocks are XORed together, and the single 8-byte result is
     * encrypted once with the MAC key in keyMode.
     */
    private byte[] macMac9606Des(int mKeyIdx, byte[] data, DesKeyModeEnum keyMode) {
        if (data == null) {
            return null;
        }
        // 长度8对齐填充00
        int dataLen = data.length;

        if ((dataLen % 8) > 0) {
            dataLen = (dataLen / 8 + 1) * 8;
        }
        byte[] realData = new byte[dataLen];
        System.arraycopy(data, 0, realData, 0, data.length);
        LogUtils.debug("ecb srcData \n{}", ByteUtils.byteArray2HexStringWithSpace(realData));
        byte[] result = new byte[8];
        byte[] dataBlock;
        // 异或循环
        for (int i = 0; i < realData.length / 8; i++) {
            dataBlock = Arrays.copyOfRange(realData, i * 8, i * 8 + 8);
            result = ByteUtils.xor8(result, dataBlock);
            if (result == null) {
                return null;
            }
        }
        // 异或结果用MAC密钥加密
        LogUtils.debug("final Xor8 result {}", ByteUtils.byteArray2HexString(result));
        result = desByWKey(mKeyIdx, WorkKeyTypeEnum.MACKEY, result, result.length, keyMode, CalcModeEnum.ENCRYPT);

        if (result != null) {
            LogUtils.debug("ecb {}", ByteUtils.byteArray2HexString(result));
        } else {
            return null;
        }
        return result;
    }

    /**
     * MAC9606 for SM4: the 16-byte blocks are XORed together and encrypted once, and the first 8
     * bytes of the 16-byte result are returned.
     */
    private byte[] macMac9606Sm4(int mKeyIdx, byte[] data) {
        if (data == null) {
            return null;
        }
        // 长度16对齐填充00
        int dataLen = data.length;

        if ((dataLen % 16) > 0) {
            dataLen = (dataLen / 16 + 1) * 16;
        }
        byte[] realData = new byte[dataLen];
        System.arraycopy(data, 0, realData, 0, data.length);
        LogUtils.debug("ecb srcData \n{}", ByteUtils.byteArray2HexStringWithSpace(realData));
        byte[] result = new byte[16];
        byte[] dataBlock;
        // 异或循环
        for (int i = 0; i < realData.length / 16; i++) {
            dataBlock = Arrays.copyOfRange(realData, i * 16, i * 16 + 16);
            result = ByteUtils.xor16(result, dataBlock);
            if (result == null) {
                return null;
            }
        }
        // 异或结果用MAC密钥加密
        LogUtils.debug("final Xor16 result {}", ByteUtils.byteArray2HexString(result));
        result = calcByWKey(mKeyIdx, WorkKeyTypeEnum.MACKEY, result, result.length, CalcModeEnum.ENCRYPT);
        if (result != null) {
            LogUtils.debug("last 16 byte encrypt {}", ByteUtils.byteArray2HexString(result));

            result = Arrays.copyOfRange(result, 0, 8);
            LogUtils.debug("ecb {}", ByteUtils.byteArray2HexString(result));
            return result;
        } else {
            return null;
        }
    }

    /**
     * Builds the X919 MAC from half keys only. Every block is chained with the left half
     * (KEY_FIRST), and the final output then gets one more decrypt and encrypt step. All steps go
     * through the desByWKey half-key path, so the result does not depend on the firmware flag.
     */
    private byte[] macX919Des(int mKeyIdx, byte[] data) {
        if (data == null) {
            return null;
        }
        // 长度8对齐填充00
        int dataLen = data.length;

        if ((dataLen % 8) > 0) {
            dataLen = (dataLen / 8 + 1) * 8;
        }
        byte[] realData = new byte[dataLen];
        System.arraycopy(data, 0, realData, 0, data.length);
        LogUtils.debug("x919 srcData \n{}", ByteUtils.byteArray2HexStringWithSpace(realData));
        byte[] result = new byte[8];
        byte[] dataBlock;
        // 异或循环
        for (int i = 0; i < realData.length / 8; i++) {
            dataBlock = Arrays.copyOfRange(realData, i * 8, i * 8 + 8);
            byte[] xorData = ByteUtils.xor8(result, dataBlock);
            if (xorData == null) {
                return null;
            }
            Arrays.fill(result, (byte) 0);
            result = desByWKey(mKeyIdx, WorkKeyTypeEnum.MACKEY, xorData, xorData.length, DesKeyModeEnum.KEY_FIRST, CalcModeEnum.ENCRYPT);
            if (result == null) {
                return null;
            }
        }
        // 右半密钥解密后再用左半密钥加密
        result = desByWKey(mKeyIdx, WorkKeyTypeEnum.MACKEY, result, result.length, DesKeyModeEnum.KEY_LAST, CalcModeEnum.DECRYPT);

        if (result != null) {
            result = desByWKey(mKeyIdx, WorkKeyTypeEnum.MACKEY, result, result.length, DesKeyModeEnum.KEY_FIRST, CalcModeEnum.ENCRYPT);
        }
        LogUtils.debug("cbc {}", ByteUtils.byteArray2HexString(result));
        return result;
    }

    /**
     * Changes the branch that every later key, MAC, PIN block and encryption call takes; no device
     * call is made here. A null mode makes later switch statements throw NullPointerException,
     * which becomes -1 or null only in methods that have a catch.
     */
    @Override
    public void setAlgorithmMode(AlgorithmModeEnum algorithmMode) {
        this.algorithmMode = algorithmMode;
    }

    /**
     * Stores the mode and applies it at once: FIXED sends 1, and anything else, null included,
     * sends 0. setupPinInput sends it again at the start of each PIN session.
     */
    @Override
    public void setPinKeyboardMode(PinKeyboardModeEnum pinKeyboardModeEnum) {
        this.keyboardMode = pinKeyboardModeEnum;
        Ddi.ddi_pin_set_random_mode(PinKeyboardModeEnum.FIXED.equals(keyboardMode) ? 1 : 0);
    }

    /**
     * CLEAR sends 0 to the device and anything else sends 1. The PIN tasks also read the field and
     * remove one key only for BACKSPACE, so a null mode sends 1 while the tasks empty the whole
     * buffer.
     */
    @Override
    public void setPinKeyboardClearMode(PinKeyboardClearModeEnum pinKeyboardClearModeEnum) {
        this.clearMode = pinKeyboardClearModeEnum;
        try {
            Ddi.ddi_pin_set_clear_mode(PinKeyboardClearModeEnum.CLEAR.equals(clearMode) ? 0 : 1);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Injects a DUKPT key with its KSN, on newer firmware only. The index is checked first, and
     * values above 19 give -7002. Then a key array shorter than keyDataLen, or a KSN that is not
     * exactly 10 bytes, gives -2. The index splits into group and slot, so 15 becomes group 1,
     * slot 5. BDK selects type 2 and any other key type 1, and only the first keyDataLen bytes are
     * passed, with the length narrowed to a byte.
     */
    @Override
    public int dukptKeyInject(int dukptGroupIndex, DukptKeyTypeEnum dukptKeyTypeEnum, byte[] keyData
            , int keyDataLen, byte[] ksn) {
        try {
            if (!newInterfaceSupported) return -1;
            if (dukptGroupIndex > 19) {
                return -7002;
            }
            if (keyData == null || keyData.length < keyDataLen) {
                return -2;
            }
            if (ksn == null || ksn.length != 10) {
                return -2;
            }
            int group;
            if (dukptGroupIndex < 10) {
                group = 0;
            } else {
                group = 1;
                dukptGroupIndex -= 10;
            }
            Ddi.ddi_dukpt_open();
            int ret = Ddi.ddi_dukpt_inject((byte) group, (byte) dukptGroupIndex
                    , DukptKeyTypeEnum.BDK.equals(dukptKeyTypeEnum) ? 2 : 1
                    , Arrays.copyOfRange(keyData, 0, keyDataLen), (byte) keyDataLen, ksn, (byte) 10);
            Ddi.ddi_dukpt_close();
            return ret == 0 ? 0 : -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Advances the KSN counter of one DUKPT slot by 1 on newer firmware. Out-of-range indexes and
     * errors return silently, with no status reported.
     */
    @Override
    public void dukptKsnIncrease(int dukptGroupIndex) {
        try {
            if (!newInterfaceSupported) return;
            if (dukptGroupIndex > 19) {
                return;
            }
            int group;
            if (dukptGroupIndex < 10) {
                group = 0;
            } else {
                group = 1;
                dukptGroupIndex -= 10;
            }
            Ddi.ddi_dukpt_open();
            Ddi.ddi_dukpt_add_ksncnt(group, dukptGroupIndex, (byte) 1);
            Ddi.ddi_dukpt_close();
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the 10-byte KSN of a DUKPT slot on newer firmware, splitting the index into group and
     * slot as dukptKeyInject does. Any failure returns null.
     */
    @Override
    public byte[] dukptCurrentKsn(int dukptGroupIndex) {
        try {
            if (!newInterfaceSupported) return null;
            if (dukptGroupIndex > 19) {
                return null;
            }
            int group;
            if (dukptGroupIndex < 10) {
                group = 0;
            } else {
                group = 1;
                dukptGroupIndex -= 10;
            }

            byte[] ksn = new byte[10];
            int[] counter = new int[1];
            Ddi.ddi_dukpt_open();
            int ret = Ddi.ddi_dukpt_getksn(group, dukptGroupIndex, counter, ksn);
            Ddi.ddi_dukpt_close();
            return ret == 0 ? ksn : null;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shorthand for ECB mode with no entropy.
     */
    @Override
    public byte[] dukptEncrypt(int dukptGroupIndex, DukptKeyModeEnum dukptKeyModeEnum, byte[] data, int len) {
        return dukptEncrypt(dukptGroupIndex, dukptKeyModeEnum, data, len, DesAlgorithmModeEnum.ECB, null);
    }

    /**
     * Encrypts with a DUKPT key on newer firmware, for indexes up to 19 split into two groups of
     * ten. ECB sends 0 and any other mode 1; REQUEST sends 0 and any other key mode 1. entropy is
     * passed on as given, even when null. A data array shorter than len returns null.
     */
    @Override
    public byte[] dukptEncrypt(int dukptGroupIndex, DukptKeyModeEnum dukptKeyModeEnum, byte[] data, int len
            , DesAlgorithmModeEnum desAlgorithmModeEnum, byte[] entropy) {
        try {
            if (!newInterfaceSupported) return null;
            if (dukptGroupIndex > 19) {
                return null;
            }
            if (data == null || data.length < len) {
                return null;
            }
            int group;
            if (dukptGroupIndex < 10) {
                group = 0;
            } else {
                group = 1;
                dukptGroupIndex -= 10;
            }
            byte[] out = new byte[((len + 7) / 8) * 8];
            // The input is zero-padded up to a multiple of 8, for example 13 becomes 16, and the
            // output has the padded length.
            byte[] srcData = new byte[((len + 7) / 8) * 8];
            System.arraycopy(data, 0, srcData, 0, len);

            Ddi.ddi_dukpt_open();
            int ret = Ddi.ddi_dukpt_encrypt(group, dukptGroupIndex
                    , (byte) (DesAlgorithmModeEnum.ECB.equals(desAlgorithmModeEnum) ? 0 : 1)
                    , entropy, DukptKeyModeEnum.REQUEST.equals(dukptKeyModeEnum) ? 0 : 1
                    , srcData, srcData.length, out);
            Ddi.ddi_dukpt_close();

            return ret == 0 ? out : null;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    // Used by the PinPadHelper tasks.
    AlgorithmModeEnum getAlgorithmMode() {
        return algorithmMode;
    }

    /**
     * Reports the firmware flag fixed at construction; true means the newer innerkey calls are in
     * use.
     */
    boolean isInnerKey() {
        return newInterfaceSupported;
    }

    PinKeyboardClearModeEnum getClearMode() {
        return clearMode;
    }

    /**
     * Lets package code run the private PIN stop, with the same effects as stopPinInput.
     */
    void stopInput() {
        stopPinInput();
    }

    /**
     * Lets package code close a text session, which also cancels its timer.
     */
    void closeInput() {
        closeKeyInput();
    }

    /**
     * Creates the helper buffer on first use, bound to a new PinPadHelper over this object, and
     * returns the same instance afterwards.
     */
    PinPadHelper.PinBuffer getBuffer() {
        if (pinBuffer == null) {
            pinBuffer = new PinPadHelper(this).new PinBuffer();
        }
        return pinBuffer;
    }

    /**
     * Wraps the current pinControl in a new PinDevice on every call. pinControl is null until a
     * PinControl session has been set up, and each later session replaces it.
     */
    PinDevice getDevice() {
        return new PinDevice(pinControl);
    }

    /**
     * Links the polling tasks to the online and offline wrappers. onKeySent receives each echoed
     * key byte, and onResult receives the final code before stopPinInput runs.
     */
    interface InputCallback {
        void onResult(int retCode);

        void onKeySent(byte key);
    }

    /**
     * Growable byte list holding the keys of the current session. backspace and clear only move
     * length, so old bytes stay in the array until overwritten, and toByteArray copies just the
     * live part.
     */
    private class KeyBuffer {
        private int length;
        private byte[] buffer;

        KeyBuffer() {
            buffer = new byte[32];
        }

        private void ensureCapacity(int size) {
            // Enough space check
            if (length + size <= buffer.length) {
                return;
            }
            // Grows to twice the needed size: with all 32 bytes in use and one more needed, the
            // new array has 66 bytes.
            byte[] t = new byte[(length + size) * 2];

            System.arraycopy(buffer, 0, t, 0, length);
            buffer = t;
        }

        void backspace() {
            if (length > 0) {
                --length;
            }
        }

        void clear() {
            length = 0;
        }

        /**
         * Grows only when the array is full, then stores the low 8 bits of key.
         */
        void append(int key) {
            if (length == buffer.length) {
                ensureCapacity(1);
            }
            buffer[length++] = (byte) key;
        }

        /**
         * Returns a new array on each call; the PIN tasks call it on every confirm to compare the
         * length.
         */
        byte[] toByteArray() {
            byte[] result = new byte[length];

            System.arraycopy(buffer, 0, result, 0, length);
            return result;
        }
    }
}
