package com.dorvovan.oaf.smartpos.apiv3;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.dorvovan.oaf.apiv3.device.printer.FontEntity;
import com.xinguodu.ddiinterface.Ddi;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration container for print parameters — text, barcode data,
 * image, gray level, alignment, font, etc. Supports shallow cloning.
 */
public class PrintParams implements Cloneable {

    /** horizontal placement, read by the renderer: 0 left, 1 right, 2 centre; default 0 */
    private int grayLevel;
    /** extra vertical gap below the line */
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
    private int letterSpacing;
    /** For a whole print job (PrintThread): its queued lines, typeface and busy flag. */
    private List<PrintParams> items = new ArrayList<>();
    private Typeface typeface;
    private boolean printing;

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
        this.grayLevel = align;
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

    // The renderer reads the line type as fontSize, the text size as height, the left margin as
    // lineSpacing and the right-hand text as barcodeData.
    public void setType(int type) {
        this.fontSize = type;
    }

    public void setTextSize(int size) {
        this.height = size;
    }

    public void setMarginLeft(int marginLeft) {
        this.lineSpacing = marginLeft;
    }

    public void setRightText(String text) {
        this.barcodeData = text;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    static void setPrinting(PrintParams job, boolean printing) {
        job.printing = printing;
    }

    static Typeface resolveTypeface(PrintParams job) {
        return job.typeface;
    }

    static List<PrintParams> getItems(PrintParams job) {
        return job.items;
    }

    /** Waits while the printer reports busy and gives the final status as a result code. */
    static int finalResult(PrintParams job) {
        int ret;
        do {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ret = mapStatus(job, Ddi.ddi_thmprn_get_status());
        } while (ret == -1009);
        return ret;
    }

    /** Printer status 1 ready, 2 busy, 3 out of paper, 4 overheated; anything else fails. */
    static int mapStatus(PrintParams job, int status) {
        switch (status) {
            case 1:
                return 0;
            case 2:
                return -1009;
            case 3:
                return -1005;
            case 4:
                return -1008;
            default:
                return -1001;
        }
    }
}
