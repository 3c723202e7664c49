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
        StringBuilder sb = new StringBuilder("code=" + code);
        if (result != null && !(result instanceof Integer)) {
            try {
                for (Field field : result.getClass().getFields()) {
                    Object value = field.get(result);
                    sb.append(", ").append(field.getName()).append('=')
                            .append(value instanceof Object[] ? java.util.Arrays.deepToString((Object[]) value) : value);
                }
                for (Method method : result.getClass().getDeclaredMethods()) {
                    if (method.getName().startsWith("get") && method.getParameterCount() == 0) {
                        sb.append(", ").append(method.getName().substring(3)).append('=').append(method.invoke(result));
                    }
                }
            } catch (ReflectiveOperationException e) {
                sb.append(", ").append(e);
            }
        }
        return sb.toString();
    }
}
