package com.dorvovan.libpboc;

/**
 * One dynamic reader limit set, in the layout the kernel reads through setDrl.
 */
public class DynamicReaderLimit {
    public byte appProgIDlen;
    /** application program ID, up to 16 bytes */
    public byte[] appProgID = new byte[16];
    /** reader configuration bits */
    public byte[] paywaveRCP = new byte[2];
    /** limits as 6-byte BCD amounts */
    public byte[] paywaveTransLimit = new byte[6];
    public byte[] paywaveCVMLimit = new byte[6];
    public byte[] paywaveFloorLimit = new byte[6];
}
