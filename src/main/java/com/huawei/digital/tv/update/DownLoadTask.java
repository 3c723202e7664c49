/*
 * Holds everything one download needs: the unescaped url, the target file, optional request
 * headers, the listener and invoker to report to, and the byte counts DownLoadThread updates while
 * it writes the file.
 */
package com.huawei.digital.tv.update;

import java.util.Hashtable;

public class DownLoadTask {
    protected String url;

    protected String data;

    protected DownLoadListener listener;

    protected String filePath;

    protected Object invoker;

    /**
     * Written by DownLoadManager on another thread and read in the worker's read loop, so it is
     * volatile.
     */
    protected volatile boolean cancel;

    protected Hashtable<String, String> httpHeader;

    public DownLoadThread thread;

    /**
     * Bytes already written; when both counts are above zero, a Range header resumes from here.
     */
    protected int currentSize = 0;

    protected int totalSize = 0;

    public DownLoadTask(String url, DownLoadListener listener, String data, String mfilePath, int size,
        Object invoker) {
        this.listener = listener;
        this.url = converUrl(url);
        this.data = data;
        this.filePath = mfilePath;
        this.invoker = invoker;
        // A size of 0 or less is replaced by the response Content-Length when the download starts.
        this.totalSize = size;
    }

    /**
     * Unescapes XML entities, so "a?x=1&amp;y=2" becomes "a?x=1&y=2". A null url throws
     * NullPointerException here.
     */
    private static String converUrl(String url) {
        return url.replaceAll("&amp;", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"")
            .replaceAll("&apos;", "'");
    }

    public void addHttpHeader(String key, String value) {
        if (this.httpHeader == null) {
            this.httpHeader = new Hashtable<String, String>();
        }
        // A later call with the same key replaces the earlier value.
        this.httpHeader.put(key, value);
    }

    public String getUrl() {
        return this.url;
    }

    public String getfilePath() {
        return this.filePath;
    }
}
