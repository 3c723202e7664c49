/*
 * Carries one payment order's query result as public strings, including amount, currency and
 * status, left unparsed and null until assigned by the caller.
 */
package com.huawei.digital.tv.model;

/** 
 *
 *   query payment order information
 *   
 */
public class QueryPayMentInfo {
    public String resultCode;
    public String consumeStreamId;
    public String amount;
    public String tradeNo;
    public String productId;
    public String isTest;
    public String userId;
    public String note;
    public String productName;
    public String tradeStatus;
    public String currency;

    @Override
    public String toString() {
        // Every field is included, so the log shows the order exactly as it was filled.
        return "QueryPayMentInfo [ resultCode=" + resultCode + ", consumeStreamId=" + consumeStreamId + ", amount="
                + amount + ", tradeNo=" + tradeNo + ", productId=" + productId + ", isTest=" + isTest + ", userId="
                + userId + ", note=" + note + ", productName=" + productName + ", tradeStatus=" + tradeStatus
                + ", currency=" + currency + " ]";

    }
}
