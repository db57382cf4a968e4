// Stand-in for the terminal's native EMV kernel behind com.dorvovan.libpboc.EmvL2: a Robolectric
// shadow that keeps the kernel's configuration (AIDs, CA public keys, terminal attributes, TLV
// settings, reader limits) in static memory, EmvL2 being a singleton, and runs a plain
// transaction on the card the stand-in terminal presents (contact slot 0 or the contactless
// reader, through Ddi), asking the Java side through EmvL2's jni* methods as the kernel does. It
// authenticates no card data offline and asks the card for no cryptograms: its own decision
// (9F27) stands in for the card's.
package nativestub;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.libpboc.DynamicReaderLimit;
import com.dorvovan.libpboc.EmvL2;
import com.dorvovan.libpboc.EmvResult;
import com.xinguodu.ddiinterface.Ddi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Implements(EmvL2.class)
public class ShadowEmvL2 {

    private static final int OK = 1;
    private static final int FAIL = 0;
    /** the CVMs this terminal performs: online PIN, signature, no CVM, cardholder certificate */
    private static final List<Integer> SUPPORTED_CVMS = Arrays.asList(0x02, 0x1E, 0x1F, 0x20);

    private static String appId;
    private static boolean debugLog;
    private static DynamicReaderLimit[] readerLimits;
    /** AID parameter sets and CA public keys, each a TLV list as the caller gave it */
    private static final List<byte[]> aids = new ArrayList<>();
    private static final List<byte[]> capks = new ArrayList<>();
    /** terminal data by tag (hex): the terminal attributes and what setIccConfigTLV sets */
    private static final Map<String, byte[]> kernelData = new HashMap<>();
    /** the data of the transaction in progress (the card's, the selected AID's, the terminal's) */
    private static final Map<String, byte[]> trans = new HashMap<>();
    private static boolean contactless;

    @Implementation
    protected void setAppId(String appId) {
        ShadowEmvL2.appId = appId;
    }

    @Implementation
    protected void emvDebugLog(boolean flag) {
        debugLog = flag;
    }

    /** Terminal attributes as a TLV list (9F1A country, 9F33 capabilities...). */
    @Implementation
    protected int setTerminalAttribute(byte[] attributeData, int len) {
        parse(attributeData, 0, len, kernelData);
        return OK;
    }

    /** Sets one kernel data element: tag and value. */
    @Implementation
    protected int setIccConfigTLV(byte[] tag, byte[] value, int len) {
        kernelData.put(hex(tag), Arrays.copyOf(value, len));
        return OK;
    }

    /** The value of a data element of the transaction or the terminal, or null when there is none. */
    @Implementation
    protected byte[] getIccReadTLV(byte[] tag, boolean fromCard) {
        byte[] value = find(hex(tag));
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
        return removeWhere(aids, "9F06", hex(Arrays.copyOf(aid, len)), null, null) ? OK : FAIL;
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
        return removeWhere(capks, "9F06", hex(rid), "9F22", String.format("%02X", keyIndex)) ? OK : FAIL;
    }

    @Implementation
    protected void delAllCapk() {
        capks.clear();
    }

    @Implementation
    protected int getCapkNum() {
        return capks.size();
    }

    /**
     * A transaction on the presented card: amount, application selection among the terminal's
     * AIDs that the card selects, processing options and records, then (for a nonzero amount)
     * card number confirmation, cardholder verification and the terminal's decision: 203 to go
     * online when the terminal verification results hold any bit, 211 approved offline otherwise.
     * A zero amount is an inquiry: the card's electronic cash balances are read and it ends
     * with 213. An answer of "-1" from the caller cancels (-210).
     */
    @Implementation
    protected static int emvProcess(byte[] cardData, int cardDataLen, boolean flag) {
        try {
            return transaction(EmvL2.getInstance(), flag);
        } catch (IllegalStateException e) {
            return EmvResult.SDK_IccCommandErr;
        }
    }

