/*
 * Worker thread that pulls tasks from DownLoadManager.threadWaitTask and downloads each one over
 * HTTP into its file, until it gets null. download creates the file and its parent folders, sends
 * the request with headers from addHeader, then streams the body in 4096-byte chunks. It reports
 * progress, finish, cancel or error to the task's listener. Streams and the connection are closed
 * in finally whatever the outcome.
 */
package com.huawei.digital.tv.update;

import com.huawei.ambp.ability.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadThread extends Thread {
    private static final String TAG = "DownLoadThread";

    private static final int TIME_OUT = 30000;

    private static final int BUFFER_SIZE = 4096;

    private DownLoadManager threadPool = null;

    protected DownLoadTask task = null;

    protected boolean cancel = false;

    protected boolean isOperatorEnd = false;

    protected boolean destroy = false;

    private boolean threadRun = true;

    public DownLoadThread(DownLoadManager pool) {
        this.threadPool = pool;
    }

    @Override
    public void run() {
        while (this.threadRun) {
            // Blocks inside the manager until a task is queued or the idle wait expires.
            this.task = this.threadPool.threadWaitTask();
            if (this.task != null) {
                download(this.task);
            } else {
                this.threadRun = false;
                destory();
            }
        }
    }

    private void download(DownLoadTask task) {
        if (task.filePath == null || task.url == null) {
            task.listener.onError(task.invoker, DownLoadListener.ERROR_POST_DATA, "filePath is null");
            return;
        }
        File file = new File(task.filePath);
        task.listener.onStart();

        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    boolean result = parent.mkdirs();
                    if (!result) {
                        task.listener.onError(task.invoker, DownLoadListener.ERROR_WRITE_DATA, "create file error");
                        return;
                    }
                }
                // A false result is only logged; the FileOutputStream below still opens or creates
                // the file.
                boolean createNewFile = file.createNewFile();
                if (!createNewFile) {
                    Logger.d(TAG, "file.createNewFile() fail");
                }
            }

            URL urls = new URL(task.url);
            conn = (HttpURLConnection) urls.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);

            addHeader(task, conn);
            int resultCode = conn.getResponseCode();
            // 206 is accepted because a Range header is sent once bytes are already counted, and
            // its bytes are then appended to those already in the file.
            if (resultCode == 200 || resultCode == 206) {
                is = conn.getInputStream();
                byte[] buff = new byte[BUFFER_SIZE];
                int len = -1;

                if (task.totalSize <= 0) {
                    // getContentLength gives -1 when the length is unknown; progress is then
                    // skipped and only end of stream finishes.
                    task.totalSize = conn.getContentLength();
                }

                // A 206 reply appends to the partial file, while a 200 reply rewrites it from the
                // start.
                os = new FileOutputStream(task.filePath, resultCode == 206);
                while (true) {
                    if (task.cancel) {
                        task.listener.onError(task.invoker, DownLoadListener.CANCEL_REQUEST_USER, "cancel");
                        break;
                    }
                    len = is.read(buff);
                    if (len == -1) {
                        // The task itself goes to onFinish in place of the invoker, and data is
                        // null because the bytes are in the file.
                        task.listener.onFinish(task, null, task.currentSize);
                        break;
                    }
                    os.write(buff, 0, len);
                    task.currentSize += len;
                    // Reaching totalSize ends the download without waiting for the end of the
                    // stream.
                    if (task.currentSize > 0 && task.currentSize == task.totalSize) {
                        task.listener.onFinish(task, null, task.currentSize);
                        break;
                    }

                    if (task.totalSize > 0) {
                        // Widening to long keeps the product from overflowing on files over about
                        // 21 MB; 3,000,000 of 12,000,000 bytes gives 25.
                        int progess = (int) (((long) task.currentSize * 100) / task.totalSize);
                        task.listener.onProgress(task, progess);
                    }
                }
                os.flush();
            } else {
                // Any other status goes to the catch below and is reported as ERROR_POST_DATA.
                throw new Exception("resultCode error");
            }
        } catch (Exception e) {
            Logger.e(TAG, "e = ", e);
            task.listener.onError(task.invoker, DownLoadListener.ERROR_POST_DATA, "Exception");
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    Logger.e(TAG, "e = ", e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Logger.e(TAG, "e = ", e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    Logger.e(TAG, "e = ", e);
                }
            }
        }
    }

    private void addHeader(DownLoadTask task, HttpURLConnection conn) {
        String value;

        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("Content-Type", "text/xml");

        // With 4096 of 10000 bytes done, this sends "bytes=4096-10000".
        if (task.totalSize > 0 && task.currentSize > 0) {
            value = "bytes=" + task.currentSize + "-" + task.totalSize;
            conn.addRequestProperty("Range", value);
        }
        // Task headers are set last, so an equal key replaces the defaults above or the Range
        // header.
        if (task.httpHeader != null) {
            for (String key : task.httpHeader.keySet()) {
                conn.setRequestProperty(key, task.httpHeader.get(key));
            }
        }
    }

    /**
     * Drops the task and manager references once the run loop has ended.
     */
    public void destory() {
        this.task = null;
        this.threadPool = null;
    }
}
