/*
 * Settings passed to Scanner.initScanner: camera choice, bulk mode, an interval and autofocus.
 * Setters store values unchecked; booleans default to false and interval to 0.
 */
package com.dorvovan.oaf.apiv3.device.scanner;

/**
 * 扫码配置
 */
public class ScannerCfgEntity {

    private boolean usedFrontCcd;
    private boolean bulkMode;
    /**
     * No unit or range is enforced here, so any int, including a negative one, is stored as given.
     */
    private int interval;
    private boolean autoFocus;

    public boolean isUsedFrontCcd() {
        return usedFrontCcd;
    }

    public void setUsedFrontCcd(boolean usedFrontCcd) {
        this.usedFrontCcd = usedFrontCcd;
    }

    public boolean isBulkMode() {
        return bulkMode;
    }

    public void setBulkMode(boolean bulkMode) {
        this.bulkMode = bulkMode;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public boolean isAutoFocus() {
        return autoFocus;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }
}
