// Stand-in for the terminal driver's half-key crypto structure (com.xinguodu.ddiinterface.struct):
// the data, which key (area, index) and which half of it; Ddi fills the output.
package com.xinguodu.ddiinterface.struct;

public class StrHkey {
    private byte[] indata;
    private int len;
    private int half;
    private int area;
    private int index;
    private byte[] outdata;

    public byte[] getIndata() {
        return indata;
    }

    public void setIndata(byte[] indata) {
        this.indata = indata;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getHalf() {
        return half;
    }

    public void setHalf(int half) {
        this.half = half;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public byte[] getOutdata() {
        return outdata;
    }

    public void setOutdata(byte[] outdata) {
        this.outdata = outdata;
    }
}
