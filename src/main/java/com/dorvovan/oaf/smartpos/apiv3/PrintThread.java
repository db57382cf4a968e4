package com.dorvovan.oaf.smartpos.apiv3;

import android.os.Build;

import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.printer.OnPrintListener;
import com.xinguodu.ddiinterface.Ddi;

/**
 * Thread that renders the queued print items into a one-bit bitmap, prints
 * it, optionally feeds paper and reports the result.
 */
class PrintThread extends Thread {

    final PrintParams params;
    /** whether to feed paper after printing */
    final boolean feedPaper;
    final OnPrintListener listener;

    /**
     * @param params    print parameters for this job
     * @param feedPaper true to feed paper after printing
     * @param listener  callback for print result
     */
    PrintThread(PrintParams params, boolean feedPaper, OnPrintListener listener) {
        super();
        this.params = params;
        this.feedPaper = feedPaper;
        this.listener = listener;
    }

    @Override
    public void run() {
        int res = -1001;
        try {
            // The printing flag is cleared both before notifying the listener and in finally, so
            // it is reset even when an exception occurs.
            PrintParams.setPrinting(this.params, true);
            PrintBitmapRenderer renderer = new PrintBitmapRenderer();
            if (PrintParams.resolveTypeface(this.params) != null) {
                renderer.setTypeface(PrintParams.resolveTypeface(this.params));
            }
            // render all queued items into a one-bit bitmap
            byte[] bitmap = renderer.renderBmpBytes(PrintParams.getItems(this.params));
            // clear the queued items
            PrintParams.getItems(this.params).clear();
            LogUtils.debug("图片大小 {}", bitmap.length);
            Ddi.ddi_thmprn_open();
            int rc = Ddi.ddi_thmprn_print_oneBitBMPImageByBuffer(bitmap, bitmap.length);
            LogUtils.info("打印图片返回值为：" + rc);
            if (rc == 0) {
                res = 0;
            } else {
                res = -1001;
            }
            PrintParams.getItems(this.params).clear();
            if (res == 0) {
                if (this.feedPaper) {
                    // The feed amount depends on the model: 90 for G870, 140 for all others.
                    int feedRc = Ddi.ddi_thmprn_feed_paper(Build.MODEL.equals("G870") ? 90 : 140);
                    if (feedRc == 0) {
                        // feed succeeded
                        res = 0;
                    } else {
                        res = -1001;
                    }
                }
                if (res == 0) {
                    res = PrintParams.finalResult(this.params);
                } else {
                    // When printing fails, the mapped printer status replaces -1001 unless that
                    // mapping returns 0.
                    int sdkStatus = Ddi.ddi_thmprn_get_status();
                    int r = PrintParams.mapStatus(this.params, sdkStatus);
                    if (r != 0) {
                        res = r;
                    }
                }
            } else {
                int sdkStatus = Ddi.ddi_thmprn_get_status();
                int r = PrintParams.mapStatus(this.params, sdkStatus);
                if (r != 0) {
                    res = r;
                }
            }
            PrintParams.setPrinting(this.params, false);
            this.listener.onPrintResult(res);
        } catch (Exception e) {
            // An exception skips the onPrintResult above, so the failure is reported here.
            e.printStackTrace();
            PrintParams.setPrinting(this.params, false);
            this.listener.onPrintResult(-1001);
        } finally {
            // The printer is closed on every path, including failures before it was opened.
            Ddi.ddi_thmprn_close();
            PrintParams.setPrinting(this.params, false);
        }
    }
}