    private static int transaction(EmvL2 l2, boolean contactless) {
        ShadowEmvL2.contactless = contactless;
        trans.clear();
        String amount = l2.jniInputAmount();
        if (!amount.matches("\\d{1,12}")) {
            return EmvResult.SDK_CancelTransErr;
        }
        trans.put("9F02", ByteUtils.hexString2ByteArray(String.format("%12s", amount).replace(' ', '0')));
        trans.put("9F03", new byte[6]);
        String now = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
        trans.put("9A", ByteUtils.hexString2ByteArray(now.substring(0, 6)));
        trans.put("9F21", ByteUtils.hexString2ByteArray(now.substring(6)));
        trans.put("9C", new byte[1]);
        byte[] unpredictable = new byte[4];
        new SecureRandom().nextBytes(unpredictable);
        trans.put("9F37", unpredictable);
        byte[] tvr = new byte[5];
        trans.put("95", tvr);

        List<byte[]> candidates = new ArrayList<>();
        List<Map<String, byte[]>> params = new ArrayList<>();
        boolean confirm = false;
        for (byte[] aid : aids) {
            Map<String, byte[]> param = parse(aid, new HashMap<String, byte[]>());
            Map<String, byte[]> fci = parse(select(param.get("9F06")), new HashMap<String, byte[]>());
            if (fci.isEmpty()) {
                continue;
            }
            // priority bit 8: the cardholder confirms even a single application
            confirm |= fci.containsKey("87") && (fci.get("87")[0] & 0x80) != 0;
            ByteArrayOutputStream candidate = new ByteArrayOutputStream();
            write(candidate, tlv("9F06", param.get("9F06")));
            for (String tag : new String[]{"50", "87", "9F12", "5F2D", "9F11"}) {
                if (fci.containsKey(tag)) {
                    write(candidate, tlv(tag, fci.get(tag)));
                }
            }
            candidates.add(candidate.toByteArray());
            params.add(param);
        }
        if (candidates.isEmpty()) {
            return EmvResult.SDK_NoAppSelErr;
        }
        int chosen = 0;
        if (candidates.size() > 1 || confirm) {
            String answer = l2.jniSelApp(true, candidates.toArray(new byte[0][]));
            chosen = answer.matches("\\d+") ? Integer.parseInt(answer) : -1;
            if (chosen < 0 || chosen >= candidates.size()) {
                return EmvResult.SDK_CancelTransErr;
            }
        }
        trans.putAll(params.get(chosen));
        parse(select(trans.get("9F06")), trans);

        Map<String, byte[]> gpo = parse(command("80A80000", tlv("83", dol(find("9F38")))), new HashMap<String, byte[]>());
        byte[] format1 = gpo.remove("80");
        if (format1 != null && format1.length >= 2) {
            gpo.put("82", Arrays.copyOf(format1, 2));
            gpo.put("94", Arrays.copyOfRange(format1, 2, format1.length));
        }
        trans.putAll(gpo);
        byte[] afl = trans.get("94");
        if (afl == null) {
            return EmvResult.SDK_IccReturnErr;
        }
        for (int i = 0; i + 3 < afl.length; i += 4) {
            for (int record = afl[i + 1] & 0xFF; record <= (afl[i + 2] & 0xFF); record++) {
                parse(readRecord((afl[i] & 0xFF) >> 3, record), trans);
            }
        }

        if (Long.parseLong(amount) == 0) {
            for (String tag : new String[]{"9F79", "DF79"}) {
                byte[] balance = getData(tag);
                if (balance != null) {
                    trans.put(tag, balance);
                }
            }
            return EmvResult.SDK_ReadECBalance;
        }
        String pan = pan();
        if (pan == null) {
            return EmvResult.SDK_IccDataFormatErr;
        }
        if (trans.containsKey("5F24") && hex(trans.get("5F24")).compareTo(hex(trans.get("9A"))) < 0) {
            return EmvResult.SDK_AppExpiredErr;
        }
        if (!"1".equals(l2.jniConfirmCardNo(pan))) {
            return EmvResult.SDK_CancelTransErr;
        }
        if (!verifyCardholder(l2, amount, tvr)) {
            return EmvResult.SDK_CancelTransErr;
        }
        byte[] floorLimit = find("9F1B");
        if (Long.parseLong(amount) >= (floorLimit == null ? 0 : Long.parseLong(hex(floorLimit), 16))) {
            tvr[3] |= (byte) 0x80;
        }
        boolean online = !Arrays.equals(tvr, new byte[5]);
        trans.put("9F27", new byte[]{(byte) (online ? 0x80 : 0x40)});
        return online ? EmvResult.SDK_OnlineWait : EmvResult.SDK_TransOfflineApprove;
    }

