package com.huawei.digital.tv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.framework.util.SdkResources;

import example.Answer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;
import portal.StbConfigProvider;

/**
 * Each test is a fresh start of the shell: the portal stand-in, the box's provider with a user,
 * an app activity, and the SDK given its resources.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String APP_ID = "test-app";

    protected static final String USER = "stb-user-01";

    protected final Payment sdk = Payment.getInstance();

    protected PortalServer portal;

    protected Activity activity;

    @Before
    public void startShell() throws Exception {
        portal = new PortalServer(PortalServer.DEFAULT_PORT).begin();
        portal.addApp(APP_ID);
        portal.addProduct("vip-month", "VIP month", "All films for a month", "9.90");
        StbConfigProvider.register("username", USER, "carrierid", "carrier-01");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new process: the SDK takes this app's context afresh.
        Payment.context = null;
        sdk.setResource(new SdkResources(activity.getResources()));
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    protected int init() throws InterruptedException {
        return init(APP_ID, "test-key");
    }

    protected int init(String appId, String appKey) throws InterruptedException {
        Answer<Integer> answer = new Answer<>();
        sdk.Init(0, new AppInfo(activity, appId, appKey), answer);
        return answered(answer).code;
    }

    protected static <T> Answer<T> answered(Answer<T> answer) throws InterruptedException {
        assertTrue("no answer", answer.await(20));
        return answer;
    }

    /** Waits at most ten seconds for the condition. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits at most ten seconds for the app to start an activity, and returns its intent. */
    protected static Intent awaitStarted() throws InterruptedException {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }
}
