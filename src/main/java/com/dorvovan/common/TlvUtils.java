package com.dorvovan.common;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * BER-TLV helpers for EMV data.
 */
public class TlvUtils {

    private TlvUtils() {
    }

    /**
     * Builds tag + BER length + the first len bytes of value.
     */
    public static byte[] getTLVData(String tag, int len, byte[] value) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] tagBytes = ByteUtils.hexString2ByteArray(tag);
        bos.write(tagBytes, 0, tagBytes.length);
        if (len > 0xFF) {
            bos.write(0x82);
            bos.write(len >> 8);
        } else if (len > 0x7F) {
            bos.write(0x81);
        }
        bos.write(len);
        bos.write(value, 0, len);
        return bos.toByteArray();
    }

    /**
     * Returns the hex values of every occurrence of tag, searching inside constructed templates
     * too. Malformed data ends the search with what was found so far.
     */
    public static List<String> decodingTLV(String tlvHex, String tag) {
        List<String> values = new ArrayList<>();
        byte[] data = ByteUtils.hexString2ByteArray(tlvHex);
        collect(data, 0, data.length, tag, values);
        return values;
    }

    private static void collect(byte[] data, int from, int to, String tag, List<String> values) {
        int i = from;
        while (i < to) {
            // 00 and FF are padding between objects
            if (data[i] == 0x00 || data[i] == (byte) 0xFF) {
                i++;
                continue;
            }
            int tagStart = i;
            boolean constructed = (data[i] & 0x20) != 0;
            if ((data[i++] & 0x1F) == 0x1F) {
                // subsequent tag bytes follow while bit 8 is set
                while (i < to && (data[i++] & 0x80) != 0) {
                }
            }
            int tagEnd = i;
            if (i >= to) {
                return;
            }
            int len = data[i++] & 0xFF;
            if (len > 0x7F) {
                int n = len & 0x7F;
                len = 0;
                for (int k = 0; k < n && i < to; k++) {
                    len = (len << 8) | (data[i++] & 0xFF);
                }
            }
            if (len < 0 || i + len > to) {
                return;
            }
            String tagHex = ByteUtils.byteArray2HexString(Arrays.copyOfRange(data, tagStart, tagEnd));
            if (tagHex.equalsIgnoreCase(tag)) {
                values.add(ByteUtils.byteArray2HexString(Arrays.copyOfRange(data, i, i + len)));
            } else if (constructed) {
                collect(data, i, i + len, tag, values);
            }
            i += len;
        }
    }
}
