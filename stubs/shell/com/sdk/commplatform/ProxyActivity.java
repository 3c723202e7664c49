/* Stand-in for the payment shell that loads this plug-in (not part of the SDK). */
package com.sdk.commplatform;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.sdk.commplatform.framework.util.SdkUtils;

import java.lang.reflect.Method;

/**
 * Hosts the plug-in activity named by the extra "extra.class": creates it, gives it this activity
 * and a context over the plug-in's resources, and hands it its lifecycle and key events.
 */
public class ProxyActivity extends Activity {
    private Activity plugin;

    private boolean pluginFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            plugin = (Activity) Class.forName(getIntent().getStringExtra("extra.class")).newInstance();
            plugin.getClass().getMethod("setProxy", Activity.class, String.class)
                    .invoke(plugin, this, SdkUtils.getSdkLoadPath());
            plugin.getClass().getMethod("setDynamicContext", Context.class).invoke(plugin, this);
            Bundle bundle = new Bundle();
            bundle.putBundle("extra.bundle", getIntent().getExtras());
            lifecycle("onCreate", Bundle.class).invoke(plugin, bundle);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start " + getIntent().getStringExtra("extra.class"), e);
        }
    }

    private static Method lifecycle(String name, Class<?>... types) throws NoSuchMethodException {
        Method method = Activity.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return plugin.dispatchKeyEvent(event) || plugin.onKeyDown(event.getKeyCode(), event)
                || super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        plugin.onConfigurationChanged(newConfig);
    }

    @Override
    public void finish() {
        if (plugin != null && !pluginFinished) {
            pluginFinished = true;
            plugin.finish();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        try {
            lifecycle("onDestroy").invoke(plugin);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onDestroy();
    }
}
