package com.dorvovan.libpboc.callback;

/**
 * 重新读卡请求
 */
public class ReadCardAgainInfo {

    private byte mode;

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }
}
