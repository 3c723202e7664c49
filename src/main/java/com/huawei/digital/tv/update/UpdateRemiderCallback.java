/*
 * Callback with two choices for an update reminder: download or cancel.
 */
package com.huawei.digital.tv.update;

public interface UpdateRemiderCallback {

    void onDownload();

    void onCancel();
}
