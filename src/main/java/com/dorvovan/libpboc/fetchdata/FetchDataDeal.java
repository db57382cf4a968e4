package com.dorvovan.libpboc.fetchdata;

import com.dorvovan.libpboc.EmvL2;

/**
 * Holds the handler through which the kernel fetches card data (APDUs, IC track data) while
 * startEmv runs.
 */
public class FetchDataDeal {

    private static final FetchDataDeal instance = new FetchDataDeal();

    private EmvL2.EmvFetchDataHandler emvFetchDataHandler;

    private FetchDataDeal() {
    }

    public static FetchDataDeal getInstance() {
        return instance;
    }

    public void setEmvFetchDataHandler(EmvL2.EmvFetchDataHandler handler) {
        this.emvFetchDataHandler = handler;
    }

    public EmvL2.EmvFetchDataHandler getEmvFetchDataHandler() {
        return emvFetchDataHandler;
    }
}
