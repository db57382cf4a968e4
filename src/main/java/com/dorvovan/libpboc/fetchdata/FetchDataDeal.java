package com.dorvovan.libpboc.fetchdata;

import com.dorvovan.libpboc.EmvL2;

/**
 * Takes the handler through which the kernel fetches card data (APDUs, IC track data) while
 * startEmv runs; the kernel stand-in fetches none, so the handler is not kept.
 */
public class FetchDataDeal {

    private static final FetchDataDeal instance = new FetchDataDeal();

    private FetchDataDeal() {
    }

    public static FetchDataDeal getInstance() {
        return instance;
    }

    public void setEmvFetchDataHandler(EmvL2.EmvFetchDataHandler handler) {
    }
}
