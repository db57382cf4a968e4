/*
 * Holds the style for one printed line: an underline flag and a left margin. They stay false and 0
 * until set, and the Printer appendPrnStr overloads accept it.
 */
package com.dorvovan.oaf.apiv3.device.printer;

/**
 * 描述：对应打印行的一些样式的操作
 */
public class LineOptionEntity {

    /**
     * 是否有下划线
     */
    private boolean isUnderline;

    /**
     * 左边距
     */
    private int marginLeft;

    public boolean isUnderline() {
        return isUnderline;
    }

    public void setUnderline(boolean isUnderline) {
        this.isUnderline = isUnderline;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }
}
