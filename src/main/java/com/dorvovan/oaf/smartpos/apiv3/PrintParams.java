package com.dorvovan.oaf.smartpos.apiv3;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.dorvovan.oaf.apiv3.device.printer.FontEntity;
import com.xinguodu.ddiinterface.Ddi;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration container for print parameters — text, right-hand text,
 * image, alignment, font, etc. Supports shallow cloning.
 */
public class PrintParams implements Cloneable {

    /** horizontal placement, read by the renderer: 0 left, 1 right, 2 centre; default 0 */
    private int align;
    /** extra vertical gap below the line */
    private int lineGap;
    /** line type: 0 text, 1 bitmap */
    private int type;
    /** text content to print */
    private String text;
    private int textSize;
    private boolean bold;
    /** optional image to print */
    private Bitmap bitmap;
    /** text drawn right-aligned on the same line */
    private String rightText;
    private FontEntity font;
    /**
     * The left margin defaults to 0 and underline to false until they are set.
     */
    private int marginLeft = 0;
    private boolean underline = false;
    private int letterSpacing;
    /** For a whole print job (PrintThread): its queued lines, typeface and busy flag. */
    private List<PrintParams> items = new ArrayList<>();
    private Typeface typeface;
    private boolean printing;

    // Getters / setters

    public String getRightText() {
        return rightText;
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

    public int getAlign() {
        return align;
    }

    public int getLineGap() {
        return lineGap;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextSize() {
        return textSize;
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

    public int getMarginLeft() {
        return marginLeft;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setRightText(String text) {
        this.rightText = text;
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