    /**
     * Works through the card's CVM list (8E). A failed CVM moves on to the next rule when its
     * rule says so; a failed verification sets its TVR bit. False when the cardholder cancelled.
     */
    private static boolean verifyCardholder(EmvL2 l2, String amount, byte[] tvr) {
        byte[] list = trans.get("8E");
        if (list == null) {
            return true;
        }
        long amountValue = Long.parseLong(amount);
        long x = Long.parseLong(hex(Arrays.copyOfRange(list, 0, 4)), 16);
        long y = Long.parseLong(hex(Arrays.copyOfRange(list, 4, 8)), 16);
        for (int i = 8; i + 1 < list.length; i += 2) {
            int cvm = list[i] & 0x3F;
            int condition = list[i + 1] & 0xFF;
            boolean supported = SUPPORTED_CVMS.contains(cvm);
            boolean applies = condition == 0x00 || condition == 0x02 || (condition == 0x03 && supported)
                    || (condition == 0x06 && amountValue < x) || (condition == 0x07 && amountValue > x)
                    || (condition == 0x08 && amountValue < y) || (condition == 0x09 && amountValue > y);
            if (!applies) {
                continue;
            }
            boolean verified = supported;
            if (cvm == 0x02) {
                // 0: online PIN; "1" entered, "0" bypassed, "-1" cancelled
                String answer = l2.jniInputPwd(amount, 0, 0);
                if ("-1".equals(answer)) {
                    return false;
                }
                verified = "1".equals(answer);
                tvr[2] |= verified ? 0x04 : 0x08;
            } else if (cvm == 0x20) {
                byte[] type = trans.get("9F62");
                byte[] number = trans.get("9F61");
                verified = type != null && number != null
                        && "1".equals(l2.jniCerVerify(type[0], new String(number, StandardCharsets.US_ASCII)));
            }
            trans.put("9F34", new byte[]{list[i], list[i + 1], (byte) (verified ? (cvm == 0x02 ? 0x00 : 0x02) : 0x01)});
            if (verified) {
                return true;
            }
            if ((list[i] & 0x40) == 0) {
                break;
            }
        }
        tvr[2] |= (byte) 0x80;
        return true;
    }

    /**
     * The issuer's answer (8A response code, 89 authorisation code, issuer data) ends an online
     * transaction: a response code "00", "10" or "11" gives a TC (9F27 40), any other an AAC
     * (00). Returns the cryptogram information data.
     */
    @Implementation
    protected byte[] secondAuthorize(byte[] response, int len) {
        parse(response, 0, len, trans);
        byte[] code = trans.get("8A");
        boolean approved = code != null && new String(code, StandardCharsets.US_ASCII).matches("00|10|11");
        trans.put("9F27", new byte[]{(byte) (approved ? 0x40 : 0x00)});
        return tlv("9F27", trans.get("9F27"));
    }

    @Implementation
    protected byte[][] readEcLog(boolean contactless, byte[] format) {
        return readLog(contactless, "9F4D", "9F4F", format);
    }

    @Implementation
    protected byte[][] readEcLoadLog(boolean contactless, byte[] format) {
        return readLog(contactless, "DF4D", "DF4F", format);
    }

    // the records of the log that the selected application's log entry (SFI, record count) names,
    // with the card's log format (GET DATA) copied into format; null when the card keeps no log
    private static byte[][] readLog(boolean contactless, String entryTag, String formatTag, byte[] format) {
        ShadowEmvL2.contactless = contactless;
        byte[] entry = trans.get(entryTag);
        try {
            byte[] dol = entry == null ? null : getData(formatTag);
            if (dol == null) {
                return null;
            }
            System.arraycopy(dol, 0, format, 0, Math.min(dol.length, format.length));
            List<byte[]> records = new ArrayList<>();
            for (int record = 1; record <= (entry[1] & 0xFF); record++) {
                byte[] data = readRecord(entry[0] & 0xFF, record);
                if (data == null) {
                    break;
                }
                records.add(data);
            }
            return records.toArray(new byte[0][]);
        } catch (IllegalStateException e) {
            return null;
        }
    }

