/*
 * A non-instantiable holder of static test helpers that work on Robolectric's main looper and on
 * FileProvider's internal state.
 */
package com.torletor.allvideodownloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the tests need of the host: waiting for network callbacks, and a FileProvider fresh for each test's folders. */
final class Host {
    private Host() {
    }

    /** Idles the main looper until the condition holds: Volley, Glide and AsyncTask deliver there. */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The sleep gives background threads time to finish work that then posts back to the
            // looper; 500 tries of 20 ms give about ten seconds before the test fails.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static void clearFileProviderCache() throws Exception {
        // FileProvider keeps its path strategies in the private static sCache, keyed by authority;
        // clearing it by reflection makes the next lookup rebuild them from the current test's
        // storage folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
