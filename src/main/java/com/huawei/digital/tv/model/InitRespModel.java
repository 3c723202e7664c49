/*
 * Holds the fields of an initialize response as public strings, all null until set; switch and
 * version values stay as text and are not parsed here.
 */
package com.huawei.digital.tv.model;

/** 
 *
 *   initialize response 
 *   
 */
public class InitRespModel {
    public String resultCode;
    public String mandatoryUpdate;
    public String sdkUpdateUrl;
    public String sdkUpdateTime;
    public String sdkUpdateVersion;
    public String sdkFileHash;
    public String mandatoryUpdateSwitch;
    public String silenceUpdateSwitch;

    @Override
    public String toString() {
        // Unset fields print as null, so this can log a partly filled response.
        return "InitRespModel [ resultCode=" + resultCode + ", mandatoryUpdate=" + mandatoryUpdate
                + ", sdkUpdateUrl=" + sdkUpdateUrl + ", sdkUpdateTime=" + sdkUpdateTime + ", sdkUpdateVersion="
                + sdkUpdateVersion + ", sdkFileHash=" + sdkFileHash + ", mandatoryUpdateSwitch="
                + mandatoryUpdateSwitch + ",silenceUpdateSwitch=" + silenceUpdateSwitch + " ]";
    }
}
