package com.dorvovan.libgencode;

/**
 * Generate QR code and bar code
 */
public class GenCode {
    /**
     * QR code error correction level: L
     */
    public final static int QR_ECLEVEL_L = (0);
    /**
     * QR code error correction level: M
     */
    public final static int QR_ECLEVEL_M = (1);
    /**
     * QR code error correction level: Q
     */
    public final static int QR_ECLEVEL_Q = (2);
    /**
     * QR code error correction level: H
     */
    public final static int QR_ECLEVEL_H = (3);
    /**
     * bar code type: BARCODE_CODE11
     */
    public final static int BARCODE_CODE11 = (1);

    /**
     * bar code type: BARCODE_C25MATRIX
     */
    public final static int BARCODE_C25MATRIX = (2);

    /**
     * bar code type: BARCODE_C25INTER
     */
    public final static int BARCODE_C25INTER = (3);

    /**
     * bar code type: BARCODE_C25IATA
     */
    public final static int BARCODE_C25IATA = (4);

    /**
     * bar code type: BARCODE_C25LOGIC
     */
    public final static int BARCODE_C25LOGIC = (6);

    /**
     * bar code type: BARCODE_C25IND
     */
    public final static int BARCODE_C25IND = (7);

    /**
     * bar code type: BARCODE_CODE39
     */
    public final static int BARCODE_CODE39 = (8);

    /**
     * bar code type: BARCODE_EXCODE39
     */
    public final static int BARCODE_EXCODE39 = (9);

