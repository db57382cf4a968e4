package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * The Interface Printer.
 *
 * <p>
 * 使用示例如下：
 * <p>
 * 打印点阵文字
 * <pre>
 *             int ret = deviceEngine.getPrinter().initPrinter();
 *             deviceEngine.getPrinter().appendPrnStr("左对齐", 30, AlignEnum.LEFT, false);
 *             deviceEngine.getPrinter().appendPrnStr("居　中", 30, AlignEnum.CENTER, false);
 *             deviceEngine.getPrinter().appendPrnStr("右对齐", 30, AlignEnum.RIGHT, false);
 *             deviceEngine.getPrinter().startPrint(false, listener);
 * </pre>
 * <p>
 * 打印二维码
 * <pre>
 *             int ret = deviceEngine.getPrinter().initPrinter();
 *             deviceEngine.getPrinter().appendPrnStr("=========二维码=========", 30, AlignEnum.CENTER, false);
 *             deviceEngine.getPrinter().appendQRcode("sample text", 200, 80, 0, AlignEnum.CENTER);
 *             deviceEngine.getPrinter().appendQRcode("sample text", 150, AlignEnum.CENTER);
 *             deviceEngine.getPrinter().startPrint(false, listener);
 * </pre>
 * <p>
 * 带下划线的打印
 * <pre>
 *             int ret = deviceEngine.getPrinter().initPrinter();
 *             LineOptionEntity entity = new LineOptionEntity();
 *             entity.setUnderline(true);
 *             deviceEngine.getPrinter().appendPrnStr("下划线测试", 30, AlignEnum.CENTER, false, entity);
 *             deviceEngine.getPrinter().startPrint(false, listener);
 * </pre>
 * <p>
 * 左边距操作
 * <pre>
 *             int ret = deviceEngine.getPrinter().initPrinter();
 *             LineOptionEntity entity = new LineOptionEntity();
 *             entity.setMarginLeft(100);
 *             deviceEngine.getPrinter().appendPrnStr("左边距测试", 30, AlignEnum.CENTER, false, entity);
 *             deviceEngine.getPrinter().startPrint(false, listener);
 * </pre>
 * <p>
 * 混合选择字库样式的打印
 * <pre>
 *             int ret = printer.initPrinter();
 *             printer.appendPrnStr("混合字库打印！", "Courier", 24, false);
 *             printer.appendPrnStr("    混合字库打印！", new FontEntity(DotMatrixFontEnum.CFONT_3232, DotMatrixFontEnum.CFONT_ROMAN_3232, true, true), AlignEnum.LEFT);
 *             printer.startPrint(false, listener);
 * </pre>
 * <p>
 * 图片打印
 * <pre>
 *             int ret = printer.initPrinter();
 *             Bitmap bitmap = BitmapFactory.decodeStream(is);
 *             if (bitmap != null) {
 *                 printer.appendImage(bitmap, AlignEnum.CENTER);
 *             }
 *             int result = printer.startPrint(true, listener);
 * </pre>
 */
public interface Printer {

    /** 初始化打印机 */
    int initPrinter();

    /**
     * 设置字间距
     *
     * @param interval :字间距
     */
    void setLetterSpacing(int interval);

    /**
     * 设置打印灰度
     *
     * @param gray :打印灰度,{@link GrayLevelEnum}
     */
    void setGray(GrayLevelEnum gray);

    /**
     * 字体设置
     *
     * @param typeface :字体
     */
    void setTypeface(Typeface typeface);

    /**
     * 开始打印
     *
     * @param isGetStatus 是否预先获取打印机的状态再执行打印
     * @param listener {@link OnPrintListener}
     */
    int startPrint(boolean isGetStatus, OnPrintListener listener);

    /**
     * 检查打印机状态
     *
     * @return 打印机状态
     */
    int getStatus();

    /**
     * Feed paper.
     *
     * @param value the value
     */
    void feedPaper(int value);

    /** Cut paper. */
    void cutPaper();

