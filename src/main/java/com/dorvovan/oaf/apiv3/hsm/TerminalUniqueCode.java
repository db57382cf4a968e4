/*
 * Holds four strings identifying a terminal: manufacturer id, terminal type, the unique code and
 * an encrypted form of it. Nothing here derives one from another, so encryptedUniqueCode is only
 * what a caller set and may disagree with uniqueCode.
 */
package com.dorvovan.oaf.apiv3.hsm;

/**
 * 终端唯一码
 */
public class TerminalUniqueCode {

    private String manufacturerId;
    private String terminalType;
    private String uniqueCode;
    private String encryptedUniqueCode;

    public String getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerId(String manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getEncryptedUniqueCode() {
        return encryptedUniqueCode;
    }

    public void setEncryptedUniqueCode(String encryptedUniqueCode) {
        this.encryptedUniqueCode = encryptedUniqueCode;
    }
}
