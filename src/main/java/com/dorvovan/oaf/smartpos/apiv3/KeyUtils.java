package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.LogUtils;
import com.xinguodu.ddiinterface.Ddi;

import java.util.Arrays;

/**
 * Shared helper utilities for key management: index mapping, firmware version
 * check and pinpad key-code translation.
 *
 * <h3>MAX_PIN_LENGTH</h3>
 * Chosen from the firmware version:
 * <ul>
 *   <li>New firmware (>= 170306): 100</li>
 *   <li>Old firmware: 20</li>
 * </ul>
 */
class KeyUtils {

    public static final int MAX_PIN_LENGTH;

    // Class-init: probe the firmware version
    static {
        // Evaluated once when the class loads, so a firmware query failure fixes the limit at 20
        // for the process.
        MAX_PIN_LENGTH = isNewFirmware() ? 100 : 20;
    }

    /**
     * Converts a logical key index to the physical index.
     * <ul>
     *   <li>MKEY (type 0) with 3DES: index + 102</li>
     *   <li>WKEY (type non-0) with 3DES: index + 128</li>
     *   <li>otherwise the index is unchanged</li>
     * </ul>
     *
     * @param keyType  key type (0=MKEY, non-0=WKEY)
     * @param keyLen   key length (1=3DES)
     * @param index    logical index
     * @return         physical index
     */
    static int getRealIndex(int keyType, int keyLen, int index) {
        int mapped;
        if (keyType == 0) {
            // keyLen 1 selects the offset mapping; any other length keeps the index. For example a
            // type-0, length-1 index of 5 becomes 107.
            if (keyLen == 1) {
                mapped = index + 102;
            } else {
                mapped = index;
            }
        } else if (keyLen == 1) {
            mapped = index + 128;
        } else {
            mapped = index;
        }
        String keyTypeStr = (keyType == 0) ? "mkey" : "wkey";
        // Only 0 is logged as DES; any other length, including ones left unmapped, is logged as
        // 3DES.
        String keyLenStr = (keyLen == 0) ? "DES" : "3DES";
        LogUtils.debug("getRealIndex keyType is {},keyLength is {},in index = {},out index = {}",
                keyTypeStr, keyLenStr, index, mapped);
        return mapped;
    }

    /**
     * Tests whether the device firmware version is at least 170306.
     *
     * @return {@code true} if firmware version >= 170306
     */
    public static boolean isNewFirmware() {
        byte[] rawFw = new byte[64];
        int status = Ddi.ddi_sys_get_firmwarever(rawFw, 2);
        if (status != 0) {
            return false;
        }
        byte[] verSlice = new byte[17];
        System.arraycopy(rawFw, 0, verSlice, 0, 17);
        // Bytes 8 to 13 of the version string are read as a six-digit number. If they are not
        // digits the firmware counts as old, as when the query fails.
        String dateStr = new String(Arrays.copyOfRange(verSlice, 8, 14));
        try {
            return Integer.parseInt(dateStr) >= 170306;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Translates a physical keypad key number to the SDK's key-code byte.
     *
     * @param keyCode  raw key code from hardware (1-15)
     * @return         ASCII character or control byte
     */
    public static byte toKeyCode(int keyCode) {
        // Codes outside 1 to 15 return 0.
        switch (keyCode) {
            case 1:  return (byte) 49;   // '1'
            case 2:  return (byte) 50;   // '2'
            case 3:  return (byte) 51;   // '3'
            case 4:  return (byte) 52;   // '4'
            case 5:  return (byte) 53;   // '5'
            case 6:  return (byte) 54;   // '6'
            case 7:  return (byte) 55;   // '7'
            case 8:  return (byte) 56;   // '8'
            case 9:  return (byte) 57;   // '9'
            case 10: return (byte) 42;   // '*'
            case 11: return (byte) 48;   // '0'
            case 12: return (byte) 35;   // '#'
            case 13: return (byte) 24;   // Cancel/Escape (0x18)
            case 14: return (byte) -2;   // Clear/Backspace (0xFE)
            case 15: return (byte) 13;   // Enter/Return (0x0D)
            default: return (byte) 0;
        }
    }

    private static class InstanceHolder {
        static final KeyUtils INSTANCE = new KeyUtils();
    }
}