    /**
     * 打印文字，可自定义字体大小，加粗，对齐
     *
     * @param printString String
     * @param fontSize int
     * @param align {@link AlignEnum}
     * @param isBold boolean
     */
    int appendPrnStr(String printString, int fontSize, AlignEnum align, boolean isBold);

    /**
     * 打印文字，可自定义字体大小，加粗，对齐，以及行样式的设置
     *
     * @param printString String
     * @param fontSize int
     * @param align {@link AlignEnum}
     * @param isBold boolean
     * @param lineOptionEntity 是设置行对应的一些操作类
     */
    int appendPrnStr(String printString, int fontSize, AlignEnum align, boolean isBold, LineOptionEntity lineOptionEntity);

    /**
     * 混合字库打印字符串内容
     *
     * @param printString  String
     * @param ascPrintSring String 英文字体
     * @param ascFontSize  int 英文字体大小
     * @param isBold boolean
     */
    int appendPrnStr(String printString, String ascPrintSring, int ascFontSize, boolean isBold);

    /**
     * 混合字库打印字符串内容
     *
     * @param printString  String
     * @param ascPrintSring String 英文字体
     * @param ascFontSize  int 英文字体大小
     * @param isBold boolean
     * @param lineOptionEntity 是设置行对应的一些操作类
     */
    int appendPrnStr(String printString, String ascPrintSring, int ascFontSize, boolean isBold, LineOptionEntity lineOptionEntity);

    /**
     * 混合字库打印字符串内容
     *
     * @param printString  String
     * @param ascPrintSring String 英文字体
     * @param fontEntity FontEntity
     */
    int appendPrnStr(String printString, String ascPrintSring, FontEntity fontEntity);

    /**
     * 混合字库打印字符串内容
     *
     * @param printString  String
     * @param ascPrintSring String 英文字体
     * @param fontEntity FontEntity
     * @param lineOptionEntity 是设置行对应的一些操作类
     */
    int appendPrnStr(String printString, String ascPrintSring, FontEntity fontEntity, LineOptionEntity lineOptionEntity);

    /**
     * 按指定字体打印字符串内容
     *
     * @param printString  String
     * @param fontEntity : {@link FontEntity}
     * @param align {@link AlignEnum}
     */
    int appendPrnStr(String printString, FontEntity fontEntity, AlignEnum align);

    /**
     * 按指定字体打印字符串内容
     *
     * @param printString  String
     * @param fontEntity : {@link FontEntity}
     * @param align {@link AlignEnum}
     * @param lineOptionEntity 是设置行对应的一些操作类
     */
    int appendPrnStr(String printString, FontEntity fontEntity, AlignEnum align, LineOptionEntity lineOptionEntity);

    /**
     * 打印二维码
     *
     * @param text :字符串内容
     * @param qrcodeSize : 二维码大小
     * @param lenOffset 打印位置调节（X轴）
     * @param heightOffset 打印位置调节（Y轴）
     * @param align : {@link AlignEnum}
     */
    int appendQRcode(String text, int qrcodeSize, int lenOffset, int heightOffset, AlignEnum align);

    /**
     * 打印条形码
     *
     * @param text :字符串内容
     * @param lenOffset :位置调节
     * @param heightTop :位置调节
     * @param heightBottom :位置调节
     * @param format : {@link BarcodeFormatEnum}
     * @param align : {@link AlignEnum}
     */
    int appendBarcode(String text, int lenOffset, int heightTop, int heightBottom, BarcodeFormatEnum format, AlignEnum align);

    /**
     * 打印图片
     *
     * @param wantedBitmap
     *            the Bitmap.
     * @param align : {@link AlignEnum}
     */
    int appendImage(Bitmap wantedBitmap, AlignEnum align);

    /**
     * 打印二维码
     *
     * @param url :字符串内容
     * @param qrcodeSize : 二维码大小
     * @param align : {@link AlignEnum}
     */
    int appendQRcode(String url, int qrcodeSize, AlignEnum align);
}
