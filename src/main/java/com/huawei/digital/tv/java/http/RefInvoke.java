package com.huawei.digital.tv.java.http;

import com.huawei.ambp.ability.log.Logger;

/**
 * Calls a method by name through reflection; null when the call fails.
 */
public class RefInvoke {
    private static final String TAG = "RefInvoke";

    public static Object invokeMethod(String className, String methodName, Object obj, Class[] paramTypes,
            Object[] paramValues) {
        try {
            return Class.forName(className).getMethod(methodName, paramTypes).invoke(obj, paramValues);
        } catch (Exception e) {
            Logger.e(TAG, "invokeMethod " + className + "." + methodName, e);
            return null;
        }
    }
}
