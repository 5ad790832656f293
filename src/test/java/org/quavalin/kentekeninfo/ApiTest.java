package org.quavalin.kentekeninfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.github.kittinunf.fuel.core.FuelManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.quavalin.kentekeninfo.stub.PlatesApi;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the plates API stand-in for a test class and points the app at it once BaseApplication has
 * started. Fuel calls back on the main looper, so waiting means idling it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTest {

    protected static PlatesApi api;

    @BeforeClass
    public static void startApi() {
        api = PlatesApi.start();
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Before
    public void pointAppAtApi() {
        FuelManager.Companion.getInstance().setBasePath(api.baseUrl());
    }

    /**
     * FileProvider keeps each authority's roots in a static cache, but every Robolectric test has
     * its own files dir.
     */
    @Before
    public void forgetFileRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The message of the latest dialog, or null when there is none. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Idles the main looper until the condition holds, for at most about ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Idles the main looper for about the given time, letting requests come back. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }
}
