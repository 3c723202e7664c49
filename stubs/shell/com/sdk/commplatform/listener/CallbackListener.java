/* Stand-in for the payment shell that loads this plug-in (not part of the SDK). */
package com.sdk.commplatform.listener;

/**
 * The app's answer: an SDK code and, for some calls, a result object.
 */
public interface CallbackListener<T> {
    void callback(int code, T result);
}
