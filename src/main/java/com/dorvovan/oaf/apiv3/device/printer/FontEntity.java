/*
 * Carries the font choice for one printed line: a dot-matrix font for Chinese text, a separate one
 * for ASCII text, and horizontal and vertical zoom flags, which Printer.appendPrnStr accepts.
 */
package com.dorvovan.oaf.apiv3.device.printer;

/**
 * 描述：打印字体设置，包括中文字体、英文字体及横向/纵向放大
 */
public class FontEntity {
    private DotMatrixFontEnum ascFont;
    private DotMatrixFontEnum font;
    private boolean isZoomX;
    private boolean isZoomY;

    /**
     * The ASCII font is set to the same value as the main font, and both zoom flags stay false.
     */
    public FontEntity(DotMatrixFontEnum font) {
        this.font = font;
        this.ascFont = font;
    }

    /**
     * The main font comes first and the ASCII font second, which is the reverse of the order in
     * which the fields are assigned.
     */
    public FontEntity(DotMatrixFontEnum font, DotMatrixFontEnum ascFont) {
        this.ascFont = ascFont;
        this.font = font;
    }

    public FontEntity(DotMatrixFontEnum font, DotMatrixFontEnum ascFont, boolean isZoomX, boolean isZoomY) {
        this.ascFont = ascFont;
        this.font = font;
        this.isZoomX = isZoomX;
        this.isZoomY = isZoomY;
    }

    public DotMatrixFontEnum getAscFont() {
        return ascFont;
    }

    public void setAscFont(DotMatrixFontEnum ascFont) {
        this.ascFont = ascFont;
    }

    public DotMatrixFontEnum getFont() {
        return font;
    }

    public void setFont(DotMatrixFontEnum font) {
        this.font = font;
    }

    public boolean isZoomX() {
        return isZoomX;
    }

    public void setZoomX(boolean isZoomX) {
        this.isZoomX = isZoomX;
    }

    public boolean isZoomY() {
        return isZoomY;
    }

    public void setZoomY(boolean isZoomY) {
        this.isZoomY = isZoomY;
    }
}
