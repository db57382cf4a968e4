package com.dorvovan.oaf.smartpos.apiv3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.printer.DotMatrixFontEnum;
import com.dorvovan.oaf.apiv3.device.printer.FontEntity;
import com.xinguodu.ddiinterface2.Ddi_BT;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Renderer that converts a list of {@link PrintParams} into a {@link Bitmap}
 * or a monochrome BMP byte array for the printer.
 */
public class PrintBitmapRenderer
{
    private Typeface typeface;

    public void setTypeface(Typeface typeface)
    {
        this.typeface = typeface;
    }

    /**
     * Lays the items out on a fixed 384-pixel-wide canvas in two passes. The first pass splits
     * text into lines that fit and adds up the total height. The second pass draws those lines and
     * bitmaps top to bottom. Items whose type is neither 0 nor 1 are skipped in both passes.
     */
    private Bitmap layoutItems(List<PrintParams> items)
    {
        // Quick path: a single bitmap item - return its bitmap directly
        if (items.size() == 1)
        {
            PrintParams bitmapParam = items.get(0);
            // A type of 1 marks a bitmap item. A lone bitmap item is returned as the item's
            // own Bitmap object, not a copy, so renderBmpBytes leaves it unrecycled.
            if (bitmapParam.getType() == 1)
            {
                return bitmapParam.getBitmap();
            }
        }
        List<PrintParams> layoutList = new ArrayList<>();
        Bitmap layoutBitmap = null;
        Paint p = new Paint();
        if (typeface != null)
        {
            p.setTypeface(typeface);
        }
        else
        {
            // Used only when no typeface was set through setTypeface.
            p.setTypeface(Typeface.create("宋体", Typeface.NORMAL));
        }
        p.setColor(Color.BLACK);
        p.setLinearText(true);
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setDither(true);
        p.setUnderlineText(true);

        int itemHeight;
        int totalHeight = 0;
        for (PrintParams item : items)
        {
            if (item.getType() == 0)
            {
                if (item.getFont() == null)
                {
                    p.setTextSize(item.getTextSize());
                    p.setFakeBoldText(item.isBold());
                    itemHeight = measureLineHeight(p);
                    // The item's line gap is added below every line as extra space, and
                    // that includes each wrapped line.
                    totalHeight += itemHeight + item.getLineGap();
                    char[] arrayCharFromString = item.getText().toCharArray();
                    int width = 0;
                    int lineStart = 0;
                    int j;
                    int w;
                    for (j = 0; j < arrayCharFromString.length; j++)
                    {
                        w = (int) p.measureText(arrayCharFromString, j, 1);
                        width += w;
                        // The line wraps as soon as the running width passes 384 minus
                        // marginLeft. marginLeft is also the left x offset when align is 0,
                        // so left-aligned text still fits. Character j does not fit, so it starts
                        // the next line and width restarts at its own width.
                        if (width > 384 - item.getMarginLeft())
                        {
                            itemHeight = measureLineHeight(p);
                            totalHeight += itemHeight + item.getLineGap();
                            width = w;
                            String text = item.getText().substring(lineStart, j);
                            PrintParams params = (PrintParams) item.clone();
                            params.setText(text);
                            // The right-hand text is cleared on the split-off lines so it is drawn
                            // only once, on the last line of the item.
                            params.setRightText(null);
                            layoutList.add(params);
                            lineStart = j;
                        }
                    }
                    // The remainder from lineStart to the end becomes the final line. An empty
                    // text still adds one empty line and its height.
                    String text = item.getText().substring(lineStart, j);
                    PrintParams lastLine = (PrintParams) item.clone();
                    lastLine.setText(text);
                    layoutList.add(lastLine);

                } else
                {
                    FontEntity ft = item.getFont();
                    DotMatrixFontEnum fAsc = ft.getAscFont();
                    DotMatrixFontEnum fHzk = ft.getFont();

                    int ascHeight = fAsc.getHeight();
                    int hzkHeight = fHzk.getHeight();
                    // Line height is the taller of the two fonts, doubled when zoomY is set. For
                    // example, fonts 16 and 24 high give 24, or 48 with zoomY.
                    int charHeight = Math.max(hzkHeight, ascHeight) * (ft.isZoomY() ? 2 : 1);

                    int ascWidth = fAsc.getWidth();
                    ascWidth *= (ft.isZoomX() ? 2 : 1);
                    int hzkWidth = fHzk.getWidth();
                    hzkWidth *= (ft.isZoomX() ? 2 : 1);
                    totalHeight += item.getLineGap() + charHeight;
                    char[] arrayCharFromString = item.getText().toCharArray();
                    int width = 0;
                    int lineStart = 0;
                    int j;
                    int w;
                    for (j = 0; j < arrayCharFromString.length; j++)
                    {
                        char c = arrayCharFromString[j];
                        // Casting to byte and back keeps a char unchanged only for values 0..0x7F,
                        // because higher values sign-extend. 'A' (0x41) therefore measures as an
                        // ASCII-font character, while 0x4E2D becomes 0x2D, so it differs and takes
                        // the hzk-font width.
                        char cc = (char) (byte) c;
                        w = (c == cc) ? ascWidth : hzkWidth;
                        width += w;
                        if (width > 384 - item.getMarginLeft())
                        {
                            width = w;
                            totalHeight += item.getLineGap() + charHeight;
                            String text = item.getText().substring(lineStart, j);
                            PrintParams params = (PrintParams) item.clone();
                            params.setText(text);
                            params.setRightText(null);
                            layoutList.add(params);
                            lineStart = j;
                        }
                    }
                    String text = item.getText().substring(lineStart, j);
                    PrintParams lastLine = (PrintParams) item.clone();
                    lastLine.setText(text);
                    layoutList.add(lastLine);
                }
            } else if (item.getType() == 1)
            {
                layoutList.add(item);
                totalHeight += item.getBitmap().getHeight() + item.getLineGap();
            }
        }
        LogUtils.debug("画布总高度为" + totalHeight);
        try
        {
            // When totalHeight is 0, for example with an empty list, createBitmap throws. The
            // catch below then leaves layoutBitmap null, and null is returned.
            layoutBitmap = Bitmap.createBitmap(384, totalHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(layoutBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)); //抗锯齿
            // Taken again for each text line, after its text size is set.
            Paint.FontMetrics fm;
            int x = 0, y = 0;
            for (PrintParams item : layoutList)
            {
                if (item.getType() == 0)
                {
                    if (item.getFont() == null)
                    {
                        p.setUnderlineText(item.isUnderline());
                        p.setTextSize(item.getTextSize());
                        p.setFakeBoldText(item.isBold());
                        fm = p.getFontMetrics();
                        String text = item.getText();
                        // The baseline centres the line's text, by its own metrics, in its line
                        // height.
                        int lineBaseHeight = (int) (((measureLineHeight(p) - fm.bottom - fm.top) / 2)) + y;
                        // align picks the horizontal placement. 0 starts at marginLeft, 1 is
                        // right-aligned, 2 is centred, and any other value keeps the previous x.
                        // Right alignment and centring are clamped to 0 when the text is wider
                        // than 384.
                        switch (item.getAlign())
                        {
                            case 0:
                                x = item.getMarginLeft();
                                break;
                            case 1:
                                x = Math.max(0, 384 - measureTextWidth(p, text));
                                break;
                            case 2:
                                x = Math.max(0, 384 - measureTextWidth(p, text)) / 2;
                                break;
                            default:
                                break;
                        }
                        canvas.drawText(text, x, lineBaseHeight, p);
                        String rightText = item.getRightText();
                        if (!TextUtils.isEmpty(rightText))
                        {
                            // The right-hand text is right-aligned on the same baseline as the main
                            // text.
                            canvas.drawText(rightText, Math.max(0, 384 - measureTextWidth(p, rightText)), lineBaseHeight, p);
                        }
                        // The advance must match the height the first pass added for this line, or
                        // later items would run past the bitmap.
                        y += measureLineHeight(p) + item.getLineGap();
                    } else
                    {
                        Ddi_BT dotFont = new Ddi_BT();
                        FontEntity ft = item.getFont();
                        DotMatrixFontEnum fAsc = ft.getAscFont();
                        DotMatrixFontEnum fHzk = ft.getFont();
                        String str = item.getText();

                        // The width is measured from the character mix of this line, using the
                        // same ASCII/hzk rule as the first pass.
                        int lineWidth = measureDotWidth(ft, str);
                        int ascHeight = fAsc.getHeight();
                        int hzkHeight = fHzk.getHeight();
                        int charHeight = Math.max(hzkHeight, ascHeight) * (ft.isZoomY() ? 2 : 1);
                        switch (item.getAlign())
                        {
                            case 0:
                                x = item.getMarginLeft();
                                break;
                            case 1:
                                x = Math.max(0, 384 - lineWidth);
                                break;
                            case 2:
                                x = Math.max(0, 384 - lineWidth) / 2;
                                break;
                            default:
                                break;
                        }
                        // Draws straight into layoutBitmap at x, y. The zoom factors are 1 or 2 to
                        // match the measured widths.
                        dotFont.drawdottext(
                                layoutBitmap,
                                ByteUtils.string2ASCIIByteArray(str),
                                fHzk.getHeight(),
                                fAsc.ordinal(),
                                x, y,
                                ft.isZoomX() ? 2 : 1,
                                ft.isZoomY() ? 2 : 1);
                        if (item.isUnderline())
                        {
                            // The underline sits just below the character cell, one line height
                            // under y.
                            canvas.drawLine(x, y + charHeight, x + lineWidth, y + charHeight, p);
                        }
                        String rightText = item.getRightText();
                        if (!TextUtils.isEmpty(rightText))
                        {
                            lineWidth = measureDotWidth(ft, rightText);
                            x = Math.max(0, 384 - lineWidth);
                            dotFont.drawdottext(
                                    layoutBitmap,
                                    ByteUtils.string2ASCIIByteArray(rightText),
                                    fHzk.getHeight(),
                                    fAsc.ordinal(),
                                    x, y,
                                    ft.isZoomX() ? 2 : 1,
                                    ft.isZoomY() ? 2 : 1);
                            if (item.isUnderline())
                            {
                                canvas.drawLine(x, y + charHeight, x + lineWidth, y + charHeight, p);
                            }
                        }
                        // The advance equals the charHeight plus line gap that the first pass added
                        // for this line.
                        y += charHeight + item.getLineGap();
                    }
                } else if (item.getType() == 1)
                {
                    // Bitmaps are placed on the left at x 0, right-aligned, or centred, depending
                    // on align.
                    switch (item.getAlign())
                    {
                        case 0:
                            x = 0;
                            break;
                        case 1:
                            x = Math.max(0, 384 - item.getBitmap().getWidth());
                            break;
                        case 2:
                            x = Math.max(0, 384 - item.getBitmap().getWidth()) / 2;
                            break;
                        default:
                            break;
                    }
                    canvas.drawBitmap(item.getBitmap(), x, y, null);
                    y += item.getBitmap().getHeight() + item.getLineGap();
                }
            }
            layoutList.clear();

            canvas.save();
            canvas.restore();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // May be null when building the canvas threw.
        return layoutBitmap;
    }

    // Measure dot-matrix text width based on font entity (single-byte / double-byte character widths)
    private int measureDotWidth(FontEntity fontEntity, String text)
    {
        // Counts each char as ASCII width when it survives a round trip through byte, otherwise as
        // hzk width. Both widths are doubled when zoomX is set. Null or empty text gives 0.
        DotMatrixFontEnum fAsc = fontEntity.getAscFont();
        DotMatrixFontEnum fHzk = fontEntity.getFont();
        int ascWidth = fAsc.getWidth();
        ascWidth *= (fontEntity.isZoomX() ? 2 : 1);
        int hzkWidth = fHzk.getWidth();
        hzkWidth *= (fontEntity.isZoomX() ? 2 : 1);
        if (TextUtils.isEmpty(text))
        {
            return 0;
        }
        int width = 0;
        char[] charArray = text.toCharArray();
        for (char ch : charArray)
        {
            char cc = (char) (byte) ch;
            width += (ch == cc) ? ascWidth : hzkWidth;
        }
        return width;
    }

    // Line height in pixels, rounded up
    private static int measureLineHeight(Paint paint)
    {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float f = fm.descent - fm.ascent;
        // Rounded up so stacked lines never overlap. For example, an ascent of -11.2 and a descent
        // of 3.1 give 14.3, which rounds up to 15.
        return (int) Math.ceil(f);
    }

    // Width of a string when rendered with a given Paint, using per-character widths in pixels
    private static int measureTextWidth(Paint paint, String str)
    {
        int width = 0;
        if (str != null && str.length() > 0)
        {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++)
            {
                // Each glyph width is rounded up on its own, so the total can exceed the
                // measureText result by up to one pixel per character.
                width += (int) Math.ceil(widths[j]);
            }
        }
        return width;
    }

