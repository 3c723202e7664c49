package com.huawei.digital.tv.ui;

/**
 * What the payment page reports back to the caller of uniPay.
 */
public interface WebviewOperationCallback {
    void operationUnLock();

    void operationSuccess(String jsonStr, String sign, String signType);

    void operationCancel();

    void operationNetWorkError();
}
