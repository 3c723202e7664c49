/* Part of the shell stand-in: a listener that keeps the SDK's answer for the caller to wait on. */
package example;

import com.sdk.commplatform.listener.CallbackListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Answer<T> implements CallbackListener<T> {
    private final CountDownLatch done = new CountDownLatch(1);

    public volatile int code;

    public volatile T result;

    @Override
    public void callback(int code, T result) {
        this.code = code;
        this.result = result;
        done.countDown();
    }

    /** True once an answer came, waiting at most the given seconds. */
    public boolean await(int seconds) throws InterruptedException {
        return done.await(seconds, TimeUnit.SECONDS);
    }

    /** The code and the result's fields, as the example prints them. */
    @Override
    public String toString() {
        return "code=" + code + (result == null ? "" : ", " + describe(result));
    }

    private static String describe(Object value) {
        if (value instanceof Object[]) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (Object[]) value) {
                sb.append(describe(item)).append(' ');
            }
            return sb.toString().trim() + "]";
        }
        if (value == null || value.getClass().getName().startsWith("java.")) {
            return String.valueOf(value);
        }
        StringBuilder sb = new StringBuilder("{");
        try {
            for (Field field : value.getClass().getFields()) {
                sb.append(field.getName()).append('=').append(describe(field.get(value))).append(", ");
            }
            for (Method method : value.getClass().getDeclaredMethods()) {
                if (method.getName().startsWith("get") && method.getParameterCount() == 0) {
                    sb.append(method.getName().substring(3)).append('=').append(method.invoke(value)).append(", ");
                }
            }
        } catch (ReflectiveOperationException e) {
            sb.append(e);
        }
        return sb.toString().replaceAll(", $", "") + "}";
    }
}
