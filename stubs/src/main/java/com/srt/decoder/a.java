// Stand-in for the barcode decoder library's result holder (com.srt.decoder.a): the decoded bytes
// and their count.
package com.srt.decoder;

public class a {
    public byte[] a;
    public int b;
}
