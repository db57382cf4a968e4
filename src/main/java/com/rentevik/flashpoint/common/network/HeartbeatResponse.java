/*
 * Extends BasicResponse with the ResponseError key; APIInterceptor reads only the response code
 * from it.
 */
package com.rentevik.flashpoint.common.network;

import com.google.gson.annotations.SerializedName;

public class HeartbeatResponse extends BasicResponse {

    public String getResponseError() {
        return responseError;
    }

    @SerializedName("ResponseError")
    private String responseError;

}
