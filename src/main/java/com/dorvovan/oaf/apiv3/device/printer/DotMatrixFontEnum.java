/*
 * Each font carries its cell size in dots, fixed at construction; both are 32 by 32. Reordering
 * constants would change their ordinal-based font numbers.
 */
package com.dorvovan.oaf.apiv3.device.printer;

/**
 * 点阵字库；序号即底层字库编号
 */
public enum DotMatrixFontEnum {
    /** 32x32 汉字点阵 */
    CFONT_3232(32, 32),
    /** 32x32 西文点阵 */
    CFONT_ROMAN_3232(32, 32);

    private final int width;
    private final int height;

    DotMatrixFontEnum(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
