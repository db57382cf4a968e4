/*
 * Buffers text lines, left/right text pairs and images (including generated barcodes and QR codes)
 * as PrintParams in a pending list, then renders the list to a single bitmap and sends it to the
 * thermal printer through the Ddi native calls on a worker thread. The append methods only add to
 * the buffer; initPrinter empties it, and startPrint copies and empties it before printing, with
 * the outcome delivered through the listener. getStatus, feedPaper, cutPaper and the print worker
 * open the device and close it again, and convertStatus maps raw device status to API result
 * codes.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dorvovan.common.LogUtils;
import com.dorvovan.libgencode.GenCode;
import com.dorvovan.oaf.apiv3.device.printer.AlignEnum;
import com.dorvovan.oaf.apiv3.device.printer.BarcodeFormatEnum;
import com.dorvovan.oaf.apiv3.device.printer.FontEntity;
import com.dorvovan.oaf.apiv3.device.printer.GrayLevelEnum;
import com.dorvovan.oaf.apiv3.device.printer.LineOptionEntity;
import com.dorvovan.oaf.apiv3.device.printer.OnPrintListener;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.xinguodu.ddiinterface.Ddi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PrinterImpl implements Printer{
	
	private final String serviceName = "PrinterService";
	/**
	 * Set true by startPrint before its worker starts and cleared by the worker; while true,
	 * startPrint reports -1004 through the listener and leaves the buffer untouched.
	 */
	private boolean printing = false;
	/**
	 * Copied into each text entry when it is appended, so changing it later does not affect lines
	 * already buffered.
	 */
	private int letterSpacing = 4;
	private List<PrintParams> lines = new ArrayList<>();
	/**
	 * Null keeps the renderer's default; read by the worker when the job starts, not when lines
	 * are appended.
	 */
	private Typeface typeface;
	
	PrinterImpl(){}
	
	@Override
	public int initPrinter() {
		// Drops pending lines only; the device is not touched and the result is always 0.
		lines.clear();
		return 0;
	}
	
	@Override
	public void setLetterSpacing(int space) {
		letterSpacing = space;
	}
	
	@Override
	public void setGray(GrayLevelEnum gray) {
		// Sent to the device at once rather than buffered; LEVEL_0..LEVEL_2 map to 0..2 and any
		// other constant sends nothing.
		switch (gray) {
			case LEVEL_0:
				Ddi.ddi_thmprn_ioctl_setGray(0);
				break;
			case LEVEL_1:
				Ddi.ddi_thmprn_ioctl_setGray(1);
				break;
			case LEVEL_2:
				Ddi.ddi_thmprn_ioctl_setGray(2);
				break;
		}
	}
	
	@Override
	public void setTypeface(Typeface font) {
		this.typeface = font;
	}
	
	@Override
	public int startPrint(final boolean feedPaper, final OnPrintListener listener) {
		// The result is only delivered through the listener, so without one nothing is started and
		// the buffer is kept.
		if(listener == null){
			return -2;
		}

		LogUtils.debug("startPrintIsRunning:" + printing);
		if(printing){
			LogUtils.error("printer busy");
			listener.onPrintResult(-1004);
			return 0;
		}

		// An empty buffer is reported by the return value alone; the listener is not called and
		// printing stays false.
		if(lines.size() == 0){
			LogUtils.debug("Printer", "打印数据为空");
			return -1001;
		}

		// Set before the worker starts, so a second startPrint called just after this one sees
		// the printer busy.
		printing = true;
		// The job prints the lines buffered so far, and the buffer is emptied at once, so lines
		// appended while the job runs go to the next job.
		final List<PrintParams> job = new ArrayList<>(lines);
		lines.clear();
		new Thread(){
			@Override
			public void run() {
				try{
					int ret;

					// A new renderer per job, so a typeface set for one job does not linger in a
					// renderer shared across jobs.
					PrintBitmapRenderer render = new PrintBitmapRenderer();
					if (typeface != null) {
						render.setTypeface(typeface);
					}
					// The whole job becomes one 1-bit BMP buffer, passed to the driver with its
					// length.
					byte[] bitmap = render.renderBmpBytes(job);
					LogUtils.debug("图片大小 {}", bitmap.length);
					Ddi.ddi_thmprn_open();
					ret = Ddi.ddi_thmprn_print_oneBitBMPImageByBuffer(bitmap, bitmap.length);
					LogUtils.info("打印图片返回值为：" + ret);

					// Any non-zero driver result collapses to -1001 before the status is checked.
					ret = ret == 0 ? 0 : -1001;

					if(ret == 0){
						if(feedPaper){
							// Feed distance depends on the model: 90 dots on a G870, 140 on
							// others.
							ret = Ddi.ddi_thmprn_feed_paper(Build.MODEL.equals("G870") ? 90 : 140) == 0 ? 0 : -1001;
						}
						
						if(ret == 0){
							ret = waitUntilReady();
						}else{
							// After a failed feed the device status gives a specific error; a
							// status that maps to 0 still yields -1001 because the step failed.
							int status = Ddi.ddi_thmprn_get_status();
							int converted = convertStatus(status);
							ret = converted != 0 ? converted : -1001;
						}
					}else{
						int status = Ddi.ddi_thmprn_get_status();
						int converted = convertStatus(status);
						ret = converted != 0 ? converted : -1001;
					}
					// Cleared before the callback so the listener may start the next job from
					// inside onPrintResult.
					printing = false;
					listener.onPrintResult(ret);
				}catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
					e.printStackTrace();
					printing = false;
					listener.onPrintResult(-1001);
				} finally {
					Ddi.ddi_thmprn_close();
					printing = false;
				}
			}
		}.start();
		// 0 only means the job was accepted; its real result arrives later on the worker thread.
		return 0;
	}
	
	@Override
	public int getStatus() {
		try{
			int ret;
			int status;
			Ddi.ddi_thmprn_open();
			status = Ddi.ddi_thmprn_get_status();
			LogUtils.debug("获取打印机的状态为：" + status);
			ret = convertStatus(status);
			Ddi.ddi_thmprn_close();
			return ret;
		}catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
			e.printStackTrace();
		}
		// Reached only after an exception; -1 is distinct from every code convertStatus returns.
		return -1;
	}
	
	@Override
	public int appendPrnStr(String text, int textSize, AlignEnum align, boolean bold) {
		return appendPrnStr(text,textSize,align,bold,null);
	}
	
	@Override
	public int appendPrnStr(String text, int textSize, AlignEnum align, boolean bold, LineOptionEntity option) {
		try{
			// Text size 0 is accepted; only negative sizes and empty text are rejected, before
			// anything is buffered.
			if(TextUtils.isEmpty(text) || textSize < 0){
				return -1006;
			}
			PrintParams p = new PrintParams();
			p.setType(0);
			p.setTextSize(textSize);
			// Alignment codes used by every append method: LEFT 0, RIGHT 1, CENTER 2. A null align
			// throws here and is caught, returning -1002.
			switch (align) {
				case LEFT:
					p.setAlign(0);
					break;
				case CENTER:
					p.setAlign(2);
					break;
				case RIGHT:
					p.setAlign(1);
			}
			p.setBold(bold);
			p.setText(text);
			p.setLetterSpacing(letterSpacing);
			// Without an option the entry keeps PrintParams' own underline and margin defaults.
			if(option != null){
				p.setUnderline(option.isUnderline());
				p.setMarginLeft(option.getMarginLeft());
			}
			// Text containing newlines becomes several entries sharing this formatting, built by
			// appendMultiline.
			if(text.contains("\n")){
				appendMultiline(text, p);
			}else{
				lines.add(p);
			}
		}catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
			e.printStackTrace();
			return -1002;
		}
		return 0;
	}
	
	@Override
	public int appendPrnStr(String text, FontEntity font, AlignEnum align) {
		return appendPrnStr(text, font, align, null);
	}
	
	@Override
	public int appendPrnStr(String text, FontEntity font, AlignEnum align, LineOptionEntity option) {
		// Checked outside the try, so an empty string returns -1006 without logging; a null font
		// is not rejected here.
		if(TextUtils.isEmpty(text)){
			return -1006;
		}
		try{
			PrintParams p = new PrintParams();
			p.setType(0);
			switch (align) {
				case LEFT:
					p.setAlign(0);
					break;
				case CENTER:
					p.setAlign(2);
					break;
				case RIGHT:
					p.setAlign(1);
			}
			p.setText(text);
			// The FontEntity carries the styling, so no text size or bold flag is set on this
			// entry.
			p.setFont(font);
			p.setLetterSpacing(letterSpacing);
			if(option != null){
				p.setUnderline(option.isUnderline());
				p.setMarginLeft(option.getMarginLeft());
			}
			if(text.contains("\n")){
				appendMultiline(text, p);
			}else{
				lines.add(p);
			}
		}catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
			e.printStackTrace();
			return -1002;
		}
		return 0;
	}
	
	@Override
	public int appendPrnStr(final String textLeft, final String textRight, final int textSize, final boolean bold) {
		return appendPrnStr(textLeft,textRight,textSize,bold,null);
	}
	
	@Override
	public int appendPrnStr(String textLeft, String textRight, int textSize, boolean bold, LineOptionEntity option) {
		try{
			// Both halves are required; the pair is always left-aligned and stored as one entry,
			// with newlines not split.
			if(TextUtils.isEmpty(textLeft) || TextUtils.isEmpty(textRight) || textSize < 0){
				return -1006;
			}
			PrintParams p = new PrintParams();
			p.setType(0);
			p.setTextSize(textSize);
			p.setAlign(0);
			p.setBold(bold);
			p.setText(textLeft);
			p.setRightText(textRight);
			p.setLetterSpacing(letterSpacing);
			if(option != null){
				p.setUnderline(option.isUnderline());
				p.setMarginLeft(option.getMarginLeft());
			}
			lines.add(p);
		}catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
			e.printStackTrace();
			return -1002;
		}
		return 0;
	}
	
	@Override
	public int appendPrnStr(String textLeft, String textRight, FontEntity font) {
		return appendPrnStr(textLeft, textRight, font, null);
	}
	
	@Override
	public int appendPrnStr(String textLeft, String textRight, FontEntity font, LineOptionEntity option) {
		if(TextUtils.isEmpty(textLeft) || TextUtils.isEmpty(textRight)){
			return -1006;
		}
		try{
			PrintParams p = new PrintParams();
			p.setType(0);
			p.setAlign(0);
			p.setFont(font);
			p.setText(textLeft);
			p.setRightText(textRight);
			p.setLetterSpacing(letterSpacing);
			if(option != null){
				p.setUnderline(option.isUnderline());
				p.setMarginLeft(option.getMarginLeft());
			}
			lines.add(p);
		}catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
			e.printStackTrace();
			return -1002;
		}
		return 0;
	}
	
	@Override
	public int appendImage(Bitmap bmp, AlignEnum align) {
		if(bmp == null){
			return -1006;
		}
		try{
			LogUtils.debug("bitmap width {},height {}", bmp.getWidth(), bmp.getHeight());
			// scale images wider than the paper down to 384 dots
			if(bmp.getWidth() > 384){
				Matrix matrix = new Matrix();
				// The same factor on both axes keeps the aspect ratio: a 576x200 image scales by
				// 384/576 to 384 wide and about 133 high.
				matrix.postScale((float)384/bmp.getWidth(), (float)384/bmp.getWidth());

				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			}

			PrintParams p = new PrintParams();
			// Type 1 marks an image entry; text entries use type 0.
			p.setType(1);
			p.setBitmap(bmp);
			switch (align) {
				case LEFT:
					p.setAlign(0);
					break;
				case CENTER:
					p.setAlign(2);
					break;
				case RIGHT:
					p.setAlign(1);
			}
			lines.add(p);
		}catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
			e.printStackTrace();
			return -1003;
		}
		return 0;
	}
	
	@Override
	public int appendBarcode(String text, int width, int height, int hriHeight, BarcodeFormatEnum format, AlignEnum align) {
		try {
			// Barcode text must be digits only; height 0 is accepted, while width must be
			// positive.
			if(TextUtils.isEmpty(text) || !TextUtils.isDigitsOnly(text) || width <= 0 || hriHeight < 0 || height < 0){
				return -1003;
			}
			// A zero HRI height is raised to 1 before it reaches the generator.
			if(hriHeight == 0){
				hriHeight = 1;
			}
			int fmt;
			// Maps the format to the generator's numeric code; any unlisted constant falls back to
			// the CODE_128 code, 20.
			switch (format) {
				case CODABAR:
					fmt = 18;
					break;
				case CODE_39:
					fmt = 8;
					break;
				case CODE_93:
					fmt = 25;
					break;
				case CODE_128:
					fmt = 20;
					break;
				case EAN_8:
					fmt = 13;
					break;
				case EAN_13:
					fmt = 130;
					break;
				case UPC_A:
					fmt = 34;
					break;
				case UPC_E:
					fmt = 37;
					break;
				case ITF:
					fmt = 89;
					break;
				default:
					fmt = 20;
			}
			// Fixed file name on external storage, overwritten on each call and deleted once
			// decoded.
			String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "tmpBarcode.png";
			int ret = GenCode.genBarcode(text, fmt, height, hriHeight, 0, path);
			if(ret != 0){
				return -1003;
			}
			Bitmap bm = BitmapFactory.decodeFile(path);
			File file = new File(path);
			file.delete();
			// If decoding failed the bitmap is null and appendImage returns -1006; wide barcodes
			// are scaled down to 384 dots there.
			return appendImage(bm, align);
		} catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		// Reached only after an exception.
		return -1003;
	}
	
	@Override
	public int appendQRcode(String text, int size, AlignEnum align) {
		try {
			if(TextUtils.isEmpty(text) || size <= 0){
				return -1003;
			}
			String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "tmpQrcode.png";
			// This overload always generates with version 1 and level 1.
			int ret = GenCode.genQrcode(text, 1, 2, 1, path);
			if(ret != 0){
				return -1003;
			}


			Bitmap bm = BitmapFactory.decodeFile(path);
			File file = new File(path);
			file.delete();
			Matrix matrix = new Matrix();
			// Scales so the width equals size: a 100-pixel image with size 200 scales by 2 to
			// 200x200; appendImage shrinks anything still wider than 384.
			matrix.postScale((float)size/bm.getWidth(), (float)size/bm.getWidth());
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			return appendImage(bm, align);
		} catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		return -1003;
	}
	
	@Override
	public int appendQRcode(String text, int size, int version, int level, AlignEnum align) {
		try {
			// Accepts version 0..40 and level 0..3; version 0 is then treated as 1.
			if(TextUtils.isEmpty(text) || size <= 0 || version < 0 || version > 40 || level < 0 || level > 3){
				return -1003;
			}
			if(version == 0){
				version = 1;
			}
			String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "tmpQrcode.png";
			int ret = GenCode.genQrcode(text, version, 2, level, path);
			if(ret != 0){
				return -1003;
			}


			Bitmap bm = BitmapFactory.decodeFile(path);
			File file = new File(path);
			file.delete();
			Matrix matrix = new Matrix();
			matrix.postScale((float)size/bm.getWidth(), (float)size/bm.getWidth());
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			return appendImage(bm, align);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1003;
	}
	
	@Override
	public void feedPaper(int dots) {
		// A negative dot count skips both the feed and the wait, but the device is still opened
		// and closed.
		int ret = -1001;
		try{
			Ddi.ddi_thmprn_open();
			if(dots >= 0){
				ret = Ddi.ddi_thmprn_feed_paper(dots) == 0 ? 0 : -1001;
			}
			if (ret == 0) {
				waitUntilReady();
			}
			Ddi.ddi_thmprn_close();
		}catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void cutPaper() {
		try{
			Ddi.ddi_thmprn_open();
			// Feeds 80 dots on a G870 and 130 on others, then polls every 200 ms while the status
			// maps to busy.
			int ret = Ddi.ddi_thmprn_feed_paper(Build.MODEL.equals("G870") ? 80 : 130) == 0 ? 0 : -1001;
			if(ret == 0){
				do {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (convertStatus(Ddi.ddi_thmprn_get_status()) == -1009);
				Ddi.ddi_thmprn_close();
			}else{
				// The device is closed and reopened before the status is read after a failed feed.
				Ddi.ddi_thmprn_close();
				Ddi.ddi_thmprn_open();
				int status = Ddi.ddi_thmprn_get_status();
				Ddi.ddi_thmprn_close();
				ret = convertStatus(status);
			}
		}catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e){
			e.printStackTrace();
		}
	}
	
	// polls the printer while it reports busy (-1009)
	private int waitUntilReady() {
		// Sleeps 100 ms before every read, so even a ready printer costs one delay; interruptions
		// are logged and polling goes on, with no limit on iterations.
		int ret;
		do {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ret = convertStatus(Ddi.ddi_thmprn_get_status());
		} while (ret == -1009);

		return ret;
	}
	
	// maps the native printer status to the API result code
	private int convertStatus(int status) {
		// Any status outside 1..4 maps to -1001; 1 means ready (0) and 2 busy (-1009).
		int ret = -1001;
		switch (status) {
			case 1:
				ret = 0;
				break;
			case 2:
				ret = -1009;
				break;
			case 3:
				ret = -1005;
				break;
			case 4:
				ret = -1008;
				break;
		}
		LogUtils.debug("convertStatus in {},out {}", status, ret);
		return ret;
	}
	
	/**
	 * Each newline adds an empty-text entry after any non-empty segment before it: "A\n\nB" yields
	 * "A", "", "", "B", and "A\n" yields "A", "". Every entry is a clone of p.
	 */
	private void appendMultiline(String text, PrintParams p){
		PrintParams line;
		Pattern pattern = Pattern.compile("\n");
		Matcher matcher = pattern.matcher(text);
		int start = 0;
		while(matcher.find()){
			String txt = text.substring(start, matcher.start());
			if(!TextUtils.isEmpty(txt)){
				line = (PrintParams)p.clone();
				line.setText(txt);
				lines.add(line);
			}
			
			start = matcher.start() + 1;
			line = (PrintParams)p.clone();
			line.setText("");
			lines.add(line);
		}
		String txt = text.substring(start, text.length());
		if(!TextUtils.isEmpty(txt)){
			line = (PrintParams)p.clone();
			line.setText(txt);
			lines.add(line);
		}
	}
}
