// Stand-in for the terminal's native EMV kernel behind com.dorvovan.libpboc.EmvL2: a Robolectric
// shadow that keeps the kernel's configuration (AIDs, CA public keys, terminal attributes, TLV
// settings, reader limits) in memory.
package nativestub;

import com.dorvovan.libpboc.DynamicReaderLimit;
import com.dorvovan.libpboc.EmvL2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Implements(EmvL2.class)
public class ShadowEmvL2 {

    private static final int OK = 1;
    private static final int FAIL = 0;

    private String appId;
    private boolean debugLog;
    private byte[] terminalAttribute;
    private DynamicReaderLimit[] readerLimits;
    /** AID parameter sets and CA public keys, each a TLV list as the caller gave it */
    private final List<byte[]> aids = new ArrayList<>();
    private final List<byte[]> capks = new ArrayList<>();
    /** kernel data by tag (hex) */
    private final Map<String, byte[]> kernelData = new HashMap<>();

    @Implementation
    protected void setAppId(String appId) {
        this.appId = appId;
    }

    @Implementation
    protected void emvDebugLog(boolean flag) {
        debugLog = flag;
    }

    @Implementation
    protected int setTerminalAttribute(byte[] attributeData, int len) {
        terminalAttribute = Arrays.copyOf(attributeData, len);
        return OK;
    }

    /** Sets one kernel data element: tag and value. */
    @Implementation
    protected int setIccConfigTLV(byte[] tag, byte[] value, int len) {
        kernelData.put(hex(tag, tag.length), Arrays.copyOf(value, len));
        return OK;
    }

    /** The value of a kernel data element, or null when the kernel has none. */
    @Implementation
    protected byte[] getIccReadTLV(byte[] tag, boolean fromCard) {
        byte[] value = kernelData.get(hex(tag, tag.length));
        return value == null ? null : value.clone();
    }

    @Implementation
    protected int setDrl(DynamicReaderLimit[] drl) {
        readerLimits = drl;
        return 0;
    }

    @Implementation
    protected int getEmvContectLessMode() {
        return 0;
    }

    @Implementation
    protected int getQPBOCErrCode() {
        return 0;
    }

    /** An AID parameter set (TLV); one with the same AID (9F06) is replaced. */
    @Implementation
    protected int setAid(byte[] aid, int len) {
        byte[] tlv = Arrays.copyOf(aid, len);
        String key = value(tlv, "9F06");
        if (key == null) {
            return FAIL;
        }
        removeWhere(aids, "9F06", key, null, null);
        aids.add(tlv);
        return OK;
    }

    @Implementation
    protected int delOneAid(byte[] aid, int len) {
        return removeWhere(aids, "9F06", hex(aid, len), null, null) ? OK : FAIL;
    }

    @Implementation
    protected void delAllAid() {
        aids.clear();
    }

    @Implementation
    protected int getAidNum() {
        return aids.size();
    }

    /** A CA public key (TLV); one with the same RID (9F06) and index (9F22) is replaced. */
    @Implementation
    protected int setCapk(byte[] capk, int len) {
        byte[] tlv = Arrays.copyOf(capk, len);
        String rid = value(tlv, "9F06");
        String index = value(tlv, "9F22");
        if (rid == null || index == null) {
            return FAIL;
        }
        removeWhere(capks, "9F06", rid, "9F22", index);
        capks.add(tlv);
        return OK;
    }

    /** Deletes the CA public key of this RID and key index. */
    @Implementation
    protected int delOneCapk(byte[] rid, int keyIndex) {
        return removeWhere(capks, "9F06", hex(rid, rid.length), "9F22", String.format("%02X", keyIndex)) ? OK : FAIL;
    }

    @Implementation
    protected void delAllCapk() {
        capks.clear();
    }

    @Implementation
    protected int getCapkNum() {
        return capks.size();
    }

    private static boolean removeWhere(List<byte[]> list, String tag1, String value1, String tag2, String value2) {
        boolean removed = false;
        for (Iterator<byte[]> it = list.iterator(); it.hasNext(); ) {
            byte[] tlv = it.next();
            if (value1.equals(value(tlv, tag1)) && (tag2 == null || value2.equals(value(tlv, tag2)))) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    // the value (hex) of a tag in a flat TLV list, or null
    private static String value(byte[] tlv, String tag) {
        int i = 0;
        while (i < tlv.length) {
            int start = i;
            if ((tlv[i++] & 0x1F) == 0x1F) {
                while (i < tlv.length && (tlv[i++] & 0x80) != 0) {
                }
            }
            if (i >= tlv.length) {
                return null;
            }
            String found = hex(Arrays.copyOfRange(tlv, start, i), i - start);
            int len = tlv[i++] & 0xFF;
            if (len > 0x7F) {
                int n = len & 0x7F;
                len = 0;
                while (n-- > 0 && i < tlv.length) {
                    len = (len << 8) | (tlv[i++] & 0xFF);
                }
            }
            if (i + len > tlv.length) {
                return null;
            }
            if (found.equals(tag)) {
                return hex(Arrays.copyOfRange(tlv, i, i + len), len);
            }
            i += len;
        }
        return null;
    }

    private static String hex(byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
