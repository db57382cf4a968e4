// Stand-in for the terminal driver's serial port settings structure (com.xinguodu.ddiinterface.struct).
package com.xinguodu.ddiinterface.struct;

public class StrComAttr {
    private int baud;
    private int parity;
    private int databits;
    private int stopbits;

    public int getBaud() {
        return baud;
    }

    public void setBaud(int baud) {
        this.baud = baud;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    public void setDatabits(int databits) {
        this.databits = databits;
    }

    public void setStopbits(int stopbits) {
        this.stopbits = stopbits;
    }
}
