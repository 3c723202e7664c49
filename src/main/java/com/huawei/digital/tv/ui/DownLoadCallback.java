package com.huawei.digital.tv.ui;

/**
 * 异步任务进度回调
 */
public interface DownLoadCallback
{
    /**
     * 下载开始时调用，这里可以显示进度条
     */
    public void downloadStart();

    /**
     * 下载完成完成后调用来释放进度条
     */
    public void downloadFinish();

    /**
     * 下载成功后调用
     */
    public void downloadSuccess();

    /**
     * 下载失败后调用
     */
    public void downloadFailed();
}
