package com.dorvovan.common;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES / triple DES in ECB mode without padding; the key length (8, 16 or 24 bytes) picks the
 * variant.
 */
public class Des {

    private Des() {
    }

    /**
     * @return the plain data, or null when the key or data length is not valid
     */
    public static byte[] des_decrypt(byte[] key, byte[] data) {
        try {
            Cipher cipher;
            if (key.length == 8) {
                cipher = Cipher.getInstance("DES/ECB/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
            } else {
                byte[] k24 = new byte[24];
                System.arraycopy(key, 0, k24, 0, key.length);
                // a double-length key K1K2 is used as K1K2K1
                if (key.length == 16) {
                    System.arraycopy(key, 0, k24, 16, 8);
                } else if (key.length != 24) {
                    return null;
                }
                cipher = Cipher.getInstance("DESede/ECB/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k24, "DESede"));
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