    /**
     * bar code type: BARCODE_EANX
     */
    public final static int BARCODE_EANX = (13);
    /**
     * bar code type: BARCODE_EANX_CC
     */
    public final static int BARCODE_EANX_CC = (130);
    /**
     * bar code type: BARCODE_EAN128
     */
    public final static int BARCODE_EAN128 = (16);
    /**
     * bar code type: BARCODE_EAN128_CC
     */
    public final static int BARCODE_EAN128_CC = (131);
    /**
     * bar code type: BARCODE_CODABAR
     */
    public final static int BARCODE_CODABAR = (18);
    /**
     * bar code type: BARCODE_CODE128
     */
    public final static int BARCODE_CODE128 = (20);
    /**
     * bar code type: BARCODE_CODE128B
     */
    public final static int BARCODE_CODE128B = (60);
    /**
     * bar code type: BARCODE_DPLEIT
     */
    public final static int BARCODE_DPLEIT = (21);
    /**
     * bar code type: BARCODE_DPIDENT
     */
    public final static int BARCODE_DPIDENT = (22);
    /**
     * bar code type: BARCODE_CODE16K
     */
    public final static int BARCODE_CODE16K = (23);
    /**
     * bar code type: BARCODE_CODE49
     */
    public final static int BARCODE_CODE49 = (24);
    /**
     * bar code type: BARCODE_CODE93
     */
    public final static int BARCODE_CODE93 = (25);
    /**
     * bar code type: BARCODE_FLAT
     */
    public final static int BARCODE_FLAT = (28);
    /**
     * bar code type: BARCODE_RSS14
     */
    public final static int BARCODE_RSS14 = (29);
    /**
     * bar code type: BARCODE_RSS14_CC
     */
    public final static int BARCODE_RSS14_CC = (132);
    /**
     * bar code type: BARCODE_RSS14STACK
     */
    public final static int BARCODE_RSS14STACK = (79);
    /**
     * bar code type: BARCODE_RSS14STACK_CC
     */
    public final static int BARCODE_RSS14STACK_CC = (137);
    /**
     * bar code type: BARCODE_RSS14STACK_OMNI
     */
    public final static int BARCODE_RSS14STACK_OMNI = (80);
    /**
     * bar code type: BARCODE_RSS_LTD
     */
    public final static int BARCODE_RSS_LTD = (30);
    /**
     * bar code type: BARCODE_RSS_LTD_CC
     */
    public final static int BARCODE_RSS_LTD_CC = (133);
    /**
     * bar code type: BARCODE_RSS_EXP
     */
    public final static int BARCODE_RSS_EXP = (31);
    /**
     * bar code type: BARCODE_RSS_EXP_CC
     */
    public final static int BARCODE_RSS_EXP_CC = (134);
    /**
     * bar code type: BARCODE_RSS_EXPSTACK
     */
    public final static int BARCODE_RSS_EXPSTACK = (81);
    /**
     * bar code type: BARCODE_RSS_EXPSTACK_CC
     */
    public final static int BARCODE_RSS_EXPSTACK_CC = (139);
    /**
     * bar code type: BARCODE_TELEPEN
     */
    public final static int BARCODE_TELEPEN = (32);
    /**
     * bar code type: BARCODE_UPCA
     */
    public final static int BARCODE_UPCA = (34);
    /**
     * bar code type: BARCODE_UPCA_CC
     */
    public final static int BARCODE_UPCA_CC = (135);
    /**
     * bar code type: BARCODE_UPCE
     */
    public final static int BARCODE_UPCE = (37);
    /**
     * bar code type: BARCODE_UPCE_CC
     */
    public final static int BARCODE_UPCE_CC = (136);
    /**
     * bar code type: BARCODE_POSTNET
     */
    public final static int BARCODE_POSTNET = (40);
    /**
     * bar code type: BARCODE_MSI_PLESSEY
     */
    public final static int BARCODE_MSI_PLESSEY = (47);
    /**
     * bar code type: BARCODE_FIM
     */
    public final static int BARCODE_FIM = (49);
    /**
     * bar code type: BARCODE_LOGMARS
     */
    public final static int BARCODE_LOGMARS = (50);
    /**
     * bar code type: BARCODE_PHARMA
     */
    public final static int BARCODE_PHARMA = (51);
    /**
     * bar code type: BARCODE_PZN
     */
    public final static int BARCODE_PZN = (52);
    /**
     * bar code type: BARCODE_PHARMA_TWO
     */
    public final static int BARCODE_PHARMA_TWO = (53);
    /**
     * bar code type: BARCODE_PDF417
     */
    public final static int BARCODE_PDF417 = (55);
    /**
     * bar code type: BARCODE_PDF417TRUNC
     */
    public final static int BARCODE_PDF417TRUNC = (56);
    /**
     * bar code type: BARCODE_MAXICODE
     */
    public final static int BARCODE_MAXICODE = (57);
    /**
     * bar code type: BARCODE_QRCODE
     */
    public final static int BARCODE_QRCODE = (58);
    /**
     * bar code type: BARCODE_CODE32
     */
    public final static int BARCODE_CODE32 = (129);
    /**
     * bar code type: BARCODE_EAN14
     */
    public final static int BARCODE_EAN14 = (72);
    /**
     * bar code type: BARCODE_NVE18
     */
    public final static int BARCODE_NVE18 = (75);
    /**
     * bar code type: BARCODE_JAPANPOST
     */
    public final static int BARCODE_JAPANPOST = (76);
    /**
     * bar code type: BARCODE_KOREAPOST
     */
    public final static int BARCODE_KOREAPOST = (77);
    /**
     * bar code type: BARCODE_DATAMATRIX
     */
    public final static int BARCODE_DATAMATRIX = (71);
    /**
     * bar code type: BARCODE_CHANNEL
     */
    public final static int BARCODE_CHANNEL = (140);
    /**
     * bar code type: BARCODE_AZRUNE
     */
    public final static int BARCODE_AZRUNE = (128);
    /**
     * bar code type: BARCODE_CODEONE
     */
    public final static int BARCODE_CODEONE = (141);
    /**
     * bar code type: BARCODE_GRIDMATRIX
     */
    public final static int BARCODE_GRIDMATRIX = (142);
    /**
     * bar code type: BARCODE_CODABLOCKF
     */
    public final static int BARCODE_CODABLOCKF = (74);
    /**
     * bar code type: BARCODE_HIBC_128
     */
    public final static int BARCODE_HIBC_128 = (98);
    /**
     * bar code type: BARCODE_HIBC_39
     */
    public final static int BARCODE_HIBC_39 = (99);
    /**
     * bar code type: BARCODE_HIBC_DM
     */
    public final static int BARCODE_HIBC_DM = (102);
    /**
     * bar code type: BARCODE_HIBC_QR
     */
    public final static int BARCODE_HIBC_QR = (104);
    /**
     * bar code type: BARCODE_HIBC_PDF
     */
    public final static int BARCODE_HIBC_PDF = (106);
    /**
     * bar code type: BARCODE_HIBC_MICPDF
     */
    public final static int BARCODE_HIBC_MICPDF = (108);
    /**
     * bar code type: BARCODE_HIBC_BLOCKF
     */
    public final static int BARCODE_HIBC_BLOCKF = (110);
    /**
     * bar code type: BARCODE_HIBC_AZTEC
     */
    public final static int BARCODE_HIBC_AZTEC = (112);
    /**
     * bar code type: BARCODE_DAFT
     */
    public final static int BARCODE_DAFT = (93);
    /**
     * bar code type: BARCODE_MICROPDF417
     */
    public final static int BARCODE_MICROPDF417 = (84);
    /**
     * bar code type: BARCODE_AZTEC
     */
    public final static int BARCODE_AZTEC = (92);
    /**
     * bar code type: BARCODE_MICROQR
     */
    public final static int BARCODE_MICROQR = (97);
    /**
     * bar code type: BARCODE_ONECODE
     */
    public final static int BARCODE_ONECODE = (85);
    /**
     * bar code type: BARCODE_PLESSEY
     */
    public final static int BARCODE_PLESSEY = (86);
    /**
     * bar code type: BARCODE_TELEPEN_NUM
     */
    public final static int BARCODE_TELEPEN_NUM = (87);
    /**
     * bar code type: BARCODE_ITF14
     */
    public final static int BARCODE_ITF14 = (89);
    /**
     * bar code type: BARCODE_KIX
     */
    public final static int BARCODE_KIX = (90);
    /**
     * bar code type: BARCODE_AUSPOST
     */
    public final static int BARCODE_AUSPOST = (63);
    /**
     * bar code type: BARCODE_AUSROUTE
     */
    public final static int BARCODE_AUSROUTE = (67);
    /**
     * bar code type: BARCODE_AUSREPLY
     */
    public final static int BARCODE_AUSREPLY = (66);
    /**
     * bar code type: BARCODE_AUSREDIRECT
     */
    public final static int BARCODE_AUSREDIRECT = (68);
    /**
     * bar code type: BARCODE_ISBNX
     */
    public final static int BARCODE_ISBNX = (69);
    /**
     * bar code type: BARCODE_RM4SCC
     */
    public final static int BARCODE_RM4SCC = (70);
    /**
     * bar code type: BARCODE_PLANET
     */
    public final static int BARCODE_PLANET = (82);

    /**
     * generate bar code
     *
     * @param text       encode contents
     * @param type       code type, one of the BARCODE_* constants
     * @param size       image size
     * @param barvisible whether to show the characters
     * @param rotate     rotation
     * @param outFile    output file path
     * @return result code of the native library
     */
    public static native int genBarcode(String text, int type, int size, int barvisible, int rotate, String outFile);

    /**
     * generate QR code
     *
     * @param text    encode contents
     * @param level   level
     * @param size    size
     * @param eclevel error correction level
     * @param outFile output file path
     * @return result code of the native library
     */
    public static native int genQrcode(String text, int level, int size, int eclevel, String outFile);

    static {
        // The native methods above depend on this library. It is loaded once, when the class is
        // first used, so the first call to genBarcode or genQrcode can fail here with
        // UnsatisfiedLinkError if the library is not packaged for the device ABI. The BARCODE_*
        // values are not contiguous (for example 130 to 142 sit beside 1 to 112). The native side
        // receives them unchanged, so any new type must copy the native library's number exactly
        // and must not be given the next free integer. The QR_ECLEVEL_* values run from 0 to 3 and
        // belong in the eclevel argument of genQrcode. They are separate from its level argument.
        System.loadLibrary("gencode");
    }
}