    // the data a DOL (tag and length pairs) asks for; absent data are zeros, longer data keep
    // their rightmost bytes
    private static byte[] dol(byte[] dol) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (dol != null && i < dol.length) {
            int start = i;
            if ((dol[i++] & 0x1F) == 0x1F) {
                while (i < dol.length && (dol[i++] & 0x80) != 0) {
                }
            }
            if (i >= dol.length) {
                break;
            }
            byte[] field = new byte[dol[i] & 0xFF];
            byte[] value = find(hex(Arrays.copyOfRange(dol, start, i++)));
            if (value != null) {
                int n = Math.min(field.length, value.length);
                System.arraycopy(value, value.length - n, field, field.length - n, n);
            }
            write(out, field);
        }
        return out.toByteArray();
    }

    private static byte[] find(String tag) {
        return trans.containsKey(tag) ? trans.get(tag) : kernelData.get(tag);
    }

    // the card number from the PAN (5A) or track 2 (57), without padding
    private static String pan() {
        if (trans.containsKey("5A")) {
            return hex(trans.get("5A")).replace("F", "");
        }
        return trans.containsKey("57") ? hex(trans.get("57")).split("D")[0] : null;
    }

    private static byte[] select(byte[] aid) {
        return command("00A40400", aid);
    }

    private static byte[] readRecord(int sfi, int record) {
        return command(String.format("00B2%02X%02X", record, (sfi << 3) | 4), new byte[0]);
    }

    private static byte[] getData(String tag) {
        byte[] data = command("80CA" + tag, new byte[0]);
        return parse(data, new HashMap<String, byte[]>()).get(tag);
    }

    /**
     * Sends header, Lc and data (when there are data) and Le 00 to the card in the reader of the
     * transaction. The response data when the card answers 9000, null for another status; a
     * reader that fails throws IllegalStateException.
     */
    private static byte[] command(String header, byte[] data) {
        ByteArrayOutputStream apdu = new ByteArrayOutputStream();
        write(apdu, ByteUtils.hexString2ByteArray(header));
        if (data.length > 0) {
            apdu.write(data.length);
            write(apdu, data);
        }
        apdu.write(0);
        byte[] command = apdu.toByteArray();
        byte[] response = new byte[512];
        int[] len = new int[1];
        int ret = contactless ? Ddi.ddi_rf_exchange_apdu(command, command.length, response, len, response.length)
                : Ddi.ddi_iccpsam_exchange_apdu(0, command, command.length, response, len, response.length);
        if (ret != 0 || len[0] < 2) {
            throw new IllegalStateException("the card does not answer");
        }
        boolean ok = response[len[0] - 2] == (byte) 0x90 && response[len[0] - 1] == 0;
        return ok ? Arrays.copyOf(response, len[0] - 2) : null;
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

    // the value (hex) of a tag in a TLV list, or null
    private static String value(byte[] tlv, String tag) {
        byte[] value = parse(tlv, new HashMap<String, byte[]>()).get(tag);
        return value == null ? null : hex(value);
    }

    private static Map<String, byte[]> parse(byte[] tlv, Map<String, byte[]> out) {
        return tlv == null ? out : parse(tlv, 0, tlv.length, out);
    }

    /**
     * Puts every primitive data object of a BER-TLV list into out by tag (hex), opening
     * constructed ones; malformed data end the list.
     */
    private static Map<String, byte[]> parse(byte[] tlv, int from, int end, Map<String, byte[]> out) {
        int i = from;
        while (i < end) {
            if (tlv[i] == 0x00 || tlv[i] == (byte) 0xFF) {
                i++;
                continue;
            }
            int start = i;
            boolean constructed = (tlv[i] & 0x20) != 0;
            if ((tlv[i++] & 0x1F) == 0x1F) {
                while (i < end && (tlv[i++] & 0x80) != 0) {
                }
            }
            if (i >= end) {
                break;
            }
            String tag = hex(Arrays.copyOfRange(tlv, start, i));
            int len = tlv[i++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                while (n-- > 0 && i < end) {
                    len = (len << 8) | (tlv[i++] & 0xFF);
                }
            }
            if (i + len > end) {
                break;
            }
            if (constructed) {
                parse(tlv, i, i + len, out);
            } else {
                out.put(tag, Arrays.copyOfRange(tlv, i, i + len));
            }
            i += len;
        }
        return out;
    }

    private static byte[] tlv(String tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, ByteUtils.hexString2ByteArray(tag));
        if (value.length > 0x7F) {
            out.write(0x81);
        }
        out.write(value.length);
        write(out, value);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, byte[] data) {
        out.write(data, 0, data.length);
    }

    private static String hex(byte[] data) {
        return ByteUtils.byteArray2HexString(data).toUpperCase(Locale.US);
    }
}
