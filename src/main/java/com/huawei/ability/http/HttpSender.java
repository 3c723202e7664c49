/*
 * Sends HTTP or HTTPS requests with HttpURLConnection and fills an HttpResponse with the status
 * code, headers and body bytes. sendRequest hands the work to a shared two-thread pool and passes
 * the filled response to an IHttpCallback, while sendRequestSync runs the same exchange on the
 * calling thread. A request is validated first, then connected, sent and read in a fixed order.
 * Rejected requests get code 1001, and any exception during the exchange gets code 1002.
 */
package com.huawei.ability.http;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class HttpSender {
    private static final String TAG = "HttpSender";

    /**
     * Single shared sender returned by getInstance; it holds no per-request state, so concurrent
     * calls share only the thread pool.
     */
    private static final HttpSender mInstance = new HttpSender();

    /**
     * Two core and two maximum threads with an unbounded queue, so at most two requests run at
     * once and the rest wait in FIFO order.
     */
    private static final ThreadPoolExecutor HTTP_THREAD_POOL = new ThreadPoolExecutor(2, 2, 10L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public static HttpSender getInstance() {
        return mInstance;
    }

    /**
     * Returns at once; the callback runs on a pool thread, not the caller's, with a response
     * object created for this request.
     */
    public void sendRequest(final HttpRequest request, final IHttpCallback httpCallback) {
        HTTP_THREAD_POOL.execute(new Runnable() {
            public void run() {
                HttpResponse response = new HttpResponse();
                HttpSender.this.sendRequestSync(request, response);
                httpCallback.callback(request, response);
            }

        });
    }

    /**
     * Takes Object parameters and casts them, so passing anything other than HttpRequest and
     * HttpResponse throws ClassCastException before any work starts.
     */
    public void sendRequestSync(Object request, Object response) {
        HttpRequest httpRequest = (HttpRequest) request;
        HttpResponse httpResponse = (HttpResponse) response;
        Log.d(TAG, "sendRequest, HttpRequest: " + httpRequest + "; httpResponse: " + httpResponse);

        if (httpResponse == null) {
            httpResponse = new HttpResponse();
        }

        // checkRequest may also change the request by defaulting a null method to POST.
        if (false == this.checkRequest(httpRequest)) {
            httpResponse.httpCode = 1001L;
            return;
        }

        HttpURLConnection httpUrlConnection = null;
        try {
            httpUrlConnection = this.createHttpConnection(httpRequest);

            /**
             * 设置输入输出流
             */
            // Only a POST writes a body; Android turns a GET with output into a POST.
            httpUrlConnection.setDoOutput("POST".equals(httpRequest.httpMethod));
            // Every setRequestProperty and setRequestMethod below must run before connect(),
            // because HttpURLConnection rejects them once connected.
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setUseCaches(false);

            /**
             * 设置超时时间
             */
            httpUrlConnection.setConnectTimeout(30000);
            // Both timeouts are 30 seconds; exceeding either throws an IOException that ends up as
            // code 1002.
            httpUrlConnection.setReadTimeout(30000);

            /**
             * 提供缺省http头
             */
            Log.d(TAG, "sendRequest, set http head");
            // A caller-supplied header map replaces the default entirely, so a non-null map
            // without Content-Type sends none, and an empty map sends no custom headers.
            if (httpRequest.httpHead != null) {
                Iterator<Map.Entry<String, String>> headIter = httpRequest.httpHead.entrySet().iterator();
                while (headIter.hasNext()) {
                    Map.Entry<String, String> headEntry = headIter.next();

                    Log.d(TAG, "sendRequest, set http head: <" + headEntry.getKey() + ": "
                            + headEntry.getValue() + ">");

                    httpUrlConnection.setRequestProperty(headEntry.getKey(), headEntry.getValue());
                }
            } else {
                Log.d(TAG, "sendRequest, no http head, set default: <Content-Type: application/json>");
                httpUrlConnection.setRequestProperty("Content-Type", "application/json");
            }

            /**
             * 设置http方法
             */
            Log.d(TAG, "sendRequest, set http method: " + httpRequest.httpMethod);
            httpUrlConnection.setRequestMethod(httpRequest.httpMethod);

            /**
             * 连接
             */
            Log.d(TAG, "sendRequest, start connect: " + httpUrlConnection.getURL());
            httpUrlConnection.connect();

            /**
             * 设置http正文
             */
            if ("POST".equals(httpRequest.httpMethod)) {
                Log.d(TAG, "sendRequest, set http body: " + httpRequest.httpBody);
                // The body is written after connect() but before getResponseCode(), because
                // reading the status completes the request.
                this.writeData(httpRequest.httpBody, httpUrlConnection.getOutputStream());
            }

            /**
             * 读取http响应码
             */
            httpResponse.httpCode = httpUrlConnection.getResponseCode();
            Log.d(TAG, "sendRequest, get http code: " + httpResponse.httpCode);

            /**
             * 读取http头
             */
            httpResponse.httpHead = this.readHttpHead(httpUrlConnection.getHeaderFields());

            /**
             * 读取http正文
             */
            Log.d(TAG, "sendRequest, read data");
            // readData returns null if reading fails partway, since it catches the exception
            // itself.
            httpResponse.httpBody = readData(httpUrlConnection.getInputStream());
            Log.d(TAG, "sendRequest, get http body: "
                    + new String(httpResponse.httpBody, "UTF-8"));
        } catch (MalformedURLException e) {
            Log.e(TAG, "sendRequestSync exception occurs: ", e);
            httpResponse.httpCode = 1002L;
        } catch (IOException e) {
            Log.e(TAG, "sendRequestSync exception occurs: ", e);
            httpResponse.httpCode = 1002L;
        } catch (Exception e) {
            Log.e(TAG, "sendRequestSync exception occurs: ", e);
            httpResponse.httpCode = 1002L;
        } finally {
            // Runs on success and failure alike, so each connection is released once the response
            // is filled or an error code is set.
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }

    }

    private HttpURLConnection createHttpConnection(HttpRequest request) throws Exception {
        if (request.httpUrl.startsWith("https")) {
            URL url = new URL(request.httpUrl);
            return (HttpsURLConnection) url.openConnection();
        } else if (request.httpUrl.startsWith("http")) {
            URL url = new URL(request.httpUrl);
            return (HttpURLConnection) url.openConnection();
        } else {
            URL url = new URL("http://" + request.httpUrl);
            return (HttpURLConnection) url.openConnection();
        }
    }

    /**
     * Joins all values of a header with no separator, so ["a", "b"] becomes "ab". The status line,
     * which HttpURLConnection reports under a null key, is kept under a null key in the HashMap.
     */
    private HashMap<String, String> readHttpHead(Map<String, List<String>> headFields) {
        if (null == headFields) {
            return null;
        }

        HashMap<String, String> httpHead = new HashMap<String, String>();
        Iterator<Map.Entry<String, List<String>>> headIter = headFields.entrySet().iterator();
        while (headIter.hasNext()) {
            Map.Entry<String, List<String>> headEntry = headIter.next();

            StringBuilder valueSB = new StringBuilder();
            if (headEntry.getValue() != null) {
                for (String value : headEntry.getValue()) {
                    valueSB.append(value);
                }
            }
            httpHead.put(headEntry.getKey(), valueSB.toString());

            Log.d(TAG, "readHttpHead, get http head: <" + headEntry.getKey()
                    + ": " + valueSB + ">");
        }

        return httpHead;
    }

    /**
     * Rejects only a missing request or URL; an empty or ill-formed URL passes here and fails
     * later when the connection is built.
     */
    private boolean checkRequest(HttpRequest httpRequest) {
        if (httpRequest == null || httpRequest.httpUrl == null) {
            return false;
        }

        if (httpRequest.httpMethod == null) {
            httpRequest.httpMethod = "POST";
        }

        return true;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams
     * whether or not the copy succeeded.
     */
    private byte[] readData(InputStream in) throws IOException {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream(1024);
            byte[] datas = new byte[1024];
            int len = in.read(datas);

            while (len != -1) {
                out.write(datas, 0, len);
                len = in.read(datas);
            }

            return out.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "readData exception occurs: " + e);
        } finally {
            if (out != null) {
                out.close();
            }

            if (in != null) {
                in.close();
            }
        }
        return null;
    }

    private void writeData(String httpBody, OutputStream out) throws IOException {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(out);
            // getBytes() uses the platform default charset, and a null body throws
            // NullPointerException, which the catch below logs and swallows.
            bos.write(httpBody.getBytes());
            bos.flush();
        } catch (Exception e) {
            Log.e(TAG, "writeData exception occurs: " + e);
        } finally {
            if (out != null) {
                out.close();
            }

            if (bos != null) {
                bos.close();
            }
        }
    }


    /**
     * Called from a pool thread once sendRequestSync has returned, with the same request object
     * that was sent.
     */
    public interface IHttpCallback {
        public void callback(HttpRequest request, HttpResponse response);
    }

}
