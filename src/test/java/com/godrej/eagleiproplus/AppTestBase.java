package com.godrej.eagleiproplus;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.selnevik.NativeAgent;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.utils.EventBusFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cloudstub.CloudStub;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the cloud stand-in runs on loopback with fresh state for each test,
 * and nothing a test left subscribed or connected reaches the next one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Services the app started, run as the system would run them. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @BeforeClass
    public static void startCloud() {
        CloudStub.start();
    }

    @Before
    public void resetCloud() {
        CloudStub.reset();
        // The live view loads the shutter sound; the host plays it as a short clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @After
    public void dropLeftovers() throws Exception {
        services.clear();
        NativeAgent.avDisConnect();
        NativeAgent.destroyAllMqtt();
        EventBus bus = EventBusFactory.getInstance();
        for (String name : new String[]{"subscriptionsByEventType", "typesBySubscriber", "stickyEvents"}) {
            Field field = EventBus.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(bus)).clear();
        }
        // Robolectric drops the main looper's queue between tests: the bus's main-thread poster
        // must not keep waiting for a message that is gone, nor deliver a former test's events.
        Object poster = field(EventBus.class, "mainThreadPoster").get(bus);
        synchronized (poster) {
            field(poster.getClass(), "handlerActive").set(poster, false);
            Object queue = field(poster.getClass(), "queue").get(poster);
            field(queue.getClass(), "head").set(queue, null);
            field(queue.getClass(), "tail").set(queue, null);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Creates and starts each service the app asked for since the last call, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Signs in through the real login screen; the intent it opens MainActivity with. */
    public static Intent signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginEditEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginEditPass)).setText(password);
        login.findViewById(R.id.loginBtnLogin).performClick();
        waitUntil("main screen", () -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(login).getNextStartedActivity();
    }

    /** Runs the main looper (and its clock) until the condition holds, while the loopback servers answer. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            runStartedServices();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run for the given time, with the loopback servers answering meanwhile. */
    public static void runFor(long millis) {
        for (long t = 0; t < millis; t += 50) {
            runStartedServices();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
