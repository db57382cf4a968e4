/*
 * Prints receipts through the printer API and checks the result codes and the paper image the
 * device writes into the ddi.paper.dir directory. print starts a job and waits up to 20 seconds
 * for the listener's code. newestPaper picks the last image file by name, and inkedBands splits
 * the image into horizontal bands of rows that contain dark pixels. Layout checks compare those
 * bands' extents with the paper width, and the QR code is read back from the whole image with
 * ZXing. In every test here startPrint returns 0, and failures such as out of paper or busy come
 * through the listener.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.dorvovan.oaf.apiv3.APIProxy;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.xinguodu.ddiinterface.Ddi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics mode gives decodeFile and getPixel real pixel data, which the band scans need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class PrinterTest {

    /**
     * The paper width in dots; the layout checks measure against it and its half, 192.
     */
    private static final int PAPER_DOTS = 384;
    private static final String QR_TEXT = "https://example.com/receipt/42";

    @Test
    public void printsAlignedLinesAndQrCodeOnOnePaperImage() throws Exception {
        Ddi.setPrinterStatus(1);
        Printer printer = APIProxy.getDeviceEngine().getPrinter();
        assertEquals(0, printer.initPrinter());
        assertEquals(0, printer.appendPrnStr("LEFT", 24, AlignEnum.LEFT, false));
        assertEquals(0, printer.appendPrnStr("RIGHT", 24, AlignEnum.RIGHT, false));
        // The two-string form puts TOTAL and 9.99 on one line, which the checks below expect at
        // the left and right edges.
        assertEquals(0, printer.appendPrnStr("TOTAL", "9.99", 24, true));
        assertEquals(0, printer.appendQRcode(QR_TEXT, 240, AlignEnum.CENTER));
        // Taken before printing so the new file can be told apart; on a first print it is null,
        // which still differs from the new file.
        File before = newestPaper();

        assertEquals(0, print(printer));

        File paper = newestPaper();
        assertNotEquals(before, paper);
        Bitmap image = BitmapFactory.decodeFile(paper.getPath());
        assertEquals(PAPER_DOTS, image.getWidth());
        // Bands 0 to 2 are the three text lines in the order they were appended, and the QR code
        // lies further down.
        List<int[]> lines = inkedBands(image);
        int[] left = lines.get(0);
        int[] right = lines.get(1);
        int[] pair = lines.get(2);
        // LEFT starts within 10 dots of the edge and stays in the left half.
        assertTrue(Arrays.toString(left), left[2] < 10 && left[3] < PAPER_DOTS / 2);
        // RIGHT starts past the middle and ends within 20 dots of the right edge.
        assertTrue(Arrays.toString(right), right[2] > PAPER_DOTS / 2 && right[3] > PAPER_DOTS - 20);
        assertTrue(Arrays.toString(pair), pair[2] < 10 && pair[3] > PAPER_DOTS - 20);
        // Columns 150 to 229 carry no ink in the pair's rows, so TOTAL and 9.99 sit apart at the
        // two edges.
        assertTrue("nothing between the left and right text", inkedColumns(image, pair, 150, 230) == 0);
        // Decoding from the whole paper shows that the QR code was drawn readable and with the
        // right text.
        assertEquals(QR_TEXT, decodeQr(image));
    }

    @Test
    public void outOfPaperIsReportedToTheListener() throws Exception {
        // Status 3 makes the job end with -1005, and the finally puts status 1 back even when the
        // assertion fails.
        Ddi.setPrinterStatus(3);
        try {
            Printer printer = APIProxy.getDeviceEngine().getPrinter();
            printer.initPrinter();
            printer.appendPrnStr("RECEIPT", 24, AlignEnum.CENTER, false);
            assertEquals(-1005, print(printer));
        } finally {
            Ddi.setPrinterStatus(1);
        }
    }

    @Test
    public void aLoneImageIsPrintedWithoutRecyclingTheCallersBitmap() throws Exception {
        Ddi.setPrinterStatus(1);
        Printer printer = APIProxy.getDeviceEngine().getPrinter();
        // A solid black 200x40 image, appended alone with no text around it.
        Bitmap logo = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        printer.initPrinter();
        assertEquals(0, printer.appendImage(logo, AlignEnum.CENTER));
        assertEquals(0, print(printer));
        // The caller's bitmap must still be usable after the job.
        assertFalse(logo.isRecycled());
    }

    @Test
    public void aLargeLineBeforeASmallOneKeepsItsTop() throws Exception {
        Ddi.setPrinterStatus(1);
        Printer printer = APIProxy.getDeviceEngine().getPrinter();
        printer.initPrinter();
        // A size 96 line followed by a size 16 line, which must come out as exactly two bands.
        assertEquals(0, printer.appendPrnStr("HEAD", 96, AlignEnum.LEFT, false));
        assertEquals(0, printer.appendPrnStr("small", 16, AlignEnum.LEFT, false));
        assertEquals(0, print(printer));
        List<int[]> lines = inkedBands(BitmapFactory.decodeFile(newestPaper().getPath()));
        assertEquals(2, lines.size());
        // The first band begins at row 1 or later, so the top of the large line lies inside the
        // image rather than at its edge.
        assertTrue("the large line starts below the paper's top: " + Arrays.toString(lines.get(0)), lines.get(0)[0] > 0);
    }

    @Test
    public void aJobWhoseImageWasRecycledIsReportedAsFailed() throws Exception {
        Ddi.setPrinterStatus(1);
        Printer printer = APIProxy.getDeviceEngine().getPrinter();
        Bitmap logo = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        printer.initPrinter();
        assertEquals(0, printer.appendImage(logo, AlignEnum.CENTER));
        // The bitmap is recycled after being appended but before printing, so the job meets an
        // unusable bitmap and reports -1001.
        logo.recycle();
        assertEquals(-1001, print(printer));
    }

    @Test
    public void aStartDuringAJobIsBusyAndLinesAppendedMeanwhileGoToTheNextJob() throws Exception {
        Ddi.setPrinterStatus(1);
        Printer printer = APIProxy.getDeviceEngine().getPrinter();
        printer.initPrinter();
        assertEquals(0, printer.appendPrnStr("FIRST", 24, AlignEnum.LEFT, false));
        // The queue keeps results in arrival order, so two polls check both the codes and their
        // order.
        final LinkedBlockingQueue<Integer> results = new LinkedBlockingQueue<>();
        OnPrintListener listener = new OnPrintListener() {
            @Override
            public void onPrintResult(int retCode) {
                results.add(retCode);
            }
        };
        assertEquals(0, printer.startPrint(true, listener));
        // NEXT is appended while the first job, holding only FIRST, is running.
        assertEquals(0, printer.appendPrnStr("NEXT", 24, AlignEnum.LEFT, false));
        // The second start returns 0 but is answered with -1004 through the listener.
        assertEquals(0, printer.startPrint(true, listener));
        // The busy answer arrives before the first job's 0.
        assertEquals(Integer.valueOf(-1004), results.poll(20, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(0), results.poll(20, TimeUnit.SECONDS));
        // The first job's paper has one band, so NEXT was not added to the running job.
        assertEquals(1, inkedBands(BitmapFactory.decodeFile(newestPaper().getPath())).size());

        // The next job prints NEXT alone, again one band.
        assertEquals(0, print(printer));
        assertEquals(1, inkedBands(BitmapFactory.decodeFile(newestPaper().getPath())).size());
    }

    /**
     * The one-element array lets the anonymous listener hand back its code, and a latch timeout
     * fails the assertion instead of hanging.
     */
    private static int print(Printer printer) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final int[] result = new int[1];
        assertEquals(0, printer.startPrint(true, new OnPrintListener() {
            @Override
            public void onPrintResult(int retCode) {
                result[0] = retCode;
                done.countDown();
            }
        }));
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    private static File newestPaper() {
        // Returns null when the directory is missing or empty; File.compareTo orders by pathname,
        // so the last file is the newest only if names sort in write order.
        File[] papers = new File(System.getProperty("ddi.paper.dir")).listFiles();
        if (papers == null || papers.length == 0) {
            return null;
        }
        List<File> sorted = new ArrayList<>(Arrays.asList(papers));
        Collections.sort(sorted);
        return sorted.get(sorted.size() - 1);
    }

    private static boolean dark(Bitmap image, int x, int y) {
        // Ink is judged by the red channel alone, below 128.
        return Color.red(image.getPixel(x, y)) < 128;
    }

    /** Runs of rows with ink, top to bottom: {top, bottom, leftmost x, rightmost x}. */
    private static List<int[]> inkedBands(Bitmap image) {
        List<int[]> bands = new ArrayList<>();
        // band is the band still open; a row without ink closes it by setting it to null.
        int[] band = null;
        for (int y = 0; y < image.getHeight(); y++) {
            int minX = -1;
            int maxX = -1;
            for (int x = 0; x < image.getWidth(); x++) {
                if (dark(image, x, y)) {
                    minX = minX < 0 ? x : minX;
                    maxX = x;
                }
            }
            if (minX < 0) {
                band = null;
            } else if (band == null) {
                // Example: rows 10 to 12 dark over x 5..50, 3..40 and 8..60 give one band {10, 12,
                // 3, 60}.
                band = new int[]{y, y, minX, maxX};
                bands.add(band);
            } else {
                band[1] = y;
                band[2] = Math.min(band[2], minX);
                band[3] = Math.max(band[3], maxX);
            }
        }
        return bands;
    }

    /**
     * Counts the columns from fromX up to but not including toX that have any dark pixel within
     * the band's rows; the break counts each column only once.
     */
    private static int inkedColumns(Bitmap image, int[] band, int fromX, int toX) {
        int count = 0;
        for (int x = fromX; x < toX; x++) {
            for (int y = band[0]; y <= band[1]; y++) {
                if (dark(image, x, y)) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    private static String decodeQr(Bitmap image) throws Exception {
        // ARGB pixels feed ZXing's luminance source, and TRY_HARDER makes the reader search the
        // whole receipt more thoroughly.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        return new QRCodeReader().decode(bitmap,
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }
}
