/*
 * Callback contract for one download: onError receives one of the error or cancel codes below, and
 * start, progress and finish events arrive on the worker thread running the task.
 */
package com.huawei.digital.tv.update;

public interface DownLoadListener {
    int ERROR_URL = 10001;

    int ERROR_TIME_OUT = 10002;

    int ERROR_CREAT_CONNECTION = 10003;

    /**
     * Evaluates to 10004, one above the connection error code.
     */
    int ERROR_SET_REQUESTHEAD = ERROR_CREAT_CONNECTION + 1;

    int ERROR_POST_DATA = 1005;

    int ERROR_GET_RESPONSE = 1006;

    int ERROR_WRITE_DATA = 1007;

    int CANCEL_REQUEST_USER = 20001;

    int CANCEL_REQUEST_WRITE = 20002;

    void onStart();

    void onFinish(Object invoker, byte[] datas, int size);

    void onProgress(Object invoker, int percent);

    void onError(Object invoker, int errorCode, String errorMessage);
}
