package com.dorvovan.libpboc.callback;

import java.util.List;

/**
 * 应用选择请求：候选应用及其显示名称
 */
public class AppInfo {

    private boolean isFirstSelect;
    private List<String> appNameList;
    private List<CandidateAppInfo> appInfoList;

    public boolean isFirstSelect() {
        return isFirstSelect;
    }

    public void setIsFirstSelect(boolean isFirstSelect) {
        this.isFirstSelect = isFirstSelect;
    }

    public List<String> getAppNameList() {
        return appNameList;
    }

    public void setAppNameList(List<String> appNameList) {
        this.appNameList = appNameList;
    }

    public List<CandidateAppInfo> getAppInfoList() {
        return appInfoList;
    }

    public void setAppInfoList(List<CandidateAppInfo> appInfoList) {
        this.appInfoList = appInfoList;
    }
}