    /**
     * Render the given list of print params into a {@link Bitmap}.
     * A single bitmap item is returned directly without re-rendering.
     */
    public Bitmap renderBitmap(List<PrintParams> items)
    {
        return layoutItems(items);
    }

    /**
     * Render the print params and encode the result as a monochrome BMP byte array.
     */
    public byte[] renderBmpBytes(List<PrintParams> items)
    {
        // The bitmap is recycled after encoding, unless it is the caller's own single bitmap item.
        Bitmap bitmap = renderBitmap(items);
        byte[] image = toBmpBytes(bitmap);
        if (bitmap != null && !bitmap.isRecycled() && bitmap != items.get(0).getBitmap())
        {
            bitmap.recycle();
        }
        return image;
    }

    /**
     * Convert a {@link Bitmap} to a monochrome BMP byte array.
     */
    public byte[] toBmpBytes(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return null;
        }
        int nColorCount = 2; // 黑白2色
        int nBmpWidth = bitmap.getWidth();
        int nBmpHeight = bitmap.getHeight();
        // The height is rounded up to a multiple of 8. For example, 50 becomes 56.
        int nFixBmpHeight = (nBmpHeight + 7) >> 3 << 3;
        int nBitCount = (int) (Math.log(nColorCount) / Math.log(2));
        // Each row is padded to a multiple of 32 bits. A width of 384 gives 48 bytes per row, and
        // a width of 100 gives 128 bits, which is 16 bytes.
        int nDataLen = ((((nBmpWidth * nBitCount) + 31) & ~31) >> 3);
        int destWidth = nDataLen; // 作用同上，时数组的长度（个数）
        nDataLen = nDataLen * nFixBmpHeight;
        LogUtils.debug("nBmpWidth:{},nBmpHeight:{},nFixBmpHeight:{}", nBmpWidth, nBmpHeight, nFixBmpHeight);
        LogUtils.debug("destWidth:{}", destWidth);
        try
        {
            // 0x3E is 62 bytes: a 14-byte file header, a 40-byte info header and two 4-byte
            // palette entries.
            long nFileLen = nDataLen + 0x3E;
            ByteBuffer buffer = ByteBuffer.allocate((int) nFileLen);
            // Values are written little-endian, so 0x4D42 lands as the bytes 'B', 'M'.
            writeShort(buffer, 0x4D42); // "BM" 字样
            writeInt32(buffer, nFileLen);
            writeShort(buffer, 0); // "eRsv1" 预留
            writeShort(buffer, 0); // "eRsv2" 预留
            writeInt32(buffer, 0x3E); /* pixel data offset */
            writeInt32(buffer, 0x28); // bmiHeader结构体的大小
            writeUint32(buffer, nBmpWidth); // 图像的宽度
            writeUint32(buffer, nFixBmpHeight); // 图像的高度

            writeShort(buffer, 1); /* planes */
            // Must equal nBitCount, which is 1 for two colours, or the stride computed above would
            // not match.
            writeShort(buffer, 1); /* bit count */

            writeInt32(buffer, 0); /* compression */
            writeInt32(buffer, nDataLen); /* total size */
            writeUint32(buffer, 0); /* X pels */
            writeUint32(buffer, 0); /* Y pels */
            writeInt32(buffer, 0); /* colors used */
            writeInt32(buffer, 0); /* important colors */
            // Bit value 0 maps to the first palette entry and 1 to the second.
            writeUint32(buffer, 0xFF000000); /* palette: black */
            writeUint32(buffer, 0xFFFFFFFF); /* palette: white */
            // The rows added by rounding up the height are written first, filled with 0xFF. Rows
            // are stored bottom-up, so these appear as blank rows at the bottom of the image.
            byte[] bArray = new byte[(nFixBmpHeight - nBmpHeight) * destWidth];
            Arrays.fill(bArray, (byte) 0xFF);
            buffer.put(bArray);

            byte[] result = buffer.array();
            int index = buffer.position();
            int r = 0;
            int g = 0;
            int b = 0;
            int grey = 0;
            // Rows are stored bottom-up, one bit per pixel
            for (int y = 0, i = nBmpHeight - 1; y < nBmpHeight; y++, i--)
            {
                // Loops over the full padded row width. Bits past the bitmap width are shifted in
                // as 0, which selects palette entry 0.
                for (int x = 0, data = 0, bitCount = 0; x < (destWidth << 3); x++)
                {
                    if (x < nBmpWidth)
                    {
                        grey = bitmap.getPixel(x, y);
                        r = Color.red(grey);
                        g = Color.green(grey);
                        b = Color.blue(grey);
                        // A pixel whose channel average is above 180 becomes bit 1 and the rest
                        // become 0. Alpha is ignored.
                        grey = ((r + g + b) / 3) > 180 ? 1 : 0;
                        data = (data << 1) | grey;
                    } else
                    {
                        data <<= 1;
                    }
                    bitCount++;
                    if ((bitCount % 8) == 0)
                    {
                        bitCount = 0;
                        // A byte is flushed after every 8 bits. At that point x is 7 mod 8, so
                        // ((x+1)>>3)-1 equals x>>3. Source row y goes to stored row
                        // nBmpHeight-1-y, counted from just after the padding rows.
                        result[index + (i * destWidth) + ((x + 1) >> 3) - 1] = (byte) data;
                        data = 0;
                    }
                }
            }
            return result;
        } catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    private static void writeShort(ByteBuffer buffer, int value)
            throws IOException
    {
        // Keeps only the low 16 bits, low byte first.
        byte value1 = (byte) (0x000000FF & ((value)));
        byte value2 = (byte) (0x000000FF & ((value) >> 8));
        buffer.put(value1);
        buffer.put(value2);
    }

    private static void writeInt32(ByteBuffer buffer, long value)
            throws IOException
    {
        // Keeps the low 32 bits, low byte first. writeUint32 writes the same bytes, so 0xFF000000
        // is stored as 00 00 00 FF.
        byte value1 = (byte) (0x00FF & ((value)));
        byte value2 = (byte) (0x00FF & ((value) >> 8));
        byte value3 = (byte) (0x00FF & ((value) >> 16));
        byte value4 = (byte) (0x00FF & ((value) >> 24));

        buffer.put(value1);
        buffer.put(value2);
        buffer.put(value3);
        buffer.put(value4);
    }

    private static void writeUint32(ByteBuffer buffer, long value) throws IOException
    {
        byte value1 = (byte) (0x00FF & ((value)));
        byte value2 = (byte) (0x00FF & ((value) >> 8));
        byte value3 = (byte) (0x00FF & ((value) >> 16));
        byte value4 = (byte) (0x00FF & ((value) >> 24));
        buffer.put(value1);
        buffer.put(value2);
        buffer.put(value3);
        buffer.put(value4);
    }
}
