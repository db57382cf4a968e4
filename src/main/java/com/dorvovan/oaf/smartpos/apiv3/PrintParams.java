package com.dorvovan.oaf.smartpos.apiv3;

import android.graphics.Bitmap;

import com.dorvovan.oaf.apiv3.device.printer.FontEntity;

/**
 * Configuration container for print parameters — text, barcode data,
 * image, gray level, alignment, font, etc. Supports shallow cloning.
 */
public class PrintParams implements Cloneable {

    /** gray level; default 0 */
    private int grayLevel;
    /** horizontal alignment */
    private int align;
    /** font size */
    private int fontSize;
    /** text content to print */
    private String text;
    private int height;
    private boolean bold;
    /** optional image to print */
    private Bitmap bitmap;
    /** barcode data string */
    private String barcodeData;
    private FontEntity font;
    /**
     * Line spacing defaults to 0 and underline to false until they are set.
     */
    private int lineSpacing = 0;
    private boolean underline = false;

    // Getters / setters

    public String getBarcodeData() {
        return barcodeData;
    }

    public void setBarcodeData(String barcodeData) {
        this.barcodeData = barcodeData;
    }

    /**
     * The copy is shallow: the Bitmap, FontEntity and String fields are shared with the original.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // Returns null only if cloning is unsupported, which cannot happen because the class
            // implements Cloneable.
            return null;
        }
    }

    public int getGrayLevel() {
        return grayLevel;
    }

    public void setGrayLevel(int level) {
        this.grayLevel = level;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int size) {
        this.fontSize = size;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isBold() {
        return bold;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public FontEntity getFont() {
        return font;
    }

    public void setFont(FontEntity font) {
        this.font = font;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int spacing) {
        this.lineSpacing = spacing;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }
}
