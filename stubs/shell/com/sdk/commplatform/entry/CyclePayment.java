/* Stand-in for the payment shell that loads this plug-in (not part of the SDK). */
package com.sdk.commplatform.entry;

public class CyclePayment {
    private String tradeNo;

    private String productId;

    private String note;

    private String notifyURL;

    private String unsubNotifyURL;

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNotifyURL() {
        return notifyURL;
    }

    public void setNotifyURL(String notifyURL) {
        this.notifyURL = notifyURL;
    }

    public String getUnsubNotifyURL() {
        return unsubNotifyURL;
    }

    public void setUnsubNotifyURL(String unsubNotifyURL) {
        this.unsubNotifyURL = unsubNotifyURL;
    }
}
