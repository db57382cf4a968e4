package com.rentevik.flashpoint.api.dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * One location of the corporate account: its id and name.
 */
public class CorpResponseMessage
{
    @SerializedName("corp_id")
    private String corpId;
    @SerializedName("corp_name")
    private String corpName;

    public String getCorpId()
    {
        return corpId;
    }

    public String getCorpName()
    {
        return corpName;
    }
}
