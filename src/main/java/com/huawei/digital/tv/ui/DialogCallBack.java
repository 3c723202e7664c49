/*
 * Callbacks a dialog invokes for its cancel, confirm and exit actions.
 */
package com.huawei.digital.tv.ui;

public interface DialogCallBack
{
    /**
     * 取消按钮回调
     */
    void cancelCallBack();

    /**
     * 确定按钮回调
     */
    void sureCallBack();

    /**
     * 退出按钮回调
     */
    void backCallBack();
}
